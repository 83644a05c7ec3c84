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

import com.pelsania.cloud.pelsania.model.EventAction;
import com.pelsania.cloud.pelsania.model.EventActiveInfo;
import com.pelsania.cloud.pelsania.model.PelsaniaEvent;
import com.pelsania.cloud.server.PelsaniaCloudServer;
import com.pelsania.services.api.PelsaniaApi;
import com.pelsania.sync.dbitems.CategoryDb;
import com.pelsania.sync.dbitems.EventDb;
import com.pelsania.sync.provider.PelsaniaContract;
import com.pelsania.sync.user.ClientUser;
import com.pelsania.testing.CloudStandIn;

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
    private PelsaniaApi mEditor;
    private Context mContext;
    private ContentResolver mResolver;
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
        Intent intent = new Intent("android.content.SyncAdapter");
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
                Robolectric.buildService(PelsaniaSyncService.class, intent).create().get().onBind(intent));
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
        assertTrue("the sync ends", done.await(60, TimeUnit.SECONDS));
        // The adapter takes a new sync once its thread has gone.
        CloudStandIn.waitForThreadsToEnd("SyncAdapterThread");
    }

    private List<String> localEvents() {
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
        for (int id = 1; mEditor.getEvent(Integer.toString(id)) != null; id++) {
            if (title.equals(mEditor.getEvent(Integer.toString(id)).getTitle())) {
                return Integer.toString(id);
            }
        }
        throw new AssertionError(title);
    }

    private static <T> List<T> sorted(List<T> list) {
        List<T> copy = new ArrayList<T>(list);
        Collections.sort((List) copy);
        return copy;
    }

    @Test
    public void theSyncAdapterFillsTheStoreFromTheCloud() throws Exception {
        PelsaniaApi bob = CloudStandIn.api("bob@example.org");
        bob.putEventAction(new EventAction().setEventId(cloudId("sport now")).setType("like").setOn(true));

        syncThroughTheService();

        assertEquals("ann@example.org", ClientUser.getUser(mResolver).getCommonAccountName());
        assertEquals(Arrays.asList("arts", "prs", "prs/music", "sport"), sorted(CategoryDb.getFollowingCategories(mResolver)));
        assertEquals(Arrays.asList("arts", "prs", "prs/music", "sport"), sorted(CloudStandIn.api("ann@example.org").getUserInfo().getCategories()));
        assertEquals(Arrays.asList("prs/music now", "prs/music soon", "sport now", "sport soon"), localEvents());
        Cursor cursor = EventDb.readEvent(mResolver, new String[]{"likecount", "like"}, CloudStandIn.localId("sport now"));
        assertTrue(cursor.moveToFirst());
        assertEquals(1, cursor.getInt(0));
        assertEquals("0", cursor.getString(1));
        cursor.close();
    }

    private EventActiveInfo annOn(String title) throws Exception {
        return CloudStandIn.api("ann@example.org").getEventActiveInfo(cloudId(title));
    }

    @Test
    public void aLocalLikeOrJoinReachesTheServerOnTheNextSync() throws Exception {
        syncThroughTheService();
        EventDb.updateLike(mResolver, CloudStandIn.localId("sport now"), true, 1);
        EventDb.updateJoin(mResolver, CloudStandIn.localId("prs/music soon"), true, 1);
        assertEquals(null, annOn("sport now").getLike());

        syncThroughTheService();

        assertEquals(Boolean.TRUE, annOn("sport now").getLike());
        assertEquals(Long.valueOf(1), annOn("sport now").getLikeCount());
        assertEquals(Boolean.TRUE, annOn("prs/music soon").getJoin());
        assertEquals(Boolean.FALSE, annOn("prs/music soon").getLike());

        // A leave after that sync: the pull brings back the earlier join first, and must not undo the leave.
        EventDb.updateJoin(mResolver, CloudStandIn.localId("prs/music soon"), false, 0);
        syncThroughTheService();
        assertEquals(Boolean.FALSE, annOn("prs/music soon").getJoin());
        Cursor cursor = EventDb.readEvent(mResolver, new String[]{"joined"}, CloudStandIn.localId("prs/music soon"));
        assertTrue(cursor.moveToFirst());
        assertEquals("0", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void anEventDeletedOnTheServerLeavesTheStore() throws Exception {
        syncThroughTheService();
        mEditor.deleteEvent(cloudId("sport soon"));
        syncThroughTheService();
        assertEquals(Arrays.asList("prs/music now", "prs/music soon", "sport now"), localEvents());
    }

    @Test
    public void aFollowDroppedOnTheCloudIsDroppedOnThePhone() throws Exception {
        syncThroughTheService();
        PelsaniaApi ann = CloudStandIn.api("ann@example.org");
        ann.updateUserInfo(ann.getUserInfo().setCategories(Arrays.asList("arts", "prs", "prs/music")));

        syncThroughTheService();

        assertEquals(Arrays.asList("arts", "prs", "prs/music"), sorted(CategoryDb.getFollowingCategories(mResolver)));
        assertEquals(Arrays.asList("arts", "prs", "prs/music"), sorted(ann.getUserInfo().getCategories()));
    }

    @Test
    public void theScreensDirectCallsSyncWhatTheyName() throws Exception {
        assertTrue(PelsaniaSyncAdapter.syncUserInfoAndCategoriesNow(mContext, mAnn).success());
        Cursor categories = CategoryDb.readAllCategories(mResolver);
        assertEquals(6, categories.getCount());
        categories.close();
        assertTrue(localEvents().isEmpty());

        assertTrue(PelsaniaSyncAdapter.sendFollowingCategoriesToCloud(mContext, mAnn, Arrays.asList("oth", "oth/jazz")).success());
        assertEquals(Arrays.asList("oth", "oth/jazz"), CloudStandIn.api("ann@example.org").getUserInfo().getCategories());
        assertEquals(PelsaniaContract.Users.SyncStatus.FIRST_FULL_SYNC, ClientUser.getUser(mResolver).getEventSyncStatus());

        assertTrue(PelsaniaSyncAdapter.syncEventsNow(mContext, mAnn).success());
        assertEquals(Arrays.asList("oth/jazz now", "oth/jazz soon"), localEvents());

        String jazz = cloudId("oth/jazz soon");
        mEditor.updateEvent(mEditor.getEvent(jazz).setTitle("oth/jazz later"));
        assertTrue(PelsaniaSyncAdapter.syncEventNow(mContext, mAnn, jazz));
        assertEquals(Arrays.asList("oth/jazz later", "oth/jazz now"), localEvents());

        long local = CloudStandIn.localId("oth/jazz now");
        PelsaniaSyncAdapter.syncForJoinChange(mContext, mAnn, local, cloudId("oth/jazz now"), true, 3);
        Cursor cursor = EventDb.readEvent(mResolver, new String[]{"joined", "joincount", "dirtyactions"}, local);
        assertTrue(cursor.moveToFirst());
        assertEquals("1", cursor.getString(0));
        assertEquals(3, cursor.getInt(1));
        assertEquals("1", cursor.getString(2));
        cursor.close();
    }

    @Test
    public void theMockApiSyncsInProcessThroughPerformSyncTest() throws Exception {
        android.test.mock.MockContentResolver resolver = new android.test.mock.MockContentResolver(mContext);
        resolver.addProvider(PelsaniaContract.AUTHORITY, Robolectric.setupContentProvider(
                com.pelsania.sync.provider.PelsaniaProvider.class, PelsaniaContract.AUTHORITY));
        com.pelsania.services.mock.MockPelsaniaApi mock = new com.pelsania.services.mock.MockPelsaniaApi(resolver);
        mock.insertCategory(new com.pelsania.cloud.pelsania.model.Category().setId("prs").setName("Pelsania").setType("community").setOrder(1L));
        mock.insertCategory(new com.pelsania.cloud.pelsania.model.Category().setId("sport").setName("Sport").setType("category").setOrder(2L));
        long now = System.currentTimeMillis();
        mock.insertEvent(CloudStandIn.event("Match", now, now + CloudStandIn.HOUR, "sport").setEndDate(null));

        ClientUser user = ClientUser.getOrCreateUser(resolver, mAnn.name, false);
        PelsaniaSyncResult result = PelsaniaSyncAdapter.performSyncTest(mContext, mock, mAnn, user,
                mock.getSyncState(null), true, true, true, false);

        assertTrue(result.success());
        assertEquals(Arrays.asList("prs", "sport"), sorted(CategoryDb.getFollowingCategories(mResolver)));
        assertEquals(Arrays.asList("Match"), localEvents());
    }

    @Test
    public void syncsGoFromAFirstFullSyncToIncrementalOnesByRevisionThroughPages() throws Exception {
        syncThroughTheService();
        ClientUser user = ClientUser.getUser(mResolver);
        assertEquals(PelsaniaContract.Users.SyncStatus.INCREMENTAL_SYNC, user.getEventSyncStatus());
        long firstSynced = user.getEvent_LastSync_RevNum();
        long sportNow = CloudStandIn.localId("sport now");

        long now = System.currentTimeMillis();
        for (int i = 0; i < 25; i++) {
            mEditor.insertEvent(CloudStandIn.event("arts " + (char) ('a' + i), now, now + CloudStandIn.HOUR, "arts"));
        }
        // The 20th is deleted: its tombstone comes last, so the first page of 20 does not skip the 21st to 25th.
        mEditor.deleteEvent(cloudId("arts t"));
        syncThroughTheService();

        assertEquals(4 + 24, localEvents().size());
        assertTrue(localEvents().contains("arts y"));
        assertEquals("rows already there are kept, not fetched again", sportNow, CloudStandIn.localId("sport now"));
        assertEquals(firstSynced + 26, (long) ClientUser.getUser(mResolver).getEvent_LastSync_RevNum());
    }

    @Test
    public void aFollowChangeForcesAFullSyncThatDropsTheUnfollowedEvents() throws Exception {
        syncThroughTheService();
        CategoryDb.updateCategoryFollow(mResolver, "sport", false, true);
        CategoryDb.updateCategoryFollow(mResolver, "oth/jazz", true, true);

        syncThroughTheService();

        assertEquals(Arrays.asList("arts", "oth/jazz", "prs", "prs/music"),
                sorted(CloudStandIn.api("ann@example.org").getUserInfo().getCategories()));
        assertEquals(Arrays.asList("oth/jazz now", "oth/jazz soon", "prs/music now", "prs/music soon"), localEvents());
    }
}
