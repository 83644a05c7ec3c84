package com.pelsania.sync.dbitems;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.util.Log;

import com.pelsania.cloud.pelsania.model.PelsaniaEvent;
import com.pelsania.common.utils.DbUtils;
import com.pelsania.sync.R;
import com.pelsania.sync.SyncTools;

import java.util.TimeZone;

/**
 * Manages the events in the Calendar Contract
 */
public class AndroidDb {

  private static final String TAG = "AndroidCalendar";

  /**
   * -1 means not yet known. The value is static and not keyed by account, so once set it is
   * returned for any account until deleteCalendar resets it.
   */
  private static long sCalendarId = -1;

  /**
   * Queried against Instances, so Events._ID is the instance row id and EVENT_ID is the event id.
   * Update and delete code uses EVENT_ID. The trailing numbers are the column positions.
   */
  private static String[] ANDROID_EVENT_PROJECTION = new String[] { Events._ID, // 0
      Instances.EVENT_ID, // 1
      Instances.BEGIN, // 2
      Instances.END, // 3
      Events.TITLE, // 4
      Events.DESCRIPTION, // 5
      Events.CALENDAR_ID, // 6
      Events.ALL_DAY, // 7
      Events.EVENT_LOCATION, // 8
      Events.CALENDAR_COLOR, // 9
      Events.CALENDAR_DISPLAY_NAME // 10
  };

  private static String[] ANDROID_CALENDAR_PROJECTION = new String[] { Calendars._ID, // 0
      Calendars.ACCOUNT_NAME, // 1
      Calendars.CALENDAR_DISPLAY_NAME, // 2
      Calendars.CALENDAR_COLOR // 3
  };


