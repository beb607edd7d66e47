/*
 * Sends a finish request for one after-sales record, named by id and type, and keeps only the
 * status reply as a RetBase. setParams must be called before generateParams, and getUrl before
 * generateParams so that the logged request shows the address. The reply is read for code,
 * describe and version-update fields only.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetBase;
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

public class AftermarketFinishElement extends BaseElement{
    private final String TAG = "AftermarketFinish";
    private String mAction = "Action.AftermarketFinish";
    private String mUrl;
    private String mToken;
    private String mId;
    private String mType;
    private RetBase mRet;

    public void setFixedParams(String token) {
        mToken = token;
    }

    /**
     * Both values go out unchanged as the "id" and "type" form fields.
     */
    public void setParams(String id, String type) {
        mId = id;
        mType = type;
    }

    public RetBase getRet() {
        return mRet;
    }

    @Override
    public String getUrl() {
        mUrl = ConfigUtils.SERVER_PERSONAL + "/subscribe/finishCustSerivce";
        return mUrl;
    }

    @Override
    public List<NameValuePair> generateParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", mId));
        params.add(new BasicNameValuePair("type", mType));
        params.add(new BasicNameValuePair("token", CacheUtils.getToken()));
        CacheUtils.addStatParams(params);
        LogUtils.d(TAG, "request:" + Utils.getRequest(mUrl, params));
        return params;
    }

    @Override
    public void parseResponse(String resp) {
        LogUtils.d(TAG, "response:" + resp);
        try {
            // A new RetBase tagged with TAG is made before parsing, so invalid JSON leaves a
            // result with no code.
            mRet = new RetBase(TAG);
            JSONObject obj = new JSONObject(resp);
            mRet.setCode(obj.optString("code"));
            mRet.setDescribe(obj.optString("describe"));
            mRet.setVersionUpdate(obj);

            mRet.print();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getAction() {
        // Action name plus this instance's id, e.g. "Action.AftermarketFinish_7".
        return mAction + getId();
    }
}
