/*
 * Two-level list adapter. Group titles come from one list, and each group's devices come from the
 * entry at the same index in a parallel list of lists, both supplied by setList. Each device row
 * shows the name, or the address when the name is null, plus a connection hint. Tapping the row
 * text reports the group, the child, an action of 0 and the device info to the listener.
 */
package com.evritor.workform.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evritor.workform.data.BluetoothDeviceInfo;
import com.zhzy.server.R;

import java.util.List;

/**
 * 蓝牙设备列表，按已连接、未连接分组；点击设备回调 onItemClick
 */
public class BluetoothDeviceExpandableListAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private List<String> mGroup;
	private List<List<BluetoothDeviceInfo>> mChildren;
	private OnItemClickListener mListener;

	public interface OnItemClickListener {
		public void onItemClick(int groupPosition, int childPosition, int action, BluetoothDeviceInfo info);
	}

	public BluetoothDeviceExpandableListAdapter(Context context) {
		mContext = context;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * children.get(i) must belong to group.get(i), and children needs at least as many entries as
	 * group has titles. This method does not notify observers, so call notifyDataSetChanged
	 * afterwards for a list already on screen.
	 */
	public void setList(List<String> group, List<List<BluetoothDeviceInfo>> children) {
		mGroup = group;
		mChildren = children;
	}

	/**
	 * Expands only the groups present at the call, so call it after the list is set; groups added
	 * later stay collapsed.
	 */
	public void expandAll(ExpandableListView listView) {
		for (int i = 0; i < getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}

	@Override
	public int getGroupCount() {
		return mGroup == null ? 0 : mGroup.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null outer list, or a null entry for this group, counts as zero children.
		return mChildren == null || mChildren.get(groupPosition) == null ? 0 : mChildren.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroup.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChildren.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions and hasStableIds returns false, so ids shift whenever the lists
		// change.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Views are inflated without a parent and reused through convertView.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_list_item_hall_group, null);
		}
		((TextView) convertView.findViewById(R.id.tv_title)).setText(mGroup.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_list_item_simple, null);
		}
		TextView tv_item = (TextView) convertView.findViewById(R.id.tv_item);
		final BluetoothDeviceInfo info = mChildren.get(groupPosition).get(childPosition);
		BluetoothDevice device = info.getDevice();
		String name = device.getName() == null ? device.getAddress() : device.getName();
		tv_item.setText(name + (info.isConnected() ? "（已连接，点击断开）" : "（点击连接）"));
		// A new listener is made on each bind and captures this row's positions and info, so a
		// recycled view reports the item it now shows.
		tv_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// This adapter always reports action 0; a null listener makes the tap do
					// nothing.
					mListener.onItemClick(groupPosition, childPosition, 0, info);
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
