package com.pelsania.cronoapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsania.cronoapp.tools.Roboto;
import com.pelsania.cronoapp.tools.Strings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Adapter for the Date navigator view
 *
 * It provides the items for listed entities: day, month or year
 *
 */
public class DateNavigatorAdapter extends BaseAdapter
{
    /** Type of provided entity can be day, month or year */
    public enum DateType
    {
        DAY,
        MONTH,
        YEAR
    }

    /** Current type of provided entity */
    private DateType mType = DateType.MONTH;

    /** Cached number of days */
    private int mDayCount = 31;

    /** The offset between the current year and the starting one. */
    private static final int YEAR_START_OFFSET = -3;

    /**
     * Set the type before setDate, since setDate only acts for DAY.
     */
    public void setType(DateType type)
    {
        mType = type;
    }

    /**
     * Only DAY uses the date, caching the month's day count, e.g. 28 for February 2015. MONTH and
     * YEAR ignore it.
     */
    public void setDate(GregorianCalendar date)
    {
        switch (mType)
        {
            case DAY:
                mDayCount = date.getActualMaximum(GregorianCalendar.DATE);
                break;
        }
    }


    /**
     * Gives the number of days in the cached month, 12 months, or the 7-year window.
     */
    @Override
    public int getCount()
    {
        switch (mType)
        {
            case DAY:
                return mDayCount;

            case MONTH:
                return 12;

            case YEAR:
                return 7;
        }
        return 0;
    }

    @Override
    public Object getItem(int position)
    {
        // Items carry no objects, and callers work with positions.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Recycled rows are reused, and only the text is reset.
        if (convertView == null)
        {
            Context ctx = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(ctx);
            convertView = inflater.inflate(R.layout.date_navigator_item, parent, false);
        }

        TextView titleView = (TextView)convertView.findViewById(R.id.titleView);
        String   title     = null;
        switch (mType)
        {
            case DAY:
                title = getDayName(position);
                break;

            case MONTH:
                title = getMonthName(position);
                break;

            case YEAR:
                title = getYearName(position);
            break;
        }

        // title stays null only for an unmatched type, leaving the old text.
        if (title != null)
        {
            title = Strings.capitalize(title);
            titleView.setText(title);
        }

        Roboto.toRegular(titleView);

        return convertView;
    }

    /**
     * Return the name of the day
     * This is just position+1
     *
     * @param position
     * @return
     */
    private String getDayName(int position)
    {
        return ""+(position+1);
    }

    /**
     * Return the name of the month (as is in system)
     *
     * @param position
     * @return
     */
    private String getMonthName(int position)
    {
        GregorianCalendar cal = new GregorianCalendar();
        // From the first of the month, so that a short month does not roll over into the next.
        cal.set(GregorianCalendar.DATE, 1);
        cal.set(GregorianCalendar.MONTH, position);
        // "MMMM" gives the full month name in the device locale. It is capitalized in getView.
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM", Locale.getDefault());
        Date date = new Date(cal.getTimeInMillis());
        String result = formatter.format(date);
        return result;
    }

    /**
     * Return the name of the year for the position; the list covers three years
     * before the present, the present one and the next 3 years
     * So actually it is the list of 7 years in general
     *
     * @param position
     * @return
     */
    private String getYearName(int position)
    {
        GregorianCalendar cal = new GregorianCalendar();
        // Position 0 is three years before the current year. In 2015, positions 0 to 6 are 2012 to
        // 2018.
        cal.add(GregorianCalendar.YEAR, position + YEAR_START_OFFSET);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy", Locale.getDefault());
        Date date = new Date(cal.getTimeInMillis());
        String result = formatter.format(date);
        return result;
    }

    /**
     * Return the position in the list for the specified date
     *
     * @param date
     * @return
     */
    public int getPositionForDate(GregorianCalendar date)
    {
        int result = 0;
        switch (mType)
        {
            case DAY:
                int maxDate = date.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
                // Day 1 maps to position 0.
                result = date.get(GregorianCalendar.DATE)-1;
                if (result > maxDate)
                    result = maxDate;
                break;

            case MONTH:
                result = date.get(GregorianCalendar.MONTH);
                break;

            case YEAR:
                GregorianCalendar now = new GregorianCalendar();
                int y0 = now.get(GregorianCalendar.YEAR);
                int y = date.get(GregorianCalendar.YEAR);
                // Dates outside the window give positions below 0 or above 6. For example, 2014
                // when it is now 2015 gives 2014 - 2015 + 3 = 2.
                result = y-y0-YEAR_START_OFFSET;
                break;
        }
        return result;
    }

    /**
     * Return the year which corresponds to the specified position
     *
     * @param position
     * @return
     */
    public int getYearForPosition(int position)
    {
        // This is the inverse of the YEAR case of getPositionForDate: in 2015, position 2 is 2014.
        // Both read the current year at call time.
        GregorianCalendar now = new GregorianCalendar();
        int y0 = now.get(GregorianCalendar.YEAR);
        return position + y0 + YEAR_START_OFFSET;
    }
}
