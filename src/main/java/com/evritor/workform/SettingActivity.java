/*
 * Settings screen that shows the app version, a push-notification toggle and whether a Bluetooth
 * printer is connected, and opens the help, terms and printer screens. Tapping the update row
 * sends a version-check request through HttpDownload, and onDownloadFinished reads the reply. If
 * the reply offers a version, onDownloadFinished stores its URL and number in mUrl and mVersion
 * and shows UpdateDialog. Confirming that dialog calls onVersionUpdateClick, which hands mUrl to
 * the system DownloadManager. A version check must therefore finish before a confirm can have a
 * URL to download.
 */
package com.evritor.workform;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evritor.workform.data.RetVersionUpdate;
import com.evritor.workform.dialog.LoadingDialog;
import com.evritor.workform.dialog.UpdateDialog;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.download.VersionUpdateElement;
import com.evritor.workform.printer.BluetoothConnection;
import com.evritor.workform.printer.PrinterActivity;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ConfigUtils;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.PermissionUtils;
import com.evritor.workform.utils.Utils;
import com.igexin.sdk.PushManager;
import com.zhzy.server.R;

public class SettingActivity extends SwipeBackActivity implements HttpDownload.OnDownloadFinishedListener, UpdateDialog.OnVersionUpdateClickListener {
	private LoadingDialog mLoadingDialog;
	private HttpDownload mHttpDownload;
	private VersionUpdateElement mVersionUpdateElement;
	private UpdateDialog mUpdateDialog;
	private TextView tv_version;
	private TextView tv_printer;
	private CheckBox btn_switch;
	
	private String mAppVersion;
	/**
	 * Mirrors the checkbox and the stored 0/1 preference. The click handler flips state from this
	 * field, not from what the CheckBox reports.
	 */
	private boolean mPushSwitch;
	private DownloadManager downloadManager;
	/**
	 * Set only by a check-reply with code "001" or "002", and read when the user confirms the
	 * update dialog.
	 */
	private String mUrl;
	private String mVersion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before the content view is set, or Android rejects the
		// custom title feature.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// The custom title layout is applied only after setContentView, so initTitleBar must run
		// after this line to find tv_title and btn_back.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_normal);
		
		
		initTitleBar();
		
