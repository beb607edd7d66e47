/*
 * Drives the app's push handling from outside. push builds the broadcast a push SDK delivers for a
 * message and sends it to the app; tap fires the content intent of the notification at index 0 in
 * the NotificationManager shadow. The tests check three things: initializing PushManager gets its
 * client id stored on the server user; a pushed payload becomes a notification that plays the
 * sound it names; tapping leads to the page or screen the payload points to, whether or not the
 * app is running.
 */
package com.evritor.workform.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.support.v4.view.ViewPager;

import com.evritor.workform.AppTest;
import com.evritor.workform.LogoActivity;
import com.evritor.workform.MsgAftermarketActivity;
import com.evritor.workform.home.HomeActivity;
import com.evritor.workform.utils.SoundUtils;
import com.igexin.sdk.PushManager;
import com.zhzy.server.R;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Push: the client id bound to the user, notices shown, and tapping them. */
public class PushTest extends AppTest {

	/** What the push SDK hands the app when a message arrives. */
	private static void push(String payload) throws Exception {
		// setPackage limits the broadcast to this app, so only its receiver for PushManager.ACTION
		// gets it.
		Intent intent = new Intent(PushManager.ACTION).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// 10001 marks a message. The PushManager here only ever sends 10002, with the client id,
		// so messages have to be injected like this.
		intent.putExtra("action", 10001);
		// The payload travels as UTF-8 bytes so the Chinese title and text survive the round trip.
		intent.putExtra("payload", payload.getBytes("UTF-8"));
		intent.putExtra("taskid", "T1");
		intent.putExtra("messageid", "M1");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Lets the receiver run and post its notification before the caller asserts on it.
		idle();
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Taps the latest notification. */
	private static void tap() throws Exception {
		Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
		PendingIntent content = notification.contentIntent;
		content.send();
		idle();
	}

	@Test
	public void theClientIdIsBoundToTheUserAndANoticeIsShownWithItsSound() throws Exception {
		login();
		// The initialize broadcast carries the client id; logging in first gives the app a user to
		// bind it to.
		PushManager.getInstance().initialize(RuntimeEnvironment.getApplication());
		// Binding goes through the server, so poll until USER_ID's record has a cid.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.store().user(USER_ID).has("cid");
			}
		});
		assertEquals(PushManager.getInstance().getClientid(RuntimeEnvironment.getApplication()),
				server.store().user(USER_ID).get("cid").getAsString());
		push("{\"title\":\"新工单\",\"context\":\"您有一张新工单\",\"page\":\"wo_saloon_list\",\"sound\":\"new_ticket_male.caf\"}");
		Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("新工单", shadowOf(notification).getContentTitle());
		assertEquals("您有一张新工单", shadowOf(notification).getContentText());
		// SoundUtils keeps its pool in the private field mSoundPool, so it is read by reflection.
		// The shadow then tells whether the .caf name in the payload was played as
		// R.raw.new_ticket_male.
		Field field = SoundUtils.class.getDeclaredField("mSoundPool");
		field.setAccessible(true);
		SoundPool pool = (SoundPool) field.get(SoundUtils.getInstance());
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.new_ticket_male));
	}

	@Test
	public void tappingANoticeOpensItsPageOrTheAfterSaleRecord() throws Exception {
		login();
		// HomeActivity is already up, so the tap goes through the running app.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		push("{\"title\":\"派单\",\"context\":\"有工单待接\",\"page\":\"wo_accept_list\"}");
		tap();
		Intent open = nextStarted();
		assertEquals(HomeActivity.class.getName(), started(open));
		// Hands the tapped intent to the activity already built instead of creating a second one.
		// Page wo_accept_list must show ViewPager item 1.
		controller.newIntent(open);
		idle();
		assertEquals(1, ((ViewPager) controller.get().findViewById(R.id.id_viewpager)).getCurrentItem());
		// Clears the first notice so the refund notice is the one at index 0 when tap runs.
		notifications().cancelAll();
		push("{\"title\":\"退款\",\"context\":\"申请退款\",\"busType\":\"Refund_Notice_C\",\"subId\":\"S2002\"}");
		tap();
		// With no page in the payload, Home gets the intent and then starts
		// MsgAftermarketActivity, passing subId on as SUBID.
		controller.newIntent(nextStarted());
		idle();
		Intent refund = nextStarted();
		assertEquals(MsgAftermarketActivity.class.getName(), started(refund));
		assertEquals("S2002", refund.getStringExtra("SUBID"));
	}

	@Test
	public void tappingANoticeWhenTheAppIsNotRunningStartsIt() throws Exception {
		// No login and no activity: the tap must go through LogoActivity. The page it carried must
		// still select item 1 on the HomeActivity built after login.
		push("{\"title\":\"派单\",\"context\":\"有工单待接\",\"page\":\"wo_accept_list\"}");
		tap();
		assertEquals(LogoActivity.class.getName(), started(nextStarted()));
		login();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(1, ((ViewPager) home.findViewById(R.id.id_viewpager)).getCurrentItem());
	}
}
