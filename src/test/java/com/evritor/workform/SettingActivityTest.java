/*
 * Drives the settings and feedback screens under Robolectric after the login in setUp, checking
 * what each screen shows against stored preferences and the stub server's store. The first test
 * toggles the push check box and reopens settings to prove the choice is stored, then follows each
 * row to the screen it starts. The second test shows feedback is refused while blank and, once
 * given, lands in the server's feedbacks under the logged-in user.
 */
package com.evritor.workform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evritor.workform.printer.PrinterActivity;
import com.evritor.workform.utils.Utils;
import com.google.gson.JsonObject;
import com.zhzy.server.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Settings: the push switch, the version, feedback, the terms and the printer. */
public class SettingActivityTest extends AppTest {

	@Before
	public void setUp() {
		login();
	}

	/**
	 * The push service's own state: the boolean "on" in the private "igexin_stub" preferences,
	 * false when never written, read separately from the switch that Utils keeps.
	 */
	private static boolean pushOn() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("igexin_stub", Context.MODE_PRIVATE)
				.getBoolean("on", false);
	}

	@Test
	public void pushSwitchIsKeptAcrossStartsAndRowsOpenTheirScreens() {
		Utils.setPushSwitch(RuntimeEnvironment.getApplication(), 1);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		CheckBox push = (CheckBox) setting.findViewById(R.id.btn_push_switch);
		assertTrue(push.isChecked());
		assertEquals("当前版本：2.1.0", ((TextView) setting.findViewById(R.id.tv_about_version)).getText().toString());
		click(push);
		assertFalse(push.isChecked());
		assertFalse(pushOn());
		// A fresh activity must read the switch back from storage, so an unchecked box here proves
		// the click was saved and not just shown.
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		push = (CheckBox) setting.findViewById(R.id.btn_push_switch);
		assertFalse(push.isChecked());
		click(push);
		assertTrue(pushOn());
		assertEquals(1, Utils.getPushSwitch(RuntimeEnvironment.getApplication()));
		click(setting.findViewById(R.id.id_feedback));
		assertEquals(PassCodeHelpActivity.class.getName(), started(nextStarted()));
		click(setting.findViewById(R.id.id_tos));
		TosActivity tos = (TosActivity) launch(nextStarted());
		assertEquals("服务条款", ((TextView) tos.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(tos.getString(R.string.tos_content), ((TextView) tos.findViewById(R.id.tv_content)).getText().toString());
		click(setting.findViewById(R.id.id_printer));
		// The printer row is started for a result, so its intent comes from the for-result queue
		// rather than through nextStarted.
		assertEquals(PrinterActivity.class.getName(), started(shadowOf(setting).getNextStartedActivityForResult().intent));
	}

	@Test
	public void feedbackNeedsTextAndReachesTheServer() {
		final PassCodeHelpActivity help = Robolectric.buildActivity(PassCodeHelpActivity.class).setup().get();
		EditText suggest = (EditText) help.findViewById(R.id.et_suggest);
		assertFalse(help.findViewById(R.id.btn_submit).isEnabled());
		// Only spaces: the button can now be pressed, but the text must count as empty, giving the
		// prompt toast and storing nothing.
		suggest.setText("   ");
		click(help.findViewById(R.id.btn_submit));
		assertEquals("请输入您的建议!", toast());
		assertEquals(0, server.store().feedbacks.size());
		suggest.setText("希望增加夜间模式");
		// The counter shows the typed length over a limit of 500, so the eight characters just
		// entered give "8/500".
		assertEquals("8/500", ((TextView) help.findViewById(R.id.tv_count)).getText().toString());
		click(help.findViewById(R.id.btn_submit));
		// Submitting is asynchronous, so the test waits for the screen to finish before checking
		// the store and the toast.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return help.isFinishing();
			}
		});
		JsonObject feedback = server.store().feedbacks.get(0);
		assertEquals("希望增加夜间模式", feedback.get("content").getAsString());
		assertEquals(USER_ID, feedback.get("userId").getAsString());
		assertEquals(help.getString(R.string.info_feedback_ok), toast());
	}
}
