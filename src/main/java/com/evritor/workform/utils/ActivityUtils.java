package com.evritor.workform.utils;

import android.app.Activity;

import com.evritor.workform.home.HomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the open screens, filled by the base activities in onCreate and onDestroy.
 */
public class ActivityUtils {
	private static ActivityUtils sInstance = new ActivityUtils();
	private final List<Activity> mActivities = new ArrayList<Activity>();

	public static ActivityUtils getInstance() {
		return sInstance;
	}

	public void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	public void removeActivity(Activity activity) {
		mActivities.remove(activity);
	}

	/** The screen opened last, or null. */
	public Activity getLatestActivity() {
		// Screens are added in onCreate, so the last entry is the most recently created.
		return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
	}

	/** Finishes every open screen but the given one (null finishes them all). */
	public void exitAllExcept(Activity activity) {
		// The loop runs over a copy because entries are removed during it. A later removeActivity
		// from onDestroy then finds nothing and changes nothing.
		for (Activity a : new ArrayList<Activity>(mActivities)) {
			// Compared by identity; null matches no entry.
			if (a != activity) {
				a.finish();
				mActivities.remove(a);
			}
		}
	}

	/** Whether any screen of the app is open. */
	public boolean isAlive() {
		return !mActivities.isEmpty();
	}

	public HomeActivity getHomeActivity() {
		for (Activity a : mActivities) {
			if (a instanceof HomeActivity) {
				return (HomeActivity) a;
			}
		}
		return null;
	}
}
