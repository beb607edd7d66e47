/*
 * Shows assigned tickets on a seven-day calendar that starts today. Once the status reaches
 * STATUS_PASS, it asks HttpDownload for the "03" ticket list. onDownloadFinished hands the reply
 * to convertCalendar, which builds a flat list with one parent row per day, each followed by child
 * rows for that day's extra tickets, and the CalendarListAdapter shows it. Weather icons come from
 * the shared WeatherUtils instance and are refreshed over the same rows in onLoadFinished. A
 * tapped row opens TicketDetailsActivity, and a result code of 1 removes that row locally instead
 * of reloading.
 */
package com.evritor.workform.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evritor.workform.TicketDetailsActivity;
import com.evritor.workform.adapter.CalendarListAdapter;
import com.evritor.workform.data.CalendarTicket;
import com.evritor.workform.data.RetTicket;
import com.evritor.workform.data.RetTicketDetails;
import com.evritor.workform.dialog.LoadingDialog;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.download.TicketDetailsElement;
import com.evritor.workform.download.TicketElement;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ConfigUtils;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.Utils;
import com.evritor.workform.utils.WeatherUtils;
import com.evritor.workform.view.ErrorView;
import com.evritor.workform.view.LoadingView;
import com.zhzy.server.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日历工单碎片
 */
