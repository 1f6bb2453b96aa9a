/*
 * Drives the clerk screens and the app-permission screen of a logged-in MainActivity with clicks
 * and typing, then checks both the widgets and the records held by School. Each test logs in and
 * moves through menu entries. The private helpers find views, switch tabs, pick a date in the
 * date-picker dialog and return the message a button produces. SchoolServer.failing and the
 * offline and retry helpers make server calls fail, so the tests can show that failures are
 * reported and not shown as success.
 */
package com.norsalix.schoolmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TabHost;

import com.norsalix.schoolmanager.standin.School;
import com.norsalix.schoolmanager.standin.SchoolServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Clerks (list, add, edit, delete) and the permissions the school gives its apps. */
public class ClerksTest extends AppTest
{
    /**
     * Logs in and opens clerk management; the returned activity shows the clerk list, whose rows
     * later tests tap by index.
     */
    private static MainActivity openClerks()
    {
        MainActivity main = logIn();
        click(main.findViewById(R.id.menuClerkManagement));
        return main;
    }

    /**
     * Holds one child view per listed clerk; tests count its children to see adds and deletes, two
     * rows at start and three after an add.
     */
    private static LinearLayout clerkRows(MainActivity main)
    {
        return main.findViewById(R.id.ClerkItems);
    }

    /**
     * Sets the tab on the TabHost directly; idle lets work queued by the switch finish before the
     * caller reads the tab. Tab 1 is the new-clerk form in the add tests.
     */
    private static void showTab(MainActivity main, int tab)
    {
        ((TabHost) main.findViewById(R.id.tabHost)).setCurrentTab(tab);
        idle();
    }

    /** Clicks a button and gives the message it shows. */
    private static String submit(MainActivity main, int button)
    {
        // Clearing earlier toasts first ensures the returned message comes from this click and not
        // from a previous step.
        ShadowToast.reset();
        click(main.findViewById(button));
        return toast();
    }

    private static boolean checked(MainActivity main, int id)
    {
        return ((CompoundButton) main.findViewById(id)).isChecked();
    }

    private static void back(MainActivity main)
    {
        click(main.findViewById(R.id.btnReturn));
    }

