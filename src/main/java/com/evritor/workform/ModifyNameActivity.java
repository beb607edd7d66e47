/*
 * Edits the user's name, starting from the value passed in the NAME extra. The button is enabled
 * only while the trimmed text is non-empty and differs from that value. A click checks the name
 * again, shows a loading dialog and sends the update request. A "000" reply returns the new name
 * to the caller and closes the screen; other replies show an error or handle a login timeout.
 */
package com.evritor.workform;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evritor.workform.data.RetUpdatePersonalInfo;
import com.evritor.workform.dialog.LoadingDialog;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.download.UpdatePersonInfoElement;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.Utils;
import com.zhzy.server.R;

public class ModifyNameActivity extends SwipeBackActivity implements
		HttpDownload.OnDownloadFinishedListener {
	private EditText et_name;
	private Button btn_next;
	private LoadingDialog mLoadingDialog;
	private HttpDownload mHttpDownload;
	private UpdatePersonInfoElement mUpdatePersonInfoElement;
	private String mPrevName;
	/**
	 * Trimmed name set by getAccount and returned in the result intent once the server accepts it.
	 */
	private String mName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Custom title must be requested before setContentView, and its layout set afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_name);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_normal);
		Intent intent = getIntent();
		if (intent != null) {
			mPrevName = intent.getStringExtra("NAME");
		}
		initTitleBar();
		init();
	}
	
	private void initTitleBar() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		Button btn_back = (Button) findViewById(R.id.btn_back);
		
		tv_title.setText("姓名");
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void init() {
		btn_next = (Button) findViewById(R.id.btn_next);
		et_name = (EditText) findViewById(R.id.et_name);
		
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getAccount()) {
					// Only the middle parameter carries the new name; the other two are left
					// empty.
					mUpdatePersonInfoElement.setParams("", mName, "");
					mLoadingDialog.show();
					mHttpDownload.downloadTask(mUpdatePersonInfoElement);
				}
			}
		});
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mHttpDownload = new HttpDownload(this);
		mUpdatePersonInfoElement = new UpdatePersonInfoElement();
		// Id and token come from the cached login info, so this screen needs a completed login.
		mUpdatePersonInfoElement.setFixedParams(CacheUtils.getLoginInfo().getId(),
				CacheUtils.getLoginInfo().getToken());
		// Text is set before the watcher is added, so the watcher does not react to it; the button
		// is disabled explicitly just below.
		et_name.setText(mPrevName);
		et_name.setSelection(et_name.getText().length());
		btn_next.setEnabled(false);
		et_name.addTextChangedListener(new TextWatcher() {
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
				String str = s.toString().trim();
				// Comparison uses trimmed text, e.g. with a previous name "Li", typing "Li " still
				// leaves the button disabled.
				if (str.equals("") || str.equals(mPrevName)) {
					btn_next.setEnabled(false);
				} else {
					btn_next.setEnabled(true);
				}
			}
		});
	}
	
	/**
	 * 判断姓名是否有效且已修改
	 */
	private boolean getAccount() {
		// Stores the trimmed name in mName as a side effect, which the request and the result
		// handler both use.
		mName = et_name.getText().toString().trim();
		if (mName == null || mName.equals("")) {
			ErrorUtils.showToastLong(this, R.string.info_name_none, null);
			return false;
		} else {
			if (mName.equals(mPrevName)) {
				ErrorUtils.showToastLong(this, R.string.info_name_not_change, null);
				return false;
			} else {
				return true;
			}
		}
	}

	@Override
	public void onDownloadFinished(String action, int ret, String err_msg) {
		LogUtils.d("Download", "finished:"+action+","+ret+","+err_msg);
		// Dismissed first, so the loading dialog closes on every outcome, including failures.
		mLoadingDialog.dismiss();
		if (ret != 0) {
			ErrorUtils.showToastLong(this, R.string.error_failed, err_msg);
		} else if (mUpdatePersonInfoElement.getAction().equals(action)) {
			RetUpdatePersonalInfo res = mUpdatePersonInfoElement.getRet();
			if (res.getCode().equals("000")) {
				Intent intent = new Intent();
				intent.putExtra("NAME", mName);
				// Result code 1 with a NAME extra tells the caller that the name was changed.
				setResult(1, intent);
				this.finish();
			} else if (res.getCode().equals("10000")) {
				ErrorUtils.showToastLong(this, R.string.error_login_timeout, res.getCode());
				Utils.loginTimeout(this);
			} else if (!Utils.checkVersionUpdate(this, res)) {
				ErrorUtils.showToastLong(this, R.string.error_save, res.getCode());
			}
		}
	}
}
