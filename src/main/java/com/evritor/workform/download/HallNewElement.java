/*
 * Fetches the newer hall view, which groups work orders into three lists, and parses it into a
 * RetHallNew. generateParams sends the cached user id and token. parseResponse reads the common
 * code, description and version fields. It then hands each of the turnList, notAcceptList and
 * handlingList arrays to parseHallList, which maps their entries to HallChildInfo objects. getRet
 * returns the parsed result.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.HallChildInfo;
import com.evritor.workform.data.RetHallNew;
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

public class HallNewElement extends BaseElement {

	private final String TAG = "HallNew";
	private RetHallNew mRetHall;
	private String mOwner, mTicket;
	private String mUrl;
	private String mAction = "Action.HallNew";

	public HallNewElement() {
		super();
	}

	@Override
	public String getAction() {
		return mAction + getId();
	}

	public void setFixedParams(String owner, String ticket) {
		mOwner = owner;
		mTicket = ticket;
	}

	public RetHallNew getRet() {
		return mRetHall;
	}

	// api
	@Override
	public String getUrl() {
		mUrl = ConfigUtils.SERVER_TICKET + "/wo/saloonNew";
		return mUrl;
	}

	@Override
	public List<NameValuePair> generateParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("owner", CacheUtils.getUserId()));
		params.add(new BasicNameValuePair("token", CacheUtils.getToken()));
		CacheUtils.addStatParams(params);
		LogUtils.d(TAG, "request:" + Utils.getRequest(mUrl, params));
		return params;
	}

	@Override
	public void parseResponse(String response) {

		LogUtils.d(TAG, "response:" + response);
		try {
			// Created before parsing, so getRet is non-null after any parse attempt, even when the
			// reply is not valid JSON.
			mRetHall = new RetHallNew();
			// 1.解析整个字符串
			JSONObject jo = new JSONObject(response);
			// 2.解析出平台级错误码
			mRetHall.setCode(jo.optString("code"));
			// 3.解析出描述信息
			mRetHall.setDescribe(jo.optString("describe"));
			// 4.解析版本升级信息
			mRetHall.setVersionUpdate(jo);
			JSONObject data = jo.optJSONObject("data");
			// Without a data object, none of the three lists is set.
			if (data != null) {
				JSONArray dataObj = data.optJSONArray("turnList");
				mRetHall.setTurnList(parseHallList(dataObj));
				// dataObj is reused for each key, but every list is parsed independently, so a
				// missing key leaves only that one list null.
				dataObj = data.optJSONArray("notAcceptList");
				mRetHall.setNotAcceptList(parseHallList(dataObj));
				dataObj = data.optJSONArray("handlingList");
				mRetHall.setHandlingList(parseHallList(dataObj));
			}
			mRetHall.print();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 此方法为解析子流程JSONArray 使用的方法
	 */
	private List<HallChildInfo> parseHallList(JSONArray dataArray) {
		// Stays null for a missing or empty array, so each of the three lists on RetHallNew may be
		// null rather than empty.
		List<HallChildInfo> list = null;
		if (dataArray != null && dataArray.length() > 0) {
			// 子流程进行数据解析
			list = new ArrayList<HallChildInfo>();
			for (int i = 0; i < dataArray.length(); i++) {
				// optJSONObject returns null for entries that are not objects, so such entries are
				// skipped instead of aborting the parse.
				JSONObject job = dataArray.optJSONObject(i);
				if (job != null) {
					HallChildInfo item = new HallChildInfo();
					item.setId(job.optString("id"));
					item.setSubject(job.optString("subject"));
					item.setAddress(job.optString("address"));
					item.setMoney(job.optString("money"));
					item.setPlanStartTime(job.optString("planStartTime"));
					// The JSON key label is stored through setLable.
					item.setLable(job.optString("label"));
					item.setWoType(job.optString("woType"));
					item.setSubId(job.optString("subId"));
					item.setBuss_id(job.optString("buss_id"));
					item.setWoCode(job.optString("woCode"));
					item.setHandleBy(job.optString("handleBy"));
					item.setWoStatusStr(job.optString("woStatusStr"));
					item.setIsNewCreate(job.optString("isNewCreate"));
					item.setImgFlag(job.optString("imgFlag"));
					list.add(item);
				}
			}
		}
		return list;
	}

}
