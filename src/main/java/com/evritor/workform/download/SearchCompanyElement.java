/*
 * Searches enterprises by text, a page at a time, within a project, and decodes the result list
 * with Gson into a RetSearchCompany. setParams supplies the search text, paging and project. The
 * two setExtraParams overloads optionally set a search type and the industry flag. Code and
 * describe are read with org.json, then the data field is handed to Gson as text.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.CompanySearchBean;
import com.evritor.workform.data.RetSearchCompany;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ConfigUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchCompanyElement extends BaseElement {

	private final String TAG = "SearchCompany";
	private String mAction = "Action.SearchCompany";;
	private String mUrl;

	private String mToken;
	private String searchVal;
	private int pageIndex;
	private int pageSize;
	private String mProjectId;
	/**
	 * Defaults to true, so unless it is turned off the request asks for industry data.
	 */
	private boolean hasIndustry = true;
	/**
	 * Stays null unless set, and while null the searchType parameter is left out of the request.
	 */
	private String searchType;

	private RetSearchCompany mRet;

	
	public void setFixedParams(String token){
		mToken = token;
	}
	
	public void setParams(String searchVal, int pageIndex, int pageSize,
			String mProjectId) {
		this.searchVal = searchVal;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.mProjectId = mProjectId;
	}

	public void setExtraParams(String searchType) {
		this.searchType = searchType;
	}

	public void setExtraParams(boolean hasIndustry) {
		this.hasIndustry = hasIndustry;
	}

	public RetSearchCompany getRet(){
		return mRet;
	}
	
	@Override
	public String getUrl() {
		mUrl = ConfigUtils.SERVER_IDENTITY + "/dataSync/getEnterpriseList";
		return mUrl;
	}

	@Override
	public List<NameValuePair> generateParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", CacheUtils.getToken()));

		params.add(new BasicNameValuePair("searchVal", searchVal));
		// Numbers are sent as text: pageIndex 2 and pageSize 20 become "2" and "20".
		params.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
		params.add(new BasicNameValuePair("pageSize", pageSize + ""));
		params.add(new BasicNameValuePair("projectId", mProjectId));
		// the server expects "0" when industry data is wanted
		params.add(new BasicNameValuePair("hasIndustry",
				hasIndustry ? "0" : "1"));

		if (searchType != null) {
			params.add(new BasicNameValuePair("searchType", searchType));
		}
		CacheUtils.addStatParams(params);
		LogUtils.d(TAG, "request:" + Utils.getRequest(mUrl, params));

		return params;
	}

	@Override
	public void parseResponse(String response) {
		LogUtils.d(TAG, "response:" + response);
		try {
			mRet = new RetSearchCompany();
			JSONObject jObj = new JSONObject(response);
			mRet.setCode(jObj.optString("code"));
			mRet.setDescribe(jObj.optString("describe"));

			mRet.setVersionUpdate(jObj);

			// For an array value, optString returns its JSON text, which is the form Gson parses.
			// A missing field gives an empty string.
			String array = jObj.optString("data");
			
			// Gson errors are caught here on their own, so code and describe survive and print
			// still runs when the list cannot be decoded.
			try{
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the generic element type, so elements
				// decode as CompanySearchBean.
				List<CompanySearchBean> list = gson.fromJson(array,
				        new TypeToken<List<CompanySearchBean>>(){}.getType()); 
				mRet.setList(list);
			}catch(Exception e){
				e.printStackTrace();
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
}
