/*
 * Builds the request that applies an action code to one ticket and turns the server's reply into a
 * RetTicketAction. The caller sets the ticket id and action code, plus an optional description,
 * image id and amount. getUrl assigns mUrl, which generateParams then writes into its request log,
 * so getUrl should run first for that log line to carry the address. parseResponse replaces the
 * result that getRet returns, and getRet returns null until a response has been parsed.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetTicketAction;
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

public class TicketActionElement extends BaseElement {
	private final String TAG = "TicketAction";
	private String mUrl;
	private String mAction = "Action.TicketAction";
	private String mTicket;
	private String mOwner;
	private String mId;
	private String mActionCode;
	private String mDesc;
	private String mImg;
	private String mMoney;
	private RetTicketAction mRetTicketAction;

	public void setFixedParams(String userId, String token){
		mOwner = userId;
		mTicket = token;
	}
	
	public void setParams(String id, String actionCode){
		mId = id;
		mActionCode = actionCode;
	}
	
	public void setExtendParams(String desc, String img, String money){
		mDesc = desc;
		mImg = img;
		mMoney = money;
	}
	
	public RetTicketAction getRet(){
		return mRetTicketAction;
	}
	
	@Override
	public String getUrl() {
		mUrl = ConfigUtils.SERVER_TICKET + "/wo/doAction";
		return mUrl;
	}

	@Override
	public List<NameValuePair> generateParams() {
		List <NameValuePair> params = new ArrayList<NameValuePair>();
		//加载用户ID及token
		params.add(new BasicNameValuePair("owner", CacheUtils.getUserId() ));
		params.add(new BasicNameValuePair("token", CacheUtils.getToken() ));
		params.add(new BasicNameValuePair("id", mId));
		params.add(new BasicNameValuePair("actionCode", mActionCode));
		// Each optional field is sent only when it is non-null and non-empty, so
		// setExtendParams("", "12", null) adds just imgId=12.
		if(mDesc != null && !mDesc.equals("")){
			params.add(new BasicNameValuePair("description", mDesc));
		}
		if(mImg != null && !mImg.equals("")){
			params.add(new BasicNameValuePair("imgId", mImg));
		}
		if(mMoney != null && !mMoney.equals("")){
			params.add(new BasicNameValuePair("money", mMoney));
		}
        CacheUtils.addStatParams(params);
		LogUtils.d(TAG, "request:"+Utils.getRequest(mUrl, params));
		return params;
	}

	@Override
	public void parseResponse(String response) {
		LogUtils.d(TAG, "response:"+response);
		JSONObject ret_obj = null;
		try {
			// The result object is created before the JSON is parsed, so malformed input still
			// leaves getRet with an empty RetTicketAction rather than null.
			mRetTicketAction = new RetTicketAction();
			ret_obj = new JSONObject(response);
			// optString yields "" for a missing key, so an absent code reads as an empty string,
			// not null.
			mRetTicketAction.setCode(ret_obj.optString("code"));
			mRetTicketAction.setDescribe(ret_obj.optString("describe"));
            mRetTicketAction.setVersionUpdate(ret_obj);
			mRetTicketAction.print();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public String getAction() {
		// Appending the base id to the fixed prefix gives each instance its own action name.
		return mAction+getId();
	}

}
