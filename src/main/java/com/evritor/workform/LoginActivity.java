/*
 * Login screen. It checks that the trimmed account and password are not empty, shows a progress
 * dialog, and starts LoginModel's login with a one-shot status listener. On success it saves the
 * credentials, the login flag and the pass code from the cached login info, then replaces itself
 * with HomeActivity; on failure it toasts the describe text. Both the register link and the
 * forgot-password link open RegisterActivity, told apart by the REGISTER extra.
 */
package com.evritor.workform;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evritor.models.LoginModel;
import com.evritor.workform.data.RetLogin;
import com.evritor.workform.dialog.LoadingDialog;
import com.evritor.workform.home.HomeActivity;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.Utils;
import com.zhzy.server.R;

/**
 * 登录：账号密码登录，或去注册、找回密码
 */
public class LoginActivity extends BaseActivity {
	private EditText et_account;
	private EditText et_password;
	private LoadingDialog mLoadingDialog;
	private String mAccount;
	/**
	 * The submitted values are kept in fields, so the listener saves exactly what was sent even if
	 * the boxes are edited meanwhile.
	 */
	private String mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_normal);
		initTitleBar();
		init();
	}

	private void initTitleBar() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.title_login);
		findViewById(R.id.btn_back).setVisibility(View.GONE);
	}

	private void init() {
		et_account = (EditText) findViewById(R.id.et_account);
		et_password = (EditText) findViewById(R.id.et_password);
		Button btn_login = (Button) findViewById(R.id.btn_login);
		TextView tv_register = (TextView) findViewById(R.id.tv_register);
		TextView tv_forget = (TextView) findViewById(R.id.tv_forget);
		mLoadingDialog = new LoadingDialog(this);
		// An outside tap cannot dismiss the dialog; the listener dismisses it when the login
		// status changes.
		mLoadingDialog.setCanceledOnTouchOutside(false);
		// The account box is prefilled from the first element of the saved credentials returned by
		// Utils.getPassword.
		et_account.setText(Utils.getPassword(this)[0]);
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		tv_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoRegister(true);
			}
		});
		tv_forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoRegister(false);
			}
		});
	}

	private void gotoRegister(boolean register) {
		Intent intent = new Intent(this, RegisterActivity.class);
		// true opens the registration flow, and false opens password recovery on the same screen.
		intent.putExtra("REGISTER", register);
		startActivity(intent);
	}

	private void login() {
		mAccount = et_account.getText().toString().trim();
		mPassword = et_password.getText().toString().trim();
		// Both values are trimmed first, so whitespace-only input counts as empty, and leading or
		// trailing spaces are never sent.
		if (mAccount.equals("")) {
			ErrorUtils.showToastLong(this, R.string.register_account_none, null);
			return;
		}
		if (mPassword.equals("")) {
			ErrorUtils.showToastLong(this, R.string.password_pwd_none, null);
			return;
		}
		mLoadingDialog.show();
		// The listener is added before login() is called, so it is in place whenever the status
		// changes.
		LoginModel.getInstance().addLoginStatusChangedListener(listener);
		LoginModel.getInstance().login(mAccount, mPassword, false);
	}

	private LoginModel.LoginStatusChangedListener listener = new LoginModel.LoginStatusChangedListener() {
		@Override
		public void onLoginStatusChanged(int before, int after, String describe) {
			// The listener removes itself on its first callback, so each login attempt handles
			// exactly one status change; the next tap adds it again.
			LoginModel.getInstance().removeLoginStatusChangedListener(listener);
			mLoadingDialog.dismiss();
			// Success is judged by isLogin() rather than by the before and after values.
			if (LoginModel.getInstance().isLogin()) {
				RetLogin.LoginInfo info = CacheUtils.getLoginInfo();
				CacheUtils.setLoginInfo(info);
				Utils.savePassword(LoginActivity.this, mAccount, mPassword);
				Utils.setLoginStatus(LoginActivity.this, true);
				Utils.savePassCode(LoginActivity.this, info.getPrivateVal(), info.getPrivateNum());
				startActivity(new Intent(LoginActivity.this, HomeActivity.class));
				// Finishing keeps the back key on the home screen from returning to login.
				finish();
			} else {
				ErrorUtils.showToastLong(LoginActivity.this, describe, null);
			}
		}
	};
}
