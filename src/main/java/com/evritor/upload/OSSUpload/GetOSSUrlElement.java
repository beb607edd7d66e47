/*
 * Describes one request to the OSS upload server that returns the bucket name and key prefix that
 * uploads should use. The download machinery calls getUrl, then generateParams, then parseResponse
 * with the reply body, which fills a RetOSSUrl that is read back through getRet. The request
 * carries the cached login token, the shared stat parameters and the type given to setParams.
 * parseResponseData is a separate Gson path that maps a body straight onto OSSBucketBean.
 */
package com.evritor.upload.OSSUpload;

import com.evritor.workform.download.BaseElement;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ConfigUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOSSUrlElement extends BaseElement {

    private final String TAG = "GetOSSUrl";
    private String mUrl;
    private String mAction;
    private RetOSSUrl mRet;

    private @Deprecated String mToken;
    private String requestType;

    public void setParams(String type) {
        this.requestType = type;
    }

    public RetOSSUrl getRet(){
        return mRet;
    }

    public GetOSSUrlElement() {
        mAction = "Action.GetOSSUrl";
    }

    public @Deprecated void setFixedParams(String token) {
        this.mToken = token;
    }

    @Override
    public String getUrl() {
        // getUrl is the only place mUrl is filled, and generateParams uses it only for its log
        // line, so calling generateParams first logs a null address.
        mUrl = ConfigUtils.SERVER_OSS_UPLOAD + "/imgInfo/getOssUrl";
        return mUrl;
    }

    @Override
    public List<NameValuePair> generateParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("token", CacheUtils.getToken()));
        // requestType stays null until setParams is called; OSSUploadUtil sets "1" before each
        // request it sends.
        params.add(new BasicNameValuePair("requestType", requestType));
        CacheUtils.addStatParams(params);
        LogUtils.d(TAG, "request:" + Utils.getRequest(mUrl, params));
        return params;
    }

    @Override
    public void parseResponse(String data) {
        LogUtils.d(TAG, "response:" + data);
        try {
            // A new RetOSSUrl is created before parsing starts, so after a malformed body getRet
            // returns an object without the previous reply's values.
            mRet = new RetOSSUrl();
            JSONObject obj = new JSONObject(data);
            mRet.setCode(obj.optString("code"));
            mRet.setDescribe(obj.optString("describe"));
            mRet.setVersionUpdate(obj);
            JSONObject objInfo = obj.getJSONObject("data");
            if (objInfo != null) {
                OSSBucketBean info = new OSSBucketBean();
                mRet.setInfo(info);
                // optString gives an empty string for a missing bucket or key, so the bean can
                // exist with empty fields.
                info.setBucket(objInfo.optString("bucket"));
                info.setKey(objInfo.optString("key"));
            }
            mRet.print();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getAction() {
        // Appending getId() to the fixed prefix gives the action string that OSSUploadUtil
        // compares in onDownloadFinished to recognise this element's reply.
        return mAction + getId();
    }

    public void clear() {
    }

    public OSSBucketBean parseResponseData(String response) {
        LogUtils.d(TAG, "response:" + response);
        OSSBucketBean bean = null;
        try {
            Gson gson = new Gson();
            // bean stays null when Gson throws, and Gson itself returns null for an empty body.
            bean = gson.fromJson(response, OSSBucketBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }
}
