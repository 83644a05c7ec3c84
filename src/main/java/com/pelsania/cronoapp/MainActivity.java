/*
 * Links the pager and the navigation fragment both ways: a swipe selects the matching tab and
 * reports the screen, and a tab tap either moves the pager or, on the tab already shown, makes
 * that list reset and fully re-read. It also passes a like or join change from one list on to the
 * others and handles the three menu actions.
 */
package com.pelsania.cronoapp;

import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.pelsania.common.analytics.Analytics;
import com.pelsania.cronoapp.event.CronoEvent;
import com.pelsania.cronoapp.menu.MenuActivity;
import com.demach.konotor.Konotor;

/**
 * The main screen: the Personal, Hot and Now lists in a pager under the navigation tabs. A tab
 * tap or a swipe changes the list; tapping the current tab again resets it. It opens on Now.
 */
public class MainActivity extends BaseFragmentActivity
{
    /** Indexed by pager position, as MainPagerAdapter's POS_* constants. */
    private static final Analytics.Screen[] TAB_SCREENS = new Analytics.Screen[]{
        Analytics.Screen.MAIN_PERSONAL,
        Analytics.Screen.MAIN_HOT,
        Analytics.Screen.MAIN_NOW,
    };

    /**
     * Its current item is the single source of which list shows.
     */
    private ViewPager mPager;
    private MainPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);

        mPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.mainPager);
        mPager.setAdapter(mPagerAdapter);
        // Keeps the navigation fragment's tab in step when the page changes by a swipe or by
        // setCurrentItem.
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position)
            {
                NavigationFragment navigation = (NavigationFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.navigationFragment);
                navigation.forceSelectTab(position);
                // TAB_SCREENS is indexed by position, so it needs one entry per pager page.
                Analytics.trackScreen(TAB_SCREENS[position]);
            }
        });
        mPager.setCurrentItem(MainPagerAdapter.POS_NOW);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Coming back to the screen does not select a page, so the current tab is reported here.
        Analytics.trackScreen(TAB_SCREENS[mPager.getCurrentItem()]);
    }

    public void onNavigationChanged(NavigationFragment.TouchZone newZone)
    {
        int tab = newZone.getTabNumber();
        // Tapping the tab already shown resets that list instead of moving the pager.
        if (tab == mPager.getCurrentItem())
        {
            MainFragment fragment = mPagerAdapter.getCurrentFragmentForCallbacks(tab);
            // The fragment can be null when the adapter has not created it; the tap then does
            // nothing.
            if (fragment != null)
            {
                fragment.onClickedOnTab();
                fragment.refreshEventsRequest(MainFragment.RefreshType.FULL_REFRESH);
            }
        }
        else
        {
            // Moving the pager fires onPageSelected, which selects the tab and tracks the screen.
            mPager.setCurrentItem(tab);
        }
    }

    /** A like or join change on one list reaches the copies of its event on the other lists. */
    public void onEventFooterChanged(MainFragment from, CronoEvent cronoEvent, boolean isJoinChange)
    {
        // The sender is skipped, and so is any list whose adapter is not built yet, since it will
        // read the change when it loads.
        for (int tab = 0; tab < MainPagerAdapter.NB_PAGES; tab++)
        {
            MainFragment fragment = mPagerAdapter.getCurrentFragmentForCallbacks(tab);
            if (fragment != null && fragment != from && fragment.getAdapter() != null)
            {
                fragment.getAdapter().onEventFooterChanged(cronoEvent, isJoinChange);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_create_event:
                // A new event goes into the phone's calendar app.
                startActivity(new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI));
                Analytics.track(Analytics.Action.CREATE_EVENT);
                return true;
            case R.id.action_konotor:
                // Opens the Konotor feedback screen and records both the action and the screen.
                Konotor.getInstance(getApplicationContext()).launchFeedbackScreen(this);
                Analytics.track(Analytics.Action.MESSAGES);
                Analytics.trackScreen(Analytics.Screen.MESSAGES);
                return true;
            case R.id.action_menu:
                startActivity(new Intent(this, MenuActivity.class));
                Analytics.track(Analytics.Action.SETTINGS);
                return true;
            default:
                // Items not handled here go to the base activity.
                return super.onOptionsItemSelected(item);
        }
    }
}
