/*
 * A calendar value in the default time zone that renders itself for event listings: fixed numeric
 * date-time text, patterns read from app string resources, a relative form (within minutes, today,
 * within hours, tomorrow) and a clock time that follows the device's 12 or 24 hour setting. The
 * millisecond constants supply the relative form's thresholds. Every rendering reads the
 * calendar's current fields, so callers set the moment first (copy, setHour, add) and format
 * afterwards.
 */
package com.pelsania.cronoapp.event;

import android.content.Context;
import android.text.format.DateFormat;

import com.pelsania.cronoapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class EventDate extends GregorianCalendar {

	private static final long serialVersionUID = -7038477932468883761L;

	
	/**
	 * Each wider unit is built from the one before, so a day is 86,400,000 ms and a half hour
	 * 1,800,000 ms; they are long to match the millisecond differences they divide.
	 */
	public static final long MILLISECONDS_PER_MINUTE = 60 * 1000;
	public static final long MILLISECONDS_PER_HOUR = 60 * MILLISECONDS_PER_MINUTE;
	public static final long MILLISECONDS_PER_DAY = 24 * MILLISECONDS_PER_HOUR;
	public static final long MILLISECONDS_PER_HALFHOUR = MILLISECONDS_PER_HOUR / 2;
	
	public EventDate() {
		super();
	}
	
	/**
	 * Copies only the instant; the copy gets the default zone and settings from the no-argument
	 * constructor, and later changes to it leave the source untouched.
	 */
	public EventDate(EventDate date) {
		this();
		setTimeInMillis(date.getTimeInMillis());
	}
	
	/**
	 * Keeps the date and replaces the time of day; zeroing seconds and milliseconds means two
	 * dates set to the same hour and minute on the same day hold equal millisecond values.
	 */
	public final void setHour(int hour, int minute) {
		super.set(GregorianCalendar.HOUR_OF_DAY, hour);
		super.set(GregorianCalendar.MINUTE, minute);
		super.set(GregorianCalendar.SECOND, 0);
		super.set(GregorianCalendar.MILLISECOND, 0);
	}
	
	/**
	 * Only minutes are padded, and MONTH is zero-based, hence the +1: day 5, MONTH 2, hour 9,
	 * minute 7 gives "5/3/<year> 9:07".
	 */
	public final String dateTimeString() {
		int year = get(YEAR);
		int month = get(MONTH) + 1;
		int day = get(DAY_OF_MONTH);
		
		int hourOfDay = get(HOUR_OF_DAY);
		int minute = get(MINUTE);
		
		String result = day + "/" + month + "/" + year;
		
		result += " " + hourOfDay + ":" + (minute < 10 ? "0"+minute : minute);
		
		return result;
	}

	
	/**
	 * The current moment is taken once and every branch compares against it; past times, and
	 * future times that match no relative case, fall through to the weekday-day-month pattern.
	 */
	public final String getDate_Relative(Context context, boolean isAllDay) {
		String result;
		EventDate currentDate = new EventDate();
		
		long diffMillis = getTimeInMillis() - currentDate.getTimeInMillis();
		// Only future times less than one hour ahead take this branch. For example, 3 or 8 minutes
		// show as 5 and 37 minutes shows as 30.
		if (diffMillis>0 && diffMillis<MILLISECONDS_PER_HOUR) {
			long minutes = diffMillis/MILLISECONDS_PER_MINUTE;
			if (minutes < 10) // At least 5 minutes, otherwise rounded down to tens
				minutes =  5;
			else
				minutes =  (minutes/10)*10;
			
			String pattern = context.getString(R.string.date_within_minutes);
			result = String.format(pattern, minutes);
		} else {
		
			int currentDateYear = currentDate.get(YEAR);
			int theDateYear = get(YEAR);
			
			// Day of year is compared only within one year, so the first day of next year, seen on
			// the last day of this one, gets the full pattern rather than tomorrow.
			if (theDateYear == currentDateYear) {
				int currentDateDayOfYear = currentDate.get(DAY_OF_YEAR);
				int theDateDayOfYear = get(DAY_OF_YEAR);
				
				int daysdiff = theDateDayOfYear - currentDateDayOfYear;
				
				if (daysdiff == 0) {
					if (isAllDay) {
						return context.getString(R.string.date_today);
					} else if (diffMillis>0) {
						long hours = diffMillis/MILLISECONDS_PER_HOUR;
						
						String pattern = context.getString(hours <= 1 ? R.string.date_within_hour : R.string.date_within_hours);
								
						return String.format(pattern, hours);
					}
				} else if (daysdiff == 1) {
					return context.getString(R.string.date_tomorrow);
				}
				
			}
			
			String dateformat = context.getString(R.string.date_monday1january);
			
			SimpleDateFormat format = new SimpleDateFormat(dateformat, Locale.getDefault());
			
			Date date = new Date(getTimeInMillis());
		
			result = format.format(date);
		}
		
		return result;
	}

	
	/**
	 * This and the pattern getters below read a pattern from resources and format the instant with
	 * SimpleDateFormat in the default locale and default time zone; they differ only in the
	 * resource used.
	 */
	public String getDate_Monday1January2000(Context context) {
		String dateformat = context.getString(R.string.date_monday1january2000);
		SimpleDateFormat format = new SimpleDateFormat(dateformat, Locale.getDefault());
		Date date = new Date(getTimeInMillis());
	
		String result = format.format(date);
		return result;
	}

	public String getDate_Monday1January(Context context) {
		String dateformat = context.getString(R.string.date_monday1january);
		SimpleDateFormat format = new SimpleDateFormat(dateformat, Locale.getDefault());
		Date date = new Date(getTimeInMillis());
	
		String result = format.format(date);
		return result;
	}
	
	
	public String getDate_Mon1Jan(Context context) {
		String dateformat = context.getString(R.string.date_mon1jan);
		SimpleDateFormat format = new SimpleDateFormat(dateformat, Locale.getDefault());
		Date date = new Date(getTimeInMillis());
	
		String result = format.format(date);
		return result;
	}

	public String getDate_1Jan(Context context) {
		String dateformat = context.getString(R.string.date_1jan);
		SimpleDateFormat format = new SimpleDateFormat(dateformat, Locale.getDefault());
		Date date = new Date(getTimeInMillis());
	
		String result = format.format(date);
		return result;
	}

	public String getDate_January2000(Context context) {
		String dateformat = context.getString(R.string.date_january2000);
		SimpleDateFormat format = new SimpleDateFormat(dateformat, Locale.getDefault());
		Date date = new Date(getTimeInMillis());
	
		String result = format.format(date);
		return result;
	}
	
	
	/**
	 * In 24-hour form minutes are always two digits (9:00, 14:05). In 12-hour form hours 0 and 12
	 * show as 12, zero minutes are dropped and the am or pm string is appended with no space:
	 * 15:00 gives 3 plus pm, 0:05 gives 12:05 plus am.
	 */
	public String getTime_Adaptative(Context context) {
		String result;
		boolean is24HourFormat = DateFormat.is24HourFormat(context);
		
		int hour = get(HOUR_OF_DAY);
		int min = get(MINUTE);
		
		if (is24HourFormat) {
			if (min==0)
				result = hour + ":" + "00";
			else
				result = hour + ":" + (min<10?"0"+min:""+min);
		} else {
			int hour12 = hour%12;
			if (hour12 == 0)
				hour12=12;
			
			if (min==0)
				result = hour12 + (hour<12?context.getString(R.string.date_am):context.getString(R.string.date_pm));
			else if (min<10)
				result = hour12 + ":0" + min + (hour<12?context.getString(R.string.date_am):context.getString(R.string.date_pm));
			else
				result = hour12 + ":" + min + (hour<12?context.getString(R.string.date_am):context.getString(R.string.date_pm));
		}
		return result;
	}
	
	
	/**
	 * True only when both day of year and year match, each read in its own object's zone.
	 */
	public boolean sameDayAs(EventDate otherDate) {
		if (get(DAY_OF_YEAR) == otherDate.get(DAY_OF_YEAR)) {
			return get(YEAR) == otherDate.get(YEAR);
		}
		return false;
	}
}
