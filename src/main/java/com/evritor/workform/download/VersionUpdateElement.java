/*
 * Asks the personal server whether a newer app version exists and keeps the parsed reply.
 * setFixedParams stores the client type and version for the request. The download layer then
 * builds the request from getUrl and generateParams. parseResponse fills a RetVersionUpdate that
 * getRet returns, and getAction tags the reply with this element's id.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetVersionUpdate;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ConfigUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionUpdateElement extends BaseElement{

    private final String TAG = "VersionUpdate";
    private String mAction = "Action.VersionUpdate";

    private String mUrl;
    private String mType;
    private String mVersion;
    private String mToken;

    private RetVersionUpdate mRetVersionUpdate;

    public VersionUpdateElement(){
    }

    public void setFixedParams(String token,String type,String version){
        this.mType = type;
        this.mToken = token;
        this.mVersion = version;
    }

    public RetVersionUpdate getRet(){
        return mRetVersionUpdate;
    }

    @Override
    public String getUrl() {
        mUrl = ConfigUtils.SERVER_PERSONAL + "/sys/checkVersion";
        return mUrl;
    }

    @Override
    public List<NameValuePair> generateParams() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("cVersion", mVersion));
        nameValuePairs.add(new BasicNameValuePair("cType", mType));
        // The token sent is read from CacheUtils when the request is built, not taken from the
        // value given to setFixedParams.
        nameValuePairs.add(new BasicNameValuePair("token", CacheUtils.getToken()));
        CacheUtils.addStatParams(nameValuePairs);
        LogUtils.d(TAG,"request:"+Utils.getRequest(mUrl,nameValuePairs));
        return nameValuePairs;
    }

    @Override
    public void parseResponse(String result) {
        LogUtils.d(TAG,"response:"+result);
        try {
            // A new result is created before parsing, so a reply that is not valid JSON leaves an
            // empty result instead of null.
            mRetVersionUpdate = new RetVersionUpdate();
            JSONObject object = new JSONObject(result);
            mRetVersionUpdate.setCode(object.optString("code"));
            mRetVersionUpdate.setDescribe(object.optString("describe"));
            // The "data" object is optional: without it only code and describe are set, and
            // version, url and list keep whatever RetVersionUpdate starts with.
            JSONObject versionInfo = object.optJSONObject("data");
            if(versionInfo != null){
                mRetVersionUpdate.setVersion(versionInfo.optString("lastVersion"));
                mRetVersionUpdate.setUrl(versionInfo.optString("url"));
                JSONArray lists = versionInfo.optJSONArray("updateList");
                // The list is set only when "updateList" is non-empty. For ["Fix login","New
                // icons"] it becomes a two-element String array in the same order, and optString
                // turns any non-string entry into its text form.
                if(lists != null && lists.length() > 0){
                    String list[] = new String[lists.length()];
                    for(int i=0;i<lists.length();i++){
                        list[i] = lists.optString(i);
                    }
                    mRetVersionUpdate.setList(list);
                }
            }
            mRetVersionUpdate.print();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getAction() {
        return mAction + getId();
    }
}
