/*
 * Shows a list of AreaNode entries as rows of layout_list_item_area, where each row is either a
 * plain heading text or a tappable child line with a name and a checkbox, chosen from the node's
 * type code and its direct-city value. The adapter reads the list given to setList each time a row
 * is bound; the two listeners are read only when a tap happens, so they may be set before or after
 * the list. setAction picks whether rows show the checkbox or the gradual image, and a checkbox
 * tap flips the node's check state before telling the check-change listener.
 */
package com.evritor.workform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evritor.workform.data.AreaNode;
import com.zhzy.server.R;

import java.util.List;

/**
 * 地区列表List adapter
 * 
 * 
 */
public class AreaListAdapter extends BaseAdapter {
	private Context mContext;
	private OnChildClickListener mListener;
	private ProjectListAdapter.OnItemCheckChangedListener mItemCheckChangedListener;
	private List<AreaNode> mList;
	/**
	 * Mode read in getView: 0 shows the gradual image and hides the checkbox, 1 shows the checkbox
	 * and hides the image; any other value leaves both as the recycled row had them.
	 */
	private int mAction;

	public AreaListAdapter(Context context) {
		mContext = context;
		mAction = 0;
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
	 * 设置选中状态变化监听接口
	 * 
	 * @param listener
	 */
	public void setOnItemCheckChangedListener(
			ProjectListAdapter.OnItemCheckChangedListener listener) {
		mItemCheckChangedListener = listener;
	}

	/**
	 * 设置行为动作标识
	 * 
	 * @param mode
	 *            其中0为管理模式，1为新建任务模式
	 */
	public void setAction(int mode) {
		// Rows already on screen keep their old checkbox and image visibility until getView binds
		// them again.
		mAction = mode;
	}

	/**
	 * 给页面设置数据
	 * 
	 * @param list
	 */
	public void setList(List<AreaNode> list) {
		// The caller's list object itself is kept, so later changes to it appear the next time
		// rows are bound.
		mList = list;
	}

	@Override
	public int getCount() {
		// With no list set, zero rows are reported, so getView never reads a null mList.
		return mList == null ? 0 : mList.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Nodes are not exposed here; callers work from the row positions passed to the listeners.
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
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_list_item_area, null);
			holder = new ViewHolder();
			holder.tv_parent = (TextView) convertView
					.findViewById(R.id.tv_parent);
			holder.lly_child = ((LinearLayout) convertView
					.findViewById(R.id.id_child));
			holder.cb_check = (CheckBox) convertView
					.findViewById(R.id.cb_area);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder.iv_gradual = (ImageView) convertView
					.findViewById(R.id.iv_gradual);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Replaced on every bind so the captured position matches the node now in this row, not
		// the one a recycled view first showed.
		holder.lly_child.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mListener != null) {
					mListener.onChildClick(position);
				}
			}
		});

		final AreaNode info = mList.get(position);
		if (info != null) {
			// A node without info hides both the heading and the child line, leaving the row with
			// no text shown.
			if (info.getInfo() == null) {
				holder.tv_parent.setVisibility(View.GONE);
				holder.lly_child.setVisibility(View.GONE);
			} else {
				// 地址字典层区分
				if ("OBT005".equals(info.getInfo().getType())) {
					// 省份
					if (info.getDirectCity() == 0) {
						// OBT005 with direct-city 0 or 1 renders as a heading and 2 as a
						// selectable child; any other value leaves the recycled row's visibility
						// and text untouched.
						holder.tv_parent.setVisibility(View.VISIBLE);
						holder.lly_child.setVisibility(View.GONE);
						holder.tv_parent.setText(info.getName());
						// 直辖市
					} else if (info.getDirectCity() == 1) {
						holder.tv_parent.setVisibility(View.VISIBLE);
						holder.lly_child.setVisibility(View.GONE);
						holder.tv_parent.setText(info.getName());
						// 直辖市下的市
					} else if (info.getDirectCity() == 2) {
						holder.tv_parent.setVisibility(View.GONE);
						holder.lly_child.setVisibility(View.VISIBLE);
						holder.tv_name.setText(info.getName());
						// 全选是和info的check属性绑定
						holder.cb_check.setChecked(info.getCheck());
					}
					// 普通市级
				} else if ("OBT006".equals(info.getInfo().getType())) {
					// OBT006 nodes always render as a selectable child line whose checkbox mirrors
					// the node's check flag.
					holder.tv_parent.setVisibility(View.GONE);
					holder.lly_child.setVisibility(View.VISIBLE);
					holder.tv_name.setText(info.getName());
					holder.cb_check.setChecked(info.getCheck());
				}
			}
		}

		// checkbox选择事件监听
		holder.cb_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选中状态变化
				if (info != null) {
					// The new state is the inverse of the current one, e.g. getCheck() true leads
					// to setAllCheck(false), and the node's own setter decides what else it
					// updates.
					info.setAllCheck(!info.getCheck());
				}
				// 选中后级联处理
				if (mItemCheckChangedListener != null) {
					// Runs even when info is null, and always after the node has been updated, so
					// the listener sees the new state.
					mItemCheckChangedListener.onItemCheckChanged();
				}
			}
		});

		// Visibility is reapplied on each bind because recycled rows may have been bound under a
		// different mode.
		if (mAction == 0) {
			// 管理模式
			holder.cb_check.setVisibility(View.GONE);
			holder.iv_gradual.setVisibility(View.VISIBLE);
		} else if (mAction == 1) {
			// 新建任务模式
			holder.cb_check.setVisibility(View.VISIBLE);
			holder.iv_gradual.setVisibility(View.GONE);
		}
		return convertView;
	}

	// 自定义ListView的item
	public final class ViewHolder {
		private TextView tv_parent;
		private LinearLayout lly_child;
		private ImageView iv_gradual;
		private CheckBox cb_check;
		private TextView tv_name;
	}

	/**
	 * 自定义事件回调用接口，使用了策略模式
	 */
	public static interface OnChildClickListener {

		/**
		 * Receives the row position, which the listener must map back to the list it gave to
		 * setList.
		 */
		public void onChildClick(int pos);
	}
}
