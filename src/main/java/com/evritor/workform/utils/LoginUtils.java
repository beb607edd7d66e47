/*
 * Logs in again in the background with saved credentials and refreshes the home screen on success.
 * login reads the two saved values from Utils.getPassword and skips the request when either is
 * empty. Otherwise it fills mLoginElement and hands it to mHttpDownload, which reports back
 * through onDownloadFinished because this singleton is its listener. Only ret 0, a matching action
 * and code "000" lead to storing the login, saving its pass code, clearing the offline flag and
 * updating HomeActivity.
 */
package com.evritor.workform.utils;

import android.content.Context;

import com.evritor.workform.data.RetLogin;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.download.LoginElement;
import com.evritor.workform.home.HomeActivity;

public class LoginUtils implements HttpDownload.OnDownloadFinishedListener {
	private static LoginUtils instance = null;
	private HttpDownload mHttpDownload = new HttpDownload(this);
	private LoginElement mLoginElement = new LoginElement();
	/**
	 * Set by each login call and read in the callback to save the pass code.
	 */
	private Context mContext;

	public static LoginUtils getInstance() {
		if (instance == null) {
			instance = new LoginUtils();
		}
		return instance;
	}

	@Override
	public void onDownloadFinished(String action, int ret, String url) {
		LogUtils.d("Download", "finished:" + action + "," + ret + "," + url);
		if (ret == 0) {
			if (mLoginElement.getAction().equals(action)) {
				RetLogin retLogin = mLoginElement.getRet();
				if (retLogin.getCode().equals("000")) {
					CacheUtils.setLoginInfo(retLogin.getLoginInfo());
					// 保存通行码
					Utils.savePassCode(mContext, retLogin.getLoginInfo()
							.getPrivateVal(), retLogin.getLoginInfo()
							.getPrivateNum());
					CacheUtils.setOfflineLogin(false);
					updateView();
					LogUtils.e("Download", "login success...");
				} else if (retLogin.getCode().equals("100")) {
				}
			}
		}
	}

	public void login(Context context) {
		mContext = context;
		String[] user = Utils.getPassword(context);
		if (!user[0].equals("") && !user[1].equals("")) {
			mLoginElement.setFixedParams(Utils.getVersionName(context));
			mLoginElement.setParams(user[0], user[1]);
			mHttpDownload.downloadTask(mLoginElement);
		}
	}

	public void update() {
		updateView();
	}

	private void updateView() {
		// Does nothing when no home activity is registered.
		HomeActivity activity = ActivityUtils.getInstance().getHomeActivity();
		if (activity != null) {
			activity.updateView();
		}
	}
}
