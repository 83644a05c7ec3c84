/*
 * Robolectric tests drive MenuActivity against a cloud server that CloudStandIn starts and fills,
 * with an account already signed in and synced, and check the pager tabs, calendar hiding,
 * interest following and the settings rows. setUp gives each test a fresh server, account,
 * resolver and resumed activity, and tearDown stops the server. Rows are found by waiting until
 * the current pager page has a list adapter, laying out its items, and matching a child by the
 * text of its itemName view. personal() builds a separate MainActivity and reads the titles on its
 * first page, so menu changes are checked through what that screen lists.
 */
package com.pelsania.cronoapp.menu;

import static com.pelsania.testing.CloudStandIn.touch;
import static com.pelsania.testing.CloudStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsania.cloud.server.PelsaniaCloudServer;
import com.pelsania.cronoapp.R;
import com.pelsania.cronoapp.firstlaunch.FirstAuthenticationActivity;
import com.pelsania.sync.PelsaniaSyncAdapter;
import com.pelsania.sync.dbitems.CategoryDb;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Started in setUp and stopped in tearDown, so each test has its own server.
     */
    private PelsaniaCloudServer mServer;
    private Account mAnn;
    private ContentResolver mResolver;
    private ActivityController<MenuActivity> mController;
    private MenuActivity mMenu;

    @Before
    public void setUp() throws Exception {
        // The server is started and filled before the account is signed in and synced, and the
        // activity is built last, so its pages read the synced data.
        mServer = CloudStandIn.start();
        CloudStandIn.populate();
        mAnn = CloudStandIn.signedInAndSynced();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        // setup() takes the activity through create, start, resume and visible, so the pager and
        // its first page exist before any test step.
        mController = Robolectric.buildActivity(MenuActivity.class).setup();
        mMenu = mController.get();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private MenuPager pager() {
        return (MenuPager) mMenu.findViewById(R.id.menuPager);
    }

    /** The rows of the menu page shown now, once read. */
    private ListView rows() throws Exception {
        waitFor(() -> {
            View page = pagerPage();
            return page != null && ((ListView) page.findViewById(R.id.listView)).getAdapter() != null;
        });
        ListView list = (ListView) pagerPage().findViewById(R.id.listView);
        shadowOf(list).populateItems();
        return list;
    }

    private View pagerPage() {
        // Asks the pager's adapter for the fragment at the current position. Its view is null
        // until that fragment has been created, which rows() checks for.
        android.support.v4.app.Fragment fragment = ((MenuPagerAdapter) pager().getAdapter()).getItem(pager().getCurrentItem());
        return fragment.getView();
    }

    /**
     * Reads only the laid-out children, in order, so an index in this list matches getChildAt on
     * the same ListView.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.itemName)).getText().toString());
        }
        return names;
    }

    private static View row(ListView list, String name) {
        // For a name that is not shown, indexOf gives -1 and ViewGroup.getChildAt returns null, so
        // the caller's click throws a NullPointerException.
        return list.getChildAt(names(list).indexOf(name));
    }

    @Test
    public void theMenuOpensOnInterestsAndSwitchesTabsByTapAndBySwipe() throws Exception {
        assertEquals(MenuPagerAdapter.POS_INTERESTS, pager().getCurrentItem());
        // Tapping the right tab header moves the pager from interests to settings.
        touch(mMenu, R.id.rightLayout);
        assertEquals(MenuPagerAdapter.POS_SETTINGS, pager().getCurrentItem());
        // Setting the pager directly, the way a swipe does, must also move the selection marker:
        // calendars is marked under the left header and the right one is hidden.
        pager().setCurrentItem(MenuPagerAdapter.POS_CALENDARS);
        assertEquals(View.VISIBLE, mMenu.findViewById(R.id.leftLayout).findViewById(R.id.selection).getVisibility());
        assertEquals(View.INVISIBLE, mMenu.findViewById(R.id.rightLayout).findViewById(R.id.selection).getVisibility());
    }

    private List<String> personal() throws Exception {
        // Builds a new MainActivity on each call, so every result shows the current hidden or
        // shown state of the calendars. It waits until the first page's fragment has an adapter,
        // then collects the title of each item.
        com.pelsania.cronoapp.MainActivity main = Robolectric.buildActivity(com.pelsania.cronoapp.MainActivity.class).setup().get();
        final com.pelsania.cronoapp.MainPagerAdapter pages = (com.pelsania.cronoapp.MainPagerAdapter)
                ((android.support.v4.view.ViewPager) main.findViewById(R.id.mainPager)).getAdapter();
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.mainPager)).setCurrentItem(0);
        waitFor(() -> pages.getCurrentFragmentForCallbacks(0) != null && pages.getCurrentFragmentForCallbacks(0).getAdapter() != null);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < pages.getCurrentFragmentForCallbacks(0).getAdapter().getCount(); i++) {
            titles.add(pages.getCurrentFragmentForCallbacks(0).getAdapter().getItem(i).getTitle());
        }
        return titles;
    }

    @Test
    public void hidingACalendarTakesItsEventsOutOfThePersonalList() throws Exception {
        pager().setCurrentItem(MenuPagerAdapter.POS_CALENDARS);
        ListView calendars = rows();
        assertTrue(names(calendars).toString(), names(calendars).contains("Work"));
        // The first tap hides the Work calendar, so the personal list comes out empty.
        row(calendars, "Work").performClick();
        assertEquals("[]", personal().toString());

        // A second tap on the same row shows the calendar again and brings its event back.
        row(calendars, "Work").performClick();
        assertEquals("[Dentist]", personal().toString());
    }

    @Test
    public void interestsAreKeptOnPauseSentOnTheRequestedSyncAndTheListsFollow() throws Exception {
        // Rows are read again after every click through rows(), because the list may be rebuilt.
        assertEquals("[Music, Sport, Arts]", names(rows()).toString());
        row(rows(), "Sport").performClick();
        // The pause is what stores the tapped choice and requests a sync, so the followed
        // categories are only read after it.
        mController.pause();

        // Sorted because the stored order is not part of what is checked. After the Sport tap the
        // set holds no sport entry.
        List<String> follows = new ArrayList<String>(CategoryDb.getFollowingCategories(mResolver));
        Collections.sort(follows);
        assertEquals("[arts, prs, prs/music]", follows.toString());
        assertTrue(ShadowContentResolver.getStatus(mAnn, PelsaniaContract.AUTHORITY).syncRequests > 0);
        // A later leave with no tap sends nothing again.
        int requests = ShadowContentResolver.getStatus(mAnn, PelsaniaContract.AUTHORITY).syncRequests;
        mController.resume().pause();
        assertEquals(requests, ShadowContentResolver.getStatus(mAnn, PelsaniaContract.AUTHORITY).syncRequests);

        // The sync that was requested.
        assertTrue(PelsaniaSyncAdapter.performSync(mMenu, mAnn, true, true, true, true, false).success());
        List<String> cloud = CloudStandIn.api("ann@example.org").getUserInfo().getCategories();
        Collections.sort(cloud);
        assertEquals("[arts, prs, prs/music]", cloud.toString());
        // Sorted by title. Only the prs/music events are still stored locally, so no sport event
        // survives the sync.
        android.database.Cursor events = mResolver.query(PelsaniaContract.Events.CONTENT_URI, new String[]{"title"}, null, null, "title");
        List<String> titles = new ArrayList<String>();
        while (events.moveToNext()) {
            titles.add(events.getString(0));
        }
        events.close();
        assertEquals("[prs/music now, prs/music soon]", titles.toString());
    }

    @Test
    public void settingsLeadToFeedbackAboutAndDisconnect() throws Exception {
        // Opens the settings tab, whose four rows appear in this fixed order.
        touch(mMenu, R.id.rightLayout);
        ListView settings = rows();
        assertEquals("[Contact us, Suggest an event, About, Disconnect]", names(settings).toString());

        // The first launch gave Konotor the user's identity.
        com.pelsania.cronoapp.PelsaniaApp.updateKonotorUser(mMenu, mAnn.name);
        row(settings, "Contact us").performClick();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Konotor");
        assertEquals("feedback screen user=ann@example.org email=ann@example.org", logs.get(logs.size() - 1).msg);
        // The tap is tracked under the settings screen, before the switch to the messages screen.
        String hits = ShadowLog.getLogsForTag("GoogleAnalytics").toString();
        assertTrue(hits, hits.contains("&ea=messages"));
        assertFalse(hits, hits.contains("&ec=messages"));

        row(settings, "About").performClick();
        // About only starts an activity. The test builds AboutActivity from that started intent to
        // read its version view.
        Intent about = shadowOf(mMenu).getNextStartedActivity();
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("1.0", ((TextView) aboutActivity.findViewById(R.id.versionView)).getText().toString());

        row(settings, "Disconnect").performClick();
        // Disconnect first asks for confirmation. The positive button is clicked on the latest
        // alert dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper, so the sign-out has finished before the checks.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // After the disconnect, no local user is left, no account of this type is left, and the
        // first authentication screen has been started.
        assertNull(ClientUser.getUser(mResolver));
        assertEquals(0, AccountManager.get(mMenu).getAccountsByType("com.pelsania").length);
        assertEquals(FirstAuthenticationActivity.class.getName(),
                shadowOf(mMenu).getNextStartedActivity().getComponent().getClassName());
    }
}
