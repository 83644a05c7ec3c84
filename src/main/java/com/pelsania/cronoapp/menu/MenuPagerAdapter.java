/*
 * Supplies the three menu pages to a FragmentPagerAdapter, one fragment class per position
 * constant. Each page's fragment is remembered through a weak reference. A new fragment is built
 * only when that reference is empty, and any position other than 0 or 1 yields the settings page.
 */
package com.pelsania.cronoapp.menu;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.lang.ref.WeakReference;

public class MenuPagerAdapter extends FragmentPagerAdapter
{
	public static final int POS_CALENDARS = 0;
	public static final int POS_INTERESTS = 1;
	public static final int POS_SETTINGS = 2;

	/**
	 * Must equal the number of pages getItem serves and the length of MenuActivity.tabScreens.
	 */
	public static final int NB_PAGES = 3;

	private WeakReference<CalendarsFragment> mCalendarsFragment = new WeakReference<CalendarsFragment>(null);
	private WeakReference<InterestsFragment> mInterestsFragment = new WeakReference<InterestsFragment>(null);
	private WeakReference<SettingsFragment> mSettingsFragment = new WeakReference<SettingsFragment>(null);

	public MenuPagerAdapter(FragmentManager fm)
	{
		super(fm);
	}

	@Override
	public int getCount() {
		return NB_PAGES;
	}

	@Override
	public Fragment getItem(int position)
	{
		Fragment result;
		switch (position)
		{
			case POS_CALENDARS:
			{
				if (mCalendarsFragment.get() == null) {
					mCalendarsFragment = new WeakReference<CalendarsFragment>(new CalendarsFragment());
				}
				result = mCalendarsFragment.get();
			}
			break;

			case POS_INTERESTS:
			{
				if (mInterestsFragment.get() == null) {
					mInterestsFragment = new WeakReference<InterestsFragment>(new InterestsFragment());
				}
				result = mInterestsFragment.get();
			}
			break;

			case POS_SETTINGS:
			// default shares the settings branch, so position 5, for example, returns a
			// SettingsFragment.
			default:
			{
				if (mSettingsFragment.get() == null) {
					mSettingsFragment = new WeakReference<SettingsFragment>(new SettingsFragment());
				}
				result = mSettingsFragment.get();
			}
			break;
		}
		return result;
	}
}
