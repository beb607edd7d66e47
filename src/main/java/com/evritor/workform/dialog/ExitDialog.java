/*
 * Confirms logging out; both buttons reach the listener, with ok true only for the log-out button,
 * and the dialog closes either way.
 */
package com.evritor.workform.dialog;

import android.content.Context;

/**
 * 退出登录确认
 */
public class ExitDialog extends ConfirmDialog {
	public interface OnExitClickListener {
		public void onExitClick(boolean ok);
	}

	public ExitDialog(Context context) {
		super(context);
		setContent("确定退出当前账号吗？");
		setButton("取消", "退出登录");
	}

	public void setOnExitClickListener(final OnExitClickListener listener) {
		setOnConfirmListener(new OnConfirmListener() {
			@Override
			public void onConfirm(boolean ok) {
				listener.onExitClick(ok);
			}
		});
	}
}
