/*
 * Completes tickets through TicketCompleteActivity against the stub server, after a login and a
 * camera grant. takePhoto acts as the camera app, writing a JPEG and answering the capture
 * request. The new-flow test edits a pay item, adds a photo and a description, then checks the
 * uploaded object, the last step, the item price and the ticket's money. The old-flow test shows
 * that an empty submit is refused and that a description alone is enough.
 */
package com.evritor.workform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zhzy.server.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Completing a ticket: pay items, a photo uploaded to the object store, the description. */
public class TicketCompleteTest extends AppTest {

	@Before
	public void setUp() {
		login();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	/** The camera app: writes a picture where the request asks and answers OK. */
	static void takePhoto(Activity activity) throws Exception {
		// The camera is the next activity started for a result, and its intent must carry the
		// image-capture action.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
		Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		// The picture goes to a fixed photo.jpg in the cache directory, so the test passes only
		// when the screen reads its photo from that path.
		FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(), "photo.jpg"));
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The answer carries no data intent, so the screen must find the photo from the file
		// alone. idle then runs the result handling.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		idle();
	}

	@Test
	public void newTicketIsCompletedWithEditedPayItemsAndAnUploadedPhoto() throws Exception {
		// The ticket is set to status 04, the state that start service reaches in the new flow,
		// before the screen loads it.
		ticket("W2001").addProperty("woStatus", "04");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketCompleteActivity.class);
		intent.putExtra("TICKET_CODE", "W2001");
		intent.putExtra("TICKET_ACTION", "op07");
		intent.putExtra("TICKET_SUBID", "S2001");
		intent.putExtra("TICKET_ISNEW", true);
		final TicketCompleteActivity complete = (TicketCompleteActivity) launch(intent);
		// The charge section becomes visible once the ticket's pay items have loaded.
		waitVisible(complete.findViewById(R.id.id_complete_charge));
		ListView items = (ListView) complete.findViewById(R.id.list_pay_items);
		assertEquals(2, items.getAdapter().getCount());
		((EditText) items.getAdapter().getView(1, null, items).findViewById(R.id.et_price)).setText("25");
		// This opens a chooser dialog. Its first entry leads to the camera, which takePhoto's
		// action check confirms.
		click(complete.findViewById(R.id.id_addpic));
		((ListView) dialog().findViewById(R.id.list_item)).performItemClick(null, 0, 0);
		idle();
		takePhoto(complete);
		((EditText) complete.findViewById(R.id.tv_complete_describe)).setText("已更换水管");
		click(complete.findViewById(R.id.btn_submit));
		waitStatus("W2001", "06");
		// Exactly one object is uploaded. Its key must follow the server base and "/" in the
		// step's img.
		assertEquals(1, server.store().objects.size());
		String key = server.store().objects.keySet().iterator().next();
		JsonArray steps = ticket("W2001").getAsJsonArray("steps");
		JsonObject step = steps.get(steps.size() - 1).getAsJsonObject();
		assertEquals("已更换水管", step.get("description").getAsString());
		assertEquals(server.getBase() + "/" + key, step.get("img").getAsString());
		assertEquals("25", server.store().find("payItems", "id", "PAY2").get("price").getAsString());
		// The money is the total of the items: 55.0 matches the 30 fee that W2001's details show
		// plus the 25 typed here.
		assertEquals("55.0", ticket("W2001").get("money").getAsString());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return complete.isFinishing();
			}
		});
		assertEquals(10, shadowOf(complete).getResultCode());
	}

	@Test
	public void oldTicketIsCompletedThroughItsActionOnceSomethingIsGiven() {
		// An old ticket: its action code has no "op" prefix and TICKET_ISNEW is not passed.
		TicketCompleteActivity complete = open(TicketCompleteActivity.class, "TICKET_CODE", "W2005",
				"TICKET_ACTION", "07", "TICKET_SUBID", "S2005");
		idle();
		// With nothing entered, submit is refused with the no-info toast.
		click(complete.findViewById(R.id.btn_submit));
		assertEquals(complete.getString(R.string.info_no_compelte_info), toast());
		((EditText) complete.findViewById(R.id.tv_complete_describe)).setText("已修好热水器");
		click(complete.findViewById(R.id.btn_submit));
		waitStatus("W2005", "06");
		JsonArray steps = ticket("W2005").getAsJsonArray("steps");
		assertEquals("已修好热水器", steps.get(steps.size() - 1).getAsJsonObject().get("description").getAsString());
	}
}
