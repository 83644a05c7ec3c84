/*
 * Drives the app's first-launch flow end to end under Robolectric, against a cloud server that
 * setUp starts and fills through CloudStandIn, with a Google account registered on the device.
 * Each test builds the splash activity, waits for it to finish, and then follows the activity it
 * started with next(), so screens are checked in the order the app opens them. signIn answers
 * AuthenticatorActivity's account dialog and hands that activity's result back to
 * FirstAuthenticationActivity by hand, because the started activity is built separately and its
 * result does not flow back by itself. texts and collect walk a view tree to read the labels that
 * rows show. tearDown stops whichever server mServer holds, so a test that restarts the server
 * must store the new one there.
 */
package com.pelsania.cronoapp;

import static com.pelsania.testing.CloudStandIn.next;
import static com.pelsania.testing.CloudStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsania.cloud.server.PelsaniaCloudServer;
import com.pelsania.cronoapp.firstlaunch.FirstAuthenticationActivity;
import com.pelsania.cronoapp.firstlaunch.FirstParametersActivity;
import com.pelsania.cronoapp.prefs.Prefs;
import com.pelsania.services.authenticator.AuthenticatorActivity;
import com.pelsania.sync.user.ClientUser;
import com.pelsania.testing.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {
    private PelsaniaCloudServer mServer;

    @Before
    public void setUp() throws Exception {
        // The server must run before populate writes the categories and events that the tests read
        // from it.
        mServer = CloudStandIn.start();
        CloudStandIn.populate();
        // Registers the device's Google account before any test launches the app.
        CloudStandIn.googleAccount("ann@example.org");
    }

    @After
    public void tearDown() {
        // Stops the server held at the end of the test; a test that replaces mServer leaves the
        // replacement here to be stopped.
        mServer.stop();
    }

    private static Activity launch() {
        // setup() runs the lifecycle through resume, so SplashActivity's start-up code has run
        // when this returns.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Signs in on the account dialog of AuthenticatorActivity and hands its result back. */
    private static void signIn(FirstAuthenticationActivity first) throws Exception {
        // peek does not remove the started request, so next() on the following line can still
        // build AuthenticatorActivity from it; the intent is kept to match the result in
        // receiveResult.
        Intent request = shadowOf(first).peekNextStartedActivityForResult().intent;
        final AuthenticatorActivity authenticator = next(first, AuthenticatorActivity.class);
        // The dialog appears asynchronously, so the test waits until Robolectric has recorded one
        // before it reads it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("ann@example.org");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Clicking OK makes the authenticator set its result and finish; before it finishes, the
        // result code and intent are not yet set.
        waitFor(authenticator::isFinishing);
        // Delivers that result to FirstAuthenticationActivity as onActivityResult would, matched
        // to the request intent captured above.
        shadowOf(first).receiveResult(request, shadowOf(authenticator).getResultCode(), shadowOf(authenticator).getResultIntent());
    }

    /** Starts the app for the first time and signs in, up to the list of communities. */
    private static FirstParametersActivity toTheCommunityList() throws Exception {
        final Activity splash = launch();
        // The splash finishes itself once it has started the next screen, which next() then checks
        // is FirstAuthenticationActivity.
        waitFor(splash::isFinishing);
        FirstAuthenticationActivity first = next(splash, FirstAuthenticationActivity.class);
        signIn(first);
        // Sign-in completes asynchronously; the first screen finishes only after it has launched
        // FirstParametersActivity.
        waitFor(first::isFinishing);
        final FirstParametersActivity parameters = next(first, FirstParametersActivity.class);
        // The community list view appears only once the categories have been fetched, so the test
        // waits for it.
        waitFor(() -> parameters.findViewById(R.id.communityListView) != null);
        return parameters;
    }

    /**
     * Gathers the text of every view with that id in tree order, so a laid-out list yields one
     * label per row, from the top.
     */
    private static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<String>();
        collect(view, id, texts);
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        // Any view that carries the id is assumed to be a TextView; a different view type would
        // throw ClassCastException.
        if (view.getId() == id) {
            texts.add(((TextView) view).getText().toString());
        }
        // Descends into a group even when the group itself matched, so nested matches are kept as
        // well.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, texts);
            }
        }
    }

    @Test
    public void theFirstStartSignsInPicksACommunityAndInterestsThenOpensTheMainScreen() throws Exception {
        // A community whose id starts with another's: its sub-category is not the other's.
        CloudStandIn.api("editor@example.org").insertCategory(new com.pelsania.cloud.pelsania.model.Category()
                .setId("oth-est").setName("East town").setType("community").setOrder(7L));
        // Rugby's id starts with "oth", the id of Other town, yet it must not appear in Other
        // town's grid below; only Jazz, Sport and Arts do.
        CloudStandIn.api("editor@example.org").insertCategory(new com.pelsania.cloud.pelsania.model.Category()
                .setId("oth-est/rugby").setName("Rugby").setType("category").setOrder(8L));
        final FirstParametersActivity parameters = toTheCommunityList();
        // Sign-in has created the local ClientUser under the Google account name typed into the
        // dialog.
        assertEquals("ann@example.org", ClientUser.getUser(parameters.getContentResolver()).getCommonAccountName());
        ListView communities = (ListView) parameters.findViewById(R.id.communityListView);
        // populateItems lays out the rows so that their child views exist for texts() to read.
        shadowOf(communities).populateItems();
        List<String> names = texts(communities, R.id.nameView);
        // Sorted because this check is about which communities are listed, not their order.
        Collections.sort(names);
        assertEquals("[East town, Other town, Pelsania]", names.toString());

        // The other community: its sub-category and the plain categories are offered, followed.
        int other = texts(communities, R.id.nameView).indexOf("Other town");
        // texts() reads rows from the top in display order, so its index equals the adapter
        // position that performItemClick takes.
        shadowOf(communities).performItemClick(other);
        waitFor(() -> parameters.findViewById(R.id.gridView) != null);
        GridView grid = (GridView) parameters.findViewById(R.id.gridView);
        shadowOf(grid).populateItems();
        // Not sorted: the grid's order, with the sub-category first, is part of what is checked.
        assertEquals("[Jazz, Sport, Arts]", texts(grid, R.id.categoryTextView).toString());
        // Sport is tapped off.
        View sport = grid.getChildAt(1);
        // Child 1 is Sport by the order just asserted; clicking the cell clears its checkbox.
        sport.performClick();
        assertFalse(((android.widget.CheckBox) sport.findViewById(R.id.categoryCheckBox)).isChecked());

        // Continue saves the follows to the server; the button then reading "Let's go" is the sign
        // that the save has finished.
        parameters.findViewById(R.id.continueButton).performClick();
        waitFor(() -> parameters.findViewById(R.id.continueButton) != null
                && ((TextView) parameters.findViewById(R.id.continueButton)).getText().toString().equals("Let's go"));
        // Read back from the server: the community oth, its sub-category and Arts remain, while
        // Sport, which was tapped off, does not; oth-est and Rugby were never picked.
        List<String> follows = CloudStandIn.api("ann@example.org").getUserInfo().getCategories();
        Collections.sort(follows);
        assertEquals("[arts, oth, oth/jazz]", follows.toString());

        // A second press on the same button ends the sequence: it marks the first launch as
        // finished and starts MainActivity.
        parameters.findViewById(R.id.continueButton).performClick();
        assertTrue(Prefs.isFirstLaunchSequenceFinished(parameters));
        next(parameters, MainActivity.class);
    }

    @Test
    public void withNoCommunityOnTheServerTheCommunityListIsEmpty() throws Exception {
        // Restarted without populate, so the server holds only the single plain category inserted
        // below and no community.
        mServer.stop();
        mServer = CloudStandIn.start();
        CloudStandIn.api("editor@example.org").insertCategory(new com.pelsania.cloud.pelsania.model.Category()
                .setId("sport").setName("Sport").setType("category").setOrder(1L));
        // Sign-in still succeeds and the list screen opens; only its adapter is empty.
        ListView communities = (ListView) toTheCommunityList().findViewById(R.id.communityListView);
        shadowOf(communities).populateItems();
        assertEquals(0, communities.getCount());
    }

    @Test
    public void aLaterStartGoesStraightToTheMainScreen() throws Exception {
        // Creates the Pelsania account and the local user and marks the first-launch sequence
        // done, which is the state that an earlier completed launch leaves.
        CloudStandIn.pelsaniaAccount("ann@example.org");
        ClientUser.getOrCreateUser(RuntimeEnvironment.getApplication().getContentResolver(), "ann@example.org", false);
        Prefs.setFirstLaunchSequenceFinished(RuntimeEnvironment.getApplication(), true);
        final Activity splash = launch();
        waitFor(splash::isFinishing);
        // With that state present, the splash goes to MainActivity without the sign-in and
        // parameters screens.
        next(splash, MainActivity.class);
    }

    @Test
    public void aFailingServerShowsTheFailureScreenAndRetrySignsInAgain() throws Exception {
        final Activity splash = launch();
        waitFor(splash::isFinishing);
        final FirstAuthenticationActivity first = next(splash, FirstAuthenticationActivity.class);
        // get removes the request; the authenticator is never built, and its result is assembled
        // by hand on the next line.
        Intent request = shadowOf(first).getNextStartedActivityForResult().intent;
        Intent result = new Intent().putExtra(AuthenticatorActivity.EXTRA_ACCOUNT_NAME, "ann@example.org");
        CloudStandIn.pelsaniaAccount("ann@example.org");
        // Stopped after the account is set up but before the result arrives, so the sign-in path's
        // server call fails.
        mServer.stop();
        shadowOf(first).receiveResult(request, Activity.RESULT_OK, result);
        waitFor(() -> first.findViewById(R.id.continueButton) != null);
        // On failure the continue button becomes a retry on the same screen instead of moving on.
        assertEquals("Try again", ((TextView) first.findViewById(R.id.continueButton)).getText().toString());

        first.findViewById(R.id.continueButton).performClick();
        // Retry starts AuthenticatorActivity again for a result, which restarts the sign-in.
        assertEquals(AuthenticatorActivity.class.getName(),
                shadowOf(first).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // A fresh server is stored in mServer so that tearDown has a running server to stop.
        mServer = CloudStandIn.start();
    }
}
