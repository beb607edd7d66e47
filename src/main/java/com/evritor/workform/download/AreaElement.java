/*
 * Requests building and area records from the identity server for a given version and parses the
 * "data" array into a RetArea list of AreaInfo. setParams supplies the version sent with the
 * request. getUrl must run before generateParams for the request log to show the address.
 * parseResponse replaces the held result on every call.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetArea;
import com.evritor.workform.data.RetArea.AreaInfo;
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

public class AreaElement extends BaseElement{
    private final String TAG = "Area";
    private String mAction = "Action.Area";
    private String mUrl;
    private String mToken;
    private String mVersion;
    private RetArea mRetArea;

    public void setFixedParams(String token) {
        mToken = token;
    }

    /**
     * Sent as the "version" form field; if never set, the pair carries null.
     */
    public void setParams(String version) {
        mVersion = version;
    }

    public RetArea getRet() {
        return mRetArea;
    }

    @Override
    public String getUrl() {
        mUrl = ConfigUtils.SERVER_IDENTITY + "/dataSync/buildSync";
        return mUrl;
    }

    @Override
    public List<NameValuePair> generateParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The token is taken from CacheUtils at build time.
        params.add(new BasicNameValuePair("token", CacheUtils.getToken()));
        params.add(new BasicNameValuePair("version", mVersion));
        CacheUtils.addStatParams(params);
        LogUtils.d(TAG, "request:" + Utils.getRequest(mUrl, params));
        return params;
    }

    @Override
    public void parseResponse(String resp) {
        LogUtils.d(TAG, "response:" + resp);
        try {
            // Made before parsing, so unparseable text yields an empty RetArea rather than null.
            mRetArea = new RetArea();
            JSONObject obj = new JSONObject(resp);
            mRetArea.setCode(obj.optString("code"));
            mRetArea.setDescribe(obj.optString("describe"));
            mRetArea.setVersionUpdate(obj);

            // When "data" is absent or not an array, no list is set on the result.
            JSONArray data = obj.optJSONArray("data");
            if (null != data) {
                List<AreaInfo> list = new ArrayList<AreaInfo>();
                mRetArea.setList(list);
                for (int i = 0; i < data.length(); i++) {
                    // getJSONObject throws for an element that is not an object, which ends the
                    // whole parse in the catch; because the list was attached first, earlier items
                    // remain, e.g. a number in third place leaves two entries and skips print.
                    JSONObject item = data.getJSONObject(i);
                    if (null != item) {
                        AreaInfo info = new AreaInfo();
                        info.setId(item.optString("id"));
                        info.setPid(item.optString("pid"));
                        info.setBuildName(item.optString("buildName"));
                        info.setBuildCode(item.optString("buildCode"));
                        info.setType(item.optString("type"));
                        info.setOperationType(item.optString("operationType"));
                        info.setVersion(item.optString("version"));
                        info.setStatus(item.optString("status"));
                        info.setTimeStamp(item.optString("timeStamp"));
                        info.setCreateBy(item.optString("createBy"));
                        info.setCreateTime(item.optString("createTime"));
                        info.setModifyBy(item.optString("modifyBy"));
                        info.setModifyTime(item.optString("modifyTime"));
                        info.setShortName(item.optString("shortName"));
                        info.setPingyinName(item.optString("pingyinName"));
                        // Every field is stored as text through optString, so a missing key
                        // becomes an empty string and a number arrives as its string form.
                        info.setIpingyinName(item.optString("ipingyinName"));

                        list.add(info);
                    }

                }
            }
            mRetArea.print();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getAction() {
        // Action name plus this instance's id, e.g. "Action.Area_1".
        return mAction + getId();
    }
}
