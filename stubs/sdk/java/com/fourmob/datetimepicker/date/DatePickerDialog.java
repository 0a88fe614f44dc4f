// Stand-in for com.fourmob.datetimepicker.date.DatePickerDialog of flavienlaurent's datetimepicker, which no registry
// serves: a DialogFragment that shows Android's own DatePickerDialog, limited to the year range, and reports the
// chosen date (month from 0) to its OnDateSetListener.
package com.fourmob.datetimepicker.date;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int month, int day);
    }

    private OnDateSetListener onDateSetListener;
    private int year;
    private int month;
    private int day;
    private int minYear = 1902;
    private int maxYear = 2037;
    private boolean vibrate = true;
    private boolean closeOnSingleTapDay;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day,
                                               boolean vibrate) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.onDateSetListener = listener;
        dialog.year = year;
        dialog.month = month;
        dialog.day = day;
        dialog.vibrate = vibrate;
        return dialog;
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        onDateSetListener = listener;
    }

    /**
     * This stub accepts any pair; the library throws IllegalArgumentException when maxYear is not
     * above minYear or when the range reaches outside 1902 to 2037.
     */
    public void setYearRange(int minYear, int maxYear) {
        this.minYear = minYear;
        this.maxYear = maxYear;
    }

    /**
     * This stub stores the flag but never reads it, so it never vibrates; the library's picker
     * vibrates on taps when the flag is set.
     */
    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    /** Android's picker always waits for OK, so this is only kept. */
    public void setCloseOnSingleTapDay(boolean closeOnSingleTapDay) {
        this.closeOnSingleTapDay = closeOnSingleTapDay;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            year = savedInstanceState.getInt("year");
            month = savedInstanceState.getInt("month");
            day = savedInstanceState.getInt("day");
            minYear = savedInstanceState.getInt("year_start");
            maxYear = savedInstanceState.getInt("year_end");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("year", year);
        outState.putInt("month", month);
        outState.putInt("day", day);
        outState.putInt("year_start", minYear);
        outState.putInt("year_end", maxYear);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(), this, year, month, day);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(minYear, Calendar.JANUARY, 1);
        dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        calendar.set(maxYear, Calendar.DECEMBER, 31);
        dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        if (onDateSetListener != null) onDateSetListener.onDateSet(this, year, month, day);
    }
}
