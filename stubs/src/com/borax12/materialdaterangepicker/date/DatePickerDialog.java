// Stand-in for the date-range picker library com.borax12.materialdaterangepicker (no registry serves it): only the members the app calls.
package com.borax12.materialdaterangepicker.date;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/** Выбор периода: две даты, начало и конец */
public class DatePickerDialog extends DialogFragment {

    /**
     * Builds a dialog of two platform DatePickers, start and end, each capped by the max date if
     * one is set, and hands both dates to the listener on OK; cancel calls nothing.
     */
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd);
    }

    private OnDateSetListener listener;
    private int[] start;
    private int[] end;
    private Calendar maxDate;
    private boolean dismissOnPause;
    private boolean endDateSelected;
    private boolean autoHighlight;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth,
                                               int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.start = new int[]{year, monthOfYear, dayOfMonth};
        dialog.end = new int[]{yearEnd, monthOfYearEnd, dayOfMonthEnd};
        return dialog;
    }

    public void dismissOnPause(boolean dismissOnPause) {
        this.dismissOnPause = dismissOnPause;
    }

    /** Первой показывается дата конца периода */
    public void setEndDateSelected(boolean endDateSelected) {
        this.endDateSelected = endDateSelected;
    }

    public void setAutoHighlight(boolean autoHighlight) {
        this.autoHighlight = autoHighlight;
    }

    public void setMaxDate(Calendar maxDate) {
        this.maxDate = maxDate;
    }

    private DatePicker createPicker(int[] date) {
        DatePicker picker = new DatePicker(requireContext());
        picker.init(date[0], date[1], date[2], null);
        if (maxDate != null) picker.setMaxDate(maxDate.getTimeInMillis());
        return picker;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePicker startPicker = createPicker(start);
        DatePicker endPicker = createPicker(end);
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The end-date flag only swaps which picker is shown on top.
        layout.addView(endDateSelected ? endPicker : startPicker);
        layout.addView(endDateSelected ? startPicker : endPicker);
        ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(layout);
        return new AlertDialog.Builder(requireContext())
                .setView(scroll)
                .setPositiveButton(android.R.string.ok, (d, which) -> listener.onDateSet(this,
                        startPicker.getYear(), startPicker.getMonth(), startPicker.getDayOfMonth(),
                        endPicker.getYear(), endPicker.getMonth(), endPicker.getDayOfMonth()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dismissOnPause) dismiss();
    }
}
