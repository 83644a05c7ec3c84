/*
 * Draws a three-tab bar and turns touches on its zones into tab changes for MainActivity. The
 * TouchZone enum ties each tab number to its view ids, icons and name string. onViewCreated binds
 * one touch listener per zone, and onTouchZone repaints the selection and icons on each event.
 * forceSelectTab repaints a tab chosen from code. Both repaint methods look views up in mView, so
 * they work only after onCreateView has set it.
 */
package com.pelsania.cronoapp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsania.cronoapp.tools.Roboto;

import junit.framework.Assert;

public class NavigationFragment extends Fragment {
	
	private View mView = null;
	
	/**
	 * Picks icon tabs when true and text tabs when false; forceSelectTab reads it on every call.
	 */
	public static boolean TABS_WITH_ICONS = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	mView = inflater.inflate(R.layout.navigation_fragment_layout, container);
    	// Must come after mView is assigned, since forceSelectTab searches it; the bar opens on
    	// the Now tab.
    	forceSelectTab(TouchZone.Now.getTabNumber());
    	return mView;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LinearLayout leftTouch = (LinearLayout) view.findViewById(R.id.leftLayout);
    	leftTouch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return onTouchZone(view, TouchZone.Personal, event);
			}
		});
    	
    	LinearLayout middleTouch = (LinearLayout) view.findViewById(R.id.middleLayout);
    	middleTouch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return onTouchZone(view, TouchZone.Hot, event);
			}
		});
    	
    	LinearLayout rightTouch = (LinearLayout) view.findViewById(R.id.rightLayout);
    	rightTouch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return onTouchZone(view, TouchZone.Now, event);
			}
		});
	}
	
	/**
	 * Tab numbers 0, 1 and 2 equal MainPagerAdapter's POS_PERSONAL, POS_HOT and POS_NOW, so a
	 * zone's number can be used directly as a pager position.
	 */
	public enum TouchZone {
		Personal(0, R.id.leftImage, R.id.leftTextView, R.drawable.i_tab_personal_active, R.drawable.i_tab_personal_inactive, R.id.leftSelection, R.string.navigation_personal),
		Hot(1, R.id.middleImage, R.id.middleTextView, R.drawable.i_tab_hot_active, R.drawable.i_tab_hot_inactive, R.id.middleSelection, R.string.navigation_hot),
		Now(2, R.id.rightImage, R.id.rightTextView, R.drawable.i_tab_now_active, R.drawable.i_tab_now_inactive, R.id.rightSelection, R.string.navigation_now);
		
		private int mTabNumber;
		private int mImageView;
		private int mTextView;
		private int mIconOnId;
		private int mIconOffId;
		private int mTabSelectionId;
		private int mTabNameId;
		private TouchZone(int tabNumber, int imageView, int textView, int iconOnId, int iconOffId, int tabSelectionId, final int tabNameId) {
			this.mTabNumber = tabNumber; 
			this.mImageView = imageView; 
			this.mTextView = textView;
			this.mIconOnId = iconOnId;
			this.mIconOffId = iconOffId;
			this.mTabSelectionId = tabSelectionId;
			this.mTabNameId = tabNameId;
		}
		public final int getTabNumber() { return this.mTabNumber; }
	};
	
	/**
	 * Handles every event of a touch on a zone. Every other zone loses its selection mark and gets
	 * its off icon, while this zone gets the mark and its on icon. Only ACTION_DOWN tells
	 * MainActivity to switch, so a drag over the zone does not switch again. Returning true claims
	 * the whole gesture, so the later MOVE and UP events arrive here.
	 */
	private final boolean onTouchZone(View view, TouchZone zone, MotionEvent event) {
		for (TouchZone t : TouchZone.values()) {
			View tabSelection = mView.findViewById(t.mTabSelectionId);
			ImageView tabImageView = (ImageView) mView.findViewById(t.mImageView);
	    	if (t != zone) {
	    		tabSelection.setVisibility(View.INVISIBLE);
	    		tabImageView.setImageResource(t.mIconOffId);
	    	}
	    	else {
	    		tabSelection.setVisibility(View.VISIBLE);
	    		
	    		tabImageView.setImageResource(t.mIconOnId);
	    		
	    		switch (event.getActionMasked()) {
					case MotionEvent.ACTION_MOVE:
					case MotionEvent.ACTION_DOWN:
						if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
							MainActivity mainActivity = (MainActivity) getActivity();
							mainActivity.onNavigationChanged(t);
						}
						break;
					case MotionEvent.ACTION_UP:
						// Reports the click on release so accessibility services see it, as the
						// lint suppression on onViewCreated expects.
						view.performClick();
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
					default:
						break;
	    		}
	    	}
		}
		return true;
	}
	
	/**
	 * Repaints every tab for tab number n without notifying MainActivity; an n that matches no tab
	 * leaves all tabs unselected. In text mode it needs an attached activity to read the colours.
	 */
	public final void forceSelectTab(int n){
		for (TouchZone t : TouchZone.values()) {
			View tabSelection = mView.findViewById(t.mTabSelectionId);
			tabSelection.setVisibility(t.getTabNumber() == n ? View.VISIBLE : View.INVISIBLE);
			ImageView tabImageView = (ImageView) mView.findViewById(t.mImageView);
			TextView tabTextView = (TextView) mView.findViewById(t.mTextView);
			
			if (NavigationFragment.TABS_WITH_ICONS) {
				tabImageView.setVisibility(View.VISIBLE);
				tabTextView.setVisibility(View.INVISIBLE);
				
				if (t.getTabNumber() == n) {
					tabImageView.setImageResource(t.mIconOnId);
				}
				else {
					tabImageView.setImageResource(t.mIconOffId);
				}
			}
			else {
				tabTextView.setVisibility(View.VISIBLE);
				tabImageView.setVisibility(View.INVISIBLE);
				
				if (t.getTabNumber() == n) {
					tabTextView.setTextColor(getActivity().getResources().getColor(R.color.tabSelection_Color));
					Roboto.toMedium(tabTextView);
				}
				else {
					tabTextView.setTextColor(getActivity().getResources().getColor(R.color.tabUnSelection_Color));
					Roboto.toRegular(tabTextView);
				}
			}
		}
	}
	
	/**
	 * Maps a tab number to its name string id. For any other n the JUnit assertion throws, so the
	 * return of 0 only satisfies the compiler.
	 */
	public final int getTabNameId(int n){
		for (TouchZone t : TouchZone.values()) {
			if (t.getTabNumber() == n) return t.mTabNameId;
		}
		Assert.assertTrue(false);
		return 0;
	}
}
