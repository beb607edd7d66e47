/*
 * Lists the users a task can be turned over to, each row showing name and phone, with an item of
 * type 1 also showing its title above it as a group header. Clicks go to one shared listener,
 * which finds the user from the tag of the clicked view.
 */
package com.evritor.workform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evritor.workform.data.RetTurnList;
import com.zhzy.server.R;

import java.util.List;

/**
 * 可转单人员列表；类型为1的人员前显示分组标题；点击的行以人员为tag
 */
public class TurnListAdapter extends BaseAdapter {
	private Context mContext;
	private List<RetTurnList.TurnUserInfo> mList;
	private View.OnClickListener mListener;

	public TurnListAdapter(Context context) {
		mContext = context;
	}

	public void setList(List<RetTurnList.TurnUserInfo> list) {
		mList = list;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_list_item_sort, null);
		}
		TextView tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		RetTurnList.TurnUserInfo info = mList.get(position);
		// Both branches set the visibility because rows are recycled; a reused header row would
		// otherwise keep showing its title.
		if (info.getType() == 1) {
			tv_letter.setVisibility(View.VISIBLE);
			tv_letter.setText(info.getTitle());
		} else {
			tv_letter.setVisibility(View.GONE);
		}
		// Name and phone are joined by two spaces, e.g. "A" and "123" give "A  123".
		tv_name.setText(info.getUserName() + "  " + info.getTelphone());
		tv_name.setTag(info);
		tv_name.setOnClickListener(mListener);
		return convertView;
	}
}
