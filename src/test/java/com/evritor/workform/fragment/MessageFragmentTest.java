/*
 * Hosts the message list inside Home and drives its paging, pull-to-refresh and row clicks against
 * the server store. showMessages adds the fragment with commitNow so that its view exists right
 * away, then marks it visible and passed, which starts the first load of ten rows. Tests change or
 * break the stored messages between steps and check what the list shows next.
 */
package com.evritor.workform.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evritor.workform.AppTest;
import com.evritor.workform.MsgAftermarketActivity;
import com.evritor.workform.home.HomeActivity;
import com.evritor.workform.view.RefreshListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zhzy.server.R;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The message list, a screen for a host: hosted here in Home's fragment manager. */
public class MessageFragmentTest extends AppTest {

	private static String title(RefreshListView list, int row) {
		// Adapter position 0 is a header, so message row n is at position n + 1; for example,
		// title(list, 0) reads position 1.
		return ((TextView) list.getAdapter().getView(row + 1, null, list).findViewById(R.id.tv_message_name))
				.getText().toString();
	}

	/** Hosts the list and waits for its first page. */
	private RefreshListView showMessages() {
		HomeActivity home = openHome();
		MessageFragment fragment = new MessageFragment();
		// commitNow instead of commit, because getView() is used a few lines later and would be
		// null before the transaction runs.
		home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		fragment.setUserVisibleHint(true);
		fragment.setViewByStatus(BaseFragment.STATUS_PASS);
		RefreshListView list = (RefreshListView) fragment.getView().findViewById(R.id.list_message);
		waitRows(list, 10);
		return list;
	}

	@Test
	public void messagesArePagedRefreshedAndARefundOpensItsRecord() {
		final RefreshListView list = showMessages();
		assertEquals("退款申请", title(list, 0));
		loadMore(list);
		waitRows(list, 12);
		// The second stored message is retitled so the refresh can be seen in row 1.
		JsonObject message = server.store().list("messages").get(1).getAsJsonObject();
		message.addProperty("title", "新的标题");
		// Scrolls back to the top and lets the queue settle before pulling, so the pull starts
		// from the list's head.
		list.setSelection(0);
		idle();
		pull(list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The count minus 2 leaves out the header and the footer; a refresh from 12 rows
				// back to 10 shows that only the first page was loaded again.
				return list.getAdapter().getCount() - 2 == 10 && "新的标题".equals(title(list, 1));
			}
		});
		// Position 1 is the first message row; that row is a refund, so its record screen is
		// opened with SUBID S2002.
		list.performItemClick(null, 1, 0);
		Intent record = nextStarted();
		assertEquals(MsgAftermarketActivity.class.getName(), started(record));
		assertEquals("S2002", record.getStringExtra("SUBID"));
	}

	@Test
	public void aFailedLoadMoreKeepsTheListAndItsPageComesWithTheNextOne() throws Exception {
		RefreshListView list = showMessages();
		JsonArray messages = server.store().list("messages");
		// the server fails while its messages are broken
		server.store().data.add("messages", new JsonObject());
		loadMore(list);
		finishRequests();
		server.store().data.add("messages", messages);
		// A failed load-more keeps the ten rows and shows no error view, and the next load-more
		// still brings the list to 12.
		assertEquals(false, ((View) list.getParent()).findViewById(R.id.id_error).isShown());
		loadMore(list);
		waitRows(list, 12);
	}
}
