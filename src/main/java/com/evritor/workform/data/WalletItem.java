/*
 * Holds one wallet list entry: strings for month, week, time, money and status, plus an isMonth
 * flag. It does no formatting or parsing.
 */
package com.evritor.workform.data;

public class WalletItem {
	private String mMonth;
	private boolean isMonth;
	private String mWeek;
	private String mTime;
	private String mMoney;
	private String mStatus;
	
	/**
	 * Leaves every string null and isMonth false until the setters run.
	 */
	public WalletItem(){
		
	}
	
	/**
	 * Argument order matters: week, time, money and status are all strings, so swapped arguments
	 * compile without error.
	 */
	public WalletItem( String month, boolean ismonth, String week, String time,
			String money, String status) {
		mMonth = month;
		isMonth = ismonth;
		mWeek = week;
		mTime = time;
		mMoney = money;
		mStatus = status;
	}
	
	public void setMonth( String month) {
		mMonth = month;
	}

	public String getMonth() {
		return mMonth;
	}

	public void setIsMonth( boolean month) {
		isMonth = month;
	}

	public boolean isMonth() {
		return isMonth;
	}
	public void setWeek( String week) {
		mWeek = week;
	}

	public String getWeek() {
		return mWeek;
	}
	
	public void setTime( String time) {
		mTime = time;
	}

	public String getTime() {
		return mTime;
	}
	/**
	 * @param mMoney the mMoney to set
	 */
	public void setMoney(String mMoney) {
		this.mMoney = mMoney;
	}
	/**
	 * @return the mMoney
	 */
	public String getMoney() {
		return mMoney;
	}
	public void setStatus( String status) {
		mStatus = status;
	}

	public String getStatus() {
		return mStatus;
	}
}
