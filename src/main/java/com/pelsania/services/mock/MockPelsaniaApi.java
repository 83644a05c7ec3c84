/*
 * Keeps events, categories, event actions and one user record in memory and serves them through
 * the PelsaniaApi calls. Each kind of record sits in a list plus an id map, and every insert,
 * update or delete stamps the record with the next revision number for its kind and appends it to
 * the end of the list, so the lists stay in ascending revNum order. The paged getters rely on that
 * order: they scan for the first record past the caller's revNum and return a slice of at most the
 * limit. Updates must carry the revNum the caller last read, and deletes only mark the record and
 * keep it.
 */
package com.pelsania.services.mock;

import android.content.ContentResolver;
import android.content.Context;
import android.test.mock.MockContentResolver;
import android.text.TextUtils;

import com.pelsania.cloud.pelsania.model.Category;
import com.pelsania.cloud.pelsania.model.PelsaniaEvent;
import com.pelsania.cloud.pelsania.model.EventAction;
import com.pelsania.cloud.pelsania.model.EventActiveInfo;
import com.pelsania.cloud.pelsania.model.SyncState;
import com.pelsania.cloud.pelsania.model.UserInfo;
import com.pelsania.cloud.shared.Tag;
import com.pelsania.cloud.shared.utils.GlobUtils;
import com.pelsania.services.api.PelsaniaApi;
import com.pelsania.services.api.PelsaniaCloudException;
import com.google.api.client.util.DateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MockPelsaniaApi extends PelsaniaApi {

	/**
	 * Holds the last event id handed out; eventNextId pre-increments it, so the first event gets
	 * id 1.
	 */
	long eventLastId = 0;
	/**
	 * Revision counters are stored here as decimal strings; each *NextRevNum method parses,
	 * increments and writes back, so whatever object setSyncState installs becomes the source of
	 * later revisions.
	 */
	SyncState syncState = new SyncState();
	/**
	 * Kept in ascending revNum order because every write appends the record it stamps.
	 */
	ArrayList<PelsaniaEvent> events = new ArrayList<PelsaniaEvent>();
	ArrayList<Category> categories = new ArrayList<Category>();
	UserInfo userInfo = new UserInfo();
	/**
	 * Deleted events stay in this map, so lookups by id still find them with their deleted mark.
	 */
	Map<String, PelsaniaEvent> eventIdMap = new HashMap<String, PelsaniaEvent>();
	Map<String, Category> categoryIdMap = new HashMap<String, Category>();
	/**
	 * Stays null until setEmailGlobs is called, and then checkEmail returns false for every
	 * address.
	 */
	List<String> emailGlobs;
	ArrayList<EventAction> eventActions = new ArrayList<EventAction>();
	/**
	 * Keyed by buildEventActionId, so a private action and its public counterpart share one entry.
	 */
	Map<String,EventAction> eventActionIdMap = new HashMap<String, EventAction>();


	private MockContentResolver mContentResolver;

	/**
	 * Seeds user revNum "1", server version "1" and every record counter at "0"; the user revNum
	 * is copied from userInfo so the two start equal.
	 */
	private MockPelsaniaApi() {
		userInfo.setId("1");
		userInfo.setFlags(0);
		userInfo.setRevNum("1");

		syncState.setServerVersion("1");
		syncState.setEventLastRevNum("0");
		syncState.setEventRelevantRevNum("0");
		syncState.setEventFullSyncRevNum("0");
		syncState.setEventActionLastRevNum("0");
		syncState.setEventActionFullSyncRevNum("0");
		syncState.setCategoryLastRevNum("0");
		syncState.setCategoryFullSyncRevNum("0");
		syncState.setUserRevNum(userInfo.getRevNum());
	}

	// Private variants of an action share the id of the public action.
	public static String buildEventActionTypeId(String type) {
		switch (type) {
			case "prv_join":
				type = "join";
				break;
			case "prv_like":
				type = "like";
				break;
		}
		return type;
	}

	/**
	 * For example, event "5" with type "prv_like" gives "5-like".
	 */
	public static String buildEventActionId(String eventId, String type) {
		return eventId + "-" + buildEventActionTypeId(type);
	}

	public MockPelsaniaApi(MockContentResolver cr) {
		// Chains to the private constructor so the seeded user and sync state exist before the
		// resolver is stored.
		this();
		mContentResolver = cr;
	}

	@Override
	public SyncState getSyncState(String lastServerVersion)
			throws PelsaniaCloudException {
		// A null version means the client has never synced; for example client "0" against server
		// "1" needs a full sync, and a non-numeric string makes parseLong throw.
		boolean needFullSync = lastServerVersion == null || Long.parseLong(lastServerVersion) < Long.parseLong(syncState.getServerVersion());
		// When no full sync is needed the flag is set to null rather than false.
		syncState.setNeedFullSync(needFullSync ? true : null);
		// Copies the user's current revNum in so the returned state agrees with userInfo even
		// after setSyncState replaced the object.
		syncState.setUserRevNum(userInfo.getRevNum());
		return syncState;
	}

	long eventNextId() {
		return ++eventLastId;
	}

	/**
	 * For example a stored "4" becomes "5" and 5 is returned; each kind has its own counter, so an
	 * event and a category can share a revNum.
	 */
	long eventNextRevNum() {
		long rev = Long.parseLong(syncState.getEventLastRevNum()) + 1;
		syncState.setEventLastRevNum(Long.toString(rev));
		return rev;
	}

	long userNextRevNum() {
		long rev = Long.parseLong(syncState.getUserRevNum()) + 1;
		syncState.setUserRevNum(Long.toString(rev));
		return rev;
	}

	long categoryNextRevNum() {
		long rev = Long.parseLong(syncState.getCategoryLastRevNum()) + 1;
		syncState.setCategoryLastRevNum(Long.toString(rev));
		return rev;
	}

	long eventActionNextRevNum() {
		long rev = Long.parseLong(syncState.getEventActionLastRevNum()) + 1;
		syncState.setEventActionLastRevNum(Long.toString(rev));
		return rev;
	}

	@Override
	public synchronized PelsaniaApi.PelsaniaList<PelsaniaEvent> getEvents(Long lastRevNum, Integer limit)
			throws PelsaniaCloudException {
		int i;
		// Linear scan for the first event whose revNum exceeds lastRevNum; if none does, i ends at
		// the list size and the page is empty.
		for (i = 0; i < events.size(); ++i) {
			PelsaniaEvent event = events.get(i);
			long eventRevNum = Long.parseLong(event.getRevNum());
			if (eventRevNum > lastRevNum)
				break;
		}
		if (limit == null)
			limit = 20;
		// With 10 events, i = 7 and the default limit 20, end is 10 and three events are returned.
		int end = Math.min(i + limit, events.size());
		// The page is a subList view over the live events list, not a copy.
		List<PelsaniaEvent> subevents = events.subList(i, end);
		// The last returned revNum becomes the caller's next cursor; an empty page echoes
		// lastRevNum so the cursor stays put.
		long revNum = subevents.isEmpty() ? lastRevNum : Long.parseLong(subevents.get(subevents.size() - 1).getRevNum());
		return new PelsaniaApi.PelsaniaList<>(subevents, revNum);
	}

	@Override
	public synchronized PelsaniaEvent insertEvent(PelsaniaEvent event)
			throws PelsaniaCloudException {
		// Ids are assigned here, so a caller-supplied id is rejected.
		if (event.getId() != null)
			throw new PelsaniaCloudException("id must be null");
		checkEvent(event);
		// Id and revNum are assigned only after validation passes, so a rejected event uses up
		// neither counter.
		event.setId(Long.toString(eventNextId()));
		event.setRevNum(Long.toString(eventNextRevNum()));
		event.setDeleted(null);
		if (event.getEndDate() == null) {
			// Default duration is two hours: 2 * 60 * 60 * 1000 = 7,200,000 ms after the start.
			event.setEndDate(new DateTime(event.getStartDate().getValue() + 2 * 60 * 60 * 1000));
		}
		if (event.getPublishDates() == null) {
			// Default publish date is one week before the start: 7 * 24 * 60 * 60 * 1000 =
			// 604,800,000 ms, which still fits in int arithmetic.
			event.setPublishDates(Arrays.asList(new DateTime(event.getStartDate().getValue() - 7 * 24 * 60 * 60 * 1000)));
		}
		events.add(event);
		eventIdMap.put(event.getId(), event);
		return event;
	}

	private void checkEvent(PelsaniaEvent event) throws PelsaniaCloudException {
		if (TextUtils.isEmpty(event.getTitle()))
			throw new PelsaniaCloudException("title must not be empty");
		if (TextUtils.isEmpty(event.getDescription()))
			throw new PelsaniaCloudException("description must not be empty");
		if (event.getStartDate() == null)
			throw new PelsaniaCloudException("startDate must not be null");
	}

	@Override
	public synchronized PelsaniaEvent getEvent(String eventId) throws PelsaniaCloudException {
		return eventIdMap.get(eventId);
	}

	@Override
	public List<PelsaniaEvent> getEvents(List<String> eventIds) throws PelsaniaCloudException {
		// Unknown ids are skipped, so the result can be shorter than the input; order follows the
		// input, and deleted events are included because they stay in the map.
		List<PelsaniaEvent> events = new ArrayList<PelsaniaEvent>();
		for (String id : eventIds) {
			PelsaniaEvent event = eventIdMap.get(id);
			if (event != null) {
				events.add(event);
			}
		}
		return events;
	}

	@Override
	public synchronized void deleteEvent(String eventId)
			throws PelsaniaCloudException {
		PelsaniaEvent event = eventIdMap.get(eventId);
		if (event != null) {
			// The event stays in the map and moves to the end of the list with a new revNum and a
			// deleted mark, so the list stays in revNum order and later syncs report the deletion.
			event.setRevNum(Long.toString(eventNextRevNum()));
			event.setDeleted(true);
			events.remove(event);
			events.add(event);
		}
	}

	@Override
	public synchronized PelsaniaEvent updateEvent(PelsaniaEvent event)
			throws PelsaniaCloudException {
		if (event.getId() == null)
			throw new PelsaniaCloudException("id must not be null");
		checkEvent(event);
		int i;
		PelsaniaEvent oldEvent = null;
		// Searches the list rather than the map because the index i is needed to remove the old
		// entry.
		for (i = 0; i < events.size(); ++i) {
			PelsaniaEvent evt = events.get(i);
			if (evt.getId().equals(event.getId())) {
				oldEvent = evt;
				break;
			}
		}
		// An unknown id yields null instead of an exception.
		if (oldEvent == null)
			return null;
		// The caller must send the revNum it last read; for example with the stored event at 5, a
		// caller sending 4 gets an exception.
		if (!oldEvent.getRevNum().equals(event.getRevNum()))
			throw new PelsaniaCloudException("call getEvent before calling updateEvent");
		event.setRevNum(Long.toString(eventNextRevNum()));
		// Clearing the mark means an update revives a deleted event.
		event.setDeleted(null);
		events.remove(i);
		// The caller's object replaces the stored one and goes last, keeping the list in revNum
		// order.
		events.add(event);
		eventIdMap.put(event.getId(), event);
		return event;
	}

	@Override
	public void setSyncState(SyncState syncState) throws PelsaniaCloudException {
		// Later revision counters continue from the values in the new object.
		this.syncState = syncState;
	}

	@Override
	public List<Category> getCategories(Long lastRevNum, Integer limit)
			throws PelsaniaCloudException {
		int i;
		// Same scan and slicing as getEvents, but no cursor is returned; the caller reads the next
		// revNum from the last category.
		for (i = 0; i < categories.size(); ++i) {
			Category category = categories.get(i);
			long revNum = Long.parseLong(category.getRevNum());
			if (revNum > lastRevNum)
				break;
		}
		if (limit == null)
			limit = 20;
		int end = Math.min(i + limit, categories.size());
		List<Category> subcategories = categories.subList(i, end);
		return subcategories;
	}

	@Override
	public ContentResolver getContentResolver(Context context) {
		return mContentResolver;
	}

	@Override
	public boolean shouldSyncAndroidCalendar() {
		return false;
	}

	@Override
	public Category insertCategory(Category category)
			throws PelsaniaCloudException {
		checkCategory(category);
		// Deleted categories remain in the map, so their ids cannot be inserted again, only
		// updated.
		Category oldCategory = categoryIdMap.get(category.getId());
		if (oldCategory != null)
			throw new PelsaniaCloudException("category already exists");
		category.setRevNum(Long.toString(categoryNextRevNum()));
		category.setDeleted(null);
		categories.add(category);
		categoryIdMap.put(category.getId(), category);
		return category;
	}

	private void checkCategory(Category category) throws PelsaniaCloudException {
		// Categories are keyed by a caller-chosen id, which must also pass Tag.validate.
		if (category.getId() == null)
			throw new PelsaniaCloudException("id must not be null");
		if (!Tag.validate(category.getId()))
			throw new PelsaniaCloudException("id is not valid");
		if (TextUtils.isEmpty(category.getName()))
			throw new PelsaniaCloudException("name must not be empty");
		if (TextUtils.isEmpty(category.getType()))
			throw new PelsaniaCloudException("type must not be empty");
		if (category.getOrder() == null)
			throw new PelsaniaCloudException("order must not be null");
	}

	@Override
	public Category updateCategory(Category category)
			throws PelsaniaCloudException {
		int i;
		Category oldCategory = null;
		for (i = 0; i < categories.size(); ++i) {
			Category cat = categories.get(i);
			if (cat.getId().equals(category.getId())) {
				oldCategory = cat;
				break;
			}
		}
		if (oldCategory == null)
			return null;
		// Same revNum check as updateEvent: the caller must hold the category's current revNum.
		if (!oldCategory.getRevNum().equals(category.getRevNum()))
			throw new PelsaniaCloudException("call getCategory before calling updateCategory");
		category.setRevNum(Long.toString(categoryNextRevNum()));
		// Clearing the mark revives a deleted category.
		category.setDeleted(null);
		categories.remove(i);
		categories.add(category);
		categoryIdMap.put(category.getId(), category);
		return category;
	}

	@Override
	public Category getCategory(String categoryId) throws PelsaniaCloudException {
		return categoryIdMap.get(categoryId);
	}

	@Override
	public void deleteCategory(String categoryId) throws PelsaniaCloudException {
		Category category = categoryIdMap.get(categoryId);
		if (category != null) {
			// As with events, the category is kept, marked deleted with a new revNum and moved last.
			category.setRevNum(Long.toString(categoryNextRevNum()));
			category.setDeleted(true);
			categories.remove(category);
			categories.add(category);
		}
	}

	@Override
	public UserInfo getUserInfo() throws PelsaniaCloudException {
		return userInfo;
	}

	@Override
	public UserInfo updateUserInfo(UserInfo userInfo)
			throws PelsaniaCloudException {
		// Stores the caller's object and stamps it with the next user revNum; for example a user
		// revNum of "1" in syncState makes the stored user "2".
		this.userInfo = userInfo;
		userInfo.setRevNum(Long.toString(userNextRevNum()));
		return userInfo;
	}

	@Override
	public EventAction putEventAction(EventAction eventAction)
			throws PelsaniaCloudException {
		int i;
		EventAction oldEventAction = null;
		for (i = 0; i < eventActions.size(); ++i) {
			EventAction existingAction = eventActions.get(i);
			// Matches on event id and type family, so a later "prv_like" replaces an earlier
			// "like" for the same event.
			if (existingAction.getEventId().equals(eventAction.getEventId())
					&& buildEventActionTypeId(existingAction.getType()).equals(buildEventActionTypeId(eventAction.getType()))) {
				oldEventAction = existingAction;
				break;
			}
		}
		// Removing the match keeps at most one action per event and family in the list, and
		// re-adding it at the end keeps revNum order.
		if (oldEventAction != null)
			eventActions.remove(i);
		eventAction.setRevNum(Long.toString(eventActionNextRevNum()));

		eventActions.add(eventAction);
		eventActionIdMap.put(buildEventActionId(eventAction.getEventId(), eventAction.getType()), eventAction);
		return eventAction;
	}

	@Override
	public PelsaniaApi.PelsaniaList<EventAction> getEventActions(Long lastRevNum, Integer limit)
			throws PelsaniaCloudException {
		int i;
		for (i = 0; i < eventActions.size(); ++i) {
			EventAction action = eventActions.get(i);
			long revNum = Long.parseLong(action.getRevNum());
			// A null lastRevNum stops the scan at index 0, so the whole list is paged from the
			// start.
			if (lastRevNum == null || revNum > lastRevNum)
				break;
		}
		if (limit == null)
			limit = 20;
		int end = Math.min(i + limit, eventActions.size());
		List<EventAction> subEventActions = eventActions.subList(i, end);
		// An empty page reports 0 when there was no cursor, otherwise the cursor given.
		long revNum = subEventActions.isEmpty() ? (lastRevNum == null ? 0 : lastRevNum) : Long.parseLong(subEventActions.get(subEventActions.size() - 1).getRevNum());
		return new PelsaniaApi.PelsaniaList<>(subEventActions, revNum);
	}

	@Override
	public EventActiveInfo getEventActiveInfo(String eventId) throws PelsaniaCloudException {
		EventActiveInfo info = new EventActiveInfo();

		// Unknown ids give null; deleted events still produce info because they stay in the event
		// map.
		PelsaniaEvent event = getEvent(eventId);
		if (event == null)
			return null;

		info.setJoinCount(0L);
		info.setLikeCount(0L);
		info.setEventId(eventId);
		for (int i = 0; i < eventActions.size(); i++) {
			EventAction action = eventActions.get(i);
			if (action.getEventId().equals(eventId)) {
				// buildEventActionTypeId("join") is "join", so only the public types set a count,
				// and any such action sets it to 1 whatever its on flag.
				if (action.getType().equals(buildEventActionTypeId("join"))) {
					info.setJoinCount(1L);
				} else if (action.getType().equals(buildEventActionTypeId("like"))) {
					info.setLikeCount(1L);
				}
				// Each flag comes from the action with exactly that type; other types leave the
				// info unchanged.
				switch(action.getType()) {
					case "like":
						info.setLike(action.getOn());
						break;
					case "prv_like":
						info.setPrvLike(action.getOn());
						break;
					case "join":
						info.setJoin(action.getOn());
						break;
					case "prv_join":
						info.setPrvJoin(action.getOn());
						break;
					case "mute":
						info.setMute(action.getOn());
						break;
				}
			}
		}

		return info;
	}

	@Override
	public List<EventActiveInfo> getEventActiveInfoAll(List<String> eventIds) throws PelsaniaCloudException {
		List<EventActiveInfo> infos = new ArrayList<>();
		// Ids with no stored event are dropped from the result.
		for (String eventId : eventIds) {
			EventActiveInfo info = getEventActiveInfo(eventId);
			if (info != null)
				infos.add(info);
		}
		return infos;
	}

	@Override
	public boolean checkEmail(String email) throws PelsaniaCloudException {
		if (emailGlobs != null) {
			for (String glob : emailGlobs) {
				// The first glob that GlobUtils.matches accepts ends the search with true.
				if (GlobUtils.matches(email, glob)) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void setEmailGlobs(List<String> emailGlobs) throws PelsaniaCloudException {
		if (emailGlobs == null)
			this.emailGlobs = null;
		else
			this.emailGlobs = new ArrayList<String>(emailGlobs);
	}

	@Override
	public List<String> getEmailGlobs() throws PelsaniaCloudException {
		// Returns the stored list itself, so changes made through it affect checkEmail.
		return emailGlobs;
	}
}
