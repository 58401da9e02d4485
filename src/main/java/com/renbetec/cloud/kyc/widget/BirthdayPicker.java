/*
 * Wraps a DatePickerDialog that opens 18 years before today and accepts no date after now. It
 * reports the picked day at midnight to the listener, if one is set. The one Calendar holds both
 * the start date and the last pick, so a later show() opens on the previous choice.
 */
package com.renbetec.cloud.kyc.widget;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;
import java.util.Date;

/**
 * A date dialog for a birthday: no day after today, answers the picked day.
 */
public class BirthdayPicker {

    public interface OnDateSetListener {
        void onDateSelected(Date date);
    }

    private final Context context;
    private final Calendar selected = Calendar.getInstance();
    private OnDateSetListener listener;

    public BirthdayPicker(Context context) {
        this.context = context;
        // Goes back to the same month and day 18 years earlier; if that year has no 29 February,
        // Calendar moves the date to 28 February.
        selected.add(Calendar.YEAR, -18);
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    public void show() {
        DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, day) -> {
            // Month is 0-based from the picker, matching Calendar. Hour, minute and second are
            // zeroed, but milliseconds keep the value from getInstance().
            selected.set(year, month, day, 0, 0, 0);
            if (listener != null) {
                listener.onDateSelected(selected.getTime());
            }
        }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }
}
