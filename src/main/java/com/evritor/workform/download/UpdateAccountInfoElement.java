/*
 * Posts changes to a user's account details to /personalCenter/updateAccountInfo and reads the
 * server's code and describe into a RetUpdatePersonalInfo. setParams takes the new account name,
 * phone and two e-mail values. generateParams sends only those that are non-empty, together with
 * the user id and token from CacheUtils. parseResponse stores the outcome for getRet.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetUpdatePersonalInfo;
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

/**
 * 修改账号信息 Element
 */
public class UpdateAccountInfoElement extends BaseElement{
	private final String TAG = "UpdateAccountInfo";
	/*Instance variable*/
	private String mId;
	private String mToken;
	private String mAccount;
	private String mTel;
	private String mPEmail;
	private String mCEmail;
	private String mUrl;
	private String mAction = "Action.UpdateAccountInfo";
	private RetUpdatePersonalInfo mRetUpdatePersonalInfo;

	/**
	 * set fixed parameters
	 * @param id : user's id
	 * @param token : user's token
	 */
	public void setFixedParams(String id, String token) {
		// generateParams reads userId and token from CacheUtils, not from these fields.
		mId = id;
		mToken = token;
	}

	/**
	 * set request parameters
	 * @param account
	 * @param tel
	 * @param pEmail
	 * @param cEmail
	 */
	public void setParams(String account, String tel, String pEmail, String cEmail) {
		mAccount = account;
		mTel = tel;
		mPEmail = pEmail;
		mCEmail = cEmail;
	}

	/**get response*/
	public RetUpdatePersonalInfo getRet() {
		return mRetUpdatePersonalInfo;
	}

	/**get url*/
	@Override
	public String getUrl() {
		// The URL is kept in mUrl so the request log in generateParams can include it.
		mUrl = ConfigUtils.SERVER_PERSONAL + "/personalCenter/updateAccountInfo";
		return mUrl;
	}

	/**generate request parameters*/
	@Override
	public List<NameValuePair> generateParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", CacheUtils.getUserId()));
		params.add(new BasicNameValuePair("token", CacheUtils.getToken()));
		// Each optional field is added only when it is neither null nor "". For example, account
		// "a1", tel "", and both e-mails null send userId, token and sysAccount only, plus
		// whatever addStatParams appends.
		if (mAccount != null && !mAccount.equals("")) {
			// The account value travels under the key sysAccount, not account.
			params.add(new BasicNameValuePair("sysAccount", mAccount));
		}
		if (mTel != null && !mTel.equals("")) {
			params.add(new BasicNameValuePair("tel", mTel));
		}
		if (mPEmail != null && !mPEmail.equals("")) {
			params.add(new BasicNameValuePair("pEmail", mPEmail));
		}
		if (mCEmail != null && !mCEmail.equals("")) {
			params.add(new BasicNameValuePair("cEmail", mCEmail));
		}
		CacheUtils.addStatParams(params);
		LogUtils.d(TAG, "request:"  + Utils.getRequest(mUrl, params));
		return params;
	}

	/**parse response*/
	@Override
	public void parseResponse(String json) {
		LogUtils.d(TAG, "response:" + json);
		try {
			// A new result is created before parsing, so invalid JSON leaves one with no code set.
			mRetUpdatePersonalInfo = new RetUpdatePersonalInfo();
			JSONObject Robj = new JSONObject(json);
			/*code,describe*/
			mRetUpdatePersonalInfo.setCode(Robj.optString("code"));
			mRetUpdatePersonalInfo.setDescribe(Robj.optString("describe"));
			// Only code, describe and the version update fields are read; any data object in the
			// reply is ignored here.
			mRetUpdatePersonalInfo.setVersionUpdate(Robj);

			mRetUpdatePersonalInfo.print();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**get action*/
	@Override
	public String getAction() {
		return mAction + this.getId();
	}

}
