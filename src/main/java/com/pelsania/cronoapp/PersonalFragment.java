/*
 * Shows the user's own events in a sticky-header list centred on a reference date, mRefCalendar.
 * readEventsRequest asks EventReader for a window around that date, and
 * setFullRefreshDefaultPosition places the list at the first event after it. The date picker,
 * opened from a header or a month row, moves the reference and triggers a full refresh. A tab
 * click resets the reference to now.
 */
package com.pelsania.cronoapp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsania.common.analytics.Analytics;
import com.pelsania.cronoapp.event.BaseEvent;
import com.pelsania.cronoapp.event.EventDate;
import com.pelsania.cronoapp.event.EventReader;
import com.pelsania.cronoapp.event.EventResumeAdapter;
import com.pelsania.cronoapp.event.MonthFakeEvent;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PersonalFragment extends MainFragment {
	
	/**
	 * Reference date for both the read window and the default list position; it starts at creation
	 * time.
	 */
	private EventDate mRefCalendar = new EventDate();

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = createView(inflater, container, R.layout.personal_fragment_layout);
    	return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		StickyListHeadersListView listView = (StickyListHeadersListView)view.findViewById(R.id.eventListView);
		listView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {

			@Override
			public void onHeaderClick(StickyListHeadersListView list, View view,
					int headerPosition, long headerId, boolean currentlySticky) {
				
				EventResumeAdapter adapter = getAdapter();
				if (adapter != null) {
					// The header position is used as an item index in the adapter, and that
					// event's start date seeds the picker.
					BaseEvent event = adapter.getItem(headerPosition);
					if (event != null) {
						startDatePicker(event.getStartDate());
					}
				}
			}
		});
	}
	
    @Override
    protected void readEventsRequest(Context context, EventReader reader) {
    	// The window runs from the first day of the month three months before the reference to the
    	// last day of the month six months after it. For a reference of 15 May, the start is 1 Feb
    	// and the end is 1 Dec minus one day, which is 30 Nov.
    	EventDate startDate = new EventDate();
    	startDate.setTimeInMillis(mRefCalendar.getTimeInMillis());
    	startDate.setHour(0, 0);
    	startDate.add(Calendar.MONTH, -3);
    	startDate.set(Calendar.DAY_OF_MONTH, 1);
    	
    	EventDate endDate = new EventDate();
    	endDate.setTimeInMillis(mRefCalendar.getTimeInMillis());
    	endDate.setHour(0, 0);
    	endDate.add(Calendar.MONTH, 7);
    	endDate.set(Calendar.DAY_OF_MONTH, 1);
    	endDate.add(Calendar.DAY_OF_YEAR, -1);
    	
    	reader.readPersonalEvents(context, startDate, endDate, this);
    }
    
	@Override
	protected int getTabNumber() {
		return MainPagerAdapter.POS_PERSONAL;
	}
	
    @Override
    public void onEventsRead(Vector<BaseEvent> newEvents, List<String> followedCategories) {
    	super.onEventsRead(newEvents, followedCategories);
    }
    
    @Override
	protected void setFullRefreshDefaultPosition(Vector<BaseEvent> newEvents) {
		// Counts the leading month rows and the events starting at or before the start of the
		// reference day, stopping at the first later event, so the list must be in date order as
		// PRESERVE_DATE_ORDER asks. With a month row, events on the 3rd, 10th and 20th and a
		// reference of the 15th, the count is 3 and the list lands on the 20th.
		if (newEvents != null) {
			EventDate now = new EventDate();
			now.setTimeInMillis(mRefCalendar.getTimeInMillis());
			now.setHour(0, 0);
			long nowTimeInMillis = now.getTimeInMillis();
			int nbEventBeforeRefTime = 0;
			for (BaseEvent event : newEvents) {
				if (event.isMonthFakeEvent() || event.getStartDate().getTimeInMillis() <= nowTimeInMillis) nbEventBeforeRefTime++;
				else break;
			}
			
			setAdapterPosition(nbEventBeforeRefTime);
		}
		else {
			/* Do nothing */
		}
	}
    
    @Override
    public void onClickedOnTab() {
    	// Drops any date picked earlier, so the next read centres on today.
    	mRefCalendar = new EventDate();
    }
    
    @Override
	public void onAdapterClickOnMonth(MonthFakeEvent monthFakeEvent) {
    	// The picker starts on the first of the month after the clicked month row: a row dated 12
    	// Mar opens on 1 Apr.
    	GregorianCalendar firstDayOfNextMonth = new GregorianCalendar();
    	firstDayOfNextMonth.setTimeInMillis(monthFakeEvent.getStartDate().getTimeInMillis());
    	firstDayOfNextMonth.set(Calendar.DAY_OF_MONTH, 1);
    	firstDayOfNextMonth.add(Calendar.MONTH, 1);
    	startDatePicker(firstDayOfNextMonth);
	}
    
    private void startDatePicker(GregorianCalendar date) {
    	DatePickerFragment newFragment = new DatePickerFragment();
    	newFragment.setInitialDate(date);
    	newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    	newFragment.setListener(new DatePickerFragment.DatePickerListener() {
			
			@Override
			public void onDateChanged(Calendar newDate) {
				
				// Updates the reference in place, then a full refresh reads the window around the
				// new date.
				mRefCalendar.setTimeInMillis(newDate.getTimeInMillis());
				
		 		refreshEventsRequest(RefreshType.FULL_REFRESH);
		 		
		 		Analytics.track(Analytics.Action.CHANGE_DATE);
		 		Analytics.trackFirstAction();
			}
		});
    }

	@Override
	protected SmartAlgorithm getSmartAlgorithm() {
		return SmartAlgorithm.PRESERVE_DATE_ORDER;
	}

}
