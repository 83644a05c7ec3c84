/*
 * Routes tagged log calls either to android.util.Log or to a content provider that stores apps,
 * tags with per-tag levels, and messages. The static d/e/i/v/w methods go through getImpl, which
 * uses the implementation chosen once by initLogger or falls back to the Android one. initLogger
 * acts only after setLogOnRelease has turned logging on. With a non-ANDROID mode it loads this
 * package's app and tag rows from the provider and watches the tags for changes, dropping back to
 * Android logging if the provider query fails. Levels compare numerically: a message passes when
 * its level is at least the tag's level.
 */
package com.pelsania.common.log;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Log with database persistent extensions.
 *
 * Database contains enabled loggers and their levels.
 * By default no logging is enabled.
 * If logger is not found in the database then default logging level is used.
 * If logger is already in db then app gets logging level from db.
 *
 * - Named logger should be used
 * - In production there is no logging by default.
 * - To override default log level right Mode must be set.
 * - Loggers and their levels can be set in the com.pelsania.logs provider, if it is available.
 *
 */
public class Log {

    /**
     * VERBOSE through ASSERT carry android.util.Log's values, since they are passed straight to
     * println and isLoggable; NONE lies above every real level, so a tag set to it passes nothing,
     * and ALL lies below every one.
     */
    public static final int NONE = 8;
    public static final int ASSERT = 7;
    public static final int ERROR = 6;
    public static final int WARN = 5;
    public static final int INFO = 4;
    public static final int DEBUG = 3;
    public static final int VERBOSE = 2;
    public static final int ALL = 0;

    /**
     * Level given to tags first seen through log or isLoggable; it is mutable, and a change
     * affects only tags created afterwards.
     */
    public static int DEFAULT_LEVEL = INFO;

    public static final int[] LEVELS = { ALL, VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, NONE };

    public static DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

    /**
     * Gate for the public isLoggable and for initLogger; false until setLogOnRelease runs.
     */
    static boolean isLogsEnabled() {
        return sLogOnRelease;
    }

    public enum Mode {
        // always write to db and output to Android logs too
        DEFAULT,
        // tag levels come from db, messages go only to Android logs
        HYBRID,
        // use only Android logs
        ANDROID,
    }

    /**
     * Set at most once by initLogger; stays null while logging is off or when no context was
     * given.
     */
    static LogImpl sImpl;

    static LogImpl sAndroidImpl;

    private static boolean sLogOnRelease = false;

    public interface Logger {
    }

    static interface LogImpl extends Logger {

        public boolean isLoggable(String tag, int level);

        public void log(String text, int level, String msg, Throwable exc);

        public void clear();

        public void setLoggable(String tag, int level);

    }

    public static Logger initLogger(Context context, Mode mode) {
        // Once sImpl is set, later calls keep it whatever mode they pass; calls made before
        // setLogOnRelease do nothing and return null.
        if (sImpl == null && isLogsEnabled()) {
            if (context == null) {
                sImpl = null;
            } else {
                if (mode == Mode.ANDROID) {
                    sImpl = getAndroidLogImpl();
                } else {
                    // initApp fails when the provider query returns no cursor, such as when no
                    // provider holds the authority, and Android logging is then used instead.
                    ProviderLogImpl impl = new ProviderLogImpl(context, mode);
                    if (impl.initApp()) {
                        sImpl = impl;
                    } else {
                        sImpl = getAndroidLogImpl();
                    }
                }
            }
        }
        return sImpl;
    }

    public static void init(Context context) {
        initLogger(context, Mode.DEFAULT);
    }

    public static void initTest(Context context) {
        initLogger(context, Mode.HYBRID);
    }

    /**
     * Uses sImpl directly, without the getImpl fallback, so initLogger must have produced an
     * implementation first.
     */
    public static void clear() {
        sImpl.clear();
    }

    static LogImpl getAndroidLogImpl() {
        if (sAndroidImpl == null) {
            sAndroidImpl = new AndroidLogImpl();
        }
        return sAndroidImpl;
    }

