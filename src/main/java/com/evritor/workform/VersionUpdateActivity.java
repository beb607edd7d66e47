/*
 * Shows an update dialog built from intent extras and, on confirm, downloads the new APK with
 * DownloadManager into the public Downloads folder. The download id is saved with the version and
 * a global updating flag is set. Without storage permission a request is started and the activity
 * stays open. The grant callback or onActivityResult then retries with need_auth false. A type of
 * 0 is passed as forced.
 */
package com.evritor.workform;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;

import com.evritor.workform.dialog.UpdateDialog;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ConfigUtils;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.PermissionUtils;
import com.evritor.workform.utils.Utils;
import com.zhzy.server.R;

public class VersionUpdateActivity extends Activity implements UpdateDialog.OnVersionUpdateClickListener, PermissionUtils.PermissionsResultCallback{

	private DownloadManager downloadManager;
	private UpdateDialog mUpdateDialog;
	private int mType;
	private String mUrl;
	private String mInfo;
	private String mVersion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mType = getIntent().getIntExtra("TYPE", 0);
		mUrl = getIntent().getStringExtra("URL");
		mVersion = getIntent().getStringExtra("VERSION");
		mInfo = getIntent().getStringExtra("INFO");
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		mUpdateDialog = new UpdateDialog(this);
		mUpdateDialog.setOnVersionUpdateClickListener(this);
		mUpdateDialog.setType(mType);
		mUpdateDialog.setInfo("V" + mVersion, mInfo);
		mUpdateDialog.show();
	}

	@Override
	public void onVersionUpdateClick(boolean ok) {
		if (ok){
			// The flag is set in versionUpdate once a download is queued, so a second confirm
			// never queues a duplicate.
			if (CacheUtils.getVersionUpdating()){  // already in updating
				ErrorUtils.showToastLong(this, R.string.info_version_updating, null);
				finish();
				return;
			}

			// When this returns false, finish is skipped so the activity can receive the
			// permission result.
			if (!versionUpdate(true, mType == 0)){ // permission failed, waiting for request

				return;
			}
		}
		finish();
	}
	
	/**
	 * Returns false only when a permission request was started. It returns true after queueing or
	 * after the denial toast, and the caller then finishes. A forced type requests again on every
	 * missing-permission retry; other types show the toast on retry.
	 */
	private boolean versionUpdate(boolean need_auth, boolean is_force){
		if (PermissionUtils.hasPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
			// download file
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mUrl));
			// Android 10 起只能下载到标准公共目录
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, ConfigUtils.UPDATE_APK_NAME);
			request.allowScanningByMediaScanner();
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
			long downloadId = downloadManager.enqueue(request);
			// The id is stored as text next to the version so the finished download can be matched
			// later.
			Utils.saveVersionUpdate(this, mVersion, Long.toString(downloadId));
			CacheUtils.setVersionUpdating(true);
			LogUtils.d("VersionUpdate", "downloadId:" + downloadId);
		} else {

			if (need_auth || is_force) {
				PermissionUtils.requestPermissions(this, "需要手机存储空间权限", REQUEST_STORAGE,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, this);
				return false;

			} else {
				ErrorUtils.showToastLong(this, R.string.error_version_update_permission, null);
			}
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-checks the permission when returning from a screen opened with this request code.
		if (requestCode == REQUEST_STORAGE){
			if (versionUpdate(false, mType == 0)){
				finish();
			}
		}
	}

	// permission callback
	private static final int REQUEST_STORAGE = 100;

	@Override
	public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// PermissionUtils sorts the result and calls back into onPermissionGranted on this
		// activity.
		PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this, this);
	}

	@Override
	public void onPermissionGranted(int requestCode, String[] permissions) {
		if (versionUpdate(false, mType == 0)){
			finish();
		}
	}

}
