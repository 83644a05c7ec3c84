/*
 * Tests the event details screen, the action buttons on list rows and CategoryViewActivity,
 * against a cloud server and a synced store that setUp prepares through CloudStandIn. Events are
 * looked up by title: column() queries the app's content provider, syncId() gives the cloud id,
 * and details() opens the screen with both ids, as a list row does. shown() waits until the
 * screen's own refresh thread, named syncEvent, has ended and the main looper is idle, so the
 * assertions see the refreshed data. Changes that the screen makes are then checked in up to three
 * places: the local store, the phone's calendar through AndroidDb, and the server after a sync.
 */
package com.pelsania.cronoapp.event;

import static com.pelsania.testing.CloudStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.pelsania.cloud.pelsania.model.EventActiveInfo;
import com.pelsania.cloud.server.PelsaniaCloudServer;
import com.pelsania.cronoapp.MainActivity;
import com.pelsania.cronoapp.MainFragment;
import com.pelsania.cronoapp.MainPagerAdapter;
import com.pelsania.cronoapp.R;
import com.pelsania.cronoapp.categoryview.CategoryViewActivity;
import com.pelsania.services.api.PelsaniaApi;
import com.pelsania.sync.PelsaniaSyncAdapter;
import com.pelsania.sync.dbitems.AndroidDb;
import com.pelsania.sync.dbitems.CategoryDb;
import com.pelsania.sync.provider.PelsaniaContract;
import com.pelsania.testing.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class EventDetailTest {
    private PelsaniaCloudServer mServer;
    /**
     * The editor's API as returned by populate; it is used to change and add events on the server.
     */
    private PelsaniaApi mEditor;
    private Account mAnn;
    private ContentResolver mResolver;

    @Before
    public void setUp() throws Exception {
        mServer = CloudStandIn.start();
        mEditor = CloudStandIn.populate();
        mAnn = CloudStandIn.signedInAndSynced();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** A column of the event with that title. */
    private String column(String column, String title) {
        // If no event has the title, moveToFirst fails and getString throws; if several do, the
        // first row is used.
        Cursor cursor = mResolver.query(PelsaniaContract.Events.CONTENT_URI, new String[]{column}, "title=?", new String[]{title}, null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    private String syncId(String title) {
        return column("syncid", title);
    }

    /** Opens an event's details as a list row does. */
    private ActivityController<EventDetailActivity> details(String title) {
        return Robolectric.buildActivity(EventDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
                .putExtra("eventid", CloudStandIn.localId(title)).putExtra("eventsyncid", syncId(title))).setup();
    }

    private EventDetailActivity open(String title) throws Exception {
        return shown(details(title));
    }

    /** The details screen once it shows its event. */
    private static EventDetailActivity shown(ActivityController<EventDetailActivity> controller) throws Exception {
        final EventDetailActivity detail = controller.get();
        waitFor(() -> detail.findViewById(R.id.eventTitle) != null);
        // The refresh from the cloud that the screen starts has ended and been shown.
        CloudStandIn.waitForThreadsToEnd("syncEvent");
        // Runs what the refresh posted back to the main thread, so the views show the refreshed
        // values.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean inPhoneCalendar(String syncId) {
        Cursor calendar = AndroidDb.readEvent(mResolver, syncId);
        // Only exactly one row counts as present; none or a duplicate both read as absent.
        boolean there = calendar.getCount() == 1;
        calendar.close();
        return there;
    }

    @Test
    public void theDetailsShowTheEventAndItsChangesOnTheServer() throws Exception {
        String cloudId = syncId("sport soon");
        // Changed on the server only, so the store still holds the old values when the screen
        // opens.
        mEditor.updateEvent(mEditor.getEvent(cloudId).setTitle("sport, moved").setLocation("Stadium")
                .setPriceRange("10-20").setTicketingUrl("http://tickets.example.org/Events/JazzNight?Seat=B12"));

        final EventDetailActivity detail = open("sport soon");
        assertEquals("All about sport soon", text(detail, R.id.contentTextView));
        // The action bar shows the event's category name.
        assertEquals("Sport", detail.getActionBar().getTitle());
        // The store had the old title; the refresh brought the new one.
        assertEquals("sport, moved", text(detail, R.id.eventTitle));
        assertEquals("Stadium: Stadium", text(detail, R.id.placeTextView));
        // The ticket link opens as given.
        detail.findViewById(R.id.priceLayout).performClick();
        assertEquals("http://tickets.example.org/Events/JazzNight?Seat=B12", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void aRecreatedDetailScreenShowsItsEventAgain() throws Exception {
        // Shown once, then recreate() rebuilds the activity; shown() waits again for the rebuilt
        // screen's own refresh.
        ActivityController<EventDetailActivity> controller = details("sport soon");
        shown(controller);
        assertEquals("sport soon", text(shown(controller.recreate()), R.id.eventTitle));
    }

    @Test
    public void likeAndJoinChangeAtOnceReachTheServerAndThePhoneCalendar() throws Exception {
        final EventDetailActivity detail = open("sport now");
        final String cloudId = syncId("sport now");
        detail.findViewById(R.id.likeButton).performClick();
        // The counter and the store both change at once, before any sync.
        assertEquals("1", text(detail, R.id.likeCountTextView));
        assertEquals("1", column("like", "sport now"));

        detail.findViewById(R.id.joinButton).performClick();
        assertEquals("1", text(detail, R.id.joinCountTextView));
        // Joining copies the event into the phone's calendar in the background, so the test waits
        // for it.
        waitFor(() -> inPhoneCalendar(cloudId));
        // The phone calendar's copy has the same dates as the store's, so it is not written again.
        Cursor stored = com.pelsania.sync.dbitems.EventDb.readEvent(mResolver, null, cloudId);
        Cursor phone = AndroidDb.readEvent(mResolver, cloudId);
        assertTrue(stored.moveToFirst() && phone.moveToFirst());
        // Zero rows written shows that the two copies already agree.
        assertEquals(0, AndroidDb.updateEvent(mResolver, stored, phone));
        stored.close();
        phone.close();

        // The sync pushes the like and the join, which are then read back from the server as the
        // signed-in user.
        assertTrue(PelsaniaSyncAdapter.performSync(detail, mAnn, true, true, true, true, false).success());
        EventActiveInfo info = CloudStandIn.api("ann@example.org").getEventActiveInfo(cloudId);
        assertEquals(Boolean.TRUE, info.getLike());
        assertEquals(Boolean.TRUE, info.getJoin());

        // Leaving the event removes the calendar copy again.
        detail.findViewById(R.id.joinButton).performClick();
        waitFor(() -> !inPhoneCalendar(cloudId));
    }

    @Test
    public void aListRowLikesItsEvent() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final MainPagerAdapter pages = (MainPagerAdapter) ((ViewPager) main.findViewById(R.id.mainPager)).getAdapter();
        // Waits for Now's adapter; its first row is prs/music now.
        waitFor(() -> pages.getCurrentFragmentForCallbacks(MainPagerAdapter.POS_NOW).getAdapter() != null);
        StickyListHeadersListView list = (StickyListHeadersListView)
                pages.getCurrentFragmentForCallbacks(MainPagerAdapter.POS_NOW).getView().findViewById(R.id.eventListView);
        shadowOf(list.getWrappedList()).populateItems();
        list.getWrappedList().getChildAt(0).findViewById(R.id.likeButton).performClick();

        // The row's like writes the flag and the count to the store and sets dirtyactions to 1,
        // all without a sync.
        assertEquals("1", column("like", "prs/music now"));
        assertEquals("1", column("likecount", "prs/music now"));
        assertEquals("1", column("dirtyactions", "prs/music now"));
    }

    @Test
    public void shareGoesToFacebookWithThePublicLinkAndToTwitterWhenInstalled() throws Exception {
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.android.PostActivity";
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "whatever").setType("text/plain");
        // Registers Twitter's post activity for a plain-text send, so the app finds Twitter
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, twitter);

        EventDetailActivity detail = open("sport soon");
        // The public link is built from the server's root URL and the event's cloud id.
        String link = mServer.getRootUrl() + "/public/event/" + syncId("sport soon");
        detail.findViewById(R.id.facebookButton).performClick();
        // The Facebook share is checked through the last log line written under "FacebookShare".
        List<ShadowLog.LogItem> shared = ShadowLog.getLogsForTag("FacebookShare");
        String content = shared.get(shared.size() - 1).msg;
        assertTrue(content, content.startsWith("url=" + link + " title=sport soon description="));
        assertTrue(content, content.contains("@Town hall - All about sport soon"));

        detail.findViewById(R.id.twitterButton).performClick();
        Intent tweet = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.twitter.android.PostActivity", tweet.getComponent().getClassName());
        // The tweet text is the title followed by the link without its scheme.
        assertEquals("sport soon " + link.substring("http://".length()), tweet.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static List<String> titles(final CategoryViewActivity view) throws Exception {
        // The events are listed by the fragment embedded in CategoryViewActivity.
        final MainFragment fragment = (MainFragment) view.getSupportFragmentManager().findFragmentById(R.id.categoryViewFragment);
        waitFor(() -> fragment.getAdapter() != null);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < fragment.getAdapter().getCount(); i++) {
            titles.add(fragment.getAdapter().getItem(i).getTitle());
        }
        return titles;
    }

    @Test
    public void theCategoryViewSharesToFacebookAnEventWithoutAPicture() throws Exception {
        long now = System.currentTimeMillis();
        // setImageUrl(null) makes an event without a picture.
        mEditor.insertEvent(CloudStandIn.event("Trail run", now + 24 * CloudStandIn.HOUR, now + 25 * CloudStandIn.HOUR, "sport").setImageUrl(null));
        assertTrue(PelsaniaSyncAdapter.performSync(RuntimeEnvironment.getApplication(), mAnn, true, true, true, true, false).success());
        // Display type 1 with a category id opens a category's events; the test below uses type 0
        // with a calendar id.
        Intent sport = new Intent(RuntimeEnvironment.getApplication(), CategoryViewActivity.class)
                .putExtra(CategoryViewActivity.BUNDLE_DISPLAY_TYPE, 1).putExtra(CategoryViewActivity.BUNDLE_CATEGORY_ID, "sport");
        CategoryViewActivity view = Robolectric.buildActivity(CategoryViewActivity.class, sport).setup().get();
        // The row index comes from adapter order; using it as a child index relies on the rows
        // being laid out from the top.
        int row = titles(view).indexOf("Trail run");
        StickyListHeadersListView list = (StickyListHeadersListView) view.findViewById(R.id.eventListView);
        shadowOf(list.getWrappedList()).populateItems();
        list.getWrappedList().getChildAt(row).findViewById(R.id.facebookButton).performClick();

        List<ShadowLog.LogItem> shared = ShadowLog.getLogsForTag("FacebookShare");
        String content = shared.get(shared.size() - 1).msg;
        assertTrue(content, content.startsWith("url=" + mServer.getRootUrl() + "/public/event/" + syncId("Trail run") + " title=Trail run"));
        // The missing picture shows as image=null at the end of the shared content.
        assertTrue(content, content.endsWith(" image=null"));
    }

    @Test
    public void theCategoryViewListsItsEventsAndUnfollowingDropsThem() throws Exception {
        Intent calendar = new Intent(RuntimeEnvironment.getApplication(), CategoryViewActivity.class)
                .putExtra(CategoryViewActivity.BUNDLE_DISPLAY_TYPE, 0).putExtra(CategoryViewActivity.BUNDLE_CALENDAR_ID, 1L)
                .putExtra(CategoryViewActivity.BUNDLE_TITLE, "Work");
        // Type 0 with calendar id 1 lists only that calendar's Dentist event.
        assertEquals("[Dentist]", titles(Robolectric.buildActivity(CategoryViewActivity.class, calendar).setup().get()).toString());

        Intent sport = new Intent(RuntimeEnvironment.getApplication(), CategoryViewActivity.class)
                .putExtra(CategoryViewActivity.BUNDLE_DISPLAY_TYPE, 1).putExtra(CategoryViewActivity.BUNDLE_CATEGORY_ID, "sport")
                .putExtra(CategoryViewActivity.BUNDLE_TITLE, "Sport");
        final CategoryViewActivity view = Robolectric.buildActivity(CategoryViewActivity.class, sport).setup().get();
        assertEquals("[sport now, sport soon]", titles(view).toString());

        shadowOf(view).clickMenuItem(R.id.action_unfollow);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Stop following Sport?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog unfollows the category and closes the view.
        waitFor(view::isFinishing);
        assertFalse(CategoryDb.getFollowingCategories(mResolver).contains("sport"));

        // After the sync, no event whose title starts with "sport" is left in the store.
        assertTrue(PelsaniaSyncAdapter.performSync(view, mAnn, true, true, true, true, false).success());
        Cursor left = mResolver.query(PelsaniaContract.Events.CONTENT_URI, new String[]{"title"}, "title LIKE ?", new String[]{"sport%"}, null);
        assertEquals(0, left.getCount());
        left.close();
    }
}
