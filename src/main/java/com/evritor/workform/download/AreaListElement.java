/*
 * Fetches the user's authorization list from the identity server and parses the "data" array into
 * a RetAreaList of AreaListInfo, each with project name, description, expiry, audit status and
 * identity. getUrl should run before generateParams so that the request log shows the address.
 * parseResponse builds a new result each call, which getRet returns.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetAreaList;
import com.evritor.workform.data.RetAreaList.AreaListInfo;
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

public class AreaListElement extends BaseElement{
    private final String TAG = "AreaList";
    private String mAction = "Action.AreaList";
    private String mUrl;
    private String mToken;
    private RetAreaList mRetAreaList;

    public void setFixedParams(String token) {
        mToken = token;
    }

    public RetAreaList getRet() {
        return mRetAreaList;
    }

    @Override
    public String getUrl() {
        mUrl = ConfigUtils.SERVER_IDENTITY + "/pass/getAuthList";
        return mUrl;
    }

    @Override
    public List<NameValuePair> generateParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Only the CacheUtils token and whatever addStatParams appends are sent.
        params.add(new BasicNameValuePair("token", CacheUtils.getToken()));
        CacheUtils.addStatParams(params);
        LogUtils.d(TAG, "request:" + Utils.getRequest(mUrl, params));
        return params;
    }

    @Override
    public void parseResponse(String resp) {
        LogUtils.d(TAG, "response:" + resp);
        try {
            // Replaced before parsing, so invalid JSON leaves an empty result, not null.
            mRetAreaList = new RetAreaList();
            JSONObject obj = new JSONObject(resp);
            mRetAreaList.setCode(obj.optString("code"));
            mRetAreaList.setDescribe(obj.optString("describe"));
            mRetAreaList.setVersionUpdate(obj);

            // A missing or non-array "data" leaves the result without any list.
            JSONArray data = obj.optJSONArray("data");
            if (null != data) {
                List<AreaListInfo> list = new ArrayList<AreaListInfo>();
                mRetAreaList.setList(list);
                for (int i = 0; i < data.length(); i++) {
                    // A non-object element makes getJSONObject throw, which ends the loop; items
                    // already added stay in the attached list and print is skipped.
                    JSONObject item = data.getJSONObject(i);
                    if (null != item) {
                        AreaListInfo areaListInfo = new AreaListInfo();
                        areaListInfo.setProjectName(item.optString("projectName"));
                        areaListInfo.setDescription(item.optString("description"));
                        areaListInfo.setLoseTime(item.optString("loseTime"));
                        areaListInfo.setAuditStatus(item.optString("auditStatus"));
                        areaListInfo.setCustIdentity(item.optString("custIdentity"));

                        list.add(areaListInfo);

                    }

                }
            }
            mRetAreaList.print();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getAction() {
        // Action name plus instance id, e.g. "Action.AreaList_3".
        return mAction + getId();
    }
}