    /**
     * Finds the picker by its fragment tag in the framework fragment manager and its three number
     * pickers by their view tags; the positive button commits the values to the birthday field.
     */
    private static void pickDate(MainActivity main, int year, int month, int day)
    {
        click(main.findViewById(R.id.text_birthday));
        Dialog dialog = ((DialogFragment) main.getFragmentManager().findFragmentByTag("DatePickerDialog")).getDialog();
        View pickers = dialog.getWindow().getDecorView();
        ((NumberPicker) pickers.findViewWithTag("year")).setValue(year);
        ((NumberPicker) pickers.findViewWithTag("month")).setValue(month);
        ((NumberPicker) pickers.findViewWithTag("day")).setValue(day);
        click(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Types a national code in the new-clerk form and leaves the field, as a person moves on. */
    private static void typeNationalCode(MainActivity main, String code)
    {
        // Moving focus to the mobile field ends editing of the code field. For a known code the
        // form then fills name, mobile and birthday, and idle lets that finish.
        main.findViewById(R.id.text_nationalCode).requestFocus();
        type(main, R.id.text_nationalCode, code);
        main.findViewById(R.id.text_mobile).requestFocus();
        idle();
    }

    @Test
    public void clerksAreListedAndATapOpensTheClerk()
    {
        MainActivity main = openClerks();
        LinearLayout rows = clerkRows(main);
        // There are two clerks at start; the edit, delete and mobile tests treat row 0 as record
        // ID 1 and row 1 as record ID 2.
        assertEquals(2, rows.getChildCount());
        assertEquals("محمد یزدانی", text(rows.getChildAt(0), R.id.clerkName));

        // Tapping a row opens its edit screen, whose fields are read from mainContent.
        click(rows.getChildAt(1));
        assertEquals("ویرایش اطلاعات نرگس شریفی", text(main.findViewById(R.id.mainContent), R.id.titleTxt));
        assertEquals("0170000022", text(main.findViewById(R.id.mainContent), R.id.text_nationalCode));
        assertEquals("09151000002", text(main.findViewById(R.id.mainContent), R.id.text_mobile));
        assertEquals("1370/04/27", text(main.findViewById(R.id.mainContent), R.id.text_birthday));
        assertTrue(checked(main, R.id.woman));
        assertTrue(checked(main, R.id.clerkStatus));
    }

    @Test
    public void aClerkIsAddedFromAKnownNationalCode()
    {
        MainActivity main = openClerks();
        showTab(main, 1);
        // A known national code fills the rest of the form before anything is submitted.
        typeNationalCode(main, "0160000011");
        View form = main.findViewById(R.id.AddNewClerk);
        assertEquals("فاطمه نجفی", text(form, R.id.text_nameFamily));
        assertEquals("09141000001", text(form, R.id.text_mobile));
        assertEquals("1369/03/25", text(form, R.id.text_birthday));

        // The picked birthday replaces, in the field, the one the lookup filled.
        pickDate(main, 1368, 1, 5);
        assertEquals("1368/1/5", text(form, R.id.text_birthday));
        click(main.findViewById(R.id.woman));
        // On success the form is cleared and the new clerk is appended as the last row, index 2.
        assertEquals("معاون جدید با موفقیت ثبت شد", submit(main, R.id.btnAddNewClerk));
        assertEquals("", text(form, R.id.text_nationalCode));
        assertEquals(3, clerkRows(main).getChildCount());
        assertEquals("فاطمه نجفی", text(clerkRows(main).getChildAt(2), R.id.clerkName));
        // Checks the stored record: clicking the woman option stores Gender as the string 0.
        JSONObject added = School.find("clerks", "CodeMelli", "0160000011");
        assertEquals("1989-03-25", added.optString("BirthDay"));
        assertEquals("0", added.optString("Gender"));
    }

    @Test
    public void theNewClerkFormChecksItsFields()
    {
        MainActivity main = openClerks();
        showTab(main, 1);
        assertEquals("لطفاً ابتدا اطلاعات را وارد کنید", submit(main, R.id.btnAddNewClerk));

        ShadowToast.reset();
        // An unknown code fills nothing and raises no toast.
        typeNationalCode(main, "0999999999");
        assertEquals("", text(main.findViewById(R.id.AddNewClerk), R.id.text_nameFamily));
        assertNull(ShadowToast.getLatestToast());
        // Typed without moving focus, so no lookup runs. Nine digits are refused before the mobile
        // and later checks, even with every other field filled.
        type(main, R.id.text_nationalCode, "099999999");
        type(main, R.id.text_nameFamily, "سمیرا طاهری");
        pickDate(main, 1365, 6, 10);
        type(main, R.id.text_mobile, "09161000001");
        assertEquals("کد ملی باید 10 رقم باشد", submit(main, R.id.btnAddNewClerk));

        // With ten code digits the mobile check comes next: ten digits without the leading zero
        // are refused.
        type(main, R.id.text_nationalCode, "0170000011");
        type(main, R.id.text_mobile, "0916100000");
        assertEquals("شماره موبایل را صحیح و کامل وارد کنید", submit(main, R.id.btnAddNewClerk));

        // With code and mobile both well formed this code is still refused, and the store still
        // holds only its two clerks.
        type(main, R.id.text_mobile, "09161000001");
        assertEquals("این کد ملی قبلاً برای معاون دیگری ثبت شده است", submit(main, R.id.btnAddNewClerk));
        assertEquals(2, School.rows("clerks", r -> true).size());
    }

    @Test
    public void aClerkIsEditedAndDeleted()
    {
        MainActivity main = openClerks();
        click(clerkRows(main).getChildAt(0));
        // Renames the clerk and toggles the active switch, then saves both through the server.
        type(main, R.id.text_nameFamily, "محمد یزدانی‌فر");
        click(main.findViewById(R.id.clerkStatus));
        assertEquals("اطلاعات معاون با موفقیت ویرایش شد", submit(main, R.id.EditClerkBtn));

        // Going back reloads the list, so the new name on row 0 shows the save reached the store;
        // the untouched gender stays on man.
        back(main);
        assertEquals("محمد یزدانی‌فر", text(clerkRows(main).getChildAt(0), R.id.clerkName));
        click(clerkRows(main).getChildAt(0));
        assertFalse(checked(main, R.id.clerkStatus));
        assertTrue(checked(main, R.id.man));
        assertEquals("1363/12/19", text(main.findViewById(R.id.mainContent), R.id.text_birthday));

        // Delete asks for confirmation; acceptBtn in the latest dialog removes the clerk, leaving
        // only the second clerk while record ID 1 is gone.
        click(main.findViewById(R.id.DeleteClerkBtn));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.acceptBtn));
        assertEquals("معاون با موفقیت از مدرسه حذف شد", toast());
        assertEquals(1, clerkRows(main).getChildCount());
        assertEquals("نرگس شریفی", text(clerkRows(main).getChildAt(0), R.id.clerkName));
        assertNull(School.find("clerks", "ID", "1"));
    }

    @Test
    public void anEditNeedsANameAndAMobile()
    {
        MainActivity main = openClerks();
        click(clerkRows(main).getChildAt(1));
        // A name of a single space counts as empty, and this check runs before the mobile check.
        type(main, R.id.text_nameFamily, " ");
        assertEquals("لطفاً ابتدا اطلاعات را تکمیل فرمائید", submit(main, R.id.EditClerkBtn));
        type(main, R.id.text_nameFamily, "نرگس شریفی");
        // Ten digits lacking the leading zero are refused, and clerk 2 keeps its stored mobile.
        type(main, R.id.text_mobile, "9151000002");
        assertEquals("لطفاً موبایل را کامل و صحیح وارد کنید", submit(main, R.id.EditClerkBtn));
        assertEquals("09151000002", School.find("clerks", "ID", "2").optString("Mobile"));
    }

