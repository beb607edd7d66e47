/*
 * The values are fixed by the constructor and there are no setters, so a changed count needs a new
 * instance.
 */
package com.evritor.workform.data;

/**
 * 大厅分组：类型（1转单 2未接 3处理中）、标题和工单数
 */
public class HallGroupInfo {
	private int type;
	private String title;
	private int size;

	public HallGroupInfo(int type, String title, int size) {
		this.type = type;
		this.title = title;
		this.size = size;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public int getSize() {
		return size;
	}
}
