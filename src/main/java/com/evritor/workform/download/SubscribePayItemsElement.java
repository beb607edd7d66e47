/*
 * Loads the payment items of one subscription, named through setParams, and maps each reply
 * element onto a PayItmeInfo inside a RetSubscribePayItems. The request carries the cached token,
 * the subscription id and the shared stat parameters. getUrl has to run before generateParams for
 * the logged request to include the endpoint.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetSubscribePayItems;
import com.evritor.workform.data.RetSubscribePayItems.PayItmeInfo;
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

public class SubscribePayItemsElement extends BaseElement {
	private final String TAG = "SubscribePayItems";
	private String mAction = "Action.SubscribePayItems";;
	private String mUrl;


	private String mToken;
	private String mSubId;


	/**
	 * Rebuilt on each parseResponse, and null before any reply.
	 */
	private RetSubscribePayItems mRetSubscribePayItems;


	public void setFixedParams(String token){
		mToken = token;
	}

	public void setParams(String subId){
		mSubId = subId;
	}

	public RetSubscribePayItems getRet(){
		return mRetSubscribePayItems;
	}

	@Override
	public String getUrl() {
		mUrl = ConfigUtils.SERVER_TICKET + "/subscribe/getPayItems";

		return mUrl;
	}

	@Override
	public List<NameValuePair> generateParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", CacheUtils.getToken()));

		params.add(new BasicNameValuePair("subId", mSubId));


		CacheUtils.addStatParams(params);
		LogUtils.d(TAG, "request:" + Utils.getRequest(mUrl, params));

		return params;
	}

	@Override
	public void parseResponse(String response) {
		LogUtils.d(TAG, "response:" + response);
		try {
			mRetSubscribePayItems = new RetSubscribePayItems();
			JSONObject jObj = new JSONObject(response);
			mRetSubscribePayItems.setCode(jObj.optString("code"));
			mRetSubscribePayItems.setDescribe(jObj.optString("describe"));

			mRetSubscribePayItems.setVersionUpdate(jObj);


			JSONArray array = jObj.optJSONArray("data");
			// A missing, non-array or empty data field leaves the list unset, so an empty list is
			// never attached.
			if (array != null && array.length() > 0) {
				List<PayItmeInfo> infos = new ArrayList<PayItmeInfo>();
				mRetSubscribePayItems.setList(infos);
				for(int index=0; index<array.length(); index++){
					// optJSONObject returns null for elements that are not objects, and those are
					// skipped instead of aborting the parse. For example, data [{...}, 5] yields
					// one item.
					JSONObject obj = array.optJSONObject(index);
					if (obj != null) {
						PayItmeInfo info = new PayItmeInfo();
						info.setId(obj.optString("id"));
						info.setSubId(obj.optString("subId"));
						info.setPayType(obj.optString("payType"));
						info.setPayId(obj.optString("payId"));
						info.setPayDesc(obj.optString("payDesc"));
						// The price is kept as the string the server sent, with no numeric
						// parsing.
						info.setPrice(obj.optString("price"));
						info.setIsAccount(obj.optString("isAccount"));
						info.setStatus(obj.optString("status"));
						info.setTimeStamp(obj.optString("timeStamp"));
						info.setCreateBy(obj.optString("createBy"));
						info.setCreateTime(obj.optString("createTime"));


						infos.add(info);
					}
				}
			}

			mRetSubscribePayItems.print();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getAction() {
		// The action is the fixed prefix followed by the id from BaseElement.
		return mAction + getId();
	}
}
