/*
 * Shows a list of RetAreaList2.AreaListInfo2 records in layout_list_item_area_list rows, filling
 * name, subtitle and validity text by the identity code and choosing between a status icon, a
 * renewal button, a retry button or nothing from the lleave, audit-status and lstatus fields. Each
 * button that is shown gets a fresh ChildClickListener carrying the row position and an action
 * type, which it forwards to the listener looked up when the tap happens. UIT001 and UIT002 rows
 * end with the button hidden whatever the status says.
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

import com.evritor.workform.data.RetAreaList2;
import com.zhzy.server.R;

import java.util.List;

/**
 * 许可证列表listadapter
 *
 */
public class AreaListListAdapter2 extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private List<RetAreaList2.AreaListInfo2> mList;
	private OnChildClickListener mListener;

	public AreaListListAdapter2(Context context) {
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
	public void setList(List<RetAreaList2.AreaListInfo2> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getView, a missing list or an out-of-range position returns null instead of
		// throwing.
		return position >= 0 && mList != null && position < mList.size() ? mList.get(position) : null;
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
			holder.btn_retry = (Button) convertView.findViewById(R.id.btn_retry);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RetAreaList2.AreaListInfo2 info= mList.get(position);
		if (info != null) {
			// UIT001 puts the project name over a cname subtitle; UIT002 to UIT004 hide the
			// subtitle, and UIT004 splits cname at commas into separate lines.
			if ("UIT001".equals(info.getIdentity())) {
				holder.tv_sub.setVisibility(View.VISIBLE);
				holder.tv_name.setText(info.getProjectName());
				holder.tv_sub.setText(info.getCname());
				holder.tv_time.setText("有效期至" + info.getLoseTime());
			} else if ("UIT002".equals(info.getIdentity())) {
				holder.tv_sub.setVisibility(View.INVISIBLE);
				holder.tv_name.setText(info.getCname());
				holder.tv_time.setText("有效期至" + info.getLoseTime());
			} else if ("UIT003".equals(info.getIdentity())) {
				holder.tv_sub.setVisibility(View.INVISIBLE);
				holder.tv_name.setText(info.getCname());
				holder.tv_time.setText("有效期至" + info.getLoseTime());
			} else if ("UIT004".equals(info.getIdentity())) {
				holder.tv_sub.setVisibility(View.INVISIBLE);
				holder.tv_name.setText(getAreaStr(info.getCname()));
				holder.tv_time.setText("有效期至" + info.getLoseTime());
			}

			// A recycled row shows neither until its own status shows one. Lleave "0" hides the
			// status icon and button before the audit status is consulted at all.
			holder.iv_status.setVisibility(View.GONE);
			holder.btn_retry.setVisibility(View.GONE);
			if ("0".equals(info.getLleave())) {
				holder.iv_status.setVisibility(View.GONE);
				holder.btn_retry.setVisibility(View.GONE);
			} else if ("2".equals(info.getAStatus())) {
				// 审核中
				holder.iv_status.setVisibility(View.VISIBLE);
				holder.iv_status.setImageResource(R.drawable.acc_audit);
				holder.btn_retry.setVisibility(View.GONE);
			} else if ("3".equals(info.getAStatus())) {
				// 审核通过
				if ("0".equals(info.getLstatus())) {
					holder.iv_status.setVisibility(View.GONE);
					holder.btn_retry.setVisibility(View.VISIBLE);
					holder.btn_retry.setText(R.string.area_list_renewal);
					// Type 1 marks the tap as a renewal request, while type 0 below marks a retry
					// after rejection.
					holder.btn_retry.setOnClickListener(new ChildClickListener(position,1));
				} else if ("1".equals(info.getLstatus())) {
					holder.iv_status.setVisibility(View.GONE);
					holder.btn_retry.setVisibility(View.GONE);
				}
			} else if ("4".equals(info.getAStatus())) {
				// 审核未通过
				holder.iv_status.setVisibility(View.GONE);
				// Rejected records show the retry text on the same button the renewal case uses,
				// so its text and listener are set here each time.
				holder.btn_retry.setVisibility(View.VISIBLE);
				holder.btn_retry.setText(R.string.area_list_retry);
				holder.btn_retry.setOnClickListener(new ChildClickListener(position,0));
			}
			// UIT001、UIT002不显示按钮
			if ("UIT001".equals(info.getIdentity())
					|| "UIT002".equals(info.getIdentity())) {
				// Checked last so it overrides any button the status branches above made visible.
				holder.btn_retry.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * 将逗号分隔的字符串修改为分行显示
	 */
	private String getAreaStr(String src) {
		// Null and empty both give an empty string; otherwise "A,B" becomes "A" and "B" on two
		// lines.
		if (src == null || src.equals("")) {
			return "";
		}
		return src.replace(',', '\n');
	}

	public final class ViewHolder {

		private ImageView iv_status;
		private TextView tv_name;
		private TextView tv_sub;
		private TextView tv_time;
		private Button btn_retry;
	}

	private class ChildClickListener implements View.OnClickListener
	{
		/**
		 * Position and action type are fixed when the listener is created, so a recycled button
		 * needs a new instance per bind.
		 */
		private int mPosition;
		private int mType;

		public ChildClickListener(int position, int type)
		{
			mPosition = position;
			mType = type;
		}

		@Override
		public void onClick(View v)
		{

			if (mListener != null) {
				mListener.onChildClick(mPosition, mType);
			}
		}
	}

	/**
	 * 自定义事件回调用接口，使用了策略模式
	 */
	public static interface OnChildClickListener {
		/**
		 * type is 1 for renewal and 0 for retry, as assigned in getView.
		 */
		public void onChildClick(int pos, int type);
	}
}
