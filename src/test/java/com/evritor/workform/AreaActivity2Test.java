/*
 * Robolectric tests that open the authorisation list through Home's Me page and check how each
 * row's status sets its button. They follow retry and renewal back through Home into the
 * authentication screen, then check what the stub server stored.
 */
package com.evritor.workform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evritor.workform.home.HomeActivity;
import com.google.gson.JsonObject;
import com.zhzy.server.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;

/** My authorisations, opened from the Me page: each status, add, retry and renew. */
public class AreaActivity2Test extends AppTest {

	/**
	 * Set by openList and needed by answer, which passes results to this Home.
	 */
	private HomeActivity home;

	/** Opens the list as the Me page does, through Home. */
	private AreaActivity2 openList() {
		home = openHome();
		click(home.findViewById(R.id.tv_home_person));
		click(waitShown(home, R.id.id_area));
		// The Me page starts the list for a result, so the test launches that intent itself.
		final AreaActivity2 areas = (AreaActivity2) launch(shadowOf(home).getNextStartedActivityForResult().intent);
		final ListView list = (ListView) areas.findViewById(R.id.list_arealist);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The test waits for four rows; every test here depends on that count.
				return list.isShown() && list.getAdapter().getCount() == 4;
			}
		});
		return areas;
	}

	private static View row(AreaActivity2 areas, int position) {
		ListView list = (ListView) areas.findViewById(R.id.list_arealist);
		// A null convertView builds a fresh row on each call, so assertions never see a recycled
		// view.
		return list.getAdapter().getView(position, null, list);
	}

	/** Clicks the row's button and hands the list's result to Home. */
	private Intent answer(AreaActivity2 areas, int position) {
		click(row(areas, position).findViewById(R.id.btn_retry));
		Intent request = new Intent(home, AreaActivity2.class);
		// Robolectric matches this intent to Home's earlier request to recover its request code,
		// then replays the list's result code and data.
		shadowOf(home).receiveResult(request, shadowOf(areas).getResultCode(), shadowOf(areas).getResultIntent());
		return shadowOf(home).getNextStartedActivityForResult().intent;
	}

	@Test
	public void eachAuthorisationShowsItsStatusAndAddOpensAuthentication() {
		AreaActivity2 areas = openList();
		// Row 0 offers no action, row 1 offers renewal, row 2 offers re-authentication, and row 3
		// shows a status icon.
		assertEquals(View.GONE, row(areas, 0).findViewById(R.id.btn_retry).getVisibility());
		assertEquals("续期", ((Button) row(areas, 1).findViewById(R.id.btn_retry)).getText().toString());
		assertEquals("重新认证", ((Button) row(areas, 2).findViewById(R.id.btn_retry)).getText().toString());
		assertEquals(View.VISIBLE, row(areas, 3).findViewById(R.id.iv_status).getVisibility());
		assertEquals("阳光花园1栋\n阳光花园2栋", ((TextView) row(areas, 1).findViewById(R.id.tv_name)).getText().toString());
		click(areas.findViewById(R.id.btn_save));
		assertEquals(AuthenticationActivity.class.getName(), started(shadowOf(areas).getNextStartedActivityForResult().intent));
	}

	@Test
	public void aRowOfAnotherStatusShowsNoButtonOfTheRowItsViewServedBefore() {
		// A4 gets a status whose row shows no button, so reusing row 2's view for it checks that
		// the adapter hides the button again.
		server.store().find("auths", "cid", "A4").addProperty("aStatus", "5");
		ListView list = (ListView) openList().findViewById(R.id.list_arealist);
		View reused = list.getAdapter().getView(2, null, list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.btn_retry).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(3, reused, list).findViewById(R.id.btn_retry).getVisibility());
	}

	@Test
	public void retryOpensAnEmptyApplication() {
		AreaActivity2 areas = openList();
		Intent authentication = answer(areas, 2);
		assertEquals(AuthenticationActivity.class.getName(), started(authentication));
		// Retry starts from scratch, so no earlier authorisation is passed on.
		assertNull(authentication.getSerializableExtra("AREALISTINFO2"));
	}

	private static void waitFinished(final Activity activity) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	@Test
	public void renewalComesUpFilledAndIsSubmittedForTheSameAuthorisation() {
		AreaActivity2 areas = openList();
		Intent intent = answer(areas, 1);
		// Renewal passes the authorisation along, so the form opens filled and the identity number
		// is locked.
		final AuthenticationActivity renewal = (AuthenticationActivity) launch(intent);
		idle();
		EditText pid = (EditText) renewal.findViewById(R.id.et_pid);
		assertEquals("440301199001011234", pid.getText().toString());
		assertFalse(pid.isEnabled());
		assertEquals("2个", ((TextView) renewal.findViewById(R.id.tv_area)).getText().toString());
		assertEquals("上门维修", ((EditText) renewal.findViewById(R.id.et_cause)).getText().toString());
		click(renewal.findViewById(R.id.btn_commit));
		waitFinished(renewal);
		// The submission updates record A2 itself, whose status becomes 2.
		assertEquals("2", server.store().find("auths", "cid", "A2").get("aStatus").getAsString());
	}

	@Test
	public void renewalWithANewIdPhotoKeepsTheWorkcardPhoto() throws Exception {
		server.store().find("auths", "cid", "A1").addProperty("lstatus", "0");
		AuthenticationActivity renewal = (AuthenticationActivity) launch(answer(openList(), 0));
		idle();
		click(renewal.findViewById(R.id.btn_upload_identity));
		((ListView) dialog().findViewById(R.id.list_item)).performItemClick(null, 1, 0);
		idle();
		// Writes an 80x60 JPEG into the cache for the pick result to point at.
		File picked = new File(renewal.getCacheDir(), "picked.jpg");
		FileOutputStream out = new FileOutputStream(picked);
		Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Answers the request that the identity button started with a file uri, as the gallery
		// would.
		shadowOf(renewal).receiveResult(shadowOf(renewal).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		idle();
		click(renewal.findViewById(R.id.btn_commit));
		waitFinished(renewal);
		// Takes the first stored object's key without its workform/ prefix, which relies on the
		// uploaded photo being the only stored object.
		String key = server.store().objects.keySet().iterator().next().replaceFirst("^workform/", "");
		JsonObject review = server.store().find("auths", "cid", "A1").getAsJsonObject("cusReview");
		// The new id photo is recorded under IMG1 with its storage key.
		assertEquals("IMG1:" + key, review.get("imageId").getAsString());
		// The earlier image URL stays first, followed by the uploaded object's URL,
		// comma-separated.
		assertEquals(server.getBase() + "/img/sample.png," + server.store().objectUrl(key), review.get("image").getAsString());
	}
}