public class TicketCalendarFragment extends BaseFragment implements HttpDownload.OnDownloadFinishedListener,
	CalendarListAdapter.OnItemActionListener, WeatherUtils.OnLoadFinishedListener {
	/**
	 * Flat row list shared with the adapter: each day has one parent row, holding that day's first
	 * ticket if any, followed directly by child rows for its other tickets.
	 */
	private List<CalendarTicket> mList = new ArrayList<CalendarTicket>();
	private HttpDownload mHttpDownload;
	private ListView mListViewTicket;
	private CalendarListAdapter mCalendarListAdapter;
	private TicketElement mTicketElement;
	private TicketDetailsElement mTicketDetailsElement;
	private LoadingDialog mLoadingDialog;
	private LoadingView mLoadingView;
	private ErrorView mErrorView;
	/**
	 * Status received while the fragment was not shown; showView applies it later.
	 */
	private int mViewStatus = STATUS_NONE;
	/**
	 * Index in mList of the row last tapped, read back in onActivityResult to find the row to
	 * remove.
	 */
	private int mPosition;
	
	/**
	 * Lifecycle callbacks here only log under the LIVE tag.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtils.d("LIVE", "Calendar onAttach...");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.d("LIVE", "Calendar onCreate...");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.d("LIVE", "Calendar onCreateView...");
		return inflater.inflate(R.layout.fragment_ticket_calendar, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtils.d("LIVE", "Calendar onActivityCreated...");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtils.d("LIVE", "Calendar onDestroyView...");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.d("LIVE", "Calendar onDestroy...");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		LogUtils.d("LIVE", "Calendar onDetach...");
	}
	
	@Override
	public void initView() {
		mListViewTicket = (ListView) getView().findViewById(R.id.list_calendar);
		
		// Both request elements report back to this fragment's onDownloadFinished, which tells
		// them apart by their action.
		mHttpDownload = new HttpDownload(this);
		mTicketElement = new TicketElement();
		mTicketDetailsElement = new TicketDetailsElement();
		
		mLoadingDialog = new LoadingDialog(getActivity());
		mLoadingDialog.setCanceledOnTouchOutside(false);
		
		mCalendarListAdapter = new CalendarListAdapter(getActivity());
		mCalendarListAdapter.setOnItemActionListener(this);
		mListViewTicket.setAdapter(mCalendarListAdapter);
		// The listener is set before loading starts so onLoadFinished can fill in weather icons on
		// rows built earlier.
		WeatherUtils.getInstance().setOnLoadFinishedListener(this);
		WeatherUtils.getInstance().loadWeatherReport(ConfigUtils.CITY_ID);
		
		// Login info must already be cached here, because its getters are called directly.
		mTicketElement.setFixedParams(CacheUtils.getLoginInfo().getId(), CacheUtils.getLoginInfo().getToken());
		mTicketDetailsElement.setFixedParams(CacheUtils.getLoginInfo().getId(), CacheUtils.getLoginInfo().getToken());

		mLoadingView = (LoadingView) getView().findViewById(R.id.id_loading);
		mErrorView = (ErrorView) getView().findViewById(R.id.id_error);
		
		// The list stays hidden until the first successful ticket download.
		mListViewTicket.setVisibility(View.GONE);
	}
	
	@Override
	public void showView() {
		// Copies and clears the pending status first, so a stored status is applied once per
		// showView.
		int status = mViewStatus;
		mViewStatus = STATUS_NONE;
		showViewByStatus(status);
	}
	
	@Override
	public void resetView() {
		mListViewTicket.setVisibility(View.GONE);
		mErrorView.hide();
		mLoadingView.show();
	}
	
	@Override
	public void setViewByStatus(int status) {
		// When the fragment is not shown, the status is only remembered for showView.
		if (isShow()) {
			mViewStatus = STATUS_NONE;
			showViewByStatus(status);
		} else {
			mViewStatus = status;
		}
	}
	
	private void showViewByStatus(int status) {
		if (status == STATUS_LOADING) {
			mLoadingView.show();
		} else if (status == STATUS_EMPTY) {
			mLoadingView.hide();
		} else if (status == STATUS_FAILED) {
			mLoadingView.hide();
			mErrorView.showError(getResources().getString(R.string.error_failed));
		} else if (status == STATUS_CHECKING) {
			mLoadingView.hide();
			mErrorView.showError(getResources().getString(R.string.error_checking));
		} else if (status == STATUS_PASS) {
			mListViewTicket.setVisibility(View.GONE);
			mErrorView.hide();
			
			mTicketElement.setParams("03", "1");
			mLoadingView.show();
			mHttpDownload.downloadTask(mTicketElement);
		}
	}
	
	@Override
	public void onDownloadFinished(String action, int ret, String describe) {
		LogUtils.d("Download", "finished:" + action + "," + ret + "," + describe);
		
		// Replies are matched by action; a ticket-list reply hides the loading view whatever its
		// outcome.
		if (mTicketElement.getAction().equals(action)) {
			mLoadingView.hide();
			
			if (ret != 0) { // 错误处理
				ErrorUtils.showToastLong(getActivity(), R.string.error_failed, describe);
			} else { // 正确返回
				RetTicket retTicket = mTicketElement.getRet();
				// Code "000" is success and "10000" is a login timeout; any other code is first
				// offered to Utils.checkVersionUpdate, and an error toast is shown only when that
				// returns false.
				if (retTicket.getCode().equals("000")) { // 服务器返回正确
					// The row list is rebuilt from scratch on each successful reply, then the
					// adapter is pointed at it.
					convertCalendar(mTicketElement.getRet().getList());
					mListViewTicket.setVisibility(View.VISIBLE);
					mCalendarListAdapter.setList(mList);
					mCalendarListAdapter.notifyDataSetChanged();
				} else if (retTicket.getCode().equals("10000")) { // 超时
					ErrorUtils.showToastLong(getActivity(), R.string.error_login_timeout, retTicket.getCode());
					Utils.loginTimeout(getActivity());
				} else if (Utils.checkVersionUpdate(getActivity(), retTicket)) { // 版本更新
					
				} else { // 服务器返回错误
					ErrorUtils.showToastLong(getActivity(), R.string.error_ticket_list, retTicket.getCode());
				}
			}
		} else if (mTicketDetailsElement.getAction().equals(action)) {
			mLoadingDialog.dismiss();
			
			if (ret != 0) { // 错误处理
				ErrorUtils.showToastLong(getActivity(), R.string.error_failed, describe);
			} else { // 正确返回
				RetTicketDetails retTicketDetails = mTicketDetailsElement.getRet();
				if (retTicketDetails.getCode().equals("000")) { // 服务器返回正确
					Intent intent = new Intent(getActivity(), TicketDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("DETAIL", retTicketDetails.getDetail());
					bundle.putSerializable("STEPS", retTicketDetails.getSteps());
					bundle.putSerializable("ACTIONS", (Serializable)retTicketDetails.getActions());
					bundle.putSerializable("APPRAISAL", retTicketDetails.getAppraisal());
					intent.putExtras(bundle);
					startActivityForResult(intent, 4);
				} else if (retTicketDetails.getCode().equals("10000")) {
					ErrorUtils.showToastLong(getActivity(), R.string.error_login_timeout, retTicketDetails.getCode());
					Utils.loginTimeout(getActivity());
				} else if (Utils.checkVersionUpdate(getActivity(), retTicketDetails)) { // 版本更新
					
				} else { // 服务器返回错误
					ErrorUtils.showToastLong(getActivity(), R.string.error_ticket_details, retTicketDetails.getCode());
				}
			}
		}
	}

	@Override
	public void onItemClick(int position) {
		// Only the ticket id goes to the details screen; request code 4 comes back through
		// onActivityResult.
		RetTicket.TicketItem ticket = mList.get(position).getTicketItem();
		mPosition = position;
		
		Intent intent = new Intent(getActivity(), TicketDetailsActivity.class);
		intent.putExtra("WOID", ticket.getId());
		startActivityForResult(intent, 4);
	}
	
	private void convertCalendar(List<RetTicket.TicketItem> list) {
		// All seven parent rows are added first, so index k can later walk the list day by day.
		mList.clear();
		
		// 今天起 7 天，每天一个父项
		Calendar calendar = Calendar.getInstance();
		CalendarTicket calendarTicket = new CalendarTicket();
		calendarTicket.setDate(Utils.getDate(calendar.getTime()));
		calendarTicket.setWeek(Utils.getWeek(calendar.getTime()));
		calendarTicket.setIsParent(true);
		calendarTicket.setWeather(WeatherUtils.getInstance().getReportImg(0));
		mList.add(calendarTicket);
		for (int i = 1; i < 7; i++) {
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			CalendarTicket cTicket = new CalendarTicket();
			cTicket.setDate(Utils.getDate(calendar.getTime()));
			cTicket.setWeek(Utils.getWeek(calendar.getTime()));
			cTicket.setIsParent(true);
			cTicket.setWeather(WeatherUtils.getInstance().getReportImg(i));
			mList.add(cTicket);
		}
		
		// 同一天的第一张工单放在父项上，其余工单作为子项插在其后
		if (list != null) {
			// k is the current day's last row: it steps past each inserted child, and the loop's
			// k++ then lands on the next parent. For example, with tickets A and B today and C
			// tomorrow, A fills parent 0, B is inserted at index 1 (k becomes 1), then k becomes 2
			// for tomorrow's parent, which C fills, giving P0(A), B, P1(C), P2..P6.
			int k = 0;
			for (int i = 0; i < 7; i++, k++) {
				String weather = WeatherUtils.getInstance().getReportImg(i); 
				CalendarTicket cTicket = mList.get(k);
				// Every ticket is checked against every day; tickets whose planned start date
				// falls outside the seven days match none and are dropped, and tickets of one day
				// keep the server's order.
				for (int j = 0; j < list.size(); j++) {
					RetTicket.TicketItem ticket = list.get(j);
					String date = Utils.getDate(ticket.getPlanStartTime());
					String time = Utils.getTime2(ticket.getPlanStartTime());
					if (cTicket.getDate().equals(date)) {
						// A null time marks a parent row that has no ticket yet.
						if (cTicket.getTime() == null) {
							cTicket.setTime(time);
							cTicket.setTicketItem(ticket);
						} else {
							CalendarTicket c = new CalendarTicket();
							c.setDate(date);
							c.setWeek(cTicket.getWeek());
							c.setTime(time);
							c.setIsParent(false);
							c.setTicketItem(ticket);
							c.setWeather(weather);
							k++;
							mList.add(k, c);
							
							// Moving cTicket to the new child keeps its time non-null, so later
							// tickets of the same day also become children, inserted after it.
							cTicket = c;
						}
					}
				}
			}
		}
	}

	@Override
	public void onLoadFinished(boolean ret) {
		// 天气加载完成后补上每天的天气图标
		if (ret && mCalendarListAdapter != null) {
			// Starts at -1 because mList begins with a parent row, which raises it to 0; each
			// child then reuses the day index of the parent before it.
			int day = -1;
			for (CalendarTicket ticket : mList) {
				if (ticket.isParent()) {
					day++;
				}
				ticket.setWeather(WeatherUtils.getInstance().getReportImg(day));
			}
			mCalendarListAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.d("Ticket", "result:" + requestCode + "," + resultCode);
		// Result code 1 is handled by removing the tapped ticket locally rather than downloading
		// the list again; the request code is not checked.
		if (resultCode == 1) { // 刷新
			CalendarTicket ticket = mList.get(mPosition);
			// A parent keeps its day row: with no child after it (it is the last row, or the next
			// row is a parent), only its ticket and time are cleared.
			if (ticket.isParent()) {
				if (mPosition == mList.size() - 1) {
					ticket.setTime(null);
					ticket.setTicketItem(null);
				} else {
					CalendarTicket next = mList.get(mPosition+1);
					if (next.isParent()) {
						ticket.setTime(null);
						ticket.setTicketItem(null);
					} else {
						// Otherwise the first child is promoted to parent and the old parent row
						// removed, so the day still starts with a parent row that carries a
						// ticket.
						next.setIsParent(true);
						mList.remove(mPosition);
					}
				}
			} else {
				// A child row is simply removed.
				mList.remove(mPosition);
			}
			mCalendarListAdapter.notifyDataSetChanged();
		}
	}
}
