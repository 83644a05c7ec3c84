/*
 * Reads and writes app settings in the default SharedPreferences: a first-launch flag, the time of
 * the last old-event purge, hidden calendar ids and the last opened tab. Every setter writes with
 * commit, which is synchronous. Hidden ids are stored as one comma-separated string.
 * setVisibleCalendar reads that list through getHiddenCalendars, edits it in memory and writes it
 * back through setHiddenCalendars.
 */
package com.pelsania.cronoapp.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelsania.cronoapp.event.EventDate;

import java.util.GregorianCalendar;
import java.util.Vector;

public class Prefs
{
  /**
   * Preferences values for the first launch sequence
   */
  private static final String PREF_FIRST_LAUNCH_SEQUENCE_FINISHED = "AppFirstLaunchSequenceFinished";

  /**
   * Preferences values for the last time old calendar events were purged
   */
  private static final String PREF_OLDEVENTS_LASTPURGEDATE = "AppOldEventsLastPurgeDate";

  /**
   * Preference values for the calendar Ids that are hidden
   */
  private static final String PREF_HIDDEN_CALENDARS = "AppHiddenCalendar";

  /**
   * Preference values for the last opened tab
   */
  private static final String PREF_LAST_OPENED_TAB = "AppLastOpenedTab";

  public static final boolean isFirstLaunchSequenceFinished(Context context)
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    final boolean result = prefs.getBoolean(PREF_FIRST_LAUNCH_SEQUENCE_FINISHED, false);
    return result;
  }

  public static final void setFirstLaunchSequenceFinished(Context context, boolean finished)
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefs.edit().putBoolean(PREF_FIRST_LAUNCH_SEQUENCE_FINISHED, finished).commit();
  }

  public static final int getDaysSinceLastEventPurge(Context context)
  {
    final long now = (new GregorianCalendar()).getTimeInMillis();

    // With no stored date the default 0 is used, so before any updatePurgeDate call the result
    // counts the days since the epoch.
    final long lastupdate = PreferenceManager.getDefaultSharedPreferences(context).getLong(PREF_OLDEVENTS_LASTPURGEDATE, 0);
    // Integer division drops the remainder, so only whole days are counted.
    final long deltaDays = (now - lastupdate) / EventDate.MILLISECONDS_PER_DAY;

    return (int) deltaDays;
  }

  public static final void updatePurgeDate(Context context)
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    final long now = (new GregorianCalendar()).getTimeInMillis();
    prefs.edit().putLong(PREF_OLDEVENTS_LASTPURGEDATE, now).commit();
  }

  /**
   * Simple method to return the list of calendars that the user chose
   * to hide
   *
   * @param context   the current activity context
   * @return          the vector of calendars id that the user want to hide
   */
  public static final Vector<Long> getHiddenCalendars(Context context)
  {
    Vector<Long> result = new Vector<Long>();

    // A missing key yields an empty vector, and a stored "12,7" gives [12, 7]; a non-numeric part
    // makes Long.valueOf throw NumberFormatException.
    final String hidden = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_HIDDEN_CALENDARS, null);
    if(hidden != null)
    {
      final String[] calendars = hidden.split(",");
      for(String calendar : calendars)
      {
        final Long id = Long.valueOf(calendar);
        result.add(id);
      }
    }

    return result;
  }

  public static final void setVisibleCalendar(Context context, long calendarId, boolean visible)
  {
    Vector<Long> hidden = getHiddenCalendars(context);

    // Making a calendar visible removes its id from the hidden list and writes only when the list
    // changed.
    if(visible)
    {
      if(hidden == null) return;

      int i;
      for(i = 0; i < hidden.size(); ++i)
      {
        final Long id = hidden.get(i);
        if(id != null && calendarId == id.longValue())
          break;
      }

      // i below size means the loop broke on a match; only that first match is removed.
      if(i < hidden.size())
      {
        hidden.remove(i);

        Prefs.setHiddenCalendars(context, hidden);
      }
    }
    else
    {
      if(hidden == null)
      {
        hidden = new Vector<>();
        hidden.add(calendarId);

        Prefs.setHiddenCalendars(context, hidden);
        return;
      }

      boolean isAlreadyHidden = false;
      for (int i = 0; i < hidden.size(); ++i)
      {
        final Long id = hidden.get(i);
        if (id != null && calendarId == id.longValue())
        {
          isAlreadyHidden = true;
          break;
        }
      }

      // Adds only when the id is absent, so this path keeps the list free of duplicates and leaves
      // an unchanged list unwritten.
      if (!isAlreadyHidden)
      {
        hidden.add(calendarId);
        Prefs.setHiddenCalendars(context, hidden);
      }
    }
  }

  private static final void setHiddenCalendars(Context context, Vector<Long> hidden)
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    String s = null;
    // A null or empty list stores null, which SharedPreferences treats as removing the key, so
    // getHiddenCalendars then returns an empty vector.
    if(hidden != null && hidden.isEmpty() == false)
      s = TextUtils.join(",", hidden);

    // E.g. [12, 7] is stored as "12,7".
    prefs.edit().putString(PREF_HIDDEN_CALENDARS, s).commit();
  }

  public static final void setLastOpenedTab(Context context, int tab)
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefs.edit().putInt(PREF_LAST_OPENED_TAB, tab).commit();
  }

  public static final int getLastOpenedTab(Context context)
  {
    // Returns 1 until setLastOpenedTab has stored a value.
    final int lastOpenedTab = PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_LAST_OPENED_TAB, 1);
    return lastOpenedTab;
  }

}
