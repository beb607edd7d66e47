/*
 * Shows one acknowledge button only, because a null cancel label hides the cancel button.
 */
package com.evritor.workform.dialog;

import android.content.Context;

/**
 * 功能暂未开放的提示
 */
public class PromptDialog extends ConfirmDialog {

	public PromptDialog(Context context) {
		super(context);
		setContent("技能认证即将开放，敬请期待！");
		setButton(null, "知道了");
	}
}
