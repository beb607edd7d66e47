/*
 * Checks two failure paths of the ticket details screen after a default login. With no active
 * network, the error view shows the network hint, and its retry button loads the ticket once the
 * data is back. With the user's token removed from the store, the screen starts the login screen,
 * shows the timeout toast and finishes.
 */
package com.evritor.workform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.zhzy.server.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** What the screens rest on when a request fails or the session has expired. */
public class ErrorPathTest extends AppTest {

	@Before
	public void setUp() {
		login();
	}

	@Test
	public void aFailedRequestShowsTheErrorViewWhoseRetryLoadsAgain() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the first request fail with the network error text.
		shadowOf(manager).setActiveNetworkInfo(null);
		// The ticket's steps array is held aside and removed, then put back before the retry
		// click, so the retry can load the full ticket.
		JsonArray steps = ticket("W2001").getAsJsonArray("steps");
		ticket("W2001").remove("steps");
		TicketDetailsNewActivity activity = open(TicketDetailsNewActivity.class, "WOID", "W2001");
		View error = activity.findViewById(R.id.id_error);
		waitVisible(error);
		assertEquals(activity.getString(R.string.error_network), ((TextView) error.findViewById(R.id.tv_hint)).getText().toString());
		ticket("W2001").add("steps", steps);
		click(error.findViewById(R.id.btn_hint));
		waitVisible(activity.findViewById(R.id.id_root));
		assertEquals("厨房水管漏水", ((TextView) activity.findViewById(R.id.tv_ticket_name)).getText().toString());
	}

	@Test
	public void anExpiredSessionSendsTheUserToTheLoginScreen() {
		// Without a stored token, the next request is treated as an expired session.
		server.store().user(USER_ID).remove("token");
		TicketDetailsNewActivity activity = open(TicketDetailsNewActivity.class, "WOID", "W2001");
		assertEquals(LoginActivity.class.getName(), started(waitForStarted()));
		assertEquals(activity.getString(R.string.error_login_timeout), toast());
		assertTrue(activity.isFinishing());
	}
}
