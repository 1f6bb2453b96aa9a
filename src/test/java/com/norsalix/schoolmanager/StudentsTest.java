/*
 * Exercises student and class management, logging in before every test. It covers the class list
 * and each class's students, editing, moving, deleting and registering a student, editing and
 * deleting a class from the chooser dialog, and the students and absence reports. Navigation goes
 * through menu clicks and through row taps found by their label text, so the tests depend on the
 * names and order of the existing data. Registering needs credit bought through
 * CreditTest.buyCredit; one registration takes the counter from 1 to 0. Failure, offline-retry and
 * leave-while-loading cases check that no success is shown for a failed write and that leaving a
 * loading screen lands on the class list.
 */
package com.norsalix.schoolmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.norsalix.schoolmanager.standin.SchoolServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Students and classes: StudentManagement, EditStudent, AddStudent, EditClassroom (from the class chooser), two reports. */
public class StudentsTest extends AppTest
{
    /**
     * Label of the last row of the class list, which groups the students without a class; it shows
     * no age range.
     */
    private static final String WITHOUT_CLASS = "دانش آموزان بدون کلاس";

    /**
     * Set before every test by logInToMain.
     */
    private MainActivity main;

    @Before
    public void logInToMain()
    {
        main = logIn();
    }

    /** The texts of a list's rows (the given TextView of each row). */
    private List<String> rows(int list, int label)
    {
        LinearLayout items = main.findViewById(list);
        List<String> texts = new ArrayList<>();
        // The row order is kept so that tapRow can turn a text back into a child index.
        for (int i = 0; i < items.getChildCount(); i++)
            texts.add(text(items.getChildAt(i), label));
        return texts;
    }

    private void tapRow(int list, int label, String rowText)
    {
        LinearLayout items = main.findViewById(list);
        // indexOf takes the first match, so a duplicate label always selects the first row that
        // carries it.
        click(items.getChildAt(rows(list, label).indexOf(rowText)));
    }

    /** Opens StudentManagement from the menu and the students of the class. */
    private void openClass(String className)
    {
        click(main.findViewById(R.id.menuStudentManagement));
        // Class rows and student rows both live in financialItems, so the same list id is used
        // before and after the tap.
        tapRow(R.id.financialItems, R.id.className, className);
    }

    /**
     * Student names of the list being shown. The list is empty when the class has no students or
     * its load failed.
     */
    private List<String> students()
    {
        return rows(R.id.financialItems, R.id.studentName);
    }

    private void openStudent(String className, String student)
    {
        openClass(className);
        tapRow(R.id.financialItems, R.id.studentName, student);
    }

    /**
     * Each press of btnReturn goes up one screen: from a student editor to the class's students,
     * from students to classes, or from a report to the main screen.
     */
    private void back()
    {
        click(main.findViewById(R.id.btnReturn));
    }

    /**
     * Confirms the yes/no dialog that delete actions open, taken as the newest dialog.
     */
    private void accept()
    {
        click(ShadowDialog.getLatestDialog().findViewById(R.id.acceptBtn));
    }

    @Test
    public void browseClassesAndTheirStudents()
    {
        click(main.findViewById(R.id.menuStudentManagement));
        assertEquals("اسامی کلاس های مدرسه", text(main.getWindow().getDecorView(), R.id.titleTxt));
        assertEquals(List.of("شکوفه", "پروانه", "ستاره", WITHOUT_CLASS), rows(R.id.financialItems, R.id.className));
        // The classTeacher view of each class row holds its age range; the without-class row shows
        // a not-specified text.
        assertEquals(List.of("سه تا چهار سال", "چهار تا پنج سال", "پنج تا شش سال", "مشخص نیست"),
                rows(R.id.financialItems, R.id.classTeacher));

        tapRow(R.id.financialItems, R.id.className, "شکوفه");
        assertEquals("اسامی دانش آموزان کلاس شکوفه", text(main.getWindow().getDecorView(), R.id.titleTxt));
        assertEquals(List.of("آرش محمدی", "سارا حسینی"), students());

        back();
        tapRow(R.id.financialItems, R.id.className, WITHOUT_CLASS);
        assertEquals(List.of("امید صادقی", "ترانه جعفری"), students());
    }

