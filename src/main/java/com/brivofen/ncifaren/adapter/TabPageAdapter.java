/*
 * Serves pages from a fixed list of fragments. The page count equals the list size, and getItem
 * returns the caller's own instance at that position.
 */
package com.brivofen.ncifaren.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 主界面四个Tab的页面适配器
 */
public class TabPageAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public TabPageAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no fragment for the position is attached yet.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
