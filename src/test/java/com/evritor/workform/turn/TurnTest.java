/*
 * Turns ticket W2001 over to another user. The turn screen starts TurnListActivity for a result;
 * the test runs that list itself, picks the row of 李明 and hands the list's result back. After a
 * reason is entered and the form submitted, the server ticket's turnTo must name the picked user.
 */
package com.evritor.workform.turn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evritor.workform.AppTest;
import com.zhzy.server.R;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Turning a ticket to another user: pick him from the lists, give a reason, submit. */
public class TurnTest extends AppTest {

	@Test
	public void ticketIsTurnedToThePickedUser() {
		login();
		final TurnActivity turn = open(TurnActivity.class, "TICKET_CODE", "W2001");
		// Submit stays disabled until the form is filled.
		assertFalse(turn.findViewById(R.id.btn_commit).isEnabled());
		click(turn.findViewById(R.id.id_turn));
		// Robolectric does not run the started activity, so its intent is taken and launched by
		// hand.
		Intent pick = shadowOf(turn).getNextStartedActivityForResult().intent;
		final TurnListActivity list = (TurnListActivity) launch(pick);
		final ListView users = (ListView) list.findViewById(R.id.list_turn);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return users.isShown() && users.getAdapter().getCount() > 0;
			}
		});
		View leader = null;
		View row = null;
		// getView with a null convertView builds every row, including rows off screen.
		for (int i = 0; i < users.getAdapter().getCount(); i++) {
			View view = users.getAdapter().getView(i, null, users);
			if (((TextView) view.findViewById(R.id.tv_name)).getText().toString().startsWith("李明")) {
				row = view;
			}
			// A visible tv_letter marks a section header row. The last such row is kept, and its
			// letter must read 转给其他.
			if (((TextView) view.findViewById(R.id.tv_letter)).getVisibility() == View.VISIBLE) {
				leader = view;
			}
		}
		assertEquals("转给其他", ((TextView) leader.findViewById(R.id.tv_letter)).getText().toString());
		click(row.findViewById(R.id.tv_name));
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// Separately built activities do not pass results, so the list's result is delivered to
		// turn explicitly.
		shadowOf(turn).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("李明", ((TextView) turn.findViewById(R.id.tv_turn)).getText().toString());
		((EditText) turn.findViewById(R.id.et_cause)).setText("我明天休假");
		click(turn.findViewById(R.id.btn_commit));
		// Submitting reaches the server asynchronously; the activity finishing marks that it is
		// done.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return turn.isFinishing();
			}
		});
		assertEquals("U2016000000000002", ticket("W2001").get("turnTo").getAsString());
		assertEquals(Activity.RESULT_OK, shadowOf(turn).getResultCode());
	}
}
