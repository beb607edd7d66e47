/*
 * Tells the user that identity verification failed, with the reason passed to setInfo, and offers
 * to retry; only the retry button reaches the listener.
 */
package com.evritor.workform.dialog;

import android.content.Context;

/**
 * 认证未通过提示，重新认证
 */
public class AuthFailedDialog extends ConfirmDialog {
	public interface OnAuthFailedClickListener {
		public void onAuthFailedClick(boolean ok);
	}

	public AuthFailedDialog(Context context) {
		super(context);
		setButton("以后再说", "重新认证");
	}

	/**
	 * Call this before show, because the text is copied into the view when the dialog is shown.
	 */
	public void setInfo(String info) {
		setContent("身份认证未通过：" + info);
	}

	public void setOnAuthFailedClickListener(final OnAuthFailedClickListener listener) {
		setOnConfirmListener(new OnConfirmListener() {
			@Override
			public void onConfirm(boolean ok) {
				if (ok) listener.onAuthFailedClick(true);
			}
		});
	}
}
