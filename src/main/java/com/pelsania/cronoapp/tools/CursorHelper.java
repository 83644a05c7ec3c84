/*
 * Converts nullable cursor columns into app values: a long column becomes an EventDate set to that
 * many milliseconds, and an int column becomes a boolean, with null giving null or the caller's
 * default.
 */
package com.pelsania.cronoapp.tools;

import android.database.Cursor;

import com.pelsania.cronoapp.event.EventDate;
import com.pelsania.sync.SyncTools;

public class CursorHelper
{
    public static final EventDate getCursorDate(Cursor cursor, String columnName)
    {
        EventDate result = null;

        Long longDate = SyncTools.getLong(cursor, columnName);
        if (longDate != null)
        {
            result = new EventDate();
            result.setTimeInMillis(longDate);
        }

        return result;
    }

    public static final boolean getCursorBoolFromInt(Cursor cursor, String columnName, boolean defaultValue)
    {
        boolean result = defaultValue;

        Integer value = SyncTools.getInt(cursor, columnName);
        // Only exactly 1 is true; 0, 2 or -1 all give false.
        if (value != null) result = (value==1);

        return result;
    }
}
