/*
 * Tests the screen that shows a server-side HTML page: the URL it loads with the user's token, its
 * loading and error views, and its file chooser. Page events are fired by hand through the
 * WebView's shadow clients in the order a real load gives them. The second test builds a ticket
 * step with link markup and checks that clicking the link opens this screen with a URL carrying
 * the token.
 */
package com.evritor.workform.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evritor.workform.AppTest;
import com.evritor.workform.TicketDetailsNewActivity;
import com.evritor.workform.home.HomeActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zhzy.server.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The property-service page: the H5 page with the token, and its file chooser. */
public class PropertyServiceTest extends AppTest {
	/**
	 * Set by the file chooser's callback, so the test can check what the page would get back.
	 */
	private Uri[] mPicked;

	@Test
	public void pageLoadsWithTheTokenAndItsFileChooserHandsBackThePick() {
		// Storage permission is granted first, so opening the chooser is not stopped by a
		// permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		HomeActivity home = openHome();
		click(home.findViewById(R.id.tv_home_person));
		click(waitShown(home, R.id.id_property_service));
		PropertyServiceActivity activity = (PropertyServiceActivity) launch(nextStarted());
		WebView web = (WebView) activity.findViewById(R.id.webView);
		String url = shadowOf(web).getLastLoadedUrl();
		// The token and the project id P001 are added as query parameters.
		assertEquals(server.getBase() + "/Pages/Workform/Prolist.html?token="
				+ server.store().user(USER_ID).get("token").getAsString() + "&pid=P001", url);
		assertTrue(activity.findViewById(R.id.id_loading).isShown());
		// An error followed by onPageFinished leaves the error view showing; a retry and a clean
		// finish then hide both the error and loading views.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net error", url);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		View error = activity.findViewById(R.id.id_error);
		assertTrue(error.isShown());
		click(error.findViewById(R.id.btn_hint));
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertTrue(!error.isShown() && !activity.findViewById(R.id.id_loading).isShown());
		// Minimal chooser parameters: open one image, no capture, no title.
		WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
			public int getMode() {
				return MODE_OPEN;
			}

			public String[] getAcceptTypes() {
				return new String[] {"image/*"};
			}

			public boolean isCaptureEnabled() {
				return false;
			}

			public CharSequence getTitle() {
				return null;
			}

			public String getFilenameHint() {
				return null;
			}

			public Intent createIntent() {
				return null;
			}
		};
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
			@Override
			public void onReceiveValue(Uri[] value) {
				mPicked = value;
			}
		}, params);
		// The page's chooser request becomes an ACTION_CHOOSER intent started for a result, and
		// the picked URI is passed to the callback as element 0.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, mPicked[0]);
	}

	@Test
	public void aMailedTicketsStepLinksToItsLogistics() {
		login();
		JsonArray steps = ticket("W2001").getAsJsonArray("steps");
		// The first step is copied so the stored step stays as it was, and the copy gets a
		// description with <a> and <ahref> markup.
		JsonObject step = steps.get(0).getAsJsonObject().deepCopy();
		step.addProperty("newDesc", "已寄出，<a>顺丰速运</a>(SF1234567890)<ahref>" + server.getBase()
				+ "/html/logistics?no=SF1234567890</ahref>");
		steps.add(step);
		TicketDetailsNewActivity details = open(TicketDetailsNewActivity.class, "WOID", "W2001");
		ListView list = (ListView) waitShown(details, R.id.list_steps);
		// No header here, so adapter position 1 is the added step.
		TextView desc = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_new_desc);
		// The markup is removed from the shown text; the address in <ahref> becomes a clickable
		// span.
		assertEquals("已寄出，顺丰速运(SF1234567890)", desc.getText().toString());
		Spanned text = (Spanned) desc.getText();
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(desc);
		Intent intent = nextStarted();
		assertEquals(PropertyServiceActivity.class.getName(), started(intent));
		assertEquals("查看物流", intent.getStringExtra("key_html_title"));
		// The link already has a query, so the token is appended with & instead of ?.
		assertEquals(server.getBase() + "/html/logistics?no=SF1234567890&token="
				+ server.store().user(USER_ID).get("token").getAsString(), intent.getStringExtra("key_html_url"));
	}
}
