/*
 * Asks a user who has not verified their identity to do so; only the confirm button reaches the
 * listener, always with true, and the other button just closes the dialog.
 */
package com.evritor.workform.dialog;

import android.content.Context;

/**
 * 未认证提示，去认证
 */
public class AuthDialog extends ConfirmDialog {
	public interface OnAuthClickListener {
		public void onAuthClick(boolean ok);
	}

	public AuthDialog(Context context) {
		super(context);
		setContent("您还没有进行身份认证，认证后可以接单和使用通行码。");
		setButton("以后再说", "马上认证");
	}

	public void setOnAuthClickListener(final OnAuthClickListener listener) {
		setOnConfirmListener(new OnConfirmListener() {
			@Override
			public void onConfirm(boolean ok) {
				if (ok) listener.onAuthClick(true);
			}
		});
	}
}
