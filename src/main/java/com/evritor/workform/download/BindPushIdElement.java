/*
 * Sends a cid and an object id, with device and app details, to the push server's mobile-info
 * endpoint, and parses the reply into a RetBindPushId. Callers store the id with setFixedParams
 * and the cid with setParams. The base class then runs getUrl, generateParams and parseResponse,
 * and getRet exposes the parsed code and description.
 */
package com.evritor.workform.download;

import android.os.Build;

import com.evritor.workform.data.RetBindPushId;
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

public class BindPushIdElement extends BaseElement {
	
	private final String TAG = "BindPushId";
	private String mAction = "Action.BindPushId";
	private String mUrl;
	private String mId;
	private String mToken;
	private String mCid;
	
	private RetBindPushId mRetBindPushId;
	
	public void setFixedParams(String id, String token){
		mId = id;
		mToken = token;
	}
	
	public void setParams(String cid){
		mCid = cid;
	}
	
	public RetBindPushId getRet(){
		return mRetBindPushId;
	}

	@Override
	public String getUrl() {
		// The URL is rebuilt on every call and kept in mUrl, which generateParams reads only for
		// its debug log.
		mUrl = ConfigUtils.SERVER_PUSH + "/personalCenter/updateMobileInfo";
		return mUrl;
	}

	@Override
	public List<NameValuePair> generateParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// cid and objectId come from the setters, so if a setter was never called the pair is
		// added with a null value.
		params.add(new BasicNameValuePair("cid", mCid));
		params.add(new BasicNameValuePair("objectId", mId));
		// The token and the app version are read from CacheUtils at request time, so they reflect
		// the cache as it is when the request is built.
		params.add(new BasicNameValuePair("token", CacheUtils.getToken()));
		params.add(new BasicNameValuePair("os", "1"));
		params.add(new BasicNameValuePair("clientType", "C4"));
		params.add(new BasicNameValuePair("osVersion", Build.VERSION.RELEASE));
		params.add(new BasicNameValuePair("version", CacheUtils.getAppVersion()));
		CacheUtils.addStatParams(params);
		
		LogUtils.d(TAG, "request:" + Utils.getRequest(mUrl, params));
		return params;
	}

	@Override
	public void parseResponse(String strRes) {
		LogUtils.d(TAG, "response:" + strRes);
		try {
			// The result object is created before the text is parsed, so after a JSONException
			// getRet returns an empty RetBindPushId rather than null or an older reply.
			mRetBindPushId = new RetBindPushId();
			
			JSONObject jObj = new JSONObject(strRes);
			
			mRetBindPushId.setCode(jObj.optString("code"));
			mRetBindPushId.setDescribe(jObj.optString("describe"));
			mRetBindPushId.setVersionUpdate(jObj);
			
			mRetBindPushId.print();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getAction() {
		// The inherited id is appended to the action name, giving each instance its own action
		// string.
		return mAction + getId();
	}
}
