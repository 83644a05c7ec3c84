/*
 * Menu screen with three swipeable pages (calendars, interests and settings), driven by a
 * MenuPager and a MenuPagerAdapter. A page change, whether by swipe or by a tab touch through
 * onNavigationChanged, keeps the MenuTabsFragment highlight and the analytics screen in step
 * through tabScreens, which is indexed by page position. Other public methods open Konotor
 * feedback, the about screen, or a confirmation dialog that wipes user data and restarts first
 * authentication.
 */
package com.pelsania.cronoapp.menu;

import android.accounts.Account;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.pelsania.common.analytics.Analytics;
import com.pelsania.cronoapp.R;
import com.pelsania.cronoapp.firstlaunch.FirstAuthenticationActivity;
import com.pelsania.cronoapp.prefs.Prefs;
import com.pelsania.cronoapp.tools.AuthTools;
import com.pelsania.sync.SyncTools;
import com.demach.konotor.Konotor;

public class MenuActivity extends FragmentActivity
{
	MenuPager pager;
	private MenuPagerAdapter mMenuPagerAdapter;
	Analytics.Screen analyticsCurrentScreen;
	/**
	 * Indexed by page position, so the order must match MenuPagerAdapter: POS_CALENDARS 0,
	 * POS_INTERESTS 1, POS_SETTINGS 2.
	 */
	private static Analytics.Screen[] tabScreens = new Analytics.Screen[]{
		Analytics.Screen.SETTING_CALENDAR,
		Analytics.Screen.SETTING_INTEREST,
		Analytics.Screen.SETTING_OTHER,
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.menu_title);
		setContentView(R.layout.menu_layout);

		final FragmentManager fm = getSupportFragmentManager();
		pager = (MenuPager)findViewById(R.id.menuPager);
		if (pager != null)
		{
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
				{}

				@Override
				public void onPageSelected(int position)
				{
					// Swipes arrive here. The tab strip is told to match, and the screen is
					// tracked only when that fragment is found.
					MenuTabsFragment tabsFragment = (MenuTabsFragment)fm.findFragmentById(R.id.tabsFragment);
					if (tabsFragment != null)
					{
						tabsFragment.forceSelectTab(position);
						analyticsCurrentScreen = tabScreens[position];
						Analytics.trackScreen(analyticsCurrentScreen);
					}
				}

				@Override
				public void onPageScrollStateChanged(int state)
				{}
			});

			mMenuPagerAdapter = new MenuPagerAdapter(fm);
			pager.setAdapter(mMenuPagerAdapter);
			// Opens on the interests page and sets analyticsCurrentScreen, which onResume later
			// reports.
			setCurrentTab(MenuPagerAdapter.POS_INTERESTS);
		}
	}

	public void onNavigationChanged(MenuTabsFragment.TouchZone newZone)
	{
		int previousTab = pager.getCurrentItem();
		final int newTab = newZone.getTabNumber();
		// Touching the current tab does nothing, so the screen is not tracked twice.
		if (newTab != previousTab) {
			setCurrentTab(newTab);
		}
	}

	private void setCurrentTab(int tab)
	{
		analyticsCurrentScreen = tabScreens[tab];
		Analytics.trackScreen(analyticsCurrentScreen);
		pager.setCurrentItem(tab);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		switch (id)
		{
			case android.R.id.home:
				finish();
				break;
		}
		// Home finishes the activity, but the event still goes to super.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		// The menu key closes this screen and is consumed; other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			finish();
			handled = true;
		}
		else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public void startKonotorFeedback()
	{
		final Konotor konotor = Konotor.getInstance(getApplicationContext());
		konotor.launchFeedbackScreen(this);
		Analytics.trackScreen(Analytics.Screen.MESSAGES);
	}

	public void startAbout()
	{
		final Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	public void disconnectFromCloud()
	{
		final MenuActivity activity = this;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Account account = AuthTools.getUserAccount(this);
		final String accountName = (account != null) ? account.name : "unknown";
		final String format = getString(R.string.pop_disconnect_title);
		// The title is the pop_disconnect_title format filled with the account name, or unknown
		// when there is no account.
		final String title = String.format(format, accountName);
		builder.setTitle(title);
		builder.setMessage(R.string.pop_disconnect_content);
		builder.setPositiveButton(R.string.pop_disconnect_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				SyncTools.removeAllUserData(activity);
				// Data is wiped and the first-launch sequence is marked unfinished before first
				// authentication starts.
				Prefs.setFirstLaunchSequenceFinished(activity, false);
				Intent intent = new Intent(activity, FirstAuthenticationActivity.class);
				// With NEW_TASK, CLEAR_TASK empties the existing task, so back from
				// FirstAuthenticationActivity cannot return to these screens.
				intent.addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_CLEAR_TASK |
					Intent.FLAG_ACTIVITY_NEW_TASK);
				finish();
				startActivity(intent);
			}
		});
		// A null listener means the negative button only dismisses the dialog.
		builder.setNegativeButton(R.string.pop_disconnect_no, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-reports the current page on return; the value is null if the pager was missing in
		// onCreate.
		Analytics.trackScreen(analyticsCurrentScreen);
	}
}
