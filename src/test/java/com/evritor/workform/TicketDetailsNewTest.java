/*
 * Opens new-flow tickets in TicketDetailsNewActivity and moves them on by tapping the operate
 * buttons, which are found by their text in row 0 of the step list. Each action is checked through
 * the status the stub server stores, or through the intent the action starts. answer fills in the
 * reason dialog used by reject and close and returns its title. The last test adds steps to the
 * server's ticket before opening it, to check how the list orders them.
 */
package com.evritor.workform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zhzy.server.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;

/** The details of a new ticket, moved on by the operate buttons of its step list. */
public class TicketDetailsNewTest extends AppTest {

	@Before
	public void setUp() {
		login();
	}

	private TicketDetailsNewActivity openTicket(String woId) {
		TicketDetailsNewActivity activity = open(TicketDetailsNewActivity.class, "WOID", woId);
		// The root becomes visible only after the ticket has loaded, so callers can read its
		// fields right away.
		waitVisible(activity.findViewById(R.id.id_root));
		return activity;
	}

	private static List<Button> buttons(TicketDetailsNewActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.list_steps);
		// Row 0 of the steps adapter holds the operate buttons, not a step. A fresh row is
		// inflated on each call, so the buttons reflect the current state.
		ViewGroup actions = (ViewGroup) list.getAdapter().getView(0, null, list).findViewById(R.id.id_action_content);
		List<Button> buttons = new ArrayList<Button>();
		for (int i = 0; i < actions.getChildCount(); i++) {
			buttons.add((Button) actions.getChildAt(i));
		}
		return buttons;
	}

	private static void clickButton(final TicketDetailsNewActivity activity, final String name) {
		// The one-element array lets the anonymous Callable hand back the match. When several
		// buttons share the text, the last one wins.
		final Button[] button = new Button[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// No button is looked for while the root is hidden, so the search waits until the
				// screen is shown again.
				if (!activity.findViewById(R.id.id_root).isShown()) {
					return false;
				}
				for (Button b : buttons(activity)) {
					if (name.equals(b.getText().toString())) {
						button[0] = b;
					}
				}
				// The search is retried until a button with this text exists, because the buttons
				// change with the status after each action.
				return button[0] != null;
			}
		});
		click(button[0]);
	}

	/** The reason dialog: its title, then the reason given and confirmed. */
	private static String answer(String reason) {
		// The title is returned so that the caller can tell the reject dialog from the close
		// dialog, which share these views.
		Dialog dialog = dialog();
		String title = ((TextView) dialog.findViewById(R.id.tv_reject_title)).getText().toString();
		((EditText) dialog.findViewById(R.id.et_reject_reason)).setText(reason);
		click(dialog.findViewById(R.id.btn_ok));
		return title;
	}

	@Test
	public void detailsShowTheTicketAndStartServiceMovesItOn() {
		TicketDetailsNewActivity activity = openTicket("W2001");
		assertEquals("厨房水管漏水", ((TextView) activity.findViewById(R.id.tv_ticket_name)).getText().toString());
		assertEquals("李明转给王建国：人手不足", ((TextView) activity.findViewById(R.id.tv_turn)).getText().toString());
		assertEquals("上门费：30元", ((TextView) activity.findViewById(R.id.tv_ticket_payitem)).getText().toString());
		assertTrue(activity.findViewById(R.id.btn_save).isShown());
		clickButton(activity, "开始服务");
		waitStatus("W2001", "04");
		clickButton(activity, "完成");
		Intent complete = nextStarted();
		assertEquals(TicketCompleteActivity.class.getName(), started(complete));
		// The new flow marks its completion intent as new, which sends TicketCompleteActivity down
		// its new-ticket path.
		assertEquals(true, complete.getBooleanExtra("TICKET_ISNEW", false));
	}

	@Test
	public void rejectAndCloseAskForTheirOwnReasons() {
		TicketDetailsNewActivity activity = openTicket("W2001");
		clickButton(activity, "驳回");
		assertEquals(activity.getString(R.string.ticket_reject_reason), answer("重复报修"));
		waitStatus("W2001", "07");
		assertEquals("重复报修", lastStep(ticket("W2001")));
		activity = openTicket("W3001");
		clickButton(activity, "关闭");
		assertEquals(activity.getString(R.string.ticket_close_reason), answer("业主已自行处理"));
		waitStatus("W3001", "07");
		assertEquals("业主已自行处理", lastStep(ticket("W3001")));
	}

	@Test
	public void releaseIsConfirmedFirstMailOpensTheExpressFormAndGrabTakesAHallTicket() {
		TicketDetailsNewActivity activity = openTicket("W2004");
		clickButton(activity, "放行");
		// Release asks only for a plain confirmation, with no reason, before the ticket moves to
		// 06.
		click(dialog().findViewById(R.id.btn_ok));
		waitStatus("W2004", "06");
		activity = openTicket("W2003");
		clickButton(activity, "邮寄");
		Intent mail = nextStarted();
		assertEquals(com.evritor.workform.express.InputExpressActivity.class.getName(), started(mail));
		// The mail button passes its own action code, op09, on to the express form.
		assertEquals("op09", mail.getStringExtra("TICKET_ACTION"));
		activity = openTicket("W1001");
		clickButton(activity, "抢单");
		waitStatus("W1001", "03");
		assertEquals(USER_ID, ticket("W1001").get("owner").getAsString());
	}

	@Test
	public void stepsAreListedNewestFirstPastTenSteps() {
		JsonArray steps = ticket("W3002").getAsJsonArray("steps");
		// Ten copies of step 0, named for steps 2 to 11, are added to the stored ticket before it
		// opens, giving 11 steps.
		for (int i = 2; i <= 11; i++) {
			JsonObject step = steps.get(0).getAsJsonObject().deepCopy();
			step.addProperty("stepName", "第" + i + "步");
			steps.add(step);
		}
		TicketDetailsNewActivity activity = openTicket("W3002");
		ListView list = (ListView) activity.findViewById(R.id.list_steps);
		// The 11 steps plus the action row at position 0 make 12 rows.
		assertEquals(12, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(1, null, list);
		// Newest first: row 1 holds the last step added, and row 11 holds the ticket's original
		// step.
		assertEquals("第11步", ((TextView) newest.findViewById(R.id.tv_step_name)).getText().toString());
		View oldest = list.getAdapter().getView(11, null, list);
		assertEquals("已受理", ((TextView) oldest.findViewById(R.id.tv_step_name)).getText().toString());
	}
}
