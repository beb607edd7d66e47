/*
 * Loads one announcement by id and parses it into a RetNoticeDetails holding a single NoticeInfo.
 * setParams supplies the notice id, and generateParams sends it as id with the cached token.
 * parseResponse reads code and description, then copies the data object's fields into the
 * NoticeInfo that getRet exposes.
 */
package com.evritor.workform.download;

import android.util.Log;

import com.evritor.workform.data.RetNoticeDetails;
import com.evritor.workform.data.RetNoticeDetails.NoticeInfo;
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

public class NoticeDetailsElement  extends BaseElement{
	private final String TAG = "NoticeDetails";
    private RetNoticeDetails mRetNoticeDetails;
    private String mToken,mNoticeId;
    private String mUrl;
    private String mAction = "Action.NoticeDetails";
    
    public NoticeDetailsElement() {
        super();
    }
    @Override
    public String getAction(){
    	return mAction + getId();
    }

    
    public void setFixedParams(String token){
    	mToken = token;
    }
    
    public void setParams(String noticeId){
    	mNoticeId = noticeId;
    }

    public RetNoticeDetails getRet(){
    	return mRetNoticeDetails;
    }
    
    //api
    @Override
    public String getUrl(){
    	mUrl = ConfigUtils.SERVER_NOTICE+"/prm/announcement/detail";
    	return mUrl;
    }

    @Override
    public List<NameValuePair> generateParams(){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The id is sent exactly as given, and is null if setParams was not called.
        params.add(new BasicNameValuePair("id", mNoticeId));
        params.add(new BasicNameValuePair("token", CacheUtils.getToken()));
        CacheUtils.addStatParams(params);
        LogUtils.d(TAG, "request:"+Utils.getRequest(mUrl, params));
        return params;
    }

    @Override
    public void parseResponse(String response){
        // The response is logged through android.util.Log directly, while the request goes through
        // LogUtils.
        Log.d(TAG, "response:"+response);
        try {
            // Created before parsing, so even a reply that is not JSON leaves a non-null result
            // with no code or notice.
            mRetNoticeDetails = new RetNoticeDetails();
            //1.解析整个字符串
            JSONObject jo = new JSONObject(response);
            //2.解析出平台级错误码
            mRetNoticeDetails.setCode(jo.optString("code"));
            //3.解析出描述信息
            mRetNoticeDetails.setDescribe(jo.optString("describe"));
            // Only code, describe and data are read here; no version-update step runs for this
            // reply.
            JSONObject data = jo.optJSONObject("data");
            // Without a data object, the NoticeInfo is never set on the result.
            if(data!=null){
            	NoticeInfo item = new NoticeInfo();
            	mRetNoticeDetails.setNoticeInfo(item);
                item.setId(data.optString("id"));
                item.setTitle(data.optString("title"));
                item.setImages(data.optString("images"));
                // The JSON key content is stored as the notice text through setText.
                item.setText(data.optString("content"));
                item.setCreateTime(data.optString("createTime"));
                item.setReader(data.optString("reader"));
                item.setPublisher(data.optString("publisher"));
                item.setAnnouncementType(data.optString("announcementType"));
                item.setImportantDegree(data.optString("importantDegree"));
            	item.setAnnouncementName(data.optString("announcementName"));
            }
            mRetNoticeDetails.print();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

}
