/*
 * Lets a user set a password either while registering or when resetting it, with the mode taken
 * from the REGISTER intent extra. The two text watchers and the agreement checkbox write into
 * mFlag, and checkNext reads it to enable or disable the submit button. On submit the input is
 * validated; registration forwards account, type and password to ProjectActivity, while a reset
 * sends mRegisterElement through HttpDownload, whose result comes back in onDownloadFinished. A
 * successful reset calls autoLogin, and the one-shot LoginModel listener saves the password and
 * opens HomeActivity.
 */
package com.evritor.workform;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evritor.models.LoginModel;
import com.evritor.models.LoginModel.LoginStatusChangedListener;
import com.evritor.workform.data.RetLogin;
import com.evritor.workform.data.RetRegistger;
import com.evritor.workform.dialog.LoadingDialog;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.download.HttpDownload.OnDownloadFinishedListener;
import com.evritor.workform.download.LoginElement;
import com.evritor.workform.download.RegisterElement;
import com.evritor.workform.home.HomeActivity;
import com.evritor.workform.utils.ActivityUtils;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.Utils;
import com.zhzy.server.R;

public class PasswordActivity extends SwipeBackActivity implements OnDownloadFinishedListener{
	private Context mContext;
	
	private TextView tv_agreement;
	private CheckBox cb_agreement;
	private LinearLayout lly_agreement;
	private Button btn_commit;
	private EditText et_pwd;
	private EditText et_confirm;
	
	/**
	 * Defaults to true, so a missing intent or missing extra gives registration mode.
	 */
	private boolean isRegister;
	private String mAccount;
	/**
	 * Compared with "1" and "2" in submit to decide whether mAccount goes in the first or second
	 * account slot of the reset request.
	 */
	private String mAccountType;
	private String mPasscode;
	private String mConfirm;	
	
	// Input state flags: password filled, confirmation filled, agreement checked
	private boolean[] mFlag = {false, false, false};
	
