/*
 * Supplies the three main pages to a ViewPager, one fragment per position constant. getItem builds
 * a page only when its weak reference is empty, so a page that was collected is rebuilt on demand.
 * getCurrentFragmentForCallbacks reads the same references without creating anything. Both methods
 * send any unknown position to the Hot page.
 */
package com.pelsania.cronoapp;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.lang.ref.WeakReference;

public class MainPagerAdapter extends FragmentPagerAdapter {
	
	public static final int POS_PERSONAL 		= 0;
	public static final int POS_HOT 			= 1;
	public static final int POS_NOW 			= 2;
	/**
	 * Returned by getCount, so positions run 0 to 2; the constants above must stay within that
	 * range and match NavigationFragment's tab numbers.
	 */
	public static final int NB_PAGES 			= 3;
	
	/**
	 * Weak references leave ownership of the pages with the fragment manager; the adapter only
	 * remembers a page while it lives.
	 */
	private WeakReference<NowFragment> 		mNowFragment 		= new WeakReference<NowFragment>(null);
	private WeakReference<PersonalFragment>	mPersonalFragment 	= new WeakReference<PersonalFragment>(null);
	private WeakReference<HotFragment> 		mHotFragment 		= new WeakReference<HotFragment>(null);

	public MainPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	@Override
	public int getCount() {
		return NB_PAGES;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment item = null;
		
		switch (position) {
			case POS_PERSONAL:
				if (mPersonalFragment.get() == null) mPersonalFragment = new WeakReference<PersonalFragment>(new PersonalFragment());
				item = mPersonalFragment.get();
				break;
				
			case POS_NOW:
				if (mNowFragment.get() == null) mNowFragment = new WeakReference<NowFragment>(new NowFragment());
				item = mNowFragment.get();
				break;
			
			case POS_HOT:
			default:
				if (mHotFragment.get() == null) mHotFragment = new WeakReference<HotFragment>(new HotFragment());
				item = mHotFragment.get();
				break;
		}
		
		
		return item;
	}
	
	/**
	 * Returns null when the page at this position was never built by getItem or has since been
	 * collected, so callers must check.
	 */
	public final MainFragment getCurrentFragmentForCallbacks(int position) {
		MainFragment item = null;
		
		switch (position) {
			case POS_PERSONAL:
				item = mPersonalFragment.get();
				break;
				
			case POS_NOW:
				item = mNowFragment.get();
				break;
			
			case POS_HOT:
			default:
				item = mHotFragment.get();
				break;
		}
		return item;
	}
	
	
	

}
