/*
 * Builds a fragment's views lazily: setup waits until the fragment is attached to a created
 * activity and marked visible to the user. onActivityCreated and setUserVisibleHint each set one
 * flag, then run initView once and showView each time. onDestroyView clears the flags so setup
 * runs again, and hiding an initialized page calls resetView.
 */
package com.evritor.workform.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
	public static final int STATUS_NONE = 0;
	public static final int STATUS_LOADING = 1;
	public static final int STATUS_EMPTY = 2;
	public static final int STATUS_FAILED = 3;
	public static final int STATUS_CHECKING = 4;
	public static final int STATUS_PASS = 5;
	public static final int STATUS_OTHER = 6;

	private boolean isCreate = false;
	private boolean isVisible = false;
	private boolean isInit = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.isCreate = true;
		if (isVisible && isCreate) {
			if (!isInit) {
				initView();
				isInit = true;
			}
			showView();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.isCreate = false;
		this.isInit = false;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisible = isVisibleToUser;
		if (isVisible && isCreate) {
			if (!isInit) {
				initView();
				isInit = true;
			}
			showView();
		}
		if (!isVisible && isInit) {
			resetView();
		}
	}

	/**
	 * Does nothing by default; subclasses override it to react to one of the STATUS_ values.
	 */
	public void setViewByStatus(int status) {

	}

	/**
	 * True only after initView has run and while the page is visible, so the subclass views exist.
	 */
	public boolean isShow() {
		return isVisible && isInit;
	}

	public abstract void initView();

	public abstract void showView();
	
	public abstract void resetView();
}
