/*
 * Tests the finance screens of MainActivity against the data in School. These are the drill-down
 * from classes to students to one student's payments, the charge form opened by the floating
 * button, confirming payments that parents reported, and the paid and unpaid reports. Each test
 * keeps one activity in the main field, created by its first open or openStudent call, and
 * navigates with menu clicks, row clicks and the return button. SchoolServer.failing, offline,
 * hold and the leave helpers make calls fail, wait or be abandoned, to show that failures are
 * reported and that leaving a screen during a call does not break it.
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
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.norsalix.schoolmanager.standin.School;
import com.norsalix.schoolmanager.standin.SchoolServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/** Finance: a student's payments (StudentFinancial), charging (SaveFinancial), parents' payments, the two reports. */
public class FinanceTest extends AppTest
{
    /**
     * Null until the first open; JUnit creates a new instance for each test, so each test logs in
     * afresh.
     */
    private MainActivity main;

    /**
     * The same financialItems list shows classes, then a class's students, then a student's
     * payments, so a row index means something different at each level.
     */
    private LinearLayout list(int id)
    {
        return main.findViewById(id);
    }

    private View row(int index)
    {
        return list(R.id.financialItems).getChildAt(index);
    }

    /** Logs in once, then opens the screen of the main menu's entry. */
    private void open(int menuEntry)
    {
        if (main == null)
            main = logIn();
        click(main.findViewById(menuEntry));
    }

    /** From the main menu (or the class list when already open): a class, then one of its students. */
    private void openStudent(int classIndex, int studentIndex)
    {
        // Opens the menu only when no financialItems list is shown; otherwise it starts from the
        // list on screen, which must be the class list for the two clicks to reach a student.
        if (main == null || main.findViewById(R.id.financialItems) == null)
            open(R.id.menuStudentFinancial);
        click(row(classIndex));
        click(row(studentIndex));
    }

    private View screen()
    {
        // The decor view covers the whole window, so text lookups also find fields of forms shown
        // over the list.
        return main.getWindow().getDecorView();
    }

