/*
 * Fetches, for one work order, the people it can be turned over to from /wo/getUseRelationShip. It
 * sorts them into the three groups the reply names lower, some and top. setParams gives the order
 * id, and parseResponse builds a RetTurnList whose groups are each filled by parseList. The result
 * is kept for getRet.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetTurnList;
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

public class TurnListElement extends BaseElement {
	private final String TAG = "TurnList";
	private String mOwner;
	private String mTicket;
	private String woId;
	private RetTurnList mRet;
	private String mUrl;
	private String mAction = "Action.TurnList";

	public void setFixedParams(String owner, String ticket) {
		mOwner = owner;
		mTicket = ticket;
	}

	public void setParams(String woId) {
		this.woId = woId;
	}

	public RetTurnList getRet(){
		return mRet;
	}

	@Override
	public String getUrl() {
		mUrl = ConfigUtils.SERVER_TICKET + "/wo/getUseRelationShip";
		return mUrl;
	}

	@Override
	public List<NameValuePair> generateParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The token is read from CacheUtils each time parameters are built, not from
		// setFixedParams.
		params.add(new BasicNameValuePair("token", CacheUtils.getToken()));
		params.add(new BasicNameValuePair("woId", woId));
		CacheUtils.addStatParams(params);
		LogUtils.d(TAG, "request:" + Utils.getRequest(mUrl, params));
		return params;
	}

	@Override
	public void parseResponse(String json) {
		LogUtils.d(TAG, "response:"  + json);
		try {
			// The result is created before parsing, so a malformed reply leaves a fresh
			// RetTurnList without a code.
			mRet = new RetTurnList();
			JSONObject Robj = new JSONObject(json);
			mRet.setCode(Robj.optString("code"));
			mRet.setDescribe(Robj.optString("describe"));
			mRet.setVersionUpdate(Robj);

			// Without a data object, none of the three groups is set on the result.
			JSONObject data = Robj.optJSONObject("data");
			if(data != null) {
				JSONArray list = data.optJSONArray("lower");
				mRet.setLower(parseList(list));

				list = data.optJSONArray("some");
				mRet.setSome(parseList(list));

				list = data.optJSONArray("top");
				mRet.setTop(parseList(list));
			}

			mRet.print();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getAction() {
		return mAction + this.getId();
	}

	/**
	 * Converts one JSON array into TurnUserInfo entries, copying id, userName, telphone, accType
	 * and objectId with optString, so a missing key gives "". Elements that are not objects are
	 * skipped, so the list can be shorter than the array.
	 */
	private List<RetTurnList.TurnUserInfo> parseList(JSONArray list) {
		if(list != null && list.length() > 0) {
			List<RetTurnList.TurnUserInfo> itemList = new ArrayList<RetTurnList.TurnUserInfo>();
			for(int i = 0; i < list.length(); i++) {
				JSONObject item = list.optJSONObject(i);
				if(item != null) {
					RetTurnList.TurnUserInfo info = new RetTurnList.TurnUserInfo();
					info.setId(item.optString("id"));
					info.setUserName(item.optString("userName"));
					info.setTelphone(item.optString("telphone"));
					info.setAccType(item.optString("accType"));
					info.setObjectId(item.optString("objectId"));
					itemList.add(info);
				}
			}
			return itemList;
		}
		// A null or empty array gives null, not an empty list, so callers of the group getters
		// must handle null.
		return null;
	}
}
