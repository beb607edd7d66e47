/*
 * Requests one page of announcements for a project and turns the JSON reply into a RetNotice.
 * setParams stores the project and the page. getUrl records the endpoint in mUrl, which
 * generateParams reads only for its request log. parseResponse fills the object that getRet
 * returns.
 */
package com.evritor.workform.download;

import android.util.Log;

import com.evritor.workform.data.RetNotice;
import com.evritor.workform.data.RetNotice.NoticeInfo;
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

public class NoticeElement extends BaseElement {
	private final String TAG = "Notice";
	private String mAction = "Action.Notice";;
	private String mUrl;

	private String mProjectId;
	private String mPageNum;

	private String mToken;

	/**
	 * Rebuilt at the start of each parseResponse, so it is null until a reply has been parsed.
	 */
	private RetNotice mRetNotice;


	public void setFixedParams(String token){
		mToken = token;
	}

	public void setParams(String projectId, String pageNum){
		mProjectId = projectId;
		mPageNum = pageNum;
	}

	public RetNotice getRet(){
		return mRetNotice;
	}

	@Override
	public String getUrl() {
		mUrl = ConfigUtils.SERVER_NOTICE + "/prm/announcement/list";

		return mUrl;
	}

	@Override
	public List<NameValuePair> generateParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("projectId", mProjectId));
		params.add(new BasicNameValuePair("pageNum", mPageNum));

		// The token is read from CacheUtils when the request is built.
		params.add(new BasicNameValuePair("token", CacheUtils.getToken()));

		CacheUtils.addStatParams(params);
		LogUtils.d(TAG, "request:" + Utils.getRequest(mUrl, params));

		return params;
	}

	@Override
	public void parseResponse(String response) {
		Log.d(TAG, "response:" + response);
		try {
			mRetNotice = new RetNotice();
			JSONObject jObj = new JSONObject(response);
			mRetNotice.setCode(jObj.optString("code"));
			mRetNotice.setDescribe(jObj.optString("describe"));

			// optJSONArray gives null when data is missing or is not an array, and then the list
			// is never set. An empty array gives an empty list.
			JSONArray array = jObj.optJSONArray("data");
			if (array != null) {
				List<NoticeInfo> infos = new ArrayList<NoticeInfo>();
				// The list is attached before it is filled. If getJSONObject throws on an element
				// that is not an object, the catch ends the parse, print is skipped, and the items
				// read so far remain in the result.
				mRetNotice.setList(infos);

				for (int index = 0; index < array.length(); index++) {
					JSONObject obj = array.getJSONObject(index);
					if(obj != null){
						NoticeInfo info = new NoticeInfo();
						info.setId(obj.optString("id"));
						info.setTitle(obj.optString("title"));
						info.setImages(obj.optString("images"));
						info.setText(obj.optString("content"));
						info.setCreateTime(obj.optString("createTime"));
						info.setReader(obj.optString("reader"));
						info.setAnnouncementType(obj.optString("announcementType"));
						info.setImportantDegree(obj.optString("importantDegree"));
						info.setAnnouncementName(obj.optString("announcementName"));

						infos.add(info);
					}
				}
			}

			mRetNotice.print();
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
