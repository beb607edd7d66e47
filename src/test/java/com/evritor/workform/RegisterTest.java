/*
 * Registers a new account and resets a forgotten password, both through the register screen opened
 * from a login-screen link. A shared verify step requests an SMS code, checks that a wrong code is
 * refused, and then types the code held in the store. Registration then walks through the password
 * rules and the agreement box. It picks a project after changing city in a recreated city screen
 * and ends logged in on Home. Reset refuses an unknown phone, hides the agreement, and makes the
 * old password fail.
 */
package com.evritor.workform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evritor.models.LoginModel;
import com.evritor.workform.home.HomeActivity;
import com.google.gson.JsonObject;
import com.zhzy.server.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Registering a new account, and resetting a forgotten password, from the login screen. */
public class RegisterTest extends AppTest {

	/** Opens the register screen from the login screen's link. */
	private RegisterActivity openFromLogin(int link) {
		// Both links open the same register screen; which link is clicked sets register or reset
		// mode.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login.findViewById(link));
		return (RegisterActivity) launch(nextStarted());
	}

	/** Requests the code, types it as the server sent it and goes on to the password screen. */
	private PasswordActivity verify(RegisterActivity register, String phone) {
		((EditText) register.findViewById(R.id.et_account)).setText(phone);
		click(register.findViewById(R.id.btn_getauth));
		waitToast(register.getString(R.string.register_send_code_ok));
		Button getAuth = (Button) register.findViewById(R.id.btn_getauth);
		assertTrue(getAuth.getText().toString().endsWith(register.getString(R.string.register_getauth_wait)));
		((EditText) register.findViewById(R.id.et_authcode)).setText("000000");
		click(register.findViewById(R.id.btn_next));
		waitToast(register.getString(R.string.error_code_error));
		((EditText) register.findViewById(R.id.et_authcode)).setText(server.store().codes.get(phone).get("code").getAsString());
		click(register.findViewById(R.id.btn_next));
		return (PasswordActivity) launch(waitForStarted());
	}

	private static void password(PasswordActivity activity, String password, String confirm) {
		((EditText) activity.findViewById(R.id.et_password)).setText(password);
		((EditText) activity.findViewById(R.id.et_confirm)).setText(confirm);
		click(activity.findViewById(R.id.btn_submit));
	}

	/**
	 * Polls LoginModel until the login that follows registration or reset has completed.
	 */
	private static void waitLoggedIn() {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return LoginModel.getInstance().isLogin();
			}
		});
	}

	@Test
	public void aNewAccountIsRegisteredWithItsProjectsAndLoggedIn() {
		RegisterActivity register = openFromLogin(R.id.tv_register);
		((EditText) register.findViewById(R.id.et_account)).setText("12312345678");
		click(register.findViewById(R.id.btn_getauth));
		// This number is refused at once with the phone error toast.
		assertEquals(register.getString(R.string.register_tel_error), toast());
		PasswordActivity password = verify(register, "13312345678");
		CheckBox agree = (CheckBox) password.findViewById(R.id.cb_agreement);
		click(password.findViewById(R.id.tv_agreement));
		assertEquals(AgreementActivity.class.getName(), started(nextStarted()));
		agree.setChecked(true);
		// Five characters, a space and a mismatched confirmation are each refused with the shown
		// toast.
		password(password, "abc12", "abc12");
		assertEquals(password.getString(R.string.password_pwd_format), toast());
		password(password, "abc 12345", "abc 12345");
		assertEquals(password.getString(R.string.password_pwd_format), toast());
		password(password, "abc12345", "abc12346");
		assertEquals(password.getString(R.string.password_pwd_different), toast());
		// Unticking the agreement disables submit, whatever is typed.
		agree.setChecked(false);
		assertFalse(password.findViewById(R.id.btn_submit).isEnabled());
		agree.setChecked(true);
		password(password, "abc12345", "abc12345");
		// The project screen loads two projects for the current city before any further step.
		final ProjectActivity project = (ProjectActivity) launch(nextStarted());
		final ListView list = (ListView) project.findViewById(R.id.list_project);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		TextView title = (TextView) project.findViewById(R.id.tv_title);
		assertEquals("深圳市", title.getText().toString());
		click(title);
		Intent request = shadowOf(project).getNextStartedActivityForResult().intent;
		// turned, the screen is made anew and still lists the cities
		ChooseCityActivity city = Robolectric.buildActivity(ChooseCityActivity.class, request).setup().recreate().get();
		ListView cities = (ListView) city.findViewById(R.id.list_city);
		// Each row view is built from the adapter; the visible child row with the wanted city name
		// is clicked to set the result.
		for (int i = 0; i < cities.getAdapter().getCount(); i++) {
			View row = cities.getAdapter().getView(i, null, cities);
			if (row.findViewById(R.id.id_child).getVisibility() == View.VISIBLE
					&& "北京市".equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
				click(row.findViewById(R.id.id_child));
			}
		}
		shadowOf(project).receiveResult(request, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals("北京市", title.getText().toString());
		// The new city leaves one project, and save stays disabled until that row is clicked.
		assertEquals(1, list.getAdapter().getCount());
		Button commit = (Button) project.findViewById(R.id.btn_save);
		assertFalse(commit.isEnabled());
		list.getAdapter().getView(0, null, list).performClick();
		assertTrue(commit.isEnabled());
		click(commit);
		waitLoggedIn();
		assertEquals(HomeActivity.class.getName(), started(waitForStarted()));
		JsonObject user = server.store().find("users", "tel", "13312345678");
		// The new account's stored password and first project are checked as stored.
		assertEquals("abc12345", user.get("password").getAsString());
		assertEquals("P003", user.getAsJsonArray("projects").get(0).getAsString());
	}

	@Test
	public void aForgottenPasswordIsResetForAnExistingAccountOnly() {
		RegisterActivity register = openFromLogin(R.id.tv_forget);
		((EditText) register.findViewById(R.id.et_account)).setText("13312345678");
		click(register.findViewById(R.id.btn_getauth));
		// Reset refuses a phone with no account before any code is sent.
		waitToast(register.getString(R.string.error_user_not_exsit));
		PasswordActivity password = verify(register, ACCOUNT);
		// The agreement block is hidden in reset mode.
		assertEquals(View.GONE, password.findViewById(R.id.id_agreement).getVisibility());
		password(password, "newpass1", "newpass1");
		waitLoggedIn();
		assertEquals(HomeActivity.class.getName(), started(waitForStarted()));
		assertEquals("newpass1", server.store().user(USER_ID).get("password").getAsString());
		// After logout, logging in with the old password must end in the failed state.
		LoginModel.getInstance().logout();
		LoginModel.getInstance().login(ACCOUNT, PASSWORD, false);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return LoginModel.getInstance().isLoginFailed();
			}
		});
	}
}
