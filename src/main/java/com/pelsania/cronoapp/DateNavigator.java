/*
 * Shows three spinners for day, month and year, each backed by a DateNavigatorAdapter, and keeps
 * the chosen date in one GregorianCalendar. setDate copies a date in and rebuilds the spinners if
 * the view already exists; otherwise onViewCreated builds them. A user selection updates the
 * stored position, rewrites the calendar, logs it and reports it to the listener. After a month or
 * year change, the day is clamped to the new month's length.
 */
package com.pelsania.cronoapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.pelsania.common.log.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * This is a simple implementation of three spinners for choosing a date
 *
 */
public class DateNavigator extends Fragment
{
    private final static String TAG = "DateNavigator";

    /**
     * The selected date; it is changed in place by each selection handler and handed to the
     * listener.
     */
    private GregorianCalendar mCalendar = new GregorianCalendar();

    private DateNavigatorListener mListener;

    private View mView;

    /**
     * Positions last applied: day position is the day of month minus one, month position is the
     * Calendar.MONTH value, and year position indexes the seven-year list that starts three years
     * before the current year.
     */
    private int mDayPos = 0;
    private int mMonthPos = 0;
    private int mYearPos = 0;

    private DateNavigatorAdapter mAdapterDay;
    private DateNavigatorAdapter mAdapterMonth;
    private DateNavigatorAdapter mAdapterYear;

    public void setListener(DateNavigatorListener listener)
    {
        mListener = listener;
    }

    public void setDate(GregorianCalendar date)
    {
        // Only the time is copied, so later changes to the caller's calendar do not affect this
        // one.
        mCalendar.setTimeInMillis(date.getTimeInMillis());
        // Before onCreateView there is nothing to rebuild; onViewCreated will call reinit with the
        // stored date.
        if (mView != null)
        {
            reinit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.date_navigator, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        reinit();
    }

    private void reinit()
    {
        //initialize day spinner
        Spinner spinnerDay = (Spinner) mView.findViewById(R.id.spinnerDay);
        // Fresh adapters are created on every reinit, so a later setDate replaces all three
        // adapters and positions.
        mAdapterDay = new DateNavigatorAdapter();
        mAdapterDay.setType(DateNavigatorAdapter.DateType.DAY);
        mAdapterDay.setDate(mCalendar);
        spinnerDay.setAdapter(mAdapterDay);
        // The position is stored before the listener is attached, so the selection callback that
        // reports this same position is ignored by the equality check below.
        mDayPos = mAdapterDay.getPositionForDate(mCalendar);
        spinnerDay.setSelection(mDayPos);
        spinnerDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Only a real change triggers the handler; this also swallows the callback caused
                // by the programmatic setSelection calls in the month and year handlers.
                if (position != mDayPos)
                {
                    mDayPos = position;
                    onDayChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        //initialize month spinner
        Spinner spinnerMonth = (Spinner) mView.findViewById(R.id.spinnerMonth);
        mAdapterMonth = new DateNavigatorAdapter();
        mAdapterMonth.setType(DateNavigatorAdapter.DateType.MONTH);
        mAdapterMonth.setDate(mCalendar);
        spinnerMonth.setAdapter(mAdapterMonth);
        mMonthPos = mAdapterMonth.getPositionForDate(mCalendar);
        spinnerMonth.setSelection(mMonthPos);
        spinnerMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (position != mMonthPos)
                {
                    mMonthPos = position;
                    onMonthChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        //initialize year spinner
        Spinner spinnerYear = (Spinner) mView.findViewById(R.id.spinnerYear);
        mAdapterYear = new DateNavigatorAdapter();
        mAdapterYear.setType(DateNavigatorAdapter.DateType.YEAR);
        mAdapterYear.setDate(mCalendar);
        spinnerYear.setAdapter(mAdapterYear);
        mYearPos = mAdapterYear.getPositionForDate(mCalendar);
        spinnerYear.setSelection(mYearPos);
        spinnerYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (position != mYearPos)
                {
                    mYearPos = position;
                    onYearChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
    }

    private void onDayChanged()
    {
        // Day position 4 gives day 5 of the current month and year.
        mCalendar.set(GregorianCalendar.DATE, mDayPos+1);
        mAdapterMonth.setDate(mCalendar);
        mAdapterYear.setDate(mCalendar);
        logDate();
        onDateChanged();
    }
    private void onMonthChanged()
    {
        // Moving to the first day before changing the month stops a rollover: 31 January set to
        // February would otherwise land in March.
        mCalendar.set(GregorianCalendar.DATE, 1);
        mCalendar.set(GregorianCalendar.MONTH, mMonthPos);
        // Length of the newly chosen month, for example 30 for April.
        int maxDayPos = mCalendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
        //check that chosen day is possible
        if (mDayPos+1 > maxDayPos)
        {
            //if not, switch the maximum one
            mCalendar.set(GregorianCalendar.DAY_OF_MONTH, maxDayPos);
            Spinner spinnerDay = (Spinner) mView.findViewById(R.id.spinnerDay);
            // Example: day 31 (position 30) and a switch to April gives day 30 and position 29;
            // the resulting selection callback sees position 29 equal to mDayPos and does not
            // re-enter onDayChanged.
            mDayPos = mAdapterDay.getPositionForDate(mCalendar);
            spinnerDay.setSelection(mDayPos);
        }
        else
        {
            mCalendar.set(GregorianCalendar.DATE, mDayPos+1);
        }

        // The day adapter recounts its items from the new month so the day list matches that
        // month's length.
        mAdapterDay.setDate(mCalendar);
        mAdapterYear.setDate(mCalendar);
        logDate();
        onDateChanged();
    }
    private void onYearChanged()
    {
        // Same first-of-month step as for a month change, so that a change from 29 February to a
        // non-leap year does not roll into March.
        mCalendar.set(GregorianCalendar.DATE, 1);
        // Converts the list index to a calendar year: position 0 is three years before the current
        // year.
        int year = mAdapterYear.getYearForPosition(mYearPos);
        mCalendar.set(GregorianCalendar.YEAR, year);
        // Example: 29 February with a non-leap year chosen gives 28, so the day is clamped to 28
        // and the day position becomes 27.
        int maxDayPos = mCalendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
        //check that chosen day is possible
        if (mDayPos+1 > maxDayPos)
        {
            //if not, switch the maximum one
            mCalendar.set(GregorianCalendar.DAY_OF_MONTH, maxDayPos);
            Spinner spinnerDay = (Spinner) mView.findViewById(R.id.spinnerDay);
            mDayPos = mAdapterDay.getPositionForDate(mCalendar);
            spinnerDay.setSelection(mDayPos);
        }
        else
        {
            mCalendar.set(GregorianCalendar.DATE, mDayPos+1);
        }

        // The day count follows the month's length in the new year.
        mAdapterDay.setDate(mCalendar);
        logDate();
        onDateChanged();
    }

    private void logDate()
    {
        String format = "d MMMM yyyy";
        // Formats with the device's default locale, giving for instance "5 April 2024".
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        Date date = new Date(mCalendar.getTimeInMillis());
        String dateStr = formatter.format(date);
        Log.i(TAG, "Date = "+dateStr);
    }

    private void onDateChanged()
    {
        if (mListener != null)
        {
            // The listener receives this fragment's own calendar, not a copy, so later selections
            // change the object it was given.
            mListener.onDateChanged(mCalendar);
        }
    }

    public interface DateNavigatorListener
    {
        public void onDateChanged(Calendar date);
    }
}
