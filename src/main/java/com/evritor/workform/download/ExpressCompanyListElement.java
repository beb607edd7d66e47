/*
 * Requests the delivery company list from the ticket server and parses each entry's two delivery
 * codes and name into a RetExpressCompanyList. The request needs only the cached token and the
 * shared statistics pairs, so it can run without any setter being called. parseList does the
 * conversion of each item.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetExpressCompanyList;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ConfigUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpressCompanyListElement extends BaseElement {

	private final String TAG = "ExpressCompanyList";
	private String mAction = "Action.ExpressCompanyList";
	private String mUrl;
	private String mOwner;
	private String mTicket;
	
	private RetExpressCompanyList mRet;

	public void setFixedParams(String owner, String ticket){
		mOwner = owner;
		mTicket = ticket;
	}
	
	public RetExpressCompanyList getRet(){
		return mRet;
	}
	
	@Override
	public String getUrl() {
		mUrl = ConfigUtils.SERVER_TICKET + "/user/getPubDeliveryCompanyList";
		return mUrl;
	}

	@Override
	public List<NameValuePair> generateParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", CacheUtils.getToken()));
		CacheUtils.addStatParams(params);
		
		LogUtils.d(TAG, "request:" + Utils.getRequest(mUrl, params));
		return params;
	}

	@Override
	public void parseResponse(String strRes) {
		LogUtils.d(TAG, "response:" + strRes);
		try {
			// The result object is created before parsing, so invalid JSON leaves an empty result
			// rather than null.
			mRet = new RetExpressCompanyList();
			JSONObject jObj = new JSONObject(strRes);
			
			mRet.setCode(jObj.optString("code"));
			mRet.setDescribe(jObj.optString("describe"));
			mRet.setVersionUpdate(jObj);
			
			JSONArray jList = jObj.optJSONArray("data");
			// When data is missing or is not an array, no list is set.
			if(jList != null){
				mRet.setList(parseList(jList));
			}
			
			mRet.print();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getAction() {
		return mAction + getId();
	}
	
	/**
	 * An empty array returns null rather than an empty list, so a caller of getRet sees a null
	 * list both when data is absent and when it is empty. Non-object entries are skipped, so for
	 * example an array of object, "x", object yields two entries.
	 */
	private List<RetExpressCompanyList.ExpressCompanyInfo> parseList(JSONArray jList){
		List<RetExpressCompanyList.ExpressCompanyInfo> list = null;
		if(jList != null && jList.length() > 0){
			list = new ArrayList<RetExpressCompanyList.ExpressCompanyInfo>();
			for (int i = 0; i < jList.length(); i++) {
				// optJSONObject returns null for an element that is not an object instead of
				// throwing, which lets the loop skip that element.
				JSONObject jObj = jList.optJSONObject(i);
				if(jObj != null){
					RetExpressCompanyList.ExpressCompanyInfo info = new RetExpressCompanyList.ExpressCompanyInfo();
					info.setApiDeliveryCode(jObj.optString("apiDeliveryCode"));
					info.setDeliveryCode(jObj.optString("deliveryCode"));
					info.setDeliveryName(jObj.optString("deliveryName"));
					list.add(info);
				}
			}
		}
		return list;
	}
}
