/*
 * Drives a logged-in MainActivity through the teacher screens under Robolectric: the menu's
 * teacher chooser, editing and deleting a teacher, listing, adding, editing and deleting
 * teacher-class assignments, and the teachers and salary reports. Each test starts from the
 * activity that openMain stores, then clicks views, types into fields and reads text and toasts
 * back through small helpers that find views by id on that activity or on its latest dialog.
 * Assertions rest on fixed seed data, such as three teachers, three assignments and three salary
 * rows, so tests that change data reopen screens and count rows again. Some tests set
 * SchoolServer.failing or go offline to check that a failure shows the network toast and keeps
 * what was entered.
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
import android.widget.Spinner;
import android.widget.TabHost;

import com.norsalix.schoolmanager.standin.School;
import com.norsalix.schoolmanager.standin.SchoolServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Teachers: the teacher chooser and EditTeacher, teacher-class assignments, the teachers and salary reports. */
public class TeachersTest extends AppTest
{
    /**
     * Replaced before every test by openMain, so no state carries from one test to the next.
     */
    private MainActivity main;

    @Before
    public void openMain()
    {
        // Every test begins from this freshly logged-in activity, with its menu buttons reachable
        // by id.
        main = logIn();
    }

    private View screen()
    {
        // The decor view holds the whole window, so text lookups find fields of whichever screen
        // is showing at that moment.
        return main.getWindow().getDecorView();
    }

    private LinearLayout list(int id)
    {
        return main.findViewById(id);
    }

    /** Opens the main menu's teacher chooser and returns its items. */
    private LinearLayout chooser()
    {
        click(main.findViewById(R.id.menuEditTeacher));
        // The chooser is a dialog, not part of the activity, so its items are looked up on the
        // latest dialog under R.id.kinergartens.
        return ShadowDialog.getLatestDialog().findViewById(R.id.kinergartens);
    }

    private static String name(View chooserItem)
    {
        return text(chooserItem, R.id.kindergartenTitle);
    }

    private void openTeacher(int index)
    {
        // A new chooser is opened on each call, so the index counts teachers in the current data;
        // after a delete, index 1 is a different teacher.
        click(chooser().getChildAt(index));
    }

    private boolean checked(int id)
    {
        // Casting to CompoundButton lets one helper read both the woman and man radio buttons and
        // the status toggle.
        return ((CompoundButton) main.findViewById(id)).isChecked();
    }

    private void back()
    {
        click(main.findViewById(R.id.btnReturn));
    }

    /** Clicks the button, then "yes" in the question dialog it opens. */
    private static void answerYes(View button)
    {
        click(button);
        // acceptBtn can only be found after the first click, because the question dialog does not
        // exist until then.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.acceptBtn));
    }

    private void select(int spinner, int position)
    {
        ((Spinner) main.findViewById(spinner)).setSelection(position);
        // idle lets the work started by the new selection run before the test's next step.
        idle();
    }

    private String row(int index)
    {
        // The TeacherName text of a row joins the teacher's name and the assignment title in
        // parentheses, as the tests assert.
        return text(list(R.id.TeacherItems).getChildAt(index), R.id.TeacherName);
    }

    /** The assignment list's new-assignment tab. */
    private void newAssignmentTab()
    {
        ((TabHost) main.findViewById(R.id.tabHost)).setCurrentTab(1);
        // Tab 1 is the second tab; tab 0 shows the assignment list.
        idle();
    }

