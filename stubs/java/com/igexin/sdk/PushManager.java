package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Getui push SDK (not served by any registry): it keeps the client id and the
 * on/off state, and on initialize hands the client id to the app as the SDK's 10002 broadcast.
 * Messages (10001) come only from a push server, which is not part of this stand-in.
 */
public class PushManager {
	/** Action of the broadcasts the SDK delivers to the app's receiver. */
	public static final String ACTION = "com.igexin.sdk.action.PUSH";
	private static final String PREFS = "igexin_stub";
	private static final PushManager sInstance = new PushManager();

	public static PushManager getInstance() {
		return sInstance;
	}

	public void initialize(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String cid = sp.getString("cid", null);
		if (cid == null) {
			cid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("cid", cid).commit();
		}
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", cid);
		context.sendBroadcast(intent);
	}

	public void turnOnPush(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("on", true).commit();
	}

	/**
	 * Here the flag is only stored and nothing reads it, so turning push off stops no broadcasts,
	 * unlike the Getui SDK, where it stops messages.
	 */
	public void turnOffPush(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("on", false).commit();
	}

	public String getClientid(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("cid", null);
	}
}