    /**
     * With no initialized implementation, calls still reach android.util.Log through the shared
     * Android instance.
     */
    static LogImpl getImpl() {
        return sImpl == null ? getAndroidLogImpl() : sImpl;
    }

    static class Utils {
        static String nonNull(String text) {
            return text == null ? "" : text;
        }
    }

    /**
     * Writes through android.util.Log.println; levels set with setLoggable take precedence over
     * the system's per-tag setting.
     */
    static class AndroidLogImpl implements LogImpl {

        private Map<String, Integer> mLoggableMap;

        @Override
        public void log(String text, int level, String msg, Throwable exc) {
            // An exception is written as the message, then its toString, then one "  at" line per
            // stack frame, all at the same level and tag.
            if (exc != null) {
                android.util.Log.println(level, text, Utils.nonNull(msg));
                android.util.Log.println(level, text, exc.toString());
                for (StackTraceElement el : exc.getStackTrace()) {
                    android.util.Log.println(level, text, "  at " + el.toString());
                }

            } else {
                android.util.Log.println(level, text, Utils.nonNull(msg));
            }
        }

        @Override
        public boolean isLoggable(String tag, int level) {
            // Example: after setLoggable("crnmNet", WARN), a DEBUG (3) check is refused and ERROR
            // (6) passes, whatever the system setting says.
            if (mLoggableMap != null) {
                Integer loggable = mLoggableMap.get(tag);
                if (loggable != null) {
                    return level >= loggable;
                }
            }
            return android.util.Log.isLoggable(tag, level);
        }

        @Override
        public void clear() {
            // no ops
        }

        @Override
        public void setLoggable(String tag, int level) {
            if (mLoggableMap == null) {
                mLoggableMap = new HashMap<String, Integer>();
            }
            mLoggableMap.put(tag, level);
        }
    }

    /**
     * Keeps an in-memory map from tag name to row id and level for this app's row in the provider;
     * tag rows are inserted on first use, and the map is rebuilt whenever the tags URI reports a
     * change.
     */
    static class ProviderLogImpl implements LogImpl {

        public static final String SCHEME = "content://";
        public static final String AUTHORITY = "com.pelsania.logs";
        public static final String APPS_CONTENT_PATH = "apps";
        public static final String LOGS_CONTENT_PATH = "logs";
        public static final String TAGS_CONTENT_PATH = "tags";

