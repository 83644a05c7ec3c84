/*
 * Shows a fixed array of string resource ids as text rows and passes a tapped row's id to a
 * callback. The array given to the constructor is the data behind count, item and position
 * lookups, and it is also handed to the superclass.
 */
package com.pelsania.cronoapp.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelsania.cronoapp.R;

/**
 * Simple list adapter for the Settings menu entries
 */

public class SettingsAdapter extends ArrayAdapter<Integer>
{
  /**
   * Receives the string resource id of the tapped row.
   */
  interface SettingsAdapterCallbacks
  {
    void onItemClicked(int titleid);
  }
  private Integer[] mTitleIds;
  private SettingsAdapterCallbacks mListener;


  public SettingsAdapter(Context context, Integer[] titleIds, SettingsAdapterCallbacks listener)
  {
    super(context, 0, titleIds);
    mTitleIds = titleIds;
    mListener = listener;
  }

  @Override
  public int getCount()
  {
    return mTitleIds.length;
  }

  @Override
  public Integer getItem(int position)
  {
    return mTitleIds[position];
  }

  @Override
  public int getPosition(Integer item)
  {
    // Matches with equals, so the first equal id wins when ids repeat, and a null entry would
    // throw here.
    for(int i = 0; i < mTitleIds.length; ++i)
    {
      Integer titleId = mTitleIds[i];

      if( titleId.equals(item))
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
      view = vi.inflate(R.layout.menu_item_noicon, parent, false);
    }

    final Integer titleId = getItem(position);
    if(titleId != null)
    {
      final TextView itemTextView = (TextView) view.findViewById(R.id.itemName);
      // The Integer is used as a string resource id through setText(int).
      itemTextView.setText(titleId.intValue());

      // Rebound on every bind, so a recycled row reports its current id and not the one it showed
      // before.
      view.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          if(mListener != null)mListener.onItemClicked(titleId);
        }
      });
    }

    return view;
  }

}
