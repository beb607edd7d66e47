/*
 * Submits an account and a verification code to the personal server's check-code endpoint and
 * parses the reply's code and description into a RetVerifyAuth. setParams must run before
 * generateParams, and getRet holds the result once parseResponse has run.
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

public class CaptchaCheckElement extends BaseElement {
	
	private final String TAG = "CaptchaCheck";
	private String mAction = "Action.CaptchaCheck";
	private String mUrl;
	private String mAccount;
	private String mCode;
	
	private RetVerifyAuth mRetVerifyAuth;
	
	public void setParams(String account, String code){
		mAccount = account;
		mCode = code;
	}
	
	public RetVerifyAuth getRet(){
		return mRetVerifyAuth;
	}

	@Override
	public String getUrl() {
		mUrl = ConfigUtils.SERVER_PERSONAL + "/user/checkCode";
		return mUrl;
	}

	@Override
	public List<NameValuePair> generateParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The account is sent under the key passStatus and the code under num.
		params.add(new BasicNameValuePair("passStatus", mAccount));
		params.add(new BasicNameValuePair("num", mCode));
		CacheUtils.addStatParams(params);
		
		LogUtils.d(TAG, "request:" + Utils.getRequest(mUrl, params));
		return params;
	}

	@Override
	public void parseResponse(String strRes) {
		LogUtils.d(TAG, "response:" + strRes);
		try {
			// The result object exists before parsing, so a reply that is not JSON still leaves a
			// non-null RetVerifyAuth, with nothing filled in by this method.
			mRetVerifyAuth = new RetVerifyAuth();
			
			JSONObject jObj = new JSONObject(strRes);
			
			mRetVerifyAuth.setCode(jObj.optString("code"));
			mRetVerifyAuth.setDescribe(jObj.optString("describe"));
			mRetVerifyAuth.setVersionUpdate(jObj);
			
			mRetVerifyAuth.print();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getAction() {
		// The inherited id is appended so that each instance reports a distinct action.
		return mAction + getId();
	}
}
