/*
 * A feedback form with a live character counter. The submit button is enabled only while the field
 * has text. On submit, the trimmed text is sent through a FeedbackElement whose user id, user name
 * and token were set once from CacheUtils at init. A successful reply shows a toast and closes the
 * screen.
 */
package com.evritor.workform;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evritor.workform.data.RetBase;
import com.evritor.workform.dialog.LoadingDialog;
import com.evritor.workform.download.FeedbackElement;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.Utils;
import com.zhzy.server.R;

/**
 * 使用帮助
 */
public class PassCodeHelpActivity extends SwipeBackActivity implements
		HttpDownload.OnDownloadFinishedListener {
	private EditText et_suggest;
	private Button btn_submit;
	private TextView tvCount;
	private FeedbackElement mFeedbackElement;
	private HttpDownload mHttpDownload;
	private LoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pass_code_help);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_normal);
		initTitleBar();
		init();
	}

	/**
	 * 初始化标题
	 */
	private void initTitleBar() {
		TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
		Button btn_back = (Button) this.findViewById(R.id.btn_back);
		tv_title.setText("使用帮助");
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PassCodeHelpActivity.this.finish();
			}
		});
	}

	private void init() {
		et_suggest = (EditText) findViewById(R.id.et_suggest);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tvCount = (TextView) findViewById(R.id.tv_count);
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				submit();
			}
		});

		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mHttpDownload = new HttpDownload(this);
		mFeedbackElement = new FeedbackElement();

		// These fixed parameters are read once, when the screen opens. getLoginInfo() is
		// dereferenced directly, so a cached login has to exist before this activity starts.
		mFeedbackElement.setFixedParams(CacheUtils.getUserId(), CacheUtils
				.getLoginInfo().getUserName(), CacheUtils.getToken());
		et_suggest.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence text, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable text) {
				String string = text.toString();
				// The counter shows the raw length, including spaces. For example, "hello" gives
				// "5/500" and enables submit, and an empty field gives "0/500" and disables it.
				if (TextUtils.isEmpty(string)) {
					btn_submit.setEnabled(false);
					tvCount.setText("0/500");
				} else {
					btn_submit.setEnabled(true);
					tvCount.setText(string.length() + "/500");
				}
			}
		});
		// The watcher only fires when the text changes, so the button has to start disabled by
		// hand.
		btn_submit.setEnabled(false);
	}

	private void submit() {
		String suggest = et_suggest.getText().toString().trim();
		// Text made only of whitespace still enables the button, but trimming turns it into "", so
		// it is rejected here with a toast.
		if (suggest == null || suggest.equals("")) {
			ErrorUtils.showToastLong(this, "请输入您的建议!", null);
			return;
		}
		mFeedbackElement.setParams(suggest);
		mLoadingDialog.show();
		mHttpDownload.downloadTask(mFeedbackElement);

	}

	@Override
	public void onDownloadFinished(String action, int ret, String describe) {
		Log.d("Download", "finished:" + action + "," + ret + "," + describe);
		// The dialog is dismissed before the action is checked, and any transport failure shows a
		// toast whatever action it came from.
		mLoadingDialog.dismiss();
		if (ret != 0) {
			ErrorUtils.showToastLong(this, R.string.error_failed, describe);
		} else {
			if (mFeedbackElement.getAction().equals(action)) {
				RetBase retBase = mFeedbackElement.getRet();
				if (retBase.getCode().equals("000")) {
					ErrorUtils.showToastLong(this, R.string.info_feedback_ok,
							null);
					// Closes the form only on success. On failure the screen stays open so the
					// text can be sent again.
					this.finish();
				} else if (retBase.getCode().equals("10000")) {
					ErrorUtils.showToastLong(this, R.string.error_login_timeout, retBase.getCode());
					Utils.loginTimeout(this);
				} else {
					ErrorUtils.showToastLong(this, R.string.error_feedback,
							retBase.getCode());
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		mHttpDownload.clear();
		// Clears the downloader and drops the reference before the activity is destroyed.
		mHttpDownload = null;
		super.onDestroy();
	}

}
