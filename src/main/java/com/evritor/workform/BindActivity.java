/*
 * Binds a new phone number, personal email or enterprise email to the logged-in account, chosen by
 * the ACCOUNTTYPE extra. For a phone number the user requests a verification code and types it in;
 * Next then sends a captcha check, and only a "000" reply chains the account-update request. For
 * either email type the code row is hidden and Next sends the update at once. All three requests
 * share one HttpDownload whose single callback dispatches on the action string. A successful
 * update closes the screen with result 1 and the new account in the ACCOUNT extra.
 */
package com.evritor.workform;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evritor.workform.data.RetGetAuth;
import com.evritor.workform.data.RetUpdatePersonalInfo;
import com.evritor.workform.data.RetVerifyAuth;
import com.evritor.workform.dialog.LoadingDialog;
import com.evritor.workform.download.CaptchaCheckElement;
import com.evritor.workform.download.CaptchaGainElement;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.download.UpdateAccountInfoElement;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.Utils;
import com.zhzy.server.R;

/**
 * 
 * 账号类型解释 1：代表手机号 2：代表个人邮箱 3：代表企业邮箱
 */
public class BindActivity extends SwipeBackActivity implements
		HttpDownload.OnDownloadFinishedListener {

	private Context mContext;
	private Button btn_getauth, btn_next;
	private EditText et_account, et_auth;
	private LinearLayout lly_auth;
	private LoadingDialog mLoadingDialog;
	private HttpDownload mHttpDownload;
	private UpdateAccountInfoElement mUpdateAccountInfoElement;
	private CaptchaGainElement mCaptchaGainElement;
	private CaptchaCheckElement mCaptchaCheckElement;
	private int mAccountType;// 「1：手机绑定，2：个人邮箱绑定，3：企业邮箱绑定」
	private String mAccount;// 帐号
	private String mAuthCode;// 验证码
	private String mPrevAccount;// 之前账号
	private boolean isGetAuth;
	/**
	 * True while mTimer runs; checkGetAuth keeps the code button disabled meanwhile, even for a
	 * valid phone number.
	 */
	private boolean isCounting;
	/**
	 * Input readiness: index 0 is the account field (non-blank, and 11 characters for a phone
	 * number), index 1 the code field; Next is enabled only when both are true.
	 */
	private boolean[] mFlag = new boolean[] { false, false };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_normal);
		mContext = this;
		// Defaults to phone binding when there is no intent or no extra; mPrevAccount then stays
		// null, so no entry is rejected as unchanged.
		mAccountType = 1;
		Intent intent = getIntent();
		if (intent != null) {
			mAccountType = intent.getIntExtra("ACCOUNTTYPE", 1);
			mPrevAccount = intent.getStringExtra("ACCOUNT");
		}
		initTitleBar();
		init();
	}

	private void initTitleBar() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		Button btn_back = (Button) findViewById(R.id.btn_back);
		if (mAccountType == 1) {
			tv_title.setText("绑定手机号");
		} else if (mAccountType == 2) {
			tv_title.setText("绑定个人邮箱");
		} else if (mAccountType == 3) {
			tv_title.setText("绑定企业邮箱");
		}
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void init() {
		btn_getauth = (Button) findViewById(R.id.btn_getauth);
		btn_next = (Button) findViewById(R.id.btn_next);
		et_account = (EditText) findViewById(R.id.et_account);
		et_auth = (EditText) findViewById(R.id.et_authcode);
		lly_auth = (LinearLayout) findViewById(R.id.id_auth);
		// Email types need no code, so mFlag[1] is preset true and Next depends on the account
		// field alone; for a phone number it starts false until a code is typed.
		if (mAccountType == 1) {
			lly_auth.setVisibility(View.VISIBLE);
			et_account.setHint("请输入手机号");
			mFlag[1] = false;
		} else if (mAccountType == 2 || mAccountType == 3) {
			lly_auth.setVisibility(View.GONE);
			et_account.setHint("请输入邮箱");
			mFlag[1] = true;
		}
		btn_getauth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getAccount()) {
					if (mAccountType == 1) {
						// The second parameter is "1" for a phone number and "2" for either email
						// type.
						mCaptchaGainElement.setParams(mAccount, "1");
					} else if (mAccountType == 2 || mAccountType == 3) {
						mCaptchaGainElement.setParams(mAccount, "2");
					}
					mLoadingDialog.show();
					mHttpDownload.downloadTask(mCaptchaGainElement);
					// Disabled while the request is in flight; the captcha-gain branch of
					// onDownloadFinished re-enables it, and disables it again if the countdown
					// starts.
					btn_getauth.setEnabled(false);
				}
			}
		});
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getAccount()) {
					if (mAccountType == 1) {
						if (!isGetAuth) {

						}
						// For a phone number the code is checked first; the update request is sent
						// only from onDownloadFinished after the check returns "000".
						if (getAuthCode()) {
							mLoadingDialog.show();
							mCaptchaCheckElement.setParams(mAccount, mAuthCode);
							mHttpDownload.downloadTask(mCaptchaCheckElement);
						}
					} else if (mAccountType == 2) {
						// The update parameters are positional: a phone number goes in the second
						// slot, a personal email in the third and an enterprise email in the
						// fourth, with empty strings elsewhere.
						mUpdateAccountInfoElement.setParams("", "", mAccount,
								"");
						mLoadingDialog.show();
						mHttpDownload.downloadTask(mUpdateAccountInfoElement);
					} else if (mAccountType == 3) {
						mUpdateAccountInfoElement.setParams("", "", "",
								mAccount);
						mLoadingDialog.show();
						mHttpDownload.downloadTask(mUpdateAccountInfoElement);
					}
				}
			}
		});
		// The click handlers above use these objects, but they only run after init returns, by
		// which point all of them exist.
		mLoadingDialog = new LoadingDialog(mContext);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mHttpDownload = new HttpDownload(this);
		mUpdateAccountInfoElement = new UpdateAccountInfoElement();
		mCaptchaGainElement = new CaptchaGainElement();
		mCaptchaCheckElement = new CaptchaCheckElement();
		// Only the update element gets fixed parameters, the login id and token; the captcha
		// elements are filled per call through setParams.
		mUpdateAccountInfoElement.setFixedParams(CacheUtils.getLoginInfo()
				.getId(), CacheUtils.getLoginInfo().getToken());
		// Both buttons start disabled; the text watchers enable them as input arrives.
		btn_getauth.setEnabled(false);
		btn_next.setEnabled(false);
		et_account.addTextChangedListener(new MyTextWatcher(0));
		et_auth.addTextChangedListener(new MyTextWatcher(1));
	}

	/**
	 * Reads the trimmed account into mAccount and returns true only if it is non-empty, differs
	 * from mPrevAccount and passes the phone or email format check for the type, with a separate
	 * toast for each failure. mAccount is updated even when false is returned.
	 */
	private boolean getAccount() {
		boolean flag = false;
		mAccount = et_account.getText().toString().trim();
		if (mAccount == null || mAccount.equals("")) {
			ErrorUtils.showToastLong(this, R.string.info_account_none, null);
		} else {
			if (mAccount.equals(mPrevAccount)) {
				ErrorUtils.showToastLong(this,
						R.string.info_account_not_change, null);
				return flag;
			}
			if (mAccountType == 1) {
				if (!Utils.isMobileNO(mAccount)) {
					ErrorUtils.showToastLong(this, R.string.info_tel_error,
							null);
					return flag;
				}
			} else if (mAccountType == 2 || mAccountType == 3) {
				if (!Utils.isEmail(mAccount)) {
					ErrorUtils.showToastLong(this, R.string.info_email_error,
							null);
					return flag;
				}
			}
			return true;
		}
		return flag;
	}

	/**
	 * Stores the trimmed code in mAuthCode and returns false with a toast when it is empty.
	 */
	private boolean getAuthCode() {
		mAuthCode = et_auth.getText().toString().trim();
		if (mAuthCode == null || mAuthCode.equals("")) {
			ErrorUtils.showToastLong(this, R.string.register_code_none, null);
			return false;
		}
		return true;
	}

	/**
	 * Three minutes in one-second ticks; a tick at 179,400 ms left shows 179 followed by the wait
	 * text, because the integer division truncates.
	 */
	private CountDownTimer mTimer = new CountDownTimer(3 * 60 * 1000L, 1000L) {

		@Override
		public void onTick(long millisUntilFinished) {
			btn_getauth.setText(millisUntilFinished / 1000L
					+ BindActivity.this.getResources().getString(
							R.string.register_getauth_wait));
		}

		@Override
		public void onFinish() {
			// Clearing isCounting lets later checkGetAuth calls enable the button again.
			isCounting = false;
			btn_getauth.setEnabled(true);
			btn_getauth.setText(BindActivity.this.getResources().getString(
					R.string.register_getauth));
		}
	};

	@Override
	public void onDownloadFinished(String action, int ret, String describe) {
		LogUtils.d("Download", "finished:" + action + "," + ret + "," + describe);
		// The dialog is dismissed before dispatch; the code-check success path shows it again for
		// the chained update request.
		mLoadingDialog.dismiss();
		if (mCaptchaGainElement.getAction().equals(action)) {
			// Re-enabled whatever the outcome so the user can try again; only a "000" reply
			// disables it again for the countdown.
			btn_getauth.setEnabled(true);
			if (ret != 0) {
				ErrorUtils.showToastLong(this, R.string.error_failed, describe);
			} else {
				RetGetAuth retInfo = mCaptchaGainElement.getRet();
				if (retInfo.getCode().equals("000")) {
					if (mAccountType == 1) {
						ErrorUtils.showToastLong(this,
								R.string.register_send_code_ok, null);
					} else if (mAccountType == 2 || mAccountType == 3) {
						ErrorUtils.showToastLong(this,
								R.string.register_send_code_ok, null);
					}
					mTimer.start();
					// Setting isCounting keeps the watcher's checkGetAuth from re-enabling the
					// button during the countdown.
					isCounting = true;
					btn_getauth.setEnabled(false);
					isGetAuth = true;
				} else if (retInfo.getCode().equals("101")) {
					// Code "101" gets an already-registered toast whose wording depends on the
					// account type.
					if (mAccountType == 1) {
						ErrorUtils.showToastLong(this,
								R.string.error_tel_registered,
								retInfo.getCode());
					} else if (mAccountType == 2 || mAccountType == 3) {
						ErrorUtils.showToastLong(this,
								R.string.error_email_registered,
								retInfo.getCode());
					}
				} else if (retInfo.getCode().equals("10000")) {
					ErrorUtils.showToastLong(this,
							R.string.error_login_timeout, retInfo.getCode());
					Utils.loginTimeout(this);
				} else {
					// When checkVersionUpdate returns true, the generic error toast is skipped.
					if (Utils.checkVersionUpdate(this, retInfo)) {
						return;
					}
					ErrorUtils.showToastLong(this, R.string.error_get_auth,
							retInfo.getCode());
				}
			}
		} else if (mCaptchaCheckElement.getAction().equals(action)) {
			if (ret != 0) {
				ErrorUtils.showToastLong(this, R.string.error_failed, describe);
			} else {
				RetVerifyAuth retInfo = mCaptchaCheckElement.getRet();
				// Only a verified code chains the update; the slot that receives mAccount follows
				// the type, as in the Next handler.
				if (retInfo.getCode().equals("000")) {
					if (mAccountType == 1) {
						mUpdateAccountInfoElement.setParams("", mAccount, "",
								"");
					} else if (mAccountType == 2) {
						mUpdateAccountInfoElement.setParams("", "", mAccount,
								"");
					} else if (mAccountType == 3) {
						mUpdateAccountInfoElement.setParams("", "", "",
								mAccount);
					}
					mLoadingDialog.show();
					mHttpDownload.downloadTask(mUpdateAccountInfoElement);
				} else if (retInfo.getCode().equals("112")) {
					// Codes "112" and "113" get separate toasts for a wrong code and an expired
					// code.
					ErrorUtils.showToastLong(this, R.string.error_code_error,
							retInfo.getCode());
				} else if (retInfo.getCode().equals("113")) {
					ErrorUtils.showToastLong(this,
							R.string.error_code_timeout, retInfo.getCode());
				} else if (retInfo.getCode().equals("10000")) {
					ErrorUtils.showToastLong(this,
							R.string.error_login_timeout, retInfo.getCode());
					Utils.loginTimeout(this);
				} else {
					if (Utils.checkVersionUpdate(this, retInfo)) {
						return;
					}
					ErrorUtils.showToastLong(this,
							R.string.error_verify_auth, retInfo.getCode());
				}
			}
		} else if (mUpdateAccountInfoElement.getAction().equals(action)) {
			if (ret != 0) {
				ErrorUtils.showToastLong(this, R.string.error_failed, describe);
			} else {
				RetUpdatePersonalInfo retInfo = mUpdateAccountInfoElement
						.getRet();
				if (retInfo.getCode().equals("000")) {
					Intent data = new Intent();
					data.putExtra("ACCOUNT", mAccount);
					setResult(1, data);
					finish();
				} else if (retInfo.getCode().equals("10000")) {
					ErrorUtils.showToastLong(this,
							R.string.error_login_timeout, retInfo.getCode());
					Utils.loginTimeout(this);
				} else {
					if (Utils.checkVersionUpdate(this, retInfo)) {
						return;
					}
					ErrorUtils.showToastLong(this, R.string.error_bind,
							retInfo.getCode());
				}
			}
		}
	}

	/**
	 * Enables Next only when every mFlag entry is true; for example, an entered email sets index
	 * 0, and index 1 is already preset true.
	 */
	private void checkNext() {
		boolean flag = true;
		for (int i = 0; i < mFlag.length; i++) {
			if (mFlag[i] == false) {
				flag = false;
				break;
			}
		}
		btn_next.setEnabled(flag);
	}

	/**
	 * Called only from the account watcher for a phone number, so typing never enables the code
	 * button for the email types.
	 */
	private void checkGetAuth() {
		btn_getauth.setEnabled(mFlag[0] && !isCounting);
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so it no longer updates btn_getauth after the screen is destroyed.
		mTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Ties one EditText to the mFlag slot given by mIndex and re-evaluates the buttons after every
	 * edit.
	 */
	public class MyTextWatcher implements TextWatcher {

		private int mIndex;

		public MyTextWatcher(int index) {
			mIndex = index;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().trim().equals("")) {
				mFlag[mIndex] = false;
			} else {
				mFlag[mIndex] = true;
			}
			// For a phone number the account slot needs exactly 11 characters after trimming, so a
			// 10-character entry keeps both buttons off; checkGetAuth runs only on this path.
			if (mIndex == 0 && mAccountType == 1) {
				if (s.toString().trim().length() != 11) {
					mFlag[mIndex] = false;
				}
				checkGetAuth();
			}
			// Runs after every edit in either field, so clearing the code disables Next again.
			checkNext();
		}

	}

}
