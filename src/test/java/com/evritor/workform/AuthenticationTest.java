/*
 * Drives the identity-authentication screen against the test server's store, starting from Home's
 * dialog after a login with an explicit account. A company is picked in a search screen, or
 * buildings are picked in an area screen. Each of those child screens is launched by hand, and its
 * result intent is passed back through receiveResult. After the ID number and two photos are
 * added, the commit's effects are checked in the store and the cache. The last test drives
 * UploadAdapter directly to check that two queued photos each report one finish.
 */
package com.evritor.workform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evritor.upload.UploadAdapter;
import com.evritor.workform.data.RetEnterprise;
import com.evritor.workform.home.HomeActivity;
import com.evritor.workform.utils.CacheUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zhzy.server.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Identity authentication: company or areas, ID number, work card and ID photos, submitted. */
public class AuthenticationTest extends AppTest {
	/**
	 * Id the store is expected to record as owner of the submitted record and to hold the updated
	 * custList for; it is compared as given.
	 */
	private static final String NEW_USER = "U2016000000000004";

	@Before
	public void setUp() {
		// Granted on the shadowed application before each test, because every test here reaches a
		// camera photo step.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	/** Opens authentication as Home does for a user not authenticated yet: through its AuthDialog. */
	private AuthenticationActivity openFromHome() {
		// Uses an explicit account instead of the default login(); Home is built and idled so its
		// dialog is showing before the OK button is looked up and clicked.
		login("13600136000", PASSWORD);
		Robolectric.buildActivity(HomeActivity.class).setup();
		idle();
		click(dialog().findViewById(R.id.btn_ok));
		return (AuthenticationActivity) launch(nextStarted());
	}

	/**
	 * Takes the next startActivityForResult record from the shadow, which consumes it; the same
	 * intent must later go to receiveResult so Robolectric can match it to its request code.
	 */
	private static Intent nextForResult(Activity activity) {
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	/**
	 * Clicks an upload button and picks position 0 of the chooser dialog's list. It idles so the
	 * choice is handled, then lets TicketCompleteTest's helper supply the photo.
	 */
	private static void photo(AuthenticationActivity activity, int button) throws Exception {
		click(activity.findViewById(button));
		((ListView) dialog().findViewById(R.id.list_item)).performItemClick(null, 0, 0);
		idle();
		TicketCompleteTest.takePhoto(activity);
	}

	/**
	 * Submission runs asynchronously, so after the click this polls until the activity is
	 * finishing; only then is result code 1 checked.
	 */
	private static void commitAndWaitFinished(final AuthenticationActivity activity) {
		assertTrue(activity.findViewById(R.id.btn_commit).isEnabled());
		click(activity.findViewById(R.id.btn_commit));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		assertEquals(1, shadowOf(activity).getResultCode());
	}

	/**
	 * Returns the newest entry of the store's "auths" list; with an empty list the index is -1 and
	 * get throws.
	 */
	private JsonObject lastAuth() {
		JsonArray auths = server.store().list("auths");
		return auths.get(auths.size() - 1).getAsJsonObject();
	}

	@Test
	public void companyApplicationIsSubmittedAndGoesToChecking() throws Exception {
		AuthenticationActivity activity = openFromHome();
		EditText name = (EditText) activity.findViewById(R.id.et_name);
		// The name field is filled from the logged-in account and cannot be edited.
		assertEquals("钱新人", name.getText().toString());
		assertFalse(name.isEnabled());
		click(activity.findViewById(R.id.id_company));
		Intent search = nextForResult(activity);
		final SearchCompanyActivity searching = (SearchCompanyActivity) launch(search);
		((EditText) searching.findViewById(R.id.et_search)).setText("阳光");
		// The search runs on the save button; the list is polled until exactly one match has
		// loaded.
		click(searching.findViewById(R.id.btn_save));
		final ListView companies = (ListView) searching.findViewById(R.id.list_company);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return companies.getAdapter().getCount() == 1;
			}
		});
		// Clicking the only row sets the search screen's result; delivering it with code 1 is what
		// fills the company text.
		companies.performItemClick(null, 0, 0);
		shadowOf(activity).receiveResult(search, 1, shadowOf(searching).getResultIntent());
		assertEquals("阳光物业服务有限公司", ((TextView) activity.findViewById(R.id.tv_company)).getText().toString());
		((EditText) activity.findViewById(R.id.et_pid)).setText("44030119900101123X");
		photo(activity, R.id.btn_upload_workcard);
		photo(activity, R.id.btn_upload_identity);
		commitAndWaitFinished(activity);
		// Two stored objects, one per uploaded photo, must exist before the record itself is
		// checked.
		assertEquals(2, server.store().objects.size());
		JsonObject auth = lastAuth();
		assertEquals(NEW_USER, auth.get("owner").getAsString());
		assertEquals("阳光物业服务有限公司", auth.get("cname").getAsString());
		// The record and the user's first custList entry both carry status "2", while the locally
		// cached status becomes "1".
		assertEquals("2", auth.get("aStatus").getAsString());
		assertEquals("2", server.store().user(NEW_USER).getAsJsonArray("custList").get(0).getAsJsonObject()
				.get("auditStatus").getAsString());
		assertEquals("1", CacheUtils.getStatus());
	}

	@Test
	public void personalApplicationTakesTheBuildingsChosenInTheArea() throws Exception {
		AuthenticationActivity activity = openFromHome();
		// Position 1 of the type chooser switches to the personal form, which hides the company
		// row.
		click(activity.findViewById(R.id.id_type));
		((ListView) dialog().findViewById(R.id.list_item)).performItemClick(null, 1, 0);
		idle();
		assertEquals(View.GONE, activity.findViewById(R.id.id_company).getVisibility());
		click(activity.findViewById(R.id.id_area));
		Intent choose = nextForResult(activity);
		final ChooseAreaActivity area = (ChooseAreaActivity) launch(choose);
		final ListView list = (ListView) area.findViewById(R.id.list_area);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		assertEquals("深圳市", ((TextView) area.findViewById(R.id.tv_title)).getText().toString());
		// Rows are ticked only between two clicks on save; the result checked afterwards is the
		// one set by the second click.
		click(area.findViewById(R.id.btn_save));
		// Each row view is built fresh from the adapter; a row with the wanted name whose child
		// layout is visible gets its check box clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if ("一期".equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())
					&& row.findViewById(R.id.id_child).getVisibility() == View.VISIBLE) {
				click(row.findViewById(R.id.cb_area));
			}
		}
		click(area.findViewById(R.id.btn_save));
		// The two ticked building ids come back comma-joined; the form then shows their count, and
		// the submission sends their names comma-joined in cname.
		assertEquals("B001,B002", shadowOf(area).getResultIntent().getStringExtra("IDS"));
		shadowOf(activity).receiveResult(choose, 1, shadowOf(area).getResultIntent());
		assertEquals("2个", ((TextView) activity.findViewById(R.id.tv_area)).getText().toString());
		((EditText) activity.findViewById(R.id.et_cause)).setText("上门维修");
		((EditText) activity.findViewById(R.id.et_pid)).setText("44030119900101123X");
		photo(activity, R.id.btn_upload_workcard);
		photo(activity, R.id.btn_upload_identity);
		commitAndWaitFinished(activity);
		JsonObject auth = lastAuth();
		assertEquals("UIT004", auth.get("identity").getAsString());
		assertEquals("阳光花园1栋,阳光花园2栋", auth.get("cname").getAsString());
	}

	@Test
	public void aBadIdNumberIsRefusedBeforeAnyUpload() throws Exception {
		AuthenticationActivity activity = openFromHome();
		// The company result is built by hand instead of through the search screen and delivered
		// for the request that the company click started.
		Intent company = new Intent();
		RetEnterprise.EnterpriseInfo info = new RetEnterprise.EnterpriseInfo();
		info.setId("E001");
		info.setEnterpriseName("阳光物业服务有限公司");
		company.putExtra("ENTERPRISE", info);
		click(activity.findViewById(R.id.id_company));
		shadowOf(activity).receiveResult(nextForResult(activity), 1, company);
		((EditText) activity.findViewById(R.id.et_pid)).setText("12345");
		photo(activity, R.id.btn_upload_workcard);
		photo(activity, R.id.btn_upload_identity);
		click(activity.findViewById(R.id.btn_commit));
		assertEquals(activity.getString(R.string.info_pid_error), toast());
		// No stored objects, so the check runs before either photo is uploaded.
		assertEquals(0, server.store().objects.size());
	}

	@Test
	public void photosAddedBeforeTheBucketInfoArrivesAreEachUploadedOnce() {
		login();
		final List<String> finished = new ArrayList<String>();
		// Each finish is recorded as "type:result", so the test can check both which task finished
		// and with what result.
		UploadAdapter adapter = new UploadAdapter(RuntimeEnvironment.getApplication(), new UploadAdapter.UploadFinishedListener() {
			@Override
			public void onUploadFinished(int type, int result, String url) {
				finished.add(type + ":" + result);
			}
		});
		Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// Both tasks are queued right after the adapter is built, with no wait in between.
		adapter.addUploadTask(1, "workcard.jpg", photo);
		adapter.addUploadTask(2, "identity.jpg", photo);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return finished.size() == 2;
			}
		});
		// Completion order is not fixed, so the list is sorted before comparing; both types must
		// finish once with result 0.
		Collections.sort(finished);
		assertEquals(Arrays.asList("1:0", "2:0"), finished);
	}
}
