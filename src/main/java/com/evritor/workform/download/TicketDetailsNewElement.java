/*
 * Fetches one work order's details from the order-engine endpoint and maps the reply into
 * RetTicketDetails. The mapping follows the older details parser, with three differences: it reads
 * the extra transfer and print fields, it keys steps by list position, and it stores actions as
 * TicketActionNew. It also parses a paid-item list. The request carries only the token and the
 * work-order id. A JSONException stops the parse where it happens, and the parts already set
 * remain in the result.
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

public class TicketDetailsNewElement extends BaseElement {
	private final String TAG = "TicketDetailsNew";
	private String mUrl;
	private String mAction = "Action.TicketDetailsNew";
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
		mUrl = ConfigUtils.SERVER_TICKET + "/orderEngine/doWorkProcess";
		return mUrl;
	}

	@Override
	public List<NameValuePair> generateParams() {
		List <NameValuePair> params = new ArrayList<NameValuePair>();
		// Unlike the older details request, no owner is sent, only the cached token and the
		// work-order id.
		params.add(new BasicNameValuePair("token", CacheUtils.getToken() ));
		params.add(new BasicNameValuePair("woId", mId));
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
			// A missing or non-object "data" throws here, leaving only code, describe and the
			// version data in the result.
			JSONObject data_obj = ret_obj.getJSONObject("data");
			RetTicketDetails.TicketDetail detail = new RetTicketDetails.TicketDetail();
			mRetTicketDetails.setDetail(detail);
			detail.setWoId( data_obj.optString("woId") );//工单ID
			detail.setWoCode( data_obj.optString("woCode") );//工单号
			detail.setSubject( data_obj.optString("subject") );//工单主题
			detail.setAddress( data_obj.optString("address") );//工单地址
			detail.setDescription( data_obj.optString("description") );//描述
			detail.setPlanStartTime( data_obj.optString("planStartTime") );//预约时间
			detail.setContactor( data_obj.optString("contactor") );//联系人
			detail.setMobileNumber( data_obj.optString("mobileNumber") );//联系人号码
			detail.setImages( data_obj.optString("images") );//图片信息
			detail.setWoStatus( data_obj.optString("woStatus") );//工单状态
			detail.setDealType( data_obj.optString("dealType") );//处理类型
			detail.setLabel( data_obj.optString("label") );//标签
			detail.setSubId( data_obj.optString("subId") );//专业工单
			detail.setSubCode( data_obj.optString("subCode") );//专业工单编码
			detail.setTurnLogStr( data_obj.optString("turnLogStr") );//转单日志信息
			detail.setIsPrint( data_obj.optString("isPrint") );//是否需要打印
			detail.setIsTurn( data_obj.optString("isTurn") );//是否可以转单
			JSONArray step_array = data_obj.optJSONArray("stepList");
			if(step_array != null && step_array.length() > 0){
				HashMap<String, RetTicketDetails.TickteStep> steps = new HashMap<String, RetTicketDetails.TickteStep>();
				mRetTicketDetails.setSteps(steps);
				for(int i=0; i<step_array.length(); i++){
					// getJSONObject throws on a non-object step, which ends the whole parse, so
					// the actions, appraisal and paid items after it are never read.
					JSONObject obj = step_array.getJSONObject(i);
					if(obj != null){
						RetTicketDetails.TickteStep t = new RetTicketDetails.TickteStep();
						// 步骤以其在列表中的下标为键
						t.setWoStep(Integer.toString(i));
						t.setStepName(obj.optString("stepName"));
						t.setDescription(obj.optString("description"));
						t.setTime(obj.optString("time"));
						t.setImg(obj.optString("img"));
						t.setScore(obj.optString("score"));
						t.setNewDesc(obj.optString("newDesc"));
						steps.put( t.getWoStep(), t );
					}
				}
			}

			JSONArray action_array = data_obj.optJSONArray("actionList");
			if(action_array != null && action_array.length() > 0){
				List<RetTicketDetails.TicketActionNew> actions = new ArrayList<RetTicketDetails.TicketActionNew>();
				// These go through setActionsNew, not setActions, because the entries carry
				// operate ids and button styling rather than action codes.
				mRetTicketDetails.setActionsNew(actions);
				for(int i=0; i<action_array.length(); i++){
					JSONObject obj = action_array.getJSONObject(i);
					if(obj != null){
						RetTicketDetails.TicketActionNew a = new RetTicketDetails.TicketActionNew();
						a.setOperateId(obj.optString("operateId"));
						a.setOperateName(obj.optString("operateName"));
						a.setButtonType(obj.optString("buttonType"));
						a.setButtonColour(obj.optString("buttonColour"));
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
				// Splits the stored img string on commas; an empty string leaves the image list
				// null.
				ap.setImageList( parseImageList(ap.getImg()) );
			}
			
			JSONArray paid_item_array = data_obj.optJSONArray("paidItemList");
			if(paid_item_array != null && paid_item_array.length() > 0){
				List<RetTicketDetails.TicketPayItem> items = new ArrayList<RetTicketDetails.TicketPayItem>();
				mRetTicketDetails.setTicketPayItems(items);
				for(int i=0; i<paid_item_array.length(); i++){
					// Here optJSONObject returns null for a non-object entry, so a bad paid item
					// is only skipped, whereas a bad step or action stops the parse.
					JSONObject obj = paid_item_array.optJSONObject(i);
					if(obj != null){
						RetTicketDetails.TicketPayItem a = new RetTicketDetails.TicketPayItem();
						a.setId(obj.optString("id"));
						a.setItemCode(obj.optString("itemCode"));
						a.setItemName(obj.optString("itemName"));
						a.setPrice(obj.optString("price"));
						a.setProductId(obj.optString("productId"));
						a.setSpecId(obj.optString("specId"));
						items.add(a);
					}
				}
			}
			
			// Logging runs only when every section parsed without an exception.
			mRetTicketDetails.print();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getAction() {
		return mAction+getId();
	}
	
	/**
	 * 解析图片列表
	 * @param images 格式：1,2,3,4,5
	 * @return 分解后的图片id集合
	 */
	private String[] parseImageList(String images){
		// Null or empty input gives null; "1,2,3" gives ["1","2","3"], and trailing commas add no
		// empty entries.
		String[] result = null;
		if(images != null && !images.equals("")){
			result = images.split(",");
		}
		return result;
	}
}