  /**
   * Marks the caller as the sync adapter for this account, which the calendar provider requires to
   * create calendars and write sync-adapter-only columns. Deletes made this way remove rows
   * instead of only flagging them deleted.
   */
  public static Uri asSyncAdapter(Uri uri, Account account) {
    return uri.buildUpon()
              .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
              .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.name)
              .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, account.type)
              .build();
  }

  static DbUtils.Selection getCalendarSelection(Account account) {
    return new DbUtils.Selection(
        Calendars.ACCOUNT_NAME + " = ? AND " + Calendars.ACCOUNT_TYPE + " = ?",
        new String[] { account.name, account.type });
  }

  /**
   * Deletes a calendar and the events within it
   * 
   * @param contentResolver The content resolver
   * @param account The account
   * @return number of calendar entries removed
   */
  public static final int deleteCalendar(ContentResolver contentResolver, Account account) {
    // Cleared first so the next getOrCreateCalendarId looks the calendar up again instead of
    // reusing a removed id.
    sCalendarId = -1;
    DbUtils.Selection selection = getCalendarSelection(account);
    int rows = contentResolver.delete(Calendars.CONTENT_URI, selection.where, selection.args);
    Log.i(TAG, "Calendar " + account.name + " deleted, success=(" + rows + ")");
    return rows;
  }

  /**
   * Get or create the Android Calendar id
   * 
   * @param context The context
   * @param contentResolver The content resolver
   * @param account The account
   * @return the calendar id
   */
  public static final long getOrCreateCalendarId(Context context,
      ContentResolver contentResolver, Account account) {
    // The cache is checked before any query, so repeated calls cost nothing once an id is known.
    if (sCalendarId != -1) {
      // 1) cached calendar id
      return sCalendarId;
    }
    sCalendarId = readCalendarId(contentResolver, account);
    if (sCalendarId != -1) {
      // 2) calendar exists
      return sCalendarId;
    }
    // 3) new calendar
    sCalendarId = createCalendar(context, contentResolver, account);
    return sCalendarId;
  }

  /**
   * Reads the calendar id for this Provider
   * 
   * @param contentResolver The content resolver
   * @param account The account
   * @return the Android Calendar id
   */
  public static final long readCalendarId(ContentResolver contentResolver, Account account) {
    // Stays -1 when the cursor is null or no calendar matches the account.
    long androidCalendarId = -1;
    DbUtils.Selection selection = getCalendarSelection(account);
    Uri uri = Calendars.CONTENT_URI;
    Cursor cur = contentResolver.query(uri, new String[] { Calendars._ID }, selection.where,
        selection.args, null);
    if (cur != null) {
      while (cur.moveToNext()) {
        // The first row wins. Every later row for the same account is deleted, leaving at most one
        // calendar.
        if (androidCalendarId == -1) {
          androidCalendarId = cur.getLong(0);
        }
        else {
          // If there are multiple identical calendars - delete the duplicate
          contentResolver.delete(ContentUris.withAppendedId(Calendars.CONTENT_URI,
              cur.getLong(0)), null, null);
        }
      }
      cur.close();
    }
    return androidCalendarId;
  }

  /**
   * Creates the Android Calendar id
   * 
   * @param context The context
   * @param contentResolver The content resolver
   * @param account The account
   * @return the Android Calendar id
   */
  public static final long createCalendar(Context context, ContentResolver contentResolver,
      Account account) {
    String calendarName = context.getString(R.string.pelsania_calendar_displayname);
    ContentValues values = new ContentValues();
    values.put(Calendars.ACCOUNT_NAME, account.name);
    values.put(Calendars.ACCOUNT_TYPE, account.type);
    values.put(Calendars.NAME, calendarName);
    values.put(Calendars.CALENDAR_DISPLAY_NAME, calendarName);
    // ARGB with full alpha (0xFF in the top byte).
    values.put(Calendars.CALENDAR_COLOR, 0xFF815BA6);
    // Read-only access, so calendar apps do not let the user edit these events.
    values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_READ);
    values.put(Calendars.OWNER_ACCOUNT, account.name);
    values.put(Calendars.SYNC_EVENTS, 1);
    values.put(Calendars.VISIBLE, 1);
    Uri creationUri = asSyncAdapter(Calendars.CONTENT_URI, account);
    Uri created = contentResolver.insert(creationUri, values);
    long calendarid = DbUtils.parseId(created);
    Log.i(TAG, "Calendar created: " + calendarid);
    return calendarid;
  }

  /**
   * Reads all the Android Calendars in the device
   * 
   * @param contentResolver The content resolver
   * @return A cursor with all the calendars
   */
  public static final Cursor readCalendars(ContentResolver contentResolver) {
    Cursor cursor = contentResolver.query(Calendars.CONTENT_URI, ANDROID_CALENDAR_PROJECTION,
        null, null, null);
    return cursor;
  }

  /**
   * Reads the Android Calendar events excluding a particular Android Calendar.
   * 
   * @param contentResolver The content resolver
   * @param startDateMs The start date in ms
   * @param stopDateMs The end date in ms
   * @param excludedCalendarId The Android Calendar to exclude
   * @return A cursor with information about the found events
   * @see CalendarContract.Instances
   */
  public static final Cursor readEventsExcluding(ContentResolver contentResolver,
                                                 long startDateMs, long stopDateMs,
                                                 Long excludedCalendarId) {
    // Declined instances are left out. The status is inlined as a number, not bound as an
    // argument.
    String where = Events.SELF_ATTENDEE_STATUS + "!=" + Attendees.ATTENDEE_STATUS_DECLINED;
    String[] selectionArgs = null;

    // With a null id, events from every calendar are returned.
    if (excludedCalendarId != null) {
      where = Events.CALENDAR_ID + "!=? AND " + where;
      selectionArgs = new String[] { excludedCalendarId.toString() };
    }

    // Instances needs begin and end millis as path segments and returns one row per occurrence of
    // recurring events.
    Uri.Builder builder = Instances.CONTENT_URI.buildUpon();
    ContentUris.appendId(builder, startDateMs);
    ContentUris.appendId(builder, stopDateMs);
    Uri uri = builder.build();
    Cursor cursor = contentResolver.query(uri, ANDROID_EVENT_PROJECTION, where, selectionArgs,
        null);
    return cursor;
  }

  /**
   * Reads all the events in the Android Calendar
   * 
   * @param contentResolver The content resolver
   * @param startDateMs The start date in ms
   * @param stopDateMs The end date in ms
   * @param androidCalendarId The Android Calendar
   * @return A cursor with information about the found events * @see
   *         CalendarContract.Instances
   */
  public static final Cursor readEventsInCalendar(ContentResolver contentResolver,
                                                  long startDateMs, long stopDateMs,
                                                  long androidCalendarId) {
    String where = Events.CALENDAR_ID + "=?"
        + " AND " + Events.SELF_ATTENDEE_STATUS + "!=" + Attendees.ATTENDEE_STATUS_DECLINED;
    String[] selectionArgs = new String[] { "" + androidCalendarId };
    Uri.Builder builder = Instances.CONTENT_URI.buildUpon();
    ContentUris.appendId(builder, startDateMs);
    ContentUris.appendId(builder, stopDateMs);
    Uri uri = builder.build();
    Cursor cursor = contentResolver.query(uri, ANDROID_EVENT_PROJECTION, where, selectionArgs, null);
    return cursor;
  }

  /**
   * Reads an individual event with information about an particular event id
   * 
   * @param contentResolver The content resolver
   * @param syncId The synchronization id
   * @return A cursor with information about the found events * @see
   *         CalendarContract.Instances
   */
  public static final Cursor readEvent(ContentResolver contentResolver,
                                                     String syncId) {
    // SYNC_DATA1 holds the sync id written by insertEvent.
    String where = Events.SYNC_DATA1 + "=?";
    String[] selectionArgs = new String[] { syncId };
    Uri.Builder builder = Instances.CONTENT_URI.buildUpon();
    // The widest possible range, so every instance of the matching event is found. A recurring
    // event yields several rows.
    ContentUris.appendId(builder, Long.MIN_VALUE);
    ContentUris.appendId(builder, Long.MAX_VALUE);
    Uri uri = builder.build();
    Cursor cursor = contentResolver.query(uri, ANDROID_EVENT_PROJECTION, where, selectionArgs, null);
    return cursor;
  }

  /**
   * Inserts a new event in the Android Calendar
   * 
   * @param contentResolver The content resolver
   * @param account the account
   * @param databaseCursor The source where to read the values from
   * @param androidCalendarId The Android Calendar where to add the event
   * @return The new Android Calendar Event id
   */
  public static final long insertEvent(ContentResolver contentResolver,
      Account account, Cursor databaseCursor, long androidCalendarId) {
    // Stays -1, and nothing is inserted, when the calendar is unknown or syncid, title, start or
    // end is missing. A start or end of 0 counts as missing.
    long androidEventId = -1;

    String syncId = SyncTools.getString(databaseCursor, "syncid");
    String title = SyncTools.getString(databaseCursor, "title");
    String description = SyncTools.getString(databaseCursor,
        "description");
    long startDateMs = SyncTools.getLongValue(databaseCursor,
        "startdate", 0);
    long endDateMs = SyncTools.getLongValue(databaseCursor,
        "stopdate", 0);
    boolean allDay = SyncTools.getBooleanValue(databaseCursor,
        "allday", false);

    if (androidCalendarId != -1 && syncId != null && title != null
        && startDateMs != 0 && endDateMs != 0) {
      ContentValues values = new ContentValues();
      values.put(Events.CALENDAR_ID, androidCalendarId);
      values.put(Events.SYNC_DATA1, syncId);
      values.put(Events.TITLE, title);
      // Description is optional. Without it the column is left unset rather than written as null.
      if (description != null) {
        values.put(Events.DESCRIPTION, description);
      }
      setDate(values, startDateMs, endDateMs, allDay);
      Uri creationUri = asSyncAdapter(Events.CONTENT_URI, account);
      Uri uri = contentResolver.insert(creationUri, values);
      // The new event id is the last segment of the returned URI.
      androidEventId = Long.parseLong(uri.getLastPathSegment());
    }
    return androidEventId;
  }

  /**
   * All-day events are stored in UTC as the calendar provider expects. Timed events use the
   * device's current default zone.
   */
  private static void setDate(ContentValues values, long startDateMs, long endDateMs, boolean allDay) {
    values.put(Events.DTSTART, startDateMs);
    values.put(Events.DTEND, endDateMs);
    values.put(Events.ALL_DAY, allDay ? 1 : 0);
    if (allDay) {
      values.put(Events.EVENT_TIMEZONE, TimeZone.getTimeZone("GMT").getID());
    } else {
      values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
    }
  }

  /**
   * True if the all-day flag, start or end differs from the cursor row, an Instances row whose
   * begin and end are the start and end of the app's single events. Evaluation stops at the first
   * difference.
   */
  public static boolean dateHasChanged(Cursor androidCursor, long startDateMs, long endDateMs,
                                       boolean allDay) {
    return SyncTools
        .intHasChanged(androidCursor, Events.ALL_DAY, allDay ? 1 : 0)
        || SyncTools.longHasChanged(androidCursor, Instances.BEGIN, startDateMs)
        || SyncTools.longHasChanged(androidCursor, Instances.END, endDateMs);
  }

  /**
   * Inserts a new event in the Android Calendar
   * 
   * @param contentResolver The content resolver
   * @param account The account
   * @param cloudEvent The source where to read the values from
   * @param androidCalendarId The Android Calendar where to add the event
   * @return The new Android Calendar Event id
   */
  public static final long insertEvent(ContentResolver contentResolver,
      Account account, PelsaniaEvent cloudEvent, long androidCalendarId) {
    // Unlike the cursor variant, nothing is validated. Fields are written as given, including a
    // null description, and null dates throw.
    ContentValues values = new ContentValues();
    values.put(Events.CALENDAR_ID, androidCalendarId);
    values.put(Events.SYNC_DATA1, cloudEvent.getId());
    values.put(Events.TITLE, cloudEvent.getTitle());
    values.put(Events.DESCRIPTION, cloudEvent.getDescription());
    setDate(values, cloudEvent.getStartDate().getValue(), cloudEvent.getEndDate().getValue(),
        Boolean.TRUE.equals(cloudEvent.getAllDay()));
    Uri creationUri = asSyncAdapter(Events.CONTENT_URI, account);
    Uri uri = contentResolver.insert(creationUri, values);
    long androidEventId = Long.parseLong(uri.getLastPathSegment());
    return androidEventId;
  }

  /**
   * Same values as insertEvent, but deferred into a batch. Nothing touches the provider until the
   * batch is applied.
   */
  public static final ContentProviderOperation createInsertEventOperation(
      Account account, PelsaniaEvent cloudEvent, long androidCalendarId) {
    ContentValues values = new ContentValues();
    values.put(Events.CALENDAR_ID, androidCalendarId);
    values.put(Events.SYNC_DATA1, cloudEvent.getId());
    values.put(Events.TITLE, cloudEvent.getTitle());
    values.put(Events.DESCRIPTION, cloudEvent.getDescription());
    setDate(values, cloudEvent.getStartDate().getValue(), cloudEvent.getEndDate().getValue(),
        Boolean.TRUE.equals(cloudEvent.getAllDay()));
    Uri creationUri = asSyncAdapter(Events.CONTENT_URI, account);
    ContentProviderOperation.Builder cpo = ContentProviderOperation.newInsert(creationUri);
    cpo.withValues(values);
    return cpo.build();
  }

  /**
   * Updates an Android Calendar Event
   * 
   * @param contentResolver The content resolver
   * @param cloudCursor The cursor with the new values
   * @param androidCursor with the current android calendar event
   * @return number of events updated, should be 0 or 1
   */
  public static int updateEvent(ContentResolver contentResolver,
      Cursor cloudCursor, Cursor androidCursor) {
    // Only changed columns are put into values. If nothing changed, no provider call is made and 0
    // is returned.
    ContentValues values = new ContentValues();
    String newTitle = SyncTools.getString(cloudCursor, "title");
    if (SyncTools.stringHasChanged(androidCursor, Events.TITLE, newTitle)) {
      values.put(Events.TITLE, newTitle);
    }
    String newDescription = SyncTools.getString(cloudCursor,
        "description");
    if (SyncTools.stringHasChanged(androidCursor, Events.DESCRIPTION, newDescription)) {
      values.put(Events.DESCRIPTION, newDescription);
    }
    long startDateMs = SyncTools.getLongValue(cloudCursor,
        "startdate", 0);
    long endDateMs = SyncTools.getLongValue(cloudCursor,
        "stopdate", 0);
    boolean allDay = SyncTools.getBooleanValue(cloudCursor,
        "allday", false);
    if (dateHasChanged(androidCursor, startDateMs, endDateMs, allDay)) {
      setDate(values, startDateMs, endDateMs, allDay);
    }
    if (values.size() > 0) {
      // EVENT_ID, not _ID, because the cursor comes from Instances. The update targets the whole
      // event, so every occurrence of a recurring event changes.
      int eventIdColumn = androidCursor.getColumnIndex(Instances.EVENT_ID);
      if (eventIdColumn >= 0) {
        long androidEventId = androidCursor.getLong(eventIdColumn);
        // Update the android event
        Uri updateUri = ContentUris.withAppendedId(Events.CONTENT_URI, androidEventId);
        // The update URI is not marked as sync adapter, unlike the delete paths.
        return contentResolver.update(updateUri, values, null, null);
      }
    }
    // Also returned when the cursor has no EVENT_ID column.
    return 0;
  }

  /**
   * Updates an Android Calendar Event
   * 
   * @param contentResolver The content resolver
   * @param syncId The synchronization id
   * @return number of events updated, should be 0 or 1
   */
  public static int updateEvent(ContentResolver contentResolver,
                                Cursor androidCursor, PelsaniaEvent cloudEvent, String syncId) {
    ContentValues values = new ContentValues();
    String newTitle = cloudEvent.getTitle();
    if (SyncTools.stringHasChanged(androidCursor, Events.TITLE, newTitle)) {
      values.put(Events.TITLE, newTitle);
    }
    String newDescription = cloudEvent.getDescription();
    if (SyncTools.stringHasChanged(androidCursor, Events.DESCRIPTION, newDescription)) {
      values.put(Events.DESCRIPTION, newDescription);
    }
    long startDateMs = cloudEvent.getStartDate().getValue();
    long endDateMs = cloudEvent.getEndDate().getValue();
    boolean allDay = Boolean.TRUE.equals(cloudEvent.getAllDay());
    if (dateHasChanged(androidCursor, startDateMs, endDateMs, allDay)) {
      setDate(values, startDateMs, endDateMs, allDay);
    }
    if (values.size() > 0) {
      int eventIdColumn = androidCursor.getColumnIndex(Instances.EVENT_ID);
      if (eventIdColumn >= 0) {
        long androidEventId = androidCursor.getLong(eventIdColumn);
        // Update the android event
        Uri updateUri = ContentUris.withAppendedId(Events.CONTENT_URI, androidEventId);
        return contentResolver.update(updateUri, values, null, null);
      }
    }
    return 0;
  }


  /**
   * Returns null when nothing changed or the cursor lacks EVENT_ID. Callers must check before
   * passing the result to addOperation.
   */
  public static ContentProviderOperation createUpdateEventOperation(
      Cursor androidCursor, PelsaniaEvent cloudEvent, String syncId) {
    ContentValues values = new ContentValues();
    String newTitle = cloudEvent.getTitle();
    if (SyncTools.stringHasChanged(androidCursor, Events.TITLE, newTitle)) {
      values.put(Events.TITLE, newTitle);
    }
    String newDescription = cloudEvent.getDescription();
    if (SyncTools.stringHasChanged(androidCursor, Events.DESCRIPTION, newDescription)) {
      values.put(Events.DESCRIPTION, newDescription);
    }
    long startDateMs = cloudEvent.getStartDate().getValue();
    long endDateMs = cloudEvent.getEndDate().getValue();
    boolean allDay = Boolean.TRUE.equals(cloudEvent.getAllDay());
    if (dateHasChanged(androidCursor, startDateMs, endDateMs, allDay)) {
      setDate(values, startDateMs, endDateMs, allDay);
    }
    if (values.size() > 0) {
      int eventIdColumn = androidCursor.getColumnIndex(Instances.EVENT_ID);
      if (eventIdColumn >= 0) {
        long androidEventId = androidCursor.getLong(eventIdColumn);
        // Update the android event
        Uri updateUri = ContentUris.withAppendedId(Events.CONTENT_URI, androidEventId);
        ContentProviderOperation.Builder cpo = ContentProviderOperation.newUpdate(updateUri);
        cpo.withValues(values);
        return cpo.build();
      }
    }
    return null;
  }

  /**
   * Deletes an Android Calendar Event
   * 
   * @param contentResolver The content resolver
   * @param account The account
   * @param androidCursor with the current android calendar event
   * @return the number of deleted items (0 or 1)
   */
  public static int deleteEvent(ContentResolver contentResolver, Account account,
      Cursor androidCursor) {
    // -1 means the cursor had no EVENT_ID column. This is distinct from 0, which means nothing was
    // deleted.
    int rows = -1;
    int eventIdColumn = androidCursor.getColumnIndex(Instances.EVENT_ID);
    if (eventIdColumn >= 0) {
      long androidEventId = androidCursor.getLong(eventIdColumn);
      rows = deleteEvent(contentResolver, account, androidEventId);
    }
    return rows;
  }

  /**
   * Delete a particular Android Calendar Event
   * 
   * @param contentResolver The content resolver
   * @param account The account
   * @param androidEventId The android calendar event id
   * @return the number of deleted items (0 or 1)
   */
  public static int deleteEvent(ContentResolver contentResolver, Account account,
                                long androidEventId) {
    Uri deleteUri = ContentUris.withAppendedId(Events.CONTENT_URI, androidEventId);
    // As sync adapter the row is removed outright rather than left flagged for a later sync.
    deleteUri = asSyncAdapter(deleteUri, account);
    int rows = contentResolver.delete(deleteUri, null, null);
    return rows;
  }

  public static ContentProviderOperation createDeleteEventOperation(Account account,
      Cursor androidCursor) {
    // Null when the cursor lacks EVENT_ID, so callers must check before adding it to a batch.
    ContentProviderOperation operation;
    int eventIdColumn = androidCursor.getColumnIndex(Instances.EVENT_ID);
    if (eventIdColumn >= 0) {
      long androidEventId = androidCursor.getLong(eventIdColumn);
      Uri deleteUri = ContentUris.withAppendedId(Events.CONTENT_URI, androidEventId);
      deleteUri = asSyncAdapter(deleteUri, account);
      ContentProviderOperation.Builder cpo = ContentProviderOperation.newDelete(deleteUri);
      operation = cpo.build();
    }
    else {
     operation = null;
    }
    return operation;
  }

  /**
   * Deletes by sync id instead of row id, so every event carrying that SYNC_DATA1 value is
   * removed.
   */
  public static ContentProviderOperation createDeleteEventOperation(Account account,
      String syncId) {
    String where = Events.SYNC_DATA1 + "=?";
    String[] selectionArgs = new String[] { syncId };
    Uri deleteUri = Events.CONTENT_URI;
    deleteUri = asSyncAdapter(deleteUri, account);
    ContentProviderOperation.Builder cpo = ContentProviderOperation.newDelete(deleteUri);
    cpo.withSelection(where, selectionArgs);
    return cpo.build();
  }

  /**
   * Delete a particular Android Calendar Event
   * 
   * @param contentResolver The content resolver
   * @param account The account
   * @param syncId the synchronization id
   * @return the number of deleted items (0 or 1)
   */
  public static int deleteEvent(ContentResolver contentResolver, Account account,
                                String syncId) {
    // Matches on SYNC_DATA1, so the count can exceed 1 if several events share the sync id.
    String where = Events.SYNC_DATA1 + "=?";
    String[] selectionArgs = new String[] { syncId };
    Uri deleteUri = Events.CONTENT_URI;
    deleteUri = asSyncAdapter(deleteUri, account);
    int rows = contentResolver.delete(deleteUri, where, selectionArgs);
    return rows;
  }

}
