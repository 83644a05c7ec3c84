/*
 * Keeps no date of its own beyond the initial one; the result goes out only through the listener.
 */
package com.pelsania.cronoapp;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Asks for a date, opening on the initial one, and hands the chosen date to its listener.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface DatePickerListener {
        void onDateChanged(Calendar newDate);
    }

    /**
     * Today's date until setInitialDate is called; it is read only when the dialog is created.
     */
    private GregorianCalendar mInitialDate = new GregorianCalendar();
    private DatePickerListener mListener;

    public void setInitialDate(GregorianCalendar date) {
        mInitialDate = date;
    }

    public void setListener(DatePickerListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Calendar.MONTH is zero-based, as the dialog expects: March is passed as 2.
        return new DatePickerDialog(getActivity(), this, mInitialDate.get(Calendar.YEAR),
                mInitialDate.get(Calendar.MONTH), mInitialDate.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // With no listener set, the chosen date is dropped.
        if (mListener != null) {
            // The month from the dialog is zero-based too, matching the GregorianCalendar
            // constructor; the time of day is midnight.
            mListener.onDateChanged(new GregorianCalendar(year, month, day));
        }
    }
}
