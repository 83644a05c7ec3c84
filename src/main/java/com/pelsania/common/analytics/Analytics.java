/*
 * Sends screen views and events to Google Analytics through one shared tracker held in static
 * state. init must run before any tracking call, because appAnalytics is used without a null
 * check. trackScreen records a screen only when it differs from currentScreen, then clears
 * atLeastOneActionInScreen, so trackFirstAction sends AT_LEAST_ONE_ACTION at most once per screen
 * visit. Enum-based track calls send the lower-cased screen and action names as category and
 * action, while qTrack passes free strings straight through.
 */
package com.pelsania.common.analytics;

import android.annotation.SuppressLint;
import android.content.Context;

import com.pelsania.common.log.Log;
import com.pelsania.common.utils.DebugUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

public class Analytics {

    public static String PROPERTY_ID = "UA-00000000-2";
    public static String DEBUG_PROPERTY_ID = "UA-00000000-4";
    static boolean DLOG = DebugUtils.DLOG_DEFAULT;
    /**
     * Cleared by each screen change and set once the first action on that screen is reported.
     */
    public static boolean atLeastOneActionInScreen = false;
    public static AppAnalytics appAnalytics;
    /**
     * Last screen sent; it is the default category for track(Action...) and is used to skip
     * repeated screen hits.
     */
    public static Screen currentScreen;

    public enum Screen {
        MAIN_PERSONAL, MAIN_HOT, MAIN_NOW, CATEGORY_VIEW, CALENDAR_VIEW, SETTING_CALENDAR, SETTING_INTEREST, SETTING_OTHER, EVENT_DETAIL, ABOUT, MESSAGES, _last_unused
    }

    public enum Action {
        CREATE_EVENT,
        SETTINGS,
        MESSAGES,

        LIKE,
        UNDO_LIKE,
        JOIN,
        UNDO_JOIN,
        SHARE,
        OPEN_ANDROID_EVENT,
        OPEN_EVENT,
        OPEN_CATEGORY,
        OPEN_CALENDAR,

        CREATE_CALENDAR_EVENT,
        FOLLOW_CATEGORY,
        UNFOLLOW_CATEGORY,
        CHANGE_DATE,

        ABOUT,
        DISCONNECT,

        AT_LEAST_ONE_ACTION,
        _last_unused
    }

    public static class AppAnalytics {
        Tracker tracker;
        private final String LOG_TAG = Log.tag("Analytics");

        /**
         * The tracker reads PROPERTY_ID once here, so changing that field later does not affect an
         * existing instance.
         */
        public AppAnalytics(Context context) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            tracker = analytics.newTracker(PROPERTY_ID);
        }

        public void trackScreen(String screenName) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.AppViewBuilder().build());

            if (DLOG) Log.i(LOG_TAG, "screen: " + screenName);
        }

        public void track(String category, String action, String label, Long value) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                // A null value is printed as "null" by %d rather than throwing.
                Log.d(LOG_TAG, String.format("Tracking %s/%s/%s/%d",
                        category, action, label, value));
            }

            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
            eventBuilder.setCategory(category).setAction(action).setLabel(label);

            // The value is optional; when it is null, the event is sent without one.
            if (value != null) {
                eventBuilder.setValue(value);
            }

            tracker.send(eventBuilder.build());

            if (DLOG) Log.i(LOG_TAG, "event: " + category + " " + action + " " + (label == null ?
                    "" : label) + " " + (value == null ? "" : value));
        }

    }

    @SuppressLint("DefaultLocale")
    private static String actionName(Action action) {
        return action.toString().toLowerCase(Locale.ROOT);
    }

    public static void track(Screen screen, Action action, String label) {
        // Before any screen is tracked, currentScreen is null, so calls routed through
        // track(Action...) are dropped silently.
        if (screen == null || action == null)
            return;
        appAnalytics.track(screenName(screen), actionName(action), label, null);
    }

    public static void track(Action action, String label) {
        track(currentScreen, action, label);
    }

    public static void track(Action action) {
        track(action, null);
    }

    public static AppAnalytics init(Context context) {
        // Only the first context is used; later calls return the existing instance.
        if (appAnalytics == null) {
            appAnalytics = new AppAnalytics(context);
        }
        return appAnalytics;
    }

    public static void qTrack(String category, String action) {
        // The cast selects the String-label overload, since a bare null would be ambiguous between
        // the String and Long versions.
        qTrack(category, action, (String) null);
    }

    public static void qTrack(String category, String action, int value) {
        // The int is boxed to Long so it travels as the event value, not as a label.
        qTrack(category, action, Long.valueOf(value));
    }

    private static void qTrack(String category, String action, Long value) {
        qTrack(category, action, null, value);
    }

    public static void qTrack(String category, String action, String label) {
        qTrack(category, action, label, null);
    }

    private static void qTrack(String category, String action, String label, Long value) {
        appAnalytics.track(category, action, label, value);
    }

    public static void trackScreen(Screen screen) {
        // Re-entering the same screen sends nothing and keeps the first-action flag as it was.
        if (screen != null && screen != currentScreen) {
            trackScreen(screenName(screen));
            currentScreen = screen;
            atLeastOneActionInScreen = false;
        }
    }

    public static void trackFirstAction() {
        // With no current screen there is no category, so nothing is sent and the flag stays
        // false.
        if (currentScreen != null && !atLeastOneActionInScreen) {
            track(Action.AT_LEAST_ONE_ACTION);
            atLeastOneActionInScreen = true;
        }
    }

    private static void trackScreen(String screenName) {
        appAnalytics.trackScreen(screenName);
    }

    @SuppressLint("DefaultLocale")
    private static String screenName(Screen screen) {
        // MAIN_HOT becomes "main_hot", lowered with the same locale rule as action names.
        return screen.toString().toLowerCase(Locale.ROOT);
    }
}
