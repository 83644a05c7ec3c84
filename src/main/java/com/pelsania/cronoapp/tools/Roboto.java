/*
 * Applies Roboto typefaces loaded from app assets to TextViews, one view at a time or across a
 * whole view tree. Each Typeface is cached in a static Hashtable keyed by its asset path, so later
 * calls reuse the loaded font instead of reading the asset again.
 */
package com.pelsania.cronoapp.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Hashtable;

public class Roboto
{
    public static final String REGULAR = "fonts/roboto_regular.ttf";
    public static final String MEDIUM = "fonts/roboto_medium.ttf";

    /**
     * Shared by all calls in the process; keys are the asset paths REGULAR and MEDIUM.
     */
    private static Hashtable<String,Typeface> sTypeFaces = new Hashtable<String,Typeface>();

    public static void toRegular(TextView view)
    {
        setTypeFace(view, REGULAR);
    }

    public static void toMedium(TextView view)
    {
        setTypeFace(view, MEDIUM);
    }

    public static Typeface getTypeFace(Context context, String typeFaceName)
    {
        Typeface result = sTypeFaces.get(typeFaceName);
        if (result == null)
        {
            result = Typeface.createFromAsset(context.getAssets(), typeFaceName);
            sTypeFaces.put(typeFaceName,result);
        }
        return result;
    }

    private static void setTypeFace(TextView view, String typeFace)
    {
        Typeface robotoFont = getTypeFace(view.getContext(), typeFace);
        view.setTypeface(robotoFont);
    }

    public static void toRobotoRegular(ViewGroup parent)
    {
        toRoboto(parent, true);
    }

    public static void toRobotoMedium(ViewGroup parent)
    {
        toRoboto(parent, false);
    }

    /**
     * Walks children depth-first: a ViewGroup child is recursed into rather than styled, a
     * TextView leaf gets the font, and every other view is left alone. Only children present at
     * call time are touched.
     */
    public static void toRoboto(ViewGroup parent, boolean regular)
    {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            // apply the behavior to each view, checking for the type
            View container = parent.getChildAt(i);
            if (container instanceof ViewGroup)
            {
                toRoboto((ViewGroup) container,regular);
            } else if (container instanceof TextView) {
                TextView tv = (TextView) container;
                if (regular) toRegular(tv);else toMedium(tv);
            }
        }
    }

}
