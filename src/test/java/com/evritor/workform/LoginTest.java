/*
 * Covers logging in through the login screen and through LoginModel. The right password starts
 * Home and stores only its MD5 with the account. A logout issued while a login is still pending
 * leaves the model in its none state with an empty cached account. A wrong password shows the
 * error toast and starts nothing.
 */
package com.evritor.workform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.evritor.models.LoginCacheUtil;
import com.evritor.models.LoginModel;
import com.evritor.passphrase.MD5;
import com.evritor.workform.home.HomeActivity;
import com.zhzy.server.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.evritor.workform.utils.Utils;

/** Logging in on the login screen. */
public class LoginTest extends AppTest {

	/**
	 * Builds a fresh login screen, types the account and password, then waits for either outcome:
	 * the activity finishing on success or any toast on failure.
	 */
	private LoginActivity loginWith(String password) {
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_account)).setText(ACCOUNT);
		((EditText) activity.findViewById(R.id.et_password)).setText(password);
		click(activity.findViewById(R.id.btn_login));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing() || toast() != null;
			}
		});
		return activity;
	}

	@Test
	public void rightPasswordOpensHomeAndIsRemembered() {
		loginWith(PASSWORD);
		assertEquals(HomeActivity.class.getName(), started(nextStarted()));
		assertEquals(ACCOUNT, Utils.getPassword(RuntimeEnvironment.getApplication())[0]);
		assertEquals(true, Utils.getLoginStatus(RuntimeEnvironment.getApplication()));
		// the password itself is stored nowhere, only the MD5 that the login sends
		assertEquals(MD5.getMD5(PASSWORD), Utils.getPassword(RuntimeEnvironment.getApplication())[1]);
		assertEquals(MD5.getMD5(PASSWORD), LoginCacheUtil.loadLoginAccount(RuntimeEnvironment.getApplication())[1]);
	}

	@Test
	public void aLoginStillPendingAtLogoutDoesNotLogTheUserBackIn() throws Exception {
		// String.valueOf turns a missing token into "null" instead of throwing, so the later
		// comparison also works once the token is gone.
		final String token = String.valueOf(server.store().user(USER_ID).get("token"));
		// The login is started without waiting for it, and logout follows at once.
		LoginModel.getInstance().login(ACCOUNT, PASSWORD, false);
		LoginModel.getInstance().logout();
		// A changed stored token shows a server call has run; finishRequests then drains the rest
		// before the state is checked.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !token.equals(String.valueOf(server.store().user(USER_ID).get("token")));
			}
		});
		finishRequests();
		assertTrue(LoginModel.getInstance().isNone());
		assertEquals("", LoginCacheUtil.loadLoginAccount(RuntimeEnvironment.getApplication())[0]);
	}

	@Test
	public void wrongPasswordShowsTheErrorAndNoHome() {
		LoginActivity activity = loginWith("wrong123");
		assertEquals(activity.getString(R.string.error_user_or_pwd), toast());
		// Null means no activity was started after the failed login.
		assertNull(nextStarted());
	}
}
