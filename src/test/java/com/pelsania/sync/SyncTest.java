package com.pelsania.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.pelsania.cloud.pelsania.model.Category;
import com.pelsania.cloud.pelsania.model.EventAction;
import com.pelsania.cloud.pelsania.model.EventActiveInfo;
import com.pelsania.cloud.pelsania.model.PelsaniaEvent;
import com.pelsania.cloud.pelsania.model.SyncState;
import com.pelsania.cloud.server.PelsaniaCloudServer;
import com.pelsania.services.api.PelsaniaApi;
import com.pelsania.services.api.PelsaniaCloudException;
import com.pelsania.services.mock.MockPelsaniaApi;
import com.pelsania.sync.dbitems.CategoryDb;
import com.pelsania.sync.dbitems.EventDb;
import com.pelsania.sync.provider.PelsaniaContract;
import com.pelsania.sync.user.ClientUser;
import com.pelsania.testing.CloudStandIn;
import com.google.android.gms.auth.UserRecoverableAuthException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private PelsaniaCloudServer mServer;
    /**
     * The API returned by populate, used to read and change server data between syncs, for example
     * to find cloud ids or delete events.
     */
    private PelsaniaApi mEditor;
    private Context mContext;
    private ContentResolver mResolver;
    /**
     * Ann's Pelsania account, which every sync in these tests runs for.
     */
    private Account mAnn;

    @Before
    public void setUp() throws Exception {
        mServer = CloudStandIn.start();
        mEditor = CloudStandIn.populate();
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
        mAnn = CloudStandIn.pelsaniaAccount("ann@example.org");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Runs one sync as the system does: binds PelsaniaSyncService and asks its adapter to sync. */
    private void syncThroughTheService() throws Exception {
        // The action the system binds sync adapters with; onBind with it returns the adapter's
        // binder.
        Intent intent = new Intent("android.content.SyncAdapter");
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
                Robolectric.buildService(PelsaniaSyncService.class, intent).create().get().onBind(intent));
        // startSync returns before the sync is over, so the test waits on this latch, which
        // onFinished counts down.
        final CountDownLatch done = new CountDownLatch(1);
        // The adapter only takes orders from the system.
        org.robolectric.shadows.ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(android.content.SyncResult result) {
                done.countDown();
            }
        }, PelsaniaContract.AUTHORITY, mAnn, new Bundle());
        // Fails the test if onFinished has not come within 60 seconds.
        assertTrue("the sync ends", done.await(60, TimeUnit.SECONDS));
        // The adapter takes a new sync once its thread has gone.
        CloudStandIn.waitForThreadsToEnd("SyncAdapterThread");
    }

    private List<String> localEvents() {
        // Only the title column is read; the titles are sorted so comparisons do not depend on the
        // order of the store.
        Cursor cursor = EventDb.readAllEvents(mResolver, new String[]{"title"});
        List<String> titles = new ArrayList<String>();
        while (cursor.moveToNext()) {
            titles.add(cursor.getString(0));
        }
        cursor.close();
        Collections.sort(titles);
        return titles;
    }

    private String cloudId(String title) throws Exception {
        // Tries the ids "1", "2" and so on while getEvent returns an event, and returns the first
        // id whose title matches; getEvent is called twice for each id. If no id matches, it
        // throws an AssertionError carrying the title.
        for (int id = 1; mEditor.getEvent(Integer.toString(id)) != null; id++) {
            if (title.equals(mEditor.getEvent(Integer.toString(id)).getTitle())) {
                return Integer.toString(id);
            }
        }
        throw new AssertionError(title);
    }

    private static <T> List<T> sorted(List<T> list) {
        List<T> copy = new ArrayList<T>(list);
        // The copy leaves the caller's list untouched; the raw List cast lets Collections.sort
        // accept a T with no Comparable bound, so elements that cannot be compared fail at run
        // time.
        Collections.sort((List) copy);
        return copy;
    }

    @Test
    public void theSyncAdapterFillsTheStoreFromTheCloud() throws Exception {
        PelsaniaApi bob = CloudStandIn.api("bob@example.org");
        // Bob likes "sport now" on the server before ann's first sync, so the sync has to bring a
        // like count of 1 while ann's own like flag stays "0".
        bob.putEventAction(new EventAction().setEventId(cloudId("sport now")).setType("like").setOn(true));

        syncThroughTheService();

        assertEquals("ann@example.org", ClientUser.getUser(mResolver).getCommonAccountName());
        // The followed categories match on the phone and on the server: arts, prs, prs/music and
        // sport.
        assertEquals(Arrays.asList("arts", "prs", "prs/music", "sport"), sorted(CategoryDb.getFollowingCategories(mResolver)));
        assertEquals(Arrays.asList("arts", "prs", "prs/music", "sport"), sorted(CloudStandIn.api("ann@example.org").getUserInfo().getCategories()));
        assertEquals(Arrays.asList("prs/music now", "prs/music soon", "sport now", "sport soon"), localEvents());
        // Column 0 is the like count and column 1 is ann's own like flag, which is stored as text.
        Cursor cursor = EventDb.readEvent(mResolver, new String[]{"likecount", "like"}, CloudStandIn.localId("sport now"));
        assertTrue(cursor.moveToFirst());
        assertEquals(1, cursor.getInt(0));
        assertEquals("0", cursor.getString(1));
        cursor.close();
    }

    /**
     * Ann's view of an event's likes and joins, as the server holds it, looked up by cloud id.
     */
    private EventActiveInfo annOn(String title) throws Exception {
        return CloudStandIn.api("ann@example.org").getEventActiveInfo(cloudId(title));
    }

    @Test
    public void aLocalLikeOrJoinReachesTheServerOnTheNextSync() throws Exception {
        syncThroughTheService();
        // These change only the local rows; the server still has no like for ann until the next
        // sync, as the next check shows.
        EventDb.updateLike(mResolver, CloudStandIn.localId("sport now"), true, 1);
        EventDb.updateJoin(mResolver, CloudStandIn.localId("prs/music soon"), true, 1);
        assertEquals(null, annOn("sport now").getLike());

        syncThroughTheService();

        // After the second sync both changes are on the server; joining "prs/music soon" leaves
        // its like as false rather than null.
        assertEquals(Boolean.TRUE, annOn("sport now").getLike());
        assertEquals(Long.valueOf(1), annOn("sport now").getLikeCount());
        assertEquals(Boolean.TRUE, annOn("prs/music soon").getJoin());
        assertEquals(Boolean.FALSE, annOn("prs/music soon").getLike());

        // A leave after that sync: the pull brings back the earlier join first, and must not undo the leave.
        EventDb.updateJoin(mResolver, CloudStandIn.localId("prs/music soon"), false, 0);
        syncThroughTheService();
        // The leave holds on both sides: the server's join is false and the local joined column is
        // "0".
        assertEquals(Boolean.FALSE, annOn("prs/music soon").getJoin());
        Cursor cursor = EventDb.readEvent(mResolver, new String[]{"joined"}, CloudStandIn.localId("prs/music soon"));
        assertTrue(cursor.moveToFirst());
        assertEquals("0", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void anEventDeletedOnTheServerLeavesTheStore() throws Exception {
        syncThroughTheService();
        // Deleted on the server between two syncs; the second sync has to remove it from the store
        // as well.
        mEditor.deleteEvent(cloudId("sport soon"));
        syncThroughTheService();
        assertEquals(Arrays.asList("prs/music now", "prs/music soon", "sport now"), localEvents());
    }

    @Test
    public void aFollowDroppedOnTheCloudIsDroppedOnThePhone() throws Exception {
        syncThroughTheService();
        PelsaniaApi ann = CloudStandIn.api("ann@example.org");
        // Ann drops sport on the server directly; the next sync has to carry that into the phone's
        // follow list rather than push sport back.
        ann.updateUserInfo(ann.getUserInfo().setCategories(Arrays.asList("arts", "prs", "prs/music")));

        syncThroughTheService();

        assertEquals(Arrays.asList("arts", "prs", "prs/music"), sorted(CategoryDb.getFollowingCategories(mResolver)));
        assertEquals(Arrays.asList("arts", "prs", "prs/music"), sorted(ann.getUserInfo().getCategories()));
    }

    @Test
    public void theScreensDirectCallsSyncWhatTheyName() throws Exception {
        // Only user info and categories sync: six category rows arrive, and still no events.
        assertTrue(PelsaniaSyncAdapter.syncUserInfoAndCategoriesNow(mContext, mAnn).success());
        Cursor categories = CategoryDb.readAllCategories(mResolver);
        assertEquals(6, categories.getCount());
        categories.close();
        assertTrue(localEvents().isEmpty());

        // The new follow list replaces the server's list outright and sets the event sync status
        // back to FIRST_FULL_SYNC, so the next event sync is a full one.
        assertTrue(PelsaniaSyncAdapter.sendFollowingCategoriesToCloud(mContext, mAnn, Arrays.asList("oth", "oth/jazz")).success());
        assertEquals(Arrays.asList("oth", "oth/jazz"), CloudStandIn.api("ann@example.org").getUserInfo().getCategories());
        assertEquals(PelsaniaContract.Users.SyncStatus.FIRST_FULL_SYNC, ClientUser.getUser(mResolver).getEventSyncStatus());

        // That full sync leaves only the events of the new follows.
        assertTrue(PelsaniaSyncAdapter.syncEventsNow(mContext, mAnn).success());
        assertEquals(Arrays.asList("oth/jazz now", "oth/jazz soon"), localEvents());

        String jazz = cloudId("oth/jazz soon");
        mEditor.updateEvent(mEditor.getEvent(jazz).setTitle("oth/jazz later"));
        // After the title changes on the server, syncEventNow fetches that one event by cloud id
        // and its local row takes the new title.
        assertTrue(PelsaniaSyncAdapter.syncEventNow(mContext, mAnn, jazz));
        assertEquals(Arrays.asList("oth/jazz later", "oth/jazz now"), localEvents());

        long local = CloudStandIn.localId("oth/jazz now");
        // The join is written to the local row with the count passed in: joined becomes "1",
        // joincount becomes 3 and dirtyactions becomes "1".
        PelsaniaSyncAdapter.syncForJoinChange(mContext, mAnn, local, cloudId("oth/jazz now"), true, 3);
        Cursor cursor = EventDb.readEvent(mResolver, new String[]{"joined", "joincount", "dirtyactions"}, local);
        assertTrue(cursor.moveToFirst());
        assertEquals("1", cursor.getString(0));
        assertEquals(3, cursor.getInt(1));
        assertEquals("1", cursor.getString(2));
        cursor.close();
    }

    /** The in-process mock API, on the app's provider, with the categories "prs" and "sport". */
    private MockPelsaniaApi withCategories(MockPelsaniaApi mock) throws Exception {
        // Two categories with orders 1 and 2, which later tests follow and sync.
        mock.insertCategory(new Category().setId("prs").setName("Pelsania").setType("community").setOrder(1L));
        mock.insertCategory(new Category().setId("sport").setName("Sport").setType("category").setOrder(2L));
        return mock;
    }

    private android.test.mock.MockContentResolver mockResolver() {
        // A MockContentResolver that holds a PelsaniaProvider, built by Robolectric under the
        // app's authority.
        android.test.mock.MockContentResolver resolver = new android.test.mock.MockContentResolver(mContext);
        resolver.addProvider(PelsaniaContract.AUTHORITY, Robolectric.setupContentProvider(
                com.pelsania.sync.provider.PelsaniaProvider.class, PelsaniaContract.AUTHORITY));
        return resolver;
    }

    private PelsaniaSyncResult syncWith(MockPelsaniaApi mock, SyncState state, boolean events, boolean actions) {
        // Ann's ClientUser is fetched or created through the mock's resolver; events and actions
        // are passed on as the last two flags of performSyncTest.
        ClientUser user = ClientUser.getOrCreateUser(mock.getContentResolver(mContext), mAnn.name, false);
        return PelsaniaSyncAdapter.performSyncTest(mContext, mock, mAnn, user, state, true, true, events, actions);
    }

    @Test
    public void theMockApiSyncsInProcessThroughPerformSyncTest() throws Exception {
        MockPelsaniaApi mock = withCategories(new MockPelsaniaApi(mockResolver()));
        long now = System.currentTimeMillis();
        // An event with no end date still has to sync.
        mock.insertEvent(CloudStandIn.event("Match", now, now + CloudStandIn.HOUR, "sport").setEndDate(null));

        // With events on, the sync follows both categories and brings Match into the store.
        assertTrue(syncWith(mock, mock.getSyncState(null), true, false).success());
        assertEquals(Arrays.asList("prs", "sport"), sorted(CategoryDb.getFollowingCategories(mResolver)));
        assertEquals(Arrays.asList("Match"), localEvents());
    }

    @Test
    public void theMockApiListsDeletionsLastAndActionsFromNoRevision() throws Exception {
        MockPelsaniaApi mock = withCategories(new MockPelsaniaApi(mockResolver()));
        long now = System.currentTimeMillis();
        String first = mock.insertEvent(CloudStandIn.event("First", now, now + CloudStandIn.HOUR, "sport")).getId();
        mock.insertEvent(CloudStandIn.event("Second", now, now + CloudStandIn.HOUR, "sport"));
        mock.deleteEvent(first);
        // The three event changes end at revision 3; asking after revision 2 returns only one
        // entry, and lastRevNum gives 3.
        PelsaniaApi.PelsaniaList<PelsaniaEvent> events = mock.getEvents(2L, null);
        assertEquals(1, events.list.size());
        assertEquals(Long.valueOf(3), events.lastRevNum);

        mock.deleteCategory("prs");
        // In the same way, the deleted prs is the only category listed after revision 2.
        assertEquals("prs", mock.getCategories(2L).get(0).getId());
        assertEquals(1, mock.getCategories(2L).size());

        mock.putEventAction(new EventAction().setEventId(first).setType("like").setOn(true));
        // A null revision lists actions from the start, so the one like is found.
        assertEquals(1, mock.getEventActions(null).list.size());
    }

    @Test
    public void aFullCategorySyncAsksFromTheStartAndKeepsTheUnchangedCategories() throws Exception {
        MockPelsaniaApi mock = withCategories(new MockPelsaniaApi(mockResolver()));
        assertTrue(syncWith(mock, mock.getSyncState(null), false, false).success());
        // Arts is added after the first sync; the second sync has to keep prs and sport and add
        // arts, giving three rows.
        mock.insertCategory(new Category().setId("arts").setName("Arts").setType("category").setOrder(3L));

        // The server asks for a full sync while the phone holds revision 2.
        assertTrue(syncWith(mock, mock.getSyncState(null), false, false).success());
        Cursor categories = CategoryDb.readAllCategories(mResolver);
        assertEquals(3, categories.getCount());
        categories.close();
    }

    @Test
    public void actionPagesWithNothingToAskOrNoActiveInfoAreSteppedOver() throws Exception {
        MockPelsaniaApi mock = withCategories(new MockPelsaniaApi(mockResolver()) {
            // Counts getEventActions calls across all the syncs in this test; past ten calls it
            // throws, and the sync that made the call would then fail.
            private int mPages;

            @Override
            public PelsaniaList<EventAction> getEventActions(Long lastRevNum, Integer limit) throws PelsaniaCloudException {
                // Asked for the same page again and again, it gives up with an error.
                if (++mPages > 10) {
                    throw new PelsaniaCloudException("the same page again");
                }
                return super.getEventActions(lastRevNum, limit);
            }
        });
        assertTrue(syncWith(mock, mock.getSyncState(null), true, true).success());

        // No event was inserted into this mock, so neither this action, with an empty event id,
        // nor the later one for id "404" refers to a known event; each sync has to step over it
        // and still succeed.
        mock.putEventAction(new EventAction().setEventId("").setType("like").setOn(true));
        assertTrue(syncWith(mock, mock.getSyncState("1"), true, true).success());
        mock.putEventAction(new EventAction().setEventId("404").setType("like").setOn(true));
        assertTrue(syncWith(mock, mock.getSyncState("1"), true, true).success());
        // Two actions were put, and the action revision stored for the user reaches 2, so the
        // stepped-over pages still move the revision forward.
        assertEquals(Long.valueOf(2), ClientUser.getUser(mResolver).getEventAction_LastSync_RevNum());
    }

    @Test
    public void activeInfoWithoutCountsIsTakenAsZero() throws Exception {
        MockPelsaniaApi mock = withCategories(new MockPelsaniaApi(mockResolver()) {
            @Override
            public List<EventActiveInfo> getEventActiveInfoAll(List<String> eventIds) throws PelsaniaCloudException {
                // Both counts are set to null on every active info the mock returns.
                List<EventActiveInfo> infos = super.getEventActiveInfoAll(eventIds);
                for (EventActiveInfo info : infos) {
                    info.setLikeCount(null).setJoinCount(null);
                }
                return infos;
            }
        });
        long now = System.currentTimeMillis();
        // Match starts an hour from now and runs for an hour.
        mock.insertEvent(CloudStandIn.event("Match", now + CloudStandIn.HOUR, now + 2 * CloudStandIn.HOUR, "sport"));
        // Running already, so not among the events whose counts the phone compares: it is written.
        mock.insertEvent(CloudStandIn.event("Race", now - CloudStandIn.HOUR, now + CloudStandIn.HOUR, "sport"));
        assertTrue(syncWith(mock, mock.getSyncState(null), true, false).success());
        // The local like count of 2 on Match differs from the server's missing count; the check
        // has to write 0, not keep 2.
        EventDb.updateLike(mResolver, CloudStandIn.localId("Match"), true, 2);

        EventActionSyncer.syncLikeJoinFromCloudIfNeeded(mContext, mock, ClientUser.getUser(mResolver));

        Cursor cursor = EventDb.readEvent(mResolver, new String[]{"likecount"}, CloudStandIn.localId("Match"));
        assertTrue(cursor.moveToFirst());
        assertEquals(0, cursor.getInt(0));
        cursor.close();
    }

    @Test
    public void aConsentPromptFromTheSyncServiceOpensInANewTask() {
        PelsaniaSyncResult result = new PelsaniaSyncResult();
        // The exception carries the consent intent; handleRecoverableException starts it from an
        // application context, and starting an activity that way needs FLAG_ACTIVITY_NEW_TASK.
        result.setSyncError(new UserRecoverableAuthException("consent", new Intent("consent")));
        result.handleRecoverableException(mContext);
        Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("consent", started.getAction());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void syncsGoFromAFirstFullSyncToIncrementalOnesByRevisionThroughPages() throws Exception {
        syncThroughTheService();
        ClientUser user = ClientUser.getUser(mResolver);
        // After the first sync the status is INCREMENTAL_SYNC, and the recorded event revision
        // becomes the base for the next sync.
        assertEquals(PelsaniaContract.Users.SyncStatus.INCREMENTAL_SYNC, user.getEventSyncStatus());
        long firstSynced = user.getEvent_LastSync_RevNum();
        // The local id of an existing row, kept to show it is left in place rather than inserted
        // again.
        long sportNow = CloudStandIn.localId("sport now");

        long now = System.currentTimeMillis();
        for (int i = 0; i < 25; i++) {
            // 25 events, titled "arts a" to "arts y", since 'a' + 24 is 'y'.
            mEditor.insertEvent(CloudStandIn.event("arts " + (char) ('a' + i), now, now + CloudStandIn.HOUR, "arts"));
        }
        // The 20th is deleted: its tombstone comes last, so the first page of 20 does not skip the 21st to 25th.
        mEditor.deleteEvent(cloudId("arts t"));
        syncThroughTheService();

        // The four earlier events plus 24 arts events: "arts t" is gone.
        assertEquals(4 + 24, localEvents().size());
        assertTrue(localEvents().contains("arts y"));
        assertEquals("rows already there are kept, not fetched again", sportNow, CloudStandIn.localId("sport now"));
        // 25 inserts and one deletion make 26 revisions past the first sync's.
        assertEquals(firstSynced + 26, (long) ClientUser.getUser(mResolver).getEvent_LastSync_RevNum());
    }

    @Test
    public void aFollowChangeForcesAFullSyncThatDropsTheUnfollowedEvents() throws Exception {
        syncThroughTheService();
        // Sport is unfollowed and oth/jazz followed, only on the phone.
        CategoryDb.updateCategoryFollow(mResolver, "sport", false, true);
        CategoryDb.updateCategoryFollow(mResolver, "oth/jazz", true, true);

        syncThroughTheService();

        // The server now follows the local list; sport's events leave the store and oth/jazz's
        // arrive.
        assertEquals(Arrays.asList("arts", "oth/jazz", "prs", "prs/music"),
                sorted(CloudStandIn.api("ann@example.org").getUserInfo().getCategories()));
        assertEquals(Arrays.asList("oth/jazz now", "oth/jazz soon", "prs/music now", "prs/music soon"), localEvents());
    }
}
