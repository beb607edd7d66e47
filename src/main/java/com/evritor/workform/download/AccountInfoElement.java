/*
 * Builds the account-info request and turns its JSON reply into a RetAccountInfo holding code,
 * describe, version-update fields and one AccountInfo. A caller takes the address from getUrl, the
 * form fields from generateParams, passes the server text to parseResponse and then reads getRet.
 * getUrl should run before generateParams, because the request log reads the URL field that only
 * getUrl fills.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetAccountInfo;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ConfigUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoElement extends BaseElement{
    private final String TAG = "AccountInfo";
    private String mAction = "Action.AccountInfo";
    private String mUrl;
    private String mId;
    private String mToken;
    private RetAccountInfo mRetAccountInfo;

    public void setFixedParams(String id, String token) {
        mId = id;
        mToken = token;
    }

    public RetAccountInfo getRet() {
        return mRetAccountInfo;
    }

    @Override
    public String getUrl() {
        mUrl = ConfigUtils.SERVER_PERSONAL + "/personalCenter/accountInfo";
        return mUrl;
    }

    @Override
    public List<NameValuePair> generateParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // User id and token are read from CacheUtils each time the params are built, so the values
        // current at send time are the ones used.
        params.add(new BasicNameValuePair("userId", CacheUtils.getUserId()));
        params.add(new BasicNameValuePair("token", CacheUtils.getToken()));
        CacheUtils.addStatParams(params);
        LogUtils.d(TAG, "request:" + Utils.getRequest(mUrl, params));
        return params;
    }

    @Override
    public void parseResponse(String resp) {
        LogUtils.d(TAG, "response:" + resp);
        try {
            // A fresh result replaces the previous one before parsing, so if the text is not valid
            // JSON, getRet still returns an object, just one with no code, describe or account
            // info.
            mRetAccountInfo = new RetAccountInfo();
            JSONObject obj = new JSONObject(resp);
            mRetAccountInfo.setCode(obj.optString("code"));
            mRetAccountInfo.setDescribe(obj.optString("describe"));
            mRetAccountInfo.setVersionUpdate(obj);

            // getJSONObject throws when "data" is absent or not an object; the catch then leaves
            // code and describe already set, no AccountInfo attached and print skipped.
            JSONObject data = obj.getJSONObject("data");
            if (null != data) {
                RetAccountInfo.AccountInfo ret = new RetAccountInfo.AccountInfo();
                mRetAccountInfo.setAccountInfo(ret);

                ret.setUserId(data.optString("userId"));
                ret.setSysAccount(data.optString("sysAccount"));
                ret.setTel(data.optString("tel"));
                ret.setPEmail(data.optString("pEmail"));
                ret.setCEmail(data.optString("cEmail"));

            }
            mRetAccountInfo.print();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getAction() {
        // Appends the per-instance id, e.g. "Action.AccountInfo_4" after generateId produced "_4";
        // before any generateId call the suffix is the text "null".
        return mAction + getId();
    }
}
