/*
 * Binds a flat list of hall items to rows that have a clickable body and two action buttons.
 * Button labels and the ok-button background depend on the item's work-order type. Clicks go to an
 * OnItemActionListener: the cancel button sends action 0, the ok button sends action 1, and the
 * row body calls onItemClick. Data arrives through setList and is read by position in getView.
 */
package com.evritor.workform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evritor.workform.data.RetHall;
import com.evritor.workform.utils.Utils;
import com.zhzy.server.R;

import java.util.List;

public class HallListAdapter extends BaseAdapter {

	private List<RetHall.HallItem> mList;
	private LayoutInflater mLayoutInflater;
	/**
	 * May be null, in which case every click handler silently does nothing.
	 */
	private OnItemActionListener mListener;
	private Context mContext;
	
	public HallListAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
	}
	
	public void setOnItemActionListener(OnItemActionListener listener) {
		mListener = listener;
	}

	/**
	 * Keeps the reference as given and does not notify observers, so callers trigger the refresh
	 * themselves.
	 */
	public void setList(List<RetHall.HallItem> list) {
		mList = list;
	}
	
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null; a listener receives only the position and has to look the item up in its
		// own copy of the list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.layout_list_item_hall, null);
			holder = new ViewHolder();
            
			holder.rtly_item = (RelativeLayout)convertView.findViewById(R.id.id_hall_item);
			holder.tv_name = (TextView)convertView.findViewById(R.id.tv_hall_name);
			holder.tv_addr = (TextView)convertView.findViewById(R.id.tv_hall_addr);
			holder.tv_price = (TextView)convertView.findViewById(R.id.tv_hall_price);
			holder.tv_time = (TextView)convertView.findViewById(R.id.tv_hall_time);
			holder.btn_cancel = (Button)convertView.findViewById(R.id.btn_cancel);
			holder.btn_ok = (Button)convertView.findViewById(R.id.btn_ok);			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Listeners are recreated on every bind and capture the final position, so a recycled row
		// reports the position it currently shows.
		holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// Action 0 is the cancel-side button, whose label is reject or ignore
					// depending on the work-order type.
					mListener.onItemAction(position, 0);
				}
			}
		});
		
		holder.btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// Action 1 is the ok-side button, whose label is accept or get.
					mListener.onItemAction(position, 1);
				}
			}
		});
		
		holder.rtly_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(position);
				}
			}
		});
		
		RetHall.HallItem hallItem = mList.get(position);
		// A grab-type item shows ignore/get on a red button, and an accept-type item shows
		// reject/accept on a yellow one. Any other type leaves the button texts and background
		// untouched.
		if (RetHall.HallItem.WOTYPE_GRAB.equals(hallItem.getWoType())) {
			holder.btn_cancel.setText(mContext.getResources().getString(R.string.hall_ignore));
			holder.btn_ok.setText(mContext.getResources().getString(R.string.hall_get));
			holder.btn_ok.setBackgroundResource(R.drawable.button_red);
		} else if (RetHall.HallItem.WOTYPE_ACCEPT.equals(hallItem.getWoType())) {
			holder.btn_cancel.setText(mContext.getResources().getString(R.string.hall_reject));
			holder.btn_ok.setText(mContext.getResources().getString(R.string.hall_accept));
			holder.btn_ok.setBackgroundResource(R.drawable.button_yellow);
		}
		
		holder.tv_name.setText(hallItem.getSubject());
		holder.tv_addr.setText(hallItem.getAddress());
		// The price is always shown, wrapped in the prefix and postfix strings. For example, money
		// "50" gives prefix + "50" + postfix.
		holder.tv_price.setText(mContext.getResources().getString(R.string.hall_price_prefix) + 
				hallItem.getMoney() + mContext.getResources().getString(R.string.hall_price_postfix));
		// The time line is the hall time label followed by the formatted plan start time.
		holder.tv_time.setText(mContext.getResources().getString(R.string.hall_time) + 
				Utils.formatTime2(hallItem.getPlanStartTime()));
		
		return convertView;
	}

	public interface OnItemActionListener {
		/**
		 * 回调函数
		 * @param position	子item的数据position
		 * @param action	子item上的操作
		 */
		public void onItemAction(int position, int action);
		/**
		 * Called for a tap on the row body rather than on a button.
		 */
		public void onItemClick(int position);
	}
	
	/**
	 * Cached in each row's tag so recycled rows reuse their found views.
	 */
	public final class ViewHolder {
		private RelativeLayout rtly_item;
		private TextView tv_name;
		private TextView tv_addr;
		private TextView tv_price;
		private TextView tv_time;
		private Button btn_cancel;
		private Button btn_ok;
	}
}
