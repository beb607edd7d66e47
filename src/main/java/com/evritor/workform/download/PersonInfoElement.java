/*
 * Requests the signed-in user's profile and maps the reply onto a RetPersonalInfo. The user id and
 * token sent are both read from CacheUtils when generateParams runs. getUrl has to run first for
 * the request log to show the endpoint. parseResponse builds the object that getRet hands back.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetPersonalInfo;
import com.evritor.workform.data.RetPersonalInfo.PersonalInfo;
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

public class PersonInfoElement extends BaseElement {
	private final String TAG = "PersonInfo";
	private String mAction = "Action.PersonInfo";;
	private String mUrl;

	private String mId;

	private String mToken;

	/**
	 * Replaced at each parseResponse, and null before the first reply.
	 */
	private RetPersonalInfo mRetPersonalInfo;


	public void setFixedParams(String id, String token){
		mId = id;
		mToken = token;
	}


	public RetPersonalInfo getRet(){
		return mRetPersonalInfo;
	}

	@Override
	public String getUrl() {
		mUrl = ConfigUtils.SERVER_PERSONAL + "/personalCenter/personalInfo";

		return mUrl;
	}

	@Override
	public List<NameValuePair> generateParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", CacheUtils.getUserId()));

		params.add(new BasicNameValuePair("token", CacheUtils.getToken()));

		CacheUtils.addStatParams(params);
		LogUtils.d(TAG, "request:" + Utils.getRequest(mUrl, params));

		return params;
	}

	@Override
	public void parseResponse(String response) {
		LogUtils.d(TAG, "response:" + response);
		try {
			mRetPersonalInfo = new RetPersonalInfo();
			JSONObject jObj = new JSONObject(response);
			mRetPersonalInfo.setCode(jObj.optString("code"));
			mRetPersonalInfo.setDescribe(jObj.optString("describe"));

			// Receives the whole reply object rather than only its data part.
			mRetPersonalInfo.setVersionUpdate(jObj);


			// getJSONObject throws when data is missing or is not an object. Control then reaches
			// the catch with code and describe already set, no PersonalInfo attached, and print
			// skipped.
			JSONObject obj = jObj.getJSONObject("data");
			if (obj != null) {
				PersonalInfo info = new PersonalInfo();
				// The info is attached before its fields are set. Each optString gives an empty
				// string for a missing key, so a sparse profile still parses.
				mRetPersonalInfo.setPersonalInfo(info);
				info.setUserId(obj.optString("userId"));
				info.setHeadPhoto(obj.optString("headPhoto"));
				info.setHeadPhotoUrl(obj.optString("headPhotoURL"));
				info.setIndividualName(obj.optString("individualName"));
				info.setNickName(obj.optString("nickName"));
				info.setGender(obj.optString("gender"));
				info.setSysAccount(obj.optString("sysAccount"));
				info.setTel(obj.optString("tel"));
				info.setPEmail(obj.optString("pEmail"));
				info.setCEmail(obj.optString("cEmail"));
				info.setAcceptWo(obj.optString("acceptWo"));
				info.setFinishWo(obj.optString("finishWo"));
				info.setScore(obj.optString("score"));
				info.setImgId(obj.optString("imgId"));
				info.setRegId(obj.optString("regId"));
				info.setDocCode(obj.optString("docCode"));
			}

			mRetPersonalInfo.print();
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
