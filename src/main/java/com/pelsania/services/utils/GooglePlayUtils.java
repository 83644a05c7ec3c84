/*
 * Checks whether Google Play services reports success for a context; the OrDebugEmulator variants
 * also pass whenever BuildUtils.isDebugEmulator() is true.
 */
package com.pelsania.services.utils;

import android.content.Context;

import com.pelsania.common.utils.BuildUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GooglePlayUtils {
    public static boolean valid(Context context) {
        int googlePlayResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        return googlePlayResult == ConnectionResult.SUCCESS;
    }

    /**
     * Takes a status code already returned by isGooglePlayServicesAvailable; any code other than
     * SUCCESS passes only on a debug emulator.
     */
    public static boolean validOrDebugEmulator(int googlePlayResult) {
        return googlePlayResult == ConnectionResult.SUCCESS || BuildUtils.isDebugEmulator();
    }

    public static boolean validOrDebugEmulator(Context context) {
        return validOrDebugEmulator(GooglePlayServicesUtil.isGooglePlayServicesAvailable(context));
    }
}
