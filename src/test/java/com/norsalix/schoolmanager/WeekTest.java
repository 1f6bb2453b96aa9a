/*
 * Drives the weekly timetable and weekly food screens of a logged-in MainActivity under
 * Robolectric. Each test opens a screen from the main menu, fills spinners, time pickers and text
 * fields, and checks the rows of EventItems or FoodItems and the toast each action shows. Helpers
 * are static and take the activity as an argument, finding views on its window or on the latest
 * dialog. Failure cases set SchoolServer.failing or go offline and check that nothing is reported
 * as saved and that a retry brings the rows back; the last test logs into a second school whose
 * lists are empty.
 */
package com.norsalix.schoolmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TabHost;

import com.norsalix.schoolmanager.standin.SchoolServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The weekly class timetable (WeekEvents, EditWeekEvent) and the weekly food programme (WeekFoods). */
public class WeekTest extends AppTest
{
    private MainActivity open(int menuItem)
    {
        // Each call logs in afresh, so every test gets its own activity.
        MainActivity main = logIn();
        click(main.findViewById(menuItem));
        return main;
    }

    /** Picks a time in the picker the time field opens. */
    private static void pickTime(MainActivity main, int field, int hour, int minute)
    {
        click(main.findViewById(field));
        // DialogFragment.show commits its transaction later, so pending transactions are run
        // first; otherwise the tag lookup could find no fragment.
        main.getFragmentManager().executePendingTransactions();
        Dialog d = ((DialogFragment) main.getFragmentManager().findFragmentByTag("TimePickerDialog")).getDialog();
        ((NumberPicker) d.getWindow().getDecorView().findViewWithTag("hour")).setValue(hour);
        ((NumberPicker) d.getWindow().getDecorView().findViewWithTag("minute")).setValue(minute);
        // The positive button writes the chosen time into the field that opened the picker.
        click(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** On the add tab, the add button refuses what is missing. */
    private static void assertAddRefused(MainActivity main, int button)
    {
        ((TabHost) main.findViewById(R.id.tabHost)).setCurrentTab(1);
        // Tab 1 is the add tab; with a required field still unset, the add is refused with the
        // missing-data toast.
        click(main.findViewById(button));
        assertEquals("لطفاً ابتدا اطلاعات را وارد کنید", toast());
    }

    private static void select(MainActivity main, int spinner, int position)
    {
        ((Spinner) main.findViewById(spinner)).setSelection(position);
        idle();
    }

    private static View row(MainActivity main, int list, int i)
    {
        return ((LinearLayout) main.findViewById(list)).getChildAt(i);
    }

    private static String text(MainActivity main, int id)
    {
        // Overload of text that reads from the activity's whole window rather than from one view.
        return text(main.getWindow().getDecorView(), id);
    }

    private static int rows(MainActivity main, int list)
    {
        return ((LinearLayout) main.findViewById(list)).getChildCount();
    }

    @Test
    public void timetableListsTheEntriesAndAddsOne()
    {
        MainActivity main = open(R.id.menuWeekEvents);
        // Three seeded entries; each row's time joins the weekday and two zero-padded times.
        assertEquals(3, rows(main, R.id.EventItems));
        assertEquals("پروانه", text(row(main, R.id.EventItems, 0), R.id.EventTitle));
        assertEquals("شنبه از ساعت 08:00 الی 10:30", text(row(main, R.id.EventItems, 0), R.id.EventTime));

        assertAddRefused(main, R.id.btnAddWeekEvent);

        select(main, R.id.spinner_teacherClassList, 2);
        select(main, R.id.spinner_weekdaysList, 5);
        pickTime(main, R.id.text_FromHour, 9, 5);
        pickTime(main, R.id.text_ToHour, 11, 30);
        // The field shows the picked time unpadded, 9:5, while the list row below shows 09:05.
        assertEquals("9:5", text(main, R.id.text_FromHour));
        click(main.findViewById(R.id.btnAddWeekEvent));

        assertEquals("برنامه کلاسی با موفقیت ثبت شد", toast());
        // A successful add clears the time field and reloads the list, which now has four rows,
        // the new one last.
        assertEquals("", text(main, R.id.text_FromHour));
        assertEquals(4, rows(main, R.id.EventItems));
        assertEquals("ستاره", text(row(main, R.id.EventItems, 3), R.id.EventTitle));
        assertEquals("پنج شنبه از ساعت 09:05 الی 11:30", text(row(main, R.id.EventItems, 3), R.id.EventTime));
    }

    @Test
    public void anEntryIsEditedAndDeleted()
    {
        MainActivity main = open(R.id.menuWeekEvents);
        click(row(main, R.id.EventItems, 0));

        // Its fields come preselected: the teacher class of پروانه (the second) and Saturday
        assertEquals("08:00", text(main, R.id.text_FromHour));
        assertEquals("10:30", text(main, R.id.text_ToHour));
        // Preselected positions: 1 in the teacher-class spinner and 0, the first weekday, in the
        // weekday spinner.
        assertEquals(1, ((Spinner) main.findViewById(R.id.spinner_teacherClassList)).getSelectedItemPosition());
        assertEquals(0, ((Spinner) main.findViewById(R.id.spinner_weekdaysList)).getSelectedItemPosition());

        select(main, R.id.spinner_weekdaysList, 2);
        pickTime(main, R.id.text_FromHour, 13, 0);
        pickTime(main, R.id.text_ToHour, 14, 45);
        click(main.findViewById(R.id.EditWeekEventBtn));
        assertEquals("اطلاعات برنامه کلاسی با موفقیت ویرایش شد", toast());

        click(main.findViewById(R.id.btnReturn));
        assertEquals("پروانه", text(row(main, R.id.EventItems, 0), R.id.EventTitle));
        // Weekday position 2 now shows in row 0, together with the new times, after returning to
        // the reloaded list.
        assertEquals("دوشنبه از ساعت 13:00 الی 14:45", text(row(main, R.id.EventItems, 0), R.id.EventTime));

        click(row(main, R.id.EventItems, 0));
        click(main.findViewById(R.id.DeleteWeekEventBtn));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.acceptBtn));
        assertEquals("برنامه کلاسی با موفقیت حذف شد", toast());
        // Deleting the first entry leaves two rows, and the former second row moves up to index 0.
        assertEquals(2, rows(main, R.id.EventItems));
        assertEquals("ستاره", text(row(main, R.id.EventItems, 0), R.id.EventTitle));
    }