    @Test
    public void withoutANetworkEachScreenOffersARetry()
    {
        MainActivity main = logIn();
        // Each load starts with the network off; after retryOnline the assertions show the retried
        // load filled the screen. Two back clicks go from the clerk screen past the list to the
        // main menu.
        offline();
        click(main.findViewById(R.id.menuClerkManagement));
        retryOnline();
        assertEquals(2, clerkRows(main).getChildCount());
        offline();
        click(clerkRows(main).getChildAt(1));
        retryOnline();
        assertEquals("09151000002", text(main.findViewById(R.id.mainContent), R.id.text_mobile));
        back(main);
        back(main);

        offline();
        click(main.findViewById(R.id.menuAccessPermission));
        retryOnline();
        // teacherItem2 is a switch stored as on, so its check shows the permissions loaded.
        assertTrue(checked(main, R.id.teacherItem2));
    }

    @Test
    public void aFailedSaveIsNotReportedAsSaved()
    {
        MainActivity main = openClerks();
        click(clerkRows(main).getChildAt(0));
        // A first save with no change succeeds, so any later success message could only be a
        // leftover.
        assertEquals("اطلاعات معاون با موفقیت ویرایش شد", submit(main, R.id.EditClerkBtn));
        SchoolServer.failing = true;
        type(main, R.id.text_nameFamily, "محمد یزدانی‌فر");
        // With the server failing, the network message is shown and the stored name keeps its old
        // value.
        assertEquals("ارتباط شما با اینترنت قطع شده است", submit(main, R.id.EditClerkBtn));
        assertEquals("محمد یزدانی", School.find("clerks", "ID", "1").optString("NameFamily"));
        // Failing is cleared before going back so the menu and permission screens load normally.
        SchoolServer.failing = false;
        back(main);
        back(main);

        click(main.findViewById(R.id.menuAccessPermission));
        // One save succeeds first; then, while failing, each of the four tabs' save buttons must
        // report the network message instead of success.
        assertEquals("اطلاعات با موفقیت ویرایش شد", submit(main, R.id.EditTeachersPermission));
        SchoolServer.failing = true;
        int[] saves = {R.id.EditTeachersPermission, R.id.EditClerkPermission, R.id.EditStudentPermission, R.id.EditWpfPermission};
        for (int tab = 0; tab < 4; tab++)
        {
            showTab(main, tab);
            assertEquals("ارتباط شما با اینترنت قطع شده است", submit(main, saves[tab]));
        }
    }

    @Test
    public void leavingWhileAScreenWorksIsSafe()
    {
        MainActivity main = logIn();
        // Leaving while the list loads leaves no list on screen; leaving during a save returns to
        // a list that still has both clerks; leaving during a permission save closes that screen.
        leaveWhileLoading(main, main.findViewById(R.id.menuClerkManagement));
        assertNull(main.findViewById(R.id.ClerkItems));

        click(main.findViewById(R.id.menuClerkManagement));
        click(clerkRows(main).getChildAt(0));
        leaveWhileLoading(main, main.findViewById(R.id.EditClerkBtn));
        assertEquals(2, clerkRows(main).getChildCount());
        back(main);

        click(main.findViewById(R.id.menuAccessPermission));
        leaveWhileLoading(main, main.findViewById(R.id.EditTeachersPermission));
        assertNull(main.findViewById(R.id.EditTeachersPermission));
    }

    @Test
    public void permissionsShowAndStoreEachAppsSwitches()
    {
        MainActivity main = logIn();
        click(main.findViewById(R.id.menuAccessPermission));
        // One switch per tab, each off at start, paired by index with that tab's save button.
        int[] switches = {R.id.teacherItem1, R.id.clerkItem1, R.id.studentItem5, R.id.wpfItem3};
        int[] saves = {R.id.EditTeachersPermission, R.id.EditClerkPermission, R.id.EditStudentPermission, R.id.EditWpfPermission};
        for (int tab = 0; tab < 4; tab++)
        {
            showTab(main, tab);
            assertFalse(checked(main, switches[tab]));
            // teacherItem2 is found from the activity whichever tab is shown, and it stays on
            // throughout.
            assertTrue(checked(main, R.id.teacherItem2));
            click(main.findViewById(switches[tab]));
            assertEquals("اطلاعات با موفقیت ویرایش شد", submit(main, saves[tab]));
        }

        // Reopening reloads from the server: all four toggled switches are on, while the untouched
        // wpfItem6 is still off.
        back(main);
        click(main.findViewById(R.id.menuAccessPermission));
        for (int id : switches)
            assertTrue(checked(main, id));
        assertTrue(checked(main, R.id.teacherItem2));
        assertFalse(checked(main, R.id.wpfItem6));
    }
}
