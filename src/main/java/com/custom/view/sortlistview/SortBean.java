/*
 * Carries the grouping data for one list item: a full spelling, its initials and the single sort
 * letter the adapter groups by. The adapter fills these fields itself, and subclasses supply the
 * displayed text by overriding getSortName, which returns null in this base class.
 */
package com.custom.view.sortlistview;

/**
 * 列表Item的显示内容：拼音、首字母拼音、首字母
 * 自定义列表数据需要重写{@link #getSortName()} 获取显示Item的名称
 */
 public class SortBean {
	/**
	 * Set by the adapter to one upper-case letter or "#".
	 */
	private String mSortLetter;
	private String mSpelling;
	private String mInitial;
	
	public void setSortLetter(String sortLetter) {
		this.mSortLetter = sortLetter;
	}
	
	public String getSortLetter() {
		return mSortLetter;
	}
	
	public void setSpelling(String spelling) {
		this.mSpelling = spelling;
	}
	
	public String getSpelling() {
		return mSpelling;
	}
	
	public String getInitial() {
		return mInitial;
	}

	public void setInitial(String initial) {
		this.mInitial = initial;
	}

	/** 
	 * @return
	 * 获取显示Item的名称 
	 */
	public String getSortName(){
		return null;
	}
}