        public static final Uri LOGS_CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
                + "/" + LOGS_CONTENT_PATH);
        public static final Uri APPS_CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
                + "/" + APPS_CONTENT_PATH);
        public static final Uri TAGS_CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
                + "/" + TAGS_CONTENT_PATH);

        public static final String LOG_TAG_ID = "tagId";
        public static final String MSG = "msg";
        public static final String LEVEL = "level";

        public static final String APP_ID = "ap_id";
        public static final String APP_PACKAGE_NAME = "ap_package";

        public static final String TAG_ID = "tg_id";
        public static final String TAG_APP_ID = "tg_appId";
        public static final String TAG_TEXT = "tg_tag";
        public static final String TAG_LEVEL = "tg_level";

        Map<String, TagInfo> mTagsInfos;
        Handler handler = new Handler();

        /**
         * Registered by initApp on the tags URI; a change not reported as a self change reloads
         * all tags and replaces the cached levels, while self changes are only logged.
         */
        ContentObserver observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                handleChanges(selfChange, null);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                handleChanges(selfChange, uri);
            }

            private void handleChanges(boolean selfChange, Uri uri) {
                // Goes to android.util.Log directly rather than through the provider.
                getAndroidLogImpl().log(TAG, INFO, "# selfChange " + selfChange + " uri " + uri, null);
                if (!selfChange) {
                    // reload all tags
                    loadTags();
                }
            }
        };

        /**
         * -1 means no app row is known, both before loadTags and after clear();
         * findOrCreateTagInfo reloads when it sees this value.
         */
        long mAppId = -1;
        Context mContext;
        ContentResolver mContentResolver;
        Mode mMode;

        /**
         * Keeps the application context, so the instance holds no reference to a shorter-lived
         * one; the Handler field is built on the constructing thread's Looper.
         */
        private ProviderLogImpl(Context context, Mode mode) {
            mContext = context.getApplicationContext();
            mContentResolver = mContext.getContentResolver();
            mMode = mode;
        }

        Context getContext() {
            return mContext;
        }

        static class TagInfo {
            String tag;
            long id;
            int level;

            public TagInfo(String tag, long id, int level) {
                this.tag = tag;
                this.id = id;
                this.level = level;
            }

            @Override
            public String toString() {
                return tag + " " + levelName(level) + " " + level + " (" + id + ")";

            }
        }

        /**
         * Only DEFAULT mode stores the message, as a row holding the text with the exception's
         * lines appended, the level and the tag's row id, and it also sends the entry to
         * android.util.Log; HYBRID and ANDROID only write to android.util.Log. No level check is
         * done here.
         */
        private void insertMsg(TagInfo tagInfo, int level, String msg, Throwable exc) {
            switch (mMode) {
                case DEFAULT:
                    ContentValues cv = new ContentValues();
                    // Example: "load failed" with an IOException becomes "load failed", the
                    // exception's toString on the next line, then one "  at ..." line per frame.
                    if (exc != null) {
                        final StringBuilder sb = new StringBuilder(1000);
                        sb.append(msg);
                        sb.append('\n');
                        sb.append(exc.toString());
                        for (StackTraceElement el : exc.getStackTrace()) {
                            sb.append('\n');
                            sb.append("  at " + el.toString());
                        }
                        msg = sb.toString();
                    }
                    cv.put(MSG, msg);
                    cv.put(LEVEL, level);
                    cv.put(LOG_TAG_ID, tagInfo.id);
                    mContentResolver.insert(LOGS_CONTENT_URI, cv);
                    getAndroidLogImpl().log(tagInfo.tag, level, msg, exc);
                    break;
                case HYBRID:
                case ANDROID:
                    getAndroidLogImpl().log(tagInfo.tag, level, msg, exc);
                    break;
            }
        }

        /**
         * Returns the cached entry, or inserts a tag row with suggestedDefaultLevel under mAppId,
         * caches it and writes a WARN notice through insertMsg whatever that tag's level is.
         * Because isLoggable calls this too, merely checking a new tag creates its row.
         */
        TagInfo findOrCreateTagInfo(String tag, int suggestedDefaultLevel) {
            // After clear(), the app record is made again first, so a new tag row gets its id.
            if (mAppId == -1) {
                initApp();
            }
            TagInfo tagInfo = mTagsInfos.get(tag);
            if (tagInfo == null) {
                // Here suggestedDefaultLevel is used!!!
                ContentValues newTagValues = new ContentValues();
                newTagValues.put(TAG_APP_ID, mAppId);
                newTagValues.put(TAG_TEXT, tag);
                newTagValues.put(TAG_LEVEL, suggestedDefaultLevel);
                Uri insertedTagUri = mContentResolver.insert(TAGS_CONTENT_URI, newTagValues);
                // The new row id is read from the last segment of the URI returned by the insert.
                long id = ContentUris.parseId(insertedTagUri);
                tagInfo =new TagInfo(tag, id, suggestedDefaultLevel);
                mTagsInfos.put(tag, tagInfo);
                insertMsg(tagInfo, WARN, "# new log tag detected: " + tag, null);
            }
            return tagInfo;
        }

        @Override
        public void log(String text, int level, String msg, Throwable exc) {
            // After clear() resets mAppId, findOrCreateTagInfo re-creates the app record and reloads
            // the tags.
            TagInfo tagInfo = findOrCreateTagInfo(text, DEFAULT_LEVEL);
            insertMsg(tagInfo, level, msg, exc);
        }

        /**
         * Returns false only when the app query yields no cursor. Otherwise it leaves one app row
         * for this package, keeping the first found, deleting any others or inserting one if none
         * exist, and rebuilds mTagsInfos from that app's tag rows.
         */
        private boolean loadTags() {
            boolean result = false;
            String packageName = AppVersionInfo.getPackageName(getContext());
            Cursor cursor = mContentResolver.query(APPS_CONTENT_URI, new String[]{APP_ID }, APP_PACKAGE_NAME + " = ?", new String[]{ packageName }, null);
            if (cursor != null) {
                try {
                    boolean exists = false;
                    if (cursor.moveToFirst()) {
                        exists = true;
                        mAppId = cursor.getLong(0);
                        // there should be only one app record in db, but if not delete redundant one
                        while (cursor.moveToNext()) {
                            // delete redundant record from db
                            mContentResolver.delete(ContentUris.withAppendedId(APPS_CONTENT_URI, cursor.getLong(0)), null, null);
                        }
                    }
                    // Closed here because the variable is reused for the tag query; the finally
                    // block closes whichever cursor it holds at that point.
                    cursor.close();
                    result = true;
                    if (!exists) {
                        ContentValues cv = new ContentValues();
                        cv.put(APP_PACKAGE_NAME, packageName);
                        mAppId = ContentUris.parseId(mContentResolver.insert(APPS_CONTENT_URI, cv));
                    }
                    // A fresh map, so levels changed only in memory by setLoggable are dropped on
                    // each reload.
                    mTagsInfos = new HashMap<String, TagInfo>();
                    cursor = mContentResolver.query(TAGS_CONTENT_URI, new String[]{TAG_ID, TAG_TEXT, TAG_LEVEL}
                            , TAG_APP_ID + " = " + mAppId, null, null);
                    while (cursor.moveToNext()) {
                        long tagRecordId = cursor.getLong(0);
                        String tag = cursor.getString(1);
                        int level = cursor.getInt(2);
                        TagInfo ti = mTagsInfos.get(tag);
                        if (ti != null) {
                            // duplicate tag record, the first one read is kept
                            mContentResolver.delete(
                                    ContentUris.withAppendedId(TAGS_CONTENT_URI, tagRecordId)
                                    , null, null);
                            continue;
                        }
                        ti = new TagInfo(tag, tagRecordId, level);
                        mTagsInfos.put(tag, ti);
                    }
                } finally {
                    cursor.close();
                }
            }
            return result;
        }

        /**
         * Returns loadTags' result, and the observer is registered only when loading succeeded.
         */
        public boolean initApp() {
            boolean result = false;
            if (loadTags()) {
                // Descendants are included, so changes to single tag rows also trigger a reload.
                // A run after clear() replaces the earlier registration rather than adding one.
                getContext().getContentResolver().unregisterContentObserver(observer);
                getContext().getContentResolver().registerContentObserver(TAGS_CONTENT_URI, true, observer);
                result = true;
            }
            return result;
        }

        @Override
        public void clear() {
            // Deletes this app's row by id. The cached tags stay, but mAppId set to -1 makes the
            // next findOrCreateTagInfo call initApp, which inserts a new app row and reloads the
            // tags for it.
            mContentResolver.delete(APPS_CONTENT_URI, APP_ID + " = " + mAppId, null);
            mAppId = -1;
        }

        /**
         * Stops the tag reloads by detaching the observer.
         */
        void close() {
            getContext().getContentResolver().unregisterContentObserver(observer);
        }

        /**
         * In DEFAULT and HYBRID the tag's cached level decides, and unknown tags are created at
         * DEFAULT_LEVEL; for a tag at INFO (4), a DEBUG (3) check fails and WARN (5) passes.
         * ANDROID defers to the Android implementation.
         */
        @Override
        public boolean isLoggable(String tag, int level) {
            switch (mMode) {
                case DEFAULT:
                case HYBRID:
                    TagInfo tagInfo = findOrCreateTagInfo(tag, DEFAULT_LEVEL);
                    if (tagInfo != null) {
                        return level >= tagInfo.level;
                    }
                    return level >= DEFAULT_LEVEL;
                case ANDROID:
                    return getAndroidLogImpl().isLoggable(tag, level);
            }
            return false;
        }

        /**
         * In DEFAULT and HYBRID an unknown tag is inserted with the given level; a known tag gets
         * only its cached level changed, while its stored row keeps the old level, so the next
         * reload brings the stored one back.
         */
        @Override
        public void setLoggable(String tag, int level) {
            switch (mMode) {
                case DEFAULT:
                case HYBRID:
                    TagInfo tagInfo = findOrCreateTagInfo(tag, level);
                    if (tagInfo.level != level) {
                        tagInfo.level = level;
                    }
                    break;
                case ANDROID:
                    getAndroidLogImpl().setLoggable(tag, level);
                    break;
            }
        }
    }

    /**
     * Values other than the eight constants come back as their number, so 1 gives "1"; null gives
     * null.
     */
    public static String levelName(Integer level) {
        if (level == null) {
            return null;
        }

        switch (level) {
            case NONE:
                return "NONE";
            case ASSERT:
                return "ASSERT";
            case ERROR:
                return "ERROR";
            case WARN:
                return "WARN";
            case INFO:
                return "INFO";
            case DEBUG:
                return "DEBUG";
            case VERBOSE:
                return "VERBOSE";
            case ALL:
                return "ALL";
            default:
                return level.toString();
        }
    }

    /**
     * Formats with the shared pattern and the default locale captured at class load:
     * year/month/day, then 24-hour time.
     */
    public static String getDateText(long millis) {
        return dateFormat.format(new Date(millis));
    }

    /**
     * Caches package data in statics filled by readAll; each getter calls readAll while its own
     * field still holds its initial value, null or -1.
     */
    public static class AppVersionInfo {

        private static String sPackageName;
        private static String sVersionName;
        private static int sRevisionNumber = -1;
        private static long sBuildDate = -1;
        private static String sUnknown = "Unknown";

        public static String getVersionName(Context context) {
            if (sVersionName == null) {
                readAll(context);
            }
            return sVersionName;
        }

        public static String getPackageName(Context context) {
            if (sPackageName == null) {
                readAll(context);
            }
            return sPackageName;
        }

        public static int getRevisionNumber(Context context) {
            if (sRevisionNumber == -1) {
                readAll(context);
            }
            return sRevisionNumber;
        }

        public static long getBuildDate(Context context) {
            // If the APK entry could not be read, the date stays -1 and every call reads all the
            // data again.
            if (sBuildDate == -1) {
                readAll(context);
            }
            return sBuildDate;
        }

        /**
         * Fills every field in one pass. Version name and revision are set to "Unknown" and 0
         * before the lookup, so they keep those values if the package is not found.
         */
        private static void readAll(Context context) {
            sVersionName = sUnknown;
            sRevisionNumber = 0;
            PackageManager pm = context.getPackageManager();
            try {
                sPackageName = context.getPackageName();
                PackageInfo pi = pm.getPackageInfo(sPackageName, 0);
                sVersionName = pi.versionName;
                sRevisionNumber = pi.versionCode;
                // a version name like 0.0.1 becomes 0.0-1
                if (sVersionName != null && sVersionName.length() > 2) {
                    // Only a single character after the last dot is changed: "1.2.10" stays as it
                    // is, because its second-to-last character is '1', not '.'.
                    int last = sVersionName.length() - 2;
                    if (sVersionName.charAt(last) == '.') {
                        sVersionName = sVersionName.substring(0, last)
                        + "-"
                        + sVersionName.substring(last + 1);
                    }
                }
                try {
                    ApplicationInfo ai = context.getPackageManager().getApplicationInfo(sPackageName, 0);
                    ZipFile zf = new ZipFile(ai.sourceDir);
                    // The build date is the timestamp of the classes.dex entry in the installed
                    // APK. A missing entry throws inside this try and is ignored; the file is
                    // closed either way.
                    try {
                        ZipEntry ze = zf.getEntry("classes.dex");
                        sBuildDate = ze.getTime();
                    } finally {
                        zf.close();
                    }
                } catch (Exception e) {
                    // do nothing
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // ignore everything, so methods result may be unknown
            }
        }
    }

    // ----------------------- static ------------------------------------------------------------------------------

    static String PREFIX = "crnm";

    /**
     * Evaluated during class initialization, while sLogOnRelease is still false, so tag() records
     * and logs nothing here; the value becomes "crnmLog" and a later setPrefix does not change it.
     */
    static String TAG = tag(PREFIX, "Log");
    /**
     * Tags already reported by tag(), so each new one is logged only once.
     */
    static Set<String> tags = new HashSet<String>();

    /**
     * Turns logging on for the process and writes a banner with package, version, revision and
     * build time. It must run before initLogger, which does nothing while logging is off; if it
     * runs first, the banner goes through getImpl's Android fallback.
     */
    @Deprecated
    public static final void setLogOnRelease(Context context) {
        sLogOnRelease = true;
        i(TAG, "##################################################################");
        i(TAG, "# Special debug build logs");
        i(TAG, "#   " + AppVersionInfo.getPackageName(context));
        i(TAG, "#   " + AppVersionInfo.getVersionName(context) + " (" + AppVersionInfo.getRevisionNumber(context) + " - built " + Log.getDateText(AppVersionInfo.getBuildDate(context)) + ")");
        i(TAG, "##################################################################");
    }

    /**
     * Ignored while logging is off.
     */
    @Deprecated
    public static final void setLoggable(String tag, int level) {
        if (isLogsEnabled()) {
            getImpl().setLoggable(tag, level);
        }
    }

    /**
     * Set the prefix used for tag names
     *
     * @param prefix
     */
    public static final void setPrefix(String prefix) {
        // Affects only tags built afterwards with tag(shortName).
        PREFIX = prefix;
    }

    /**
     * False for every tag and level until setLogOnRelease runs.
     */
    public static final boolean isLoggable(String tag, int level) {
        return isLogsEnabled() ? getImpl().isLoggable(tag, level) : false;
    }

    /**
     * Joins the two parts, so ("crnm", "Net") gives "crnmNet"; when DEBUG is enabled for the log's
     * own tag, each new result is logged once.
     */
    public final static String tag(String packageName, String shortName) {
        String tag = String.format("%s%s", packageName, shortName);
        if (isLoggable(TAG, DEBUG) && !tags.contains(tag)) {
            tags.add(tag);
            d(TAG, "Log tag: " + tag);
        }
        return tag;
    }

    public final static String tag(String shortName) {
        return tag(PREFIX, shortName);
    }

    /**
     * Unlike the four-argument form, this checks neither isLoggable nor isLogsEnabled, so
     * two-argument d/e/i/v/w calls always reach getImpl's implementation, the Android one when
     * none was initialized.
     */
    private static void log(String text, int level, String msg) {
        // need to be flexible here on whether need to log, and so isLoggable use callers if any
        getImpl().log(text, level, msg, null);
    }

    /**
     * Calls with an exception go out only when isLoggable passes, which also requires logging to
     * be turned on.
     */
    private static void log(String text, int level, String msg, Throwable exc) {
        if (isLoggable(text, level)) {
            getImpl().log(text, level, msg, exc);
        }
    }

    public static void d(String text, String msg) {
        log(text, DEBUG, msg);
    }

    public static void d(String text, String msg, Throwable exc) {
        log(text, DEBUG, msg, exc);
    }

    public static void e(String text, String msg) {
        log(text, ERROR, msg);
    }

    public static void e(String text, String msg, Throwable exc) {
        log(text, ERROR, msg, exc);
    }

    public static void i(String text, String msg) {
        log(text, INFO, msg);
    }

    public static void i(String text, String msg, Throwable exc) {
        log(text, INFO, msg, exc);
    }

    public static void v(String text, String msg) {
        log(text, VERBOSE, msg);
    }

    public static void v(String text, String msg, Throwable exc) {
        log(text, VERBOSE, msg, exc);
    }

    public static void w(String text, String msg) {
        log(text, WARN, msg);
    }

    public static void w(String text, String msg, Throwable exc) {
        log(text, WARN, msg, exc);
    }

    /**
     * The message is null here; the Android implementation prints it as an empty line before the
     * exception's lines.
     */
    public static void w(String text, Throwable exc) {
        log(text, WARN, null, exc);
    }

}
