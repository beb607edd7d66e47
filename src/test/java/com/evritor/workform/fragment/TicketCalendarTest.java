/*
 * Opens my tickets as a calendar from Home's title bar and checks the seven days it lists, each
 * with its tickets and a weather image from the server. The view button is hidden on page 0, shown
 * on page 1, and switches to the calendar through a popup. Rows are read from the adapter once the
 * list shows more than seven of them and the weather report has arrived.
 */
package com.evritor.workform.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evritor.workform.AppTest;
import com.evritor.workform.home.HomeActivity;
import com.evritor.workform.utils.Utils;
import com.evritor.workform.utils.WeatherUtils;
import com.zhzy.server.R;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The calendar view of my tickets, chosen from Home's title bar on page 1. */
public class TicketCalendarTest extends AppTest {

	@Test
	public void calendarShowsSevenDaysWithTheirTicketsAndWeather() {
		HomeActivity home = openHome();
		Button view = (Button) home.findViewById(R.id.btn_save);
		assertEquals(View.GONE, view.getVisibility());
		click(home.findViewById(R.id.tv_home_ticket));
		assertTrue(view.isShown());
		click(view);
		// The popup is not a view in Home, so it is taken from the application's latest popup
		// window.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(popup.getContentView().findViewById(R.id.btn_calendar));
		assertEquals("日历", view.getText().toString());
		final ListView list = (ListView) home.findViewById(R.id.list_calendar);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// More than seven rows are required because a day can have several tickets; the
				// weather check makes sure images are loaded before the last assertion.
				return list != null && list.isShown() && list.getAdapter().getCount() > 7
						&& WeatherUtils.getInstance().getReportImg(6) != null;
			}
		});
		View today = list.getAdapter().getView(0, null, list);
		assertEquals(Utils.getDate(Calendar.getInstance().getTime()),
				((TextView) today.findViewById(R.id.tv_ticket_date)).getText().toString());
		assertTrue(((TextView) today.findViewById(R.id.tv_calendar_name)).getText().toString().endsWith("厨房水管漏水"));
		View second = list.getAdapter().getView(1, null, list);
		// The second row belongs to the same day as the first, so its date is INVISIBLE, which
		// keeps its space.
		assertEquals(View.INVISIBLE, second.findViewById(R.id.tv_ticket_date).getVisibility());
		assertTrue(((TextView) second.findViewById(R.id.tv_calendar_name)).getText().toString().endsWith("外卖订单配送"));
		// Only the first row of each day shows its date, so counting visible dates counts the
		// days, and that count must be 7.
		int days = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getView(i, null, list).findViewById(R.id.tv_ticket_date).getVisibility() == View.VISIBLE) {
				days++;
			}
		}
		assertEquals(7, days);
		// Image paths in the weather report are built from the server's base URL.
		assertEquals(server.getBase() + "/weather/sun.png", WeatherUtils.getInstance().getReportImg(0));
	}
}
