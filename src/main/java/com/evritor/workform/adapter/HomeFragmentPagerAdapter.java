package com.evritor.workform.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages of the home screen. A slot's fragment may be swapped in the list; setRefresh then has the
 * pager rebuild that slot. Each fragment keeps its own item id, so one swapped back in is found
 * again instead of being added twice.
 */
public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {
	/**
	 * The fragments list is held by reference. Swap a slot's fragment in it, then call setRefresh
	 * and notifyDataSetChanged so the pager rebuilds that slot.
	 */
	private final List<Fragment> mFragments;
	private final Map<Fragment, Long> mIds = new IdentityHashMap<Fragment, Long>();
	private int mRefresh = -1;

	public HomeFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	public void setRefresh(int pos) {
		mRefresh = pos;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public long getItemId(int position) {
		Fragment fragment = mFragments.get(position);
		Long id = mIds.get(fragment);
		if (id == null) {
			// Ids are handed out 0, 1, 2, … in the order fragments are first seen. Entries are
			// never removed, so an id is never reused and a fragment swapped back in keeps its old
			// one.
			id = (long) mIds.size();
			mIds.put(fragment, id);
		}
		return id;
	}

	@Override
	public int getItemPosition(Object object) {
		int position = mFragments.indexOf(object);
		// The slot marked by setRefresh, or a fragment no longer in the list, gives POSITION_NONE,
		// so the pager removes it and asks getItem again.
		return position < 0 || position == mRefresh ? POSITION_NONE : position;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The pager queries getItemPosition during the super call, so the mark is cleared only
		// afterwards.
		mRefresh = -1;
	}
}
