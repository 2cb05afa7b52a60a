/*
 * A pager adapter that serves fragments and tab titles from a caller-owned list and array, matched
 * by position. The count comes only from the list, so titles must hold at least as many entries.
 */
package com.fenbetor.android.widget.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentTitlePagerAdapter extends FragmentPagerAdapter{
	private List<Fragment> fragments;	
	private String[] titles;
	
	public FragmentTitlePagerAdapter(FragmentManager fm, List<Fragment> pages, String[] titles) {
		super(fm);	
		this.fragments = pages;		
		this.titles = titles;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getCount() {
		
		return fragments.size();
	}

	@Override
	public Fragment getItem(int arg0) {
		
		return fragments.get(arg0);
	}

}
