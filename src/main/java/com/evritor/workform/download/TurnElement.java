/*
 * Hands a work order over from one person to another by posting to /wo/turnSrsWo, then reads the
 * server's code and describe into a RetBase. setParams fixes the order id, the handing-over and
 * accepting persons and a remark. getUrl must run before generateParams for the logged request to
 * include the URL, and parseResponse fills the result returned by getRet.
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

public class TurnElement extends BaseElement {
	private final String TAG = "Turn";
	private String mOwner;
	private String mTicket;
	private String woId;
	private String turnBy;
	private String acceptBy;
	private String remark;
	private RetBase mRet;
	private String mUrl;
	private String mAction = "Action.Turn";

	public void setAction(String action) {
		mAction = action;
	}

	public void setFixedParams(String owner, String ticket) {
		mOwner = owner;
		mTicket = ticket;
	}

	/**
	 * All four values are sent exactly as given, including null or empty ones, because
	 * generateParams adds them without checks.
	 */
	public void setParams(String woId, String turnBy, String acceptBy, String remark) {
		this.woId = woId;
		this.turnBy = turnBy;
		this.acceptBy = acceptBy;
		this.remark = remark;
	}

	public RetBase getRet(){
		return mRet;
	}

	@Override
	public String getUrl() {
		// Stored in mUrl as well, since generateParams logs the request with it.
		mUrl = ConfigUtils.SERVER_TICKET + "/wo/turnSrsWo";
		return mUrl;
	}

	@Override
	public List<NameValuePair> generateParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The token comes from CacheUtils at request time rather than from setFixedParams.
		params.add(new BasicNameValuePair("token", CacheUtils.getToken()));
		params.add(new BasicNameValuePair("woId", woId));
		params.add(new BasicNameValuePair("turnBy", turnBy));
		params.add(new BasicNameValuePair("acceptBy", acceptBy));
		params.add(new BasicNameValuePair("remark", remark));
		CacheUtils.addStatParams(params);
		LogUtils.d(TAG, "request:" + Utils.getRequest(mUrl, params));
		return params;
	}

	@Override
	public void parseResponse(String json) {
		LogUtils.d(TAG, "response:"  + json);
		try {
			// The result is created before parsing, so malformed JSON leaves a fresh RetBase with
			// no code instead of the previous result.
			mRet = new RetBase("Turn");
			JSONObject Robj = new JSONObject(json);
			mRet.setCode(Robj.optString("code"));
			mRet.setDescribe(Robj.optString("describe"));
			mRet.setVersionUpdate(Robj);

			mRet.print();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getAction() {
		return mAction + this.getId();
	}
}
