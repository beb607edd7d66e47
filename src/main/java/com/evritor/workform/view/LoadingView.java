/*
 * A centred vertical column of a spinner above a fixed loading text, built in code; show and hide
 * only toggle its visibility.
 */
package com.evritor.workform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中视图
 */
public class LoadingView extends LinearLayout {

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		addView(new ProgressBar(context));
		TextView tv_info = new TextView(context);
		tv_info.setText("加载中...");
		addView(tv_info);
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		// GONE rather than INVISIBLE, so the hidden view takes no layout space.
		setVisibility(GONE);
	}
}
