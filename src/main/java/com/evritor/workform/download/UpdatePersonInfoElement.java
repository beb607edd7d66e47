/*
 * Posts changes to a user's personal details to /personalCenter/updatePersonalInfo and parses the
 * updated profile the server returns. setParams gives the head photo, name and gender, and
 * setExtraParams gives three extra identifiers. Each of these is sent only when non-empty,
 * alongside the user id and token from CacheUtils. parseResponse builds a RetUpdatePersonalInfo
 * with code and describe and, from the reply's data object, a PersonalInfo with the user's fields.
 * getRet returns it.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetPersonalInfo;
import com.evritor.workform.data.RetUpdatePersonalInfo;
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
 * 修改个人个人信息ELement
 */
public class UpdatePersonInfoElement extends BaseElement{
	private final String TAG = "UpdatePersonInfo";
	/*Instance variable*/
	private String mId;
	private String mToken;
	private String mHeadPhoto;
	private String mName;
	private String mGender;
	/*EXTRA PARAM*/
	private String mImgId;
	private String mRegId;
	private String mDocCode;

	private String mUrl;
	private String mAction = "Action.UpdatePersonInfo";
	private RetUpdatePersonalInfo mRetUpdatePersonalInfo;

	/**
	 * set fixed parameters
	 * @param id : user's id
	 * @param token : user's token
	 */
	public void setFixedParams(String id, String token) {
		mId = id;
		mToken = token;
	}

	/**
	 * set request parameters
	 * @param headPhoto
	 * @param name
	 * @param gender
	 */
	public void setParams(String headPhoto, String name, String gender) {
		mHeadPhoto = headPhoto;
		mName = name;
		mGender = gender;
	}

	/**
	 * @param imgId
	 * @param regId
	 * @param docCode
	 */
	public void setExtraParams(String imgId, String regId, String docCode) {
		// These are optional and are filtered like the main parameters, so any left null or empty
		// are simply not sent.
		mImgId = imgId;
		mRegId = regId;
		mDocCode = docCode;
	}

	/**get response*/
	public RetUpdatePersonalInfo getRet() {
		return mRetUpdatePersonalInfo;
	}

	/**get url*/
	@Override
	public String getUrl() {
		mUrl = ConfigUtils.SERVER_PERSONAL + "/personalCenter/updatePersonalInfo";
		return mUrl;
	}

	/**generate request parameters*/
	@Override
	public List<NameValuePair> generateParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// userId and token come from CacheUtils at request time; the values passed to
		// setFixedParams are not used here.
		params.add(new BasicNameValuePair("userId", CacheUtils.getUserId()));
		params.add(new BasicNameValuePair("token", CacheUtils.getToken()));
		// Empty or null values are left out of the request. For example, a headPhoto of "" with
		// the name "Li" sends only individualName among these three.
		if (mHeadPhoto != null && !mHeadPhoto.equals("")) {
			params.add(new BasicNameValuePair("headPhoto", mHeadPhoto));
		}
		if (mName != null && !mName.equals("")) {
			// The name is sent under the key individualName.
			params.add(new BasicNameValuePair("individualName", mName));
		}
		if (mGender != null && !mGender.equals("")) {
			params.add(new BasicNameValuePair("gender", mGender));
		}
		if(mImgId != null && !mImgId.equals("")) {
			params.add(new BasicNameValuePair("imgId", mImgId));
		}
		if(mRegId != null && !mRegId.equals("")) {
			params.add(new BasicNameValuePair("regId", mRegId));
		}
		if(mDocCode != null && !mDocCode.equals("")) {
			params.add(new BasicNameValuePair("docCode", mDocCode));
		}
		CacheUtils.addStatParams(params);
		LogUtils.d(TAG, "request:"  + Utils.getRequest(mUrl, params));
		return params;
	}

	/**parse response*/
	@Override
	public void parseResponse(String json) {
		LogUtils.d(TAG, "response:" + json);
		try {
			// The result is created first, so a reply that is not valid JSON leaves it without a
			// code.
			mRetUpdatePersonalInfo = new RetUpdatePersonalInfo();
			JSONObject robj = new JSONObject(json);
			/*code, describe*/
			mRetUpdatePersonalInfo.setCode(robj.optString("code"));
			mRetUpdatePersonalInfo.setDescribe(robj.optString("describe"));
			mRetUpdatePersonalInfo.setVersionUpdate(robj);

			// getJSONObject throws when data is missing or not an object. Control then jumps to
			// the catch block: code and describe are already set, but no PersonalInfo is attached
			// and print is not reached.
			JSONObject data = robj.getJSONObject("data");
			if(data != null) {
				RetPersonalInfo.PersonalInfo info = new RetPersonalInfo.PersonalInfo();
				// The info object is attached before its fields are copied in from data.
				mRetUpdatePersonalInfo.setPersonalInfo(info);
				info.setUserId(data.optString("userId"));
				info.setHeadPhoto(data.optString("headPhoto"));
				// The reply key here is headPhotoURL, with URL in capitals, unlike the other
				// camel-case keys.
				info.setHeadPhotoUrl(data.optString("headPhotoURL"));
				info.setIndividualName(data.optString("individualName"));
				info.setNickName(data.optString("nickName"));
				info.setGender(data.optString("gender"));
				info.setSysAccount(data.optString("sysAccount"));
				info.setTel(data.optString("tel"));
				info.setPEmail(data.optString("pEmail"));
				info.setCEmail(data.optString("cEmail"));
				info.setAcceptWo(data.optString("acceptWo"));
				info.setFinishWo(data.optString("finishWo"));
				info.setScore(data.optString("score"));
				info.setImgId(data.optString("imgId"));
				info.setRegId(data.optString("regId"));
				info.setDocCode(data.optString("docCode"));
			}

			mRetUpdatePersonalInfo.print();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**get action*/
	@Override
	public String getAction() {
		return mAction + this.getId();
	}

}
