/*
 * Fetches an enterprise list from one of two identity-server endpoints chosen by type, and parses
 * each entry's id, name and exist flag into a RetEnterprise. setType must be called before getUrl
 * because the type selects the endpoint. The request itself carries only the cached token and the
 * shared statistics pairs.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetEnterprise;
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

public class EnterpriseElement extends BaseElement {
	
	private final String TAG = "Enterprise";
	private String mAction = "Action.Enterprise";
	private String mUrl;
	private String mToken;
	private String mType;
	
	private RetEnterprise mRetEnterprise;

	public void setType(String strType){
		mType = strType;
	}
	
	public void setFixedParams(String token){
		mToken = token;
	}
	
	public RetEnterprise getRet(){
		return mRetEnterprise;
	}

	@Override
	public String getUrl() {
		// Types other than UIT002 and UIT003 leave mUrl unchanged, which is null if no URL was
		// built before.
		if("UIT002".equals(mType)){
			mUrl = ConfigUtils.SERVER_IDENTITY + "/pass/getEnterpriseInfo";
		}else if("UIT003".equals(mType)){
			mUrl = ConfigUtils.SERVER_IDENTITY + "/pass/getServiceInfo";
		}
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
			mRetEnterprise = new RetEnterprise();
			
			JSONObject jObj = new JSONObject(strRes);
			
			mRetEnterprise.setCode(jObj.optString("code"));
			mRetEnterprise.setDescribe(jObj.optString("describe"));
			mRetEnterprise.setVersionUpdate(jObj);
			
			JSONArray jArr = jObj.optJSONArray("data");
			if(jArr != null){
				List<RetEnterprise.EnterpriseInfo> list = new ArrayList<RetEnterprise.EnterpriseInfo>();
				// The list is attached before it is filled, so getRet still holds any entries
				// already read if a later element fails.
				mRetEnterprise.setList(list);
				for(int i=0; i<jArr.length(); i++){
					// getJSONObject throws when an element is not an object, and the outer catch
					// then stops parsing while keeping the entries read so far.
					JSONObject jItem = jArr.getJSONObject(i);
					if(jItem != null){
						RetEnterprise.EnterpriseInfo info = new RetEnterprise.EnterpriseInfo();
						info.setId(jItem.optString("id"));
						info.setEnterpriseName(jItem.optString("enterpriseName"));
						// optBoolean gives false when exist is missing or cannot be read as a
						// boolean.
						info.setExist(jItem.optBoolean("exist"));
						list.add(info);
					}
				}
			}
			
			mRetEnterprise.print();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getAction() {
		return mAction + getId();
	}
}
