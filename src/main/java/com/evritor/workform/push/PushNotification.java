/*
 * Builds and posts system notifications for parsed push messages. init must be called first,
 * because the static NotificationManager it stores is used for every post. Each notification gets
 * a new id from a static counter, so it adds to earlier ones instead of replacing them. Its tap
 * action is a broadcast to NotificationReceiver carrying the PushInfo, with a fresh request code
 * each time.
 */
package com.evritor.workform.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.zhzy.server.R;

public class PushNotification {
	
	public static final String ACTION_PUSH = "com.action.PUSH_CLICK";
    public static final String KEY_PUSH_INFO = "KEY_PUSH_INFO";
	
	private static NotificationManager mNotificationManager;
	private static int mNotifyId = 1;
    private static int mRequestCode = 0;
	
	public static void init(Context c) {
		mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public static int showNotification(Context c, ParserPushData.PushInfo pushInfo) {
		String title = pushInfo.getTitle();
		String content = pushInfo.getContent();
		// Any nonzero getPlaySound value means a custom sound plays separately.
		boolean bPlaySound = pushInfo.getPlaySound() == 0 ? false : true;
		PendingIntent intent = getDefaultIntent(c, pushInfo);

		return showNotification(c, title, content, intent, bPlaySound);
	}

	private static int showNotification(Context c, String title, String content, PendingIntent intent, boolean bPlaySound) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(c);
		// setWhen(0) and priority 0 set the timestamp and default priority, and auto-cancel
		// removes the notification once it is tapped.
		mBuilder.setContentTitle(title)
				.setContentText(content)
				.setContentIntent(intent)
				.setTicker(content)//添加状态栏即时消息提醒
				.setWhen(0)
				.setPriority(0)
				.setAutoCancel(true)
				.setOngoing(false)
				.setSmallIcon(R.drawable.icon);

		// 自定义提示音由SoundUtils播放时只振动
		if (bPlaySound) {
			mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
		} else {
			// Without a custom sound, the system's default sound, vibration and lights are all
			// used.
			mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
		}
		
		int notifyId = getNotifyId();
		mNotificationManager.notify(notifyId, mBuilder.build());
		
		return notifyId;
	}

	private static PendingIntent getDefaultIntent(Context context, ParserPushData.PushInfo pushInfo) {
        // Each PendingIntent gets its own request code, so FLAG_UPDATE_CURRENT does not replace
        // the extras of a notification still shown.
        mRequestCode++;

        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction(ACTION_PUSH);
        intent.putExtra(KEY_PUSH_INFO, pushInfo);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, mRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		return pendingIntent;
	}

	private static int getNotifyId() {
		// Post-increment gives ids 1, 2, 3 and so on; the counter starts again at 1 when the
		// process restarts.
		return mNotifyId++;
	}
}
