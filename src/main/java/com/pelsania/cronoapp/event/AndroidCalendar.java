/*
 * Holds one device calendar's id, account, display name, color and a visibility flag, filled
 * either from given values or from the current row of a Calendars cursor. Calendars sort by
 * account and then by name, and the static isVisible looks an id up in a list of them.
 */
package com.pelsania.cronoapp.event;

import android.database.Cursor;
import android.provider.CalendarContract.Calendars;

import com.pelsania.sync.SyncTools;

import java.util.Vector;

public class AndroidCalendar implements Comparable<AndroidCalendar> {

	private long mId;
	private String mAccountName;
	private String mDisplayName;
	private int mColor;
	private boolean mVisible = true;

	private AndroidCalendar() {
	}

	public AndroidCalendar(long id, String accountName, String displayName) {
		this();
		mId = id;
		mAccountName = accountName;
		mDisplayName = displayName;
	}

	public AndroidCalendar(Cursor cursor) {
		this();
		mId = SyncTools.getLongValue(cursor, Calendars._ID, -1);
		mAccountName = SyncTools.getString(cursor, Calendars.ACCOUNT_NAME);
		mDisplayName = SyncTools.getString(cursor,
				Calendars.CALENDAR_DISPLAY_NAME);
		mColor = SyncTools.getIntValue(cursor, Calendars.CALENDAR_COLOR, 0);
		// Sets the alpha byte, so a missing color column (default 0) gives opaque black; e.g.
		// 0x00336699 becomes 0xFF336699.
		mColor |= 0xFF000000;
	}

	public long getId() {
		return mId;
	}

	public String getAccountName() {
		return mAccountName;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public int getColor() {
		return mColor;
	}

	public void setVisible(boolean visible) {
		this.mVisible = visible;
	}

	/**
	 * Case-insensitive, account first so calendars group by account; the account and display names
	 * must be non-null on both sides.
	 */
	@Override
	public int compareTo(AndroidCalendar other) {
		int cmp = mAccountName.compareToIgnoreCase(other.mAccountName);
		if (cmp == 0) {
			cmp = mDisplayName.compareToIgnoreCase(other.mDisplayName);
		}
		return cmp;
	}

	/**
	 * Uses the flag of the first calendar with a matching id; a null list or an unknown id counts
	 * as visible.
	 */
	public static boolean isVisible(Vector<AndroidCalendar> calendars,
			long calendarId) {
		boolean visible = true;
		if (calendars != null) {
			for (AndroidCalendar calendar : calendars) {
				if (calendar.mId == calendarId) {
					visible = calendar.mVisible;
					break;
				}
			}
		}
		return visible;
	}
}
