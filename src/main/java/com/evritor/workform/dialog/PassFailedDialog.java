/*
 * Shows a one-button notice whose message and button label are set before showing and applied in
 * the show callback. Pressing the button reports true to the listener and dismisses.
 */
package com.evritor.workform.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zhzy.server.R;

public class PassFailedDialog extends Dialog {
	
	public interface OnPassFailedClickListener {
		/**
		 * Called only with true in this class, from the OK button.
		 */
		public void onPassFailedClick(boolean ok);
	}

	private Button btn_ok;
	private TextView tv_info;
	private OnPassFailedClickListener mListener;
	private String mInfo, mButtonOk;
	
	public void setOnPassFailedClickListener(OnPassFailedClickListener listener) {
		this.mListener = listener;
	}

	public PassFailedDialog(Context context) {
		super(context, R.style.inputDialogStyle);
	}

	/**
	 * Private; outside code can only use the public constructor with its fixed style.
	 */
	private PassFailedDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pass_failed);

		tv_info = (TextView) findViewById(R.id.et_input_info);
		btn_ok = (Button) findViewById(R.id.btn_ok);

		btn_ok.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) mListener.onPassFailedClick(true);
				dismiss();
			}
		});

		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// A null or empty value leaves the current text in place, which is the layout's
				// text or a value from an earlier show.
				if(mInfo != null && !mInfo.equals("")) tv_info.setText(mInfo);
				if(mButtonOk != null && !mButtonOk.equals("")) btn_ok.setText(mButtonOk);
			}
		});
	}
	
	public void setInfo(String info) {
		this.mInfo = info;
	}

	public void setButtonInfo(String text) {
		this.mButtonOk = text;
	}
}
