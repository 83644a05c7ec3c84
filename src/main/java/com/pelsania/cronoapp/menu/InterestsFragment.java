/*
 * Hosts the interests page. onViewCreated starts a BgThread that reads every category row into
 * mCategories. onPostExecute hands that list to an InterestsAdapter only when the list was built.
 * onPause flushes the adapter's pending follow changes, and the adapter edits the same vector this
 * fragment holds.
 */
package com.pelsania.cronoapp.menu;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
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
import com.pelsania.cronoapp.category.Category;
import com.pelsania.sync.dbitems.CategoryDb;

import java.util.Collections;
import java.util.Vector;

public class InterestsFragment extends Fragment
{
	private View mView;
	private Vector<Category> mCategories;
	private InterestsAdapter mInterestsAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.interests_fragment, container, false);
		return mView;
	}

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		readCategories();
	}

	@Override
	public void onPause()
	{
		// No adapter means nothing was displayed, so there are no edits to flush.
		if (mInterestsAdapter != null) {
			mInterestsAdapter.flushCategories(getActivity());
		}
		super.onPause();
	}

	private void readCategories()
	{
		final Context context = getActivity();
		BgThread readThread = new BgThread("InterestsFragment.readCategories") {
			@Override
			protected void onPostExecute()
			{
				if (mCategories != null) {
					displayCategories();
				}
			}

			@Override
			protected void doInBackground()
			{
				if (context != null)
				{
					ContentResolver cr = context.getContentResolver();
					Cursor cursor = CategoryDb.readAllCategories(cr);
					if (cursor != null)
					{
						// A new vector is built only when the cursor opens; if the query returns
						// null, mCategories keeps its earlier value, which is null on a first
						// read.
						mCategories = new Vector<Category>();
						while (cursor.moveToNext())
						{
							Category category = new Category(cursor);
							mCategories.add(category);
						}
						cursor.close();
					}
				}
			}
		};
		readThread.execute();
	}

	private void displayCategories()
	{
		// Sorts the shared vector in place; the adapter also sorts its own filtered copy.
		Collections.sort(mCategories);
		ListView list = (ListView) mView.findViewById(R.id.listView);
		list.setDivider(null);
		list.setDividerHeight(0);
		mInterestsAdapter = new InterestsAdapter(getActivity(), mCategories);
		list.setAdapter(mInterestsAdapter);

		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll-state changes count as the first user action for analytics.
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
