/*
 * Robolectric tests against a filled cloud server check four things: usage stats change the Hot
 * ranking, stats files are written only for a staff account, contacts with an email become
 * invitable friends, and the Google+ updater reports a connection with empty circles. A last test
 * checks that app log lines and analytics hits reach the shadow log. setUp starts and fills the
 * server, each test signs in as it needs, and tearDown stops it. hot() is the shared probe: it
 * asks EventReader for the Hot events from now to one year ahead and waits until the callback has
 * filled the title list.
 */
package com.pelsania.cronoapp.stats;

import static com.pelsania.testing.CloudStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.pelsania.cloud.server.PelsaniaCloudServer;
import com.pelsania.cronoapp.MainActivity;
import com.pelsania.cronoapp.R;
import com.pelsania.cronoapp.event.BaseEvent;
import com.pelsania.cronoapp.event.EventDate;
import com.pelsania.cronoapp.event.EventReader;
import com.pelsania.cronoapp.friend.ContactUpdater;
import com.pelsania.cronoapp.friend.Friend;
import com.pelsania.cronoapp.friend.FriendInviteAdapter;
import com.pelsania.cronoapp.friend.GPlusUpdater;
import com.pelsania.sync.dbitems.EventDb;
import com.pelsania.sync.provider.PelsaniaContract;
import com.pelsania.testing.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class StatsFriendsAndLogsTest {
    private PelsaniaCloudServer mServer;
    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() throws Exception {
        mServer = CloudStandIn.start();
        CloudStandIn.populate();
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The Hot list as HotFragment reads it. */
    private List<String> hot() throws Exception {
        final List<String> titles = new ArrayList<String>();
        // A one-element array lets the callback set the flag, since a lambda may only capture
        // effectively final locals. waitFor polls it.
        final boolean[] read = {false};
        EventDate end = new EventDate();
        end.add(Calendar.YEAR, 1);
        EventReader.getInstance().readHotEvents(mContext, new EventDate(), end, (events, followed) -> {
            for (BaseEvent event : events) {
                titles.add(event.getTitle());
            }
            read[0] = true;
        });
        waitFor(() -> read[0]);
        return titles;
    }

    private String categoryStat(String column, String syncId) {
        // Reads one column of the category row with that syncid. The row must exist, because the
        // cursor is read right after moveToFirst.
        Cursor cursor = mResolver.query(PelsaniaContract.Categories.CONTENT_URI, new String[]{column}, "syncid=?", new String[]{syncId}, null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    @Test
    public void statsFromLikesJoinsAndDetailViewsChangeTheRanking() throws Exception {
        CloudStandIn.signedInAndSynced();
        // Before any stats run, the order is prs/music soon, then sport soon.
        assertEquals("[prs/music soon, sport soon]", hot().toString());
        // The like, the join and the detail view all go on the local event titled "sport now",
        // which is not itself in the Hot list.
        EventDb.updateLike(mResolver, CloudStandIn.localId("sport now"), true, 1);
        EventDb.updateJoin(mResolver, CloudStandIn.localId("sport now"), true, 1);
        EventDb.setUserSawDetail(mResolver, CloudStandIn.localId("sport now"));
        assertEquals("the ranking waits for the stats", "[prs/music soon, sport soon]", hot().toString());

        // Only this run turns the local actions into category stats. The assertion just above
        // shows that the ranking ignores them until then.
        new EventStatsTask(mContext).startStats();

        // Each of the three actions counts once for the sport category, and prs/music stays at 0.
        // The lift goes to the category, so "sport soon" moves ahead of "prs/music soon".
        assertEquals("1", categoryStat("stat_n_like", "sport"));
        assertEquals("1", categoryStat("stat_n_join", "sport"));
        assertEquals("1", categoryStat("stat_n_details", "sport"));
        assertEquals("0", categoryStat("stat_n_like", "prs/music"));
        assertEquals("[sport soon, prs/music soon]", hot().toString());
    }

    @Test
    public void onlyAStaffAccountGetsTheCsvFiles() throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        String[] files = {"algo_category_stats.txt", "algo_keyword_stats.txt", "algo_event_stats.txt"};
        // Signs in with the staff account. Reading the Hot list is what writes the three files.
        CloudStandIn.signedInAndSynced("eve@staff.example");
        hot();
        for (String name : files) {
            assertTrue(name, new File(dir, name).exists());
        }
        List<String> events = Files.readAllLines(new File(dir, "algo_event_stats.txt").toPath());
        // The event stats file must have exactly three lines.
        assertEquals(3, events.size());
        // The files are deleted so they do not remain for anOrdinaryAccountGetsNoCsvFile, which
        // expects the event file to be missing.
        for (String name : files) {
            new File(dir, name).delete();
        }
    }

    @Test
    public void anOrdinaryAccountGetsNoCsvFile() throws Exception {
        CloudStandIn.signedInAndSynced();
        hot();
        // The same Hot read writes no event stats file for an ordinary account.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "algo_event_stats.txt").exists());
    }

    /**
     * Inserts a contact with a display name and visibility flag, and, only when email is non-null,
     * an Email data row linked by contact_id. data1 is the address column of that kind.
     */
    private void contact(String name, String email, int visible) {
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        contact.put("in_visible_group", visible);
        long id = android.content.ContentUris.parseId(mResolver.insert(ContactsContract.Contacts.CONTENT_URI, contact));
        if (email != null) {
            ContentValues mail = new ContentValues();
            mail.put("contact_id", id);
            mail.put("data1", email);
            mResolver.insert(ContactsContract.CommonDataKinds.Email.CONTENT_URI, mail);
        }
    }

    @Test
    public void contactsWithAnEmailBecomeFriendsListedByTheInviteAdapter() throws Exception {
        // Registers the contacts provider so that the inserts below land in a real provider.
        Robolectric.setupContentProvider(com.android.providers.contacts.ContactsProvider.class, ContactsContract.AUTHORITY);
        // Bob has an email and is visible, Carol has no email, and Dan is not in a visible group.
        // Only Bob must come back as a friend.
        contact("Bob", "bob@example.org", 1);
        contact("Carol", null, 1);
        contact("Dan", "dan@example.org", 0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Vector<Friend>> updated = new ArrayList<Vector<Friend>>();
        // Building the updater is enough to start the update. The test waits for onUpdateStop.
        new ContactUpdater(activity, new ContactUpdater.ContactUpdaterCallbacks() {
            public void onFriendReadStart() { }
            public void onFriendReadStop(Vector<Friend> friends) { }
            public void onContactReadStart() { }
            public void onContactReadStop(Vector<Friend> contacts) { }
            public void onUpdateStart() { }
            public void onUpdateStop(Vector<Friend> friends) {
                updated.add(friends);
            }
        });
        waitFor(() -> !updated.isEmpty());

        final List<Vector<Friend>> read = new ArrayList<Vector<Friend>>();
        Friend.asyncReadFriends(activity, new Friend.FriendReaderInterface() {
            public void onFriendRead(Friend friend) { }
            public void onFriendsRead(Vector<Friend> friends) {
                read.add(friends);
            }
        });
        waitFor(() -> !read.isEmpty());
        assertEquals(1, read.get(0).size());

        // Row 0 is Bob. As a friend found through the contacts, his row shows the contact image
        // and hides the Google+ image.
        FriendInviteAdapter adapter = new FriendInviteAdapter(activity, R.layout.friend_invite_item, read.get(0));
        View row = adapter.getView(0, null, null);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.friendNameTextView)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.contactImage).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.gplusImage).getVisibility());
    }

    @Test
    public void googlePlusConnectsWithTheDevicesAccountAndItsCirclesAreEmpty() throws Exception {
        CloudStandIn.googleAccount("ann@example.org");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> seen = new ArrayList<String>();
        // With an empty starting list, the test expects three callbacks in this order: a
        // connection with the device's first Google account, then circles of size 0, then friends
        // of size 0.
        new GPlusUpdater(activity, new Vector<Friend>(), new GPlusUpdater.GPlusUpdaterCallbacks() {
            public void onGPlusConnectionFailed() { seen.add("failed"); }
            public void onGPlusConnectionSuccess(String account) { seen.add("connected " + account); }
            public void onGPlusSignInTentative() { }
            public void onGPlusReadCircleFriendsStart() { }
            public void onGPlusReadCircleFriendsStop(Vector<Friend> circle) { seen.add("circles " + circle.size()); }
            public void onGPlusUpdateStart() { }
            public void onGPlusUpdateStop(Vector<Friend> friends) { seen.add("friends " + friends.size()); }
        });
        waitFor(() -> seen.size() == 3);
        String first = android.accounts.AccountManager.get(activity).getAccountsByType("com.google")[0].name;
        assertEquals("[connected " + first + ", circles 0, friends 0]", seen.toString());
    }

    @Test
    public void theAppsLinesAndAnalyticsReachTheirStandIns() throws Exception {
        // The app logs its start line at INFO under its own tag when it starts, before any test
        // step.
        List<ShadowLog.LogItem> start = ShadowLog.getLogsForTag("crnmPelsaniaApp");
        assertEquals("Starting pelsania app", start.get(0).msg);
        assertEquals(android.util.Log.INFO, start.get(0).type);
        // Lines with an exception go out only when logs are switched on.
        com.pelsania.common.log.Log.e("crnmTest", "failed", new RuntimeException("boom"));
        assertTrue(ShadowLog.getLogsForTag("crnmTest").isEmpty());

        // Opening the menu from the main screen must send an analytics hit with the main screen as
        // its custom dimension and settings as its action.
        CloudStandIn.signedInAndSynced();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shadows.shadowOf(main).clickMenuItem(R.id.action_menu);
        String hits = ShadowLog.getLogsForTag("GoogleAnalytics").toString();
        assertTrue(hits, hits.contains("&cd=main_now"));
        assertTrue(hits, hits.contains("&ea=settings"));
    }
}
