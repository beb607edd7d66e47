/*
 * Shows a list of RetAreaList.AreaListInfo records as rows of layout_list_item_area_list, with
 * name, subtitle and validity text chosen by the record's customer identity code and a status icon
 * chosen by its audit status. setList hands over the data, which getView reads directly by
 * position. The retry button forwards the row position to the child-click listener, which is
 * looked up only when the tap happens.
 */
package com.evritor.workform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritor.workform.data.RetAreaList;
import com.zhzy.server.R;

import java.util.List;

/**
 * 许可证列表listadapter
 *
 */
public class AreaListListAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	/**
	 * Held as given; getCount treats null as an empty list.
	 */
	private List<RetAreaList.AreaListInfo> mList;
	private OnChildClickListener mListener;

	public AreaListListAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * 设置点击事件回调接口
	 * 
	 * @param listener
	 */
	public void setOnChildClickListener(OnChildClickListener listener) {
		mListener = listener;
	}

	/**
	 * 给页面设置数据
	 * 
	 * @param list
	 */
	public void setList(List<RetAreaList.AreaListInfo> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Records are not exposed here; listeners receive positions instead.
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
					R.layout.layout_list_item_area_list, null);
			holder = new ViewHolder();
			holder.iv_status = (ImageView) convertView
					.findViewById(R.id.iv_status);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_sub = (TextView) convertView.findViewById(R.id.tv_sub);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.btn_retry = (Button) convertView
					.findViewById(R.id.btn_retry);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Replaced on every bind so a recycled row reports the position it now shows.
		holder.btn_retry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mListener != null) {
					mListener.onChildClick(position);
				}
			}
		});

		RetAreaList.AreaListInfo info= mList.get(position);
		if (info != null) {
			// Only UIT001 shows the subtitle line with the description; UIT002 and UIT003 use the
			// description as the name, and UIT004 shows it split one entry per line. An unknown
			// code leaves the recycled row's texts in place.
			if ("UIT001".equals(info.getCustIdentity())) {
				holder.tv_sub.setVisibility(View.VISIBLE);
				holder.tv_name.setText(info.getProjectName());
				holder.tv_sub.setText(info.getDescription());
				holder.tv_time.setText("有效期至" + info.getLoseTime());
			} else if ("UIT002".equals(info.getCustIdentity())) {
				holder.tv_sub.setVisibility(View.INVISIBLE);
				holder.tv_name.setText(info.getDescription());
				holder.tv_time.setText("有效期至" + info.getLoseTime());
			} else if ("UIT003".equals(info.getCustIdentity())) {
				holder.tv_sub.setVisibility(View.INVISIBLE);
				holder.tv_name.setText(info.getDescription());
				holder.tv_time.setText("有效期至" + info.getLoseTime());
			} else if ("UIT004".equals(info.getCustIdentity())) {
				holder.tv_sub.setVisibility(View.INVISIBLE);
				holder.tv_name.setText(getAreaStr(info.getDescription()));
				holder.tv_time.setText("有效期至" + info.getLoseTime());
			}
			
			// Status 2 and 3 hide the retry button while 4 and 5 show it; any other value leaves
			// icon and button as the recycled row had them.
			String status = info.getAuditStatus();
			if ("2".equals(status)) {
				// 审核中
				holder.iv_status.setImageResource(R.drawable.acc_audit);
				holder.btn_retry.setVisibility(View.GONE);
			} else if ("3".equals(status)) {
				// 审核通过
				holder.iv_status.setImageResource(R.drawable.acc_through);
				holder.btn_retry.setVisibility(View.GONE);
			} else if ("4".equals(status)) {
				// 审核未通过
				holder.iv_status.setImageResource(R.drawable.acc_notpass);
				holder.btn_retry.setVisibility(View.VISIBLE);
			} else if ("5".equals(status)) {
				// 已失效
				holder.iv_status.setImageResource(R.drawable.acc_expire);
				holder.btn_retry.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	/**
	 * 将逗号分隔的字符串修改为分行显示
	 */
	private String getAreaStr(String src) {
		// Null and empty both give an empty string; otherwise each comma becomes a line break, so
		// "A,B" displays as two lines.
		if (src == null || src.equals("")) {
			return "";
		}
		return src.replace(',', '\n');
	}

	public final class ViewHolder {

		/**
		 * Each holder field is looked up once at inflation and reused while the row view is
		 * recycled.
		 */
		private ImageView iv_status;
		private TextView tv_name;
		private TextView tv_sub;
		private TextView tv_time;
		private Button btn_retry;
	}

	/**
	 * 自定义事件回调用接口，使用了策略模式
	 */
	public static interface OnChildClickListener {

		public void onChildClick(int pos);
	}
}
