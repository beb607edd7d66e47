/*
 * Reports the device's latitude and longitude for a user to /personalCenter/updateLocation on the
 * location server, and reads the server's code and describe into a RetBase. setFixedParams must
 * supply the user id, which is sent as objectId. setParams supplies the two coordinates as
 * strings. parseResponse stores the outcome for getRet.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetBase;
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
 * 上传位置 ELement
 */
public class UploadLocationElement extends BaseElement{
	private final String TAG = "UploadLocation";
	/*Instance variable*/
	private String mId;
	private String mToken;
	private String mLatitude;
	private String mLongitude;
	private String mUrl;
	private String mAction = "Action.UploadLocation";
	/**
	 * Holds the result of the last parsed reply; it is null before any response arrives.
	 */
	private RetBase mRetCommon;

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
	 * @param latitude : 纬度
	 * @param longitude : 经度
	 */
	public void setParams(String latitude, String longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	/**get response*/
	public RetBase getRet() {
		return mRetCommon;
	}

	/**get url*/
	@Override
	public String getUrl() {
		// The location server base differs from the personal-center one used for profile updates,
		// though the path is under /personalCenter.
		mUrl = ConfigUtils.SERVER_LOCATION + "/personalCenter/updateLocation";
		return mUrl;
	}

	/**generate request parameters*/
	@Override
	public List<NameValuePair> generateParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The coordinates are sent as given, with no empty check, so unset values go out as null.
		params.add(new BasicNameValuePair("latitude", mLatitude));
		params.add(new BasicNameValuePair("longitude", mLongitude));
		// objectId is the id given to setFixedParams, unlike the token, which is read from
		// CacheUtils.
		params.add(new BasicNameValuePair("objectId", mId));
		params.add(new BasicNameValuePair("token", CacheUtils.getToken()));
		CacheUtils.addStatParams(params);
		LogUtils.d(TAG, "request:"  + Utils.getRequest(mUrl, params));
		return params;
	}

	/**parse response*/
	@Override
	public void parseResponse(String json) {
		LogUtils.d(TAG, "response:" + json);
		try {
			// The result is created before parsing, so malformed JSON leaves a fresh RetBase with
			// no code rather than the previous one.
			mRetCommon = new RetBase("UploadLocation");
			JSONObject Robj = new JSONObject(json);
			/*code, describe*/
			mRetCommon.setCode(Robj.optString("code"));
			mRetCommon.setDescribe(Robj.optString("describe"));
			mRetCommon.setVersionUpdate(Robj);
			mRetCommon.print();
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
