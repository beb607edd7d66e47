/*
 * Holds a ticket list result: a RetBase subclass tagged "Ticket" that keeps a list of TicketItem
 * rows and writes them to the debug log. A caller fills the list through setList and reads it back
 * with getList or getListSize, which treats a missing list as empty. print logs the base part
 * first, then each row's six fields under its index. All row values are plain strings stored as
 * given, with no parsing or checks.
 */
package com.evritor.workform.data;

import com.evritor.workform.utils.LogUtils;

import java.util.List;

public class RetTicket extends RetBase {

	/**
	 * TicketItem is a non-static inner class, so each instance needs an enclosing RetTicket and is
	 * created as ticket.new TicketItem().
	 */
	public class TicketItem {
		private String id;//工单ID
		private String woSubject;//工单主题
		private String address;//地点
		private String modifyTime;//修改时间
		private String planStartTime;//计划开始时间
		private String isNewCreate;//是否隔24小时未处理,1为超过

		public void setId(String id) {
			this.id = id;
		}
		
		public String getId() {
			return id;
		}
		
		public void setSubject(String subject) {
			this.woSubject = subject;
		}
		
		public String getSubject() {
			return woSubject;
		}
		
		public void setAddress(String address) {
			this.address = address;
		}
		
		public String getAddress() {
			return address;
		}
		
		/**
		 * The modify accessors read and write modifyTime; the shorter name is used only in the
		 * method names.
		 */
		public void setModify(String modify) {
			this.modifyTime = modify;
		}
		
		public String getModify() {
			return modifyTime;
		}
		
		public void setPlanStartTime(String time) {
			this.planStartTime = time;
		}
		
		public String getPlanStartTime() {
			return planStartTime;
		}
		
		public String getIsNewCreate() {
			return isNewCreate;
		}
		
		public void setIsNewCreate(String isnew) {
			this.isNewCreate = isnew;
		}
	}
	
	private static final String TAG = "Ticket";
	/**
	 * Stays null until setList runs; the setter keeps the caller's list object itself, so later
	 * changes to that list show up here.
	 */
	private List<TicketItem> mTickets;

	public RetTicket() {
		super(TAG);
	}
	
	public void setList(List<TicketItem> list) {
		this.mTickets = list;
	}
	
	public List<TicketItem> getList() {
		return mTickets;
	}
	
	/**
	 * Gives 0 both for a list never set and for an empty one, so a loop bound can use it without a
	 * null check; getList still returns null in the first case.
	 */
	public int getListSize() {
		return mTickets == null ? 0 : mTickets.size();
	}
	
	/**
	 * Logs "data:null" when no list is set; otherwise logs the size, then for item i a line
	 * "list:i, id=…" followed by its other fields, in list order.
	 */
	public void print() {
		super.print();
		if(mTickets == null) {
			LogUtils.d(TAG, "data:null");
		} else {
			LogUtils.d(TAG, "data:" + "size=" + mTickets.size());
			for(int i = 0; i < mTickets.size(); ++i) {
				TicketItem item = mTickets.get(i);
				LogUtils.d(TAG, "list:" + i + ", " + "id=" + item.getId());
				LogUtils.d(TAG, "    " + "subject=" + item.getSubject());
				LogUtils.d(TAG, "    " + "address=" + item.getAddress());
				LogUtils.d(TAG, "    " + "modify=" + item.getModify());
				LogUtils.d(TAG, "    " + "planStartTime=" + item.getPlanStartTime());
				LogUtils.d(TAG, "    " + "isNewCreate=" + item.getIsNewCreate());
			}
		}
	}
}
