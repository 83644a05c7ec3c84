/*
 * Reads one occurrence row from the Instances table: title, description, begin and end dates, the
 * all-day flag, the event and calendar ids, and the calendar's color and display name. It reports
 * itself as a device calendar event rather than a Crono event.
 */
package com.pelsania.cronoapp.event;

import android.database.Cursor;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Instances;

import com.pelsania.cronoapp.tools.CursorHelper;
import com.pelsania.sync.SyncTools;

public class AndroidEvent extends BaseEvent {

	protected long mEventId;
	private long mCalendarId;
	private int mColor;
	private String mCalendarName;
	private boolean mIsAllDay;

	public AndroidEvent(Cursor cursor) {
		super(cursor);
		mTitle = SyncTools.getString(cursor, Instances.TITLE);
		mDescription = SyncTools.getString(cursor, Instances.DESCRIPTION);
		mStartDate = CursorHelper.getCursorDate(cursor, Instances.BEGIN);
		mStopDate = CursorHelper.getCursorDate(cursor, Instances.END);
		mIsAllDay = CursorHelper.getCursorBoolFromInt(cursor,
				Instances.ALL_DAY, false);
		mEventId = SyncTools.getLongValue(cursor, Instances.EVENT_ID, -1);
		mCalendarId = SyncTools.getLongValue(cursor, Instances.CALENDAR_ID, -1);
		mColor = SyncTools.getIntValue(cursor, Calendars.CALENDAR_COLOR,
				0xFF808080);
		// Keeps only the RGB bits and then sets alpha to fully opaque, so any stored alpha is
		// discarded; the grey default applies when the column is absent.
		mColor &= 0x00FFFFFF;
		mColor |= 0xFF000000;
		mCalendarName = SyncTools.getString(cursor,
				Calendars.CALENDAR_DISPLAY_NAME);
		// An empty description is stored as null, so callers need only a null check.
		if (mDescription != null && mDescription.isEmpty())
			mDescription = null;
	}

	@Override
	public boolean isAndroidEvent() {
		return true;
	}

	@Override
	public boolean isCronoEvent() {
		return false;
	}

	@Override
	public boolean isAllDay() {
		return mIsAllDay;
	}

	public final long getEventId() {
		return mEventId;
	}

	public final long getCalendarId() {
		return mCalendarId;
	}

	public final int getColor() {
		return mColor;
	}

	public final String getCalendarName() {
		return mCalendarName;
	}

}