		init();
	}
	
	private void initTitleBar(){
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		Button btn_back = (Button) findViewById(R.id.btn_back);
		tv_title.setText(getResources().getString(R.string.title_setting));
		btn_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void init(){
		
		tv_version = (TextView) findViewById(R.id.tv_about_version);
		btn_switch = (CheckBox) findViewById(R.id.btn_push_switch);
		RelativeLayout rtly_feedback = (RelativeLayout) findViewById(R.id.id_feedback);
		RelativeLayout rtly_tos = (RelativeLayout) findViewById(R.id.id_tos);
		RelativeLayout rtly_update = (RelativeLayout) findViewById(R.id.id_version_up);
		RelativeLayout rtly_printer = (RelativeLayout) findViewById(R.id.id_printer);
		tv_printer = (TextView) findViewById(R.id.tv_printer);
		
		btn_switch.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// A CheckBox toggles itself on click, so setChecked here forces it to agree with
				// mPushSwitch. The choice is then applied to the push SDK and stored as 1 for on
				// or 0 for off.
				if(mPushSwitch == true){
					btn_switch.setChecked(false);
					mPushSwitch = false;
					PushManager.getInstance().turnOffPush(SettingActivity.this);
					Utils.setPushSwitch(SettingActivity.this, 0);
				}else{
					btn_switch.setChecked(true);
					mPushSwitch = true;
					PushManager.getInstance().turnOnPush(SettingActivity.this);
					Utils.setPushSwitch(SettingActivity.this, 1);
				}
			}
		});
		
		rtly_feedback.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, PassCodeHelpActivity.class);
				startActivity(intent);
			}
			
		});
		
		rtly_tos.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, TosActivity.class);
				startActivity(intent);
			}
			
		});
		
		rtly_update.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Fixed params are reset on every tap, so the token is read when the user taps
				// rather than once in init. The loading dialog stays up until onDownloadFinished
				// dismisses it.
				mVersionUpdateElement.setFixedParams(CacheUtils.getToken(), "C4", mAppVersion);
				mLoadingDialog.show();
				mHttpDownload.downloadTask(mVersionUpdateElement);
			}
			
		});
		
		rtly_printer.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, PrinterActivity.class);
				startActivityForResult(intent, 0);
			}
			
		});
		
		// Run once here and again after PrinterActivity returns RESULT_OK.
		setPrinterFlag();
		
		mAppVersion = Utils.getVersionName(this);
		tv_version.setText(getString(R.string.label_version) + mAppVersion );
		
		// A stored value other than 0 or 1 leaves mPushSwitch at its default of false and does not
		// touch the checkbox.
		int onOff = Utils.getPushSwitch(this);
		if(onOff == 0){
			mPushSwitch = false;
			btn_switch.setChecked(false);
		}else if(onOff == 1){
			mPushSwitch = true;
			btn_switch.setChecked(true);
		}
		
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mHttpDownload = new HttpDownload(this);
		mVersionUpdateElement = new VersionUpdateElement();
		mVersionUpdateElement.setFixedParams(CacheUtils.getToken(), "C4", mAppVersion);
		mUpdateDialog = new UpdateDialog(this);
		mUpdateDialog.setOnVersionUpdateClickListener(this);
		
		downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
	}
	
	/**
	 * The loading dialog is dismissed on every callback. A non-zero ret shows the transport error
	 * text in describe. A reply is read only when its action matches the version-check element.
	 */
	public void onDownloadFinished(String action, int ret, String describe) {
		LogUtils.d("Download", "finished:" + action + "," + ret + "," + describe);
		mLoadingDialog.dismiss();
		
		if(ret != 0){
			ErrorUtils.showToastLong(this, R.string.error_failed, describe);
		}else{
			if(mVersionUpdateElement.getAction().equals(action)){
				RetVersionUpdate retVersionUpdate = mVersionUpdateElement.getRet();
				if(retVersionUpdate.getCode().equals("000")){
					ErrorUtils.showToastLong(this, R.string.info_latest_version, null);
				}else if(retVersionUpdate.getCode().equals("001")){
					mUrl = retVersionUpdate.getUrl();
					mVersion = retVersionUpdate.getVersion();
					// Codes "001" and "002" differ only in the dialog type, 0 or 1. Both keep the
					// URL and version for a later confirm.
					mUpdateDialog.setType(0);
					mUpdateDialog.setInfo("V" + retVersionUpdate.getVersion(), getUpdateStr(retVersionUpdate.getList()));
					mUpdateDialog.show();
				}else if(retVersionUpdate.getCode().equals("002")){
					mUrl = retVersionUpdate.getUrl();
					mVersion = retVersionUpdate.getVersion();
					mUpdateDialog.setType(1);
					mUpdateDialog.setInfo("V" + retVersionUpdate.getVersion(), getUpdateStr(retVersionUpdate.getList()));
					mUpdateDialog.show();
				}else if(retVersionUpdate.getCode().equals("10000")){
					ErrorUtils.showToastLong(this, R.string.error_login_timeout, retVersionUpdate.getCode());
					Utils.loginTimeout(this);
				}else{
					ErrorUtils.showToastLong(this, R.string.error_version_update, retVersionUpdate.getCode());
				}
			}
		}
	}
	
	/**
	 * Joins the lines, each followed by a newline: {"a","b"} gives "a\nb\n". A null array gives an
	 * empty string.
	 */
	private String getUpdateStr(String[] str){
		if(str == null){
			return "";
		}
		StringBuffer buff = new StringBuffer();
		for(int i=0; i<str.length; i++){
			buff.append(str[i]);
			buff.append("\n");
		}
		return buff.toString();
	}
	
	/**
	 * Only a positive answer acts. While CacheUtils reports that an update is already running, the
	 * user gets an info toast and no second download is queued.
	 */
	public void onVersionUpdateClick(boolean ok) {
		if(ok == true){
			if(CacheUtils.getVersionUpdating()){
				ErrorUtils.showToastLong(this, R.string.info_version_updating, null);
			}else{
				// Without write-storage permission, nothing is queued and permission is requested
				// with request code 100.
				if (PermissionUtils.hasPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mUrl));   
					// Android 10 起只能下载到标准公共目录
					request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, ConfigUtils.UPDATE_APK_NAME);   
					request.allowScanningByMediaScanner();   
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);   
					// The download is limited to Wi-Fi networks and shows a notification when it
					// completes.
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
					long downloadId = downloadManager.enqueue(request);
					// The id returned by enqueue is stored as a string together with the version.
					// Setting the updating flag makes the next confirm take the info-toast branch
					// above.
					Utils.saveVersionUpdate(this, mVersion, Long.toString(downloadId));
					CacheUtils.setVersionUpdating(true);
					LogUtils.d("VersionUpdate", "downloadId:" + downloadId);
				} else {
	        	    PermissionUtils.requestPermissions(this, "需要手机存储空间权限", 100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, null);
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 0 matches the startActivityForResult call in the printer row's click
		// handler.
		if(requestCode == 0){
			if(resultCode == RESULT_OK){
				setPrinterFlag();
			}
		}
	}
	
	/**
	 * The printer label is shown only while the BluetoothConnection singleton reports a live
	 * connection.
	 */
	private void setPrinterFlag(){
		if(BluetoothConnection.getInstance().isConnected()){
			tv_printer.setVisibility(View.VISIBLE);
		}else{
			tv_printer.setVisibility(View.GONE);
		}
	}
}
