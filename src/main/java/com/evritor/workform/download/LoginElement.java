/*
 * Performs the account login call and parses the reply into a RetLogin carrying the user's
 * profile, session token and ticket, project list and identity list. The app version comes from
 * setFixedParams, and the account and password come from setParams. generateParams sends them with
 * a fixed client type and the shared stat parameters. parseResponse fills a LoginInfo from the
 * data object and, when present, builds ProjectInfo and IdentityInfo lists from projectList and
 * custList. getRet returns the result.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetLogin;
import com.evritor.workform.data.RetLogin.IdentityInfo;
import com.evritor.workform.data.RetLogin.LoginInfo;
import com.evritor.workform.data.RetLogin.ProjectInfo;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ConfigUtils;
import com.evritor.workform.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginElement  extends BaseElement{
	private final String TAG = "Login";
    private RetLogin mRetLogin;
    private String mVersion,mAccount,mPwd;
    private String mUrl;
    private String mAction = "Action.Login";
    
    public LoginElement() {
        super();
    }

    @Override
    public String getAction(){
    	return mAction + getId();
    }

    
    /**
     * The version given here is sent as cVersion on every login this element builds.
     */
    public void setFixedParams(String appVersion){
    	mVersion = appVersion;
    }
    
    /**
     * Account and password are held as given and sent unchanged under the keys account and
     * userPwd.
     */
    public void setParams(String account,String pwd){
    	mAccount = account;
    	mPwd = pwd;
    }

    public RetLogin getRet(){
    	return mRetLogin;
    }
    
    @Override
    public String getUrl(){
    	mUrl = ConfigUtils.SERVER_LOGIN+"/user/login";
    	return mUrl;
    }

    @Override
    public List<NameValuePair> generateParams(){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("account", mAccount));  
        params.add(new BasicNameValuePair("userPwd", mPwd));  
        params.add(new BasicNameValuePair("cVersion", mVersion));  
        // The client type is a fixed literal, independent of any setter.
        params.add(new BasicNameValuePair("cType", "C4"));  
        // addStatParams appends shared pairs from CacheUtils to the same list, after the login
        // fields.
        CacheUtils.addStatParams(params);
        // the parameters carry the password hash, so only the url is logged
        LogUtils.d(TAG, "request:"+mUrl);
        return params;
    }

    @Override
    public void parseResponse(String response){
        LogUtils.d(TAG, "response:"+response);
        try {
            // Created before parsing, so a malformed reply still leaves a non-null RetLogin with
            // no code or login info.
            mRetLogin = new RetLogin();
            //1.解析整个字符串
            JSONObject jo = new JSONObject(response);
            //2.解析出平台级错误码
            mRetLogin.setCode(jo.optString("code"));
            //3.解析出描述信息
            mRetLogin.setDescribe(jo.optString("describe"));
            //4.解析版本升级信息
            mRetLogin.setVersionUpdate(jo);
            JSONObject data = jo.optJSONObject("data");
            if(data!=null){
            	// LoginInfo is attached before its fields are filled, so if a later step throws,
            	// getRet still exposes the partly filled item.
            	LoginInfo item = new LoginInfo();
            	mRetLogin.setLoginInfo(item);
                item.setId(data.optString("id"));
                item.setAccount(data.optString("account"));
            	item.setNickName(data.optString("nickName"));
                item.setUserName(data.optString("userName"));
                // Every scalar field uses optString, so absent keys become empty strings rather
                // than errors.
                item.setUserPwd(data.optString("userPwd"));
                item.setTel(data.optString("tel"));
                item.setPEmail(data.optString("pEmail"));
            	item.setCEmail(data.optString("cEmail"));
                item.setStatus(data.optString("status"));
                item.setToken(data.optString("token"));
                item.setTicket(data.optString("ticket"));
                item.setAuditDesc(data.optString("auditDesc"));
            	item.setPrivateVal(data.optString("privateVal"));
            	item.setPrivateNum(data.optString("privateNum"));
                item.setAccType(data.optString("accType"));
                //工程信息
                JSONArray project = data.optJSONArray("projectList");
                // A missing projectList leaves the project list unset, while an empty array yields
                // an empty list.
                if (project!=null) {
                	List<ProjectInfo> list_project = new ArrayList<RetLogin.ProjectInfo>();
                	item.setProject(list_project);
                	for(int i=0;i<project.length();i++){
                		// getJSONObject throws for a non-object entry. That stops parsing at this
                		// point, so the identity list and print are both skipped.
                		JSONObject  job = project.getJSONObject(i);
                		if(job != null){
                			ProjectInfo pitem = new ProjectInfo();
                			pitem.setId(job.optString("id"));
                			pitem.setProjectCode(job.optString("projectCode"));
                			pitem.setProjectName(job.optString("projectName"));
                			list_project.add(pitem);
                		}
                	}
                }
                //身份信息
                JSONArray identity = data.optJSONArray("custList");
                // Handled the same way as projects: custList maps to IdentityInfo entries carrying
                // identity and audit status.
                if (identity!=null) {
                	List<IdentityInfo> list_identity = new ArrayList<RetLogin.IdentityInfo>();
                	item.setIdentity(list_identity);
                	for(int i=0;i<identity.length();i++){
                		JSONObject  job = identity.getJSONObject(i);
                		if(job != null){
                			IdentityInfo iitem = new IdentityInfo();
                			iitem.setCustIdentity(job.optString("custIdentity"));
                			iitem.setAuditStatus(job.optString("auditStatus"));
                			list_identity.add(iitem);
                		}
                	}
                }
            }
            mRetLogin.print();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

}
