/*
 * Shows a splash screen for at least one second while it checks for an app update and decides
 * where to go: the home screen when a saved login succeeds, is already done or is offline, and the
 * login screen otherwise. Each login result is stored in mLoadType, and mErrorCode holds any error
 * code. When the one-second timer fires it acts on that stored result; results that arrive after
 * the timer act at once. The version check runs alongside and finishes on its own. Whichever of
 * navigation and the version result comes second finishes this screen and, if an update exists,
 * opens the update screen.
 */
package com.evritor.workform;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.evritor.models.LoginModel;
import com.evritor.workform.data.RetLogin;
import com.evritor.workform.data.RetVersionUpdate;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.download.LoginElement;
import com.evritor.workform.download.VersionUpdateElement;
import com.evritor.workform.home.HomeActivity;
import com.evritor.workform.utils.ActivityUtils;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.ImageLoadUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.Utils;
import com.igexin.sdk.PushManager;
import com.zhzy.server.R;

public class LogoActivity extends BaseActivity implements
		HttpDownload.OnDownloadFinishedListener {
	/**
	 * Created while onCreate runs, so the delayed runnable runs on that same thread; onDestroy
	 * clears it so it cannot navigate after the screen is gone.
	 */
	private Handler mHandler = new Handler();
	private static final int WAITTIME = 1000;
	/**
	 * Set only by the timer runnable; before that, results are stored in mLoadType and mErrorCode,
	 * and after it they navigate directly.
	 */
	private boolean isTimeout = false;
	private LoginElement mLoginElement;
	private VersionUpdateElement mVersionUpdateElement;
	/**
	 * Code shown in the error toast when the timer acts on a stored failure (mLoadType 3, 4 or 5).
	 */
	private String mErrorCode;
	/**
	 * Outcome read by the timer: 0 login screen, 1 waiting on LoginModel, 2 home, 3 request
	 * failed, 4 login error, 5 bad user or password, 10 offline; for 1 the timer does nothing and
	 * the listener navigates later.
	 */
	private int mLoadType = 0;
	/**
	 * Version-check state: 0 not yet known, 1 failed, 2 up to date, 3 and 4 update available with
	 * mType 0 and 1; gotoLogin and gotoHome finish at once only for 1 or 2.
	 */
	private int mUpdateType = 0;
	private HttpDownload mHttpDownload;
	private String mUrl;
	private String mVersion;
	private String mInfo;
	/**
	 * 0 for version code "001" and 1 for "002"; sent as the TYPE extra to VersionUpdateActivity.
	 */
	private int mType;
	/**
	 * Marks that this screen has already called finish itself, so a version result arriving
	 * afterwards does not finish it again.
	 */
	private boolean isFinished = false;
	/**
	 * Set once any navigation has started; from then on the version result handler finishes this
	 * screen instead of gotoLogin or gotoHome.
	 */
	private boolean isPassed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);
		// Each non-failure branch leads to one navigation; 3, 4 and 5 first show the toast for the
		// error stored earlier.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 设置为超时
				isTimeout = true;
				if (mLoadType == 0) {
					gotoLogin();
				} else if (mLoadType == 2) {
					gotoHome();
				} else if (mLoadType == 3) {
					ErrorUtils.showToastLong(LogoActivity.this, R.string.error_failed,
							mErrorCode);
					gotoLogin();
				} else if (mLoadType == 4) {
					ErrorUtils.showToastLong(LogoActivity.this, R.string.error_login,
							mErrorCode);
					gotoLogin();
				} else if (mLoadType == 5) {
					ErrorUtils.showToastLong(LogoActivity.this, R.string.error_user_or_pwd,
							mErrorCode);
					gotoLogin();
				} else if (mLoadType == 10) {
					offlineLogin();
				}
			}
		}, WAITTIME);
		ImageLoadUtils.getInstance().setCacheDir(LogoActivity.this.getFilesDir().toString());
		PushManager.getInstance().initialize(this.getApplicationContext());
		int onOff = Utils.getPushSwitch(LogoActivity.this);
		// -1 means no push preference is stored yet, so it is saved as on (1) and push is enabled;
		// any value other than -1, 0 or 1 leaves push untouched.
		if (onOff == -1) {
			Utils.setPushSwitch(LogoActivity.this, 1);
			PushManager.getInstance().turnOnPush(getApplicationContext());
		} else if (onOff == 0) {
			PushManager.getInstance().turnOffPush(getApplicationContext());
		} else if (onOff == 1) {
			PushManager.getInstance().turnOnPush(getApplicationContext());
		}
		
		mHttpDownload = new HttpDownload(this);
		mLoginElement = new LoginElement();
		mLoginElement.setFixedParams(Utils.getVersionName(this));
		mVersionUpdateElement = new VersionUpdateElement();
		mVersionUpdateElement.setFixedParams("", "C4", Utils.getVersionName(this));
		// Started before the login decision so the version check runs during the one-second wait;
		// its result arrives in onDownloadFinished.
		mHttpDownload.downloadTask(mVersionUpdateElement);
		// 判断上次登录状态
		if (Utils.getLoginStatus(LogoActivity.this)) {
			String[] user = Utils.getPassword(LogoActivity.this);
			// Both saved entries must be non-empty to try auto-login; otherwise mLoadType stays 0
			// and the timer opens the login screen.
			if (!user[0].equals("") && !user[1].equals("")) {
				// Only the none and loading states register the listener; the other states already
				// have a final result and record it directly.
				if (LoginModel.getInstance().isNone()) {
					// 尝试自动登录
					mLoadType = 1;
					LoginModel.getInstance().addLoginStatusChangedListener(listener);
					LoginModel.getInstance().login(user[0], user[1]);
				} else if (LoginModel.getInstance().isLoading()) {
					// 尝试自动登录
					mLoadType = 1;
					LogUtils.e("MM", "isLoading");
					LoginModel.getInstance().addLoginStatusChangedListener(listener);
				} else if (LoginModel.getInstance().isLogin()) {
					mLoadType = 2;
					if (isTimeout) {
						gotoHome();
					}
				} else if (LoginModel.getInstance().isLoginFailed()) {
					// 登录失败
					mLoadType = 5;
					if (isTimeout) {
						ErrorUtils.showToastLong(LogoActivity.this, R.string.error_user_or_pwd, "100");
						gotoLogin();
					} else {
						mErrorCode = "100";
					}
				} else if (LoginModel.getInstance().isOfflineLogin()) {
					// 离线登录
					mLoadType = 10;
					if (isTimeout) {
						offlineLogin();
					}
				}
			} else {
				mLoadType = 0;
			}
		} else {
			mLoadType = 0;
		}
	}
	
	private LoginModel.LoginStatusChangedListener listener = new LoginModel.LoginStatusChangedListener() {
		@Override
		public void onLoginStatusChanged(int old_status, int new_status,
				String desc) {
			LogUtils.e("MM", "onLoginStatusChanged:" + old_status + "," + new_status + "," + desc);
			// Removed on the first callback, so only the first status change after registration is
			// handled.
			LoginModel.getInstance().removeLoginStatusChangedListener(listener);
			if (LoginModel.getInstance().isLogin()) {
				// 登录成功
				mLoadType = 2;
				if (isTimeout) {
					gotoHome();
				}
			} else if (LoginModel.getInstance().isLoginFailed()) {
				// 登录失败
				mLoadType = 5;
				if (isTimeout) {
					ErrorUtils.showToastLong(LogoActivity.this, R.string.error_user_or_pwd, "100");
					gotoLogin();
				} else {
					mErrorCode = "100";
				}
			} else if (LoginModel.getInstance().isOfflineLogin()) {
				mLoadType = 10;
				if (isTimeout) {
					offlineLogin();
				}
			}
		}
	};
	
	@Override
	public void onDownloadFinished(String action, int ret, String err_msg) {
		LogUtils.d("Download", "finished:"+action+","+ret+","+err_msg);
		// 根据Action来分别处理
		if (mLoginElement.getAction().equals(action)) {
			if (ret != 0) {
				mLoadType = 3;
				// 下载失败
				if (isTimeout) {
					ErrorUtils.showToastLong(LogoActivity.this, R.string.error_failed, err_msg);
					gotoLogin();
				} else {
					mErrorCode = err_msg;
				}
			} else {
				RetLogin res = mLoginElement.getRet();
				// "000" caches the login info and saves the pass code, then goes home; "100" means
				// bad user or password; any other code for which checkVersionUpdate returns true
				// leaves mLoadType unchanged.
				if (res.getCode().equals("000")) {
					CacheUtils.setLoginInfo(res.getLoginInfo());
					Utils.savePassCode(LogoActivity.this,
							res.getLoginInfo().getPrivateVal(),
							res.getLoginInfo().getPrivateNum());
					
					mLoadType = 2;
					if (isTimeout) {
						gotoHome();
					}
				} else if (res.getCode().equals("100")) {
					mLoadType = 5;
					if (isTimeout) {
						ErrorUtils.showToastLong(LogoActivity.this, R.string.error_user_or_pwd, res.getCode());
						gotoLogin();
					} else {
						mErrorCode = res.getCode();
					}
				} else if (!Utils.checkVersionUpdate(LogoActivity.this, res)) {
					mLoadType = 4;
					if (isTimeout) {
						ErrorUtils.showToastLong(LogoActivity.this, R.string.error_login, res.getCode());
						gotoLogin();
					} else {
						mErrorCode = res.getCode();
					}
				}
			}
		} else if (mVersionUpdateElement.getAction().equals(action)) {
			if (ret != 0) {
				// A failed version check still counts as a known result (1), so a screen that has
				// already navigated can finish.
				mUpdateType = 1;
				if (isPassed) {
					if (!isFinished) {
						finish();
					}
				}
			} else {
				// Default of 1 means a response code other than "000", "001" or "002" is handled
				// like a failed check.
				mUpdateType = 1;
				RetVersionUpdate res = mVersionUpdateElement.getRet();
				if (res.getCode().equals("000")) {
					mUpdateType = 2;
					if (isPassed) {
						if (!isFinished) {
							finish();
						}
					}
				} else if (res.getCode().equals("001")) {
					mUpdateType = 3;
					mUrl = res.getUrl();
					mVersion = res.getVersion();
					mType = 0;
					mInfo = getUpdateStr(res.getList());
					if (isPassed) {
						if (!isFinished) {
							// This screen has already navigated away, so the update screen is
							// started from the most recently tracked activity, and is skipped if
							// there is none.
							if (ActivityUtils.getInstance().getLatestActivity() != null) {
								showUpdateDialog(ActivityUtils.getInstance().getLatestActivity(), mType, mUrl, mVersion, mInfo);
							}
							finish();
						}
					}
				} else if (res.getCode().equals("002")) {
					mUpdateType = 4;
					mUrl = res.getUrl();
					mVersion = res.getVersion();
					mType = 1;
					mInfo = getUpdateStr(res.getList());
					if (isPassed) {
						if (!isFinished) {
							if (ActivityUtils.getInstance().getLatestActivity() != null) {
								showUpdateDialog(ActivityUtils.getInstance().getLatestActivity(), mType, mUrl, mVersion, mInfo);
							}
							finish();
						}
					}
				} else if (isPassed) {
					if (!isFinished) {
						finish();
					}
				}
			}
		}
	}
	private void gotoLogin() {
		Intent intent = new Intent(LogoActivity.this, LoginActivity.class);
		LogoActivity.this.startActivity(intent);
		isPassed = true;
		
		// With the version result known, this screen finishes now; for 3 or 4 it first opens the
		// update screen with the stored details.
		if (mUpdateType == 1 || mUpdateType == 2) {
			isFinished = true;
			LogoActivity.this.finish();
		} else if (mUpdateType == 3 || mUpdateType == 4) {
			showUpdateDialog(LogoActivity.this, mType, mUrl, mVersion, mInfo);
			isFinished = true;
			LogoActivity.this.finish();
		} else {
			// Version result not yet known: the screen stays alive so onDownloadFinished can
			// finish it later, but it is dropped from ActivityUtils' tracking.
			ActivityUtils.getInstance().removeActivity(LogoActivity.this);
		}
	}
	
	private void gotoHome() {
		Intent intent = new Intent(LogoActivity.this, HomeActivity.class);
		LogoActivity.this.startActivity(intent);
		isPassed = true;
		
		if (mUpdateType == 1 || mUpdateType == 2) {
			isFinished = true;
			LogoActivity.this.finish();
		} else if (mUpdateType == 3 || mUpdateType == 4) {
			showUpdateDialog(LogoActivity.this, mType, mUrl, mVersion, mInfo);
			isFinished = true;
			LogoActivity.this.finish();
		} else {
			ActivityUtils.getInstance().removeActivity(LogoActivity.this);
		}
	}
	
	/**
	 * Puts each entry on its own line with a trailing newline, e.g. {"a","b"} gives "a\nb\n"; null
	 * gives "".
	 */
	private String getUpdateStr(String[] list) {
		String str = "";
		if (list == null) {
			return str;
		} else {
			StringBuffer tmpStr = new StringBuffer();
			for (int i = 0; i < list.length; i++) {
				tmpStr.append(list[i]);
				tmpStr.append("\n");
			}
			str = tmpStr.toString();
			return str;
		}
	}
	
	/**
	 * Passes the update details to VersionUpdateActivity as the extras TYPE, URL, VERSION and
	 * INFO.
	 */
	private void showUpdateDialog(Context context, int type, String url, String version, String info) {
		Intent intent = new Intent(context, VersionUpdateActivity.class);
		intent.putExtra("TYPE", type);
		intent.putExtra("URL", url);
		intent.putExtra("VERSION", version);
		intent.putExtra("INFO", info);
		context.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		// Unregisters here too, because the listener stays registered if the screen is destroyed
		// before LoginModel reports.
		LoginModel.getInstance().removeLoginStatusChangedListener(listener);
		super.onDestroy();
	}
	/**
	 * Unlike gotoLogin and gotoHome, this finishes at once without checking mUpdateType.
	 */
	private void offlineLogin() {
		Intent intent = new Intent(LogoActivity.this, HomeActivity.class);
		LogoActivity.this.startActivity(intent);
		isPassed = true;
		isFinished = true;
		LogoActivity.this.finish();
	}

}
