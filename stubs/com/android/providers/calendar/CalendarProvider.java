package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the phone's calendar provider (a part of the device, which Robolectric does not
 * have), for the calls the app makes: calendars and events, kept in an in-memory SQLite database,
 * and their instances between two times (content://com.android.calendar/instances/when/begin/end),
 * one per event. Deleting a calendar deletes its events. Register it for CalendarContract.AUTHORITY on the Android the app runs on.
 */
public class CalendarProvider extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                + " account_type TEXT, name TEXT, calendar_displayName TEXT, calendar_color INTEGER,"
                + " calendar_access_level INTEGER, ownerAccount TEXT, sync_events INTEGER, visible INTEGER DEFAULT 1)");
        mDb.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER,"
                + " title TEXT, description TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER DEFAULT 0,"
                + " eventLocation TEXT, eventTimezone TEXT, sync_data1 TEXT, selfAttendeeStatus INTEGER DEFAULT 0)");
        mDb.execSQL("CREATE TRIGGER events_of_calendar DELETE ON calendars BEGIN"
                + " DELETE FROM events WHERE calendar_id = old._id; END");
        mDb.execSQL("CREATE VIEW instances AS SELECT e._id AS _id, e._id AS event_id, e.dtstart AS begin,"
                + " e.dtend AS end, e.title AS title, e.description AS description, e.calendar_id AS calendar_id,"
                + " e.allDay AS allDay, e.eventLocation AS eventLocation, e.sync_data1 AS sync_data1,"
                + " e.selfAttendeeStatus AS selfAttendeeStatus, c.calendar_color AS calendar_color,"
                + " c.calendar_displayName AS calendar_displayName FROM events e JOIN calendars c ON e.calendar_id = c._id");
        return true;
    }

    /** The table of a URI, and the row id it names, if any. */
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.isEmpty() || !(path.get(0).equals("calendars") || path.get(0).equals("events"))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return path.get(0);
    }

    /** The selection, narrowed to the row that the URI names, if any. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() == 2) {
            return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
        }
        return selection;
    }

    /** The arguments of where(): the row id first, if the URI names one. */
    private static String[] args(Uri uri, String[] selectionArgs, String... first) {
        List<String> args = new java.util.ArrayList<String>(java.util.Arrays.asList(first));
        if (uri.getPathSegments().size() == 2) {
            args.add(Long.toString(ContentUris.parseId(uri)));
        }
        if (selectionArgs != null) {
            args.addAll(java.util.Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 4 && path.get(0).equals("instances") && path.get(1).equals("when")) {
            String window = "begin < ? AND end > ?";
            return mDb.query("instances", projection, selection == null ? window : window + " AND (" + selection + ")",
                    args(uri, selectionArgs, path.get(3), path.get(2)), null, null, sortOrder == null ? "begin" : sortOrder);
        }
        return mDb.query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDb.insertOrThrow(table(uri), null, values);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
