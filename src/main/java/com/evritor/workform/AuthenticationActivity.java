/*
 * Hosts the authentication form fragment under the normal title bar. The AREALISTINFO2 extra, or
 * null when it is absent, is handed to the fragment before the fragment is added.
 */
package com.evritor.workform;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evritor.workform.data.RetAreaList2;
import com.evritor.workform.fragment.AuthenticateFragment;
import com.zhzy.server.R;

/**
 * 身份认证：承载认证表单；带 AREALISTINFO2 打开时为续期
 */
public class AuthenticationActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A custom title must be requested before content exists. Its layout can only be set by
		// setFeatureInt after setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_normal);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.title_authentication);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The fragment is added only on a fresh start. After recreation the fragment manager
		// restores it, and adding it again would stack a second form.
		if (savedInstanceState == null) {
			AuthenticateFragment fragment = new AuthenticateFragment();
			fragment.setAreaListInfo((RetAreaList2.AreaListInfo2) getIntent().getSerializableExtra("AREALISTINFO2"));
			getSupportFragmentManager().beginTransaction().add(R.id.id_fragment, fragment).commit();
		}
	}
}
