/*
 * Gives FragmentActivity screens the same lifecycle hooks as BaseActivity. Each screen is
 * registered with ActivityUtils on create, its resume and pause are reported to StatUtils, and it
 * is unregistered before it is destroyed.
 */
package com.evritor.workform;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.evritor.workform.utils.ActivityUtils;
import com.evritor.workform.utils.StatUtils;

/**
 * Base of the screens that host support fragments, kept in ActivityUtils' registry like
 * BaseActivity.
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		StatUtils.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the addActivity call in onCreate.
		ActivityUtils.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
