/*
 * Adapts the abstract PelsaniaApi contract to the generated Pelsania cloud client: each operation
 * gets a cached resource stub, builds a request, executes it and returns the parsed model. Every
 * IOException from a request goes through one of two helpers that convert it with
 * PelsaniaCloudException.newException. Most single-item and list calls swallow the NOT_FOUND code
 * and return null, while event paging, the email check and the email-glob calls rethrow every
 * failure. Listing events by criteria loops over pages, carrying a revision token and a shrinking
 * limit in the same criteria object, and returns the items together with the token to resume from.
 */
package com.pelsania.services.api;

import android.content.ContentResolver;
import android.content.Context;

import com.pelsania.cloud.pelsania.Pelsania;
import com.pelsania.cloud.pelsania.model.Category;
import com.pelsania.cloud.pelsania.model.CollectionResponseCategory;
import com.pelsania.cloud.pelsania.model.CollectionResponsePelsaniaEvent;
import com.pelsania.cloud.pelsania.model.CollectionResponseEventAction;
import com.pelsania.cloud.pelsania.model.CollectionResponseEventActiveInfo;
import com.pelsania.cloud.pelsania.model.PelsaniaEvent;
import com.pelsania.cloud.pelsania.model.EventAction;
import com.pelsania.cloud.pelsania.model.EventActiveInfo;
import com.pelsania.cloud.pelsania.model.EventCriteria;
import com.pelsania.cloud.pelsania.model.Ids;
import com.pelsania.cloud.pelsania.model.SyncState;
import com.pelsania.cloud.pelsania.model.UserInfo;
import com.pelsania.cloud.pelsania.model.UserValidation;
import com.pelsania.cloud.pelsania.model.UserValidator;
import com.pelsania.common.utils.ValueUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Cloud implementation of PelsaniaApi on top of the Pelsania client. Each resource stub is created
 * on first use and then reused by later calls.
 */
public class CloudPelsaniaApi extends PelsaniaApi {
	private Pelsania pelsania;

	/**
	 * Stubs cached by the getters below. They are package-private and stay null until the matching
	 * getter first runs, so code in this class should reach them through the getters.
	 */
	Pelsania.Event eventApi;
	Pelsania.Category categoryApi;
	Pelsania.SyncState syncStateApi;
	Pelsania.UserInfo userInfoApi;
	Pelsania.EventAction eventActionApi;
	Pelsania.EventActiveInfo eventActiveInfoApi;
	Pelsania.UserValidator userValidatorApi;

	public CloudPelsaniaApi(final Pelsania pelsania) {
		this.pelsania = pelsania;
	}

	/**
	 * Creates the stub on the first call and returns the same instance afterwards; the other
	 * getters below follow the same create-once pattern for their own stub.
	 */
	Pelsania.SyncState getSyncStateApi() {
		if (syncStateApi == null) {
			syncStateApi = pelsania.syncState();
		}
		return syncStateApi;
	}

	Pelsania.Event getEventApi() {
		if (eventApi == null) {
			eventApi = pelsania.event();
		}
		return eventApi;
	}

	Pelsania.Category getCategoryApi() {
		if (categoryApi == null) {
			categoryApi = pelsania.category();
		}
		return categoryApi;
	}

	Pelsania.UserInfo getUserInfoApi() {
		if (userInfoApi == null) {
			userInfoApi = pelsania.userInfo();
		}
		return userInfoApi;
	}

	Pelsania.EventAction getEventActionApi() {
		if (eventActionApi == null) {
			eventActionApi = pelsania.eventAction();
		}
		return eventActionApi;
	}

	Pelsania.EventActiveInfo getEventActiveInfoApi() {
		if (eventActiveInfoApi == null) {
			eventActiveInfoApi = pelsania.eventActiveInfo();
		}
		return eventActiveInfoApi;
	}
	
	Pelsania.UserValidator getUserValidatorApi() {
		if (userValidatorApi == null) {
			userValidatorApi = pelsania.userValidator();
		}
		return userValidatorApi;
	}

	/**
	 * Returns null when the server answers NOT_FOUND. Every other failure is thrown as
	 * PelsaniaCloudException.
	 */
	public @Override SyncState getSyncState(final String lastServerVersion) throws PelsaniaCloudException {
		// Stays null when the request fails with NOT_FOUND, because the helper returns normally
		// only for that code.
		SyncState state = null;
		try {
			Pelsania.SyncState.Get api = getSyncStateApi().get();
			api.setLastServerVersion(lastServerVersion);
			state = api.execute();
		}
		catch (IOException e) {
			handleExceptionCatchNotFound(e);
		}
		return state;
	}

