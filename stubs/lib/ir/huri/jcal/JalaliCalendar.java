/*
 * Stand-in for jcal's JalaliCalendar (served by no registry): the Jalali (Persian) date of a Gregorian date,
 * converted by the platform's ICU Persian calendar. Only the members the app calls.
 */
package ir.huri.jcal;

import android.icu.util.PersianCalendar;
import android.icu.util.TimeZone;

import java.util.GregorianCalendar;
import java.util.Locale;

public class JalaliCalendar
{
    private final int year, month, day;

    public JalaliCalendar(GregorianCalendar gregorian)
    {
        PersianCalendar persian = new PersianCalendar(TimeZone.getTimeZone(gregorian.getTimeZone().getID()));
        persian.setTimeInMillis(gregorian.getTimeInMillis());
        year = persian.get(PersianCalendar.YEAR);
        month = persian.get(PersianCalendar.MONTH) + 1;
        day = persian.get(PersianCalendar.DAY_OF_MONTH);
    }

    /** The date as yyyy-MM-dd. */
    @Override
    public String toString()
    {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }
}
