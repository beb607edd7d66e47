/*
 * Handles a DownloadManager completion broadcast by comparing its download id with the id stored
 * through Utils.getVersionUpdate. On a match it clears the version-updating flag in CacheUtils and
 * opens the package installer on the downloaded file. On API 24 and up the file path is turned
 * into a FileProvider content URI, and read permission is granted to the installer.
 */
package com.evritor.workform.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.UriUtil;
import com.evritor.workform.utils.Utils;

import java.io.File;

/**
 * 监听下载完成
 */
public class DownloadManagerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		String[] version = Utils.getVersionUpdate(context);

		LogUtils.d("VersionUpdate", "Receive:" + downloadID + "," + version[0] + "," + version[1]);
		// version[1] holds the stored id as text. An intent without the extra yields -1, which
		// matches only if "-1" was stored.
		if (version[1].equals(Long.toString(downloadID))) {
			CacheUtils.setVersionUpdating(false);
			try {
				DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				// 安装应用
				Uri downloadFileUri = dManager.getUriForDownloadedFile(downloadID);
				if (downloadFileUri != null) {
					LogUtils.d("VersionUpdate", "uri:" + downloadFileUri.toString());
					Intent install = new Intent(Intent.ACTION_VIEW);
					if (Build.VERSION.SDK_INT >= 24) { //判读版本是否在7.0以上
						downloadFileUri = FileProvider.getUriForFile(context, context.getPackageName(),
								new File(UriUtil.getPath(context,downloadFileUri)));
						install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
					install.setDataAndType(downloadFileUri,
							"application/vnd.android.package-archive");
					//由于没有在Activity环境下启动Activity,设置下面的标签
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					//执行安装程序
					context.startActivity(install);
				}

			} catch (Exception e) {
				// Any failure in the lookup or the launch is only printed. The updating flag was
				// already cleared, so it stays false.
				e.printStackTrace();
			}
		}
	}

}
