/*
 * Requests one page of the ticket list filtered by status and parses the "data" array into
 * TicketItem entries inside a RetTicket. The caller supplies the status and page number as
 * strings, and they are sent unchanged alongside the cached owner id and token. parseResponse
 * builds a new result on every call; getRet returns it, and returns null before the first call.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetTicket;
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

public class TicketElement extends BaseElement {
	private final String TAG = "Ticket";
	private String mUrl;
	private String mAction = "Action.Ticket";
	private String mTicket;
	private String mOwner;
	private String mStatus;
	private String mPageNum;
	private RetTicket mRetTicket;
	
	public void setFixedParams(String userId, String token){
		mOwner = userId;
		mTicket = token;
	}
	
	public void setParams(String status, String pageNum){
		mStatus = status;
		mPageNum = pageNum;
	}
	
	public RetTicket getRet(){
		return mRetTicket;
	}
	
	@Override
	public String getUrl() {
		mUrl = ConfigUtils.SERVER_TICKET + "/wo/queryListNew";
		return mUrl;
	}

	@Override
	public List<NameValuePair> generateParams() {
		List <NameValuePair> params = new ArrayList<NameValuePair>();
		//加载用户ID及token
		params.add(new BasicNameValuePair("owner", CacheUtils.getUserId() ));
		params.add(new BasicNameValuePair("token", CacheUtils.getToken() ));
		// Status and page number go out exactly as given; no paging arithmetic or validation
		// happens here.
		params.add(new BasicNameValuePair("woStatus", mStatus));
		params.add(new BasicNameValuePair("pageNum", mPageNum));
        CacheUtils.addStatParams(params);
		LogUtils.d(TAG, "request:"+Utils.getRequest(mUrl, params));
		return params;
	}

	@Override
	public void parseResponse(String response) {
		LogUtils.d(TAG, "response:"+response);
		JSONObject ret_obj = null;
		try {
			mRetTicket = new RetTicket();
			ret_obj = new JSONObject(response);
			mRetTicket.setCode( ret_obj.optString("code") );
			mRetTicket.setDescribe( ret_obj.optString("describe") );
            mRetTicket.setVersionUpdate(ret_obj);
			// optJSONArray returns null when "data" is missing or is not an array, so an empty
			// page leaves the list unset instead of throwing.
			JSONArray array = ret_obj.optJSONArray("data");
			if(array != null && array.length() > 0){
				List<RetTicket.TicketItem> list = new ArrayList<RetTicket.TicketItem>();
				mRetTicket.setList(list);
				for(int i=0; i<array.length(); i++){
					// optJSONObject skips entries that are not objects, so one bad row does not
					// abort the page.
					JSONObject obj = array.optJSONObject(i);
					if(obj != null){
						// TicketItem is created through the RetTicket instance, which Java
						// requires for a non-static inner class.
						RetTicket.TicketItem t = mRetTicket.new TicketItem();
						t.setId( obj.optString("id") );
						// The server's woSubject and modifyTime keys are stored as subject and
						// modify.
						t.setSubject( obj.optString("woSubject"));
						t.setAddress( obj.optString("address") );
						t.setModify( obj.optString("modifyTime") );
						t.setPlanStartTime( obj.optString("planStartTime") );
						t.setIsNewCreate( obj.optString("isNewCreate") );
						list.add(t);
					}
				}
			}
			mRetTicket.print();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getAction() {
		return mAction+getId();
	}

}
