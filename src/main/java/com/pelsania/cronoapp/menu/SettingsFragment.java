/*
 * Lists four settings entries, named by their string resource ids, in a ListView through
 * SettingsAdapter, which calls onItemClicked back with the clicked title id. The fragment routes
 * each click to its host activity and records an Analytics action.
 */
package com.pelsania.cronoapp.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelsania.common.analytics.Analytics;
import com.pelsania.cronoapp.R;

/**
 * The settings page of the menu: contact, suggest, about and disconnect.
 */
public class SettingsFragment extends Fragment implements SettingsAdapter.SettingsAdapterCallbacks
{
	/**
	 * The order here is the display order, and each id also serves as the key onItemClicked
	 * compares against.
	 */
	private static final Integer[] ITEMS = new Integer[]{
		R.string.menuitem_contact,
		R.string.menuitem_suggest,
		R.string.menuitem_about,
		R.string.menuitem_disconnect,
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.settings_fragment, container, false);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(new SettingsAdapter(getActivity(), ITEMS, this));
		return view;
	}

	@Override
	public void onItemClicked(int titleid)
	{
		// The cast throws ClassCastException if the fragment sits in any activity other than
		// MenuActivity.
		MenuActivity activity = (MenuActivity) getActivity();
		// Contact and suggest open the same feedback screen and record the same action.
		if (titleid == R.string.menuitem_contact || titleid == R.string.menuitem_suggest)
		{
			Analytics.track(Analytics.Action.MESSAGES);
			activity.startKonotorFeedback();
		}
		else if (titleid == R.string.menuitem_about)
		{
			activity.startAbout();
			Analytics.track(Analytics.Action.ABOUT);
		}
		else if (titleid == R.string.menuitem_disconnect)
		{
			activity.disconnectFromCloud();
			Analytics.track(Analytics.Action.DISCONNECT);
		}
	}
}
