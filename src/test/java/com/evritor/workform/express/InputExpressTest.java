/*
 * Fills in the mail form for ticket W2003 and checks what reaches the stub server. pickCompany
 * launches the company list from the form's for-result request, taps the named row and hands the
 * list's result back by hand. The first test shows that submit waits for both a number and a
 * company, and that the delivery is stored on the ticket. The second feeds the capture screen's
 * camera a synthetic frame holding a QR code and checks that the decoded number fills the form.
 */
package com.evritor.workform.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evritor.qrcode.activity.CaptureActivity;
import com.evritor.workform.AppTest;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zhzy.server.R;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Mailing an item from a ticket: the express company, the tracking number typed or scanned. */
public class InputExpressTest extends AppTest {

	@Before
	public void setUp() {
		login();
	}

	private InputExpressActivity openMail() {
		// The form is opened with the action code op09, as the new-flow details screen passes it.
		return open(InputExpressActivity.class, "TICKET_CODE", "W2003", "TICKET_ACTION", "op09");
	}

	private static void pickCompany(InputExpressActivity input, String name) {
		click(input.findViewById(R.id.id_express_company));
		Intent request = shadowOf(input).getNextStartedActivityForResult().intent;
		ExpressCompanyListActivity companies = (ExpressCompanyListActivity) launch(request);
		final ListView list = (ListView) companies.findViewById(R.id.list_express);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The list is ready once it is shown with the server's three companies.
				return list.isShown() && list.getAdapter().getCount() == 3;
			}
		});
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_item);
			if (name.equals(row.getText().toString())) {
				// Only rows whose text equals name are tapped, so with no match nothing is chosen.
				click(row);
			}
		}
		// The list's result code and intent are delivered back to the form by hand as the chosen
		// company.
		shadowOf(input).receiveResult(request, shadowOf(companies).getResultCode(), shadowOf(companies).getResultIntent());
	}

	@Test
	public void itemIsMailedWithTheChosenCompanyAndNumber() {
		final InputExpressActivity input = openMail();
		((EditText) input.findViewById(R.id.et_express_number)).setText("SF1234567890");
		// A number alone is not enough: submit stays disabled until a company is chosen too.
		assertFalse(input.findViewById(R.id.btn_submit).isEnabled());
		pickCompany(input, "顺丰速运");
		assertEquals("顺丰速运", ((TextView) input.findViewById(R.id.tv_express_company)).getText().toString());
		assertTrue(input.findViewById(R.id.btn_submit).isEnabled());
		click(input.findViewById(R.id.btn_submit));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return input.isFinishing();
			}
		});
		JsonObject delivery = ticket("W2003").getAsJsonObject("delivery");
		// The company's code is stored next to the name that was picked.
		assertEquals("SF", delivery.get("deliveryCode").getAsString());
		assertEquals("顺丰速运", delivery.get("deliveryName").getAsString());
		assertEquals("SF1234567890", delivery.get("deliveryNo").getAsString());
		assertEquals(10, shadowOf(input).getResultCode());
	}

	@Test
	public void scannedCodeFillsTheNumber() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		InputExpressActivity input = openMail();
		click(input.findViewById(R.id.btn_scan));
		Intent request = shadowOf(input).getNextStartedActivityForResult().intent;
		CaptureActivity capture = (CaptureActivity) launch(request);
		// The camera is a private field, read by reflection so that a frame can be fed to it.
		Field field = CaptureActivity.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(capture);
		int size = 240;
		Camera.Parameters parameters = camera.getParameters();
		// The preview size must match the frame built below, 240 by 240.
		parameters.setPreviewSize(size, size);
		camera.setParameters(parameters);
		// 一帧 NV21 画面：亮度平面上是快递单号的二维码
		BitMatrix matrix = new QRCodeWriter().encode("SF9876543210", BarcodeFormat.QR_CODE, size, size);
		// An NV21 frame is a full luma plane followed by half as many chroma bytes: 240*240 =
		// 57600 plus 28800 gives 86400 bytes. The chroma bytes stay 0.
		byte[] frame = new byte[size * size * 3 / 2];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// The luma plane is row-major. Dark modules become 0 and light ones 255, and
				// matrix.get takes x before y.
				frame[y * size + x] = (byte) (matrix.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// Decoding happens inside the preview callback, so the capture screen has already finished
		// with OK.
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		shadowOf(input).receiveResult(request, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		assertEquals("SF9876543210", ((EditText) input.findViewById(R.id.et_express_number)).getText().toString());
		// Submit stays disabled because no company has been picked.
		assertFalse(input.findViewById(R.id.btn_submit).isEnabled());
	}
}
