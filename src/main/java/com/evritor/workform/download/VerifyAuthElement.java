/*
 * Asks the login server to check a code for an account and keeps the parsed reply. A caller sets
 * the account and code with setParams and hands the element to the download layer. That layer uses
 * getUrl, generateParams and getAction to build the request, and parseResponse for the reply;
 * getRet then returns the result.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetVerifyAuth;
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

public class VerifyAuthElement extends BaseElement{

    private final String TAG = "VerifyAuth";
    private String mAction = "Action.VerifyAuth";

    private String mUrl;
    private String mAccount;
    private String mCode;

    private RetVerifyAuth mRetVerifyAuth;

    public VerifyAuthElement(){
    }

    public void setParams(String account,String code){
        this.mAccount = account;
        this.mCode = code;
    }

    public RetVerifyAuth getRet(){
        return mRetVerifyAuth;
    }

    @Override
    public String getUrl() {
        // mUrl is assigned only here, so the request logged in generateParams shows the real URL
        // only after this has run.
        mUrl = ConfigUtils.SERVER_LOGIN+ "/user/checkCode";
        return mUrl;
    }

    @Override
    public List<NameValuePair> generateParams() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // The account is sent under the key "passStatus" and the code under "num".
        nameValuePairs.add(new BasicNameValuePair("passStatus", mAccount));
        nameValuePairs.add(new BasicNameValuePair("num", mCode));
        CacheUtils.addStatParams(nameValuePairs);
        LogUtils.d(TAG,"request:"+Utils.getRequest(mUrl,nameValuePairs));
        return nameValuePairs;
    }

    @Override
    public void parseResponse(String result) {
        LogUtils.d(TAG,"response:"+result);
        try {
            // A fresh result is built before parsing, so invalid JSON leaves an empty result, not
            // null or the previous reply.
            mRetVerifyAuth = new RetVerifyAuth();
            JSONObject object = new JSONObject(result);
            mRetVerifyAuth.setCode(object.optString("code"));
            mRetVerifyAuth.setDescribe(object.optString("describe"));
            mRetVerifyAuth.setVersionUpdate(object);
            mRetVerifyAuth.print();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getAction() {
        // Appending getId() lets listeners tell this element's reply apart; with an id of 5 the
        // action is "Action.VerifyAuth5".
        return mAction + getId();
    }
}
