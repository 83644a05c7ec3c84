/*
 * Loads event lists for the app's screens: public cloud events ("now", "hot", per category), the
 * user's joined cloud events and device calendar events, plus single events and calendars. Each
 * public read method starts a BgThread whose doInBackground queries the content providers through
 * EventDb or AndroidDb, drops CronoEvents that are not yet published or not in the wanted
 * categories, and orders the list. onPostExecute then hands the list and the followed category ids
 * to the caller's EventReaderCallbacks. The private readers assert that they are not running on
 * the main looper, so they must only be reached from these background tasks.
 */
package com.pelsania.cronoapp.event;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Toast;

import com.pelsania.common.thread.BgThread;
import com.pelsania.cronoapp.NowFragment;
import com.pelsania.cronoapp.R;
import com.pelsania.cronoapp.algo.Algorithm;
import com.pelsania.cronoapp.prefs.Prefs;
import com.pelsania.cronoapp.tools.AuthTools;
import com.pelsania.sync.SyncTools;
import com.pelsania.sync.dbitems.AndroidDb;
import com.pelsania.sync.dbitems.CategoryDb;
import com.pelsania.sync.dbitems.EventDb;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class EventReader
{
    private static final String TAG = "EventReader";
    
    /**
     * Lazily created singleton; getInstance checks it twice, the second time under the class lock,
     * so concurrent first calls still create only one instance.
     */
    private static EventReader _sInstance = null;

    public static EventReader getInstance()
    {
        if(_sInstance == null) {
            synchronized(EventReader.class) {
                if(_sInstance == null)
                    _sInstance = new EventReader();
            }
        }
        return _sInstance;
    }

    private EventReader()
    {

    }
    
    /**
     * Receives a list built in the background together with the category ids the user follows, as
     * read from CategoryDb in the same task.
     */
    public interface EventReaderCallbacks 
    {
        void onEventsRead(Vector<BaseEvent> events, List<String> followingCategoryList);
    }

    /**
     * Result order: "now" events crossing [startTime, stopTime] sorted by Algorithm importance,
     * then "next" events from stopTime up to one year after startTime in natural order. Both lists
     * are filtered by publish date and followed categories first.
     */
    public void readNowEvents(Context context, final EventDate startTime, 
            final EventDate stopTime, final EventReaderCallbacks listener)
    {
        final Context appContext = context.getApplicationContext();
        // The anonymous task's fields carry results from doInBackground to onPostExecute; each
        // call builds a new task, so concurrent reads share no state.
        BgThread reader = new BgThread("readNowEvents") {
            private boolean mUsedExternalFile = false;
            private Vector<BaseEvent> events;
            private List<String> followedCategories;
            
            @Override
            protected void doInBackground() {
                events = readNowEvents(appContext, startTime, stopTime);
                // Filtering runs before sorting, so the Algorithm ranks only events the user can
                // actually see.
                filterByPublishDates(context, events);
                filterByFollowingCategories(context, events);
                
                Algorithm algo = new Algorithm(context, Algorithm.Section.NOW_SECTION);
                algo.setNowLimits(startTime, stopTime);
                algo.sortByImportance(context, events);
                // Records whether the algorithm used an external file; onPostExecute shows a short
                // Toast when it did.
                mUsedExternalFile = algo.useExternalFile();

                followedCategories = CategoryDb.getFollowingCategories(
                        appContext.getContentResolver());
                
                // The "next" events are from the time [end of Now to one year after the start)
                EventDate oneYearTime = new EventDate(startTime);
                // The one-year bound counts from startTime, not stopTime. A now window of 1 Mar
                // 10:00 to 1 Mar 12:00 gives next events from 1 Mar 12:00 to 1 Mar 10:00 of the
                // following year.
                oneYearTime.add(Calendar.YEAR, 1);
                Vector<BaseEvent> nextEvents = readNextEvents(appContext, stopTime, oneYearTime);
                filterByPublishDates(context, nextEvents);
                filterByFollowingCategories(context, nextEvents);
                // Vector.remove(Object) matches by equals and drops only the first equal element,
                // so an event already listed as "now" is not listed again in the "next" part.
                for (BaseEvent event : events)
                    nextEvents.remove(event);
                // The sorted next events are appended after the importance-sorted now events, so
                // the two blocks keep their own ordering and are not merged.
                if (!nextEvents.isEmpty()) {
                    Collections.sort(nextEvents);
                    events.addAll(nextEvents);
                }
            }

            @Override
            protected void onPostExecute() {
                if (mUsedExternalFile)
                    Toast.makeText(context, "Algo uses External File", Toast.LENGTH_SHORT).show();
                
                // A null listener is allowed; the work is still done and the result is discarded.
                if (listener != null)
                    listener.onEventsRead(events, followedCategories);
            }
        };
        reader.execute();
    }
        
    /**
     * Same flow as readNowEvents for the "hot" range, except that events also present in
     * NowFragment's current now window are removed before ranking, and no "next" block is
     * appended.
     */
    public void readHotEvents(Context context, final EventDate startTime, 
            final EventDate stopTime, final EventReaderCallbacks listener)
    {
        final Context appContext = context.getApplicationContext();
        BgThread reader = new BgThread("readHotEvents") {
            private boolean mUsedExternalFile = false;
            private Vector<BaseEvent> events;
            private List<String> followedCategories;
            
            @Override
            protected void doInBackground() {
                events = readHotEvents(appContext, startTime, stopTime);
                filterByPublishDates(context, events);
                filterByFollowingCategories(context, events);

                // Drop hot events that already show up as now events
                Vector<BaseEvent> nowEvents = readNowEvents(appContext, NowFragment.getNowStartDate(), NowFragment.getNowEndDate());
                // The now list gets the same filters as the hot list so that both are built from
                // the same set of visible events before the overlap is removed.
                filterByPublishDates(context, nowEvents);
                filterByFollowingCategories(context, nowEvents);
                // Must run before sortByImportance so that events belonging to the now window take
                // no part in the hot ranking.
                removeDuplicatesEventsWith(events, nowEvents);
                Algorithm algo = new Algorithm(context, Algorithm.Section.HOT_SECTION);
                algo.setNowLimits(startTime, stopTime);
                algo.sortByImportance(context, events);
                mUsedExternalFile = algo.useExternalFile();
                followedCategories = CategoryDb.getFollowingCategories(
                        appContext.getContentResolver());
            }

            @Override
            protected void onPostExecute() {
                if (mUsedExternalFile)
                    Toast.makeText(context, "Algo uses External File", Toast.LENGTH_SHORT).show();
                
                if (listener != null)
                    listener.onEventsRead(events, followedCategories);
            }
        };
        reader.execute();
    }
    
    /**
     * Removes from dest one element equal to each element of others; a null argument on either
     * side leaves dest unchanged.
     */
    private void removeDuplicatesEventsWith(Vector<BaseEvent> dest, Vector<BaseEvent> others) {
        if (others == null || dest == null)
            return;
        for (BaseEvent event : others)
            dest.remove(event);
    }
    
    /**
     * Reads cloud events of one category in the range, keeps published ones whose category list
     * contains categoryId, and sorts them by natural order; no importance algorithm is applied
     * here.
     */
    public void readHotEventsForCategory(Context context, final EventDate startTime, 
            final EventDate stopTime, final String categoryId, final EventReaderCallbacks listener)
    {
        final Context appContext = context.getApplicationContext();
        BgThread reader = new BgThread("readHotEventsForCategory") {
            private Vector<BaseEvent> events;
            private List<String> followedCategories;

            @Override
            protected void doInBackground() {
                events = readHotEventsForCategory(appContext, startTime, stopTime, categoryId);
                filterByPublishDates(context, events);
                // Filters again on the single categoryId after the query; with a null categoryId
                // no CronoEvent matches and all of them are removed.
                filterByCategory(context, events, categoryId);
                Collections.sort(events);
                followedCategories = CategoryDb.getFollowingCategories(
                        appContext.getContentResolver());
            }

            @Override
            protected void onPostExecute() {
                if (listener != null)
                    listener.onEventsRead(events, followedCategories);
            }
        };
        reader.execute();
    }
    
    /**
     * Reads device calendar events of one calendar in the range, drops those whose calendar
     * readCalendars reports as not visible, and sorts them. Unlike readPersonalEvents it adds no
     * month separators.
     */
    public void readPersonalEventsForCalendar(Context context, final EventDate startTime, 
            final EventDate stopTime, final long calendarId, final EventReaderCallbacks listener) 
    {
        final Context appContext = context.getApplicationContext();
        BgThread reader = new BgThread("readPersonalEventsForCalendar") {
            private Vector<BaseEvent> result = new Vector<BaseEvent>();
            private List<String> followedCategories;

            @Override
            protected void doInBackground() {
                // The hidden-calendar preference is not checked during this read; the visibility
                // check happens only through removeInvisibleCalendars.
                Vector<BaseEvent> androidEvents = readPersonalAndroidEventsForCalendar(appContext, startTime, stopTime, calendarId);
                if (androidEvents != null) {
                    removeInvisibleCalendars(context, androidEvents);
                    result.addAll(androidEvents);
                }
                Collections.sort(result);
                followedCategories = CategoryDb.getFollowingCategories(appContext.getContentResolver());
            }

            @Override
            protected void onPostExecute() {
                if (listener != null)
                    listener.onEventsRead(result, followedCategories);
            }
        };
        reader.execute();
    }    

    /**
     * Merges the user's joined cloud events with device calendar events from every other calendar,
     * removes events of invisible calendars, sorts the result and inserts month separator items.
     */
    public void readPersonalEvents(Context context, final EventDate startTime, 
            final EventDate stopTime, final EventReaderCallbacks listener)
    {
        final Context appContext = context.getApplicationContext();
        BgThread reader = new BgThread("readPersonalEvents") {
            private Vector<BaseEvent> result = new Vector<BaseEvent>();
            private List<String> followedCategories;

            @Override
            protected void doInBackground() {
                // Device events exclude the app's own calendar, whose events arrive here as cloud
                // events instead.
                Vector<BaseEvent> cloudEvents = readPersonalCloudEvents(appContext, startTime, stopTime);
                Vector<BaseEvent> androidEvents = readPersonalAndroidEvents(appContext, startTime, stopTime);
                if (cloudEvents != null)
                    result.addAll(cloudEvents);
                if (androidEvents != null) {
                    removeInvisibleCalendars(context, androidEvents);
                    result.addAll(androidEvents);
                }
                // addMonthFakeEvents expects ascending start dates, so sorting must come first;
                // inserting the separators into an unsorted list would place them at wrong
                // positions.
                Collections.sort(result);
                addMonthFakeEvents(context, result);
                followedCategories = CategoryDb.getFollowingCategories(appContext.getContentResolver());
            }

            @Override
            protected void onPostExecute() {
                if (listener != null)
                    listener.onEventsRead(result, followedCategories);
            }
        };
        reader.execute();
    }

    /**
     * Indexed by Calendar.MONTH, which is 0-based (January is 0), so the twelve entries map
     * directly onto month values.
     */
    private static final int[] MONTH_IDS = {
        R.drawable.month_january, R.drawable.month_february, R.drawable.month_march,
        R.drawable.month_april, R.drawable.month_may, R.drawable.month_june, R.drawable.month_july,
        R.drawable.month_august, R.drawable.month_september, R.drawable.month_october,
        R.drawable.month_november, R.drawable.month_december };

    
	/**
	 * Walks a sorted list backwards and inserts a MonthFakeEvent wherever the start month changes
	 * between neighbours. Separators go only between month groups, none above the oldest group.
	 * Only the MONTH field is compared.
	 */
	private void addMonthFakeEvents(Context context, Vector<BaseEvent> events) {
		if (events == null || events.isEmpty())
			return;
		int curMonth = -1;
		// Walking backwards means an insert at i + 1 never shifts the indices still to be visited.
		// Example: [Mar 5, Mar 20, Apr 2]. At i = 2 curMonth becomes April (3). At i = 1 the month
		// is March (2), so a separator built from Apr 2, labelled with its first day and
		// MONTH_IDS[3], goes to index 2, giving [Mar 5, Mar 20, sep, Apr 2]. At i = 0 the month is
		// still March, so nothing more is added.
		for (int i = events.size() - 1; i >= 0; --i) { // going from latest date to oldest
			BaseEvent event = events.get(i);
			EventDate startDate = event.getStartDate();
			int month = startDate.get(Calendar.MONTH);
			// The first event visited, which is the latest one, only sets the group month; no
			// separator is made for it.
			if (curMonth == -1)
				curMonth = month;
			else if (month != curMonth) {
				// The label names the month of the events below the separator, from event i + 1.
				EventDate monthDate = new EventDate(events.get(i + 1).getStartDate());
				// The label text is the first day of the month of the newer group, formatted by
				// getDate_January2000.
				monthDate.set(Calendar.DATE, 1);
				String text = monthDate.getDate_January2000(context);
				int resId = MONTH_IDS[curMonth];
				curMonth = month;
				// The separator's own start date is that of the older event i, while its image and
				// text describe the newer month.
				MonthFakeEvent monthFakeEvent = new MonthFakeEvent(startDate, resId, text);
				events.add(i + 1, monthFakeEvent);
			}
		}
	}

	/**
	 * Removes AndroidEvents whose calendar id AndroidCalendar.isVisible rejects against the list
	 * from readCalendars. Other event types are always kept.
	 */
	private void removeInvisibleCalendars(Context context, Vector<BaseEvent> events) {
        if (events == null)
            return;
        
        Vector<AndroidCalendar> calendars = readCalendars(context);
        // Without any calendar rows nothing is removed, so every event stays.
        if (calendars == null || calendars.isEmpty())
            return;
        for (int i = 0; i < events.size(); ++i) {
            BaseEvent event = events.get(i);
            if (event instanceof AndroidEvent) {
                AndroidEvent androidEvent = (AndroidEvent) event;
                long calId = androidEvent.getCalendarId();
                if (!AndroidCalendar.isVisible(calendars, calId)) {
                    // Vector.remove(int) shifts the later items down, so i is decremented to look
                    // at the same index again.
                    events.remove(i);
                    --i;
                }
            }
        }
    }

    /**
     * Returns device calendar events in the range from all calendars except the app's own,
     * skipping calendars the user hid in Prefs. Returns an empty list, never null, when context or
     * the cursor is null.
     */
    private Vector<BaseEvent> readPersonalAndroidEvents(Context context, 
            final EventDate startTime, final EventDate stopTime)
    {
        Vector<BaseEvent> result = new Vector<BaseEvent>();
        
        // junit's assertTrue throws AssertionFailedError when this runs on the main looper, so
        // content provider queries are kept off the UI thread.
        junit.framework.Assert.assertTrue(Looper.myLooper() != Looper.getMainLooper());
        if (context != null) {
            ContentResolver cr = context.getContentResolver();
            Account account = AuthTools.getUserAccount(context);
            // Resolving (or creating) the app calendar for the user account gives the id that
            // readEventsExcluding leaves out.
            long pelsaniaCalendarId = AndroidDb.getOrCreateCalendarId(context, cr, account);
            Cursor cursor = AndroidDb.readEventsExcluding(cr,
                    startTime.getTimeInMillis(), stopTime.getTimeInMillis(), pelsaniaCalendarId);
            if(cursor != null) {
                // The hidden list is read once per query rather than once per row.
                Vector<Long> hiddenCalendars = Prefs.getHiddenCalendars(context);
                while(cursor.moveToNext()) {
                    if (!isHiddenEvent(hiddenCalendars, cursor)) {
                        AndroidEvent androidEvent = new AndroidEvent(cursor);
                        result.add(androidEvent);
                    }
                }                    
                cursor.close();    
            }
        }
        return result;
    }
    
    /**
     * Unlike readPersonalAndroidEvents, this read neither excludes the app calendar nor checks the
     * hidden-calendar preference.
     */
    private Vector<BaseEvent> readPersonalAndroidEventsForCalendar(Context context, 
            EventDate startTime, EventDate stopTime, long calendarId) {
        Vector<BaseEvent> result = new Vector<BaseEvent>();
        junit.framework.Assert.assertTrue(Looper.myLooper() != Looper.getMainLooper());
        if (context != null) {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = AndroidDb.readEventsInCalendar(cr, startTime.getTimeInMillis(), 
                    stopTime.getTimeInMillis(), calendarId);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AndroidEvent androidEvent = new AndroidEvent(cursor);
                    result.add(androidEvent);
                }
                cursor.close();    
            }
        }
        return result;
    }
    
    /**
     * Checks the calendar_id column of the current cursor row against the hidden ids. A missing
     * value reads as -1L, which is hidden only if -1 is itself in the list.
     */
    private boolean isHiddenEvent(Vector<Long> hiddenCalendars, Cursor androidEvent) {
        if (hiddenCalendars == null || hiddenCalendars.size() == 0)
            return false;
        long calId = SyncTools.getLongValue(androidEvent, "calendar_id", -1L);
        return hiddenCalendars.contains(calId);
    }

    /**
     * Column set passed to every EventDb query in this class, so each cursor given to
     * CronoEvent(cursor) offers the same columns.
     */
    private static final String[] CLOUD_PROJECTION = {
        "_id",
        "syncid",
        "title",
        "description",
        "summary",
        "categories",
        "startdate",
        "stopdate",
        "like",
        "likecount",
        "joined",
        "joincount",
        "keywords",
        "hashtags",
        "photourl",
        "allday",
        "place",
        "address",
        "publishdates",
        "stat_update_date",
        "stat_event_creation_date",
        "stat_event_content_modified_date",
        "stat_event_last_activity_date",
        "stat_event_saw_date",
        "stat_event_saw_detail_date", 
        "ticket_price_range",
        "ticket_url"
    };
    
    /**
     * Events returned by EventDb.readCrossingRangeEvents for [startTime, stopTime], each row
     * wrapped in a CronoEvent; the list is empty if context or the cursor is null.
     */
    private Vector<BaseEvent> readNowEvents(Context context, 
            final EventDate startTime, final EventDate stopTime)
    {
        Vector<BaseEvent> result = new Vector<BaseEvent>();
        
        junit.framework.Assert.assertTrue(Looper.myLooper() != Looper.getMainLooper());
        if (context != null) {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = EventDb.readCrossingRangeEvents(cr, CLOUD_PROJECTION,
                    startTime.getTimeInMillis(), stopTime.getTimeInMillis());
            if(cursor != null) {
                while(cursor.moveToNext()) {
                    CronoEvent calEvent = new CronoEvent(cursor);
                    result.add(calEvent);
                }                    
                cursor.close();    
            }
        }
        return result;
    }
    
    /**
     * Next events use the same query as hot events; only the range passed in differs.
     */
    private Vector<BaseEvent> readNextEvents(Context context, 
            final EventDate startTime, final EventDate stopTime)
    {
        return readHotEvents(context, startTime, stopTime);
    }
    
    /**
     * Returns the user's joined cloud events in the range. It returns nothing when there is no
     * content resolver or no account, or when the app's own calendar id is in the hidden list, so
     * hiding that calendar also hides the joined events.
     */
    private Vector<BaseEvent> readPersonalCloudEvents(Context context, 
            final EventDate startTime, final EventDate stopTime)
    {
        Vector<BaseEvent> result = new Vector<BaseEvent>();
        
        junit.framework.Assert.assertTrue(Looper.myLooper() != Looper.getMainLooper());
        if (context != null) {
            ContentResolver cr = context.getContentResolver();
            Account account = AuthTools.getUserAccount(context);
            if (cr != null && account != null) {
                long calId = AndroidDb.getOrCreateCalendarId(context, cr, account);
                Vector<Long> hiddenCalendars = Prefs.getHiddenCalendars(context);
                if (hiddenCalendars == null || !hiddenCalendars.contains(calId)) {
                    Cursor cursor = EventDb.readJoinedEvents(cr, CLOUD_PROJECTION,
                            startTime.getTimeInMillis(), stopTime.getTimeInMillis());
                    if(cursor != null) {
                        while(cursor.moveToNext()) {
                            CronoEvent calEvent = new CronoEvent(cursor);
                            result.add(calEvent);
                        }                    
                        cursor.close();    
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Events returned by EventDb.readEventsInCategory for the range and categoryId; callers still
     * filter by publish date and category afterwards.
     */
    private Vector<BaseEvent> readHotEventsForCategory(Context context, 
            final EventDate startTime, final EventDate stopTime, 
            final String categoryId)
    {
        Vector<BaseEvent> result = new Vector<BaseEvent>();
        
        junit.framework.Assert.assertTrue(Looper.myLooper() != Looper.getMainLooper());
        if (context != null) {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = EventDb.readEventsInCategory(cr, CLOUD_PROJECTION, 
                    startTime.getTimeInMillis(), stopTime.getTimeInMillis(), categoryId);
            if(cursor != null) {
                while(cursor.moveToNext()) {
                    CronoEvent calEvent = new CronoEvent(cursor);
                    result.add(calEvent);
                }                    
                cursor.close();    
            }
        }
        return result;
    }
    
    /**
     * Events returned by EventDb.readInsideRangeEvents for the range. Shared by the hot flow and,
     * through readNextEvents, the now flow.
     */
    private Vector<BaseEvent> readHotEvents(Context context, 
            final EventDate startTime, final EventDate stopTime)
    {
        Vector<BaseEvent> result = new Vector<BaseEvent>();
        
        junit.framework.Assert.assertTrue(Looper.myLooper() != Looper.getMainLooper());
        if (context != null) {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = EventDb.readInsideRangeEvents(cr, CLOUD_PROJECTION, 
                    startTime.getTimeInMillis(), stopTime.getTimeInMillis());
            if(cursor != null) {
                while(cursor.moveToNext()) {
                    CronoEvent calEvent = new CronoEvent(cursor);
                    result.add(calEvent);
                }                    
                cursor.close();    
            }
        }
        return result;
    }
    
    /**
     * Static and free of the main-looper assertion; returns the first row for eventId as a
     * CronoEvent, or null when the cursor is null or empty.
     */
    public static CronoEvent readCronoEvent(Context context, long eventId) 
    {
        CronoEvent cronoEvent = null;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = EventDb.readEvent(cr, CLOUD_PROJECTION, eventId);
        if (cursor != null) {
            if (cursor.moveToFirst()) 
                cronoEvent = new CronoEvent(cursor);
            cursor.close();    
        }
        return cronoEvent;
    }
    
    /**
     * Reads every device calendar and marks as not visible each one whose id is in the hidden list
     * from Prefs. The comparison unboxes the Long, so ids match by value.
     */
    public static Vector<AndroidCalendar> readCalendars(Context context) 
    {
        Vector<AndroidCalendar> calendars = new Vector<AndroidCalendar>();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = AndroidDb.readCalendars(cr);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AndroidCalendar calendar = new AndroidCalendar(cursor);
                calendars.add(calendar);
            }                    
            cursor.close();    
        }
        // The hidden marking is applied after the cursor is closed, against the full calendar
        // list.
        Vector<Long> hidden = Prefs.getHiddenCalendars(context);
        for (AndroidCalendar calendar : calendars) {
            for (Long id : hidden) {
                if (id != null && calendar.getId() == id) {
                    calendar.setVisible(false);
                    break;
                }
            }
        }
        return calendars;
    }
    
    /**
     * Scans the calendars for calendarId and returns the first match, or null. The hidden-calendar
     * preference is not applied, unlike readCalendars.
     */
    public static AndroidCalendar readCalendar(Context context, long calendarId) 
    {
        AndroidCalendar resultCalendar = null;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = AndroidDb.readCalendars(cr);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AndroidCalendar calendar = new AndroidCalendar(cursor);
                if (calendar.getId() == calendarId) {
                    resultCalendar = calendar;
                    break;
                }
            }                    
            cursor.close();    
        }
        return resultCalendar;
    }

    /**
     * Remove events that are still unpublished.
     */
    private void filterByPublishDates(Context context, Vector<BaseEvent> events) 
    {
        // Non-CronoEvents are never removed; only CronoEvents carry publish dates here.
        if(events == null || events.isEmpty())
            return;
        // The current time is read once, so every event in one pass is compared with the same
        // instant.
        long now = new EventDate().getTimeInMillis();
        
        for(int i=0; i<events.size(); ++i) {
            BaseEvent event = events.get(i);
            if (!event.isCronoEvent())
                continue;
            CronoEvent cronoEvent = (CronoEvent) event;
            long earlierPublishDate = cronoEvent.getEarlierPublishDate();
            // An event is removed while its earliest publish date is still in the future. Example:
            // with now at 09:00 and a publish date of 10:00, 09:00 < 10:00, so the event is
            // removed; at 10:00 or later it stays.
            if(now < earlierPublishDate) {
                events.remove(i);
                --i; //because array items were reordered down.
            }
        }
    }
    
    /**
     * Remove events that are not related to followed categories.
     */
    private void filterByFollowingCategories(Context context, Vector<BaseEvent> events)
    {
        // Reads the followed categories again for each call, separately from the list handed to
        // the callback.
        if (events == null || events.isEmpty())
            return; // do nothing
        ContentResolver cr = context.getContentResolver();
        // Read following categories
        List<String> userFollow = CategoryDb.getFollowingCategories(cr);
        // When the user follows no category, nothing is filtered and all events are kept.
        if (userFollow == null || userFollow.isEmpty())
            return;
        // A CronoEvent with no categories is removed here, because eventIsInCategories returns
        // false for an empty or null list.
        for (int i = 0; i < events.size(); ++i) {
            BaseEvent event = events.get(i);
            if (!event.isCronoEvent())
                continue;
            CronoEvent cronoEvent = (CronoEvent) event;
            String[] eventCatList = cronoEvent.getCategoryList();
            boolean follow = eventIsInCategories(eventCatList, userFollow);
            if (!follow) {
                events.remove(i);
                --i; //because array items were reordered down.
            }
        }
    }
    
    /**
     * Remove events that are not in the given category.
     */
    private void filterByCategory(Context context, 
            Vector<BaseEvent> events, final String categoryId)
    {
        if (events == null || events.isEmpty())
            return; // do nothing
        // Wraps the single category in a list so the same matching rule as for followed categories
        // is used.
        ArrayList<String> userFollow = new ArrayList<String>(1);
        userFollow.add(categoryId);
        for (int i = 0; i < events.size(); ++i) {
            BaseEvent event = events.get(i);
            if (!event.isCronoEvent())
                continue;
            CronoEvent cronoEvent = (CronoEvent) event;
            String[] eventCatList = cronoEvent.getCategoryList();
            boolean follow = eventIsInCategories(eventCatList, userFollow);
            if (!follow) {
                events.remove(i);
                --i; //because array items were reordered down.
            }
        }
    }
    
    /**
     * At least one category in the event must be in the user follow list.
     */
    private boolean eventIsInCategories(String[] eventCatList, List<String> userFollow) {
        // Either list being null or empty gives false, so an event is kept only if some category
        // matches.
        if (eventCatList == null || eventCatList.length == 0)
            return false;
        if (userFollow == null || userFollow.isEmpty())
            return false;
        for (String eventCat : eventCatList) {
            for (String userCategory : userFollow) {
                // String.equals is case-sensitive and exact; the first match ends both loops.
                if (eventCat.equals(userCategory))
                    return true; // we got MATCH, so user is interested in this event
            }
        }
        return false;
    }
}