    @Test
    public void editsATeacherChosenFromTheMenu()
    {
        LinearLayout teachers = chooser();
        // The seed data has three teachers, listed in a fixed order.
        assertEquals(3, teachers.getChildCount());
        assertEquals("فاطمه نجفی", name(teachers.getChildAt(0)));
        click(teachers.getChildAt(0));
        assertEquals("فاطمه نجفی", text(screen(), R.id.text_nameFamily));
        assertEquals("1369/03/25", text(screen(), R.id.text_birthday));
        assertTrue(checked(R.id.woman));
        assertTrue(checked(R.id.teacherStatus));

        type(main, R.id.text_nameFamily, "فاطمه نجفی پور");
        // man and woman act as a pair, so checking one clears the other.
        click(main.findViewById(R.id.man));
        assertFalse(checked(R.id.woman));
        click(main.findViewById(R.id.teacherStatus));
        click(main.findViewById(R.id.text_birthday));
        // The date picker is a framework DialogFragment found by its tag, and its year, month and
        // day NumberPickers are found by view tag.
        Dialog picker = ((DialogFragment) main.getFragmentManager().findFragmentByTag("DatePickerDialog")).getDialog();
        View pickers = picker.getWindow().getDecorView();
        ((NumberPicker) pickers.findViewWithTag("year")).setValue(1370);
        ((NumberPicker) pickers.findViewWithTag("month")).setValue(1);
        ((NumberPicker) pickers.findViewWithTag("day")).setValue(5);
        click(((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE));
        // Right after picking, the field shows the date unpadded; once reloaded it reads
        // 1370/01/05, so the stored date is zero-padded.
        assertEquals("1370/1/5", text(screen(), R.id.text_birthday));
        click(main.findViewById(R.id.EditTeacherBtn));
        assertEquals("اطلاعات مربی با موفقیت ویرایش شد", toast());

        back();
        openTeacher(0);
        // The title is rebuilt from the saved name, which shows the edit reached the data and not
        // only the form.
        assertEquals("ویرایش اطلاعات فاطمه نجفی پور", text(screen(), R.id.titleTxt));
        assertEquals("1370/01/05", text(screen(), R.id.text_birthday));
        assertTrue(checked(R.id.man));
        assertFalse(checked(R.id.teacherStatus));

        // A lone space counts as empty, so the save is refused with the incomplete-data toast.
        type(main, R.id.text_nameFamily, " ");
        click(main.findViewById(R.id.EditTeacherBtn));
        assertEquals("لطفاً ابتدا اطلاعات را تکمیل فرمائید", toast());
    }

    @Test
    public void deletesATeacher()
    {
        openTeacher(1);
        answerYes(main.findViewById(R.id.DeleteTeacherBtn));
        assertEquals("مربی با موفقیت از مدرسه حذف شد", toast());
        // An empty back stack means a successful delete returns to the main menu.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        LinearLayout teachers = chooser();
        assertEquals(2, teachers.getChildCount());
        // With the second teacher gone, the former third teacher moves up to index 1.
        assertEquals("لیلا عباسی", name(teachers.getChildAt(1)));

        // the teacher's salaries go with them, the others' stay
        ShadowDialog.getLatestDialog().dismiss();
        click(main.findViewById(R.id.menuRptTeacherSalary));
        // The salary report drops from three rows to two.
        assertEquals(2, list(R.id.reportItems).getChildCount());
        assertEquals("فاطمه نجفی", text(list(R.id.reportItems).getChildAt(1), R.id.lblNameFamily));
    }

    @Test
    public void listsAndAddsAssignments()
    {
        click(main.findViewById(R.id.menuTeacherClassManagement));
        // Three seeded assignments; the first row joins name and title, while ClassName holds the
        // class alone.
        assertEquals(3, list(R.id.TeacherItems).getChildCount());
        assertEquals("فاطمه نجفی (مربی کلاس شکوفه)", row(0));
        assertEquals("شکوفه", text(list(R.id.TeacherItems).getChildAt(0), R.id.ClassName));

        newAssignmentTab();
        select(R.id.spinner_classList, 1);
        select(R.id.spinner_teacherList, 2);
        click(main.findViewById(R.id.btnAddTeacherClass));
        // Both spinners are set but the title is empty, so the add is refused.
        assertEquals("لطفاً ابتدا اطلاعات را وارد کنید", toast());
        type(main, R.id.txtClassTitle, "مربی دوم پروانه");
        click(main.findViewById(R.id.btnAddTeacherClass));
        assertEquals("کلاس بندی جدید با موفقیت ثبت شد", toast());
        // After a successful add the title field is cleared, and the list reloads with four rows.
        assertEquals("", text(screen(), R.id.txtClassTitle));
        assertEquals(4, list(R.id.TeacherItems).getChildCount());
        assertEquals("لیلا عباسی (مربی دوم پروانه)", row(2));
    }

    @Test
    public void editsAndDeletesAssignments()
    {
        click(main.findViewById(R.id.menuTeacherClassManagement));
        click(list(R.id.TeacherItems).getChildAt(0));
        assertEquals("مربی کلاس شکوفه", text(screen(), R.id.txtClassTitle));
        // Position 0 of the teacher spinner is the assignment's current teacher, so the editor
        // opens preselected.
        assertEquals(0, ((Spinner) main.findViewById(R.id.spinner_teacherList)).getSelectedItemPosition());
        type(main, R.id.txtClassTitle, "مربی صبح شکوفه");
        select(R.id.spinner_teacherList, 2);
        click(main.findViewById(R.id.EditTeacherClass));
        assertEquals("اطلاعات کلاس بندی با موفقیت ویرایش شد", toast());
        back();
        // Row 0 shows the new teacher and title, so the list reloads when the editor is left.
        assertEquals("لیلا عباسی (مربی صبح شکوفه)", row(0));

        click(list(R.id.TeacherItems).getChildAt(1));
        answerYes(main.findViewById(R.id.DeleteTeacherClass));
        assertEquals("کلاس بندی با موفقیت حذف شد", toast());
        // Deleting the second assignment leaves two rows, and the third moves up to index 1.
        assertEquals(2, list(R.id.TeacherItems).getChildCount());
        assertEquals("لیلا عباسی (مربی کلاس ستاره)", row(1));
    }

    @Test
    public void reportsTeachersAndSalaries()
    {
        click(main.findViewById(R.id.menuRptTeacherKindergarten));
        View teacher = list(R.id.reportItems).getChildAt(1);
        assertEquals(3, list(R.id.reportItems).getChildCount());
        assertEquals("رضا قاسمی", text(teacher, R.id.lblNameFamily));
        // The teachers report reuses the payment labels: lblPaymentCost holds a ten-digit code and
        // lblPaymentDate a mobile number.
        assertEquals("0160000022", text(teacher, R.id.lblPaymentCost));
        assertEquals("09141000002", text(teacher, R.id.lblPaymentDate));
        back();

        click(main.findViewById(R.id.menuRptTeacherSalary));
        View salary = list(R.id.reportItems).getChildAt(0);
        assertEquals(3, list(R.id.reportItems).getChildCount());
        assertEquals("فاطمه نجفی", text(salary, R.id.lblNameFamily));
        // Salary amounts are shown with thousands separators.
        assertEquals("12,500,000", text(salary, R.id.lblPaymentCost));
        assertEquals("1405/08/30", text(salary, R.id.lblPaymentDate));
    }

    @Test
    public void withoutANetworkEachScreenOffersARetry()
    {
        // The chooser is opened while still online so its items exist before the network is cut.
        LinearLayout teachers = chooser();
        offline();
        click(teachers.getChildAt(0));
        // Each load fails offline, and after retryOnline the screen holds its data, checked right
        // after.
        retryOnline();
        assertEquals("فاطمه نجفی", text(screen(), R.id.text_nameFamily));
        back();

        offline();
        click(main.findViewById(R.id.menuTeacherClassManagement));
        retryOnline();
        assertEquals("فاطمه نجفی (مربی کلاس شکوفه)", row(0));
        offline();
        click(list(R.id.TeacherItems).getChildAt(0));
        retryOnline();
        assertEquals("مربی کلاس شکوفه", text(screen(), R.id.txtClassTitle));
        back();
        // Two returns: first from the assignment editor to the list, then from the list to the
        // menu.
        back();

        offline();
        click(main.findViewById(R.id.menuRptTeacherKindergarten));
        retryOnline();
        assertEquals(3, list(R.id.reportItems).getChildCount());
        back();
        offline();
        click(main.findViewById(R.id.menuRptTeacherSalary));
        retryOnline();
        assertEquals(3, list(R.id.reportItems).getChildCount());
    }

    @Test
    public void aFailedSaveIsNotReportedAsSaved()
    {
        openTeacher(0);
        click(main.findViewById(R.id.EditTeacherBtn));
        // The first save succeeds, so the later failure comes only from the failing flag and not
        // from the form.
        assertEquals("اطلاعات مربی با موفقیت ویرایش شد", toast());
        SchoolServer.failing = true;
        click(main.findViewById(R.id.EditTeacherBtn));
        // With the server failing, the network toast appears instead of the success message.
        assertEquals("ارتباط شما با اینترنت قطع شده است", toast());
        SchoolServer.failing = false;
        back();

        click(main.findViewById(R.id.menuTeacherClassManagement));
        click(list(R.id.TeacherItems).getChildAt(0));
        click(main.findViewById(R.id.EditTeacherClass));
        assertEquals("اطلاعات کلاس بندی با موفقیت ویرایش شد", toast());
        SchoolServer.failing = true;
        click(main.findViewById(R.id.EditTeacherClass));
        assertEquals("ارتباط شما با اینترنت قطع شده است", toast());
        SchoolServer.failing = false;
        back();

        newAssignmentTab();
        select(R.id.spinner_classList, 1);
        select(R.id.spinner_teacherList, 2);
        type(main, R.id.txtClassTitle, "مربی دوم پروانه");
        click(main.findViewById(R.id.btnAddTeacherClass));
        assertEquals("کلاس بندی جدید با موفقیت ثبت شد", toast());
        SchoolServer.failing = true;
        type(main, R.id.txtClassTitle, "مربی سوم پروانه");
        click(main.findViewById(R.id.btnAddTeacherClass));
        // A failed add keeps the typed title, unlike a successful one, and the list still has four
        // rows.
        assertEquals("مربی سوم پروانه", text(screen(), R.id.txtClassTitle));
        assertEquals(4, list(R.id.TeacherItems).getChildCount());
    }

    @Test
    public void leavingWhileAScreenWorksIsSafe()
    {
        // Each screen is left while it loads; no btnReturn afterwards means no such screen came
        // back up later.
        for (int menu : new int[] {R.id.menuTeacherClassManagement, R.id.menuRptTeacherKindergarten, R.id.menuRptTeacherSalary})
        {
            leaveWhileLoading(main, main.findViewById(menu));
            assertNull(main.findViewById(R.id.btnReturn));
        }

        click(main.findViewById(R.id.menuTeacherClassManagement));
        leaveWhileLoading(main, list(R.id.TeacherItems).getChildAt(0));
        // Leaving while an assignment loads keeps the list on screen with its three rows.
        assertEquals(3, list(R.id.TeacherItems).getChildCount());
        back();

        openTeacher(0);
        leaveWhileLoading(main, main.findViewById(R.id.EditTeacherBtn));
        // Leaving during a teacher save leaves no editor showing.
        assertNull(main.findViewById(R.id.EditTeacherBtn));
    }

    @Test
    public void rulesAndEmptyLists()
    {
        // a mobile must begin with 09
        openTeacher(1);
        // Ten digits without the leading 0 are refused as an incomplete or wrong mobile.
        type(main, R.id.text_mobile, "9141000002");
        click(main.findViewById(R.id.EditTeacherBtn));
        assertEquals("لطفاً موبایل را کامل و صحیح وارد کنید", toast());
        back();

        // an assignment keeps a title
        click(main.findViewById(R.id.menuTeacherClassManagement));
        click(list(R.id.TeacherItems).getChildAt(0));
        type(main, R.id.txtClassTitle, " ");
        click(main.findViewById(R.id.EditTeacherClass));
        assertEquals("لطفاً ابتدا اطلاعات را تکمیل فرمائید", toast());
        back();
        back();

        // empty lists say so
        School.remove("teacherClasses", r -> true);
        School.remove("teacherPayments", r -> true);
        click(main.findViewById(R.id.menuTeacherClassManagement));
        // With no rows, the noResult view is made visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.noResult).getVisibility());
        back();
        click(main.findViewById(R.id.menuRptTeacherSalary));
        assertEquals(View.VISIBLE, main.findViewById(R.id.noResult).getVisibility());
    }
}
