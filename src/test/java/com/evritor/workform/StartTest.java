/*
 * Starts the app from LogoActivity and checks that the login stored through Utils decides where
 * the start leads. With nothing stored, the login screen is started. With a saved password and
 * login status, the start logs in by itself: Home opens on its first page, the hall list fills
 * from the server, and the server holds a token for the user.
 */
package com.evritor.workform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;

import com.evritor.workform.home.HomeActivity;
import com.zhzy.server.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.evritor.workform.utils.Utils;

/** Starting the app from its launcher, LogoActivity. */
public class StartTest extends AppTest {

	@Test
	public void withoutStoredLoginTheStartShowsTheLoginScreen() {
		Robolectric.buildActivity(LogoActivity.class).setup();
		assertEquals(LoginActivity.class.getName(), started(waitForStarted()));
	}

	@Test
	public void withStoredLoginTheStartLogsInAndShowsTheHall() {
		Utils.savePassword(RuntimeEnvironment.getApplication(), ACCOUNT, PASSWORD);
		// The test stores both the password and the login status before starting, so that the
		// start takes the automatic login path.
		Utils.setLoginStatus(RuntimeEnvironment.getApplication(), true);
		Robolectric.buildActivity(LogoActivity.class).setup();
		final HomeActivity home = (HomeActivity) launch(waitForStarted());
		assertEquals(HomeActivity.class, home.getClass());
		assertEquals(0, ((ViewPager) home.findViewById(R.id.id_viewpager)).getCurrentItem());
		final ExpandableListView hall = (ExpandableListView) home.findViewById(R.id.list_hall);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The hall fills asynchronously, so the wait ends only when the list is visible
				// and has at least one group.
				return hall.getVisibility() == View.VISIBLE && hall.getExpandableListAdapter().getGroupCount() > 0;
			}
		});
		assertTrue(server.store().user(USER_ID).has("token"));
	}
}
