/*
 * Checks the hall list on Home against the test server's store, reading group titles and child
 * rows straight from the list's adapter. openHall seeds two tickets before Home opens, so the
 * first load already sees them, and it returns once the first group reads "转单（1）". Each test then
 * clicks a button inside a row and checks both the toast and the ticket fields the server stored.
 * waitGroup is the point where the test waits again after each action, because a reply reloads the
 * hall and may change which group comes first.
 */
package com.evritor.workform.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evritor.workform.AppTest;
import com.evritor.workform.TicketDetailsActivity;
import com.evritor.workform.TicketDetailsNewActivity;
import com.evritor.workform.home.HomeActivity;
import com.google.gson.JsonElement;
import com.zhzy.server.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The hall on Home's page 0: turn requests, tickets not accepted yet, tickets in progress. */
public class HallTest extends AppTest {

	/**
	 * Asks the adapter for a new group view instead of finding one on screen, so the title can be
	 * read whether or not the group is laid out.
	 */
	private static String group(ExpandableListView list, int group) {
		View view = list.getExpandableListAdapter().getGroupView(group, true, null, list);
		return ((TextView) view.findViewById(R.id.tv_title)).getText().toString();
	}

	/**
	 * Passing null as the convert view asks the adapter for a view bound to the current data, so
	 * call this again after the hall reloads rather than reusing an older view.
	 */
	private static View child(ExpandableListView list, int group, int child) {
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}

	/** Waits for the hall to show again with the given first group. */
	private static void waitGroup(final ExpandableListView list, final String first) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ExpandableListAdapter adapter = list.getExpandableListAdapter();
				// The group count is checked before group(list, 0) so the condition never asks an
				// empty adapter for a view. For example, after a turn request is accepted, the
				// turn group goes away and group 0 changes from "转单（1）" to "未接工单（3）".
				return list.isShown() && adapter.getGroupCount() > 0 && first.equals(group(list, 0));
			}
		});
	}

	private ExpandableListView openHall() {
		// Marking W1004 as turned to the logged-in user gives the single turn request that the
		// first group's count shows.
		ticket("W1004").addProperty("turnTo", USER_ID);
		ticket("W2005").addProperty("owner", "U2016000000000002");
		HomeActivity home = openHome();
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.list_hall);
		waitGroup(list, "转单（1）");
		return list;
	}

	@Test
	public void groupsLoadAndATurnRequestIsAccepted() {
		ExpandableListView list = openHall();
		// Each title carries its group's count in full-width brackets, so these lines check the
		// counts as well as the order of the groups.
		assertEquals("未接工单（3）", group(list, 1));
		assertEquals("处理中（1）", group(list, 2));
		View turn = child(list, 0, 0);
		assertEquals("李明", ((TextView) turn.findViewById(R.id.tv_hall_turn)).getText().toString());
		click(turn.findViewById(R.id.btn_ok));
		// Accepting removes the turn group, so the not-accepted group moving to first place shows
		// that the hall has reloaded.
		waitGroup(list, "未接工单（3）");
		assertEquals("已接受", toast());
		assertEquals(USER_ID, ticket("W1004").get("owner").getAsString());
	}

	@Test
	public void aTurnRequestIsRejected() {
		ExpandableListView list = openHall();
		click(child(list, 0, 0).findViewById(R.id.btn_cancel));
		waitGroup(list, "未接工单（3）");
		assertEquals("已拒绝", toast());
		// On rejection, the earlier owner stays on W1004 and turnTo is cleared to an empty string,
		// not removed.
		assertEquals("U2016000000000002", ticket("W1004").get("owner").getAsString());
		assertEquals("", ticket("W1004").get("turnTo").getAsString());
	}

	@Test
	public void ticketsAreGrabbedAndAcceptedAndRowsOpenTheirDetails() {
		ExpandableListView list = openHall();
		View grab = child(list, 1, 0);
		assertEquals("空调清洗", ((TextView) grab.findViewById(R.id.tv_hall_name)).getText().toString());
		assertEquals("佣金：80元", ((TextView) grab.findViewById(R.id.tv_hall_price)).getText().toString());
		// Within group 1, row 0 opens the new details screen and row 1 opens the older one.
		click(grab.findViewById(R.id.id_hall_item));
		assertEquals(TicketDetailsNewActivity.class.getName(), started(nextStarted()));
		click(child(list, 1, 1).findViewById(R.id.id_hall_item));
		assertEquals(TicketDetailsActivity.class.getName(), started(nextStarted()));
		click(grab.findViewById(R.id.btn_grab));
		// the toast comes with the reply, which hides the list until the hall has loaded again
		waitToast("已抢到单");
		// The turn request is still pending, so a reload brings back the same first group.
		waitGroup(list, "转单（1）");
		assertEquals(USER_ID, ticket("W1001").get("owner").getAsString());
		assertEquals("03", ticket("W1001").get("woStatus").getAsString());
		// The child view is fetched again because the grab changed group 1: its row 1 is now
		// W1003, which has an accept button.
		View assigned = child(list, 1, 1);
		assertEquals("马桶堵塞疏通", ((TextView) assigned.findViewById(R.id.tv_hall_name)).getText().toString());
		click(assigned.findViewById(R.id.btn_accept));
		waitToast("已接单");
		assertEquals("03", ticket("W1003").get("woStatus").getAsString());
	}

	@Test
	public void anEmptyHallShowsItsHint() {
		// Every stored ticket is moved to project P003 and loses its owner, so the hall finds
		// nothing for this user.
		for (JsonElement e : server.store().list("tickets")) {
			e.getAsJsonObject().addProperty("project", "P003");
			e.getAsJsonObject().addProperty("owner", "");
		}
		login();
		HomeActivity home = org.robolectric.Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The error view is a sibling of the list under the same parent, so it is found through
		// that parent.
		View error = ((View) home.findViewById(R.id.list_hall).getParent()).findViewById(R.id.id_error);
		waitVisible(error);
		assertEquals(home.getString(R.string.info_no_hall), ((TextView) error.findViewById(R.id.tv_hint)).getText().toString());
	}

	@Test
	public void anIdentityWhoseCheckFailedGetsNoHall() {
		// Setting auditStatus to "5" on the user's first custList entry sets up the identity whose
		// check failed.
		server.store().user(USER_ID).getAsJsonArray("custList").get(0).getAsJsonObject().addProperty("auditStatus", "5");
		login();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final View list = home.findViewById(R.id.list_hall);
		final View error = ((View) list.getParent()).findViewById(R.id.id_error);
		// The test waits for either view to appear, so the assertion runs only after the hall has
		// settled one way or the other.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return error.isShown() || list.isShown();
			}
		});
		assertEquals(false, list.isShown());
	}
}