	/**
	 * Maps null to null instead of throwing; a non-numeric string still makes Long.parseLong throw
	 * NumberFormatException.
	 */
	static Long parseLong(final String value) {
		return value == null ? null : Long.parseLong(value);
	}

	/**
	 * Null-safe equality: two nulls are equal, and a null never equals a non-null value.
	 */
	public static boolean areEquals(final Object obj1, final Object obj2) {
		return obj1 == null ? obj2 == null : obj1.equals(obj2);
	}

	// Pages through the events until the limit is reached or no more events come back
	public PelsaniaList<PelsaniaEvent> getEvents(final EventCriteria eventCriteria) throws PelsaniaCloudException {
		// The starting revision comes from the criteria itself and is null when the criteria has
		// none. A null limit means the first non-empty page ends the loop.
		Long lastRevNum = parseLong(eventCriteria.getMinRevNum());
		Integer limit = eventCriteria.getLimit();
		List<PelsaniaEvent> events = new ArrayList<PelsaniaEvent>();
		while (true) {
			// The caller's criteria object is rewritten on every pass, so its min revision and
			// limit carry the current token and the remaining count into the next request. After
			// return it still holds the last values sent.
			eventCriteria.setMinRevNum(ValueUtils.toString(lastRevNum));
			eventCriteria.setLimit(limit);
			try {
				Pelsania.Event.ListByCriteria api = getEventApi().listByCriteria(eventCriteria);
				CollectionResponsePelsaniaEvent collectionResponse = api.execute();
				List<PelsaniaEvent> gotEvents = collectionResponse.getItems();
				// The next-page token is the revision to resume from. It is parsed before the
				// items are examined so the empty-page branch can compare it with the current
				// token.
				Long nextLastRevNum = Long.parseLong(collectionResponse.getNextPageToken());
				if (gotEvents != null && !gotEvents.isEmpty()) {
					events.addAll(gotEvents);
					if (limit == null) {
						lastRevNum = nextLastRevNum;
						break;
					}
					else {
						// Example: with limit 50, a page of 30 leaves 20 for the next request, and
						// a following page of 20 brings it to 0, which stops the loop and returns
						// that page's token. A page larger than the remaining count makes the
						// limit negative, which also stops the loop.
						limit -= gotEvents.size();
						if (limit <= 0) {
							lastRevNum = nextLastRevNum;
							break;
						}
					}
				}
				else {
					// A page with no items, null or empty, ends the loop only when the token did not
					// advance. Otherwise paging continues from the new token.
					if (areEquals(nextLastRevNum, lastRevNum)) {
						break;
					}
				}
				// Reached only when paging continues; the next request starts from this token.
				lastRevNum = nextLastRevNum;
			}
			catch (IOException e) {
				// handleException always throws, so a failed request ends the loop instead of
				// being retried.
				handleException(e);
			}
		}
		// lastRevNum is the token to pass as the next starting revision, and events holds every
		// page gathered.
		return new PelsaniaList<PelsaniaEvent>(events, lastRevNum);
	}

	@Override
	public PelsaniaList<PelsaniaEvent> getEvents(final Long lastRevNum, final Integer limit) throws PelsaniaCloudException {
		// Builds a fresh criteria bounded to the publish-week window from the base class. That
		// window uses the last sync state when it has bounds and the current week's defaults
		// otherwise.
		EventCriteria eventCriteria = new EventCriteria();
		eventCriteria.setPublishWeekMin(getPublishWeekMin());
		eventCriteria.setPublishWeekMax(getPublishWeekMax());
		eventCriteria.setLimit(limit);
		// lastRevNum is unboxed here, so it must not be null.
		eventCriteria.setMinRevNum(Long.toString(lastRevNum));
		return getEvents(eventCriteria);
	}

	public @Override PelsaniaEvent insertEvent(PelsaniaEvent event) throws PelsaniaCloudException {
		try {
			Pelsania.Event.Insert insert = getEventApi().insert(event);
			event = insert.execute();
		}
		catch (IOException e) {
			// Reset so a NOT_FOUND failure returns null rather than the caller's argument, which
			// the variable still held.
			event = null;
			handleExceptionCatchNotFound(e);
		}
		return event;
	}

	public @Override PelsaniaEvent updateEvent(PelsaniaEvent event) throws PelsaniaCloudException {
		try {
			// The id sent with the request is taken from the event itself, so the event must carry
			// one.
			Pelsania.Event.Update update = getEventApi().update(event.getId(), event);
			event = update.execute();
		}
		catch (IOException e) {
			event = null;
			handleExceptionCatchNotFound(e);
		}
		return event;
	}

