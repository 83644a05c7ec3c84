/*
 * Converts dp values to pixels from the display metrics read at construction, using each axis's
 * physical dpi rather than the logical density.
 */
package com.pelsania.cronoapp.tools;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Converts dp to pixels with the screen's density, read once at construction.
 */
public class DimensionHelper
{
    private final DisplayMetrics mMetrics;

    public DimensionHelper(Context context)
    {
        mMetrics = context.getResources().getDisplayMetrics();
    }

    public int getScreenWidthPx()
    {
        return mMetrics.widthPixels;
    }

    public int dpHeightToPix(int dp)
    {
        // Example: 10 dp at a ydpi of 320 gives round(10 * 320 / 160) = 20 px.
        return Math.round(dp * mMetrics.ydpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public int dpWidthToPix(int dp)
    {
        return Math.round(dp * mMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
