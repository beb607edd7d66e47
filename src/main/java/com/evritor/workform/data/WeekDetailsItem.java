package com.evritor.workform.data;

/**
 * A name and amount pair; money is kept as text.
 */
public class WeekDetailsItem {
	private String mName;
	private String mMoney;
	
	/**
	 * Both fields stay null until set.
	 */
	public WeekDetailsItem() {
		
	}
	public WeekDetailsItem(String name, String money) {
		mName = name;
		mMoney = money;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.mName = name;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return mName;
	}
	/**
	 * @param money the money to set
	 */
	public void setMoney(String money) {
		this.mMoney = money;
	}
	/**
	 * @return the money
	 */
	public String getMoney() {
		return mMoney;
	}
}
