/*
 * Handles broadcasts from the push service, switching on the integer "action" in the extras.
 * Action 10001 carries a byte payload, which is parsed into a PushInfo, shown as a notification
 * and may play a custom sound. Action 10002 carries the client id, which is bound to the logged-in
 * user through an HTTP request. The result of that request arrives in onDownloadFinished, which
 * reads the element kept in a field of the same receiver instance.
 */
package com.evritor.workform.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evritor.workform.data.RetBindPushId;
import com.evritor.workform.download.BindPushIdElement;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.SoundUtils;

/**
 * 个推接收器
 */
public class PushDemoReceiver extends BroadcastReceiver implements HttpDownload.OnDownloadFinishedListener {

	private HttpDownload mHttpDownload;
	private BindPushIdElement mBindPushIdElement;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		LogUtils.d("PUSH", "onReceive() action=" + bundle.getInt("action"));
		LogUtils.d("PUSH", "onReceive:" + intent.toString());  
		LogUtils.d("PUSH", "onReceive:" + bundle.toString());
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传（payload）数据
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			if (payload != null) {
				// The bytes are decoded with the platform's default charset before being parsed as
				// JSON.
				String data = new String(payload);
				LogUtils.d("PUSH", "receiver payload : " + data + "," + taskid
						+ "," + messageid);
				ParserPushData.PushInfo pushInfo = ParserPushData.parseData(data);
				PushNotification.showNotification(context, pushInfo);
				// The sound is played apart from the notification, whose own default sound is left
				// out in that case.
				playSound(pushInfo);
			}

			break;

		case 10002:
			// 获取ClientID(CID)
			// 已登录时将CID与当前用户帐号绑定
			String cid = bundle.getString("clientid");
			LogUtils.d("PUSH", "receiver cid : " + cid);
			// The client id is only bound when a user is logged in, since the request needs the
			// cached user id and token.
			if (CacheUtils.isLogin()) {
				// The receiver is the download listener, and the element is kept in a field so
				// onDownloadFinished can read its parsed result.
				mHttpDownload = new HttpDownload(this);
				mBindPushIdElement = new BindPushIdElement();
				mBindPushIdElement.setFixedParams(CacheUtils.getUserId(), CacheUtils.getToken());
				mBindPushIdElement.setParams(cid);
				mHttpDownload.downloadTask(mBindPushIdElement);
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onDownloadFinished(String action, int ret, String describe) {
		LogUtils.d("Download", "finished:" + action + "," + ret + ","  + describe);
		// A nonzero ret means the request itself failed; otherwise success depends on the server's
		// result code being "000".
		if(ret != 0) {
			LogUtils.d("PUSH", "绑定推送ID失败！");
		} else {
			RetBindPushId retBindPushId = mBindPushIdElement.getRet();
			if(retBindPushId.getCode().equals("000")) {
				LogUtils.d("PUSH", "绑定推送ID成功！");
			} else {
				LogUtils.d("PUSH", "绑定推送ID失败！");
			}
		}
	}
	
	private void playSound(ParserPushData.PushInfo pushInfo) {
		// Only a getPlaySound result of 1, meaning the one recognised sound name, plays the sound.
		if(pushInfo.getPlaySound() == 1) {
			SoundUtils.getInstance().play();
		}
	}

}
