/*
 * Holds the parsed bucket reply: the RetBase fields plus the OSSBucketBean from the data object,
 * or null if none was set.
 */
package com.evritor.upload.OSSUpload;

import com.evritor.workform.data.RetBase;
import com.evritor.workform.utils.LogUtils;

public class RetOSSUrl extends RetBase  {

    private final static String TAG = "OSSUrl";
    private OSSBucketBean mInfo;

    public RetOSSUrl() {
        super(TAG);
    }

    public void setInfo(OSSBucketBean result) {
        mInfo = result;
    }

    public OSSBucketBean getInfo() {
        return mInfo;
    }

    @Override
    public void print() {
        super.print();
        // Adds a line to RetBase's output when no bucket info was attached.
        if (mInfo == null) {
            LogUtils.d(TAG, "data:null");
        }
    }
}
