/*
 * Runs a two-step phone check: the user enters an 11-digit mobile number and asks for a code, then
 * submits that code so it can be verified before the password screen opens. Button clicks validate
 * the fields and pass a request element to one shared HttpDownload. Its onDownloadFinished
 * callback tells the two replies apart by action string and branches on the returned code. Text
 * watchers fill a two-slot flag array that enables the buttons, and a 180-second timer blocks
 * resending after a successful send. The REGISTER extra switches the title and request type
 * between registering and password recovery, and is forwarded to the next screen.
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
import android.widget.TextView;

import com.evritor.workform.data.RetGetAuth;
import com.evritor.workform.data.RetVerifyAuth;
import com.evritor.workform.dialog.LoadingDialog;
import com.evritor.workform.download.GetAuthElement;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.download.VerifyAuthElement;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.Utils;
import com.zhzy.server.R;

public class RegisterActivity extends SwipeBackActivity implements
		HttpDownload.OnDownloadFinishedListener {

	private Context mContext;
	private HttpDownload mHttpDownload;
	private LoadingDialog mLoadingDialog;
	private GetAuthElement mGetAuthElement;
	private VerifyAuthElement mVerifyAuthElement;

	private Button btn_getauth;
	private Button btn_next;
	private EditText et_account;
	private EditText et_auth;

	private boolean isRegister;
	private String mAccount;// 输入的账号或手机号
	private String mAccountType;// 1--手机号
	private String mAuthCode;// 验证码
	private boolean isGetAuth;// 验证码是否已获取
	private boolean isCounting;// 重发倒计时中
	/**
	 * Slot 0 is true only when the trimmed account text is exactly 11 characters long; slot 1 is
	 * true when the trimmed code text is non-blank. The next button needs both slots to be true.
	 */
	private boolean[] mFlag = { false, false };// 检查是否可以获取验证码，是否可以下一步

	/**
	 * Counts 180000 ms in steps of 1000 ms. With 42.3 s left, the button reads "42" followed by
	 * the wait text, because the division drops the fraction.
	 */
	private CountDownTimer mTimer = new CountDownTimer(180000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			btn_getauth.setText(millisUntilFinished / 1000
					+ getResources()
							.getString(R.string.register_getauth_wait));
		}

		@Override
		public void onFinish() {
			// Re-enables the button whatever the account field now holds, so a resend stays
			// possible even if the number was edited during the countdown.
			isCounting = false;
			btn_getauth.setEnabled(true);
			btn_getauth.setText(getResources().getString(
					R.string.register_getauth));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The custom title must be requested before setContentView, and its layout can only be set
		// with setFeatureInt after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_normal);
		mContext = this;
		isRegister = true;
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra keeps register mode, the same as the default set just above.
			isRegister = intent.getBooleanExtra("REGISTER", true);
		}

		initTitleBar();
		init();
	}

	private void initTitleBar() {
		TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
		Button btn_back = (Button) this.findViewById(R.id.btn_back);
		if (isRegister) {
			tv_title.setText(getResources().getString(
					R.string.register_title));
		} else {
			tv_title.setText(getResources().getString(
					R.string.password_getpwd));
		}
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void init() {
		btn_getauth = (Button) this.findViewById(R.id.btn_getauth);
		btn_next = (Button) this.findViewById(R.id.btn_next);
		et_account = (EditText) this.findViewById(R.id.et_account);
		et_auth = (EditText) this.findViewById(R.id.et_authcode);
		btn_getauth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getAccount()) {
					mGetAuthElement.setParams(mAccount, mAccountType);
					mLoadingDialog.show();
					mHttpDownload.downloadTask(mGetAuthElement);
					// The button stays disabled until the reply arrives, which blocks a second
					// request; onDownloadFinished turns it back on first and then decides whether
					// the countdown takes over.
					btn_getauth.setEnabled(false);
				}
			}
		});

		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getAccount()) {
					if (!isGetAuth) {
					}

					if (getAuthCode()) {
						mLoadingDialog.show();
						mVerifyAuthElement.setParams(mAccount, mAuthCode);
						mHttpDownload.downloadTask(mVerifyAuthElement);
					}
				}
			}
		});
		
		// These objects are only used by the click handlers above, which cannot fire yet because
		// both buttons start disabled.
		mLoadingDialog=new LoadingDialog(mContext);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mHttpDownload = new HttpDownload(this);
		mGetAuthElement = new GetAuthElement();
		mVerifyAuthElement = new VerifyAuthElement();
		// True means the code is requested for password recovery, not for registration.
		mGetAuthElement.setType(!isRegister);

		isGetAuth = false;
		btn_getauth.setEnabled(false);
		btn_next.setEnabled(false);
		et_account.addTextChangedListener(new MyTextWatcher(0));
		et_auth.addTextChangedListener(new MyTextWatcher(1));
	}

	// 检查并获取此界面的填写信息
	private boolean getAccount() {
		mAccount = et_account.getText().toString().trim();
		if (mAccount == null || mAccount.equals("")) {
			ErrorUtils.showToastLong(this, R.string.register_account_none, null);
			return false;
		}

		// Only mobile numbers are accepted, so the account type sent with both requests is always
		// "1".
		if (Utils.isMobileNO(mAccount)) {
			mAccountType = "1";
		} else {
			ErrorUtils.showToastLong(this, R.string.register_tel_error, null);
			return false;
		}

		return true;
	}

	private boolean getAuthCode() {
		mAuthCode = et_auth.getText().toString().trim();
		if (mAuthCode == null || mAuthCode.equals("")) {
			ErrorUtils.showToastLong(this, R.string.register_code_none, null);
			return false;
		}

		return true;
	}

	private void gotoPasswordPage() {
		Intent intent = new Intent(this, PasswordActivity.class);
		intent.putExtra("REGISTER", isRegister);
		intent.putExtra("ACCOUNT", mAccount);
		intent.putExtra("TYPE", mAccountType);
		startActivity(intent);
	}

	@Override
	public void onDownloadFinished(String action, int ret, String describe) {
		LogUtils.d("Download", "finished:" + action + "," + ret + ","
				+ describe);
		// Both requests share one listener, so the action string decides which element's result is
		// read.
		if (action.equals(mGetAuthElement.getAction())) {
			mLoadingDialog.dismiss();
			btn_getauth.setEnabled(true);
			// A non-zero ret means the request itself failed, and describe is shown; zero means a
			// reply was parsed and its code is checked.
			if (ret != 0) {
				ErrorUtils.showToastLong(this, R.string.error_failed, describe);
			} else {
				RetGetAuth data = mGetAuthElement.getRet();
				if (data.getCode().equals("000")) {
					ErrorUtils.showToastLong(this,R.string.register_send_code_ok, null);
					// The countdown starts only on code "000". Codes 101 and 105 leave the button
					// enabled so the user can retry at once.
					mTimer.start();
					isCounting = true;
					btn_getauth.setEnabled(false);
					isGetAuth = true;
				} else if (data.getCode().equals("101")) {
					ErrorUtils.showToastLong(this, R.string.error_user_exsit, data.getCode());
				} else if (data.getCode().equals("105")) {
					ErrorUtils.showToastLong(this, R.string.error_user_not_exsit, data.getCode());
				} else if (!Utils.checkVersionUpdate(this, data)) {
					ErrorUtils.showToastLong(this, R.string.error_get_auth, data.getCode());
				}
			}
		} else if (action.equals(mVerifyAuthElement.getAction())) {
			mLoadingDialog.dismiss();
			if (ret != 0) {
				ErrorUtils.showToastLong(this, R.string.error_failed, describe);
			} else {
				RetVerifyAuth data = mVerifyAuthElement.getRet();
				if (data.getCode().equals("000")) {

					// The page is given the verified account, its type and the mode, so the
					// password screen works on the same number.
					gotoPasswordPage();
				} else if (data.getCode().equals("112")) {
					ErrorUtils.showToastLong(this, R.string.error_code_error, data.getCode());
				} else if (data.getCode().equals("113")) {
					ErrorUtils.showToastLong(this, R.string.error_code_timeout, data.getCode());
				} else if (!Utils.checkVersionUpdate(this, data)) {
					ErrorUtils.showToastLong(this, R.string.error_verify_auth, data.getCode());
				}
			}
		}
	}

	public class MyTextWatcher implements TextWatcher {

		private int mIndex;

		public MyTextWatcher(int index) {
			mIndex = index;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().trim().equals("")) {
				mFlag[mIndex] = false;
			} else {
				mFlag[mIndex] = true;
			}

			if (mIndex == 0) {
				// After the blank check, an 11-character length is also required, so the code
				// button unlocks only for numbers of that length.
				if(s.toString().trim().length()!=11)
				{
					mFlag[mIndex] = false;
				}
				checkGetAuth();
			}

			checkNext();
		}

	}

	/**
	 * Enables next only when every flag is true; one false slot leaves it disabled.
	 */
	private void checkNext() {
		boolean isChange = true;
		for (int ii = 0; ii < mFlag.length; ii++) {
			if (!mFlag[ii]) {
				isChange = false;
				break;
			}
		}

		btn_next.setEnabled(isChange);
	}

	private void checkGetAuth() {
		// Typing in the account field leaves this button disabled while the resend countdown runs.
		btn_getauth.setEnabled(mFlag[0] && !isCounting);

	}

	@Override
	protected void onDestroy() {
		// Stops the timer so that later ticks do not update the button after the activity is
		// destroyed.
		mTimer.cancel();
		super.onDestroy();
	}
}
