/*
 * Requests a verification code for an account and parses the reply into a RetGetAuth. setType
 * picks between the request-code and forget-code endpoints, and setParams supplies the account and
 * its type. getUrl and generateParams then build the address and form pairs, and parseResponse
 * reads the reply, which getRet exposes.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetGetAuth;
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

public class GetAuthElement  extends BaseElement{
	private final String TAG = "GetAuth";
    private RetGetAuth mRetGetAuth;
    private String mType,mAccount;
    private String mUrl;
    /**
     * Defaults to false, so getUrl targets /user/requestCode unless setType(true) is called first.
     */
    private boolean isForget=false;
    private String mAction = "Action.GetAuth";
    
    public GetAuthElement() {
        super();
    }

    @Override
    public String getAction(){
    	return mAction + getId();
    }
    
    public void setType(boolean isForget){
    	this.isForget = isForget;
    }
    
    public void setParams(String account,String type){
    	mAccount = account;
    	mType = type;
    }

    public RetGetAuth getRet(){
    	return mRetGetAuth;
    }
    
    @Override
    public String getUrl(){
    	if(!isForget){
    		mUrl = ConfigUtils.SERVER_LOGIN+"/user/requestCode";
    	}else{
    		mUrl = ConfigUtils.SERVER_LOGIN+"/user/forgetCode";
    	}
    	return mUrl;
    }

    @Override
    public List<NameValuePair> generateParams(){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The account goes out under the key passStatus and the type under passType. Both values
        // are null if setParams was never called.
        params.add(new BasicNameValuePair("passStatus", mAccount));  
        params.add(new BasicNameValuePair("passType", mType));  
        CacheUtils.addStatParams(params);
        LogUtils.d(TAG, "request:"+Utils.getRequest(mUrl, params));
        return params;
    }

    @Override
    public void parseResponse(String response){
        LogUtils.d(TAG, "response:"+response);
        try {
            // Created before parsing, so a reply that is not JSON still yields a non-null
            // RetGetAuth with nothing filled in.
            mRetGetAuth = new RetGetAuth();
            //1.解析整个字符串
            JSONObject jo = new JSONObject(response);
            //2.解析出平台级错误码
            mRetGetAuth.setCode(jo.optString("code"));
            //3.解析出描述信息
            mRetGetAuth.setDescribe(jo.optString("describe"));
            //4.解析版本升级信息
            mRetGetAuth.setVersionUpdate(jo);
            //5.打印自己的数据
            mRetGetAuth.print();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

}
