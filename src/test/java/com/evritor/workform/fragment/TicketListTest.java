/*
 * Drives my tickets on Home's page 1: the four status tabs, paging with load-more and
 * pull-to-refresh, and which details screen a row opens. Rows are read from the adapter by
 * rowName, and list changes are timed with waitRows or waitFor. Some tests edit or break the
 * server's stored tickets between a first load and a later request.
 */
package com.evritor.workform.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evritor.workform.AppTest;
import com.evritor.workform.TicketDetailsActivity;
import com.evritor.workform.TicketDetailsNewActivity;
import com.evritor.workform.home.HomeActivity;
import com.evritor.workform.view.RefreshListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zhzy.server.R;

import java.util.Iterator;
import java.util.concurrent.Callable;

import org.junit.Test;

/** My tickets: Home's page 1, the status tabs and paging. */
public class TicketListTest extends AppTest {

	private RefreshListView showTickets(HomeActivity home) {
		click(home.findViewById(R.id.tv_home_ticket));
		RefreshListView list = (RefreshListView) home.findViewById(R.id.list_ticket);
		waitVisible(list);
		return list;
	}

	private static String rowName(RefreshListView list, int row) {
		ListAdapter adapter = list.getAdapter();
		// Position 0 is the header, so ticket row n is at adapter position n + 1.
		View view = adapter.getView(row + 1, null, list);
		return ((TextView) view.findViewById(R.id.tv_ticket_name)).getText().toString();
	}

	@Test
	public void tabsLoadTheirTicketsAndRowsOpenTheRightDetails() {
		HomeActivity home = openHome();
		RefreshListView list = showTickets(home);
		waitRows(list, 10);
		assertEquals("厨房水管漏水", rowName(list, 0));
		// performItemClick uses adapter positions: 1 is row 0, and 4 is row 3, which opens the
		// older details screen.
		list.performItemClick(null, 1, 0);
		assertEquals(TicketDetailsNewActivity.class.getName(), started(nextStarted()));
		assertEquals("热水器维修", rowName(list, 3));
		list.performItemClick(null, 4, 0);
		assertEquals(TicketDetailsActivity.class.getName(), started(nextStarted()));
		// Tabs 2 to 4 each load one ticket, and the list reloads in place.
		click(home.findViewById(R.id.rbtn_tab2));
		waitRows(list, 1);
		assertEquals("阳台防水维修", rowName(list, 0));
		click(home.findViewById(R.id.rbtn_tab3));
		waitRows(list, 1);
		assertEquals("窗户玻璃更换", rowName(list, 0));
		click(home.findViewById(R.id.rbtn_tab4));
		waitRows(list, 1);
		assertEquals("墙面粉刷", rowName(list, 0));
	}

	@Test
	public void loadMoreAppendsTheNextPageAndStopsAfterAShortOne() {
		RefreshListView list = showTickets(openHome());
		waitRows(list, 10);
		loadMore(list);
		// The second page adds four rows to make 14; a page shorter than ten makes the footer say
		// everything has been shown.
		waitRows(list, 14);
		TextView footer = (TextView) list.findViewById(R.id.tv_info);
		assertEquals("已显示全部内容", footer.getText().toString());
	}

	@Test
	public void aFailedLoadMoreKeepsTheListAndItsPageComesWithTheNextOne() throws Exception {
		RefreshListView list = showTickets(openHome());
		waitRows(list, 10);
		JsonArray tickets = server.store().list("tickets");
		// the server fails while its tickets are broken
		server.store().data.add("tickets", new JsonObject());
		loadMore(list);
		finishRequests();
		server.store().data.add("tickets", tickets);
		// The failed load-more leaves the first ten rows and no error view; the retry then still
		// brings the list to 14.
		assertEquals(false, ((View) list.getParent()).findViewById(R.id.id_error).isShown());
		loadMore(list);
		waitRows(list, 14);
	}

	@Test
	public void pullToRefreshReloadsTheFirstPage() {
		final RefreshListView list = showTickets(openHome());
		waitRows(list, 10);
		// Iterator.remove lets W2001 be removed while looping over the stored list without a
		// ConcurrentModificationException.
		Iterator<JsonElement> tickets = server.store().list("tickets").iterator();
		while (tickets.hasNext()) {
			if ("W2001".equals(tickets.next().getAsJsonObject().get("woId").getAsString())) {
				tickets.remove();
			}
		}
		pull(list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// W2001 was the first row, so a reloaded first page starts with the ticket that
				// came after it.
				return "外卖订单配送".equals(rowName(list, 0));
			}
		});
	}

	@Test
	public void anEmptyTabShowsItsHint() {
		// This user has no tickets in tab 2, so that tab shows the no-ticket hint.
		login("13900139000", PASSWORD);
		HomeActivity home = org.robolectric.Robolectric.buildActivity(HomeActivity.class).setup().get();
		showTickets(home);
		click(home.findViewById(R.id.rbtn_tab2));
		View error = ((View) home.findViewById(R.id.list_ticket).getParent()).findViewById(R.id.id_error);
		waitVisible(error);
		assertEquals(home.getString(R.string.info_no_ticket), ((TextView) error.findViewById(R.id.tv_hint)).getText().toString());
	}
}
