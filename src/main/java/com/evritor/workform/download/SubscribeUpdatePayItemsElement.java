/*
 * Sends new prices for a subscription's payment items and stores the reply's data field. Prices
 * are gathered with addPriceParams into mMap, which keeps its entries between requests until
 * clearPriceParams empties it. generateParams serialises the map into a JSON array and sends it as
 * the payTerm parameter.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetSubscribeUpdatePayItems;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ConfigUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeUpdatePayItemsElement extends BaseElement {
	private final String TAG = "SubscribeUpdatePayItems";
	private String mAction = "Action.SubscribeUpdatePayItems";;
	private String mUrl;

	/**
	 * Keyed by pay item id, so adding the same id twice keeps only the latest price. HashMap keeps
	 * no order, so the array order may differ from the order of the calls.
	 */
	private Map<String, String> mMap = new HashMap<String, String>();

	private String mToken;
	private String mSubId;

	private RetSubscribeUpdatePayItems mRetSubscribeUpdatePayItems;

	public void setFixedParams(String token) {
		mToken = token;
	}

	public void setParams(String subId) {
		mSubId = subId;
	}
	
	public void clearPriceParams(){
		mMap.clear();
	}

	public void addPriceParams(String payTermId, String price) {
		mMap.put(payTermId, price);
	}

	public RetSubscribeUpdatePayItems getRet() {
		return mRetSubscribeUpdatePayItems;
	}

	@Override
	public String getUrl() {
		mUrl = ConfigUtils.SERVER_TICKET + "/subscribe/updatePayItem";

		return mUrl;
	}

	@Override
	public List<NameValuePair> generateParams() {
		// Keeps its initial value if building the array throws, and payTerm is still sent.
		String json = "";

		try {
			JSONArray array = new JSONArray();
			// For example, addPriceParams("7", "10.5") yields payTerm [{"id":"7","price":"10.5"}],
			// and an empty map yields [].
			for (Map.Entry<String, String> entry : mMap.entrySet()) {
				JSONObject obj = new JSONObject();
				obj.put("id", entry.getKey());
				obj.put("price", entry.getValue());

				array.put(obj);
			}

			json = array.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", CacheUtils.getToken()));

		params.add(new BasicNameValuePair("subId", mSubId));
		params.add(new BasicNameValuePair("payTerm", json));

		CacheUtils.addStatParams(params);
		LogUtils.d(TAG, "request:" + Utils.getRequest(mUrl, params));

		return params;
	}

	@Override
	public void parseResponse(String response) {
		LogUtils.d(TAG, "response:" + response);
		try {
			mRetSubscribeUpdatePayItems = new RetSubscribeUpdatePayItems();
			JSONObject jObj = new JSONObject(response);
			mRetSubscribeUpdatePayItems.setCode(jObj.optString("code"));
			mRetSubscribeUpdatePayItems.setDescribe(jObj.optString("describe"));

			mRetSubscribeUpdatePayItems.setVersionUpdate(jObj);

			// The data field is stored as text, and a missing field gives an empty string.
			mRetSubscribeUpdatePayItems.setData(jObj.optString("data"));

			mRetSubscribeUpdatePayItems.print();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getAction() {
		return mAction + getId();
	}
}
