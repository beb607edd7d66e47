/*
 * Asks the login server for the user's audit status per identity and parses the "data" array into
 * a RetAuditStatus list of the IdentityInfo type from RetLogin. Each entry carries only a customer
 * identity and its audit status. getUrl should run before generateParams so that the logged
 * request includes the address. parseResponse rebuilds the result every call.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetAuditStatus;
import com.evritor.workform.data.RetLogin.IdentityInfo;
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

public class AuditStatusElement extends BaseElement{
    private final String TAG = "AuditStatus";
    private String mAction = "Action.AuditStatus";
    private String mUrl;
    private String mToken;
    private RetAuditStatus mRetAuditStatus;

    public void setFixedParams(String token) {
        mToken = token;
    }

    public RetAuditStatus getRet() {
        return mRetAuditStatus;
    }

    @Override
    public String getUrl() {
        mUrl = ConfigUtils.SERVER_LOGIN + "/user/getUserAuditStatus";
        return mUrl;
    }

    @Override
    public List<NameValuePair> generateParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Only the CacheUtils token and the shared stat params are sent.
        params.add(new BasicNameValuePair("token", CacheUtils.getToken()));
        CacheUtils.addStatParams(params);
        LogUtils.d(TAG, "request:" + Utils.getRequest(mUrl, params));
        return params;
    }

    @Override
    public void parseResponse(String resp) {
        LogUtils.d(TAG, "response:" + resp);
        try {
            // Created before parsing, so invalid JSON still leaves a non-null result without code
            // or identities.
            mRetAuditStatus = new RetAuditStatus();
            JSONObject obj = new JSONObject(resp);
            mRetAuditStatus.setCode(obj.optString("code"));
            mRetAuditStatus.setDescribe(obj.optString("describe"));
            mRetAuditStatus.setVersionUpdate(obj);

            // A missing or non-array "data" means setIdentity is never called.
            JSONArray identity = obj.optJSONArray("data");
            if (null != identity) {
                List<IdentityInfo> list = new ArrayList<IdentityInfo>();
                mRetAuditStatus.setIdentity(list);
                for (int i = 0; i < identity.length(); i++) {
                    // A non-object element throws here, stopping the loop; identities added so far
                    // stay in the attached list and print is skipped.
                    JSONObject item = identity.getJSONObject(i);
                    if (null != item) {
                        IdentityInfo identityInfo = new IdentityInfo();
                        identityInfo.setCustIdentity(item.optString("custIdentity"));
                        identityInfo.setAuditStatus(item.optString("auditStatus"));

                        list.add(identityInfo);

                    }

                }
            }
            mRetAuditStatus.print();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getAction() {
        // Action name plus instance id, e.g. "Action.AuditStatus_2".
        return mAction + getId();
    }
}
