/*
 * Reply to a pay item update that carries one data string; print writes the base fields first,
 * then data, under the same tag.
 */
package com.evritor.workform.data;

import com.evritor.workform.utils.LogUtils;

public class RetSubscribeUpdatePayItems extends RetBase {
	private static final String TAG = "SubscribeUpdatePayItems";
	private String data;

	public RetSubscribeUpdatePayItems() {
		super(TAG);
	}

	public void setData(String data) {
		this.data = data;
	}

	@Override
	public void print() {
		super.print();
		LogUtils.d(TAG, "data:" + data);
	}
}
