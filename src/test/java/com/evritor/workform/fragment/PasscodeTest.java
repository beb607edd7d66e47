/*
 * Drives the pass code panel on Home: the eight-character rolling code, its timed and manual
 * refresh, and door-opening messages pushed over the server's socket. showPasscode switches to the
 * tickets page and hands Home a built certificate instead of fetching one. waitRefreshed is the
 * sync point after each refresh: it holds until the code shown equals the qrNum the server stored
 * for the user. openDoor sends one socket message and returns the first dialog that differs from
 * the one shown before it.
 */
package com.evritor.workform.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritor.passphrase.GenerateCodeUtil;
import com.evritor.workform.AppTest;
import com.evritor.workform.AreaActivity2;
import com.evritor.workform.PassCodeHelpActivity;
import com.evritor.workform.data.RetCertificate;
import com.evritor.workform.home.HomeActivity;
import com.zhzy.server.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The pass code Home shows: the rolling code, its refresh, and door openings over the socket. */
public class PasscodeTest extends AppTest {

	private HomeActivity showPasscode() {
		HomeActivity home = openHome();
		// The page is switched first, and then a certificate of type "1" with fixed number and
		// value is passed straight to showPasscode.
		click(home.findViewById(R.id.tv_home_ticket));
		RetCertificate.CertificateInfo info = new RetCertificate.CertificateInfo();
		info.setQrType("1");
		info.setQrNum("10000001");
		info.setQrVal("PV2016000000000001");
		home.showPasscode(info);
		return home;
	}

	private String code(HomeActivity home) {
		return ((TextView) home.findViewById(R.id.tv_code)).getText().toString();
	}

	/** Waits for the server to hold the code the page shows. */
	private void waitRefreshed(final HomeActivity home) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// has() is checked first because qrNum only exists in the store after the page has
				// reported a code.
				return server.store().user(USER_ID).has("qrNum")
						&& code(home).equals(server.store().user(USER_ID).get("qrNum").getAsString());
			}
		});
	}

	/** What the door does when the code is shown to it: reports the result on the socket. */
	private Dialog openDoor(final HomeActivity home, String result, String describe) {
		// The latest dialog is captured before sending, so the wait below ends only when a new
		// dialog appears.
		final Dialog before = ShadowDialog.getLatestDialog();
		String token = server.store().user(USER_ID).get("token").getAsString();
		// send is expected to return 1 here, while the connect loop in the other test only asks
		// for a positive return.
		assertEquals(1, server.socket().send(token, "{\"act\":\"openDoor\",\"code\":\"" + result + "\",\"describe\":\"" + describe + "\"}"));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != before;
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void theRollingCodeIsShownRefreshedAndReportedToTheServer() {
		HomeActivity home = showPasscode();
		assertEquals("通行码", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
		waitShown(home, R.id.tv_code);
		// The "去设置" dialog is already showing when the code first appears.
		assertTrue(dialog().isShowing());
		assertEquals("去设置", ((TextView) dialog().findViewById(R.id.btn_ok)).getText().toString());
		waitRefreshed(home);
		String first = code(home);
		assertEquals(8, first.length());
		final ImageView qr = (ImageView) home.findViewById(R.id.iv_qrcode);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return qr.getDrawable() != null;
			}
		});
		// After one update interval of idle time, the page must show and report a different code.
		idleFor(GenerateCodeUtil.getUpdateInterval());
		waitRefreshed(home);
		String second = code(home);
		assertNotEquals(first, second);
		// The refresh button changes the code again and ends with the "刷新成功" toast.
		click(home.findViewById(R.id.btn_refresh));
		waitRefreshed(home);
		assertNotEquals(second, code(home));
		waitToast("刷新成功");
		click(home.findViewById(R.id.btn_help));
		assertEquals(PassCodeHelpActivity.class.getName(), started(nextStarted()));
	}

	@Test
	public void doorOpeningsOverTheSocketShowTheirResult() {
		final HomeActivity home = showPasscode();
		waitShown(home, R.id.tv_code);
		// The connect message is sent again on each check until send returns a positive count, so
		// the socket is open before any door message.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String token = server.store().user(USER_ID).get("token").getAsString();
				return server.socket().send(token, "{\"act\":\"connect\"}") > 0;
			}
		});
		// Result "000" puts the describe text into tv_info, and "001" puts it into et_input_info;
		// confirming the failure opens the area screen for a result.
		Dialog ok = openDoor(home, "000", "欢迎回家");
		assertEquals("欢迎回家", ((TextView) ok.findViewById(R.id.tv_info)).getText().toString());
		Dialog failed = openDoor(home, "001", "您没有该门禁的权限");
		assertEquals("您没有该门禁的权限", ((TextView) failed.findViewById(R.id.et_input_info)).getText().toString());
		click(failed.findViewById(R.id.btn_ok));
		Intent area = shadowOf(home).getNextStartedActivityForResult().intent;
		assertNotNull(area);
		assertEquals(AreaActivity2.class.getName(), started(area));
	}
}
