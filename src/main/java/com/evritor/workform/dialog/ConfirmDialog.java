/*
 * Base for the app's two-button prompts: callers and subclasses set the text and button labels,
 * and a listener learns which button was pressed. The texts are kept in fields and copied into the
 * views each time the dialog is shown, so they can be set before the views exist.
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

/**
 * 确认对话框：内容和两个按钮，点击后回调 onConfirm(是否确定) 并关闭；取消按钮文字为 null 时只有一个按钮
 */
public class ConfirmDialog extends Dialog {
	public interface OnConfirmListener {
		public void onConfirm(boolean ok);
	}

	private TextView tv_content;
	private Button btn_cancel, btn_ok;
	private String mContent;
	private String mCancel = "取消";
	private String mOk = "确定";
	private OnConfirmListener mListener;

	public ConfirmDialog(Context context) {
		super(context, R.style.inputDialogStyle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm);
		tv_content = (TextView) findViewById(R.id.tv_content);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss; either button closes the dialog, even when no
				// listener is set.
				if (mListener != null) mListener.onConfirm(false);
				dismiss();
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) mListener.onConfirm(true);
				dismiss();
			}
		});
		// Copying on show also picks up texts changed between two showings, while a change made
		// when the dialog is open stays hidden until it is shown again.
		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				tv_content.setText(mContent);
				btn_ok.setText(mOk);
				if (mCancel == null) {
					btn_cancel.setVisibility(View.GONE);
				} else {
					btn_cancel.setVisibility(View.VISIBLE);
					btn_cancel.setText(mCancel);
				}
			}
		});
	}

	public void setContent(String content) {
		mContent = content;
	}

	public void setButton(String cancel, String ok) {
		mCancel = cancel;
		mOk = ok;
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		mListener = listener;
	}
}
