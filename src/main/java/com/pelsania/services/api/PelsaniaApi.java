/*
 * Declares the backend contract for syncing events, categories, event actions and user settings,
 * with PelsaniaList pairing a page of results with the revision to resume from. The
 * single-argument getEvents, getCategories and getEventActions overloads delegate to the
 * two-argument form with a null limit. The publish-week getters read the shared lastSyncState and
 * fall back to defaults computed from the current week for any bound it lacks. The window used by
 * event queries therefore depends on which sync state was last stored there.
 */
package com.pelsania.services.api;

import android.content.ContentResolver;
import android.content.Context;

import com.pelsania.cloud.pelsania.model.Category;
import com.pelsania.cloud.pelsania.model.PelsaniaEvent;
import com.pelsania.cloud.pelsania.model.EventAction;
import com.pelsania.cloud.pelsania.model.EventActiveInfo;
import com.pelsania.cloud.pelsania.model.SyncState;
import com.pelsania.cloud.pelsania.model.UserInfo;
import com.pelsania.cloud.shared.PublishWeeks;
import com.pelsania.cloud.shared.utils.DateUtils;

import java.util.Date;
import java.util.List;

public abstract class PelsaniaApi {
	/**
	 * Read by getPublishWeekMin and getPublishWeekMax; while null, both bounds use the current
	 * week's defaults.
	 */
	public SyncState lastSyncState;

	/**
	 * A page of items plus the revision number to start the next request from.
	 */
	public static class PelsaniaList<T> {
		public List<T> list;
		public Long lastRevNum;

		public PelsaniaList(final List<T> list, final Long lastRevNum) {
			this.list = list;
			this.lastRevNum = lastRevNum;
		}

		/**
		 * Unlike isEmpty, size and get use the list directly, so they need a non-null list.
		 */
		public int size() {
			return list.size();
		}

		public T get(final int i) {
			return list.get(i);
		}

		/**
		 * A null list counts as empty.
		 */
		public boolean isEmpty() {
			return list == null || list.isEmpty();
		}
	}

	public abstract ContentResolver getContentResolver(final Context context);

	public abstract SyncState getSyncState(final String lastServerVersion) throws PelsaniaCloudException;

	public abstract void setSyncState(final SyncState state) throws PelsaniaCloudException;

	public abstract PelsaniaList<PelsaniaEvent> getEvents(final Long lastRevNum, final Integer limit) throws PelsaniaCloudException;

	public PelsaniaList<PelsaniaEvent> getEvents(final Long lastRevNum) throws PelsaniaCloudException {
		// Passes a null limit; in CloudPelsaniaApi this makes event paging stop after the first
		// non-empty page.
		return getEvents(lastRevNum, null);
	}

	public abstract PelsaniaEvent insertEvent(final PelsaniaEvent event) throws PelsaniaCloudException;

	public abstract PelsaniaEvent updateEvent(final PelsaniaEvent event) throws PelsaniaCloudException;

	public abstract PelsaniaEvent getEvent(final String eventId) throws PelsaniaCloudException;

	public abstract List<PelsaniaEvent> getEvents(final List<String> eventIds) throws PelsaniaCloudException;

	public abstract void deleteEvent(final String id) throws PelsaniaCloudException;

	public abstract Category insertCategory(final Category category) throws PelsaniaCloudException;

	public abstract Category updateCategory(final Category category) throws PelsaniaCloudException;

	public abstract Category getCategory(final String categoryId) throws PelsaniaCloudException;

	public abstract void deleteCategory(final String id) throws PelsaniaCloudException;

	public abstract List<Category> getCategories(final Long lastRevNum, final Integer limit) throws PelsaniaCloudException;

	public List<Category> getCategories(final Long lastRevNum) throws PelsaniaCloudException {
		return getCategories(lastRevNum, null);
	}

	public abstract EventAction putEventAction(final EventAction eventAction) throws PelsaniaCloudException;

	public abstract PelsaniaList<EventAction> getEventActions(final Long lastRevNum, final Integer limit) throws PelsaniaCloudException;

	public PelsaniaList<EventAction> getEventActions(final Long lastRevNum) throws PelsaniaCloudException {
		return getEventActions(lastRevNum, null);
	}

	public abstract EventActiveInfo getEventActiveInfo(final String eventId) throws PelsaniaCloudException;

	public abstract List<EventActiveInfo> getEventActiveInfoAll(final List<String> eventIds) throws PelsaniaCloudException;

	public abstract boolean shouldSyncAndroidCalendar();

	public abstract UserInfo getUserInfo() throws PelsaniaCloudException;

	public abstract UserInfo updateUserInfo(final UserInfo userInfo) throws PelsaniaCloudException;

	public abstract boolean checkEmail(final String email) throws PelsaniaCloudException;
	
	public abstract void setEmailGlobs(final List<String> emailGlobs) throws PelsaniaCloudException;
	
	public abstract List<String> getEmailGlobs() throws PelsaniaCloudException;
	
	public Integer getPublishWeekMin() {
		Integer min = null;
		if (lastSyncState != null) {
			min = lastSyncState.getEventPublishWeekMin();
		}
		// Each bound falls back on its own, so a sync state with a min but no max yields the
		// stored min and the default max. The default is recomputed from today's date on every
		// call, so it moves when the week changes.
		return min != null ? min : PublishWeeks.getDefaultPublishWeekMin(DateUtils.getWeek(new Date()));
	}

	public Integer getPublishWeekMax() {
		Integer max = null;
		if (lastSyncState != null) {
			max = lastSyncState.getEventPublishWeekMax();
		}
		// Same fallback as the min, checked independently of it.
		return max != null ? max : PublishWeeks.getDefaultPublishWeekMax(DateUtils.getWeek(new Date()));
	}

}
