/*
 * Lists the events of one category or one personal calendar for CategoryViewActivity. The display
 * type is copied from the activity on attach. It picks the layout and the reader call: 0 reads the
 * personal calendar and any other value reads the category. Reading waits until init supplies the
 * ids, and each read covers one year before now through one year after. After a full refresh, the
 * list is positioned at the first event that has not yet started.
 */
package com.pelsania.cronoapp.categoryview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsania.cronoapp.MainFragment;
import com.pelsania.cronoapp.R;
import com.pelsania.cronoapp.event.BaseEvent;
import com.pelsania.cronoapp.event.EventDate;
import com.pelsania.cronoapp.event.EventReader;
import com.pelsania.cronoapp.event.MonthFakeEvent;

import java.util.Calendar;
import java.util.Vector;

public class CategoryViewFragment extends MainFragment {
	/**
	 * readEventsRequest does nothing until init sets this, so no read can run before the ids are
	 * known.
	 */
	private boolean mInitialized = false;
	private int mDisplayType = -1;
	private String mCategorySyncId;
	private long mCalendarId;

	public void init(String categorySyncId, long calendarId) {
		mCategorySyncId = categorySyncId;
		mCalendarId = calendarId;
		mInitialized = true;
        EventReader reader = EventReader.getInstance();
		readEventsRequest(getActivity(), reader);
	}

	@Override
	public void onAttach(Activity activity) {
        // The host must be a CategoryViewActivity; any other activity fails this cast.
        CategoryViewActivity categoryViewActivity = (CategoryViewActivity) activity;
        mDisplayType = categoryViewActivity.getDisplayType();

        super.onAttach(activity);
	}

	@Override
	protected String getForceCategoryIcon() {
		return mCategorySyncId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Type 0 uses the personal layout and type 2 the now layout; every other value, including
		// 1, uses the hot layout.
		return (mDisplayType == 0) ?
				createView(inflater, container, R.layout.personal_fragment_layout)
			: (mDisplayType == 2) ?
				createView(inflater, container, R.layout.now_fragment_layout)
			: createView(inflater, container, R.layout.hot_fragment_layout);
	}

	@Override
	public void onClickedOnTab() {
    }

	@Override
    protected void readEventsRequest(Context validContext, EventReader eventReader) {
        if (mInitialized) {
            if (mDisplayType == 0) {
                readPersonalEvents(validContext, eventReader);
            } else {
                readPelsaniaEvents(validContext, eventReader);
            }
        }
    }

	@Override
	protected int getTabNumber() {
		return mDisplayType;
	}

	private void readPersonalEvents(Context validContext, EventReader eventReader) {
        // The window runs from one year before now to one year after.
        EventDate startDate = new EventDate();
        startDate.add(Calendar.YEAR, -1);
        EventDate endDate = new EventDate();
        endDate.add(Calendar.YEAR, 1);
		eventReader.readPersonalEventsForCalendar(validContext, startDate, endDate, mCalendarId, this);
	}

	private void readPelsaniaEvents(Context validContext, EventReader eventReader) {
        EventDate startDate = new EventDate();
        startDate.add(Calendar.YEAR, -1);
        EventDate endDate = new EventDate();
        endDate.add(Calendar.YEAR, 1);
		eventReader.readHotEventsForCategory(validContext, startDate, endDate, mCategorySyncId, this);
	}

	@Override
	protected void setFullRefreshDefaultPosition(Vector<BaseEvent> events) {
		if (events != null) {
			EventDate now = new EventDate();
			long nowTime = now.getTimeInMillis();
			// Counts the events that start before now, stopping at the first one that starts now
			// or later. For starts at -2h, -1h and +1h, the position is 2. If every event is in
			// the past, the position equals the list size.
			int position = 0;
			for (BaseEvent event : events) {
				if (event.getStartDate().getTimeInMillis() >= nowTime) {
					break;
				}
				position++;
			}
			setAdapterPosition(position);
		}
	}

	@Override
    protected  SmartAlgorithm getSmartAlgorithm() {
        return SmartAlgorithm.PRESERVE_EVENT_ORDER;
    }

	@Override
	public void onAdapterClickOnMonth(MonthFakeEvent event) {
	}

}
