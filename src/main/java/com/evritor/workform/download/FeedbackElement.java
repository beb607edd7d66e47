/*
 * Builds and parses the feedback request. getUrl fixes the personal-center address, generateParams
 * assembles the form pairs, and parseResponse turns the reply into a RetBase that getRet returns.
 * The form pairs combine cached credentials with the user name and content set on the element.
 * Callers set the user name with setFixedParams and the text with setParams before parameters are
 * generated. getUrl should run before generateParams, because the logged request reads the address
 * that getUrl stores.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetBase;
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

public class FeedbackElement  extends BaseElement{
	private final String TAG = "Feedback";
    private RetBase mRetCommon;
    private String mUserId,mToken,mUserName,mContent;
    private String mUrl;
    private String mAction = "Action.Feedback";
    
    public FeedbackElement() {
        super();
    }

    @Override
    public String getAction(){
    	// Appends the element id from getId to the fixed prefix, so the action string changes with
    	// the id.
    	return mAction + getId();
    }
    
    public void setFixedParams(String userId,String userName,String token){
    	mUserId = userId;
    	mUserName = userName;
    	mToken = token;
    }
    
    public void setParams(String content){
    	mContent = content;
    }

    public RetBase getRet(){
    	return mRetCommon;
    }
    
    //api
    @Override
    public String getUrl(){
    	mUrl = ConfigUtils.SERVER_PERSONAL+"/personalCenter/feedBack";
    	return mUrl;
    }

    @Override
    public List<NameValuePair> generateParams(){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Token and user id are read from CacheUtils at the moment the parameters are built.
        params.add(new BasicNameValuePair("token", CacheUtils.getToken()));
        params.add(new BasicNameValuePair("userId", CacheUtils.getUserId()));
        params.add(new BasicNameValuePair("userName", mUserName));
        params.add(new BasicNameValuePair("content", mContent));
        CacheUtils.addStatParams(params);
        LogUtils.d(TAG, "request:"+Utils.getRequest(mUrl, params));
        return params;
    }

    @Override
    public void parseResponse(String response){
        LogUtils.d(TAG, "response:"+response);
        try {
            // The result object is created before parsing, so malformed JSON still leaves getRet
            // returning a RetBase, just with no code or description set.
            mRetCommon = new RetBase(TAG);
            //1.解析整个字符串
            JSONObject jo = new JSONObject(response);
            //2.解析出平台级错误码
            mRetCommon.setCode(jo.optString("code"));
            //3.解析出描述信息
            mRetCommon.setDescribe(jo.optString("describe"));
            //4.解析版本升级信息
            mRetCommon.setVersionUpdate(jo);
            //5.打印自己的数据
            mRetCommon.print();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

}
