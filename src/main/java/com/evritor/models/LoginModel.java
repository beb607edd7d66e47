/*
 * Runs login as a process-wide state machine and notifies registered listeners each time the state
 * changes. When an auto login finds no network, login marks the session offline; otherwise it
 * starts a request through HttpDownload with a LoginElement. onDownloadFinished then reads the
 * result code and ends in success, failure or offline, and on success it saves the account and
 * login info through LoginCacheUtil. connectivityChanged retries an offline session once the
 * network returns and refreshes data after that retry succeeds. init must supply the context
 * before login, and logout resets the state and drops all listeners.
 */
package com.evritor.models;

import android.content.Context;

import com.evritor.workform.data.RetLogin;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.download.LoginElement;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.LoginUtils;
import com.evritor.workform.utils.Utils;
import com.evritor.passphrase.MD5;
import com.zhzy.server.R;

import java.util.ArrayList;
import java.util.List;

public class LoginModel implements HttpDownload.OnDownloadFinishedListener{
	/**
	 * Receives the state before and after a change as STATUS_ values, with a message for failure
	 * states and null otherwise.
	 */
	public interface LoginStatusChangedListener{
		public void onLoginStatusChanged(int before, int after, String describe);
	}
	
	private final int STATUS_NONE = 0;//无状态
	private final int STATUS_OFFLINE = 1;//离线登录
	private final int STATUS_LOADING = 2;//正在登录
	private final int STATUS_SUCCESS = 3;//登录成功
	private final int STATUS_FAILURE = 4;//登录失败

	private Context mContext;
	private List<LoginStatusChangedListener> mListeners;
	private HttpDownload mHttpDownload;
	private LoginElement mLoginElement;
	private String mAccount;
	private String mPassword;
	private int mStatus;//当前状态
	/**
	 * Captured at each login call, so every notification from that attempt reports the state the
	 * attempt started from.
	 */
	private int oldStatus;//原始状态
	private boolean isAuto;//是否自动登录
	/**
	 * True from the first online success until init or logout; it stops connectivityChanged from
	 * retrying, and it stops a later auto-login network failure from switching to offline.
	 */
	private boolean isLoaded;//在线是否登录过
	/**
	 * Set only by a connectivity retry, so that a successful retry is followed by refresh.
	 */
	private boolean isRefresh;//登录成功后是否需要刷新
	
	public LoginModel(){
		mHttpDownload = new HttpDownload(this);
		mLoginElement = new LoginElement();
		mListeners = new ArrayList<LoginStatusChangedListener>();
	}
	
	/** 
	 * @return    
	 * 单例
	 */
	public static LoginModel getInstance(){
		return Holder.instance;
	}
	
	/**
	 * Resets the status, isLoaded and the listeners, but leaves isAuto, isRefresh and the last
	 * credentials as they were.
	 */
	public void init(Context context){
		this.mContext = context;
		mStatus = STATUS_NONE;
		isLoaded = false;
		mListeners.clear();
	}
	
	/** 
	 * @return    
	 * 是否在无状态 
	 */
	public boolean isNone(){
		return mStatus == STATUS_NONE;
	}
	
	/** 
	 * @return    
	 * 是否登录 
	 */
	public boolean isLogin(){
		return mStatus == STATUS_SUCCESS;
	}
	
	/** 
	 * @return    
	 * 是否离线登录 
	 */
	public boolean isOfflineLogin(){
		return mStatus == STATUS_OFFLINE;
	}
	
	/** 
	 * @return    
	 * 是否正在登录 
	 */
	public boolean isLoading(){
		return mStatus == STATUS_LOADING;
	}
	
	/** 
	 * @return    
	 * 是否登录失败 
	 */
	public boolean isLoginFailed(){
		return mStatus == STATUS_FAILURE;
	}

	/** 
	 * 登录状态改变增加监听者 
	 */
	public void addLoginStatusChangedListener(LoginStatusChangedListener listener){
		// A listener that is already registered is not added again, so it hears each change only
		// once.
		if(!mListeners.contains(listener)){
			mListeners.add(listener);
		}
	}
	
	/** 
	 * 登录状态改变删除监听者 
	 */
	public void removeLoginStatusChangedListener(LoginStatusChangedListener listener){
		mListeners.remove(listener);
	}
	
	/** 
	 * 登录状态改变清除监听者 
	 */
	public void clearLoginStatusChangedListener(){
		mListeners.clear();
	}
	
	/**
	 * @param isConnected
	 * 网络状态改变重新登录
	 */
	public void connectivityChanged(boolean isConnected){
		// Only an offline session that has never logged in online is retried; the two-argument
		// login passes the stored password value on unchanged.
		if(isConnected && !isLoaded){
			if(mStatus == STATUS_OFFLINE){
				isRefresh = true;
				login(mAccount, mPassword);
			}
		}
	}
	
	/**
	 * @param account 账号
	 * @param password 密码
	 * 登录 
	 */
	public void login(String account,String password){
		login(account, password, true);
	}
	
