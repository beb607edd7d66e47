/*
 * Opens old-flow tickets in TicketDetailsActivity and drives them through its fixed buttons,
 * checking each result in the stub server's store. One ticket is accepted, started and closed with
 * a reason, and another is rejected. Further tests check the intents for completing a ticket,
 * calling the contact and showing a picture. The last test shows that an action the server refuses
 * changes nothing.
 */
package com.evritor.workform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zhzy.server.R;


import org.junit.Before;
import org.junit.Test;

/** The details of an old ticket, moved on by its action codes. */
public class TicketDetailsTest extends AppTest {

	@Before
	public void setUp() {
		login();
	}

	private TicketDetailsActivity openTicket(String woId) {
		TicketDetailsActivity activity = open(TicketDetailsActivity.class, "WOID", woId);
		waitVisible(activity.findViewById(R.id.id_root));
		return activity;
	}

	/**
	 * The caller reads the dialog's title first, then this fills in the reason and confirms it.
	 */
	private static void answer(String reason) {
		Dialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.et_reject_reason)).setText(reason);
		click(dialog.findViewById(R.id.btn_ok));
	}

	@Test
	public void assignedTicketIsAcceptedStartedAndClosedWithAReason() {
		TicketDetailsActivity activity = openTicket("W1003");
		assertEquals("马桶堵塞疏通", ((TextView) activity.findViewById(R.id.tv_ticket_name)).getText().toString());
		click(activity.findViewById(R.id.btn_accept));
		waitStatus("W1003", "03");
		// Each next button shows only after the previous action changes the status, so it is
		// awaited before the tap.
		click(waitShown(activity, R.id.btn_deal_time));
		waitStatus("W1003", "04");
		click(waitShown(activity, R.id.btn_close));
		// Close reuses the reason dialog, and its title tells it apart from reject.
		assertEquals(activity.getString(R.string.ticket_close_reason),
				((TextView) dialog().findViewById(R.id.tv_reject_title)).getText().toString());
		answer("业主取消维修");
		waitStatus("W1003", "07");
		assertEquals("业主取消维修", lastStep(ticket("W1003")));
	}

	@Test
	public void assignedTicketIsRejectedWithAReason() {
		TicketDetailsActivity activity = openTicket("W1003");
		click(activity.findViewById(R.id.btn_reject));
		assertEquals(activity.getString(R.string.ticket_reject_reason),
				((TextView) dialog().findViewById(R.id.tv_reject_title)).getText().toString());
		answer("地址不在服务范围");
		waitStatus("W1003", "07");
		assertEquals("地址不在服务范围", lastStep(ticket("W1003")));
	}

	@Test
	public void completeOpensTheCompleteScreenForTheTicket() {
		TicketDetailsActivity activity = openTicket("W2005");
		click(activity.findViewById(R.id.btn_complete));
		Intent intent = nextStarted();
		assertEquals(TicketCompleteActivity.class.getName(), started(intent));
		assertEquals("W2005", intent.getStringExtra("TICKET_CODE"));
		// The old flow passes its plain action code "07", the form that TicketCompleteTest's
		// old-ticket test uses.
		assertEquals("07", intent.getStringExtra("TICKET_ACTION"));
	}

	@Test
	public void contactIsCalledAfterConfirmingAndPicturesOpenFullScreen() {
		TicketDetailsActivity activity = openTicket("W4001");
		click(activity.findViewById(R.id.tv_ticket_phone));
		// The call intent is started only after OK is tapped in the confirm dialog.
		click(dialog().findViewById(R.id.btn_ok));
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13700137001", call.getDataString());
		View picture = activity.findViewById(R.id.iv_completed);
		assertTrue(picture.isShown());
		click(picture);
		Intent shower = nextStarted();
		assertEquals(ImageShowerActivity.class.getName(), started(shower));
		// The full-screen viewer gets the image URL on the stub server.
		assertEquals(server.getBase() + "/img/sample.png", shower.getStringExtra("URL"));
	}

	@Test
	public void ticketsOfOthersShowTheirButtonsAndAnActionOnThemIsRefused() {
		TicketDetailsActivity handling = openTicket("W1004");
		assertEquals("楼道灯不亮", ((TextView) handling.findViewById(R.id.tv_ticket_name)).getText().toString());
		// A ticket in handling shows its deal-time button when opened.
		assertTrue(handling.findViewById(R.id.btn_deal_time).isShown());
		TicketDetailsActivity waiting = openTicket("W1002");
		click(waiting.findViewById(R.id.btn_accept));
		// The server refuses the accept, and the screen shows the error toast. The ticket keeps
		// status 01 and its single step.
		waitToast(waiting.getString(R.string.error_ticket_action_002));
		assertEquals("01", ticket("W1002").get("woStatus").getAsString());
		assertEquals(1, ticket("W1002").getAsJsonArray("steps").size());
	}
}