	private HttpDownload mHttpDownload;
	private RegisterElement mRegisterElement;
	private LoginElement mLoginElement;
	private LoadingDialog mLoadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is set; the custom title
		// layout is then applied by setFeatureInt after setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar_normal);           
		mContext = this;
		isRegister = true;
		Intent intent = getIntent();
		if(intent != null) {
			isRegister = intent.getBooleanExtra("REGISTER", true);
			mAccount = intent.getStringExtra("ACCOUNT");
			mAccountType = intent.getStringExtra("TYPE");
		}
		inintTitleBar();
		init();
	}	
	
	private void inintTitleBar() {		
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		Button btn_back = (Button)findViewById(R.id.btn_back);	
		if(isRegister) {
			tv_title.setText(getResources().getString(R.string.password_title));
		} else {
			tv_title.setText(getResources().getString(R.string.password_reset));
		}
		
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {	
				finish();
			}
		});
	}
	
	private void init() {		
		et_pwd = (EditText) findViewById(R.id.et_password);
		et_confirm = (EditText) findViewById(R.id.et_confirm);
		btn_commit = (Button) findViewById(R.id.btn_submit);
		lly_agreement = (LinearLayout) findViewById(R.id.id_agreement);
		cb_agreement = (CheckBox) findViewById(R.id.cb_agreement);
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		btn_commit.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				submit();
			}	
		});
		
		tv_agreement.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PasswordActivity.this, AgreementActivity.class);
				startActivity(intent);
			}
		});
		
		// The agreement row and its checkbox only matter for registration, so they are hidden on
		// reset and checkNext skips their flag.
		if(isRegister) {
			lly_agreement.setVisibility(View.VISIBLE);
			btn_commit.setText(getResources().getString(R.string.password_next));
		} else {
			lly_agreement.setVisibility(View.GONE);
			btn_commit.setText(getResources().getString(R.string.password_submit));
		}
		
		mLoadingDialog = new LoadingDialog(mContext);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mHttpDownload = new HttpDownload(this);
		
		mRegisterElement = new RegisterElement();
		// Passed the inverse of isRegister, so the element is flagged true for a password reset.
		mRegisterElement.setType(!isRegister);
		
		mLoginElement = new LoginElement();
		mLoginElement.setFixedParams(Utils.getVersionName(this));
		
		// Starts disabled and is only enabled by checkNext once the watchers and checkbox report
		// every required input as filled.
		btn_commit.setEnabled(false);		
		et_pwd.addTextChangedListener(new MyTextWatcher(0));
		et_confirm.addTextChangedListener(new MyTextWatcher(1));
		
		cb_agreement.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mFlag[2] = isChecked;
				checkNext();
			}
		});
	}
	
	
	private void submit() {
		
		// Both values are trimmed first, so " abc123 " is checked and stored as "abc123" (6
		// characters, accepted).
		mPasscode = et_pwd.getText().toString().trim();
		mConfirm = et_confirm.getText().toString().trim();
		
		if(mPasscode == null || mPasscode.equals("") || mConfirm == null) {
			
			ErrorUtils.showToastLong(this, R.string.password_pwd_none, null);
			return;
		}
		
		// Accepts 6 to 12 characters with no space, e.g. "abc12" (5) and "abc 123" (inner space)
		// are both rejected.
		if(mPasscode.length() <6 || mPasscode.length() >12 || mPasscode.contains(" ")) {
			
			ErrorUtils.showToastLong(this, R.string.password_pwd_format, null);
			return;
		}
		
		if(!mPasscode.equals(mConfirm)) {
			
			ErrorUtils.showToastLong(this, R.string.password_pwd_different, null);
			return;
		}
		
		// Registration sends nothing here; the password travels to ProjectActivity with
		// ACTION_TYPE 1 and the request happens later.
		if(isRegister) {
			if(!cb_agreement.isChecked()) {
				ErrorUtils.showToastLong(this, R.string.password_agree_tos, null);
				return;
			}	
			Intent intent = new Intent(this, ProjectActivity.class);
			intent.putExtra("ACTION_TYPE", 1);
			intent.putExtra("ACCOUNT", mAccount);
			intent.putExtra("TYPE", mAccountType);
			intent.putExtra("PASSWORD", mPasscode);
			startActivity(intent);
		}else {
			mLoadingDialog.show();
			if(mAccountType.equals("1")) {
				mRegisterElement.setParams(mAccount, "", mPasscode, mAccountType);
			} else if(mAccountType.equals("2")){
				mRegisterElement.setParams("", mAccount, mPasscode, mAccountType);
			}
			mHttpDownload.downloadTask(mRegisterElement);
		}		
	}

	@Override
	public void onDownloadFinished(String action, int ret, String describe) {
		LogUtils.d("Download", "finished:" + action + "," + ret + "," + describe);
		mLoadingDialog.dismiss();
		if(ret != 0){
			ErrorUtils.showToastLong(this, R.string.error_failed, describe);
		} else if(mRegisterElement.getAction().equals(action)){
			//注册
			RetRegistger mRetRegistger = mRegisterElement.getRet();
			// "000" means success and leads to autoLogin; "101" gets its own message; other codes
			// go to checkVersionUpdate, and the generic error toast is shown only when that
			// returns false.
			if(mRetRegistger.getCode().equals("000")){
				if(isRegister){
					ErrorUtils.showToastShort(this, R.string.password_register_ok, null);
				} else {
					ErrorUtils.showToastShort(this, R.string.password_reset_ok, null);
				}
				autoLogin();
			} else if(mRetRegistger.getCode().equals("101")){
				ErrorUtils.showToastLong(this, R.string.error_tel_exsit, mRetRegistger.getCode());
			} else if(!Utils.checkVersionUpdate(this, mRetRegistger)){
				ErrorUtils.showToastLong(this, R.string.error_password, mRetRegistger.getCode());
			}
		} else if(mLoginElement.getAction().equals(action)){
			//登录
			RetLogin mRetLogin = mLoginElement.getRet();
			// On "000" the login info is cached and the password plus the two private values are
			// saved before leaving for the home screen; "100" is reported as a wrong user or
			// password.
			if(mRetLogin.getCode().equals("000")){
				CacheUtils.setLoginInfo(mRetLogin.getLoginInfo());
				Utils.savePassword(this, mAccount,mPasscode);
				Utils.savePassCode(this, mRetLogin.getLoginInfo().getPrivateVal(), mRetLogin.getLoginInfo().getPrivateNum());
				gotoHomePage();
			} else if(mRetLogin.getCode().equals("100")){
				ErrorUtils.showToastLong(this, R.string.error_user_or_pwd, mRetLogin.getCode());
			} else if(!Utils.checkVersionUpdate(this, mRetLogin)){
				ErrorUtils.showToastLong(this, R.string.error_login, mRetLogin.getCode());
			}
		}
	}
	
	
	public void gotoHomePage(){
		// Calls exitAllExcept on this activity before starting HomeActivity, then finishes itself
		// as well.
		ActivityUtils.getInstance().exitAllExcept(this);
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}
	
	public void autoLogin(){		
		mLoadingDialog.show();
		// The listener is added before login starts so the status change it produces is not
		// missed.
		LoginModel.getInstance().addLoginStatusChangedListener(listener);
		LoginModel.getInstance().login(mAccount, mPasscode, false);
	}
	
	//登录状态监听函数
	private LoginStatusChangedListener listener = new LoginStatusChangedListener() {
		@Override
		public void onLoginStatusChanged(int previous, int current, String describe) {
			// Removes itself on the first callback, making it one-shot so a later login status
			// change cannot reopen the home screen from this activity.
			LoginModel.getInstance().removeLoginStatusChangedListener(listener);
			if(LoginModel.getInstance().isLogin()){
				mLoadingDialog.dismiss(); 
				//登录成功保存用户名密码
				Utils.savePassword(PasswordActivity.this, mAccount, mPasscode);
				gotoHomePage();
			} else {
				mLoadingDialog.dismiss();
				// Chooses the toast by comparing describe with the localized error_user_or_pwd
				// text; a match is shown with code "100", anything else with "0".
				String errorCode = getString(R.string.error_user_or_pwd);	
				if(errorCode.equals(describe)){
					ErrorUtils.showToastLong(PasswordActivity.this, R.string.error_user_or_pwd, "100");
				}else {
					ErrorUtils.showToastLong(PasswordActivity.this, R.string.error_login, "0");
				}
			}
		}		
	};

	private void checkNext(){
		boolean isNext = true;
		// Checks all three flags in registration mode but only the first two on reset, e.g. a
		// reset with both fields non-blank enables the button even when the checkbox is unchecked.
		int length = isRegister ? mFlag.length : 2;
		for(int i = 0; i < length; i++){
			if(!mFlag[i]){
				isNext = false;
				break;
			}
		}
		
		btn_commit.setEnabled(isNext);
	}
	
	/**
	 * Each instance writes a single mFlag slot: index 0 for the password field, 1 for the
	 * confirmation field.
	 */
	public class MyTextWatcher implements TextWatcher{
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
			// Whitespace-only text counts as empty, matching the trim applied in submit.
			if(s.toString().trim().equals("")){
				mFlag[mIndex] = false;
			} else {
				mFlag[mIndex] = true;
			}
			checkNext();
		}
	}
}
