package com.draledor.traveldoor.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import java.util.Calendar;

/**
 * A date picker dialog whose dates are bounded by min and max; a null bound leaves that side open.
 */
public class DateRangePickerDialog extends DatePickerDialog {

    public DateRangePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
            int dayOfMonth, Calendar minDate, Calendar maxDate) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
        if (minDate != null)
            getDatePicker().setMinDate(minDate.getTimeInMillis());
        if (maxDate != null)
            getDatePicker().setMaxDate(maxDate.getTimeInMillis());
    }
}
