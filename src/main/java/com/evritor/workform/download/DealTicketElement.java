/*
 * Performs one ticket operation, chosen by setAction from the ACTION_ constants, against the
 * matching ticket-server endpoint, sending the current user, the token and a ticket id. The
 * reply's code and description go into a RetDealTicket. setAction and setParams must come before
 * getUrl and generateParams, since those read the action and the id. getAction returns the chosen
 * action so a result can be matched to its operation.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetDealTicket;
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

public class DealTicketElement extends BaseElement {
	
	public static final String ACTION_ACCEPT = "Action.AcceptTicket";
	public static final String ACTION_CLOSE = "Action.CloseTicket";
	public static final String ACTION_COMPLETE = "Action.CompleteTicket";
	public static final String ACTION_GRAB = "Action.GrabTicket";
	public static final String ACTION_RECOVER = "Action.RecoverTicket";
	public static final String ACTION_REJECT = "Action.RejectTicket";
	public static final String ACTION_START = "Action.StartTicket";
	public static final String ACTION_SUSPEND = "Action.SuspendTicket";
	
	private final String TAG = "DealTicket";
	/**
	 * Grab is the default, so without a call to setAction the request goes to the grab endpoint.
	 */
	private String mAction = "Action.GrabTicket";
	private String mUrl;
	private String mOwner;
	private String mTicket;
	private String mId;
	
	private RetDealTicket mRetDealTicket;
	
	public void setAction(String action){
		mAction = action;
	}
	
	public void setFixedParams(String owner, String ticket){
		mOwner = owner;
		mTicket = ticket;
	}
	
	public void setParams(String id){
		mId = id;
	}
	
	public RetDealTicket getRet(){
		return mRetDealTicket;
	}

	// Each ticket action has its own endpoint
	@Override
	public String getUrl() {
		// An action matching none of the constants leaves mUrl as it was: null on a first call,
		// otherwise the URL built earlier.
		if(ACTION_GRAB.equals(mAction)){
			mUrl = ConfigUtils.SERVER_TICKET + "/wo/grab";
		}else if(ACTION_ACCEPT.equals(mAction)){
			mUrl = ConfigUtils.SERVER_TICKET + "/wo/accept";
		}else if(ACTION_REJECT.equals(mAction)){
			mUrl = ConfigUtils.SERVER_TICKET + "/wo/reject";
		} else if(ACTION_CLOSE.equals(mAction)){
			mUrl = ConfigUtils.SERVER_TICKET + "/wo/close.do";
		} else if(ACTION_COMPLETE.equals(mAction)){
			mUrl = ConfigUtils.SERVER_TICKET + "/wo/complete.do";
		} else if(ACTION_SUSPEND.equals(mAction)){
			mUrl = ConfigUtils.SERVER_TICKET + "/wo/suspend.do";
		} else if(ACTION_RECOVER.equals(mAction)){
			mUrl = ConfigUtils.SERVER_TICKET + "/wo/recover.do";
		} else if(ACTION_START.equals(mAction)){
			mUrl = ConfigUtils.SERVER_TICKET + "/wo/start.do";
		}

		return mUrl;
	}

	@Override
	public List<NameValuePair> generateParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// owner and token are read from CacheUtils when the request is built, and the id from
		// setParams is the only value set per call.
		params.add(new BasicNameValuePair("owner", CacheUtils.getUserId()));
		params.add(new BasicNameValuePair("token", CacheUtils.getToken()));
		params.add(new BasicNameValuePair("id", mId));
		CacheUtils.addStatParams(params);
		
		LogUtils.d(TAG, "request:" + Utils.getRequest(mUrl, params));
		return params;
	}

	@Override
	public void parseResponse(String strRes) {
		LogUtils.d(TAG, "response:" + strRes);
		try {
			// The result object is created before parsing, so a reply that is not JSON still
			// leaves a non-null RetDealTicket.
			mRetDealTicket = new RetDealTicket();
			
			JSONObject jObj = new JSONObject(strRes);
			mRetDealTicket.setCode(jObj.optString("code"));
			mRetDealTicket.setDescribe(jObj.optString("describe"));
			mRetDealTicket.setVersionUpdate(jObj);
			
			mRetDealTicket.print();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getAction() {
		// The action constant is returned as is, without the inherited id, so two instances with
		// the same action report the same name.
		return mAction;
	}
}