	public @Override PelsaniaEvent getEvent(final String eventId) throws PelsaniaCloudException {
		PelsaniaEvent event = null;
		try {
			Pelsania.Event.Get get = getEventApi().get(eventId);
			event = get.execute();
		}
		catch (IOException e) {
			handleExceptionCatchNotFound(e);
		}
		return event;
	}

	@Override
	public List<PelsaniaEvent> getEvents(final List<String> eventIds) throws PelsaniaCloudException {
		List<PelsaniaEvent> events = null;
		try {
			// All ids go in one request wrapped in an Ids body; the result is null on NOT_FOUND.
			Pelsania.Event.GetAll action = getEventApi().getAll(new Ids().setList(eventIds));
			events = action.execute().getItems();
		}
		catch (IOException e) {
			handleExceptionCatchNotFound(e);
		}
		return events;
	}

	@Override
	public void deleteEvent(final String id) throws PelsaniaCloudException {
		try {
			// A NOT_FOUND failure is ignored, so deleting an event that is already missing
			// completes without error.
			Pelsania.Event.Delete delete = getEventApi().delete(id);
			delete.execute();
		}
		catch (IOException e) {
			handleExceptionCatchNotFound(e);
		}
	}

	@Override
	public Category insertCategory(Category category) throws PelsaniaCloudException {
		try {
			Pelsania.Category.Insert insert = getCategoryApi().insert(category);
			category = insert.execute();
		}
		catch (IOException e) {
			// Same reset as in insertEvent, for the same reason.
			category = null;
			handleExceptionCatchNotFound(e);
		}
		return category;
	}

	@Override
	public Category updateCategory(Category category) throws PelsaniaCloudException {
		try {
			Pelsania.Category.Update update = getCategoryApi().update(category.getId(), category);
			category = update.execute();
		}
		catch (IOException e) {
			category = null;
			handleExceptionCatchNotFound(e);
		}
		return category;
	}

	/**
	 * Converts the exception and always throws it, whatever its code.
	 */
	private void handleException(final IOException e) throws PelsaniaCloudException {
		throw PelsaniaCloudException.newException(e);
	}

	/**
	 * Returns normally only when the converted code is NOT_FOUND (6); any other code is thrown.
	 * Callers rely on this to fall through and return their default null.
	 */
	private void handleExceptionCatchNotFound(final IOException e) throws PelsaniaCloudException {
		PelsaniaCloudException cce = PelsaniaCloudException.newException(e);
		if (cce.getCode() != PelsaniaCloudException.NOT_FOUND) {
			throw cce;
		}
	}

	@Override
	public Category getCategory(String categoryId) throws PelsaniaCloudException {
		Category category = null;
		try {
			Pelsania.Category.Get get = getCategoryApi().get(categoryId);
			category = get.execute();
		}
		catch (IOException e) {
			handleExceptionCatchNotFound(e);
		}
		return category;
	}

	@Override
	public void deleteCategory(final String id) throws PelsaniaCloudException {
		try {
			Pelsania.Category.Delete delete = getCategoryApi().delete(id);
			delete.execute();
		}
		catch (IOException e) {
			// As with events, a category that is already missing is not an error.
			handleExceptionCatchNotFound(e);
		}
	}

	@Override
	public void setSyncState(SyncState state) throws PelsaniaCloudException {
		// Always fails; this class offers no way to write sync state to the cloud.
		throw new PelsaniaCloudException(null, PelsaniaCloudException.ANY_EXCEPTION, "not supported");
	}

	@Override
	public List<Category> getCategories(final Long lastRevNum, final Integer limit) throws PelsaniaCloudException {
		List<Category> categories = null;
		// A null revision is sent as "0", and the limit is set on the request only when one is
		// given.
		String lastRevNumStr = (lastRevNum != null) ? lastRevNum.toString() : "0";
		try {
			Pelsania.Category.List list = getCategoryApi().list(lastRevNumStr);
			if (limit != null) {
				list.setLimit(limit);
			}
			CollectionResponseCategory collectionResponse = list.execute();
			categories = collectionResponse.getItems();
		}
		catch (IOException e) {
			handleExceptionCatchNotFound(e);
		}
		return categories;
	}

	@Override
	public EventAction putEventAction(EventAction eventAction) throws PelsaniaCloudException {
		try {
			Pelsania.EventAction.Put put = getEventActionApi().put(eventAction);
			eventAction = put.execute();
		}
		catch (IOException e) {
			eventAction = null;
			handleExceptionCatchNotFound(e);
		}
		return eventAction;
	}

