/*
 * A single process-wide instance holds at most one receiver, registered on the application context
 * so it outlives the screen that asked for it; repeated register or unregister calls do nothing.
 */
package com.evritor.workform.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.evritor.workform.receiver.ConnectivityChangeReceiver;

/**
 * Registers ConnectivityChangeReceiver for connectivity broadcasts while a screen wants them.
 */
public class NetworkUtils {
	private static NetworkUtils sInstance = new NetworkUtils();
	private ConnectivityChangeReceiver mReceiver;

	public static NetworkUtils getInstance() {
		return sInstance;
	}

	public void registerReceiver(Context context) {
		// This guard keeps a second call from registering a duplicate receiver.
		if (mReceiver == null) {
			mReceiver = new ConnectivityChangeReceiver();
			context.getApplicationContext().registerReceiver(mReceiver,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	public void unregisterReceiver(Context context) {
		if (mReceiver != null) {
			context.getApplicationContext().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
}
