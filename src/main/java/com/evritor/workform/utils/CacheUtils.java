/*
 * Keeps app-wide session state in static fields: the login, a derived status, the area tree and
 * selected node, project id, head image, app version, push info, terms region and an offline-login
 * flag. setLoginInfo writes the login both here and to LoginCacheUtil, while the readers go
 * through LoginCacheUtil and copy the result back into mLoginInfo. The status is the login's own
 * value when that value is "0", otherwise Utils.checkIdentityStatus of its identity. Setting the
 * status to "" makes getStatus recompute it on the next read. addStatParams combines user id,
 * project id and app version into the parameters for statistics requests.
 */
package com.evritor.workform.utils;

import android.graphics.Bitmap;
import android.os.Build;

import com.evritor.models.LoginCacheUtil;
import com.evritor.workform.data.AreaNode;
import com.evritor.workform.data.RetLogin;
import com.evritor.workform.push.ParserPushData;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CacheUtils {
	/**
	 * Public and overwritten by most getters with the value read from LoginCacheUtil, so it holds
	 * whatever was read last rather than only what setLoginInfo stored.
	 */
	public static RetLogin.LoginInfo mLoginInfo;
	private static AreaNode mAreaRoot;
	/**
	 * "" marks a status that still has to be computed, which getStatus checks before returning it.
	 */
	private static String mStatus = "";// 缓存状态
	private static Bitmap mBitmap;
	/**
	 * "" or null means no project was chosen, so getProjectId falls back to the login's first
	 * project.
	 */
	private static String mProjectId = "";// 缓存当前调用接口对应的项目id
	private static boolean mVersionUpdating = false; // 记录当前是否正在检查更新
	private static List<AreaNode> mAreaList;
	private static AreaNode mAreaNode;
	private static String mAppVersion;
	private static ParserPushData.PushInfo mPushInfo;
	private static String mCityName; // 服务条款地区名称
	private static String mCityCode; // 服务条款地区编码
	/**
	 * Reset to false by a non-null login; setting it to true through setOfflineLogin also clears
	 * mStatus.
	 */
	private static boolean isOfflineLogin = false;// 是否为离线登录

	public static void setLoginInfo(RetLogin.LoginInfo info) {
		mLoginInfo = info;
		LoginCacheUtil.setLoginInfo(info);
		// A null login clears the status but leaves isOfflineLogin as it was.
		if (mLoginInfo != null) {
			mStatus = mLoginInfo.getStatus();					
			if(!"0".equals(mStatus)){//状态为0时不用再计算
				mStatus = Utils.checkIdentityStatus(mLoginInfo.getIdentity());	
			}			
			isOfflineLogin = false;
		} else {
			mStatus = "";
		}
	}

	/**
	 * Reads from LoginCacheUtil, which setLoginInfo also sets.
	 */
	public static RetLogin.LoginInfo getLoginInfo() {
		return LoginCacheUtil.getLoginInfo();
	}

	/**
	 * 是否登录
	 */
	public static boolean isLogin() {
		return getLoginInfo() != null;
	}

	public static void setAreaRoot(AreaNode node) {
		mAreaRoot = node;
	}

	public static AreaNode getAreaRoot() {
		return mAreaRoot;
	}

	public static void setAreaNode(AreaNode node) {
		mAreaNode = node;
	}

	public static AreaNode getAreaNode() {
		return mAreaNode;
	}

	public static void setStatus(String status) {
		mStatus = status;
	}

	/**
	 * An empty or null status is recomputed lazily from the stored login; with no login,
	 * LoginCacheUtil gives an empty stored login, whose status is "0".
	 */
	public static String getStatus() {
		if (mStatus == null || mStatus.equals("")) {
			mLoginInfo = getLoginInfo();
			mStatus = mLoginInfo.getStatus();					
			if(!"0".equals(mStatus)){//状态为0时不用再计算
				mStatus = Utils.checkIdentityStatus(mLoginInfo.getIdentity());	
			}	
		}
		return mStatus;
	}

	public static void setHeadBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public static Bitmap getHeadBitmap() {
		return mBitmap;
	}

	public static void setProjectId(String projectId) {
		mProjectId = projectId;
	}

	public static String getProjectId() {
		// The fallback is returned, not stored, so a later login with other projects changes the
		// result. For example, with mProjectId "" and projects [A, B], the call yields A's id.
		// Without a login or with no projects it returns mProjectId itself, "" or null.
		if (mProjectId == null || mProjectId.equals("")) {
			mLoginInfo = getLoginInfo();
			if (mLoginInfo == null || mLoginInfo.getProject() == null
					|| mLoginInfo.getProject().size() <= 0) {
				return mProjectId;
			} else {
				return mLoginInfo.getProject().get(0).getId();
			}
		} else {
			return mProjectId;
		}
	}

	/**
	 * 为统计接口添加必要参数
	 */
	public static void addStatParams(List<NameValuePair> list) {
		if (list == null) {
			return;
		}
		// Appends four pairs in this order: sys_source "3", sys_userId ("" when logged out),
		// sys_projectId and info.
		mLoginInfo = getLoginInfo();
		list.add(new BasicNameValuePair("sys_source", "3"));
		list.add(new BasicNameValuePair("sys_userId", mLoginInfo == null ? ""
				: mLoginInfo.getId()));
		list.add(new BasicNameValuePair("sys_projectId", getProjectId()));
		// 格式统一 为 客户端系统|系统版本|应用版本|机型
		StringBuilder infoBuilder = new StringBuilder();
		// If setAppVersion was never called, getAppVersion is null and StringBuilder writes "null"
		// in the third slot of the info string.
		infoBuilder.append("Android O+").append("|")
				.append(Build.VERSION.RELEASE).append("|")
				.append(getAppVersion()).append("|").append(Build.MODEL);
		list.add(new BasicNameValuePair("info", infoBuilder.toString()));
	}

	public static void setVersionUpdating(boolean versionUpdating) {
		CacheUtils.mVersionUpdating = versionUpdating;
	}

	public static boolean getVersionUpdating() {
		return mVersionUpdating;
	}

	public static void setAreaList(List<AreaNode> areaList) {
		CacheUtils.mAreaList = areaList;
	}

	public static List<AreaNode> getAreaList() {
		return mAreaList;
	}

	public static void setAppVersion(String appVersion) {
		CacheUtils.mAppVersion = appVersion;
	}

	public static String getAppVersion() {
		return mAppVersion;
	}

	public static void setPushInfo(ParserPushData.PushInfo pushInfo) {
		CacheUtils.mPushInfo = pushInfo;
	}

	public static ParserPushData.PushInfo getPushInfo() {
		return mPushInfo;
	}

	// 服务条款地区名称
	public static void setCityName(String cityName) {
		CacheUtils.mCityName = cityName;
	}

	public static String getCityName() {
		return mCityName;
	}

	// 服务条款地区编码
	public static void setCityCode(String cityName) {
		CacheUtils.mCityCode = cityName;
	}

	public static String getCityCode() {
		return mCityCode;
	}
    // 是否为离线登录
	public static void setOfflineLogin(boolean islogin) {
		isOfflineLogin = islogin;
		if (isOfflineLogin) {
			mStatus = "";
		}
	}

	public static boolean getOfflineLogin() {
		return isOfflineLogin;
	}

	public static String getUserId() {
		mLoginInfo = getLoginInfo();
		// Returns "" instead of null when there is no stored login; getToken follows the same
		// rule.
		return mLoginInfo == null ? "" : mLoginInfo.getId();
	}

	public static String getToken() {
		mLoginInfo = getLoginInfo();
		return mLoginInfo == null ? "" : mLoginInfo.getToken();
	}

	/**
	 *   判断是否为企业用户
	 */
	public static boolean isEnterpriseAccount(){
		boolean isenterprisetype = false;
		mLoginInfo = getLoginInfo();
		// The literal "enterp" is compared, so a null login or any other account type gives false.
		// isIndividualAccount does the same with "indivi", so both can be false but never both
		// true.
		if(mLoginInfo != null && "enterp".equals(mLoginInfo.getAccType())){
			      isenterprisetype = true;
		}
		return isenterprisetype;
	}
	/**
	 *   判断是否为个人用户
	 */
	public static boolean isIndividualAccount(){
		boolean isindividualType = false;
		mLoginInfo = getLoginInfo();
		if(mLoginInfo != null && "indivi".equals(mLoginInfo.getAccType())){
			isindividualType = true;
		}
		return isindividualType;
	}
}
