/*
 * When a connectivity-change broadcast finds the network up, tells LoginModel the connection is
 * back if the session is an offline login, and otherwise asks LoginUtils to update.
 */
package com.evritor.workform.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evritor.models.LoginModel;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.LoginUtils;
import com.evritor.workform.utils.Utils;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.e("CONNECT","action:"+intent.getAction());
		//查看是否存在网络状态广播变化
		if("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
			// Only a change to connected does anything; a disconnect broadcast is ignored.
			if(Utils.isNetworkConnected(context)) {
				// 有网络
				if (LoginModel.getInstance().isOfflineLogin()) {
					LoginModel.getInstance().connectivityChanged(true);
				} else {
					LoginUtils.getInstance().update();
				}
			}
		}
	}
}
