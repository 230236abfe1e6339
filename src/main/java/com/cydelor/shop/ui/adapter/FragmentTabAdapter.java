/*
 * Pages through a list of fragments supplied by the caller, returning the fragment at each
 * position and the list size as the page count. The list is kept by reference, so changes the
 * caller makes to it are what getItem and getCount see.
 */
package com.cydelor.shop.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public FragmentTabAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		if (null != fragments.get(position)) {
			fragment = fragments.get(position);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
