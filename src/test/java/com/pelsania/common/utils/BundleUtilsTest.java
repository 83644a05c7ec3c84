/*
 * Checks, under Robolectric's Android runtime, that BundleUtils.isFalse answers true only for a
 * key whose stored boolean is false, and answers false both for a stored true and for a key that
 * is absent.
 */
package com.pelsania.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BundleUtilsTest {
    @Test
    public void isFalseHoldsForAStoredFalseOnly() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("off", false);
        bundle.putBoolean("on", true);
        assertTrue(BundleUtils.isFalse(bundle, "off"));
        assertFalse(BundleUtils.isFalse(bundle, "on"));
        assertFalse(BundleUtils.isFalse(bundle, "missing"));
    }
}