    /** Clicks the button, then "yes" in the question dialog it opens. */
    private static void answerYes(View button)
    {
        click(button);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.acceptBtn));
    }

    private void back()
    {
        click(main.findViewById(R.id.btnReturn));
    }

    /** Picks a date in the Persian date picker that the last click opened. */
    private void pickDate(int year, int month, int day)
    {
        // Unlike the clerk helper this clicks nothing first; the caller must open the picker.
        Dialog d = ((DialogFragment) main.getFragmentManager().findFragmentByTag("DatePickerDialog")).getDialog();
        View pickers = d.getWindow().getDecorView();
        ((NumberPicker) pickers.findViewWithTag("year")).setValue(year);
        ((NumberPicker) pickers.findViewWithTag("month")).setValue(month);
        ((NumberPicker) pickers.findViewWithTag("day")).setValue(day);
        click(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Fills SaveFinancial (opened by the FAB) as tuition and sends it; returns the form's title. */
    private String charge(String reason, String cost)
    {
        click(main.findViewById(R.id.fab));
        ((Spinner) main.findViewById(R.id.spinnerResone)).setSelection(1);
        type(main, R.id.paymentReason, reason);
        type(main, R.id.paymentCost, cost);
        // grouped by thousands as typed
        assertEquals(String.format(Locale.US, "%,d", Long.parseLong(cost)), text(screen(), R.id.paymentCost));
        click(main.findViewById(R.id.paymentDate));
        pickDate(1405, 9, 1);
        assertEquals("1405/9/1", text(screen(), R.id.paymentDate));
        // The title is read before sending because back leaves the form afterwards; it names who
        // is charged.
        String title = text(screen(), R.id.financialTitle);
        click(main.findViewById(R.id.btnSend));
        assertEquals("اطلاعات پرداخت با موفقیت ثبت شد", toast());
        back();
        return title;
    }

    private static JSONObject payment(String id)
    {
        return School.find("payments", "ID", id);
    }

    @Test
    public void browsesClassesStudentsAndPaymentsWithTheirState()
    {
        open(R.id.menuStudentFinancial);
        // Three classes; the first has two students, and its first student has four payments,
        // listed in stored order.
        assertEquals(3, list(R.id.financialItems).getChildCount());
        assertEquals("شکوفه", text(row(0), R.id.className));
        assertEquals("سه تا چهار سال", text(row(0), R.id.classTeacher));

        click(row(0));
        assertEquals(2, list(R.id.financialItems).getChildCount());
        assertEquals("آرش محمدی", text(row(0), R.id.studentName));

        click(row(0));
        assertEquals("موارد مالی دانش آموز آرش محمدی", text(screen(), R.id.titleTxt));
        assertEquals(4, list(R.id.financialItems).getChildCount());
        assertEquals("شهریه مهر", text(row(0), R.id.financialTitle));
        assertEquals("1,500,000 تومان", text(row(0), R.id.financialCost));
        assertEquals("شهریه", text(row(0), R.id.financialReason));
        // A paid row disables its payment button, an unpaid row enables it, and a row awaiting
        // approval cannot be removed.
        assertEquals("پرداخت شده", text(row(0), R.id.financialCondition));
        assertFalse(row(0).findViewById(R.id.financialPayment).isEnabled());
        assertEquals("پرداخت نشده", text(row(1), R.id.financialCondition));
        assertTrue(row(1).findViewById(R.id.financialPayment).isEnabled());
        assertEquals("در انتظار تأیید مدیر", text(row(2), R.id.financialCondition));
        assertEquals("متفرقه", text(row(2), R.id.financialReason));
        assertFalse(row(2).findViewById(R.id.financialRemove).isEnabled());
    }

    @Test
    public void changesAPaymentsDate()
    {
        openStudent(0, 0);
        assertEquals("1405/8/1", text(row(1), R.id.financialDateArrives));

        // The new date is saved as soon as the picker closes, and the row updates in place.
        click(row(1).findViewById(R.id.financialChangeDate));
        pickDate(1405, 9, 20);

        assertEquals("تاریخ با موفقیت ویرایش شد", toast());
        assertEquals("1405/9/20", text(row(1), R.id.financialDateArrives));
    }

    @Test
    public void recordsAManualPaymentAndDeletesAPayment()
    {
        openStudent(0, 0);
        click(row(1).findViewById(R.id.financialPayment));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner_payStatus)).setSelection(1);
        idle();
        type(dialog.getWindow().getDecorView(), R.id.txtRefID, "556677");
        click(dialog.findViewById(R.id.acceptBtn));

        assertEquals("وضعیت با موفقیت ویرایش شد", toast());
        assertEquals("پرداخت شده", text(row(1), R.id.financialCondition));
        assertEquals("1", payment("2").optString("PayWay"));
        assertEquals("556677", payment("2").optString("RefID"));
        back();
        back();
        open(R.id.menuRptStudentPayments);
        // The recorded payment date is today, without zero padding, as shown on row 1 of the paid
        // report.
        assertEquals(today("%d/%d/%d"), text(list(R.id.reportItems).getChildAt(1), R.id.lblPaymentDate));
        back();
        openStudent(0, 0);

        // Remove asks first; after yes the list drops from four rows to three.
        answerYes(row(3).findViewById(R.id.financialRemove));

        assertEquals("پرداخت با موفقیت حذف شد", toast());
        assertEquals(3, list(R.id.financialItems).getChildCount());
    }

    @Test
    public void chargesTheSchoolAClassAndAStudent()
    {
        open(R.id.menuStudentFinancial);
        // The same form charges different targets depending on the list it is opened from: the
        // whole school from the class list, a class from its student list, one student from that
        // student's payments. The title says which.
        assertEquals("ثبت پرداخت جدید جهت تمامی والدین مدرسه", charge("بیمه", "120000"));
        click(row(0));
        assertEquals("ثبت پرداخت جدید جهت والدین کلاس شکوفه", charge("کلاس زبان", "300000"));
        click(row(0));
        click(row(0));
        assertEquals("ثبت پرداخت جدید جهت آرش محمدی", charge("کتاب", "1234567"));

        // The first student of the first class now has three more rows after its four seeded ones;
        // a student in another class gets only the school-wide charge.
        openStudent(0, 0);
        assertEquals(7, list(R.id.financialItems).getChildCount());
        assertEquals("بیمه", text(row(4), R.id.financialTitle));
        assertEquals("کلاس زبان", text(row(5), R.id.financialTitle));
        assertEquals("1,234,567 تومان", text(row(6), R.id.financialCost));
        assertEquals("شهریه", text(row(6), R.id.financialReason));
        assertEquals("1405/9/1", text(row(6), R.id.financialDateArrives));
        back();
        back();
        openStudent(1, 0);
        assertEquals(2, list(R.id.financialItems).getChildCount());
        assertEquals("بیمه", text(row(1), R.id.financialTitle));
    }

    @Test
    public void confirmsOneReportedPaymentAndRejectsAnother()
    {
        open(R.id.menuAcceptPayment);
        LinearLayout items = list(R.id.PaymentItems);
        // Each reported payment row shows its reference in the condition field.
        assertEquals(2, items.getChildCount());
        assertEquals("784512", text(items.getChildAt(0), R.id.financialCondition));

        // Either answer removes the row, and when none are left the noResult view shows.
        answerYes(items.getChildAt(0).findViewById(R.id.financialAccept));
        assertEquals("پرداخت با موفقیت تأیید شد", toast());
        assertEquals(1, items.getChildCount());

        answerYes(items.getChildAt(0).findViewById(R.id.financialDeny));
        assertEquals("وضعیت پرداخت با موفقیت ویرایش شد", toast());
        assertEquals(0, items.getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.noResult).getVisibility());

        back();
        // Accepting made that payment paid on the student's list; denying turned the other one
        // back to unpaid.
        openStudent(0, 0);
        assertEquals("پرداخت شده", text(row(2), R.id.financialCondition));
        back();
        click(row(1));
        assertEquals("پرداخت نشده", text(row(0), R.id.financialCondition));
    }

    @Test
    public void reportsListPaidAndUnpaidPayments()
    {
        open(R.id.menuRptStudentPayments);
        LinearLayout items = list(R.id.reportItems);
        // Only one payment is paid, its cost grouped but shown without the currency word; the
        // unpaid report lists three.
        assertEquals(1, items.getChildCount());
        assertEquals("آرش محمدی", text(items.getChildAt(0), R.id.lblNameFamily));
        assertEquals("1,500,000", text(items.getChildAt(0), R.id.lblPaymentCost));
        assertEquals("1405/7/3", text(items.getChildAt(0), R.id.lblPaymentDate));

        back();
        open(R.id.menuRptStudentNotPayment);
        items = list(R.id.reportItems);
        assertEquals(3, items.getChildCount());
        assertEquals("نیما کاظمی", text(items.getChildAt(1), R.id.lblNameFamily));
        assertEquals("400,000", text(items.getChildAt(1), R.id.lblPaymentCost));
        assertEquals("1405/7/15", text(items.getChildAt(1), R.id.lblArriveDate));
        assertEquals("لوازم التحریر", text(items.getChildAt(1), R.id.lblBabat));
    }

    @Test
    public void missingChargeDetailsAndAStudentWithoutPaymentsAreSaid()
    {
        openStudent(2, 0);
        // A student with no payments shows the noResult message instead of rows.
        assertEquals("تراکنشی جهت این دانش آموز ثبت نشده است", text(screen(), R.id.noResult));

        click(main.findViewById(R.id.fab));
        assertEquals("ثبت پرداخت جدید جهت یاسمن رحیمی", text(screen(), R.id.financialTitle));
        // An empty form and a form without a date get the same refusal, and nothing is stored for
        // StudentID 4.
        click(main.findViewById(R.id.btnSend));
        assertEquals("ابتدا اطلاعات را تکمیل فرمائید", toast());
        type(main, R.id.paymentReason, "کتاب");
        type(main, R.id.paymentCost, "5000");
        click(main.findViewById(R.id.btnSend));
        assertEquals("ابتدا اطلاعات را تکمیل فرمائید", toast());
        assertTrue(School.rows("payments", r -> r.optString("StudentID").equals("4")).isEmpty());
    }

    @Test
    public void aFailedPaymentCallShowsNoEarlierResult()
    {
        openStudent(0, 0);
        // A successful delete leaves a success toast, so the failing calls after it must show
        // their own message and not repeat that one.
        answerYes(row(3).findViewById(R.id.financialRemove));
        assertEquals("پرداخت با موفقیت حذف شد", toast());

        SchoolServer.failing = true;
        click(row(1).findViewById(R.id.financialPayment));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.acceptBtn));
        assertEquals("ارتباط شما با اینترنت قطع شده است", toast());
        // Payment 2 keeps status 0 after the failed call.
        assertEquals("0", payment("2").optString("Status"));

        // Failing is off while going back so that step works, then on again: opening a student now
        // shows the network message and an empty list, not the payments loaded earlier.
        SchoolServer.failing = false;
        back();
        SchoolServer.failing = true;
        click(row(1));
        assertEquals("ارتباط شما با اینترنت قطع شده است", toast());
        assertEquals(0, list(R.id.financialItems).getChildCount());
    }

    @Test
    public void aFailedConfirmationIsNotReportedAsDone()
    {
        open(R.id.menuAcceptPayment);
        LinearLayout items = list(R.id.PaymentItems);
        answerYes(items.getChildAt(0).findViewById(R.id.financialAccept));
        assertEquals("پرداخت با موفقیت تأیید شد", toast());

        SchoolServer.failing = true;
        answerYes(items.getChildAt(0).findViewById(R.id.financialAccept));
        assertEquals("ارتباط شما با اینترنت قطع شده است", toast());
        // Payment 4 keeps status 2 after the failed second confirmation.
        assertEquals("2", payment("4").optString("Status"));
    }

    @Test
    public void aRefusedChargeIsNotReportedAsSaved()
    {
        openStudent(2, 0);
        click(main.findViewById(R.id.fab));
        type(main, R.id.paymentReason, "کتاب");
        type(main, R.id.paymentCost, "5000");
        // Typing the date fills the field directly, without the picker.
        type(main, R.id.paymentDate, "1405/9/1");
        // the student has left the school meanwhile: the service refuses the charge
        School.remove("students", r -> r.optString("ID").equals("4"));
        click(main.findViewById(R.id.btnSend));
        // After the refusal the form stays open with what was typed, so nothing has to be entered
        // again.
        assertEquals("اطلاعات پرداخت ثبت نشد", toast());
        assertEquals("کتاب", text(screen(), R.id.paymentReason));
    }

    @Test
    public void withoutANetworkEachScreenOffersARetry()
    {
        int[] menus = { R.id.menuStudentFinancial, R.id.menuAcceptPayment, R.id.menuRptStudentPayments, R.id.menuRptStudentNotPayment };
        int[] lists = { R.id.financialItems, R.id.PaymentItems, R.id.reportItems, R.id.reportItems };
        // Logs in first so open only clicks the menu; offline makes each list load empty, and the
        // retry fills it.
        main = logIn();
        for (int i = 0; i < menus.length; i++)
        {
            offline();
            open(menus[i]);
            assertEquals(0, list(lists[i]).getChildCount());
            retryOnline();
            assertTrue(list(lists[i]).getChildCount() > 0);
            back();
        }

        openStudent(2, 0);
        click(main.findViewById(R.id.fab));
        type(main, R.id.paymentReason, "کتاب");
        type(main, R.id.paymentCost, "5000");
        type(main, R.id.paymentDate, "1405/9/1");
        offline();
        click(main.findViewById(R.id.btnSend));
        // A failed send opens a retry dialog; the network is restored before btn_refresh, so the
        // resent charge succeeds.
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        online();
        click(retry.findViewById(R.id.btn_refresh));
        assertEquals("اطلاعات پرداخت با موفقیت ثبت شد", toast());
    }

    @Test
    public void leavingWhileAScreenLoadsIsSafe()
    {
        openStudent(2, 0);
        click(main.findViewById(R.id.fab));
        type(main, R.id.paymentReason, "کتاب");
        type(main, R.id.paymentCost, "5000");
        type(main, R.id.paymentDate, "1405/9/1");
        // Leaving mid-send closes the form, yet the charge is stored exactly once.
        leaveWhileLoading(main, main.findViewById(R.id.btnSend));
        assertNull(main.findViewById(R.id.btnSend));
        assertEquals(1, School.rows("payments", r -> r.optString("StudentID").equals("4")).size());
        back();

        SchoolServer.failing = true;
        int[] menus = { R.id.menuStudentFinancial, R.id.menuAcceptPayment, R.id.menuRptStudentPayments, R.id.menuRptStudentNotPayment };
        int[] lists = { R.id.financialItems, R.id.PaymentItems, R.id.reportItems, R.id.reportItems };
        for (int i = 0; i < menus.length; i++)
        {
            // With failing on, each menu is opened under hold and then left with leaveWhileHeld;
            // afterwards that menu's list view is absent for all four.
            hold();
            open(menus[i]);
            leaveWhileHeld(main);
            assertNull(main.findViewById(lists[i]));
        }
    }
}
