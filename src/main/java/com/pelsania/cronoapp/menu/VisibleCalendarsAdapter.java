/*
 * Lists calendars under account headers, each row showing a logo, a name and an eye icon for
 * visibility. A tap flips the calendar's visibility both in memory and in Prefs. A header appears
 * above a row only when its account name differs, ignoring case, from the previous row's. Only a
 * vector ordered by account therefore gets one header per account.
 */
package com.pelsania.cronoapp.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsania.common.analytics.Analytics;
import com.pelsania.cronoapp.R;
import com.pelsania.cronoapp.event.AndroidCalendar;
import com.pelsania.cronoapp.event.AndroidLogos;
import com.pelsania.cronoapp.prefs.Prefs;

import java.util.Vector;

public class VisibleCalendarsAdapter extends ArrayAdapter<AndroidCalendar>
{
  /**
   * Same vector handed to the superclass; count, items and header checks all read it directly.
   */
  private Vector<AndroidCalendar> mCalendars;
  private AndroidLogos mLogos;

  public VisibleCalendarsAdapter(Context context, Vector<AndroidCalendar> calendars)
  {
    super(context, 0, calendars);
    mCalendars = calendars;
    // One AndroidLogos instance serves every row's picture.
    mLogos = new AndroidLogos(context);
  }

  @Override
  public int getCount()
  {
    return mCalendars.size();
  }

  @Override
  public AndroidCalendar getItem(int position)
  {
    return mCalendars.get(position);
  }

  @Override
  public int getPosition(AndroidCalendar item)
  {
    for(int i = 0; i < mCalendars.size(); ++i)
    {
      AndroidCalendar cal = mCalendars.get(i);

      // Compares references, not equals, so an equal but distinct calendar object is not found by
      // this loop.
      if( cal == item)
        return i;
    }

    return super.getPosition(item);
  }

  @Override
  public View getView(int position, View view, ViewGroup parent)
  {
    if (view == null)
    {
      LayoutInflater vi = (LayoutInflater)getContext().getSystemService(
          Context.LAYOUT_INFLATER_SERVICE);
      view = vi.inflate(R.layout.menu_item_withicons, parent, false);
    }

    final AndroidCalendar calendar = getItem(position);
    if(calendar != null)
    {
      View accountHeader = view.findViewById(R.id.accountHeader);

      // We manage the account information
      // i.e if we must display an account header over the current calendar information
      if(shouldDisplayHeader(position))
      {
        accountHeader.setVisibility(View.VISIBLE);
        TextView headerTextView = (TextView) view.findViewById(R.id.headerTextView);
        headerTextView.setText(calendar.getAccountName());
      }
      else
      {
        // GONE rather than INVISIBLE, so a recycled row that once had a header does not keep its
        // space.
        accountHeader.setVisibility(View.GONE);
      }

      // Setting the calendar picture
      ImageView calendarPicture = (ImageView)view.findViewById(R.id.calendarPicture);
      mLogos.setCalendarLogo(calendar, calendarPicture, false);

      TextView itemTextView = (TextView) view.findViewById(R.id.itemName);
      itemTextView.setText(calendar.getDisplayName());

      final ImageView visibleIcon = (ImageView) view.findViewById(R.id.visibleIcon);
      if(calendar.isVisible())
        visibleIcon.setImageResource(R.drawable.i_eye_opened);
      else
        visibleIcon.setImageResource(R.drawable.i_eye_closed);

      View followTextView = view.findViewById(R.id.followTextView);
      // The follow label is always hidden in this list.
      followTextView.setVisibility(View.GONE);

      // Bound on every getView, so the handler captures this row's calendar and icon even when the
      // view is recycled.
      view.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // Flips the in-memory flag first, then persists it, so the icon check below reads the
          // new state.
          final boolean visible = !calendar.isVisible();
          calendar.setVisible(visible);
          Prefs.setVisibleCalendar(v.getContext(), calendar.getId(), visible);

          if(calendar.isVisible())
            visibleIcon.setImageResource(R.drawable.i_eye_opened);
          else
            visibleIcon.setImageResource(R.drawable.i_eye_closed);

          Analytics.trackFirstAction();
        }
      });
    }

    return view;
  }

  /**
   * Simple method to figure out if we should display the current calendar with
   * or without an account header
   *
   * @param position The current position in the list
   * @return true if we need to display the header, false otherwise
   */
  private boolean shouldDisplayHeader(int position)
  {
    // Position 0 always gets a header; later rows get one only when the account changes.
    if (position > 0)
    {
      AndroidCalendar prev = getItem(position - 1);
      AndroidCalendar calendar = getItem(position);
      if (prev.getAccountName().equalsIgnoreCase(calendar.getAccountName()))
        return false;
    }
    return true;
  }

}
