/*
 * Fills the Now tab with events from the current moment up to an end hour that
 * PelsaniaUtils.nowStopHourOffset sets. The events are read through EventReader.readNowEvents and
 * kept in date order. Tab clicks and month-header clicks are accepted and ignored.
 */
package com.pelsania.cronoapp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsania.common.utils.PelsaniaUtils;
import com.pelsania.cronoapp.event.EventDate;
import com.pelsania.cronoapp.event.EventReader;
import com.pelsania.cronoapp.event.MonthFakeEvent;

import java.util.Calendar;

public class NowFragment extends MainFragment {
    
    public NowFragment() {
    	
    }
    
	@Override
	protected int getTabNumber() {
		return MainPagerAdapter.POS_NOW;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return createView(inflater, container, R.layout.now_fragment_layout);
	}
	
    @Override
    protected void readEventsRequest(Context context, EventReader reader) {
    	EventDate startDate = getNowStartDate();
    	EventDate endDate 	= getNowEndDate();
    	reader.readNowEvents(context, startDate, endDate, this);
    }
    
	@Override
	public void onClickedOnTab() {
		
	}

	@Override
	public void onAdapterClickOnMonth(MonthFakeEvent event) {
		
	}

	@Override
	protected SmartAlgorithm getSmartAlgorithm() {
		return SmartAlgorithm.PRESERVE_DATE_ORDER;
	}
	
	/**
	 * Built fresh on each call, so the window starts at the moment of the read.
	 */
	public static EventDate getNowStartDate() {
		return new EventDate();
	}
	
	/**
	 * Adds nowStopHourOffset(current hour of day) hours to now. Calendar.add carries over, so a
	 * window that crosses midnight ends on the next day.
	 */
	public static EventDate getNowEndDate() {
		EventDate now = new EventDate();
		int realCurrentTime 		= now.get(Calendar.HOUR_OF_DAY);
		int realStopSubscriptionTime_inHours = PelsaniaUtils.nowStopHourOffset(realCurrentTime);
		now.add(Calendar.HOUR_OF_DAY, realStopSubscriptionTime_inHours);
		return now;
	}

}
