/*
 * Exercises MainActivity's three-tab pager (Personal, Hot and Now) against data that setUp puts on
 * the cloud server and syncs to the phone through CloudStandIn. Each test starts from a signed-in,
 * synced account and a MainActivity built through resume. It reads a tab's list through page() and
 * titles(), which wait until the page's fragment and adapter exist. New cloud data reaches the
 * screen in two steps: postAndSync inserts events as the editor and runs the sync adapter, and
 * then most tests tap the tab with touch() before waiting for the list to show the new events.
 * rows() lays out a page's inner list so that row views and their buttons can be clicked.
 */
package com.pelsania.cronoapp;

import static com.pelsania.testing.CloudStandIn.touch;
import static com.pelsania.testing.CloudStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelsania.cloud.server.PelsaniaCloudServer;
import com.pelsania.cronoapp.event.BaseEvent;
import com.pelsania.cronoapp.event.CronoEvent;
import com.pelsania.cronoapp.event.EventResumeAdapter;
import com.pelsania.sync.dbitems.EventDb;
import com.pelsania.testing.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private PelsaniaCloudServer mServer;
    private MainActivity mActivity;
    private ViewPager mPager;
    /**
     * The account returned by signedInAndSynced; it is passed to every performSync call so that
     * each sync runs for the same user.
     */
    private android.accounts.Account mAnn;

    @Before
    public void setUp() throws Exception {
        mServer = CloudStandIn.start();
        CloudStandIn.populate();
        // The local store already holds the populated events before MainActivity is built, so the
        // first read of each list includes them.
        mAnn = CloudStandIn.signedInAndSynced();
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mPager = (ViewPager) mActivity.findViewById(R.id.mainPager);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private MainFragment page(int position) {
        // Returns the fragment that the adapter holds for that position, or null before the pager
        // has created it; callers wait on that.
        return (MainFragment) ((MainPagerAdapter) mPager.getAdapter()).getCurrentFragmentForCallbacks(position);
    }

    /** The titles of a page's list, once read; month rows as "[month]". */
    private List<String> titles(final int position) throws Exception {
        // The fragment and its adapter appear asynchronously after the page is created, so both
        // are awaited, and the lambda calls page() again on each check.
        waitFor(() -> page(position) != null && page(position).getAdapter() != null);
        EventResumeAdapter adapter = page(position).getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            BaseEvent event = adapter.getItem(i);
            // Month separator rows carry no event title, so they are written as "[month]" to keep
            // positions comparable in the assertions.
            titles.add(event.isMonthFakeEvent() ? "[month]" : event.getTitle());
        }
        return titles;
    }

    @Test
    public void opensOnNowAndSwitchesTabsByTapAndBySwipe() throws Exception {
        // Now is the start page, and its selection bar is the right-hand one.
        assertEquals(MainPagerAdapter.POS_NOW, mPager.getCurrentItem());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.rightSelection).getVisibility());

        // Tapping the left tab layout switches the pager to Personal.
        touch(mActivity, R.id.leftLayout);
        assertEquals(MainPagerAdapter.POS_PERSONAL, mPager.getCurrentItem());

        // Setting the page directly stands in for a swipe: the selection bars follow the pager,
        // not only taps on the tabs.
        mPager.setCurrentItem(MainPagerAdapter.POS_HOT);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.middleSelection).getVisibility());
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.leftSelection).getVisibility());
    }

    @Test
    public void nowListsTheEventsHappeningNowThenTheNextOnesAndHotTheComingOnes() throws Exception {
        // Now lists the running events before the coming ones, and in this data prs/music ranks
        // ahead of sport within each group.
        assertEquals("[prs/music now, sport now, prs/music soon, sport soon]", titles(MainPagerAdapter.POS_NOW).toString());
        mPager.setCurrentItem(MainPagerAdapter.POS_HOT);
        // Hot leaves out the running events and keeps only the coming ones.
        assertEquals("[prs/music soon, sport soon]", titles(MainPagerAdapter.POS_HOT).toString());
        // Hot's near-start term falls over its own window (a year), so two days ahead is near the top.
        assertTrue(page(MainPagerAdapter.POS_HOT).getAdapter().getItem(0).getAlgoStatistics().getNearStartTime() > 0.9f);
        // While the list has events, the empty-state text is hidden.
        assertEquals(View.GONE, page(MainPagerAdapter.POS_HOT).getView().findViewById(R.id.nothingFoundTextView).getVisibility());

        // Clearing the store and tapping Hot again empties its list, after which the empty-state
        // text shows instead.
        EventDb.removeAllEventsFromDatabase(mActivity.getContentResolver(), false);
        touch(mActivity, R.id.middleLayout);
        // The test waits on the count because the list reloads asynchronously after the tap.
        waitFor(() -> page(MainPagerAdapter.POS_HOT).getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, page(MainPagerAdapter.POS_HOT).getView().findViewById(R.id.nothingFoundTextView).getVisibility());
    }

    @Test
    public void nowsNextEventsLeaveOutTheUnpublishedOnes() throws Exception {
        long now = System.currentTimeMillis();
        // Both events start in three days; only Secret gig gets a publish date, one day from now,
        // so it is not yet published and must stay off Now.
        postAndSync(CloudStandIn.event("Cup final", now + 72 * CloudStandIn.HOUR, now + 74 * CloudStandIn.HOUR, "sport"),
                CloudStandIn.event("Secret gig", now + 72 * CloudStandIn.HOUR, now + 74 * CloudStandIn.HOUR, "sport")
                        .setPublishDates(java.util.Arrays.asList(new com.google.api.client.util.DateTime(now + 24 * CloudStandIn.HOUR))));
        // The tap reloads Now with the freshly synced events.
        touch(mActivity, R.id.rightLayout);
        waitFor(() -> titles(MainPagerAdapter.POS_NOW).contains("Cup final"));
        // Checked only after Cup final has appeared, so the absence cannot come from a list that
        // has not loaded yet.
        assertFalse(titles(MainPagerAdapter.POS_NOW).contains("Secret gig"));
    }

    @Test
    public void anEventSevenMinutesAheadStartsInFiveAndReadsAsOneEventTwice() {
        // EventDate starts at the current time; the relative wording is tested on a time seven
        // minutes ahead, which must read "In 5 minutes" rather than the exact count.
        com.pelsania.cronoapp.event.EventDate soon = new com.pelsania.cronoapp.event.EventDate();
        soon.add(java.util.Calendar.MINUTE, 7);
        assertEquals("In 5 minutes", soon.getDate_Relative(mActivity, false));

        long id = CloudStandIn.localId("sport now");
        // Two reads of the same local id give two objects; the set keeps only one if BaseEvent's
        // equals and hashCode treat them as the same event.
        java.util.Set<BaseEvent> events = new java.util.HashSet<BaseEvent>();
        events.add(com.pelsania.cronoapp.event.EventReader.readCronoEvent(mActivity, id));
        events.add(com.pelsania.cronoapp.event.EventReader.readCronoEvent(mActivity, id));
        assertEquals(1, events.size());
    }

    @Test
    public void aLikedEventRanksFirstInNow() throws Exception {
        // Before any like, prs/music now leads Now.
        assertEquals("prs/music now", titles(MainPagerAdapter.POS_NOW).get(0));
        // Marks sport now as liked in the store with a count of 1; the tap that follows reloads
        // Now so that the new ranking shows.
        EventDb.updateLike(mActivity.getContentResolver(), CloudStandIn.localId("sport now"), true, 1);
        touch(mActivity, R.id.rightLayout);
        waitFor(() -> "sport now".equals(titles(MainPagerAdapter.POS_NOW).get(0)));
    }

    /** The editor posts these events, then the sync adapter brings them to the phone. */
    private void postAndSync(com.pelsania.cloud.pelsania.model.PelsaniaEvent... events) throws Exception {
        // The events are inserted one by one as the editor; a single sync for the signed-in
        // account then brings them all down, and the test fails at once if that sync reports
        // failure.
        for (com.pelsania.cloud.pelsania.model.PelsaniaEvent event : events) {
            CloudStandIn.api("editor@example.org").insertEvent(event);
        }
        assertTrue(com.pelsania.sync.PelsaniaSyncAdapter.performSync(mActivity, mAnn, true, true, true, true, false).success());
    }

    @Test
    public void aSyncOnAShowingListBringsItsNewEventsOntoTheScreen() throws Exception {
        // Reads Now once first, so the list is already showing when the sync lands.
        titles(MainPagerAdapter.POS_NOW);
        long now = System.currentTimeMillis();
        postAndSync(CloudStandIn.event("Pop-up gig", now - CloudStandIn.HOUR, now + CloudStandIn.HOUR, "sport"),
                CloudStandIn.event("Street race", now - CloudStandIn.HOUR, now + CloudStandIn.HOUR, "prs/music"));
        // No tab is tapped here: the new events must reach the showing list through the sync
        // alone.
        waitFor(() -> titles(MainPagerAdapter.POS_NOW).containsAll(java.util.Arrays.asList("Pop-up gig", "Street race")));
    }

    /** The seen date that the store holds for the event with that title. */
    private Long sawDate(String title) {
        // A null result means no seen date is stored yet; the test below waits for it to become
        // non-null.
        return com.pelsania.cronoapp.event.EventReader.readCronoEvent(mActivity, CloudStandIn.localId(title)).getSawDate();
    }

    @Test
    public void anEventShownInHotIsSeenAndLaterLessNovelThanANewOne() throws Exception {
        mPager.setCurrentItem(MainPagerAdapter.POS_HOT);
        assertEquals("[prs/music soon, sport soon]", titles(MainPagerAdapter.POS_HOT).toString());
        // Showing Hot stores a seen date on each event it lists; the store write follows the
        // display, hence the wait.
        waitFor(() -> sawDate("prs/music soon") != null && sawDate("sport soon") != null);

        long now = System.currentTimeMillis();
        // A new event a day ahead, synced after the others were seen, so it has no seen date.
        postAndSync(CloudStandIn.event("Street fair", now + 24 * CloudStandIn.HOUR, now + 26 * CloudStandIn.HOUR, "sport"));
        touch(mActivity, R.id.middleLayout);
        waitFor(() -> titles(MainPagerAdapter.POS_HOT).contains("Street fair"));
        float seen = 0, unseen = 0;
        EventResumeAdapter hot = page(MainPagerAdapter.POS_HOT).getAdapter();
        for (int i = 0; i < hot.getCount(); i++) {
            if (hot.getItem(i).getTitle().equals("prs/music soon")) seen = hot.getItem(i).getAlgoStatistics().getNoveltyRatio();
            if (hot.getItem(i).getTitle().equals("Street fair")) unseen = hot.getItem(i).getAlgoStatistics().getNoveltyRatio();
        }
        // The unseen event scores the full novelty of 1, and the event already seen scores lower.
        assertEquals(1f, unseen, 0f);
        assertTrue(seen < unseen);
    }

    /** The list of a page, laid out, with its row and header views. */
    private android.widget.ListView rows(int position) {
        // StickyListHeadersListView wraps a plain ListView; the rows live in that inner list,
        // which populateItems lays out so that getChildAt finds them.
        StickyListHeadersListView list = (StickyListHeadersListView) page(position).getView().findViewById(R.id.eventListView);
        android.widget.ListView wrapped = list.getWrappedList();
        shadowOf(wrapped).populateItems();
        return wrapped;
    }

    @Test
    public void personalListsJoinedAndCalendarEventsByDayWithMonthRows() throws Exception {
        // Joining sport soon makes Personal list it next to the calendar's Dentist event.
        EventDb.updateJoin(mActivity.getContentResolver(), CloudStandIn.localId("sport soon"), true, 1);
        java.util.Calendar later = java.util.Calendar.getInstance();
        later.add(java.util.Calendar.MONTH, 3);
        android.content.ContentValues event = new android.content.ContentValues();
        // Calendar id 1; the new entry lies three months ahead, so a month row must come before
        // it.
        event.put("calendar_id", 1);
        event.put("title", "Holidays");
        event.put("dtstart", later.getTimeInMillis());
        event.put("dtend", later.getTimeInMillis() + CloudStandIn.HOUR);
        mActivity.getContentResolver().insert(android.provider.CalendarContract.Events.CONTENT_URI, event);

        touch(mActivity, R.id.leftLayout);
        // Dentist and sport soon sit on separate days, a month row follows, and then Holidays
        // three months on.
        assertEquals("[Dentist, sport soon, [month], Holidays]", titles(MainPagerAdapter.POS_PERSONAL).toString());
        EventResumeAdapter adapter = page(MainPagerAdapter.POS_PERSONAL).getAdapter();
        assertTrue("one header a day", adapter.getHeaderId(0) != adapter.getHeaderId(1));
        // A month row closes the day before it.
        assertEquals(adapter.getHeaderId(1), adapter.getHeaderId(2));
        // Holidays starts a new day header after the month row.
        assertTrue(adapter.getHeaderId(2) != adapter.getHeaderId(3));
        // The month row's text formats the Holidays date with the app's month pattern, so it names
        // the month below it.
        assertEquals("the month row names the month below it",
                new java.text.SimpleDateFormat(mActivity.getString(R.string.date_january2000)).format(later.getTime()),
                ((com.pelsania.cronoapp.event.MonthFakeEvent) adapter.getItem(2)).getText());
    }

    @Test
    public void aJoinOnHotReachesPersonalAndTheCopyOnNow() throws Exception {
        // Showing Hot first lets its rows be laid out; at this point Personal holds only Dentist.
        mPager.setCurrentItem(MainPagerAdapter.POS_HOT);
        assertEquals("[Dentist]", titles(MainPagerAdapter.POS_PERSONAL).toString());
        // Records where the same event sits on Now before the join, so that copy can be checked
        // afterwards.
        final int onNow = titles(MainPagerAdapter.POS_NOW).indexOf("prs/music soon");
        // Hot's first row is prs/music soon, as the Hot order asserted in the other tests shows;
        // its join button is clicked.
        rows(MainPagerAdapter.POS_HOT).getChildAt(0).findViewById(R.id.joinButton).performClick();

        waitFor(() -> titles(MainPagerAdapter.POS_PERSONAL).contains("prs/music soon"));
        // The copy on Now is a separate list item, and it must show the join as well.
        assertTrue(((CronoEvent) page(MainPagerAdapter.POS_NOW).getAdapter().getItem(onNow)).getJoined());
    }

    @Test
    public void tappingAPersonalHeaderPicksADateAndTheListMovesThere() throws Exception {
        touch(mActivity, R.id.leftLayout);
        assertEquals("[Dentist]", titles(MainPagerAdapter.POS_PERSONAL).toString());
        android.widget.ListView rows = rows(MainPagerAdapter.POS_PERSONAL);
        // Each wrapped row is a group whose child 1 is the sticky header; clicking the header
        // opens the date picker.
        View header = ((android.view.ViewGroup) rows.getChildAt(0)).getChildAt(1);
        header.performClick();
        // The picker is added through a fragment transaction, which must run before
        // findFragmentByTag can see it.
        mActivity.getSupportFragmentManager().executePendingTransactions();
        final DatePickerFragment picker = (DatePickerFragment) mActivity.getSupportFragmentManager().findFragmentByTag("datePicker");
        java.util.Calendar far = java.util.Calendar.getInstance();
        far.add(java.util.Calendar.YEAR, 1);
        // Picks the first day of the current month one year ahead; no personal event lies after
        // it, so the list moves there and becomes empty.
        picker.onDateSet(null, far.get(java.util.Calendar.YEAR), far.get(java.util.Calendar.MONTH), 1);
        waitFor(() -> titles(MainPagerAdapter.POS_PERSONAL).isEmpty());
    }

    @Test
    public void aRowOpensItsEventAndItsLogoItsCategory() throws Exception {
        // Waits for Now's rows, the first of which is prs/music now.
        titles(MainPagerAdapter.POS_NOW);
        android.widget.ListView rows = rows(MainPagerAdapter.POS_NOW);
        android.view.ViewGroup first = (android.view.ViewGroup) rows.getChildAt(0);
        // Child 0 of a row is its content; a click on it starts EventDetailActivity with the local
        // id as "eventid".
        first.getChildAt(0).performClick();
        android.content.Intent detail = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(com.pelsania.cronoapp.event.EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(CloudStandIn.localId("prs/music now"), detail.getLongExtra("eventid", -1));

        // The logo opens the event's category view, passing the category id and its display name.
        first.findViewById(R.id.cronolineLogo).performClick();
        android.content.Intent category = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(com.pelsania.cronoapp.categoryview.CategoryViewActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("prs/music", category.getStringExtra(com.pelsania.cronoapp.categoryview.CategoryViewActivity.BUNDLE_CATEGORY_ID));
        assertEquals("Music", category.getStringExtra(com.pelsania.cronoapp.categoryview.CategoryViewActivity.BUNDLE_TITLE));
    }

    @Test
    public void theActionBarItemsLeadWhereTheirNamesSay() throws Exception {
        // Create event opens the calendar insert action on the phone's calendar events, not one of
        // the app's screens.
        shadowOf(mActivity).clickMenuItem(R.id.action_create_event);
        android.content.Intent create = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_INSERT, create.getAction());
        assertEquals(android.provider.CalendarContract.Events.CONTENT_URI, create.getData());

        shadowOf(mActivity).clickMenuItem(R.id.action_konotor);
        // The feedback item is checked through the last log line it writes under the "Konotor"
        // tag.
        List<org.robolectric.shadows.ShadowLog.LogItem> logs = org.robolectric.shadows.ShadowLog.getLogsForTag("Konotor");
        assertTrue(logs.get(logs.size() - 1).msg.startsWith("feedback screen"));

        shadowOf(mActivity).clickMenuItem(R.id.action_menu);
        assertEquals(com.pelsania.cronoapp.menu.MenuActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }
}