    @Test
    public void editAStudent()
    {
        openStudent("شکوفه", "آرش محمدی");
        assertEquals("ویرایش اطلاعات آرش محمدی", text(main.getWindow().getDecorView(), R.id.editStudentTitle));
        assertEquals("1398/02/22", text(main.getWindow().getDecorView(), R.id.text_birthday));

        type(main, R.id.text_nameFamily, "آرش محمدی‌نژاد");
        type(main, R.id.text_mobile, "09139999999");
        click(main.findViewById(R.id.EditStudentBtn));
        assertEquals("اطلاعات دانش آموز با موفقیت ویرایش شد", toast());

        back();
        // The student is reopened under the new name. Spinner positions follow the class list
        // shifted by one: the first class is at 1, the second at 2 and the third at 3.
        openStudent("شکوفه", "آرش محمدی‌نژاد");
        assertEquals("09139999999", text(main.getWindow().getDecorView(), R.id.text_mobile));
        assertEquals("1398/02/22", text(main.getWindow().getDecorView(), R.id.text_birthday));
        assertEquals(1, ((Spinner) main.findViewById(R.id.spinner_classList)).getSelectedItemPosition());
    }

    @Test
    public void moveAStudentToAnotherClass()
    {
        openStudent("ستاره", "یاسمن رحیمی");
        Spinner classList = main.findViewById(R.id.spinner_classList);
        assertEquals(3, classList.getSelectedItemPosition());
        // Position 2 is the second class. After the save the student appears there, and the old
        // class shows the empty-list message.
        classList.setSelection(2);
        idle();
        click(main.findViewById(R.id.EditStudentBtn));
        assertEquals("اطلاعات دانش آموز با موفقیت ویرایش شد", toast());

        back();
        openClass("پروانه");
        assertEquals(List.of("نیما کاظمی", "یاسمن رحیمی"), students());
        back();
        tapRow(R.id.financialItems, R.id.className, "ستاره");
        assertEquals(List.of(), students());
        assertEquals("تاکنون دانش آموزی در این کلاس ثبت نشده است", text(main.getWindow().getDecorView(), R.id.noResult));
    }

    @Test
    public void deleteAStudent()
    {
        openStudent("شکوفه", "سارا حسینی");
        click(main.findViewById(R.id.DeleteStudentBtn));
        assertEquals("آیا از حذف مطمئنید؟", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_title));
        accept();
        assertEquals("دانش آموز با موفقیت از مدرسه حذف شد", toast());
        // After the deletion the editor is closed and the class list is shown, so the class row
        // can be tapped at once.
        assertNull(main.findViewById(R.id.DeleteStudentBtn));

