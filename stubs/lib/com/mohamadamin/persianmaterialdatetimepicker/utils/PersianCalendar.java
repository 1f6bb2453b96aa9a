/*
 * Stand-in for the Persian material date/time picker's PersianCalendar (served by no registry): a GregorianCalendar
 * that also tells its Persian (Solar Hijri) date, converted by the platform's ICU Persian calendar. Only the
 * members the app calls.
 */
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import java.util.GregorianCalendar;

public class PersianCalendar extends GregorianCalendar
{
    private android.icu.util.PersianCalendar persian()
    {
        android.icu.util.PersianCalendar persian = new android.icu.util.PersianCalendar(
                android.icu.util.TimeZone.getTimeZone(getTimeZone().getID()));
        persian.setTimeInMillis(getTimeInMillis());
        return persian;
    }

    public int getPersianYear()
    {
        return persian().get(android.icu.util.Calendar.YEAR);
    }

    /** The Persian month, 0 (Farvardin) to 11 (Esfand). */
    public int getPersianMonth()
    {
        return persian().get(android.icu.util.Calendar.MONTH);
    }

    public int getPersianDay()
    {
        return persian().get(android.icu.util.Calendar.DAY_OF_MONTH);
    }
}
