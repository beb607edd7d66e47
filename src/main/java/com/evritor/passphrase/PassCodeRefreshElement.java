/*
 * Describes one refresh request for a QR number. getUrl gives the endpoint on the personal server,
 * and generateParams sends the cached token, qrNum and statistics parameters. parseResponse stores
 * the reply's code and describe in a new RetBase, which getRet returns and clear releases.
 */
package com.evritor.passphrase;

import com.evritor.workform.data.RetBase;
import com.evritor.workform.download.BaseElement;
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

/**
 * 通道刷新
 *
 */
public class PassCodeRefreshElement extends BaseElement {

    private final String TAG = "PassCodeRefresh";

    private String mUrl;
    /**
     * getAction appends the element id to this prefix, so each instance has its own action string.
     */
    private String mAction = "Action.PassCodeRefresh";

    /**
     * 通道
     */
    @Deprecated
    private String mToken;
    private String qrNum;

    private RetBase mRetBase;

    public void setFixedParams(String token) {
        this.mToken = token;
    }

    public void setParams(String qrNum) {
        this.qrNum = qrNum;
    }

    public RetBase getRet() {
        return mRetBase;
    }

    @Override
    public String getUrl() {
        mUrl = ConfigUtils.SERVER_PERSONAL+"/pass/refreshConventionalUserQr";
        return mUrl;
    }

    @Override
    public List<NameValuePair> generateParams() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", CacheUtils.getToken()));
        params.add(new BasicNameValuePair("qrNum", qrNum));
        CacheUtils.addStatParams(params);
        // mUrl is assigned only in getUrl, so this log shows whatever URL getUrl last produced.
        LogUtils.d(TAG, "request:" + Utils.getRequest(mUrl, params));
        return params;
    }

    @Override
    public void parseResponse(String s) {
        LogUtils.d(TAG, "response:" + s);
        try {
            // Created before parsing, so a body that is not JSON still leaves a RetBase, just
            // without code or describe; missing keys become empty strings via optString.
            mRetBase = new RetBase(TAG);
            JSONObject jsonObject = new JSONObject(s);
            mRetBase.setCode(jsonObject.optString("code"));
            mRetBase.setDescribe(jsonObject.optString("describe"));
            mRetBase.print();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getAction() {
        return mAction + getId();
    }

    public void clear() {
        if (mRetBase != null) {
            mRetBase.clear();
            mRetBase = null;
        }
    }
}