        tapRow(R.id.financialItems, R.id.className, "شکوفه");
        assertEquals(List.of("آرش محمدی"), students());
    }

    @Test
    public void registerAStudentWithBoughtCredit() throws IOException
    {
        openClass("شکوفه");
        click(main.findViewById(R.id.fab));
        // Without credit the add button only shows the buy-credit message, and the form does not
        // open.
        assertEquals("جهت ثبت دانش آموز ابتدا شارژ خریداری نمائید", toast());
        assertNull(main.findViewById(R.id.AddStudentBtn));

        CreditTest.buyCredit(main, 1, true);
        // Buying one unit sets the counter on btnAddNewStudent to 1.
        assertEquals("1", counter(main, R.id.btnAddNewStudent));
        openClass("پروانه");
        click(main.findViewById(R.id.fab));
        // When the form is opened from the second class, that class is preselected at spinner
        // position 2.
        assertEquals(2, ((Spinner) main.findViewById(R.id.spinner_classList)).getSelectedItemPosition());
        type(main, R.id.text_nationalCode, "0150000088");
        type(main, R.id.text_nameFamily, "کاوه امینی");
        // A ten-digit mobile without the leading zero is refused.
        type(main, R.id.text_mobile, "9131000008");
        click(main.findViewById(R.id.AddStudentBtn));
        assertEquals("لطفاً موبایل را کامل و صحیح وارد کنید", toast());

        type(main, R.id.text_mobile, "09131000008");
        click(main.findViewById(R.id.text_birthday));
        // The birthday field opens a DialogFragment tagged DatePickerDialog. Its number pickers
        // are found by their tags and set to year, month and day before the positive button
        // confirms them.
        Dialog picker = ((DialogFragment) main.getFragmentManager().findFragmentByTag("DatePickerDialog")).getDialog();
        ((NumberPicker) picker.getWindow().getDecorView().findViewWithTag("year")).setValue(1399);
        ((NumberPicker) picker.getWindow().getDecorView().findViewWithTag("month")).setValue(1);
        ((NumberPicker) picker.getWindow().getDecorView().findViewWithTag("day")).setValue(5);
        click(((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE));
        click(main.findViewById(R.id.AddStudentBtn));
        assertEquals("دانش آموز با موفقیت ثبت شد", toast());
        // Success clears the name field and lowers the counter from 1 to 0.
        assertEquals("", text(main.getWindow().getDecorView(), R.id.text_nameFamily));
        assertEquals("0", counter(main, R.id.btnAddNewStudent));

        // the credit is used up: the next save is refused
        type(main, R.id.text_nameFamily, "سینا امینی");
        type(main, R.id.text_mobile, "09131000009");
        click(main.findViewById(R.id.AddStudentBtn));
        // With zero credit the save is refused even though the form is still open.
        assertEquals("جهت ثبت دانش آموز ابتدا شارژ خریداری نمائید", toast());

        back();
        tapRow(R.id.financialItems, R.id.className, "پروانه");
        // The new student is listed after the existing one, and the picked values read back with a
        // zero-padded month and day.
        assertEquals(List.of("نیما کاظمی", "کاوه امینی"), students());
        tapRow(R.id.financialItems, R.id.studentName, "کاوه امینی");
        assertEquals("1399/01/05", text(main.getWindow().getDecorView(), R.id.text_birthday));
    }

    @Test
    public void editAndDeleteAClassFromTheChooser()
    {
        click(main.findViewById(R.id.menuEditClassroom));
        Dialog chooser = ShadowDialog.getLatestDialog();
        LinearLayout classes = chooser.findViewById(R.id.kinergartens);
        // The chooser lists only the three real classes, without the no-class group. Each title is
        // the class name followed by its age range in parentheses.
        assertEquals(3, classes.getChildCount());
        assertEquals("پروانه (چهار تا پنج سال)", text(classes.getChildAt(1), R.id.kindergartenTitle));
        click(classes.getChildAt(1));

        assertEquals("پروانه", text(main.getWindow().getDecorView(), R.id.text_className));
        Spinner ages = main.findViewById(R.id.spinner_ageGroup);
        // Age-group position 1 is the class's current range; the rename also changes it to
        // position 2.
        assertEquals(1, ages.getSelectedItemPosition());
        type(main, R.id.text_className, "پروانه‌ها");
        ages.setSelection(2);
        idle();
        click(main.findViewById(R.id.EditClassBtn));
        assertEquals("اطلاعات کلاس با موفقیت ویرایش شد", toast());

        click(main.findViewById(R.id.DeleteClassBtn));
        accept();
        assertEquals("کلاس با موفقیت از مدرسه حذف شد", toast());

        click(main.findViewById(R.id.menuEditClassroom));
        assertEquals(2, ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.kinergartens)).getChildCount());
        openClass(WITHOUT_CLASS);
        // After the class is deleted the chooser has two entries, and its student moves to the
        // without-class group, where it is listed first.
        assertEquals(List.of("نیما کاظمی", "امید صادقی", "ترانه جعفری"), students());
    }

    @Test
    public void studentsAndAbsenceReportsListTheSchoolsRows()
    {
        click(main.findViewById(R.id.menuRptStudentKindergarten));
        assertEquals(List.of("آرش محمدی", "سارا حسینی", "نیما کاظمی", "یاسمن رحیمی", "امید صادقی", "ترانه جعفری"),
                rows(R.id.reportItems, R.id.lblNameFamily));
        // The students report reuses payment row ids: lblPaymentDate holds the mobile and
        // lblPaymentCost the national code.
        View first = ((LinearLayout) main.findViewById(R.id.reportItems)).getChildAt(0);
        assertEquals("09131000001", text(first, R.id.lblPaymentDate));
        assertEquals("0150000011", text(first, R.id.lblPaymentCost));

        back();
        click(main.findViewById(R.id.menuRptStudentsAbsent));
        assertEquals(List.of("آرش محمدی", "نیما کاظمی", "امید صادقی"), rows(R.id.reportItems, R.id.lblNameFamily));
        assertEquals(List.of("1405/09/15", "1405/09/16", "1405/09/18"), rows(R.id.reportItems, R.id.lblPaymentDate));
        // In the absence report lblPaymentDate holds the date and lblPaymentCost the class name,
        // which is empty for a student without a class.
        assertEquals(List.of("شکوفه", "پروانه", ""), rows(R.id.reportItems, R.id.lblPaymentCost));
    }

    @Test
    public void editorsRefuseIncompleteForms()
    {
        openStudent("شکوفه", "آرش محمدی");
        // A mobile that starts with 08 and not 09 is refused. After that, a blank name is refused
        // with the incomplete-form message.
        type(main, R.id.text_mobile, "08131000001");
        click(main.findViewById(R.id.EditStudentBtn));
        assertEquals("لطفاً موبایل را کامل و صحیح وارد کنید", toast());
        type(main, R.id.text_nameFamily, "  ");
        click(main.findViewById(R.id.EditStudentBtn));
        assertEquals("لطفاً ابتدا اطلاعات را تکمیل فرمائید", toast());

        back();
        // Two presses leave the editor and then the class's students.
        back();
        click(main.findViewById(R.id.menuEditClassroom));
        click(((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.kinergartens)).getChildAt(0));
        // A class name of a single space counts as missing.
        type(main, R.id.text_className, " ");
        click(main.findViewById(R.id.EditClassBtn));
        assertEquals("لطفاً ابتدا اطلاعات را تکمیل فرمائید", toast());
    }

    @Test
    public void aFailedSaveOrDeleteIsNotReportedAsDone()
    {
        openStudent("شکوفه", "آرش محمدی");
        click(main.findViewById(R.id.EditStudentBtn));
        assertEquals("اطلاعات دانش آموز با موفقیت ویرایش شد", toast());

        SchoolServer.failing = true;
        type(main, R.id.text_mobile, "09139999999");
        click(main.findViewById(R.id.EditStudentBtn));
        assertEquals("ارتباط شما با اینترنت قطع شده است", toast());
        ShadowToast.reset();
        click(main.findViewById(R.id.DeleteStudentBtn));
        accept();
        assertEquals("ارتباط شما با اینترنت قطع شده است", toast());
        // The failed delete leaves the editor open.
        assertNotNull(main.findViewById(R.id.DeleteStudentBtn));

        SchoolServer.failing = false;
        back();
        back();
        click(main.findViewById(R.id.menuEditClassroom));
        click(((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.kinergartens)).getChildAt(0));
        // A save without failure first shows the class save path works before the failing save is
        // tried.
        click(main.findViewById(R.id.EditClassBtn));
        assertEquals("اطلاعات کلاس با موفقیت ویرایش شد", toast());
        SchoolServer.failing = true;
        type(main, R.id.text_className, "شکوفه‌ها");
        click(main.findViewById(R.id.EditClassBtn));
        assertEquals("ارتباط شما با اینترنت قطع شده است", toast());
    }

    @Test
    public void aFailedStudentListShowsNoStudentsOfTheClassBefore()
    {
        openClass("شکوفه");
        back();
        SchoolServer.failing = true;
        // After one class has loaded normally, a failing load of another class shows that class's
        // title but none of the previous class's students.
        tapRow(R.id.financialItems, R.id.className, "پروانه");
        assertEquals("ارتباط شما با اینترنت قطع شده است", toast());
        assertEquals("اسامی دانش آموزان کلاس پروانه", text(main.getWindow().getDecorView(), R.id.titleTxt));
        assertEquals(List.of(), students());
    }

    @Test
    public void withoutANetworkEachScreenOffersARetry() throws IOException
    {
        offline();
        click(main.findViewById(R.id.menuStudentManagement));
        retryOnline();
        // Every screen here is opened offline, and retryOnline must then load it; the same is done
        // for a student's editor, both reports, a class from the chooser and the add form.
        assertEquals(List.of("شکوفه", "پروانه", "ستاره", WITHOUT_CLASS), rows(R.id.financialItems, R.id.className));

        tapRow(R.id.financialItems, R.id.className, "شکوفه");
        offline();
        tapRow(R.id.financialItems, R.id.studentName, "آرش محمدی");
        retryOnline();
        assertEquals("ویرایش اطلاعات آرش محمدی", text(main.getWindow().getDecorView(), R.id.editStudentTitle));
        back();
        back();

        offline();
        click(main.findViewById(R.id.menuRptStudentKindergarten));
        retryOnline();
        assertEquals(6, rows(R.id.reportItems, R.id.lblNameFamily).size());
        back();
        offline();
        click(main.findViewById(R.id.menuRptStudentsAbsent));
        retryOnline();
        assertEquals(List.of("آرش محمدی", "نیما کاظمی", "امید صادقی"), rows(R.id.reportItems, R.id.lblNameFamily));
        back();

        click(main.findViewById(R.id.menuEditClassroom));
        offline();
        // Offline is switched on only after the chooser has opened, so only the class load behind
        // the tapped row fails.
        click(((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.kinergartens)).getChildAt(1));
        retryOnline();
        assertEquals("پروانه", text(main.getWindow().getDecorView(), R.id.text_className));

        CreditTest.buyCredit(main, 1, true);
        openClass("پروانه");
        offline();
        click(main.findViewById(R.id.fab));
        retryOnline();
        // After the retry, the add form still preselects the class it was opened from.
        assertEquals(2, ((Spinner) main.findViewById(R.id.spinner_classList)).getSelectedItemPosition());
    }

    @Test
    public void leavingWhileAScreenLoadsIsSafe() throws IOException
    {
        leaveWhileLoading(main, main.findViewById(R.id.menuStudentManagement));
        // Leaving during the load leaves no class list behind.
        assertNull(main.findViewById(R.id.financialItems));
        leaveWhileLoading(main, main.findViewById(R.id.menuRptStudentKindergarten));
        leaveWhileLoading(main, main.findViewById(R.id.menuRptStudentsAbsent));
        assertNull(main.findViewById(R.id.reportItems));

        click(main.findViewById(R.id.menuEditClassroom));
        leaveWhileLoading(main, ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.kinergartens)).getChildAt(0));
        assertNull(main.findViewById(R.id.text_className));

        openClass("شکوفه");
        // hold and leaveWhileHeld, from AppTest, bracket the student tap so the screen is left
        // while that load is still pending. The app must then show the class list.
        hold();
        tapRow(R.id.financialItems, R.id.studentName, "آرش محمدی");
        leaveWhileHeld(main);
        assertEquals(List.of("شکوفه", "پروانه", "ستاره", WITHOUT_CLASS), rows(R.id.financialItems, R.id.className));

        CreditTest.buyCredit(main, 1, true);
        openClass("شکوفه");
        // Leaving while the add form loads also returns to the class list.
        leaveWhileLoading(main, main.findViewById(R.id.fab));
        assertEquals(List.of("شکوفه", "پروانه", "ستاره", WITHOUT_CLASS), rows(R.id.financialItems, R.id.className));
    }
}
