/*
 * Fetches the current user's QR pass details and maps the reply onto a RetCertificate. Only the
 * cached token and the shared stat parameters are sent. getUrl stores the endpoint in mUrl, which
 * generateParams uses for its request log, so the URL should be taken before the parameters.
 * parseResponse copies 22 string fields from the data object.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetCertificate;
import com.evritor.workform.data.RetCertificate.CertificateInfo;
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

public class QRInfoElement extends BaseElement {
	private final String TAG = "QRInfo";
	private String mAction = "Action.QRInfo";;
	private String mUrl;


	private String mToken;

	/**
	 * Null until parseResponse runs, and each call swaps in a fresh object.
	 */
	private RetCertificate mRetCertificate;


	public void setFixedParams(String token){
		mToken = token;
	}

	public RetCertificate getRet(){
		return mRetCertificate;
	}

	@Override
	public String getUrl() {
		mUrl = ConfigUtils.SERVER_IDENTITY + "/pass/getQrInfo";

		return mUrl;
	}

	@Override
	public List<NameValuePair> generateParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Read from CacheUtils when the request is built.
		params.add(new BasicNameValuePair("token", CacheUtils.getToken()));

		CacheUtils.addStatParams(params);
		LogUtils.d(TAG, "request:" + Utils.getRequest(mUrl, params));

		return params;
	}

	@Override
	public void parseResponse(String response) {
		LogUtils.d(TAG, "response:" + response);
		try {
			mRetCertificate = new RetCertificate();
			JSONObject jObj = new JSONObject(response);
			mRetCertificate.setCode(jObj.optString("code"));
			mRetCertificate.setDescribe(jObj.optString("describe"));

			mRetCertificate.setVersionUpdate(jObj);

			// optJSONObject returns null for a missing or non-object data field, so the parse
			// carries on. print still runs, with no certificate info attached.
			JSONObject obj = jObj.optJSONObject("data");
			if (obj != null) {
				CertificateInfo info = new CertificateInfo();
				// Attached before filling. Every field uses optString, so an absent key yields an
				// empty string instead of aborting the parse.
				mRetCertificate.setCertificateInfo(info);
				info.setId(obj.optString("id"));
				info.setObjectType(obj.optString("objectType"));
				info.setObjectId(obj.optString("objectId"));
				info.setQrType(obj.optString("qrType"));
				info.setQrNum(obj.optString("qrNum"));
				info.setQrVal(obj.optString("qrVal"));
				info.setEffTime(obj.optString("effTime"));
				info.setLoseTime(obj.optString("loseTime"));
				info.setValidTims(obj.optString("validTims"));
				info.setUseTimes(obj.optString("useTimes"));
				info.setSurTimes(obj.optString("surTimes"));
				info.setPreUseTime(obj.optString("preUseTime"));
				info.setGoUrl(obj.optString("goUrl"));
				info.setgoType(obj.optString("goType"));
				info.setGoPara(obj.optString("goPara"));
				info.setStatus(obj.optString("status"));
				info.setTimeStamp(obj.optString("timeStamp"));
				info.setCreateBy(obj.optString("createBy"));
				info.setCreateTime(obj.optString("createTime"));
				info.setModifyBy(obj.optString("modifyBy"));
				info.setModifyTime(obj.optString("modifyTime"));
				info.setAuditDesc(obj.optString("auditDesc"));
			}

			mRetCertificate.print();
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
