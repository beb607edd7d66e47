/*
 * Fetches the full details of one ticket by id and maps the JSON reply into a RetTicketDetails. It
 * copies the top-level code and describe, then the required "data" object, into a TicketDetail.
 * The optional stepList becomes a map keyed by each step's woStep, the optional actionList becomes
 * an ordered list, and the optional appraisal object has its comma-separated image ids split into
 * an array. A JSONException at any point stops the parse, and every part set before that point is
 * kept.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetTicketDetails;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ConfigUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketDetailsElement extends BaseElement {
	private final String TAG = "TicketDetails";
	private String mUrl;
	private String mAction = "Action.TicketDetails";
	private String mTicket;
	private String mOwner;
	private String mId;
	private RetTicketDetails mRetTicketDetails;
	
	public void setFixedParams(String userId, String token){
		mOwner = userId;
		mTicket = token;
	}
	
	public void setParams(String id){
		mId = id;
	}
	
	public RetTicketDetails getRet(){
		return mRetTicketDetails;
	}
	
	@Override
	public String getUrl() {
		mUrl = ConfigUtils.SERVER_TICKET + "/wo/detail";
		return mUrl;
	}

	@Override
	public List<NameValuePair> generateParams() {
		List <NameValuePair> params = new ArrayList<NameValuePair>();
		//加载用户ID及token
		params.add(new BasicNameValuePair("owner", CacheUtils.getUserId() ));
		params.add(new BasicNameValuePair("token", CacheUtils.getToken() ));
		params.add(new BasicNameValuePair("id", mId));
        CacheUtils.addStatParams(params);
		LogUtils.d(TAG, "request:"+Utils.getRequest(mUrl, params));
		return params;
	}

	@Override
	public void parseResponse(String response) {
		LogUtils.d(TAG, "response:"+response);
		JSONObject ret_obj = null;
		try {
			mRetTicketDetails = new RetTicketDetails();
			ret_obj = new JSONObject(response);
			mRetTicketDetails.setCode(ret_obj.optString("code"));
			mRetTicketDetails.setDescribe(ret_obj.optString("describe"));
            mRetTicketDetails.setVersionUpdate(ret_obj);
			// getJSONObject throws when "data" is absent or not an object, so such a reply keeps
			// only code, describe and the version data, with no detail.
			JSONObject data_obj = ret_obj.getJSONObject("data");
			RetTicketDetails.TicketDetail detail = new RetTicketDetails.TicketDetail();
			// The detail is attached before its fields are filled in, so if a later step throws,
			// the result already holds this detail object.
			mRetTicketDetails.setDetail(detail);
			detail.setWoId( data_obj.optString("woId") );
			detail.setWoCode( data_obj.optString("woCode") );
			detail.setSubject( data_obj.optString("subject") );
			detail.setAddress( data_obj.optString("address") );
			detail.setDescription( data_obj.optString("description") );
			detail.setPlanStartTime( data_obj.optString("planStartTime") );
			detail.setContactor( data_obj.optString("contactor") );
			detail.setMobileNumber( data_obj.optString("mobileNumber") );
			detail.setImages( data_obj.optString("images") );
			detail.setWoStatus( data_obj.optString("woStatus") );
			detail.setDealType( data_obj.optString("dealType") );
			detail.setLabel( data_obj.optString("label") );
			detail.setSubId( data_obj.optString("subId") );
			detail.setSubCode( data_obj.optString("subCode") );
			
			JSONArray step_array = data_obj.optJSONArray("stepList");
			// setSteps is called only for a non-empty array, so a missing or empty stepList never
			// reaches the result.
			if(step_array != null && step_array.length() > 0){
				HashMap<String, RetTicketDetails.TickteStep> steps = new HashMap<String, RetTicketDetails.TickteStep>();
				mRetTicketDetails.setSteps(steps);
				for(int i=0; i<step_array.length(); i++){
					// getJSONObject throws on an element that is not an object, which aborts the
					// rest of the parse, including actions and appraisal.
					JSONObject obj = step_array.getJSONObject(i);
					if(obj != null){
						RetTicketDetails.TickteStep t = new RetTicketDetails.TickteStep();
						t.setWoStep(obj.optString("woStep"));
						t.setStepName(obj.optString("stepName"));
						t.setDescription(obj.optString("description"));
						t.setTime(obj.optString("time"));
						t.setImg(obj.optString("img"));
						t.setScore(obj.optString("score"));
						// Steps are keyed by their woStep value, so two steps with the same
						// woStep, or two with none (key ""), collapse into the last one read.
						steps.put( t.getWoStep(), t );
					}
				}
			}

			JSONArray action_array = data_obj.optJSONArray("actionList");
			if(action_array != null && action_array.length() > 0){
				// Actions are kept in the order the server lists them.
				List<RetTicketDetails.TicketAction> actions = new ArrayList<RetTicketDetails.TicketAction>();
				mRetTicketDetails.setActions(actions);
				for(int i=0; i<action_array.length(); i++){
					JSONObject obj = action_array.getJSONObject(i);
					if(obj != null){
						RetTicketDetails.TicketAction a = new RetTicketDetails.TicketAction();
						a.setActionCode(obj.optString("actionCode"));
						a.setActionName(obj.optString("actionName"));
						actions.add(a);
					}
				}
			}
			JSONObject ap_obj = data_obj.optJSONObject("appraisal");
			if(ap_obj != null){
				RetTicketDetails.TicketAppraisal ap = new RetTicketDetails.TicketAppraisal();
				mRetTicketDetails.setAppraisal(ap);
				ap.setScore(ap_obj.optString("score"));
				ap.setComment(ap_obj.optString("comment"));
				ap.setImg(ap_obj.optString("img"));
				ap.setCreateTime(ap_obj.optString("createTime"));
				// The image array is derived from the img string just stored, for example "7,9"
				// gives ["7","9"].
				ap.setImageList( parseImageList(ap.getImg()) );
			}
			
			mRetTicketDetails.print();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getAction() {
		// Prefix plus base id gives each instance a distinct action name.
		return mAction+getId();
	}
	
	/**
	 * 解析图片列表
	 * @param images 格式：1,2,3,4,5
	 * @return 分解后的图片id集合
	 */
	private String[] parseImageList(String images){
		// Returns null for null or empty input, otherwise String.split output, which drops
		// trailing empty pieces, so "1,2," yields ["1","2"].
		String[] result = null;
		if(images != null && !images.equals("")){
			result = images.split(",");
		}
		return result;
	}
}
