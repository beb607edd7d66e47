/*
 * A busy indicator with its own style and layout; it has no buttons or listener, so closing it is
 * left to the caller.
 */
package com.evritor.workform.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.zhzy.server.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.loadingDialogStyle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
	}
}
