/*
 * Inflates a three-tab navigation layout, highlights one tab at a time and reports tab touches to
 * the hosting MenuActivity. onCreateView inflates the layout into mView and highlights the
 * calendars tab, and onViewCreated attaches one touch listener per tab layout. Both onTouchZone
 * and forceSelectTab walk every TouchZone through mView, showing the selection marker and selected
 * text color on one tab and hiding them on the rest. Both depend on mView, so onCreateView must
 * run before either of them.
 */
package com.pelsania.cronoapp.menu;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsania.cronoapp.R;
import com.pelsania.cronoapp.tools.Roboto;

/**
 * Contains the 3 tabs of the menu drawer. It colorizes the current tab
 * when its selection changes.
 */

public class MenuTabsFragment extends Fragment
{
  /**
   * Root returned from onCreateView; every tab lookup goes through it, so it stays null until that
   * method runs.
   */
  private View mView;
  /**
   * Pairs each tab with its index and the id of its layout in menu_navigation; the declaration
   * order is the order in which the highlight loops visit the tabs.
   */
  public enum TouchZone
  {
    CalendarsTab(0,R.id.leftLayout),
    InterestsTab(1,R.id.middleLayout),
    SettingsTab(2, R.id.rightLayout);

    private int mTabNumber;
    private int mTabId;

    /**
     * tabNameId is a layout id looked up under mView, not a string resource.
     */
    TouchZone(int tabNumber, int tabNameId)
    {
      mTabNumber = tabNumber;
      mTabId = tabNameId;
    }

    public final int getTabNumber()
    {
      return mTabNumber;
    }

    public final int getTabId()
    {
      return mTabId;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // With a non-null container, the two-argument inflate attaches the layout to it and returns
    // the container itself, so mView then spans the container.
    mView = inflater.inflate(R.layout.menu_navigation, container);
    // Must come after mView is assigned, because forceSelectTab searches mView for each tab.
    this.forceSelectTab(TouchZone.CalendarsTab.mTabNumber);

    Roboto.toRobotoMedium((ViewGroup)mView);

    return mView;
  }

  @Override
  @SuppressLint("ClickableViewAccessibility")
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    // Each layout gets a listener bound to a fixed TouchZone, so onTouchZone knows the tab without
    // comparing views.
    LinearLayout leftLayout = (LinearLayout) view.findViewById(R.id.leftLayout);
    leftLayout.setOnTouchListener(new View.OnTouchListener(){
      @Override
      public boolean onTouch(View v, MotionEvent evt) {
        return onTouchZone(v, TouchZone.CalendarsTab, evt);
      }
    });

    LinearLayout middleLayout = (LinearLayout) view.findViewById(R.id.middleLayout);
    middleLayout.setOnTouchListener(new View.OnTouchListener(){
      @Override
      public boolean onTouch(View v, MotionEvent evt) {
        return onTouchZone(v, TouchZone.InterestsTab, evt);
      }
    });

    LinearLayout rightLayout = (LinearLayout) view.findViewById(R.id.rightLayout);
    rightLayout.setOnTouchListener(new View.OnTouchListener(){
      @Override
      public boolean onTouch(View v, MotionEvent evt) {
        return onTouchZone(v, TouchZone.SettingsTab, evt);
      }
    });
  }

  /**
   * Re-highlights on every event it receives; e.g. touching the middle layout passes InterestsTab,
   * so left and right lose their marker and take the unselect color, the middle one shows both,
   * and an ACTION_DOWN calls onNavigationChanged(InterestsTab) once.
   */
  private final boolean onTouchZone(View touchedView, TouchZone touchedZone, MotionEvent event)
  {
    Resources res = getResources();
    int selectColor = res.getColor(R.color.tabSelection_Color);
    int unselectColor = res.getColor(R.color.tabUnSelection_Color);

    for(TouchZone zone : TouchZone.values())
    {
      View tab = mView.findViewById(zone.mTabId);
      View selectionView = tab.findViewById(R.id.selection);
      TextView buttonText = (TextView) tab.findViewById(R.id.buttonText);

      if(zone != touchedZone)
      {
        // First we hide all the others selection view
        selectionView.setVisibility(View.INVISIBLE);
        buttonText.setTextColor(unselectColor);
        continue;
      }

      selectionView.setVisibility(View.VISIBLE);
      buttonText.setTextColor(selectColor);

      // Only the touched zone reaches this switch, because the others continue above, so one event
      // notifies the activity at most once.
      switch(event.getActionMasked())
      {
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_DOWN:
          // MOVE shares this case but is filtered out here, so dragging inside a tab does not
          // notify the activity again.
          if(event.getActionMasked() == MotionEvent.ACTION_DOWN)
          {
            // Call the MenuActivity method
            MenuActivity activity = (MenuActivity) getActivity();
            activity.onNavigationChanged(zone);
          }
          break;

        case MotionEvent.ACTION_UP:
          // Simulate a click
          touchedView.performClick();
          break;

        default:
          break;
      }
    }
    // Always consume the event so the following ones are delivered too
    return true;
  }

  /**
   * Highlights by tab number without notifying the activity; a number that matches no zone, such
   * as 5, leaves all three tabs unselected.
   */
  public final void forceSelectTab(int selectedTabNumber)
  {
    Resources res = getResources();
    int selectColor = res.getColor(R.color.tabSelection_Color);
    int unselectColor = res.getColor(R.color.tabUnSelection_Color);

    for(TouchZone zone : TouchZone.values())
    {
      View tab = mView.findViewById(zone.mTabId);
      View selectionView = tab.findViewById(R.id.selection);
      TextView buttonText = (TextView) tab.findViewById(R.id.buttonText);

      // Valid numbers are the 0, 1 and 2 given in TouchZone.
      if(zone.mTabNumber == selectedTabNumber)
      {
        selectionView.setVisibility(View.VISIBLE);
        buttonText.setTextColor(selectColor);
      }
      else
      {
        // First we hide all the others selection view
        selectionView.setVisibility(View.INVISIBLE);
        buttonText.setTextColor(unselectColor);
      }
    }
  }
}
