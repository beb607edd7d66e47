/*
 * Screen for transferring the order identified by mWoId to another user. The user types a reason
 * and picks a recipient in TurnListActivity, and submit sends the id, the current user id, the
 * recipient id and the reason through TurnElement and HttpDownload. The submit button stays
 * disabled until both entries of mFlag are set, one by the text watcher and one by
 * onActivityResult; checkButton recomputes the button state after each change. The reply arrives
 * asynchronously in onDownloadFinished, which closes the loading dialog and, on success, returns
 * RESULT_OK to the caller.
 */
package com.evritor.workform.turn;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evritor.workform.SwipeBackActivity;
import com.evritor.workform.data.RetBase;
import com.evritor.workform.data.RetTurnList.TurnUserInfo;
import com.evritor.workform.dialog.LoadingDialog;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.download.HttpDownload.OnDownloadFinishedListener;
import com.evritor.workform.download.TurnElement;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.Utils;
import com.zhzy.server.R;

public class TurnActivity extends SwipeBackActivity implements OnDownloadFinishedListener {
	
	private EditText et_cause;
	private View v_turn;
	private TextView tv_turn;
	private Button btn_submit;
	
	// 输入参数
	private String mWoId;
	// 提交
	private TurnElement mTurnElement;
	private TurnUserInfo mTurnUserInfo;
	// 控制
	private HttpDownload mHttpDownload;
	/**
	 * mFlag[0] becomes true when the reason field holds non-blank text, and mFlag[1] once a
	 * recipient is picked. Both must be true for submit to be enabled.
	 */
	private boolean mFlag[] = {false, false};
	
	//非阻塞对话框
	private LoadingDialog mLoadingDialog;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    // Window features must be requested before setContentView. The custom title layout can
	    // only be set after the content view exists.
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 启用自定义的标题栏
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_turn);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_normal);
	    // 取值
	    mWoId = getIntent().getStringExtra("TICKET_CODE");
	    
	    initTitleBar();
		init();
    }
	
	private void initTitleBar() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		Button btn_back = (Button) findViewById(R.id.btn_back);
		
		tv_title.setText(getResources().getString(R.string.title_turn));
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void init() {
		et_cause = (EditText) findViewById(R.id.et_cause);
		v_turn = findViewById(R.id.id_turn);
		tv_turn = (TextView) findViewById(R.id.tv_turn);
		btn_submit = (Button) findViewById(R.id.btn_commit);
		btn_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mHttpDownload = new HttpDownload(this);
		mTurnElement = new TurnElement();
		
		// Starts disabled because neither flag is set yet.
		btn_submit.setEnabled(false);
		et_cause.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text counts as empty, matching the trim done in submit.
				if(s.toString().trim().equals("")) {
					mFlag[0] = false;
				} else {
					mFlag[0] = true;
				}
				checkButton();
			}
		});
		v_turn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TurnActivity.this, TurnListActivity.class);
				intent.putExtra("TICKET_CODE", mWoId);
				// onActivityResult reads the picked recipient only for request code 0.
				startActivityForResult(intent, 0);
			}
		});
	}
	
	private void submit() {
		String suggest = et_cause.getText().toString().trim();
		// Checks both inputs again and shows a toast instead of sending when either is missing.
		if(suggest == null || suggest.equals("")) {
			ErrorUtils.showToastLong(this, "请输入转单事由", null);
			return;
		}
		if(mTurnUserInfo == null) {
			ErrorUtils.showToastLong(this, "请选择转单人", null);
			return;
		}
		// 提交
		mTurnElement.setParams(mWoId, CacheUtils.getUserId(), mTurnUserInfo.getId(), suggest);
		mLoadingDialog.show();
		mHttpDownload.downloadTask(mTurnElement);
	}
	
	@Override
	public void onDownloadFinished(String action, int ret, String describe) {
		LogUtils.d("Download","finished:"+action+","+ret+","+describe);
		mLoadingDialog.dismiss();
		// 提交
		if(ret != 0) {
			ErrorUtils.showToastLong(this, R.string.error_failed, describe);
		} else {
			// Only the callback for this element's action is handled.
			if(mTurnElement.getAction().equals(action)) {
				RetBase retCommon = mTurnElement.getRet();
				// Code "000" shows the success toast and returns RESULT_OK. Code "10000" runs the
				// login-timeout flow. Any other code goes to checkVersionUpdate first and is shown
				// as a generic error only when that returns false.
				if(retCommon.getCode().equals("000")) {
					ErrorUtils.showToastLong(this, R.string.info_turn_ok, null);
					setResult(RESULT_OK);
					finish();
				}else if (retCommon.getCode().equals("10000")) {
					ErrorUtils.showToastLong(this, R.string.error_login_timeout, retCommon.getCode());
					Utils.loginTimeout(this);
				} else {
					if(!Utils.checkVersionUpdate(this, retCommon)) {
						ErrorUtils.showToastLong(this, R.string.error_common, retCommon.getCode());
					}
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns a non-OK result, so the current recipient and button state are
		// left untouched.
		if(requestCode == 0 && resultCode == RESULT_OK) {
			if(data != null) {
				mTurnUserInfo = (TurnUserInfo) data.getSerializableExtra("TURNUSERINFO");
				if(mTurnUserInfo != null) {
					mFlag[1] = true;
					tv_turn.setText(mTurnUserInfo.getUserName());
				}
			}
			// checkButton runs even when no user came back in the data.
			checkButton();
		}
	}
	
	private void checkButton() {
		// The first false flag disables the button and returns early. The button is enabled only
		// when every flag is true.
		for(int i = 0; i < mFlag.length; i++) {
			if(!mFlag[i]) {
				btn_submit.setEnabled(false);
				return;
			}
		}
		btn_submit.setEnabled(true);
	}
	
}
