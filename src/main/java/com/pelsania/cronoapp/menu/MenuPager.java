/*
 * A plain ViewPager subclass whose only constructor lets layouts inflate it; it adds no behavior.
 */
package com.pelsania.cronoapp.menu;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MenuPager extends ViewPager
{
	public MenuPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
