/*
 * Sends either a new-account registration or a password reset, chosen by setType, and keeps the
 * user id the server returns. setParams must be called before generateParams, because mType is
 * dereferenced there. The registration type decides whether the phone number or the email goes
 * out. The reply's data field is stored as the user id.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetRegistger;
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

public class RegisterElement extends BaseElement {
	private final String TAG = "Register";
	private String mAction = "Action.Register";
	private String mUrl;

	/**
	 * false selects /user/registerUser and adds the project parameter. true selects
	 * /user/updatePassword and leaves the project out.
	 */
	private boolean isForget = false;

	private String mTel;
	private String mEmail;
	private String mPwd;
	private String mType;
	private String mProject;

	private RetRegistger mRetRegistger;

	public void setUrl(String url){
		mUrl = url;
	}

	public void setType(boolean forget){
		isForget = forget;
	}

	public void setExtraParams(String project){
		mProject = project;
	}

	public void setParams(String tel, String email, String pwd, String type){
		mTel = tel;
		mEmail = email;
		mPwd = pwd;
		mType = type;
	}

	public RetRegistger getRet(){
		return mRetRegistger;
	}

	@Override
	public String getUrl() {
		if(!isForget){
			mUrl = ConfigUtils.SERVER_LOGIN + "/user/registerUser";
		}else{
			mUrl = ConfigUtils.SERVER_LOGIN + "/user/updatePassword";
		}

		return mUrl;
	}

	@Override
	public List<NameValuePair> generateParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Type "1" sends tel, "2" sends email, and any other value sends neither, while
		// registerType is sent in every case. A null type throws NullPointerException here.
		if(mType.equals("1")){
			params.add(new BasicNameValuePair("tel", mTel));
		}else if(mType.equals("2")){
			params.add(new BasicNameValuePair("email", mEmail));
		}
		params.add(new BasicNameValuePair("userPwd", mPwd));
		params.add(new BasicNameValuePair("registerType", mType));
		if(isForget == false){
			params.add(new BasicNameValuePair("project", mProject));
		}

		CacheUtils.addStatParams(params);
		// mask the password before logging the request
		List<NameValuePair> logParams = new ArrayList<NameValuePair>();
		for (NameValuePair param : params) {
			logParams.add("userPwd".equals(param.getName())
					? new BasicNameValuePair(param.getName(), "***") : param);
		}
		LogUtils.d(TAG, "request:" + Utils.getRequest(mUrl, logParams));

		return params;
	}

	@Override
	public void parseResponse(String response) {
		LogUtils.d(TAG, "response:" + response);
		try {
			mRetRegistger = new RetRegistger();
			JSONObject jObj = new JSONObject(response);
			mRetRegistger.setCode(jObj.optString("code"));
			mRetRegistger.setDescribe(jObj.optString("describe"));

			mRetRegistger.setVersionUpdate(jObj);

			// optString turns a missing data field into an empty string rather than failing.
			mRetRegistger.setUserid(jObj.optString("data"));

			mRetRegistger.print();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public String getAction() {
		// The action is the fixed prefix followed by the id from BaseElement.
		return mAction + getId();
	}
}
