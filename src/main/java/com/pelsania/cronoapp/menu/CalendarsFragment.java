/*
 * Lists the AndroidCalendar entries that EventReader returns. onViewCreated starts a BgThread
 * whose doInBackground fills mCalendars. Its onPostExecute then calls displayCalendars, which
 * sorts the entries and binds them through a VisibleCalendarsAdapter to the list inside mView, the
 * layout kept by onCreateView.
 */
package com.pelsania.cronoapp.menu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pelsania.common.analytics.Analytics;
import com.pelsania.common.thread.BgThread;
import com.pelsania.cronoapp.R;
import com.pelsania.cronoapp.event.AndroidCalendar;
import com.pelsania.cronoapp.event.EventReader;

import java.util.Collections;
import java.util.Vector;

public class CalendarsFragment extends Fragment
{
	private View mView;
	/**
	 * Starts empty, so displayCalendars can sort and show an empty list when the read was skipped.
	 */
	private Vector<AndroidCalendar> mCalendars = new Vector<AndroidCalendar>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.calendars_fragment, container, false);
		return mView;
	}

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// The read starts here, after onCreateView has returned, so mView is already set when
		// displayCalendars looks up the list.
		readCalendars();
	}

	private void readCalendars()
	{
		// The activity is captured before the thread starts; if it is null, the read is skipped
		// and mCalendars keeps its previous contents.
		final Context context = getActivity();
		BgThread readThread = new BgThread("CalendarsFragment.readCalendars") {
			@Override
			protected void onPostExecute()
			{
				displayCalendars();
			}

			@Override
			protected void doInBackground()
			{
				if (context != null) {
					mCalendars = EventReader.readCalendars(context);
				}
			}
		};
		readThread.execute();
	}

	private void displayCalendars()
	{
		Context context = getActivity();
		// Nothing is bound once the fragment has no activity, for example when it was detached
		// before the read finished.
		if (context != null) {
			Collections.sort(mCalendars);
			ListView list = (ListView) mView.findViewById(R.id.listView);
			list.setDivider(null);
			list.setDividerHeight(0);
			VisibleCalendarsAdapter adapter = new VisibleCalendarsAdapter(context, mCalendars);
			list.setAdapter(adapter);

			list.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Any scroll-state change counts as the first user action for analytics;
					// onScroll is deliberately empty.
					Analytics.trackFirstAction();
				}

				@Override
				public void onScroll(
					AbsListView view,
					int firstVisibleItem,
					int visibleItemCount,
					int totalItemCount) {
				}
			});
		}
	}
}
