/*
 * Binds a list of ticket items to list-view rows, showing each item's subject, address and modify
 * time as converted by Utils.convertTime. The caller passes the list in with setList, and getView
 * reads it each time a row is drawn. Rows are recycled through a holder stored in the view tag, so
 * the three text views are looked up only once for each inflated row.
 */
package com.evritor.workform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evritor.workform.data.RetTicket;
import com.evritor.workform.utils.Utils;
import com.zhzy.server.R;

import java.util.List;

public class TicketListAdapter extends BaseAdapter{
	
	 /**
	  * Held by reference, not copied; while it is null the adapter reports zero rows, so getView
	  * is never asked for one.
	  */
	 private List<RetTicket.TicketItem> mList;
	 private LayoutInflater mLayoutInflater;
	 
	 public TicketListAdapter(Context context){
		 mLayoutInflater = LayoutInflater.from(context);
	 }
	 
	 /**
	  * Only swaps the reference; an attached list view redraws only after notifyDataSetChanged is
	  * called.
	  */
	 public void setList(List<RetTicket.TicketItem> list){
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        if(convertView == null){
        	convertView = mLayoutInflater.inflate(R.layout.layout_list_item_ticket, null);

        	holder = new ViewHolder();
        	holder.tv_name = (TextView)convertView.findViewById(R.id.tv_ticket_name);
        	holder.tv_addr = (TextView)convertView.findViewById(R.id.tv_ticket_addr);
        	holder.tv_time = (TextView)convertView.findViewById(R.id.tv_ticket_time);
        	convertView.setTag(holder);
        }else{
        	// A recycled row already carries the holder that was attached when it was first
        	// inflated.
        	holder = (ViewHolder)convertView.getTag();
        }
        
        RetTicket.TicketItem info = mList.get(position);
        // A null entry skips binding, so a recycled row keeps the text it showed before.
        if(info != null){
        	holder.tv_name.setText(info.getSubject());
        	holder.tv_addr.setText(info.getAddress());
        	holder.tv_time.setText(Utils.convertTime(info.getModify()));
        }
		return convertView;
	}
	
    public final class ViewHolder{
    	private TextView tv_name;
    	private TextView tv_addr;
    	private TextView tv_time;
    }

}
