/*
 * Prompts for a version update, showing the new version and change notes with an update action and
 * an optional cancel action. setType and setInfo store values that the show callback applies. Type
 * 0 hides cancel, so update is the only way out. Update reports true and cancel reports false to
 * the listener, and each then dismisses.
 */
package com.evritor.workform.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zhzy.server.R;

public class UpdateDialog extends Dialog {
	
	public interface OnVersionUpdateClickListener {
		public void onVersionUpdateClick(boolean ok);
	}

	private TextView tv_ok;
	private TextView tv_cancel;
	private TextView tv_info;
	private TextView tv_version;
	private OnVersionUpdateClickListener mListener;
	private String mInfo, mVersion;
	/**
	 * 0 hides the cancel button; any other value shows it.
	 */
	private int mType;
	
	public void setOnVersionUpdateClickListener(OnVersionUpdateClickListener listener) {
		this.mListener = listener;
	}

	public UpdateDialog(Context context) {
		super(context, R.style.inputDialogStyle);
	}

	private UpdateDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_update);

		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_version = (TextView) findViewById(R.id.tv_version);

		tv_cancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) mListener.onVersionUpdateClick(false);
				dismiss();
			}
		});

		tv_ok.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) mListener.onVersionUpdateClick(true);
				dismiss();
			}
		});

		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// Only the cancel button's visibility depends on the type; an outside touch does
				// not close the dialog in either branch.
				if (mType == 0) {
					setCanceledOnTouchOutside(false);
					tv_cancel.setVisibility(View.GONE);
				} else {
					setCanceledOnTouchOutside(false);
					tv_cancel.setVisibility(View.VISIBLE);
				}
				
				// If setInfo was not called, string concatenation prints a null value as "null"
				// after the fixed label.
				tv_version.setText("最新版本："+mVersion);
				tv_info.setText("更新内容\n"+mInfo);
			}
		});
		// With cancelable off, the back key does not close the dialog, so the user leaves it
		// through one of the two actions.
		setCancelable(false);
	}
	
	public void setType(int type){
		this.mType = type;
	}
	
	/**
	 * Both values are only stored; they appear at the next show.
	 */
	public void setInfo(String version, String info) {
		this.mVersion = version;
		this.mInfo = info;
	}
}
