/*
 * Loads a Crono event from named cursor columns: sync id, texts, dates, like and join state and
 * counts, publish dates, statistics timestamps, keywords, hashtags and ticket fields. Display
 * helpers build a title with place and hashtags, counts that include the user's own like or join,
 * and a shareable start date. Ranking helpers derive novelty from the saw, creation and
 * content-modified timestamps, and distances from the publish dates.
 */
package com.pelsania.cronoapp.event;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelsania.common.log.Log;
import com.pelsania.cronoapp.tools.CursorHelper;
import com.pelsania.sync.SyncTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CronoEvent extends BaseEvent {

	private String mSyncId;
	private String mSummary;
	private String mPhotoURL;
	private String mPlace;
	private String mAddress;
	private long mLikeCount;
	private boolean mLike;
	private long mJoinCount;
	private boolean mJoined;
	private long[] mPublishDates;
	/**
	 * Timestamps are held as Long, so null means the column had no value, e.g. an event never
	 * seen.
	 */
	private Long mModificationDate;

	private Long mCreationDate;
	private Long mContentModifiedDate;
	private Long mLastActivityDate;
	private Long mSawDate;
	private Long mSawDetailDate;
	private String mCategories;

	private boolean mIsAllDay;
	private ArrayList<String> mKeywords = new ArrayList<String>();
	private ArrayList<String> mHashtags = new ArrayList<String>();
	private String mPriceRange;
	private String mPriceURL;

	public CronoEvent(Cursor cursor) {
		super(cursor);

		mSyncId = SyncTools.getString(cursor, "syncid");
		mTitle = SyncTools.getString(cursor, "title");
		mDescription = SyncTools
				.getString(cursor, "description");
		mSummary = SyncTools.getString(cursor, "summary");
		mStartDate = CursorHelper.getCursorDate(cursor, "startdate");
		mStopDate = CursorHelper.getCursorDate(cursor, "stopdate");
		mLike = CursorHelper.getCursorBoolFromInt(cursor, "like",
				false);
		mJoined = CursorHelper.getCursorBoolFromInt(cursor,
				"joined", false);
		mPhotoURL = SyncTools.getString(cursor, "photourl");
		mPlace = SyncTools.getString(cursor, "place");
		mAddress = SyncTools.getString(cursor, "address");
		mCategories = SyncTools.getString(cursor, "categories");
		mIsAllDay = CursorHelper.getCursorBoolFromInt(cursor,
				"allday", false);

		mLikeCount = SyncTools.getLongValue(cursor, "likecount",
				0);
		// Negative counts from the row are clamped to zero; joincount gets the same treatment
		// below.
		if (mLikeCount < 0)
			mLikeCount = 0;

		mJoinCount = SyncTools.getLongValue(cursor,
				"joincount", 0);
		if (mJoinCount < 0)
			mJoinCount = 0;

		mPublishDates = readPublishDates(cursor);
		mModificationDate = SyncTools.getLong(cursor,
				"stat_update_date");

		mCreationDate = SyncTools.getLong(cursor,
				"stat_event_creation_date");
		mContentModifiedDate = SyncTools.getLong(cursor,
				"stat_event_content_modified_date");
		mLastActivityDate = SyncTools.getLong(cursor,
				"stat_event_last_activity_date");
		mSawDate = SyncTools.getLong(cursor, "stat_event_saw_date");
		mSawDetailDate = SyncTools.getLong(cursor,
				"stat_event_saw_detail_date");
		
		// Keywords are lowercased and both lists de-duplicated; a null column leaves the list null
		// rather than empty.
		mKeywords = stringToArray(
				SyncTools.getString(cursor, "keywords"), true);
		mHashtags = stringToArray(
				SyncTools.getString(cursor, "hashtags"), false);

		mPriceRange = SyncTools.getString(cursor,
				"ticket_price_range");
		mPriceURL = SyncTools.getString(cursor,
				"ticket_url");
		
		if(mPriceRange != null)
			Log.w("TICKET", "RANGE: " + mPriceRange);
		if(mPriceURL != null)
			Log.w("TICKET", "PRICE: " + mPriceURL);
	}

	@Override
	public boolean isCronoEvent() {
		return true;
	}

	@Override
	public boolean isAndroidEvent() {
		return false;
	}

	@Override
	public boolean isAllDay() {
		return mIsAllDay;
	}

	public final String getSyncId() {
		return mSyncId;
	}

	public final String getSummary() {
		return mSummary;
	}

	public final String getCategories() {
		return mCategories;
	}

	public final String getPhotoURL() {
		return mPhotoURL;
	}

	public final String getPlace() {
		return mPlace;
	}

	public final String getAddress() {
		return mAddress;
	}

	public final void setLike(boolean like) {
		mLike = like;
	}

	public final boolean getLike() {
		return mLike;
	}

	public final void setLikeCount(long likeCount) {
		this.mLikeCount = likeCount;
	}

	public final long getLikeCount() {
		return mLikeCount;
	}

	public final void setJoined(boolean joined) {
		mJoined = joined;
	}

	public final boolean getJoined() {
		return mJoined;
	}

	public final long getJoinCount() {
		return mJoinCount;
	}

	public final void setJoinCount(long joinCount) {
		this.mJoinCount = joinCount;
	}

	public final long[] getPublishDates() {
		return mPublishDates;
	}

	public final long getModificationDate(long defaultDate) {
		// Falls back to the caller's default when stat_update_date was null.
		return mModificationDate != null ? mModificationDate : defaultDate;
	}

	public final boolean userSawDetails() {
		return mSawDetailDate != null;
	}

	public final void setCreationDate(long creationDate) {
		mCreationDate = creationDate;
	}

	public final Long getCreationDate() {
		return mCreationDate;
	}

	public final void setContentModifiedDate(long contentModifiedDate) {
		mContentModifiedDate = contentModifiedDate;
	}

	public final Long getContentModifiedDate() {
		return mContentModifiedDate;
	}

	public final void setLastActivityDate(long lastActivityDate) {
		mLastActivityDate = lastActivityDate;
	}

	public final Long getLastActivityDate() {
		return mLastActivityDate;
	}

	public final void setSawDate(long sawDate) {
		mSawDate = sawDate;
	}

	public final Long getSawDate() {
		return mSawDate;
	}
	
	public final String getPriceRange() {
		return mPriceRange;
	}

	public final String getPriceURL() {
		return mPriceURL;
	}

	@Override
	public String getTitleForDisplay() {
		final String at = "@";
		if (mPlace != null && !mPlace.isEmpty())
			return addHashtags(mTitle + " " + at + mPlace);
		return addHashtags(mTitle);
	}

	public final long getLikeCountForDisplay() {
		// A stored count of zero with the user's own like set still shows 1, so the user's like is
		// counted.
		if (mLikeCount == 0) {
			if (mLike)
				return 1;
			else
				return 0;
		}
		return mLikeCount;
	}

	public final long getJoinCountForDisplay() {
		// Same rule for joins.
		if (mJoinCount == 0) {
			if (mJoined)
				return 1;
			else
				return 0;
		}
		return mJoinCount;
	}

	/**
	 * Returns the first category, in stored order, found in subscribedCategories, failing that the
	 * first category, and null when there are none. E.g. "music,art" with [art] gives "art", and
	 * with [] gives "music".
	 */
	public final String getFirstMatchingCategory(
			List<String> subscribedCategories) {
		String category = null;

		String[] categories = getCategoryList();

		if (categories != null) {
			for (int i = 0; i < categories.length; i++) {
				category = categories[i];
				if (subscribedCategories.contains(category))
					return category;
			}
		}

		if (categories!= null && categories.length > 0)
			category = categories[0];
		else
			category = null;
		return category;
	}

	public final String[] getCategoryList() {
		// Returns null rather than an empty array for a null or empty string; entries are not
		// trimmed.
		return mCategories != null && !mCategories.isEmpty() ? mCategories
				.split(",") : null;
	}

	public final long getEarlierPublishDate() {
		// Stays 0 when there are no publish dates; otherwise it ends as the smallest timestamp.
		long earlierPublishDate = 0;

		if (mPublishDates != null && mPublishDates.length != 0) {
			earlierPublishDate = Long.MAX_VALUE;
			for (int i = 0; i < mPublishDates.length; i++) {
				long time = mPublishDates[i];
				if (time < earlierPublishDate)
					earlierPublishDate = time;
			}
		}

		return earlierPublishDate;
	}

	public final long getDeltaToClosestPublishDate() {
		// Long.MAX_VALUE means there are no publish dates.
		long minDelta = Long.MAX_VALUE;
		if (mPublishDates != null && mPublishDates.length != 0) {
			long now = new Date().getTime();
			for (int i = 0; i < mPublishDates.length; i++) {
				long publishDateTime = mPublishDates[i];
				// Absolute distance, so past and future dates count alike.
				long delta = Math.abs(publishDateTime - now);
				if (delta < minDelta)
					minDelta = delta;
			}
		}

		return minDelta;
	}

	private long[] readPublishDates(Cursor cursor) {
		long[] dates = null;

		String publishDates = SyncTools.getString(cursor,
				"publishdates");
		if (publishDates != null && !publishDates.isEmpty()) {
			String[] dateStrings = publishDates.split(",");
			if (dateStrings != null) {
				dates = new long[dateStrings.length];
				for (int i = 0; i < dateStrings.length; i++) {
					String dateStr = dateStrings[i];
					// Each entry must parse as a long; Long.parseLong throws NumberFormatException
					// on a malformed or space-padded entry.
					dates[i] = Long.parseLong(dateStr);
				}
			}
		}
		return dates;
	}

	public boolean getStat_isNewEvent() {
		return mSawDate == null;
	}

	public boolean getStat_hasContentBeenUpdated() {
		// True only for an event already seen whose content changed after the saw date.
		return !getStat_isNewEvent() && mContentModifiedDate != null
				&& mContentModifiedDate > mSawDate;
	}

	public boolean getStat_hasActivityBeenUpdated() {
		// Same comparison as above, applied to the last-activity date.
		return !getStat_isNewEvent() && mLastActivityDate != null
				&& mLastActivityDate > mSawDate;
	}

	public float computeNoveltyFactor(long now, long duration) {

		float noveltyFactor = 1.0f;

		// An event never seen keeps factor 1. Otherwise the baseline is the later of the creation
		// and content-modified dates (0 if both are null). If the user saw it after that baseline,
		// novelty falls linearly from the saw time and is 0 once the lag reaches duration. E.g.
		// duration 10 days and lag 4 days give 1 - 0.4 = 0.6; a saw date not after the baseline
		// keeps 1.
		if (mSawDate != null) {
			long lowerBoundMs = 0;
			if (mCreationDate != null)
				lowerBoundMs = mCreationDate;

			if (mContentModifiedDate != null
					&& mContentModifiedDate > lowerBoundMs)
				lowerBoundMs = mContentModifiedDate;

			if (mSawDate > lowerBoundMs) {
				long lag_ms = now - mSawDate;
				if (lag_ms >= duration)
					noveltyFactor = 0;
				else
					noveltyFactor = 1.0f - (float) lag_ms / (float) duration;
			}
		}

		return noveltyFactor;
	}

	private ArrayList<String> stringToArray(String commalist, boolean lowercase) {
		if (commalist == null) {
			return null;
		}

		ArrayList<String> array = new ArrayList<String>();

		// TextUtils.split returns an empty array for an empty string, so "" yields an empty list.
		String[] words = TextUtils.split(commalist, ",");
		if (words != null) {

			for (String word : words) {

				if (lowercase)
					word = word.toLowerCase(Locale.US);

				// Removes duplicates and keeps first-seen order; for keywords the check runs after
				// lowercasing, so "Jazz,jazz" gives one entry.
				if (array.contains(word) == false)
					array.add(word);
			}
		}
		return array;
	}

	public ArrayList<String> getKeywords() {
		return mKeywords;
	}

	public ArrayList<String> getHashtags() {
		return mHashtags;
	}

	public String getStartDateForSharing(Context context) {
		String date = mStartDate.getDate_Mon1Jan(context);
		// All-day events share only the date; the others append the adaptive time.
		if (!mIsAllDay) {
			String time_s = mStartDate.getTime_Adaptative(context);
			date += " " + time_s;
		}
		
		return date;
	}

	public String addHashtags(String text) {
		if (mHashtags != null && !mHashtags.isEmpty()) {
			for (String hashtag : mHashtags) {
				// Each hashtag is appended with a leading space and '#'.
				text += " #" + hashtag;
			}
		}
		return text;
	}

	public boolean hasHashtags() {
		return mHashtags != null && !mHashtags.isEmpty();
	}
}
