/*
 * Describes a request for temporary STS credentials to the OSS upload server, sending only the
 * cached login token plus the shared stat parameters. parseResponse does nothing, so getRet stays
 * null and a caller turns the body into an OSSTokenBean through parseResponseData instead.
 * OSSUploadUtil builds this element but fetches its credentials through its own HTTP call.
 */
package com.evritor.upload.OSSUpload;

import com.evritor.workform.data.RetBase;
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

public class GetSTSTokenElement extends BaseElement {

    private final String TAG = "GetSTSToken";
    private String mUrl;
    private String mAction;
    private RetBase mRet;

    private @Deprecated String mToken;

    public void setParams(String name) {
    }

    public RetBase getRet(){
        return mRet;
    }

    public GetSTSTokenElement() {
        // The action is fixed at construction with the current time in milliseconds, so two
        // elements built in the same millisecond share an action string.
        mAction = "Action.GetSTSToken" + System.currentTimeMillis();
    }

    public @Deprecated
    void setFixedParams(String token) {
        this.mToken = token;
    }

    @Override
    public String getUrl() {
        mUrl = ConfigUtils.SERVER_OSS_UPLOAD + "/imgInfo/getSTSToken";
        return mUrl;
    }

    @Override
    public List<NameValuePair> generateParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", CacheUtils.getToken()));
        CacheUtils.addStatParams(params);
        // As with the bucket request, mUrl is set only by getUrl, so the logged address is null if
        // this runs first.
        LogUtils.d(TAG, "request:" + Utils.getRequest(mUrl, params));
        return params;
    }

    @Override
    public void parseResponse(String data) {
    }

    @Override
    public String getAction() {
        return mAction;
    }

    public void clear() {
    }

    public OSSTokenBean parseResponseData(String response) {
        // the response carries STS credentials, so its body is not logged
        LogUtils.d(TAG, "response received");
        OSSTokenBean bean = null;
        try {
            Gson gson = new Gson();
            // Returns null when Gson throws or the body is empty.
            bean = gson.fromJson(response, OSSTokenBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }
}
