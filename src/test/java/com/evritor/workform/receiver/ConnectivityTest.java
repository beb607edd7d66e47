/*
 * Covers starting with no network and recovering. The first test saves an account and login flag,
 * makes the active network null and starts LogoActivity. It expects HomeActivity with an offline
 * login and no server token. Restoring the network and broadcasting CONNECTIVITY_ACTION must then
 * log in for real. The second test also expects Home to show its network error and a dialog, then
 * reload the hall list and tickets once the network returns.
 */
package com.evritor.workform.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.evritor.models.LoginCacheUtil;
import com.evritor.models.LoginModel;
import com.evritor.workform.AppTest;
import com.evritor.workform.LogoActivity;
import com.evritor.workform.home.HomeActivity;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.Utils;
import com.evritor.workform.view.RefreshListView;
import com.zhzy.server.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** An offline start goes on with the stored login; the returning network logs in again. */
public class ConnectivityTest extends AppTest {

	@Test
	public void theReturningNetworkLogsInAgainAfterAnOfflineStart() {
		Context app = RuntimeEnvironment.getApplication();
		// Stored credentials plus the login flag are the state a previous session leaves behind.
		Utils.savePassword(app, ACCOUNT, PASSWORD);
		Utils.setLoginStatus(app, true);
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same network can be restored later; null active network info is how offline
		// is simulated.
		NetworkInfo online = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(null);
		Robolectric.buildActivity(LogoActivity.class).setup();
		Intent home = waitForStarted();
		assertEquals(HomeActivity.class.getName(), started(home));
		assertEquals(true, LoginModel.getInstance().isOfflineLogin());
		// No token on the server user shows no login request reached it.
		assertFalse(server.store().user(USER_ID).has("token"));
		launch(home);
		shadowOf(manager).setActiveNetworkInfo(online);
		// Only this broadcast lets the app's connectivity receiver notice that the network
		// returned.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return LoginModel.getInstance().isLogin();
			}
		});
		// The token the app cached must be the one the server issued at the new login.
		assertEquals(server.store().user(USER_ID).get("token").getAsString(),
				com.evritor.workform.utils.CacheUtils.getToken());
	}

	@Test
	public void homeReloadsItsPagesFromTheNewLoginWhenTheNetworkIsBack() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		login("13900139000", PASSWORD);
		// the app started again, as a new process, with no network
		LoginModel.getInstance().init(app);
		// Statics of these caches would otherwise still hold the state from login() and hide the
		// fresh start.
		resetStatics(LoginCacheUtil.class, CacheUtils.class);
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(null);
		Robolectric.buildActivity(LogoActivity.class).setup();
		HomeActivity home = (HomeActivity) launch(waitForStarted());
		// The error view is a sibling of list_hall inside the same parent.
		View error = ((View) home.findViewById(R.id.list_hall).getParent()).findViewById(R.id.id_error);
		assertEquals(app.getString(R.string.error_network), ((TextView) error.findViewById(R.id.tv_hint)).getText().toString());
		assertTrue(dialog().isShowing());
		// Dismissed so the last assertion shows the reload opens no new dialog.
		dialog().dismiss();
		shadowOf(manager).setActiveNetworkInfo(online);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitVisible(home.findViewById(R.id.list_hall));
		assertFalse(error.isShown());
		click(home.findViewById(R.id.tv_home_ticket));
		// Switching to the ticket tab must load at least one row under the new login.
		waitRows((RefreshListView) home.findViewById(R.id.list_ticket), 1);
		assertFalse(dialog().isShowing());
	}
}
