/*
 * Shows a confirmation dialog that closes itself 3 seconds after each show. Before showing,
 * setNormal picks between the layout's fixed success view and a text line holding the setInfo
 * message. The show callback applies that choice and schedules the dismiss on a Handler the dialog
 * owns.
 */
package com.evritor.workform.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.zhzy.server.R;

public class PassOkDialog extends Dialog {
	
	private View v_normal;
	private TextView tv_info;
	private String mInfo;
	private boolean mNormal;
	/**
	 * Created with the constructing thread's Looper, so the delayed dismiss runs on that thread.
	 */
	private Handler mHandler = new Handler();

	public PassOkDialog(Context context) {
		super(context, R.style.loadingDialogStyle);
	}

	private PassOkDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pass_ok);
		
		v_normal = findViewById(R.id.lly_ok);
		tv_info = (TextView) findViewById(R.id.tv_info);

		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				
				// Exactly one of the two views is visible. The text below is set even when its
				// view is hidden.
				if(mNormal){
					v_normal.setVisibility(View.VISIBLE);
					tv_info.setVisibility(View.GONE);
				} else {
					v_normal.setVisibility(View.GONE);
					tv_info.setVisibility(View.VISIBLE);
				}
				tv_info.setText(mInfo);
				// The 3000 ms delay restarts on every show; an earlier show's dismiss is dropped.
				mHandler.removeCallbacksAndMessages(null);
				mHandler.postDelayed(new Runnable() {
					public void run() {
						dismiss();
					}
				}, 3000);
			}
		});
	}

	public void setInfo(String info) {
		this.mInfo = info;
	}
	
	public void setNormal(boolean yes){
		this.mNormal = yes;
	}
}
