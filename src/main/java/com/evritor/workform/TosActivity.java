/*
 * Shows a title and a block of text from string resources. Both are fields, so a subclass such as
 * AgreementActivity can replace them in its constructor before onCreate reads them.
 */
package com.evritor.workform;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zhzy.server.R;

/**
 * 服务条款
 */
public class TosActivity extends SwipeBackActivity {
	protected int mTitle = R.string.title_tos;
	protected int mContent = R.string.tos_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The custom title must be requested before super.onCreate and setContentView add content.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_normal);
		((TextView) findViewById(R.id.tv_title)).setText(mTitle);
		((TextView) findViewById(R.id.tv_content)).setText(mContent);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
