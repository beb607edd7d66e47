/*
 * Fetches the work-order hall listing from the ticket server and converts it into a RetHall
 * holding HallItem entries. The request carries the cached user id as owner along with the cached
 * token. parseResponse reads code, description and version info, then walks the data array. Each
 * HallItem is created through the RetHall instance because it is an inner class, and getRet
 * exposes the result.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetHall;
import com.evritor.workform.data.RetHall.HallItem;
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

public class HallElement  extends BaseElement{

    private final String TAG = "Hall";
    private RetHall mRetHall;
    private String mOwner,mTicket;
    private String mUrl;
    private String mAction = "Action.Hall";

    public HallElement() {
        super();
    }

    @Override
    public String getAction(){
    	return mAction + getId();
    }

    
    public void setFixedParams(String owner,String ticket){
    	mOwner = owner;
    	mTicket = ticket;
    }

    public RetHall getRet(){
    	return mRetHall;
    }
    
    //api
    @Override
    public String getUrl(){
    	mUrl = ConfigUtils.SERVER_TICKET+"/wo/saloon";
    	return mUrl;
    }

    @Override
    public List<NameValuePair> generateParams(){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The owner value is the cached user id, read when the parameters are built.
        params.add(new BasicNameValuePair("owner", CacheUtils.getUserId()));
        params.add(new BasicNameValuePair("token", CacheUtils.getToken()));
        CacheUtils.addStatParams(params);
        LogUtils.d(TAG, "request:"+Utils.getRequest(mUrl, params));
        return params;
    }

    @Override
    public void parseResponse(String response){

        LogUtils.d(TAG, "response:"+response);
        try {
            mRetHall = new RetHall();
            //1.解析整个字符串
            JSONObject jo = new JSONObject(response);
            //2.解析出平台级错误码
            mRetHall.setCode(jo.optString("code"));
            //3.解析出描述信息
            mRetHall.setDescribe(jo.optString("describe"));
            //4.解析版本升级信息
            mRetHall.setVersionUpdate(jo);
            JSONArray data = jo.optJSONArray("data");
            // The list is attached only when data holds at least one entry. A missing or empty
            // array leaves RetHall's list unset, so callers get whatever RetHall holds by default
            // rather than an empty list.
            if(data!=null && data.length() > 0 ){
            	List<HallItem> list = new ArrayList<HallItem>();
            	mRetHall.setList(list);
            	for(int i=0;i<data.length();i++){
            		// getJSONObject throws JSONException if an entry is not an object. That ends
            		// the loop, keeps the items added so far and skips print.
            		JSONObject  job = data.getJSONObject(i);
            		if(job != null){
            			HallItem item = mRetHall.new HallItem();
            			item.setId(job.optString("id"));
            			item.setSubject(job.optString("subject"));
            			item.setAddress(job.optString("address"));
            			item.setMoney(job.optString("money"));
            			item.setPlanStartTime(job.optString("planStartTime"));
                		item.setWoType(job.optString("woType"));
            			list.add(item);
            		}
            	}
            }
            mRetHall.print();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

}
