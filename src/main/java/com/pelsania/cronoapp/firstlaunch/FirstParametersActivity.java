/*
 * Runs the first-launch setup as a chain of fragments swapped in one container. Each resume shows
 * a waiting screen and syncs user info and categories in the background, then shows the community
 * list, then the category list for the chosen community. Choosing categories writes changed follow
 * flags locally, sends the followed ones to the cloud, syncs events, starts statistics, and ends
 * on a success or failure screen. At most one background task is tracked at a time, in mBgTask.
 * Success records the finished first launch and opens the main activity, while retry restarts from
 * the category sync.
 */
package com.pelsania.cronoapp.firstlaunch;

import android.accounts.Account;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.WindowManager;

import com.pelsania.common.display.WaitingFragment;
import com.pelsania.common.log.Log;
import com.pelsania.common.thread.BgTask;
import com.pelsania.cronoapp.MainActivity;
import com.pelsania.cronoapp.R;
import com.pelsania.cronoapp.category.Category;
import com.pelsania.cronoapp.konotor.KonoHelper;
import com.pelsania.cronoapp.prefs.Prefs;
import com.pelsania.cronoapp.stats.EventStatsTask;
import com.pelsania.cronoapp.tools.AuthTools;
import com.pelsania.sync.PelsaniaSyncAdapter;
import com.pelsania.sync.PelsaniaSyncResult;
import com.pelsania.sync.dbitems.CategoryDb;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * This activity is used to set initial user preferences
 */