	/**
	 * @param account 账号
	 * @param password 密码
	 * @param defaultAccount 是否为默认账号
	 * @see defaultAccount 如果为false将会记住账号密码
	 * 登录
	 */
	public void login(String account,String password,boolean defaultAccount){
		LogUtils.e("LG", account+","+defaultAccount+","+mStatus);
		this.mAccount = account;
		// 只保留密码的MD5，默认账号带入的已是保存的MD5
		this.mPassword = defaultAccount ? password : MD5.getMD5(password);
		isAuto = defaultAccount;
		oldStatus = mStatus;
		// A call made while a request is running only updates the account, password and mode; no
		// second request is sent.
		if(mStatus != STATUS_LOADING){
			if(isAuto && !Utils.isNetworkConnected(mContext)){
				// Loads the cached login info from disk before listeners hear of the offline
				// state.
				LoginCacheUtil.getLoginInfo();
				mStatus = STATUS_OFFLINE;
				loginStatusChange(oldStatus, mStatus, null);
			}else{
				mStatus = STATUS_LOADING;
				mLoginElement.setParams(mAccount, mPassword);
				mLoginElement.setFixedParams(CacheUtils.getAppVersion());
				// The result comes back through onDownloadFinished, because this object is the
				// downloader's listener.
				mHttpDownload.downloadTask(mLoginElement);
			}
		}
	}

	/** 
	 * 退出登录
	 */
	public void logout(){
		if(mStatus == STATUS_LOADING){
			mHttpDownload.clear();
		}
		mStatus = STATUS_NONE;
		isLoaded = false;
		mListeners.clear();
	}
	
	/**
	 * @param before 改变前状态
	 * @param after 改变后状态
	 * @param describe 描述
	 * 登录状态枚举改变
	 */
	private void loginStatusChange(int before,int after,String describe){
		LogUtils.e("LG", before+","+after+","+describe+","+mListeners.size());
		// Indexing with a fresh size check on each pass, rather than using an iterator, lets a
		// listener remove itself during its callback without a ConcurrentModificationException.
		for(int i = 0;i < mListeners.size();i++){
			try {
				LoginStatusChangedListener listener = mListeners.get(i);
				if(listener != null){
					listener.onLoginStatusChanged(before, after, describe);
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}
	
	/** 
	 * 登录成功之后刷新数据
	 */
	 public void refresh(){
		 LoginUtils.getInstance().update();
	 }
	
	@Override
	public void onDownloadFinished(String action, int tag, String msg) {
		LogUtils.d("Download", "finished:"+action+","+tag+","+msg);
		// A non-zero tag is handled like a network error.
		if(tag != 0){
			loginFailed(false);
		}else{
			// Results for any other action are ignored.
			if(mLoginElement.getAction().equals(action)){
				RetLogin ret = mLoginElement.getRet();
				if(ret.getCode().equals("000")){
					// Only a manually entered account is saved, together with its hashed password;
					// auto logins already use the saved pair.
					if(!isAuto){
						LoginCacheUtil.saveLoginAccount(mContext, mAccount, mPassword);
					}
					LoginCacheUtil.setLoginInfo(ret.getLoginInfo());
					isLoaded = true;
					
					//登录成功标识成功
					mStatus = STATUS_SUCCESS;
					//消息通知
					loginStatusChange(oldStatus, mStatus, null);
					//刷新登录数据
					if(isRefresh){
						isRefresh = false;
						refresh();
					}
				}else if(ret.getCode().equals("100")){
					loginFailed(true);
				}else{
					//检查版本更新，未处理时按登录失败处理
					if(!Utils.checkVersionUpdate(mContext, ret)){
						loginFailed(false);
					}
				}
			}
		}
	}
	
	private void loginFailed(boolean isPasswordError){
		// An auto login with a wrong password ends in FAILURE. On other errors it falls back to
		// offline unless an online login already succeeded, in which case the status is not
		// changed and no listener is notified.
		if(isAuto){
			if(isPasswordError){
				String describe  = mContext.getResources().getString(R.string.error_user_or_pwd);
				mStatus = STATUS_FAILURE;
				loginStatusChange(oldStatus, mStatus, describe);
			}else{
				if(!isLoaded){
					LoginCacheUtil.getLoginInfo();
					mStatus = STATUS_OFFLINE;
					loginStatusChange(oldStatus, mStatus, null);
				}
			}
		}else{
			// A manual login always ends in FAILURE, with a message that separates a password
			// error from a network error.
			String describe;
			if(isPasswordError){
				describe = mContext.getResources().getString(R.string.error_user_or_pwd);
			}else{
				describe = mContext.getResources().getString(R.string.error_network);
			}
			mStatus = STATUS_FAILURE;
			loginStatusChange(oldStatus, mStatus, describe);
		}
	}
	
	/**
	 * The holder class creates the single instance when getInstance first accesses it, relying on
	 * class initialisation to run only once.
	 */
	private static class Holder{
		private final static LoginModel instance = new LoginModel();
	}
	
	/**
	 * These helpers let listeners interpret the before and after values without access to the
	 * private constants.
	 */
	public boolean isNoneStatus(int status){
		return status == STATUS_NONE;
	}
	
	public boolean isOfflineStatus(int status){
		return status == STATUS_OFFLINE;
	}
	
	public boolean isLoadingStatus(int status){
		return status == STATUS_LOADING;
	}
	
	public boolean isSuccessStatus(int status){
		return status == STATUS_SUCCESS;
	}
	
	public boolean isFailureStatus(int status){
		return status == STATUS_FAILURE;
	}
}
