/*
 * Shared base for calendar events: start and stop dates, title, description, an id taken from the
 * cursor's _ID column, and an attached EventStat. Subclasses report their source and whether they
 * are all-day; events sort by start and then stop time, while equality and hash depend only on the
 * id.
 */
package com.pelsania.cronoapp.event;

import android.database.Cursor;
import android.provider.CalendarContract.Instances;

import com.pelsania.cronoapp.algo.EventStat;
import com.pelsania.sync.SyncTools;

import junit.framework.Assert;

public abstract class BaseEvent implements Comparable<BaseEvent> {

	protected long mId;
	protected EventDate mStartDate;
	protected EventDate mStopDate;
	protected String mTitle;
	protected String mDescription;
	private EventStat mEventStat;

	public abstract boolean isCronoEvent();

	public abstract boolean isAndroidEvent();

	public abstract boolean isAllDay();

	public BaseEvent(Cursor cursor) {
		mId = SyncTools.getLongValue(cursor, Instances._ID, -1);
		// The cursor must carry a real _ID; -1 is the getLongValue default, and the assertion
		// throws when it comes back.
		Assert.assertTrue(mId != -1);
	}

	/**
	 * Sets only a start date, built as a new EventDate from the one passed; the id stays 0 and the
	 * stop date stays null.
	 */
	protected BaseEvent(EventDate startDate) {
		mStartDate = new EventDate(startDate);
	}

	public boolean isMonthFakeEvent() {
		return false;
	}

	public long getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitleForDisplay() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public EventDate getStartDate() {
		return mStartDate;
	}

	public void setStartDate(EventDate startDate) {
		mStartDate = startDate;
	}

	public EventDate getStopDate() {
		return mStopDate;
	}

	public void setStopDate(EventDate stopDate) {
		mStopDate = stopDate;
	}

	public final void setAlgoStatistics(EventStat stat) {
		mEventStat = stat;
	}

	public final EventStat getAlgoStatistics() {
		return mEventStat;
	}

	public int getDurationDays() {
		long duration = mStopDate.getTimeInMillis()
				- mStartDate.getTimeInMillis();

		final long timeRatePerDay = EventDate.MILLISECONDS_PER_DAY;
		// Adding half a day rounds to the nearest whole day: 36 hours gives 48 / 24 = 2, and 11
		// hours gives 23 / 24 = 0.
		duration += timeRatePerDay / 2;

		int days = (int) (duration / timeRatePerDay);
		return days;
	}

	@Override
	public String toString() {
		return mTitle + " " + mStartDate.dateTimeString();
	}

	/**
	 * Compares millis directly rather than subtracting them, which avoids long overflow; a tie on
	 * start falls back to the stop time.
	 */
	@Override
	public int compareTo(BaseEvent other) {
		long thisStart = mStartDate.getTimeInMillis();
		long otherStart = other.mStartDate.getTimeInMillis();

		if (thisStart < otherStart) {
			return -1;
		} else if (thisStart > otherStart) {
			return 1;
		}

		long thisStop = mStopDate.getTimeInMillis();
		long otherStop = other.mStopDate.getTimeInMillis();

		if (thisStop < otherStop) {
			return -1;
		} else if (thisStop > otherStop) {
			return 1;
		}

		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof BaseEvent) {
			BaseEvent other = (BaseEvent) obj;
			if (other.mId == this.mId)
				return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits the way Long.hashCode does, which matches equals
		// comparing only ids.
		return (int) (mId ^ (mId >>> 32));
	}
}
