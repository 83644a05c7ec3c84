/*
 * Tab fragment for the hot events list. It inflates its own layout through MainFragment's
 * createView, asks the EventReader for hot events in a one-year window and identifies itself as
 * the POS_HOT tab of the main pager. Taps on the tab or on a month entry have no effect here.
 */
package com.pelsania.cronoapp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsania.cronoapp.event.EventDate;
import com.pelsania.cronoapp.event.EventReader;
import com.pelsania.cronoapp.event.MonthFakeEvent;

import java.util.Calendar;

public class HotFragment extends MainFragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return createView(inflater, container, R.layout.hot_fragment_layout);
    }

    @Override
    protected void readEventsRequest(Context validContext, EventReader eventReader) {
        EventDate startTime = new EventDate();
        EventDate endTime = new EventDate();
        // The end bound is a second fresh EventDate moved one calendar year forward from the
        // start.
        endTime.add(Calendar.YEAR, 1);
        // This fragment is passed as the receiver for the events that are read.
        eventReader.readHotEvents(validContext, startTime, endTime, this);
    }

    @Override
    protected int getTabNumber() {
        return MainPagerAdapter.POS_HOT;
    }

    @Override
    public void onClickedOnTab() {

    }

    @Override
    protected SmartAlgorithm getSmartAlgorithm() {
        // The hot list asks for the PRESERVE_EVENT_ORDER mode rather than another SmartAlgorithm.
        return SmartAlgorithm.PRESERVE_EVENT_ORDER;
    }

    @Override
    public void onAdapterClickOnMonth(MonthFakeEvent monthFakeEvent) {

    }
}
