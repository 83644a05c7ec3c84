/*
 * Robolectric tests of the app's content provider and the helpers built on it, all working through
 * the application's ContentResolver. Rows are written and read through table and row URIs,
 * CronoOperations batches, and the EventDb, CategoryDb, UserDb and ClientUser helpers, and each
 * test then checks the resulting rows directly with queries. Other tests cover the purge of old
 * events, the clearing of all user data, change notifications on the root URI, and
 * PelsaniaDatabase.onUpgrade run on a small schema built by hand. The only state the tests share
 * is the resolver set in setUp.
 */
package com.pelsania.sync.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.pelsania.cloud.pelsania.model.Category;
import com.pelsania.cloud.pelsania.model.PelsaniaEvent;
import com.pelsania.cloud.pelsania.model.UserInfo;
import com.pelsania.sync.SyncTools;
import com.pelsania.sync.batch.CronoOperations;
import com.pelsania.sync.dbitems.CategoryDb;
import com.pelsania.sync.dbitems.EventDb;
import com.pelsania.sync.dbitems.UserDb;
import com.pelsania.sync.user.ClientUser;
import com.google.api.client.util.DateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Title and description are built from the id, so id "a" gives "Event a" and "About a"; start
     * and end are epoch milliseconds, and the revision is always "1".
     */
    static PelsaniaEvent event(String id, long start, long end, String... categories) {
        return new PelsaniaEvent().setId(id).setTitle("Event " + id).setDescription("About " + id)
                .setStartDate(new DateTime(start)).setEndDate(new DateTime(end)).setRevNum("1")
                .setCategories(Arrays.asList(categories));
    }

    private int count(Uri uri, String selection, String... args) {
        // Passes null selection args when none are given, and returns the number of rows matched.
        Cursor cursor = mResolver.query(uri, null, selection, args.length == 0 ? null : args, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void eachTableServesInsertQueryUpdateAndDeleteByTableAndRowUri() {
        // Each row pairs a table's content URI with a text column that is used to tell its rows
        // apart.
        Object[][] tables = {
                {PelsaniaContract.Users.CONTENT_URI, PelsaniaContract.Users.COMMON_ACCOUNT_NAME},
                {PelsaniaContract.Friends.CONTENT_URI, PelsaniaContract.Friends.CONTACT_DISPLAYNAME},
                {PelsaniaContract.Events.CONTENT_URI, PelsaniaContract.Events.TITLE},
                {PelsaniaContract.Categories.CONTENT_URI, PelsaniaContract.Categories.NAME},
                {PelsaniaContract.Keywords.CONTENT_URI, PelsaniaContract.Keywords.SYNC_ID},
        };
        for (Object[] table : tables) {
            Uri uri = (Uri) table[0];
            String column = (String) table[1];
            ContentValues values = new ContentValues();
            values.put(column, "first");
            Uri first = mResolver.insert(uri, values);
            values.put(column, "second");
            Uri second = mResolver.insert(uri, values);
            // An insert returns the table URI with the new row's id appended.
            assertEquals(uri + "/" + ContentUris.parseId(first), first.toString());
            assertEquals(2, count(uri, null));

            Cursor row = mResolver.query(second, new String[]{column}, null, null, null);
            assertTrue(row.moveToFirst());
            assertEquals("second", row.getString(0));
            // A row URI returns that one row only.
            assertEquals(1, row.getCount());
            row.close();

            values.put(column, "changed");
            // An update by row URI touches only that row, so exactly one row now reads "changed".
            assertEquals(1, mResolver.update(first, values, null, null));
            assertEquals(2, count(uri, column + "=? OR " + column + "=?", "changed", "second"));
            // On a row URI a selection narrows the match further: first now holds "changed", so
            // "second" matches nothing and 0 rows are updated.
            assertEquals(0, mResolver.update(first, values, column + "=?", new String[]{"second"}));
            // The OR matches first's "changed", so 1 row is updated.
            assertEquals(1, mResolver.update(first, values, column + "=? OR " + column + "=?", new String[]{"changed", "second"}));

            assertEquals(1, mResolver.delete(second, null, null));
            // After second is deleted by its row URI, the table URI with no selection deletes the
            // one row left.
            assertEquals(1, mResolver.delete(uri, null, null));
            assertEquals(0, count(uri, null));
        }
    }

    @Test
    public void eventSyncerBatchesLandWhole() throws Exception {
        CronoOperations operations = new CronoOperations();
        long now = System.currentTimeMillis();
        operations.addOperation(EventDb.createInsertEventOperation(event("a", now, now + DAY, "prs"), false));
        operations.addOperation(EventDb.createInsertEventOperation(event("b", now, now + DAY, "prs"), false));
        assertTrue(operations.applyBatch(mResolver));
        assertEquals(2, count(PelsaniaContract.Events.CONTENT_URI, null));

        CronoOperations failing = new CronoOperations();
        failing.addOperation(EventDb.createInsertEventOperation(event("c", now, now + DAY, "prs"), false));
        // An insert into a path under the root URI that names no table.
        failing.addOperation(android.content.ContentProviderOperation
                .newInsert(Uri.withAppendedPath(PelsaniaContract.CONTENT_URI, "Unknown")).build());
        // The failure may come out as IllegalArgumentException, which is caught; the count
        // afterwards is what is checked.
        try {
            failing.applyBatch(mResolver);
        } catch (IllegalArgumentException expected) {
            // the unknown table fails the batch
        }
        // Event c must be missing, so a batch is applied either whole or not at all.
        assertEquals("a failed batch leaves nothing behind", 2, count(PelsaniaContract.Events.CONTENT_URI, null));
    }

    @Test
    public void aCategorysEventsAreThoseNamingItWhole() {
        long now = System.currentTimeMillis();
        EventDb.insertEvent(mResolver, event("a", now, now + DAY, "sport", "1"), false);
        EventDb.insertEvent(mResolver, event("b", now, now + DAY, "12"), false);
        // Event a names "sport" and "1", and event b names "12"; asking for "1" finds only a, so a
        // category id has to match whole, not as part of "12".
        Cursor cursor = EventDb.readEventsInCategory(mResolver, new String[]{"syncid"}, now - DAY, now + 2 * DAY, "1");
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void theClientUserIsSavedReadBackAndFlushesOnlyWhatChanged() {
        assertNull(ClientUser.getUser(mResolver));
        ClientUser created = ClientUser.getOrCreateUser(mResolver, "ann@example.org", false);
        // A second call with the same name returns the same row, so one user row exists.
        ClientUser same = ClientUser.getOrCreateUser(mResolver, "ann@example.org", false);
        assertEquals(created.getId(), same.getId());
        assertEquals(1, count(PelsaniaContract.Users.CONTENT_URI, null));

        // These changes are only held in memory until the next flush.
        same.setEvent_SyncStatus(PelsaniaContract.Users.SyncStatus.INCREMENTAL_SYNC.name());
        same.setCategory_LastSync_RevNum(12L);
        // Written by the user syncer between two flushes: a flush must not overwrite it.
        UserDb.updateUser(mResolver, new UserInfo().setRevNum("7"), same);
        // The first flush writes the one changed row; the second finds nothing changed and writes
        // none.
        assertEquals(1, same.flush(mResolver));
        assertEquals(0, same.flush(mResolver));

        ClientUser read = ClientUser.getUser(mResolver);
        assertEquals("ann@example.org", read.getCommonAccountName());
        assertEquals(PelsaniaContract.Users.SyncStatus.INCREMENTAL_SYNC, read.getEventSyncStatus());
        assertEquals(Long.valueOf(12), read.getCategory_LastSync_RevNum());
        // The user revision 7 written by updateUser survives the flush.
        assertEquals(Long.valueOf(7), read.getUser_LastSync_RevNum());
        // The category status was never set, so it reads back as FIRST_FULL_SYNC.
        assertEquals(PelsaniaContract.Users.SyncStatus.FIRST_FULL_SYNC, read.getCategorySyncStatus());
    }

    @Test
    public void followedCategoriesAreReadBack() {
        for (String id : new String[]{"prs", "prs/music", "sport"}) {
            // Three categories, none of them followed when inserted.
            CategoryDb.insertCategory(mResolver, new Category().setId(id).setName(id).setType("category").setOrder(1L), false);
        }
        CategoryDb.updateCategoryFollow(mResolver, "prs/music", true, true);
        CategoryDb.updateCategoryFollow(mResolver, "sport", true, true);
        // Sport is followed and then unfollowed, leaving prs/music as the only follow.
        CategoryDb.updateCategoryFollow(mResolver, "sport", false, true);
        assertEquals(Arrays.asList("prs/music"), CategoryDb.getFollowingCategories(mResolver));
    }

    @Test
    public void thePurgeRemovesOldEventsThatAreNeitherLikedNorJoined() {
        long now = System.currentTimeMillis();
        // Three events ended 59 days ago, and one ended a day ago.
        EventDb.insertEvent(mResolver, event("old", now - 60 * DAY, now - 59 * DAY), false);
        long liked = EventDb.insertEvent(mResolver, event("liked", now - 60 * DAY, now - 59 * DAY), false);
        long joined = EventDb.insertEvent(mResolver, event("joined", now - 60 * DAY, now - 59 * DAY), false);
        EventDb.insertEvent(mResolver, event("recent", now - 2 * DAY, now - DAY), false);
        EventDb.updateLike(mResolver, liked, true, 1);
        EventDb.updateJoin(mResolver, joined, true, 1);

        // With a 30-day limit only "old" goes: liked and joined stay because of their flags, and
        // recent because of its date; one row is removed.
        assertEquals(1, EventDb.purgeOldInactiveEvents(mResolver, 30));
        // Sorted by syncid, so the remaining ids come back in alphabetical order.
        Cursor cursor = mResolver.query(PelsaniaContract.Events.CONTENT_URI, new String[]{"syncid"}, null, null, "syncid");
        StringBuilder left = new StringBuilder();
        while (cursor.moveToNext()) {
            left.append(cursor.getString(0)).append(' ');
        }
        cursor.close();
        assertEquals("joined liked recent ", left.toString());
    }

    @Test
    public void removingAllUserDataClearsTheStore() {
        ClientUser.getOrCreateUser(mResolver, "ann@example.org", false);
        long now = System.currentTimeMillis();
        EventDb.insertEvent(mResolver, event("a", now, now + DAY), false);
        ContentValues friend = new ContentValues();
        friend.put(PelsaniaContract.Friends.CONTACT_DISPLAYNAME, "Bob");
        mResolver.insert(PelsaniaContract.Friends.CONTENT_URI, friend);

        // The user, event and friend rows written above all have to be gone afterwards.
        SyncTools.removeAllUserData(RuntimeEnvironment.getApplication());

        assertNull(ClientUser.getUser(mResolver));
        assertEquals(0, count(PelsaniaContract.Events.CONTENT_URI, null));
        assertEquals(0, count(PelsaniaContract.Friends.CONTENT_URI, null));
    }

    @Test
    public void changesNotifyTheRootUriUnlessTheUriSaysNoChangeNotification() {
        final int[] changes = {0};
        // With descendants set to true, a change under any table's URI below the root counts.
        mResolver.registerContentObserver(PelsaniaContract.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        ContentValues values = new ContentValues();
        values.put(PelsaniaContract.Categories.NAME, "silent");
        // getUri with false gives a URI that turns notification off, so this insert must not be
        // heard.
        mResolver.insert(SyncTools.getUri(PelsaniaContract.Categories.CONTENT_URI, false), values);
        // Runs pending main-looper tasks so that any notification has arrived before the count is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(0, changes[0]);

        values.put(PelsaniaContract.Categories.NAME, "heard");
        mResolver.insert(PelsaniaContract.Categories.CONTENT_URI, values);
        ShadowLooper.idleMainLooper();
        assertEquals(1, changes[0]);

        // An update that changes no row notifies nobody.
        mResolver.update(PelsaniaContract.Categories.CONTENT_URI, values, "name=?", new String[]{"nothing"});
        // The count stays at 1, since an update that matched no row sends nothing.
        ShadowLooper.idleMainLooper();
        assertEquals(1, changes[0]);
    }

    @Test
    public void aVersion13DatabaseIsMigratedAndAnOlderOneRebuilt() {
        // The helper is used only for onUpgrade, which runs here on a database built by hand.
        PelsaniaDatabase helper = new PelsaniaDatabase(RuntimeEnvironment.getApplication(), null);
        // An in-memory database holding just enough of the old schema for the upgrade to act on.
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY AUTOINCREMENT, common_account_name TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, syncid TEXT, title TEXT)");
        db.execSQL("INSERT INTO events (syncid, title) VALUES (?, ?)", new Object[]{"kept", "Kept"});
        // From version 13 the rows are kept and the columns are added; the select fails if any
        // listed column is missing.
        helper.onUpgrade(db, 13, PelsaniaDatabase.DB_VERSION);
        Cursor cursor = db.rawQuery("SELECT title, keywords, hashtags, ticket_url, stat_event_saw_date FROM events", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Kept", cursor.getString(0));
        cursor.close();
        // A keywords table exists afterwards and is empty.
        assertFalse(db.rawQuery("SELECT * FROM keywords", null).moveToFirst());

        // From version 12 the tables are rebuilt: the kept row is gone, and categories gains a
        // catorder column.
        helper.onUpgrade(db, 12, PelsaniaDatabase.DB_VERSION);
        assertFalse("older versions start again empty", db.rawQuery("SELECT * FROM events", null).moveToFirst());
        assertNotNull(db.rawQuery("SELECT catorder FROM categories", null));
        db.close();
    }
}
