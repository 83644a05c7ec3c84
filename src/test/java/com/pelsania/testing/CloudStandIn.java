package com.pelsania.testing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;

import com.pelsania.cloud.pelsania.model.Category;
import com.pelsania.cloud.pelsania.model.PelsaniaEvent;
import com.pelsania.cloud.server.PelsaniaCloudServer;
import com.pelsania.services.api.PelsaniaApi;
import com.pelsania.services.utils.PelsaniaApiUtils;
import com.google.api.client.util.DateTime;
import com.pelsania.common.utils.AccountUtils;
import com.pelsania.services.CloudConstants;
import com.pelsania.services.utils.PelsaniaAccountUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Starts a fresh cloud stand-in for a test and points the app's settings at it, as a user of the
 * app would with the stand-in running. It also clears what the app keeps from an earlier test of
 * the same JVM (the cached default URLs and account manager).
 */
public final class CloudStandIn {
    private CloudStandIn() {
    }

    public static PelsaniaCloudServer start() throws Exception {
        PelsaniaCloudServer server = new PelsaniaCloudServer().start(0);
        pointAt(server.getRootUrl());
        return server;
    }

    /** Sets the root server URL setting, as a user of the app would. */
    public static void pointAt(String rootUrl) throws Exception {
        System.setProperty(CloudConstants.ROOT_SERVER_URL_SETTING, rootUrl);
        System.setProperty(CloudConstants.PUBLIC_ROOT_SERVER_URL_SETTING, rootUrl + "/public");
        clear(PelsaniaAccountUtils.class, "serverUrl");
        clear(PelsaniaAccountUtils.class, "serverPublicUrl");
        clear(AccountUtils.class, "_accountManager");
    }

    /**
     * Signs ann@example.org in as the first launch leaves her (account, user row, follows forced by
     * the first sync), syncs, and puts a phone calendar "Work" with the event "Dentist" tomorrow at
     * 10:00 on the device.
     */
    public static Account signedInAndSynced() throws Exception {
        return signedInAndSynced("ann@example.org");
    }

    public static Account signedInAndSynced(String name) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        org.robolectric.Robolectric.setupContentProvider(com.android.providers.calendar.CalendarProvider.class,
                android.provider.CalendarContract.AUTHORITY);
        Account ann = pelsaniaAccount(name);
        com.pelsania.sync.user.ClientUser.getOrCreateUser(context.getContentResolver(), ann.name, true);
        com.pelsania.cronoapp.prefs.Prefs.setFirstLaunchSequenceFinished(context, true);
        if (!com.pelsania.sync.PelsaniaSyncAdapter.performSync(context, ann, true, true, true, true, false).success()) {
            throw new AssertionError("sync failed");
        }
        android.content.ContentValues calendar = new android.content.ContentValues();
        calendar.put("calendar_displayName", "Work");
        calendar.put("account_name", ann.name);
        calendar.put("calendar_color", 0xFF00897B);
        long calendarId = android.content.ContentUris.parseId(context.getContentResolver().insert(
                android.provider.CalendarContract.Calendars.CONTENT_URI, calendar));
        java.util.Calendar tomorrow = java.util.Calendar.getInstance();
        tomorrow.add(java.util.Calendar.DAY_OF_YEAR, 1);
        tomorrow.set(java.util.Calendar.HOUR_OF_DAY, 10);
        tomorrow.set(java.util.Calendar.MINUTE, 0);
        android.content.ContentValues event = new android.content.ContentValues();
        event.put("calendar_id", calendarId);
        event.put("title", "Dentist");
        event.put("dtstart", tomorrow.getTimeInMillis());
        event.put("dtend", tomorrow.getTimeInMillis() + HOUR);
        context.getContentResolver().insert(android.provider.CalendarContract.Events.CONTENT_URI, event);
        return ann;
    }

    /** Builds and shows the activity that the given one started last, as Android would. */
    public static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        android.content.Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a zone of the activity as a finger does: down, then up. */
    public static void touch(android.app.Activity activity, int id) {
        android.view.View zone = activity.findViewById(id);
        zone.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        zone.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The store's row id of the event with that title. */
    public static long localId(String title) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                com.pelsania.sync.provider.PelsaniaContract.Events.CONTENT_URI, new String[]{"_id"}, "title=?", new String[]{title}, null);
        if (!cursor.moveToFirst()) {
            throw new AssertionError("no event " + title);
        }
        long id = cursor.getLong(0);
        cursor.close();
        return id;
    }

    /** Waits until no thread whose name starts so is alive. */
    public static void waitForThreadsToEnd(final String name) throws Exception {
        waitFor(() -> {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().startsWith(name)) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Lets background tasks run and their results reach the main thread, until done holds. */
    public static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    public static final long HOUR = 60L * 60 * 1000;

    /**
     * What the tests find on the server, put there through the API by an editor: the default
     * community "prs" with the sub-category "prs/music", the community "oth" with "oth/jazz", and
     * the plain categories "sport" and "arts". Each category but "arts" has one event that runs
     * now ("X now") and one that starts in two days ("X soon").
     */
    public static PelsaniaApi populate() throws Exception {
        PelsaniaApi editor = api("editor@example.org");
        long order = 0;
        for (String[] c : new String[][]{{"prs", "Pelsania", "community"}, {"prs/music", "Music", "category"},
                {"oth", "Other town", "community"}, {"oth/jazz", "Jazz", "category"},
                {"sport", "Sport", "category"}, {"arts", "Arts", "category"}}) {
            editor.insertCategory(new Category().setId(c[0]).setName(c[1]).setType(c[2]).setOrder(++order));
        }
        long now = System.currentTimeMillis();
        for (String category : new String[]{"prs/music", "oth/jazz", "sport"}) {
            editor.insertEvent(event(category + " now", now - HOUR, now + 2 * HOUR, category));
            editor.insertEvent(event(category + " soon", now + 48 * HOUR, now + 50 * HOUR, category));
        }
        return editor;
    }

    public static PelsaniaEvent event(String title, long start, long end, String... categories) {
        return new PelsaniaEvent().setTitle(title).setDescription("All about " + title)
                .setStartDate(new DateTime(start)).setEndDate(new DateTime(end))
                .setPublishDates(Arrays.asList(new DateTime(Math.min(start, System.currentTimeMillis()) - 24 * HOUR)))
                .setCategories(Arrays.asList(categories)).setLocation("Town hall")
                .setImageUrl(System.getProperty(CloudConstants.ROOT_SERVER_URL_SETTING) + "/images/" + title.replace(' ', '_') + ".png");
    }

    /** The cloud API as the owner of that Google account calls it. */
    public static PelsaniaApi api(String name) {
        return PelsaniaApiUtils.createCloudPelsaniaApi(RuntimeEnvironment.getApplication(), googleAccount(name));
    }

    /** The app's own account, as AuthenticatorActivity leaves it, with the device's Google account. */
    public static Account pelsaniaAccount(String name) {
        Account account = googleAccount(name);
        android.os.Bundle userData = new android.os.Bundle();
        PelsaniaAccountUtils.putRootServerUrl(userData, System.getProperty(CloudConstants.ROOT_SERVER_URL_SETTING));
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(account, null, userData);
        return account;
    }

    /** Puts a Google account on the device and returns the app's account of the same name. */
    public static Account googleAccount(String name) {
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(AccountManager.get(context)).addAccount(new Account(name, "com.google"));
        return new Account(name, PelsaniaAccountUtils.getAccountType(context));
    }
}
