/*
 * Checks the Me page on Home: the profile values loaded from the server, the screen each row
 * opens, and how the page falls back when the profile request fails. showMe switches pages and
 * waits for the content view before the tests read it.
 */
package com.evritor.workform.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evritor.workform.AppTest;
import com.evritor.workform.PersonalActivity;
import com.evritor.workform.SettingActivity;
import com.evritor.workform.data.RetPersonalInfo;
import com.evritor.workform.home.HomeActivity;
import com.google.gson.JsonObject;
import com.zhzy.server.R;

import org.junit.Test;

/** The Me page, Home's page 2. */
public class PersonalFragmentTest extends AppTest {

	private HomeActivity showMe() {
		HomeActivity home = openHome();
		click(home.findViewById(R.id.tv_home_person));
		waitShown(home, R.id.id_content);
		return home;
	}

	private static String text(HomeActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void profileIsShownAndEachRowOpensItsScreen() {
		HomeActivity home = showMe();
		assertEquals("王建国", text(home, R.id.tv_name));
		// The rating is a float, so it is compared within 0.01.
		assertEquals(4.5f, ((RatingBar) home.findViewById(R.id.rat_credit)).getRating(), 0.01);
		assertEquals("12", text(home, R.id.tv_accept));
		assertEquals("9", text(home, R.id.tv_complete));
		click(home.findViewById(R.id.id_personal));
		// The personal screen is started for a result and gets the loaded profile as the
		// PERSONALINFO extra, including its phone number.
		Intent personal = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(PersonalActivity.class.getName(), started(personal));
		assertEquals("13800138000", ((RetPersonalInfo.PersonalInfo) personal.getSerializableExtra("PERSONALINFO")).getTel());
		click(home.findViewById(R.id.id_setting));
		assertEquals(SettingActivity.class.getName(), started(nextStarted()));
		click(home.findViewById(R.id.id_skill));
		// The skill row opens a dialog instead of a screen.
		assertTrue(dialog().isShowing());
	}

	@Test
	public void aFailedRequestFallsBackToTheStoredLogin() {
		// Storing an object as headPhoto makes the profile request fail; the name still comes from
		// the stored login, and both counts fall back to "0".
		server.store().user(USER_ID).add("headPhoto", new JsonObject());
		HomeActivity home = showMe();
		assertEquals("王建国", text(home, R.id.tv_name));
		assertEquals("0", text(home, R.id.tv_accept));
		assertEquals("0", text(home, R.id.tv_complete));
	}
}
