/*
 * Retrieves one page of the user's message list and parses it into a RetMessage of MessageInfo
 * entries. setParams picks the page number, and generateParams sends it with the cached token and
 * stat parameters. parseResponse reads the common fields, then each message along with its
 * optional meta object. getRet returns the result.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetMessage;
import com.evritor.workform.data.RetMessage.MessageInfo;
import com.evritor.workform.data.RetMessage.MetaInfo;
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

public class MessageElement  extends BaseElement{
	private final String TAG = "Message";
    private RetMessage mRetMessage;
    private String mToken,mPageNum;
    private String mUrl;
    private String mAction = "Action.Message";
    
    public MessageElement() {
        super();
    }

    @Override
    public String getAction(){
    	return mAction + getId();
    }
    
    public void setFixedParams(String token){
    	mToken = token;
    }
    
    public void setParams(String pageNum){
    	mPageNum = pageNum;
    }

    public RetMessage getRet(){
    	return mRetMessage;
    }
    
    //api
    @Override
    public String getUrl(){
    	mUrl = ConfigUtils.SERVER_PERSONAL+"/personalCenter/msgList";
    	return mUrl;
    }

    @Override
    public List<NameValuePair> generateParams(){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // pageNum is passed through as the string given to setParams, with no range check here.
        params.add(new BasicNameValuePair("pageNum", mPageNum));
        // The token comes from CacheUtils when the request is built.
        params.add(new BasicNameValuePair("token", CacheUtils.getToken()));
        CacheUtils.addStatParams(params);
        LogUtils.d(TAG, "request:"+Utils.getRequest(mUrl, params));
        return params;
    }

    @Override
    public void parseResponse(String response){
        LogUtils.d(TAG, "response:"+response);
        try {
            // Created before parsing, so getRet is non-null after any parse attempt, even on
            // invalid JSON.
            mRetMessage = new RetMessage();
            //1.解析整个字符串
            JSONObject jo = new JSONObject(response);
            //2.解析出平台级错误码
            mRetMessage.setCode(jo.optString("code"));
            //3.解析出描述信息
            mRetMessage.setDescribe(jo.optString("describe"));
            //4.解析版本升级信息
            mRetMessage.setVersionUpdate(jo);
            JSONArray data = jo.optJSONArray("data");
            // A present but empty data array still attaches an empty list, so an empty page can be
            // told apart from a missing data field.
            if(data!=null){
            	List<MessageInfo> list = new ArrayList<MessageInfo>();
            	mRetMessage.setList(list);
            	for(int i=0;i<data.length();i++){
            		// getJSONObject throws on a non-object entry. That ends the loop with earlier
            		// messages kept and print skipped.
            		JSONObject  job = data.getJSONObject(i);
            		if(job != null){
            			MessageInfo item = new MessageInfo();
            			item.setId(job.optString("id"));
            			item.setTime(job.optString("time"));
            			item.setTitle(job.optString("title"));
            			item.setContent(job.optString("content"));
            			item.setMsgStatus(job.optString("msgStatus"));
            			JSONObject metaInfo = job.optJSONObject("meta");
            			// meta is optional: without it the message is still added, just with no
            			// MetaInfo attached.
            			if (metaInfo!=null) {
            				MetaInfo meta = new MetaInfo();
                			meta.setContent(metaInfo.optString("content"));
                			meta.setSubId(metaInfo.optString("subId"));
                			meta.setBusType(metaInfo.optString("busType"));
                			meta.setProInterface(metaInfo.optString("proInterface"));
                			item.setMetaInfo(meta);
						}
            			list.add(item);
            		}
            	}
            }
            mRetMessage.print();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

}
