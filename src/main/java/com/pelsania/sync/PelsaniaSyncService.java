/*
 * Hosts the sync adapter for the framework: onCreate builds one shared PelsaniaSyncAdapter and
 * onBind hands out its binder.
 */
package com.pelsania.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Service to handle Account sync. It instantiates the syncadapter and returns its
 * IBinder.
 */
public class PelsaniaSyncService extends Service {

    public static final String CRONO_SYNC_AUTHORITY = "com.pelsania.cronoapp.provider";
    private static final String TAG = "PelsaniaSyncService";

    /**
     * Static, so later service instances reuse one adapter; the lock keeps concurrent onCreate
     * calls from building two.
     */
    private static PelsaniaSyncAdapter sSyncAdapter = null;

    private static final Object sSyncAdapterLock = new Object();

    @Override
    public void onCreate() {
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new PelsaniaSyncAdapter(getApplicationContext(), true);


                Log.i(TAG, "onCreate: " + sSyncAdapter);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
