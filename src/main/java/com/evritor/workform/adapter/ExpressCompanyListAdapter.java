/*
 * Flat list adapter showing each express company's delivery name. Instead of position callbacks,
 * each row's text view carries its company as the tag and shares one click listener, which reads
 * the tag to learn what was tapped.
 */
package com.evritor.workform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evritor.workform.data.RetExpressCompanyList;
import com.zhzy.server.R;

import java.util.List;

/**
 * 快递公司列表；点击的行以快递公司为tag
 */
public class ExpressCompanyListAdapter extends BaseAdapter {
	private Context mContext;
	private List<RetExpressCompanyList.ExpressCompanyInfo> mList;
	private View.OnClickListener mListener;

	public ExpressCompanyListAdapter(Context context) {
		mContext = context;
	}

	public void setList(List<RetExpressCompanyList.ExpressCompanyInfo> list) {
		mList = list;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		// A null list, before setList is called, shows no rows.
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_list_item_simple, null);
		}
		TextView tv_item = (TextView) convertView.findViewById(R.id.tv_item);
		RetExpressCompanyList.ExpressCompanyInfo info = mList.get(position);
		tv_item.setText(info.getDeliveryName());
		// The tag is reset on every bind, so a recycled row always carries the company it
		// currently shows.
		tv_item.setTag(info);
		// The listener is attached at bind time, so it must be set before rows are shown; rows
		// bound earlier keep the old listener, or none.
		tv_item.setOnClickListener(mListener);
		return convertView;
	}
}
