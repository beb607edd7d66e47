/*
 * Covers the personal-info screen opened from Home's person tab. Its head photo is uploaded to the
 * store and its name is edited in a child screen, and Home shows the new name after back. The
 * phone is bound with the SMS code read from the store, and company e-mails are validated before
 * saving. Logout returns to the login screen now and on the next start. A broken head-photo
 * download leaves no file in the cache directory. The home and mRequest fields tie the opening
 * helper to the helpers that deliver the result back to Home.
 */
package com.evritor.workform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evritor.workform.home.HomeActivity;
import com.evritor.workform.utils.ImageLoadUtils;
import com.evritor.workform.utils.Utils;
import com.zhzy.server.R;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Personal info: head photo, name, bound phone and e-mails, and logging out. */
public class PersonalActivityTest extends AppTest {
	/**
	 * Set by openPersonal; back and the logout test deliver the personal screen's result to this
	 * Home instance.
	 */
	private HomeActivity home;
	/**
	 * The start intent for the personal screen; Home can only receive the result when it is passed
	 * this same intent.
	 */
	private Intent mRequest;

	@Before
	public void setUp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	/**
	 * The personal row only appears after the person tab is clicked, so it is waited for before
	 * clicking.
	 */
	private PersonalActivity openPersonal() {
		home = openHome();
		click(home.findViewById(R.id.tv_home_person));
		click(waitShown(home, R.id.id_personal));
		mRequest = shadowOf(home).getNextStartedActivityForResult().intent;
		// A start for result is also queued as a plain start, so it is drained here; otherwise the
		// logout test's nextStarted would return this screen instead of the login screen.
		nextStarted();
		return (PersonalActivity) launch(mRequest);
	}

	/**
	 * The back click sets the personal screen's result code and intent, which are forwarded to
	 * Home by hand.
	 */
	private void back(PersonalActivity personal) {
		click(personal.findViewById(R.id.btn_back));
		shadowOf(home).receiveResult(mRequest, shadowOf(personal).getResultCode(), shadowOf(personal).getResultIntent());
	}

	private static void waitFinished(final android.app.Activity activity) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	@Test
	public void headPhotoIsUploadedAndNameChangedAndTheMePageShowsThem() throws Exception {
		PersonalActivity personal = openPersonal();
		click(personal.findViewById(R.id.id_headpic));
		((ListView) dialog().findViewById(R.id.list_item)).performItemClick(null, 0, 0);
		idle();
		TicketCompleteTest.takePhoto(personal);
		// The toast marks the upload and save as done; the user's headPhoto key is then stored
		// under the "workform/" prefix.
		waitToast("保存成功！");
		String key = server.store().user(USER_ID).get("headPhoto").getAsString();
		assertTrue(server.store().objects.containsKey("workform/" + key));
		click(personal.findViewById(R.id.id_name));
		Intent request = shadowOf(personal).getNextStartedActivityForResult().intent;
		ModifyNameActivity modify = (ModifyNameActivity) launch(request);
		EditText name = (EditText) modify.findViewById(R.id.et_name);
		Button save = (Button) modify.findViewById(R.id.btn_next);
		assertEquals("王建国", name.getText().toString());
		// Save stays disabled both for the unchanged name and for a name of only a space.
		assertFalse(save.isEnabled());
		name.setText(" ");
		assertFalse(save.isEnabled());
		name.setText("王大国");
		click(save);
		waitFinished(modify);
		assertEquals("王大国", server.store().user(USER_ID).get("userName").getAsString());
		shadowOf(personal).receiveResult(request, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		assertEquals("王大国", ((TextView) personal.findViewById(R.id.et_name)).getText().toString());
		back(personal);
		assertEquals("王大国", ((TextView) home.findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void phoneIsBoundWithItsSmsCodeAndEmailsAreChecked() {
		PersonalActivity personal = openPersonal();
		click(personal.findViewById(R.id.id_phone));
		Intent request = shadowOf(personal).getNextStartedActivityForResult().intent;
		final BindActivity bind = (BindActivity) launch(request);
		((EditText) bind.findViewById(R.id.et_account)).setText("13811112222");
		// After the code is sent, the button is disabled and shows a countdown between 170 and 179
		// followed by the wait text.
		click(bind.findViewById(R.id.btn_getauth));
		waitToast(bind.getString(R.string.register_send_code_ok));
		Button getAuth = (Button) bind.findViewById(R.id.btn_getauth);
		assertFalse(getAuth.isEnabled());
		assertTrue(getAuth.getText().toString().matches("17\\d" + bind.getString(R.string.register_getauth_wait)));
		((EditText) bind.findViewById(R.id.et_authcode)).setText("000000");
		click(bind.findViewById(R.id.btn_next));
		waitToast(bind.getString(R.string.error_code_error));
		String code = server.store().codes.get("13811112222").get("code").getAsString();
		((EditText) bind.findViewById(R.id.et_authcode)).setText(code);
		click(bind.findViewById(R.id.btn_next));
		waitFinished(bind);
		assertEquals("13811112222", server.store().user(USER_ID).get("tel").getAsString());
		shadowOf(personal).receiveResult(request, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		assertEquals("13811112222", ((TextView) personal.findViewById(R.id.tv_phone)).getText().toString());
		click(personal.findViewById(R.id.id_company_mail));
		final BindActivity mail = (BindActivity) launch(shadowOf(personal).getNextStartedActivityForResult().intent);
		((EditText) mail.findViewById(R.id.et_account)).setText("wang@company");
		// The first address is refused with the e-mail error and the screen stays open; the next
		// one is saved as cEmail.
		click(mail.findViewById(R.id.btn_next));
		assertEquals(mail.getString(R.string.info_email_error), toast());
		((EditText) mail.findViewById(R.id.et_account)).setText("wang@company.com");
		click(mail.findViewById(R.id.btn_next));
		waitFinished(mail);
		assertEquals("wang@company.com", server.store().user(USER_ID).get("cEmail").getAsString());
	}

	@Test
	public void logoutClearsTheLoginAndTheNextStartShowsTheLoginScreen() {
		PersonalActivity personal = openPersonal();
		click(personal.findViewById(R.id.id_logout));
		click(dialog().findViewById(R.id.btn_ok));
		// Home gets the logout result with a null intent; it starts the login screen and finishes
		// itself.
		shadowOf(home).receiveResult(mRequest, shadowOf(personal).getResultCode(), null);
		assertEquals(LoginActivity.class.getName(), started(nextStarted()));
		assertTrue(home.isFinishing());
		assertFalse(Utils.getLoginStatus(RuntimeEnvironment.getApplication()));
		// A fresh start screen reads the cleared login status and goes to the login screen as
		// well.
		Robolectric.buildActivity(LogoActivity.class).setup();
		assertEquals(LoginActivity.class.getName(), started(waitForStarted()));
	}

	@Test
	public void aHeadPhotoWhoseDownloadBreaksLeavesNoFileBehind() throws Exception {
		// A loopback socket on any free port; its thread answers one request with a chunked 200
		// whose first 6-byte chunk is followed by a malformed one before the socket closes, so the
		// download fails partway.
		final ServerSocket images = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Socket socket = images.accept();
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n6\r\nGIF89a\r\nbroken".getBytes("US-ASCII"));
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "heads");
		dir.mkdirs();
		String url = "http://127.0.0.1:" + images.getLocalPort() + "/head.png";
		// The failed download yields null, and no partial file may remain in the directory
		// afterwards.
		assertNull(ImageLoadUtils.getInstance().getImageURI(url, dir.toString()));
		images.close();
		assertEquals(0, dir.list().length);
	}
}
