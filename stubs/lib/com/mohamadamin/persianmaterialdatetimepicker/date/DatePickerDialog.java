/*
 * Stand-in for the Persian material date picker's DatePickerDialog (served by no registry): a dialog in which a
 * person picks a Persian year, month and day (pickers tagged "year", "month", "day"); its OK button hands the date
 * to the listener, the month 0-based. Only the members the app calls.
 */
package com.mohamadamin.persianmaterialdatetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class DatePickerDialog extends DialogFragment
{
    public interface OnDateSetListener
    {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year, monthOfYear, dayOfMonth;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth)
    {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.monthOfYear = monthOfYear;
        dialog.dayOfMonth = dayOfMonth;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Context context = getActivity();
        LinearLayout pickers = new LinearLayout(context);
        NumberPicker day = picker(pickers, "day", 1, 31, dayOfMonth);
        NumberPicker month = picker(pickers, "month", 1, 12, monthOfYear + 1);
        NumberPicker year = picker(pickers, "year", 1300, 1500, this.year);
        return new AlertDialog.Builder(context)
                .setView(pickers)
                .setPositiveButton("تایید", (d, which) ->
                        listener.onDateSet(this, year.getValue(), month.getValue() - 1, day.getValue()))
                .setNegativeButton("انصراف", null)
                .create();
    }

    static NumberPicker picker(LinearLayout parent, String tag, int min, int max, int value)
    {
        NumberPicker picker = new NumberPicker(parent.getContext());
        picker.setTag(tag);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        parent.addView(picker);
        return picker;
    }
}
