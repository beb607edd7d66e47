/*
 * A ProjectListAdapter under its own name for the chosen-area list, adding nothing of its own.
 */
package com.evritor.workform.adapter;

import android.content.Context;

/**
 * 已选区域列表，与项目列表同样可勾选
 */
public class AreaChosenListAdapter extends ProjectListAdapter {

	public AreaChosenListAdapter(Context context) {
		super(context);
	}
}
