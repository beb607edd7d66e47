/*
 * Handles a tap on a push notification: the PendingIntent built in PushNotification sends the
 * tapped message's PushInfo here as an extra. If the app's activities are alive, HomeActivity is
 * brought forward with the info attached. If not, the info is saved with CacheUtils and the app is
 * started again from LogoActivity, which can read the saved info.
 */
package com.evritor.workform.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evritor.workform.LogoActivity;
import com.evritor.workform.home.HomeActivity;
import com.evritor.workform.utils.ActivityUtils;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.LogUtils;

/**
 * 消息接收器
 */
public class NotificationReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null) {
            LogUtils.i("PUSH", "Notification onReceive...");
            //得到透传消息
            ParserPushData.PushInfo info = (ParserPushData.PushInfo) intent.getSerializableExtra(PushNotification.KEY_PUSH_INFO);
            info.print();

            //判断app进程是否存活
            if(ActivityUtils.getInstance().isAlive()) {
                LogUtils.i("PUSH", "the app process is alive");

                Intent mainIntent = new Intent(context, HomeActivity.class);
                // CLEAR_TOP brings the existing HomeActivity forward and removes activities above
                // it, and NEW_TASK is needed because a receiver's context is not an activity.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
                mainIntent.putExtra(PushNotification.KEY_PUSH_INFO, info);

                context.startActivity(mainIntent);
            } else {
                LogUtils.i("PUSH", "the app process is dead");

                //将透传消息缓存下来
                CacheUtils.setPushInfo(info);

                //app进程已经在后台被查杀，所以要re-launch app
                Intent launchIntent = new Intent(context, LogoActivity.class);
                // RESET_TASK_IF_NEEDED lets the launcher-style start restore the task to a clean
                // state when it comes to the front.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(launchIntent);
            }
        }
    }

}
