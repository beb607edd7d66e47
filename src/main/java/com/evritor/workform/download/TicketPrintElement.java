/*
 * Requests print data for one work order from the ticket server at /wo/printSubscribeInfo and
 * turns the JSON reply into a RetTicketPrint. The caller sets the work order id with setParams.
 * getUrl, generateParams and parseResponse then supply the URL, the form fields and the parsed
 * result, which getRet returns. Besides code and describe, the reply's data object fills a
 * TicketPrintInfo with contact, address and payment fields, a product list and a totals pair.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetTicketPrint;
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

public class TicketPrintElement extends BaseElement {
	private final String TAG = "TicketPrint";
	private String mOwner;
	private String mTicket;
	private String woId;
	/**
	 * Holds the result of the last parseResponse call; it is null until a response has been
	 * parsed.
	 */
	private RetTicketPrint mRet;
	private String mUrl;
	private String mAction = "Action.TicketPrint";

	public void setFixedParams(String owner, String ticket) {
		mOwner = owner;
		mTicket = ticket;
	}

	public void setParams(String woId) {
		this.woId = woId;
	}

	public RetTicketPrint getRet(){
		return mRet;
	}

	@Override
	public String getUrl() {
		// The URL is also stored in mUrl because generateParams logs the full request with it;
		// until getUrl has run, mUrl is still null in that log.
		mUrl = ConfigUtils.SERVER_TICKET + "/wo/printSubscribeInfo";
		return mUrl;
	}

	@Override
	public List<NameValuePair> generateParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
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
			// The result is created before parsing. If the text is not valid JSON, the catch
			// leaves this fresh result with no code set instead of the previous one.
			mRet = new RetTicketPrint();
			JSONObject Robj = new JSONObject(json);
			// optString yields an empty string for a missing key, so an absent code becomes ""
			// rather than null.
			mRet.setCode(Robj.optString("code"));
			mRet.setDescribe(Robj.optString("describe"));
			mRet.setVersionUpdate(Robj);
			JSONObject data = Robj.optJSONObject("data");
			if(data != null) {
				RetTicketPrint.TicketPrintInfo info = new RetTicketPrint.TicketPrintInfo();
				info.setSubId(data.optString("subId"));
				info.setContactName(data.optString("contactName"));
				info.setContactTel(data.optString("contactTel"));
				info.setDescription(data.optString("description"));
				info.setSubscribeCode(data.optString("subscribeCode"));
				info.setPayType(data.optString("payType"));
				info.setAddr(data.optString("addr"));
				info.setCustomer(data.optString("customer"));
				info.setCustomerTel(data.optString("customerTel"));
				info.setCreateTime(data.optString("createTime"));
				info.setDiscountPay(data.optString("discountPay"));
				info.setActualPrice(data.optString("actualPrice"));

				JSONArray productList = data.optJSONArray("productList");
				// A missing or empty productList leaves the product list unset. Entries that are
				// not JSON objects are skipped, so an array of one object and one number yields a
				// single ProductInfo.
				if(productList != null && productList.length() > 0) {
					List<RetTicketPrint.ProductInfo> list = new ArrayList<RetTicketPrint.ProductInfo>();
					for (int i = 0; i < productList.length(); i++) {
						JSONObject product = productList.optJSONObject(i);
						if(product != null) {
							RetTicketPrint.ProductInfo pInfo = new RetTicketPrint.ProductInfo();
							pInfo.setProductName(product.optString("productName"));
							pInfo.setPrice(product.optString("price"));
							pInfo.setSubNum(product.optString("subNum"));
							list.add(pInfo);
						}
					}
					info.setProductList(list);
				}

				// Totals come from the nested totalPay object: its price becomes totalPrice and
				// its subNum becomes totalNum.
				JSONObject price = data.optJSONObject("totalPay");
				if(price != null) {
					info.setTotalPrice(price.optString("price"));
					info.setTotalNum(price.optString("subNum"));
				}

				mRet.setInfo(info);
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
}