    @Test
    public void foodsAreListedAddedAndDeleted()
    {
        MainActivity main = open(R.id.menuWeekFoods);
        assertEquals(3, rows(main, R.id.FoodItems));
        assertEquals("چلو خورش قیمه", text(row(main, R.id.FoodItems, 1), R.id.FoodName));
        // A food row's type label joins the weekday and the meal.
        assertEquals("شنبه وعده نهار", text(row(main, R.id.FoodItems, 1), R.id.FoodType));

        assertAddRefused(main, R.id.btnAddWeekFoods);

        select(main, R.id.spinner_weekdaysList, 2);
        select(main, R.id.spinner_foodTypeList, 3);
        type(main, R.id.txtFoodName, "شیر و کیک");
        click(main.findViewById(R.id.btnAddWeekFoods));
        assertEquals("برنامه غذایی با موفقیت ثبت شد", toast());
        assertEquals("", text(main, R.id.txtFoodName));
        assertEquals(4, rows(main, R.id.FoodItems));
        assertEquals("شیر و کیک", text(row(main, R.id.FoodItems, 3), R.id.FoodName));
        assertEquals("دوشنبه وعده عصرانه", text(row(main, R.id.FoodItems, 3), R.id.FoodType));

        // Foods are deleted from the list itself through each row's btn_remove, then confirmed in
        // the question dialog.
        click(row(main, R.id.FoodItems, 0).findViewById(R.id.btn_remove));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.acceptBtn));
        assertEquals("برنامه غذایی با موفقیت حذف شد", toast());
        // After the new food is added and the first is removed, three rows remain.
        assertEquals(3, rows(main, R.id.FoodItems));
        assertEquals("چلو خورش قیمه", text(row(main, R.id.FoodItems, 0), R.id.FoodName));
    }

    @Test
    public void aFailedTimetableSaveIsNotReportedAsSaved()
    {
        MainActivity main = open(R.id.menuWeekEvents);
        ((TabHost) main.findViewById(R.id.tabHost)).setCurrentTab(1);
        select(main, R.id.spinner_teacherClassList, 2);
        select(main, R.id.spinner_weekdaysList, 1);
        pickTime(main, R.id.text_FromHour, 9, 0);
        pickTime(main, R.id.text_ToHour, 10, 0);
        click(main.findViewById(R.id.btnAddWeekEvent));
        // The first add succeeds, so the later failure comes only from the failing flag.
        assertEquals("برنامه کلاسی با موفقیت ثبت شد", toast());

        SchoolServer.failing = true;
        pickTime(main, R.id.text_FromHour, 11, 0);
        pickTime(main, R.id.text_ToHour, 12, 0);
        click(main.findViewById(R.id.btnAddWeekEvent));
        assertEquals("ارتباط شما با اینترنت قطع شده است", toast());
        // A failed add keeps the picked time in the field instead of clearing it as a success
        // does.
        assertEquals("11:0", text(main, R.id.text_FromHour));

        SchoolServer.failing = false;
        click(row(main, R.id.EventItems, 0));
        click(main.findViewById(R.id.EditWeekEventBtn));
        assertEquals("اطلاعات برنامه کلاسی با موفقیت ویرایش شد", toast());
        SchoolServer.failing = true;
        click(main.findViewById(R.id.EditWeekEventBtn));
        assertEquals("ارتباط شما با اینترنت قطع شده است", toast());

        // Back on the list, its failed reload shows no old rows
        ShadowToast.reset();
        click(main.findViewById(R.id.btnReturn));
        assertEquals("ارتباط شما با اینترنت قطع شده است", toast());
        // The failed reload leaves the list empty rather than showing the rows it had before.
        assertEquals(0, rows(main, R.id.EventItems));
    }

    @Test
    public void withoutANetworkTheScreensOfferARetry()
    {
        MainActivity main = logIn();
        offline();
        click(main.findViewById(R.id.menuWeekEvents));
        // An offline load shows no rows until retryOnline reloads them.
        assertEquals(0, rows(main, R.id.EventItems));
        retryOnline();
        assertEquals(3, rows(main, R.id.EventItems));

        offline();
        click(row(main, R.id.EventItems, 0));
        // The editor's time fields stay blank while its load has failed.
        assertEquals("", text(main, R.id.text_FromHour));
        retryOnline();
        assertEquals("08:00", text(main, R.id.text_FromHour));

        click(main.findViewById(R.id.btnReturn));
        // Two returns: from the editor to the list, then from the list to the menu.
        click(main.findViewById(R.id.btnReturn));
        offline();
        click(main.findViewById(R.id.menuWeekFoods));
        assertEquals(0, rows(main, R.id.FoodItems));
        retryOnline();
        assertEquals(3, rows(main, R.id.FoodItems));
    }

    @Test
    public void leavingWhileAScreenLoadsIsSafe()
    {
        MainActivity main = logIn();
        leaveWhileLoading(main, main.findViewById(R.id.menuWeekEvents));
        // No EventItems afterwards means the timetable did not come back up after it was left.
        assertNull(main.findViewById(R.id.EventItems));

        leaveWhileLoading(main, main.findViewById(R.id.menuWeekFoods));
        assertNull(main.findViewById(R.id.FoodItems));

        click(main.findViewById(R.id.menuWeekEvents));
        leaveWhileLoading(main, row(main, R.id.EventItems, 0));
        // Leaving while an entry loads keeps the list with its three rows.
        assertEquals(3, rows(main, R.id.EventItems));
    }

    @Test
    public void aSchoolWithoutEntriesShowsNoResultAndHasNoTeacherClassToAdd()
    {
        Login login = startLogin();
        type(login, R.id.text_nationalCode, "0023456789");
        type(login, R.id.text_password, "654321");
        click(login.findViewById(R.id.btnLogin));
        // This account is offered a school chooser; item 1 picks a second school with no entries.
        click(((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.kinergartens)).getChildAt(1));
        MainActivity main = startMain(login);

        click(main.findViewById(R.id.menuWeekEvents));
        assertEquals(0, rows(main, R.id.EventItems));
        assertEquals(View.VISIBLE, main.findViewById(R.id.noResult).getVisibility());
        // Both times are picked, so the refusal below comes from the empty teacher-class spinner
        // alone.
        pickTime(main, R.id.text_FromHour, 8, 0);
        pickTime(main, R.id.text_ToHour, 9, 0);
        assertAddRefused(main, R.id.btnAddWeekEvent);

        click(main.findViewById(R.id.btnReturn));
        click(main.findViewById(R.id.menuWeekFoods));
        assertEquals(0, rows(main, R.id.FoodItems));
        assertEquals(View.VISIBLE, main.findViewById(R.id.noResult).getVisibility());
    }
}
