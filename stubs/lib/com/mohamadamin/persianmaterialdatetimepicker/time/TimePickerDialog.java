/*
 * Stand-in for the Persian material time picker's TimePickerDialog (served by no registry): a dialog in which a
 * person picks an hour and a minute (pickers tagged "hour", "minute"); its OK button hands the time to the
 * listener. Only the members the app calls.
 */
package com.mohamadamin.persianmaterialdatetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.NumberPicker;

public class TimePickerDialog extends DialogFragment
{
    public interface OnTimeSetListener
    {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener listener;
    private int hourOfDay, minute;

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode)
    {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        dialog.hourOfDay = hourOfDay;
        dialog.minute = minute;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        RadialPickerLayout pickers = new RadialPickerLayout(getActivity());
        NumberPicker minutes = picker(pickers, "minute", 59, minute);
        NumberPicker hours = picker(pickers, "hour", 23, hourOfDay);
        return new AlertDialog.Builder(getActivity())
                .setView(pickers)
                .setPositiveButton("تایید", (d, which) ->
                        listener.onTimeSet(pickers, hours.getValue(), minutes.getValue()))
                .setNegativeButton("انصراف", null)
                .create();
    }

    static NumberPicker picker(RadialPickerLayout parent, String tag, int max, int value)
    {
        NumberPicker picker = new NumberPicker(parent.getContext());
        picker.setTag(tag);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        parent.addView(picker);
        return picker;
    }
}
