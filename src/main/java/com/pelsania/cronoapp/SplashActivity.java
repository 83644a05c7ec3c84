/*
 * Shows a splash screen while a background task decides where the app starts. If a user record
 * with an existing account name is stored and the first-launch sequence is done, old events are
 * purged and stats are updated, and then MainActivity opens. Otherwise FirstAuthenticationActivity
 * opens. The splash finishes in both cases, so Back does not return to it.
 */
package com.pelsania.cronoapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.pelsania.common.log.Log;
import com.pelsania.common.thread.BgTask;
import com.pelsania.cronoapp.firstlaunch.FirstAuthenticationActivity;
import com.pelsania.cronoapp.prefs.Prefs;
import com.pelsania.cronoapp.stats.EventStatsTask;
import com.pelsania.services.utils.PelsaniaAccountUtils;
import com.pelsania.sync.dbitems.EventDb;
import com.pelsania.sync.user.ClientUser;

public class SplashActivity extends Activity {
	
	private final static String TAG = "SplashActivity";
	private final static int NBDAYS_FOR_EVENT_PURGE = 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        setContentView(R.layout.splash_layout);  
	        
	        doBackgroundTasks();
	}
	
	private void doBackgroundTasks() {
		BgTask bgTask = new BgTask("doBackgroundTasks") {
			
			// Carries the check result from doInBackground to onPostExecute.
			private boolean mAppWellConfigured = false;

			@Override
			protected void doInBackground() {
				mAppWellConfigured = appWellConfigured();
				if (mAppWellConfigured) {
					purgeOldInactiveEvents();
					updateStats();
				}
			}

			@Override
			protected void onPostExecute() {
				if (mAppWellConfigured) launchMainActivity();
				else					launchFirstAuthenticationActivity();
			}

		};
		bgTask.execute();
	}
	
	private final void launchFirstAuthenticationActivity() {        
		Intent i = new Intent(getApplicationContext(), FirstAuthenticationActivity.class);
		startActivity(i);
		finish();
	}
	
	private final void launchMainActivity() {
        Handler handler = new Handler();
        // Holds the splash for 1000 ms before opening the main screen; the first-authentication
        // path opens at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
                finish();
            }
        }, 1000);
	}
	
	private final void purgeOldInactiveEvents() {
		Context context = getApplicationContext();
		int nbDaysSinceLastPurge = Prefs.getDaysSinceLastEventPurge(context);
		
		// Runs at most once per 100 days. The same constant is both the gap between purges and the
		// age limit passed to purgeOldInactiveEvents, and the purge date is stored only after the
		// purge returns.
		if (nbDaysSinceLastPurge > NBDAYS_FOR_EVENT_PURGE) {
			int nbRemovedEvents = EventDb.purgeOldInactiveEvents(context.getContentResolver(), NBDAYS_FOR_EVENT_PURGE);
			Log.i(TAG, "Removed " + nbRemovedEvents + " old events which were not Joined or Liked");
			Prefs.updatePurgeDate(context);
		}
	}
	
	private final void updateStats() {
		EventStatsTask statsTask = new EventStatsTask(this);
		statsTask.startStats();
	}
	
	private boolean appWellConfigured() {
		ClientUser clientUser = ClientUser.getUser(getContentResolver());
		String commonAccountName = null;
		if (clientUser != null) commonAccountName = clientUser.getCommonAccountName();
		// Short-circuits, so the account lookup runs only with a non-null name and the prefs check
		// runs only when the account exists.
		return (commonAccountName != null
				&& pelsaniaAccountExists(commonAccountName)
				&& Prefs.isFirstLaunchSequenceFinished(this));
	}
	
	private final boolean pelsaniaAccountExists(String commonAccountName) {
		return PelsaniaAccountUtils.checkAccountName(this, commonAccountName);
	}
}
