/*
 * Asks the personal server's request-code endpoint to act on an account and a type, then parses
 * the reply's code and description into a RetGetAuth. The caller sets both values with setParams
 * before the request is built and reads the outcome through getRet.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetGetAuth;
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

public class CaptchaGainElement extends BaseElement {
	
	private final String TAG = "CaptchaGain";
	private String mAction = "Action.CaptchaGain";
	private String mUrl;
	private String mAccount;
	private String mType;
	
	private RetGetAuth mRetGetAuth;
	
	public void setParams(String account, String type){
		mAccount = account;
		mType = type;
	}
	
	public RetGetAuth getRet(){
		return mRetGetAuth;
	}

	@Override
	public String getUrl() {
		mUrl = ConfigUtils.SERVER_PERSONAL + "/personalCenter/requestCode";
		return mUrl;
	}

	@Override
	public List<NameValuePair> generateParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The account uses the same passStatus key as the check request, with passType sent
		// alongside it.
		params.add(new BasicNameValuePair("passStatus", mAccount));
		params.add(new BasicNameValuePair("passType", mType));
		CacheUtils.addStatParams(params);
		
		LogUtils.d(TAG, "request:" + Utils.getRequest(mUrl, params));
		return params;
	}

	@Override
	public void parseResponse(String strRes) {
		LogUtils.d(TAG, "response:" + strRes);
		try {
			// The result object is assigned before parsing, so a reply that is not JSON leaves a
			// non-null RetGetAuth with no fields filled in here.
			mRetGetAuth = new RetGetAuth();
			
			JSONObject jObj = new JSONObject(strRes);
			
			mRetGetAuth.setCode(jObj.optString("code"));
			mRetGetAuth.setDescribe(jObj.optString("describe"));
			mRetGetAuth.setVersionUpdate(jObj);
			
			mRetGetAuth.print();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getAction() {
		return mAction + getId();
	}
}
