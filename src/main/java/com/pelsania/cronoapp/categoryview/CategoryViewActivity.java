/*
 * Shows the events of one category or one personal calendar, chosen by the display type in the
 * launching intent. Type 1 reads a category sync id; any other type reads a calendar id. It passes
 * these ids to the CategoryViewFragment declared in its layout and sets up the action bar, and it
 * finishes at once when no display type was given. For categories, the menu offers an unfollow
 * action: a dialog confirms it, the follow flag is cleared in the background, and then the screen
 * closes and the action is tracked.
 */
package com.pelsania.cronoapp.categoryview;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.pelsania.common.analytics.Analytics;
import com.pelsania.common.thread.BgTask;
import com.pelsania.cronoapp.BaseFragmentActivity;
import com.pelsania.cronoapp.R;
import com.pelsania.cronoapp.event.AndroidLogos;
import com.pelsania.sync.dbitems.CategoryDb;

/**
 * Activity showing the events of one Category or of one personal calendar.
 */
public class CategoryViewActivity extends BaseFragmentActivity {
    public static final String BUNDLE_DISPLAY_TYPE  = "display_type";
    public static final String BUNDLE_CATEGORY_ID   = "category_id";
    public static final String BUNDLE_CALENDAR_ID   = "calendar_id";
    public static final String BUNDLE_EVENT_ID      = "event_id";
    public static final String BUNDLE_TITLE         = "title";

    /**
     * A value of -1 means unset, and onCreate finishes the activity while it is still negative.
     */
    private int mDisplayType = -1;
    private String mCategorySyncId;
	private String mTitle;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	// Stays -1 for categories, or when the intent carries no extras.
    	long calendarId = -1;
    	Intent intent = getIntent();
    	if (intent != null) {
    		Bundle extras = intent.getExtras();
    		if (extras != null) {
                // Bundle.getInt returns 0 when the key is missing, so extras without a display
                // type open a personal calendar rather than finishing.
                mDisplayType = extras.getInt(BUNDLE_DISPLAY_TYPE);
    			mTitle = extras.getString(BUNDLE_TITLE);
    			// For any other type mCategorySyncId stays null, and onResume relies on that to
    			// choose the screen it tracks.
    			if (mDisplayType == 1) {
    				mCategorySyncId = extras.getString(BUNDLE_CATEGORY_ID);
    			} else {
    	    		calendarId = extras.getLong(BUNDLE_CALENDAR_ID);
                    // TODO: if mCalendarId is -1 -> setting ?
    			}
	    		// We should either init Category Id or Calendar Id and also the event Id.
	    		extras.getLong(BUNDLE_EVENT_ID);
    		}
    	}
        // The extras must be read before this call. When the activity is recreated, the fragment
        // manager restores CategoryViewFragment here, and its onAttach reads getDisplayType.
        super.onCreate(savedInstanceState);
        if (mDisplayType < 0) {
            finish();
        } else {
			setContentView(R.layout.category_view_layout);
			CategoryViewFragment fragment
					= (CategoryViewFragment) getSupportFragmentManager().findFragmentById(R.id.categoryViewFragment);
			// The fragment exists once the layout is inflated. init starts the event read, so the
			// ids must be final at this point.
			fragment.init(mCategorySyncId, calendarId);

            ActionBar bar = getActionBar();
            bar.setDisplayHomeAsUpEnabled(true);
            if (mTitle != null) {
                bar.setTitle(mTitle);
            }
            // Only one of the two ids is meaningful; the other is null or -1.
            AndroidLogos.displayCategoryLogoInActionBar(this, mCategorySyncId, calendarId, true);
        }
	}

    /**
     * Read by CategoryViewFragment in onAttach to pick its layout and data source.
     */
    int getDisplayType() {
        return mDisplayType;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_unfollow:
                unfollowCategoryPopup();
                return true;
            case android.R.id.home:
                // After finishing, this falls through to the default so the superclass also
                // handles the home item.
                finish();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (mDisplayType == 1) {
            // Only category screens (type 1) get the unfollow menu.
            getMenuInflater().inflate(R.menu.categoryview, menu);
        }
        return true;
	}

    private void unfollowCategoryPopup() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(R.string.pop_unfollow_title);

        String format = getString(R.string.pop_unfollow_content);
        String message = String.format(format,
                mTitle
        );
        alertDialogBuilder
                .setMessage(message);

        alertDialogBuilder.setPositiveButton(R.string.pop_unfollow_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        unfollowCategory();
                    }
                });
        alertDialogBuilder.setNegativeButton(R.string.pop_unfollow_no, null);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void unfollowCategory() {
        BgTask task
                = new BgTask("unfollowCategory") {
            @Override
            protected void doInBackground() {
                ContentResolver resolver = getContentResolver();
                // Runs off the main thread, because it writes through the content resolver.
                CategoryDb.updateCategoryFollow(resolver, mCategorySyncId, false, true);
            }

            @Override
            protected void onPostExecute() {
                // Runs after the background update. The screen closes and the unfollow is recorded
                // against the category sync id.
                finish(); // Finish current activity if the processing is successful
                Analytics.track(Analytics.Action.UNFOLLOW_CATEGORY, mCategorySyncId);
                Analytics.trackFirstAction();
            }
        };
        task.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A null sync id means the screen was opened for a personal calendar.
        Analytics.Screen screen = (mCategorySyncId != null) ?
            Analytics.Screen.CATEGORY_VIEW : Analytics.Screen.CALENDAR_VIEW;
        Analytics.trackScreen(screen);
    }
}
