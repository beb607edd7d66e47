/*
 * Stores login data in SharedPreferences in two places. The last account and its password value go
 * into a fixed file, while the server's login info and a status string go into a per-account file
 * whose name is the fixed name followed by the account. Static fields hold the context, the cached
 * login info and the current account. init must supply the context before setLoginInfo,
 * getLoginInfo, setStatus or getLoginUser is called, since each of them reads mContext.
 */
package com.evritor.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.evritor.workform.data.RetLogin;

public class LoginCacheUtil {
	
	private static final String FILENAME = "logininfo";
	
	private static Context mContext;
	/**
	 * In-memory copy; getLoginInfo reads it from disk only while it is null.
	 */
	private static RetLogin.LoginInfo mLoginInfo;
	/**
	 * Current account, which selects the per-account file.
	 */
	private static String mUser;
	
	public static void init(Context context){
		mContext = context;
	}
	
	public static void setLoginInfo(RetLogin.LoginInfo loginInfo){
		mLoginInfo = loginInfo;
		// A null value clears the memory copy but leaves the stored file untouched, so the next
		// getLoginInfo reloads the stored values.
		if(mLoginInfo != null){
			saveLoginInfo(mContext, mLoginInfo);
		}
	}
	
	public static RetLogin.LoginInfo getLoginInfo(){
		if(mLoginInfo == null){
			// loadLoginInfo never returns null, so after this call the cache holds either the
			// stored values or empty strings.
			mLoginInfo = loadLoginInfo(mContext);
		}
		return mLoginInfo;
	}
	
	public static void setStatus(String status){
		saveStatus(mContext, status);
	}
	
	/**
	 * @param context
	 * @param loginInfo
	 * @return
	 * 保存登录信息
	 */
	public static boolean saveLoginInfo(Context context,RetLogin.LoginInfo loginInfo){
		String filename = getLoginUser();
		SharedPreferences sp = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("id", loginInfo.getId());
		editor.putString("account", loginInfo.getAccount());
		editor.putString("userName", loginInfo.getUserName());
		editor.putString("nickName", loginInfo.getNickName());
		editor.putString("tel", loginInfo.getTel());
		editor.putString("pEmail", loginInfo.getPEmail());
		editor.putString("cEmail", loginInfo.getCEmail());
		editor.putString("status", loginInfo.getStatus());
		editor.putString("token", loginInfo.getToken());
		editor.putString("accType", loginInfo.getAccType());
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}
	
	/**
	 * @param context
	 * @return
	 * 加载登录信息
	 */
	public static RetLogin.LoginInfo loadLoginInfo(Context context){
		String filename = getLoginUser();
		SharedPreferences sp = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		RetLogin.LoginInfo loginInfo = new RetLogin.LoginInfo();
		// Missing keys default to empty strings, so a fresh install yields a LoginInfo whose
		// fields are empty rather than null.
		loginInfo.setId(sp.getString("id", ""));
		loginInfo.setAccount(sp.getString("account", ""));
		loginInfo.setUserName(sp.getString("userName", ""));
		loginInfo.setNickName(sp.getString("nickName", ""));
		loginInfo.setTel(sp.getString("tel", ""));
		loginInfo.setPEmail(sp.getString("pEmail", ""));
		loginInfo.setCEmail(sp.getString("cEmail", ""));
		loginInfo.setStatus(sp.getString("status", ""));
		loginInfo.setToken(sp.getString("token", ""));
		loginInfo.setAccType(sp.getString("accType", ""));
		return loginInfo;
	}
	
	/**
	 * @param context
	 * @param account 账号
	 * @param password 密码的MD5
	 * @return
	 * 保存登录账号
	 */
	public static boolean saveLoginAccount(Context context,String account,String password){
		// Setting mUser here switches the per-account file that later saves and loads use.
		mUser = account;
		SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("LOGINACCOUNT", account);
		editor.putString("LOGINPASSWORD", password);
		return editor.commit();
	}
	
	/**
	 * @param context
	 * @return
	 * 获取登录账号
	 */
	public static String[] loadLoginAccount(Context context){
		SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		String account = sp.getString("LOGINACCOUNT", "");
		String password = sp.getString("LOGINPASSWORD", "");
		// Index 0 is the account and index 1 the password value; both are empty strings when
		// nothing has been saved.
		return new String[]{account,password};
	}
	
	/**
	 * @param context
	 * @param status
	 * @return
	 * 保存登录标识
	 */
	public static boolean saveStatus(Context context,String status){
		String filename = getLoginUser();
		SharedPreferences sp = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("status", status);
		return editor.commit();
	}
	
	/**
	 * 获取登录账号文件名
	 * @return
	 */
	public static String getLoginUser(){
		// Falls back to the saved account only while mUser is unset; because loadLoginAccount
		// defaults to an empty string, with no saved account the name stays "logininfo" and the
		// lookup runs again on the next call.
		if(mUser == null || mUser.equals("")){
			String[] loginAccount = loadLoginAccount(mContext);
			if(loginAccount != null){
				mUser = loginAccount[0];
			}
		}
		
		// For example, account "u1" gives the file name "logininfou1".
		return FILENAME+mUser;
	}
}
