/*
 * Opens the after-sale screen for a sub id, waits for its content, and checks the record's type,
 * order id, price and picture slots. The finish button must hide the action bar and set isfinish
 * in the store. The agree button acts only when its confirm dialog's OK is chosen. An id the
 * server does not know shows the error view with the content left hidden. Each test logs in first.
 */
package com.evritor.workform;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.zhzy.server.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;

/** An after-sale record: shown with its order, finished, or its refund agreed after confirming. */
public class MsgAftermarketTest extends AppTest {

	@Before
	public void setUp() {
		login();
	}

	/**
	 * The container becomes visible only once the record has loaded, so waiting on it orders the
	 * later checks after the load.
	 */
	private MsgAftermarketActivity openRecord() {
		MsgAftermarketActivity activity = open(MsgAftermarketActivity.class, "SUBID", "S2002");
		waitVisible(activity.findViewById(R.id.id_container));
		return activity;
	}

	/**
	 * isShown is false when the view or any ancestor is not visible, so hiding the whole action
	 * bar also satisfies it.
	 */
	private static void waitHidden(final View view) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !view.isShown();
			}
		});
	}

	@Test
	public void recordIsShownAndFinished() {
		MsgAftermarketActivity activity = openRecord();
		assertEquals("退货退款", ((TextView) activity.findViewById(R.id.tv_type)).getText().toString());
		assertEquals("DD20261212001", ((TextView) activity.findViewById(R.id.tv_sub_id)).getText().toString());
		assertEquals("43.00", ((TextView) activity.findViewById(R.id.tv_sub_price)).getText().toString());
		// With this record, the second picture slot is shown and the third is gone.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_pic2).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.iv_pic3).getVisibility());
		click(activity.findViewById(R.id.btn_op_1));
		waitHidden(activity.findViewById(R.id.id_action));
		assertEquals(activity.getString(R.string.aftermarket_finish), toast());
		assertEquals("1", server.store().find("aftersales", "id", "AS1").get("isfinish").getAsString());
	}

	@Test
	public void refundIsAgreedOnlyAfterConfirming() {
		MsgAftermarketActivity activity = openRecord();
		click(activity.findViewById(R.id.btn_op_2));
		// Cancelling the dialog sends nothing, so isagree stays "0" in the store.
		click(dialog().findViewById(R.id.btn_cancel));
		assertEquals("0", server.store().find("aftersales", "id", "AS1").get("isagree").getAsString());
		click(activity.findViewById(R.id.btn_op_2));
		click(dialog().findViewById(R.id.btn_ok));
		waitHidden(activity.findViewById(R.id.id_action));
		assertEquals(activity.getString(R.string.aftermarket_agree), toast());
		assertEquals("1", server.store().find("aftersales", "id", "AS1").get("isagree").getAsString());
	}

	@Test
	public void aRecordThatIsNoLongerThereShowsTheErrorView() {
		// An unknown sub id leaves the content container gone and shows only the error view.
		MsgAftermarketActivity activity = open(MsgAftermarketActivity.class, "SUBID", "S9999");
		waitVisible(activity.findViewById(R.id.id_error));
		assertEquals(View.GONE, activity.findViewById(R.id.id_container).getVisibility());
	}
}