public class FirstParametersActivity extends Activity implements
            CategorySelectionFragment.CategorySelectionCallbacks,
            CommunitySelectionFragment.CommunitySelectionCallbacks,
            SuccessFragment.SuccessCallbacks,
            FailureFragment.FailureCallbacks {

    private static final String TAG = "FirstUserParametersActivity";
    /**
     * Current background task, or null. Each task's onPostExecute clears it, and onPause clears it
     * after notifying the task.
     */
    private BgTask mBgTask;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag keeps the display on while this window is visible, including during the
        // background syncs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.first_user_parameters_layout);
    }

    /**
     * Called from onResume and from retry, so coming back to the activity always restarts at the
     * category sync and drops any choice shown before.
     */
    private void restart() {
        // Display a message and sync categories
        WaitingFragment fragment = new WaitingFragment();
        fragment.setMessage(R.string.university_getting_categories);
        this.switchFragment(fragment);

        this.syncCategories(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.restart();
    }

    @Override
    protected void onPause() {
        // Both task overrides of notifyEvent only set their interrupted flag, so the pending
        // onPostExecute switches no fragment after the pause.
        if (mBgTask != null) {
            mBgTask.notifyEvent(null);
            mBgTask = null;
        }

        super.onPause();
    }

    private void switchFragment(Fragment fragment) {
        // Once finish() has been called, for example after success, a late task result no longer
        // replaces the screen.
        if (!isFinishing()) {
            FragmentManager fragmentManager = this.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.parentView, fragment);
            fragmentTransaction.commit();
        }
    }

    private void syncCategories(final Context context) {
        this.mBgTask = new BgTask("syncCategories") {

            private Vector<Category> mCategories;
            private PelsaniaSyncResult mResult;
            private boolean mInterrupted = false;

            @Override
            protected void doInBackground() {
                // With no account, mResult and mCategories stay null, so onPostExecute calls
                // onFailure with a null result.
                final Account account = AuthTools.getUserAccount(context);
                if (account != null) {
                    this.mResult = PelsaniaSyncAdapter.syncUserInfoAndCategoriesNow(context, account);
                    // After a failed sync no categories are read, and the failure screen gets this
                    // result.
                    if (this.mResult.success()) {
                        this.mCategories = readAllCategories();
                        // The community screen receives the categories in Category's natural
                        // order. Without a resolver or cursor there are none, and the failure
                        // screen shows.
                        if (this.mCategories != null) {
                            Collections.sort(this.mCategories);
                        }
                    }
                } else {
                    Log.w(TAG, "syncCategories: no account");
                }
            }

            @Override
            protected void onPostExecute() {
                mBgTask = null;
                if (!mInterrupted) {
                    // An empty list also goes to the failure screen, even when mResult reports
                    // success.
                    if ((this.mCategories != null) && (!this.mCategories.isEmpty())) {
                        onCategoriesSynced(this.mCategories);
                    } else {
                        Log.w(TAG, "syncCategories: no category retrieved!");
                        onFailure(this.mResult);
                    }
                }
            }

            @Override
            public void notifyEvent(final Object param) {
                this.mInterrupted = true;
            }
        };

        this.mBgTask.execute();
    }

    /**
     * Builds one Category per row in cursor order. Returns null when there is no resolver or
     * cursor, and an empty Vector when the table has no rows.
     */
    private Vector<Category> readAllCategories() {
        Vector<Category> categories = null;
        final ContentResolver cr = this.getContentResolver();
        if (cr != null) {
            final Cursor cursor = CategoryDb.readAllCategories(cr);
            if (cursor != null) {
                categories = new Vector<>();
                while (cursor.moveToNext()) {
                    Category category = new Category(cursor);
                    categories.add(category);
                }
                cursor.close();
            }
        }
        return categories;
    }

    private void onCategoriesSynced(final Vector<Category> categories) {
        // Display communities list
        CommunitySelectionFragment fragment = new CommunitySelectionFragment();
        fragment.init(categories, this);
        switchFragment(fragment);
    }

    /**
     * The list from the community fragment is handed unchanged to the category selection fragment.
     */
    @Override
    public void onCommunitySelected(final Vector<Category> categories) {
        // Display categories for this community
        CategorySelectionFragment fragment = new CategorySelectionFragment();
        fragment.init(categories, this);
        switchFragment(fragment);
    }

    @Override
    public void onCategorySelected(final Vector<Category> categories) {
        // Display a "waiting" message
        WaitingFragment fragment = new WaitingFragment();
        fragment.setMessage(R.string.categories_getting_events);
        switchFragment(fragment);

        final Activity activity = this;
        this.mBgTask = new BgTask() {
            private boolean mInterrupted = false;
            private PelsaniaSyncResult mSyncResult = null;

            @Override
            protected void doInBackground() {
                // Any exception from these steps becomes a failed result carrying the error, so
                // onPostExecute shows the failure screen.
                try {
                    if (activity != null) {
                        updateCategoriesInDatabase(activity, categories);
                        // Local follow flags are written before the cloud calls. Statistics start
                        // even when the returned result is not a success, as long as no earlier
                        // step threw.
                        this.mSyncResult = syncCategoriesAndEvents(activity, categories);

                        // Start statistics collection
                        EventStatsTask statTask = new EventStatsTask(activity);
                        statTask.startStats();
                    }
                }
                catch (Exception e) {
                    this.mSyncResult = new PelsaniaSyncResult();
                    this.mSyncResult.setSyncError(e);
                }
            }

            @Override
            protected void onPostExecute() {
                mBgTask = null;
                if (!mInterrupted) {
                    // A null result also leads to the failure screen.
                    if ((this.mSyncResult != null) && this.mSyncResult.success()) {
                        onCategoriesUpdated();
                    } else {
                        onFailure(this.mSyncResult);
                    }
                }
            }

            @Override
            public void notifyEvent(final Object param) {
                this.mInterrupted = true;
            }
        };
        this.mBgTask.execute();
    }

    /**
     * Writes only categories marked dirty and skips an id of -1. The dirty flag is passed along
     * with the follow value.
     */
    private void updateCategoriesInDatabase(final Context context, final Vector<Category> categories) {
        final ContentResolver cr = context.getContentResolver();

        for (Category category : categories) {
            if (category.getDirty()) {
                final long id = category.getId();
                if (id != -1) {
                    CategoryDb.updateCategoryFollow(
                            cr, id, category.getFollow(), category.getDirty());
                }
            }
        }
    }

    private PelsaniaSyncResult syncCategoriesAndEvents(final Context context,
                                                       final Vector<Category> categories) {

        final Account account = AuthTools.getUserAccount(context);

        // Events are synced only if sending the follow list succeeded. The returned result is then
        // that of the events sync, otherwise that of the send. The account may be null here and is
        // passed as is.
        PelsaniaSyncResult result = PelsaniaSyncAdapter.sendFollowingCategoriesToCloud(
                context, account, this.getFollowingCategories(categories));
        if (result.success()) {
            result = PelsaniaSyncAdapter.syncEventsNow(context, account);

            // Konotor : update topics
            KonoHelper.updateCategories(context);
        }
        return result;
    }

    /**
     * Collects the sync ids of categories whose getFollowValue(false) is true. For three
     * categories with one followed, the list has one id. With none followed, or a null input, the
     * method returns null instead of an empty list.
     */
    private List<String> getFollowingCategories(final List<Category> cats) {
        List<String> list;

        if (cats != null) {
            list = new Vector<>(cats.size());

            for (Category cat : cats) {
                if (cat.getFollowValue(false)) {
                    list.add(cat.getSyncId());
                }
            }

            if (list.isEmpty()) {
                list = null;
            }
        } else {
            list = null;
        }

        return list;
    }

    private void onCategoriesUpdated() {
        // Display "success" message
        SuccessFragment fragment = new SuccessFragment();
        fragment.init(this);
        this.switchFragment(fragment);
    }

    @Override
    public void onSuccessSelected() {
        // The flag is saved before MainActivity starts, and finish removes this activity from the
        // back stack.
        Prefs.setFirstLaunchSequenceFinished(this, true);
        Intent intent = new Intent(this, MainActivity.class);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * syncResult may be null, as when no account exists.
     */
    private void onFailure(final PelsaniaSyncResult syncResult) {
        // Display "failure" message
        FailureFragment fragment = new FailureFragment();
        fragment.init(this, syncResult);
        this.switchFragment(fragment);
    }

    @Override
    public void onFailureSelected() {
        // Retry sync
        this.restart();
    }
}
