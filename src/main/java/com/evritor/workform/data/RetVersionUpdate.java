/*
 * Result of a version-update check, holding a version string, a download URL and an array of
 * update notes on top of RetBase. print logs these through android.util.Log directly.
 */
package com.evritor.workform.data;

import android.util.Log;

/**
 * 版本更新
 */
public class RetVersionUpdate extends RetBase {
    private static String TAG = "VersionUpdate";

    private String mUrl;
    private String mVersion;
    /**
     * Stored by reference, so later changes to the caller's array show through getList and print.
     */
    private String[] mList;

    public RetVersionUpdate(){
        super(TAG);
    }

    public void setVersion(String mVersion) {
        this.mVersion = mVersion;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setList(String[] mList) {
        this.mList = mList;
    }

    public String[] getList() {
        return mList;
    }

    public void print(){
        super.print();
        Log.d(TAG, "lastVersion=" + mVersion);
        Log.d(TAG, "url=" + mUrl);
        if(mList == null){
            Log.d(TAG, "updateList=null");
        } else {
            // For {"a","b"} this logs "updateList 0:a" and "updateList 1:b"; an empty array logs
            // no list lines.
            for(int i=0; i<mList.length; i++){
                Log.d(TAG, "updateList " + i + ":" + mList[i]);
            }
        }
    }
}
