/*
 * Lets the user attach an express company and tracking number to a ticket and submit it. The
 * ticket code and action arrive in the launching intent. The company comes back from
 * ExpressCompanyListActivity (request 0), and the number is typed or scanned through
 * CaptureActivity (request 1). Each path updates mFlag and calls checkButton, which keeps submit
 * disabled until both are set. submit sends everything in one TicketOperateElement, and
 * onDownloadFinished handles the server code.
 */
package com.evritor.workform.express;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evritor.qrcode.activity.CaptureActivity;
import com.evritor.workform.SwipeBackActivity;
import com.evritor.workform.data.RetBase;
import com.evritor.workform.data.RetExpressCompanyList;
import com.evritor.workform.dialog.LoadingDialog;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.download.TicketOperateElement;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.Utils;
import com.zhzy.server.R;

public class InputExpressActivity extends SwipeBackActivity implements HttpDownload.OnDownloadFinishedListener{

	private View v_express_company;
	private EditText et_express_number;
	private Button btn_scan;
	private Button btn_submit;
	private TextView tv_express_company;
	// [0]: company selected, [1]: express number entered
	private boolean mFlag[] = {false,false};
	private LoadingDialog mLoadingDialog;

	private HttpDownload mHttpDownload;
	private TicketOperateElement mTicketOperateElement;
	private RetExpressCompanyList.ExpressCompanyInfo mExpressCompanyInfo;
	private String mTicketAction;
	private String mTicketCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(android.view.Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_express);
		getWindow().setFeatureInt(android.view.Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_normal);	
		// Both extras are passed unchanged to the ticket request in submit; a missing extra yields
		// null.
		mTicketCode = getIntent().getStringExtra("TICKET_CODE");
		mTicketAction = getIntent().getStringExtra("TICKET_ACTION");
		inintTitleBar();
		init();
		initData();
	}   

	private void inintTitleBar(){
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		Button btn_back = (Button)findViewById(R.id.btn_back);
		tv_title.setText("录入快递单");
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputExpressActivity.this.finish();
			}
		});
	}

	private void init(){
		v_express_company = findViewById(R.id.id_express_company);
		tv_express_company = (TextView)findViewById(R.id.tv_express_company);
		et_express_number = (EditText)findViewById(R.id.et_express_number);
		btn_scan = (Button)findViewById(R.id.btn_scan);
		btn_submit = (Button)findViewById(R.id.btn_submit);
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mHttpDownload = new HttpDownload(this);
		mTicketOperateElement = new TicketOperateElement();
		// Request code 0 marks the company picker in onActivityResult.
		v_express_company.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InputExpressActivity.this,
						ExpressCompanyListActivity.class);
				startActivityForResult(intent, 0);  
			}
		});
		et_express_number.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only input counts as empty, so typing "  " clears the flag and
				// disables submit.
				if(s.toString().trim().equals("")){
					mFlag[1] = false;
				}else{
					mFlag[1] = true;
				}
				checkButton();
			}
		});
		// Submit starts disabled because neither flag is set yet.
		btn_submit.setEnabled(false);
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
		btn_scan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scanExpressNumber();
			}
		});
	}

	private void initData(){
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the company picker and 1 the scanner, matching the two
		// startActivityForResult calls.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			if (data != null) {
				mExpressCompanyInfo = (RetExpressCompanyList.ExpressCompanyInfo) data
						.getSerializableExtra("EXPRESSCOMPANYINFO");
				if (mExpressCompanyInfo != null) {
					mFlag[0] = true;
					tv_express_company.setText(mExpressCompanyInfo.getDeliveryName());
				}
			}
			// Runs even when no company came back, so the button state is refreshed every time the
			// picker closes with RESULT_OK.
			checkButton();
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			// setText fires the text watcher, which sets the flag from the scanned text. The flag
			// is then forced true, and a blank scan is still stopped by the empty check in submit.
			et_express_number.setText(scanResult);
			mFlag[1] = true;
			checkButton();
		}
	}
	
	private void checkButton(){
		// Disables at the first unset flag; with {true, false} it returns at index 1, and the
		// button is enabled only when every flag is true.
		for(int i=0;i<mFlag.length;i++){
			if(!mFlag[i]){
				btn_submit.setEnabled(false);
				return;
			}
		}
		btn_submit.setEnabled(true);
	}
	
	private void submit(){
		String number = et_express_number.getText().toString().trim();
		// Checked again because the scanner path sets the number flag without looking at the text.
		if(number == null || number.equals("")){
			ErrorUtils.showToastLong(this, "请输入快递单号", null);
			return;
		}
		if(mExpressCompanyInfo == null){
			ErrorUtils.showToastLong(this, "请选择快递公司", null);
			return;
		}
		// The dialog is shown before the request starts and is closed in onDownloadFinished.
		mLoadingDialog.show();
		mTicketOperateElement.setParams(mTicketAction, mTicketCode);
		mTicketOperateElement.setExtraParams2(mExpressCompanyInfo.getDeliveryCode(), mExpressCompanyInfo.getDeliveryName()
				, number);
		mHttpDownload.downloadTask(mTicketOperateElement);
	}

	@Override
	public void onDownloadFinished(String action, int ret, String describe) {
		LogUtils.d("Download", "finished:" + action +"," + ret + "," + describe);
		// Dismissed for any finished download, before the action check, so the dialog does not
		// stay up after a reply.
		mLoadingDialog.dismiss();
		if(mTicketOperateElement.getAction().equals(action)){
			if(ret != 0){
				ErrorUtils.showToastLong(this, R.string.error_failed, describe);
			}else{
				RetBase retTicketAction = mTicketOperateElement.getRet();
				if(retTicketAction.getCode().equals("000")){
					ErrorUtils.showToastLong(this, R.string.info_ticket_action_ok, null);
					// Success is reported with result code 10, not RESULT_OK, so the caller must
					// check for 10.
					setResult(10);
					this.finish();
				} else if(retTicketAction.getCode().equals("10000")){
					ErrorUtils.showToastLong(this, R.string.error_login_timeout, retTicketAction.getCode());
					Utils.loginTimeout(this);
				}else if(!Utils.checkVersionUpdate(this, retTicketAction)){
					String error = retTicketAction.getDescribe();
					if(error == null || error.equals("")){
						ErrorUtils.showToastLong(this, R.string.error_ticket_action, retTicketAction.getCode());
					}else{
						ErrorUtils.showToastLong(this, error, retTicketAction.getCode());
					}
				}
			}
		}
	}

	private void scanExpressNumber(){
		Intent openCameraIntent = new Intent(this, CaptureActivity.class);
		// Request code 1 routes the scanner's "result" extra into the number field in
		// onActivityResult.
		startActivityForResult(openCameraIntent, 1);
	}

}
