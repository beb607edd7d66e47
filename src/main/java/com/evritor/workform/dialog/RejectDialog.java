/*
 * Collects a reason for a ticket action chosen by setType. Each show clears the field and sets the
 * title, hint and character limit for the current type. Confirm sends 1 with the trimmed text,
 * cancel sends 0 with null, and both then dismiss.
 */
package com.evritor.workform.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evritor.workform.view.LimitEditText;
import com.zhzy.server.R;

public class RejectDialog extends Dialog {

	public interface OnRejectClickListener {
		/**
		 * ok is 1 for confirm and 0 for cancel. reason is null on cancel and the trimmed input on
		 * confirm, which may be empty.
		 */
		public void onRejectClick(int ok, String reason);
	}

	private Context mContext;
	private LimitEditText et_reason;
	private Button btn_ok, btn_cancel;
	private TextView tv_title;
	private OnRejectClickListener mListener;
	private int mType = 0;// 0 reject 1 close 2 pause

	public RejectDialog(Context context) {
		super(context, R.style.rejectDialogStyle);
		this.mContext = context;
	}

	private RejectDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setOnRejectClickListener(OnRejectClickListener listener) {
		this.mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_reject);

		tv_title = (TextView) findViewById(R.id.tv_reject_title);
		et_reason = (LimitEditText) findViewById(R.id.et_reject_reason);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_ok = (Button) findViewById(R.id.btn_ok);

		btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) mListener.onRejectClick(0, null);
				dismiss();
			}
		});

		btn_ok.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming strips surrounding whitespace, so "  late  " arrives as "late" and an
				// all-blank entry arrives as "".
				if (mListener != null) mListener.onRejectClick(1, et_reason.getText().toString().trim());
				dismiss();
			}
		});

		setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// Clearing on every show drops text typed during an earlier use of the same
				// dialog.
				et_reason.setText("");
				// A type outside 0 to 2 keeps the earlier title, limit and hint. At first show
				// those are the 500 limit and reject hint from onCreate.
				if (mType == 0) {
					tv_title.setText(R.string.ticket_reject_reason);
					et_reason.setCountLimit(500);
					et_reason.setHint(R.string.ticket_reject_reason_hint);
				} else if (mType == 1) {
					tv_title.setText(R.string.ticket_close_reason);
					et_reason.setCountLimit(500);
					et_reason.setHint(R.string.ticket_reject_reason_hint);
				} else if (mType == 2) {
					tv_title.setText(R.string.ticket_pause_reason);
					// Pause allows 200 characters; reject and close allow 500.
					et_reason.setCountLimit(200);
					et_reason.setHint(R.string.ticket_pause_reason_hint);
				}
			}

		});
		
		// These defaults are set at creation; the show callback runs later and overrides them for
		// types 0 to 2.
		et_reason.setCountLimit(500);
		et_reason.setHint(R.string.ticket_reject_reason_hint);
		et_reason.setMinLines(4);
		et_reason.setMaxLines(10);
	}

	public void setType(int type) {
		this.mType = type;
	}

}
