/*
 * Carries a ticket-action result: a RetBase subclass tagged "TicketAction" with one succeed flag,
 * false until setSucceed runs; print does not log the flag.
 */
package com.evritor.workform.data;

public class RetTicketAction extends RetBase {
	
	private static final String TAG = "TicketAction";
	private boolean succeed;

	public RetTicketAction() {
		super(TAG);
	}

	public void setSucceed(boolean succeed) {
		this.succeed = succeed;
	}
	
	public boolean getSucceed() {
		return succeed;
	}

	public void print() {
		super.print();
	}
}
