/*
 * Asks, once a pass code exists, whether to set up more access areas; both buttons reach the
 * listener, and isSet is true only for the set-up button.
 */
package com.evritor.workform.dialog;

import android.content.Context;

/**
 * 首次显示通行码时的提示，可去设置通行区域
 */
public class CodeDialog extends ConfirmDialog {
	public interface OnCodeClickListener {
		public void onCodeClick(boolean isSet);
	}

	public CodeDialog(Context context) {
		super(context);
		setContent("通行码已生成，出入门禁时出示即可。需要开通更多通行区域吗？");
		setButton("以后再说", "去设置");
	}

	public void setOnCodeClickListener(final OnCodeClickListener listener) {
		setOnConfirmListener(new OnConfirmListener() {
			@Override
			public void onConfirm(boolean ok) {
				listener.onCodeClick(ok);
			}
		});
	}
}
