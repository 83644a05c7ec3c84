/*
 * Turns an event's start and stop into two texts: getLeftString gives the date side and
 * getRightString the time side. descriptionMode 0 is the most condensed, 1 medium and any other
 * value the detail form. Both methods branch first on all-day, then on whether the event ends on
 * another calendar day, and only then on the mode.
 */
package com.pelsania.cronoapp.event;

import android.content.Context;

import com.pelsania.cronoapp.R;

import java.util.GregorianCalendar;

public class EventDateFormatter {

	public static String getLeftString(Context context, int descriptionMode, BaseEvent event) {
		String str;
		EventDate startDate = event.getStartDate();
		
		// Day only
		if (event.isAllDay()) {
			if (event.getDurationDays()==1) {
				if (descriptionMode==0) { // Most condensed mode
					// A one-day all-day event has no left text in this mode, signalled by null.
					return null; 
				} else if (descriptionMode==1) { // Medium mode
					return startDate.getDate_Monday1January(context);
				} // else detail mode
				str = startDate.getDate_Relative(context, event.isAllDay());
			} else {
				return startDate.getDate_Mon1Jan(context);
			}
		} else {
			// An event ending on another calendar day shows its start date and time in every mode.
			if (!startDate.sameDayAs(event.getStopDate())) {
				str = startDate.getDate_Mon1Jan(context);
				String strTime = startDate.getTime_Adaptative(context);
				return str + " " + strTime;
			} else if (descriptionMode==0) { // Most condensed mode
				return startDate.getTime_Adaptative(context);
			} else if (descriptionMode==1) { // Medium mode
				return startDate.getDate_Monday1January(context);
			} // else detail mode
			str = startDate.getDate_Relative(context, event.isAllDay());
		}
		
		return str;
	}

	public static String getRightString(Context context, int descriptionMode, BaseEvent event) {
		String str;
		
		EventDate startDate = event.getStartDate();
		EventDate stopDate = event.getStopDate();
		
		// All-day event
		if (event.isAllDay()) {
			if (event.getDurationDays() == 1) {
				if (descriptionMode==0) { // Most condensed mode
					return null; 
				}
				return context.getString(R.string.event_allday);
			} else {
				// The stop date is shown less one day, so an all-day event whose stop falls on the
				// 4th shows the 3rd; working on a copy leaves the event's stop date unchanged.
				EventDate stopBeforeDate = new EventDate(event.getStopDate());
				stopBeforeDate.add(GregorianCalendar.DAY_OF_MONTH, -1);
				return stopBeforeDate.getDate_Mon1Jan(context);
			}
		} else {
			// Multi-day timed events show the stop as a short date plus time; same-day events give
			// only the stop time in mode 0 and "start - stop" otherwise.
			if (!startDate.sameDayAs(stopDate)) {
				str = stopDate.getDate_1Jan(context);
				String strTime = stopDate.getTime_Adaptative(context);
				return str + " " + strTime;
			}
			
			if (descriptionMode == 0) { // Most condensed mode
				str = stopDate.getTime_Adaptative(context);
			} else {
				String start = startDate.getTime_Adaptative(context);
				String stop = stopDate.getTime_Adaptative(context);
				str = start + " - " + stop;
			}
		}
		
		return str;
	}
}