	@Override
	public PelsaniaList<EventAction> getEventActions(final Long lastRevNum, final Integer limit) throws PelsaniaCloudException {
		PelsaniaList<EventAction> result = null;
		try {
			// Unlike getCategories, a null revision is passed to ValueUtils.toString instead of
			// being replaced with "0".
			Pelsania.EventAction.List list = getEventActionApi().list(ValueUtils.toString(lastRevNum));
			if (limit != null) {
				list.setLimit(limit);
			}
			CollectionResponseEventAction collectionResponse = list.execute();
			// The response's next-page token becomes the result's lastRevNum, parsed with 0L
			// passed as the fallback argument of ValueUtils.parseLong.
			result = new PelsaniaList<EventAction>(collectionResponse.getItems(), ValueUtils.parseLong(collectionResponse
					.getNextPageToken(), 0L));
		}
		catch (IOException e) {
			handleExceptionCatchNotFound(e);
		}
		return result;
	}

	@Override
	public EventActiveInfo getEventActiveInfo(String eventId) throws PelsaniaCloudException {
		EventActiveInfo e = null;
		try {
			e = getEventActiveInfoApi().get(eventId).execute();
		}
		catch (IOException ex) {
			handleExceptionCatchNotFound(ex);
		}
		return e;
	}

	@Override
	public List<EventActiveInfo> getEventActiveInfoAll(List<String> eventIds) throws PelsaniaCloudException {
		List<EventActiveInfo> result = null;
		try {
			// Batch form: all ids go in one Ids body sent as a single request.
			CollectionResponseEventActiveInfo e = getEventActiveInfoApi().getAll(new Ids().setList(eventIds)).execute();
			result = e.getItems();
		}
		catch (IOException e) {
			handleExceptionCatchNotFound(e);
		}
		return result;
	}

	@Override
	public ContentResolver getContentResolver(final Context context) {
		// A null context yields null rather than throwing.
		return (context != null) ? context.getContentResolver() : null;
	}

	@Override
	public boolean shouldSyncAndroidCalendar() {
		// This implementation always asks callers to sync the Android calendar.
		return true;
	}

	@Override
	public UserInfo getUserInfo() throws PelsaniaCloudException {
		UserInfo userInfo = null;
		try {
			// The fixed id "me" is passed in place of a stored user id.
			userInfo = getUserInfoApi().get("me").execute();
		}
		catch (final IOException e) {
			handleExceptionCatchNotFound(e);
		}
		return userInfo;
	}

	@Override
	public UserInfo updateUserInfo(UserInfo userInfo) throws PelsaniaCloudException {
		try {
			// Sends the update to the id carried by userInfo; on NOT_FOUND the argument is
			// discarded and null is returned.
			userInfo = getUserInfoApi().update(userInfo.getId(), userInfo).execute();
		}
		catch (final IOException e) {
			userInfo = null;
			handleExceptionCatchNotFound(e);
		}
		return userInfo;
	}

	@Override
	public boolean checkEmail(final String email) throws PelsaniaCloudException {
		UserValidation userValidation = new UserValidation();
		userValidation.setEmail(email);
		try {
			// The request body carries only the email, and the server's answer replaces the local
			// object.
			userValidation = getUserValidatorApi().check(userValidation).execute();
		}
		catch (IOException e) {
			// Every failure, NOT_FOUND included, is thrown here.
			handleException(e);
			return false;
		}
		// True only when the validated flag is Boolean.TRUE; a false or null flag both give false.
		return Boolean.TRUE.equals(userValidation.getValidated());
	}
	
	@Override
	public void setEmailGlobs(final List<String> emailGlobs) throws PelsaniaCloudException {
		UserValidator userValidator = new UserValidator();
		try {
			// Read-modify-write: the current validator is fetched first so that only its globs
			// change and everything else the server returned is sent back as it was.
			userValidator = getUserValidatorApi().get().execute();
			userValidator.setEmailGlobs(emailGlobs);
			userValidator = getUserValidatorApi().set(userValidator).execute();
		}
		catch (IOException e) {
			handleException(e);
		}
	}

	@Override
	public List<String> getEmailGlobs() throws PelsaniaCloudException {
		UserValidator userValidator = new UserValidator();
		List<String> emailGlobs = null;
		try {
			userValidator = getUserValidatorApi().get().execute();
			emailGlobs = userValidator.getEmailGlobs();
		}
		catch (IOException e) {
			// Any failure, including NOT_FOUND, is thrown rather than turned into a null result.
			handleException(e);
		}
		return emailGlobs;
	}

}
