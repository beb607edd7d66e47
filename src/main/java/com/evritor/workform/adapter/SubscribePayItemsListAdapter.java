/*
 * Shows pay items as rows of a description and an editable price; every edit is written straight
 * into the PayItmeInfo object of that row, so the list given to setList holds the edited prices
 * when it is read later.
 */
package com.evritor.workform.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.evritor.workform.data.RetSubscribePayItems;
import com.zhzy.server.R;

import java.util.List;

/**
 * 收费项列表，金额可编辑，编辑结果写回收费项
 */
public class SubscribePayItemsListAdapter extends BaseAdapter {
	private Context mContext;
	private List<RetSubscribePayItems.PayItmeInfo> mList;

	public SubscribePayItemsListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Holds the caller's list itself, so the edits land in the caller's items.
	 */
	public void setList(List<RetSubscribePayItems.PayItmeInfo> list) {
		mList = list;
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
		// 每行一个输入框，不复用，避免监听器写到别的收费项
		View view = LayoutInflater.from(mContext).inflate(R.layout.layout_list_item_pay_item, null);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		EditText et_price = (EditText) view.findViewById(R.id.et_price);
		final RetSubscribePayItems.PayItmeInfo info = mList.get(position);
		tv_name.setText(info.getPayDesc());
		// The price is filled in before the watcher is added, so showing a row does not write back
		// into the item.
		et_price.setText(info.getPrice());
		et_price.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Stores the trimmed text on each change, e.g. " 12.5 " becomes "12.5"; clearing
				// the field stores an empty string.
				info.setPrice(s.toString().trim());
			}
		});
		return view;
	}
}
