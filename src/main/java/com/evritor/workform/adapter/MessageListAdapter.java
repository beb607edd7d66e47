/*
 * Shows message records as rows with a title, a content preview, a time and a date, putting
 * placeholder text in place of a blank title or content. setList stores the list and getView reads
 * it by position.
 */
package com.evritor.workform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evritor.workform.data.RetMessage;
import com.evritor.workform.utils.Utils;
import com.zhzy.server.R;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {

	private List<RetMessage.MessageInfo> mList;
	private LayoutInflater mLayoutInflater;
	
	public MessageListAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Stores the reference without notifying observers.
	 */
	public void setList(List<RetMessage.MessageInfo> list) {
		mList = list;
	}
	
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Treats position as one-based. With three messages, positions 1 to 3 return indexes 0 to
		// 2, while 0 and 4 return null.
		if (mList == null || position == 0 || position > mList.size()) {
			return null;
		} else {
			//position 从 1 开始计数
			return mList.get(position - 1);
		}
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.layout_list_item_message, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView)convertView.findViewById(R.id.tv_message_name);
			holder.tv_date = (TextView)convertView.findViewById(R.id.tv_message_date);
			holder.tv_intro = (TextView)convertView.findViewById(R.id.tv_message_intro);
			holder.tv_time = (TextView)convertView.findViewById(R.id.tv_message_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		RetMessage.MessageInfo messageInfo = mList.get(position);
		if (messageInfo != null) {
			String msg = messageInfo.getTitle();
			// A null or empty title is replaced by a fixed placeholder. Content is handled the
			// same way below.
			if (msg == null || msg.equals("")) {
				msg = "无标题";
			}
			holder.tv_name.setText(msg);
			
			msg = messageInfo.getContent();
			if (msg == null || msg.equals("")) {
				msg = "无内容";
			}
			holder.tv_intro.setText(msg);
			// The same timestamp goes to two formatters: convertTime fills the time view and
			// formatTime fills the date view.
			holder.tv_time.setText(Utils.convertTime(messageInfo.getTime()));
			holder.tv_date.setText(Utils.formatTime(messageInfo.getTime()));
		}
		
		return convertView;
	}

	/**
	 * Cached in each row's tag so recycled rows reuse their found views.
	 */
	public final class ViewHolder {
		private TextView tv_name;
		private TextView tv_date;
		private TextView tv_intro;
		private TextView tv_time;
	}
}
