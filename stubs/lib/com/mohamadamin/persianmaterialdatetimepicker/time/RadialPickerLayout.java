/*
 * Stand-in for the Persian material time picker's RadialPickerLayout (served by no registry): the view that holds
 * the time picker's hour and minute pickers.
 */
package com.mohamadamin.persianmaterialdatetimepicker.time;

import android.content.Context;
import android.widget.LinearLayout;

public class RadialPickerLayout extends LinearLayout
{
    public RadialPickerLayout(Context context)
    {
        super(context);
    }
}
