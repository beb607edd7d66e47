/*
 * Shows the registration agreement by reusing TosActivity's screen with its own title and text
 * resources.
 */
package com.evritor.workform;

import com.zhzy.server.R;

/**
 * 注册用户协议
 */
public class AgreementActivity extends TosActivity {

	public AgreementActivity() {
		mTitle = R.string.title_agreement;
		mContent = R.string.agreement_content;
	}
}
