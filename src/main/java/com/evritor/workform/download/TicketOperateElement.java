/*
 * Submits one operation on a work order to the order-engine endpoint and reads back only the
 * reply's code and describe. The operate id and work-order id are always sent. Money, image id,
 * description and the three delivery fields are sent only when non-empty. setParams clears money,
 * image and description, so setExtraParams must be called after it. The delivery fields are not
 * cleared, so a reused instance sends the delivery values from its previous call.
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

public class TicketOperateElement extends BaseElement {
	private final String TAG = "TicketOperate";
	private String mUrl;
	private String mAction = "Action.TicketOperate";
	@Deprecated
	private String mToken;
	
	private String operateId;//操作ID
	private String woId;//工单ID
	private String money;//价格
	private String imgId;//图片ID
	private String description;//说明
	private String deliveryCode;//配送编码
	private String deliveryName;//配送姓名
	private String deliveryNo;//配送单号

	private RetBase mRet;

	/**
	 * Resetting the three extras to "" keeps an earlier call's money or image from reaching a new
	 * operation on a reused instance.
	 */
	public void setParams(String operateId, String woId) {
		this.operateId = operateId;
		this.woId = woId;
		money = "";
		imgId = "";
		description = "";
	}

	public void setExtraParams(String money, String imgId, String description) {
		this.money = money;
		this.imgId = imgId;
		this.description = description;
	}

	/**
	 * These delivery fields survive later setParams calls, because nothing clears them.
	 */
	public void setExtraParams2(String code, String name, String no) {
		this.deliveryCode = code;
		this.deliveryName = name;
		this.deliveryNo = no;
	}

	public RetBase getRet() {
		return mRet;
	}

	@Override
	public String getUrl() {
		mUrl = ConfigUtils.SERVER_TICKET + "/orderEngine/doOperate";
		return mUrl;
	}

	@Override
	public List<NameValuePair> generateParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", CacheUtils.getToken()));
		params.add(new BasicNameValuePair("operateId", operateId));
		params.add(new BasicNameValuePair("woId", woId));
		// Optional fields are left out when null or empty; money "0" is non-empty and is sent.
		if (money != null && !money.equals("")) {
			params.add(new BasicNameValuePair("money", money));
		}
		if (imgId != null && !imgId.equals("")) {
			params.add(new BasicNameValuePair("imgId", imgId));
		}
		if (description != null && !description.equals("")) {
			params.add(new BasicNameValuePair("description", description));
		}
		if (deliveryCode != null && !deliveryCode.equals("")) {
			params.add(new BasicNameValuePair("deliveryCode", deliveryCode));
		}
		if (deliveryName != null && !deliveryName.equals("")) {
			params.add(new BasicNameValuePair("deliveryName", deliveryName));
		}
		if (deliveryNo != null && !deliveryNo.equals("")) {
			params.add(new BasicNameValuePair("deliveryNo", deliveryNo));
		}
		CacheUtils.addStatParams(params);
		LogUtils.d(TAG, "request:" + Utils.getRequest(mUrl, params));
		return params;
	}

	@Override
	public void parseResponse(String response) {
		LogUtils.d(TAG, "response:" + response);
		JSONObject ret_obj = null;
		try {
			// The result is created before parsing, so malformed JSON leaves getRet with a RetBase
			// that has no code set rather than null.
			mRet = new RetBase(TAG);
			ret_obj = new JSONObject(response);
			mRet.setCode(ret_obj.optString("code"));
			mRet.setDescribe(ret_obj.optString("describe"));
            mRet.setVersionUpdate(ret_obj);
			mRet.print();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public String getAction() {
		// Prefix plus base id keeps each instance's action name distinct.
		return mAction + getId();
	}

}
