/*
 * Shows a list of AreaNode entries as rows of layout_list_item_city, where only child rows show a
 * name and can be tapped, based on the node's type code and direct-city value. Taps on a child
 * line send the row position to the listener, which is read when the tap happens. Rows for
 * heading-level nodes stay in the list but render with both parts hidden.
 */
package com.evritor.workform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evritor.workform.data.AreaNode;
import com.zhzy.server.R;

import java.util.List;

/**
 * 城市地区列表list adapter
 * 
 * 
 */
public class CityListAdapter extends BaseAdapter {
	private Context mContext;
	private OnChildClickListener mListener;
	/**
	 * Held as given; getCount treats null as an empty list.
	 */
	private List<AreaNode> mList;

	public CityListAdapter(Context context) {
		mContext = context;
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
	public void setList(List<AreaNode> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}
	
	@Override
	public Object getItem(int position) {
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
					R.layout.layout_list_item_city, null);
			holder = new ViewHolder();
			holder.tv_parent = (TextView) convertView
					.findViewById(R.id.tv_parent);
			holder.lly_child = ((LinearLayout) convertView
					.findViewById(R.id.id_child));
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Replaced on every bind so a recycled row reports the position it now shows.
		holder.lly_child.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mListener != null) {
					mListener.onChildClick(position);
				}
			}
		});

		AreaNode info = mList.get(position);
		// A null node or one without info leaves the recycled row exactly as it was last bound.
		if (info != null && info.getInfo() != null) {
			if ("OBT002".equals(info.getInfo().getType())) {
				// Direct-city 0 and 1 hide both parts even though the heading text is still set,
				// so these rows show nothing; 2 shows the child line.
				if (info.getDirectCity() == 0) {
					// 省份
					holder.tv_parent.setVisibility(View.GONE);
					holder.lly_child.setVisibility(View.GONE);
					holder.tv_parent.setText(info.getName());
				} else if (info.getDirectCity() == 1) {
					// 直辖市
					holder.tv_parent.setVisibility(View.GONE);
					holder.lly_child.setVisibility(View.GONE);
					holder.tv_parent.setText(info.getName());
				} else if (info.getDirectCity()==2){
					holder.tv_parent.setVisibility(View.GONE);
					holder.lly_child.setVisibility(View.VISIBLE);
					holder.tv_name.setText(info.getName());
				}
			} else if ("OBT003".equals(info.getInfo().getType())) {
				// 市级
				holder.tv_parent.setVisibility(View.GONE);
				holder.lly_child.setVisibility(View.VISIBLE);
				holder.tv_name.setText(info.getName());
			}
		}

		return convertView;
	}

	// 自定义ViewHolder
	public final class ViewHolder {
		private TextView tv_parent;
		private LinearLayout lly_child;
		private TextView tv_name;
	}

	/**
	 * 自定义事件回调用接口，使用了策略模式
	 */
	public static interface OnChildClickListener {

		/**
		 * Receives the row position, which the listener maps back to the list given to setList.
		 */
		public void onChildClick(int pos);
	}
}
