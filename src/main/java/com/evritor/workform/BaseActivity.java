package com.evritor.workform;

import android.app.Activity;
import android.os.Bundle;

import com.evritor.workform.utils.ActivityUtils;
import com.evritor.workform.utils.StatUtils;

/**
 * Base of the plain screens: keeps them in ActivityUtils' registry and reports them to the
 * statistics. Each screen requests its own window features and sets its own content.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An activity is registered after super.onCreate and removed before super.onDestroy, so
		// the registry holds exactly the created and not yet destroyed screens.
		ActivityUtils.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatUtils.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each StatUtils.onResume is paired with an onPause.
		StatUtils.onPause(this);
	}

	@Override
	protected void onDestroy() {
		ActivityUtils.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
