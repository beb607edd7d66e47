/*
 * Sends an accept or reject decision on a turned-over work order to /wo/doWoTurn and reads back
 * only the server's code and describe into a RetBase. setParams supplies the record id and the
 * operation type. getUrl and generateParams build the request, and parseResponse stores the result
 * for getRet.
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

public class TurnDealElement extends BaseElement {
	private final String TAG = "TurnDeal";
	private String mOwner;
	private String mTicket;

	private RetBase mRet;
	private String mUrl;
	private String mAction = "Action.TurnDeal";

	private String id;
	private String opType;

	/**
	 * These constants are the values meant for the type argument of setParams, which is sent
	 * unchanged as opType.
	 */
	public static final String TYPE_ACCEPT = "1";
	public static final String TYPE_REJECT = "2";

	/**
	 * Replaces the prefix that getAction joins with getId(), so callers can use a different action
	 * string.
	 */
	public void setAction(String action) {
		mAction = action;
	}

	public void setFixedParams(String owner, String ticket) {
		mOwner = owner;
		mTicket = ticket;
	}

	public void setParams(String id, String type) {
		this.id = id;
		this.opType = type;
	}

	public String getType() {
		return opType;
	}

	public RetBase getRet(){
		return mRet;
	}

	@Override
	public String getUrl() {
		mUrl = ConfigUtils.SERVER_TICKET + "/wo/doWoTurn";
		return mUrl;
	}

	@Override
	public List<NameValuePair> generateParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// owner and token are read from CacheUtils each time this runs, not from the values given
		// to setFixedParams.
		params.add(new BasicNameValuePair("owner", CacheUtils.getUserId()));
		params.add(new BasicNameValuePair("token", CacheUtils.getToken()));
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("opType", opType));
		CacheUtils.addStatParams(params);
		LogUtils.d(TAG, "request:" + Utils.getRequest(mUrl, params));
		return params;
	}

	@Override
	public void parseResponse(String json) {
		LogUtils.d(TAG, "response:"  + json);
		try {
			// The result is created before parsing, so malformed JSON leaves a fresh RetBase whose
			// code was never set.
			mRet = new RetBase("TurnDeal");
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
