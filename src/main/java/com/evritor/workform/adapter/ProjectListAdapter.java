/*
 * Binds AreaNode rows to checkable list items. Each row shows the node's name and check state, and
 * a tap flips the check flag on the node itself, so the list handed to setList holds the
 * selection. After each tap the listener is told without arguments and reads the result from the
 * nodes.
 */
package com.evritor.workform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evritor.workform.data.AreaNode;
import com.zhzy.server.R;

import java.util.List;

/**
 * 可勾选的区域列表（项目、楼栋），点击一行切换勾选
 */
public class ProjectListAdapter extends BaseAdapter {
	private Context mContext;
	private List<AreaNode> mList;
	private OnItemCheckChangedListener mListener;

	public ProjectListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Keeps the caller's list itself, not a copy; call notifyDataSetChanged afterwards to redraw.
	 */
	public void setList(List<AreaNode> list) {
		mList = list;
	}

	public void setOnItemCheckChangedListener(OnItemCheckChangedListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_list_item_check, null);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		final CheckBox cb_check = (CheckBox) convertView.findViewById(R.id.cb_check);
		final AreaNode node = mList.get(position);
		tv_name.setText(node.getName());
		cb_check.setChecked(node.getCheck());
		// A new listener is made on every bind and captures this position's node, so a recycled
		// row toggles the node it now shows, not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				node.setCheck(!node.getCheck());
				cb_check.setChecked(node.getCheck());
				if (mListener != null) {
					mListener.onItemCheckChanged();
				}
			}
		});
		return convertView;
	}

	public interface OnItemCheckChangedListener {
		public void onItemCheckChanged();
	}
}
