/*
 * Shows a list of CalendarTicket entries as rows of layout_list_item_calendar, where a parent
 * entry shows the date, weekday and weather icon and any entry with a ticket item shows its time,
 * subject and address. The first row also shows the today label. Taps on the ticket area report
 * the row position to the item-action listener, which is read only when the tap happens.
 */
package com.evritor.workform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evritor.workform.data.CalendarTicket;
import com.evritor.workform.data.RetTicket;
import com.evritor.workform.utils.ImageLoadUtils;
import com.zhzy.server.R;

import java.util.List;

/**
 * 日历任务列表adapter
 * 
 * 
 */
public class CalendarListAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private List<CalendarTicket> mList;
	/**
	 * Looked up at tap time, so it can be set before or after the list.
	 */
	private OnItemActionListener mListener;

	public CalendarListAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * 设置Item点击回调方法
	 * 
	 * @param listener
	 */
	public void setOnItemActionListener(OnItemActionListener listener) {
		mListener = listener;
	}

	/**
	 * 给页面设置数据
	 * 
	 * @param list
	 */
	public void setList(List<CalendarTicket> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Entries are not exposed here; the listener gets positions instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.layout_list_item_calendar, null);
			holder = new ViewHolder();
			holder.tv_today = (TextView) convertView
					.findViewById(R.id.tv_ticket_today);
			holder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_ticket_date);
			holder.tv_week = (TextView) convertView
					.findViewById(R.id.tv_ticket_week);
			holder.iv_weather = (ImageView) convertView
					.findViewById(R.id.iv_ticket_weather);
			holder.tv_point = (TextView) convertView
					.findViewById(R.id.tv_ticket_point);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_calendar_name);
			holder.tv_addr = (TextView) convertView
					.findViewById(R.id.tv_calendar_addr);
			holder.rtly_ticket = (RelativeLayout) convertView
					.findViewById(R.id.id_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only position 0 shows the today label, whatever date its entry holds.
		if (position == 0) {
			holder.tv_today.setVisibility(View.VISIBLE);
		} else {
			holder.tv_today.setVisibility(View.GONE);
		}

		// Replaced on every bind so a recycled row reports the position it now shows.
		holder.rtly_ticket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(position);
				}
			}
		});

		CalendarTicket ticket = mList.get(position);
		// Non-parent rows use INVISIBLE rather than GONE, so the date column keeps its space in
		// the layout.
		if (!ticket.isParent()) {
			holder.tv_date.setVisibility(View.INVISIBLE);
			holder.tv_week.setVisibility(View.INVISIBLE);
			holder.iv_weather.setVisibility(View.INVISIBLE);
			holder.tv_point.setVisibility(View.INVISIBLE);
		} else {
			holder.tv_date.setVisibility(View.VISIBLE);
			holder.tv_week.setVisibility(View.VISIBLE);
			holder.iv_weather.setVisibility(View.VISIBLE);
			holder.tv_point.setVisibility(View.VISIBLE);
			holder.tv_date.setText(ticket.getDate());
			holder.tv_week.setText(ticket.getWeek());
			// The weather value, the target view and R.drawable.test__weather are handed to the
			// shared ImageLoadUtils instance, which fills the view asynchronously.
			ImageLoadUtils.getInstance().asyncLoadImage(ticket.getWeather(),
					holder.iv_weather, R.drawable.test__weather);
		}

		RetTicket.TicketItem item = ticket.getTicketItem();
		// A null ticket item hides the ticket area while keeping its space, and an invisible view
		// takes no taps, so such rows never call the listener.
		if (item == null) {
			holder.rtly_ticket.setVisibility(View.INVISIBLE);
		} else {
			holder.rtly_ticket.setVisibility(View.VISIBLE);
			// Time and subject are joined by two spaces, e.g. "09:00" and "Meeting" give "09:00
			// Meeting".
			holder.tv_name.setText(ticket.getTime() + "  " + item.getSubject());
			holder.tv_addr.setText(item.getAddress());
		}

		return convertView;
	}

	public final class ViewHolder {

		private TextView tv_today;
		private TextView tv_date;
		private TextView tv_week;
		private ImageView iv_weather;
		private TextView tv_point;
		private TextView tv_name;
		private TextView tv_addr;
		private RelativeLayout rtly_ticket;
	}

	/**
	 * 自定义事件回调用接口，使用了策略模式
	 */
	public static interface OnItemActionListener {
		public void onItemClick(int pos);
	}
}
