/*
 * Tests the Login launcher and what follows it. A successful login stores the manager, academic
 * and school ids in the managerApplication preferences and opens the main screen with its
 * counters. A manager with two schools picks one in a dialog. Refused, malformed, disabled,
 * out-of-date, offline and failing-server logins must each show a toast or dialog and start no
 * activity. The file also covers the first-start welcome dialog and the Recovery screen, which
 * texts the password to a mobile number. The SchoolServer.failing flag is set and cleared inside
 * the tests that use it.
 */
package com.norsalix.schoolmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsalix.schoolmanager.standin.SchoolServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The app's start: Login (the launcher) against the stand-in, and the main screen it opens. */
public class LoginTest extends AppTest
{
    private SharedPreferences prefs()
    {
        // Reads the same private preferences file the app writes at login, so the stored ids can
        // be checked directly.
        return app.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);
    }

    @Test
    public void managerOfOneSchoolLogsInAndSeesTheCounters()
    {
        // This manager has a single school, so the main screen opens without a chooser.
        MainActivity main = logIn("0012345678", "123456");

        // The ids are stored as strings, so they are compared as "1", "14" and "1".
        assertEquals("1", prefs().getString("idManager", null));
        assertEquals("14", prefs().getString("idAcademic", null));
        assertEquals("1", prefs().getString("idKindergarten", null));
        assertEquals("0", counter(main, R.id.btnAddNewStudent));
        // Three messages are unread for this manager, while the new-student counter is zero.
        assertEquals("3", counter(main, R.id.btnMessages));
        // the counters show their own art, not tinted over by the theme
        assertNull(main.findViewById(R.id.btnMessages).getBackgroundTintList());
    }

    @Test
    public void managerOfTwoSchoolsChoosesOne()
    {
        Login login = startLogin();
        type(login, R.id.text_nationalCode, "0023456789");
        type(login, R.id.text_password, "654321");
        click(login.findViewById(R.id.btnLogin));

        Dialog chooser = ShadowDialog.getLatestDialog();
        LinearLayout schools = chooser.findViewById(R.id.kinergartens);
        // The chooser lists one row per school, in the order the server gives.
        assertEquals(2, schools.getChildCount());
        assertEquals("مدرسه گلها", text(schools.getChildAt(0), R.id.kindergartenTitle));
        assertEquals("مدرسه بهار", text(schools.getChildAt(1), R.id.kindergartenTitle));

        click(schools.getChildAt(1));

        // Choosing the second school continues straight to the main screen, and both stored ids
        // become 2.
        MainActivity main = startMain(login);
        assertEquals("2", prefs().getString("idKindergarten", null));
        assertEquals("2", prefs().getString("idManager", null));
        assertEquals("0", counter(main, R.id.btnMessages));
    }

    @Test
    public void refusedLoginsSayWhy()
    {
        Login login = startLogin();
        type(login, R.id.text_nationalCode, "0012345678");
        type(login, R.id.text_password, "999999");
        click(login.findViewById(R.id.btnLogin));
        // A wrong password gives the wrong-credentials toast.
        assertEquals("کد ملی یا رمز عبور اشتباه است", toast());

        // Clears the recorded toasts so the next assertion cannot match the previous one.
        ShadowToast.reset();
        // A nine-digit code gets the "complete the information" toast, not the wrong-credentials
        // toast.
        type(login, R.id.text_nationalCode, "001234567");
        type(login, R.id.text_password, "123456");
        click(login.findViewById(R.id.btnLogin));
        assertEquals("لطفاً ابتدا اطلاعات را تکمیل کنید", toast());

        type(login, R.id.text_nationalCode, "0034567890");
        type(login, R.id.text_password, "111111");
        click(login.findViewById(R.id.btnLogin));
        // A disabled account gets its own toast.
        assertEquals("دسترسی شما به سامانه غیرفعال می باشد", toast());
        // None of the three refused attempts started the main screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void welcomeDialogShowsOnFirstStartOnly()
    {
        startLogin();
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());
        assertEquals("به سامانه آینده‌ساز خوش آمدید", ((TextView) welcome.findViewById(R.id.txt_title)).getText().toString());
        click(welcome.findViewById(R.id.btn_close));
        assertFalse(welcome.isShowing());

        // Clears the recorded dialogs. A second start of Login in the same test must then show
        // none, so the welcome counts only on the first start.
        ShadowDialog.reset();
        startLogin();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void outOfDateAppOffersTheUpdateAndRefusesAnUnsignedFile()
    {
        Login login = startLogin();
        type(login, R.id.text_nationalCode, "0045678901");
        type(login, R.id.text_password, "222222");
        click(login.findViewById(R.id.btnLogin));

        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("ورژن جدید برنامه در دسترس است", ((TextView) update.findViewById(R.id.txt_title)).getText().toString());
        // Accepting the update must neither leave an apk in Downloads nor start any activity. Only
        // the connection toast appears.
        click(update.findViewById(R.id.acceptBtn));

        File downloaded = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SchoolManager.apk");
        assertFalse(downloaded.exists());
        assertEquals("ارتباط شما با اینترنت قطع شده است", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void recoveryFromLoginSendsThePassword()
    {
        Login login = startLogin();
        click(login.findViewById(R.id.btnRecovery));
        // Robolectric records the started activity but does not launch it, so Recovery is built
        // and set up separately below.
        assertEquals(Recovery.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        Recovery recovery = Robolectric.buildActivity(Recovery.class).setup().get();
        View send = recovery.findViewById(R.id.btnRecovery);

        type(recovery, R.id.text_mobile, "09121234567");
        click(send);
        // A known number gets the sent toast, and the field is cleared for the next entry.
        assertEquals("رمز ورود به شماره موبایل شما ارسال شد", toast());
        assertEquals("", text(recovery.getWindow().getDecorView(), R.id.text_mobile));

        type(recovery, R.id.text_mobile, "09129999999");
        click(send);
        // A well-formed number that the server does not know gets a "not valid" toast.
        assertEquals("شماره موبایل وارد شده معتبر نیست", toast());

        type(recovery, R.id.text_mobile, "08121234567");
        click(send);
        // A number that does not start with 09 gets the "enter it fully and correctly" toast.
        assertEquals("لطفاً موبایل را کامل و صحیح وارد کنید", toast());
    }

    @Test
    public void withoutANetworkLoginOffersARetryAndRecoverySaysSo()
    {
        Login login = startLogin();
        type(login, R.id.text_nationalCode, "0012345678");
        type(login, R.id.text_password, "123456");
        // The network is cut after typing and just before the click, so the click meets the
        // offline path.
        offline();
        click(login.findViewById(R.id.btnLogin));
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());

        Recovery recovery = Robolectric.buildActivity(Recovery.class).setup().get();
        type(recovery, R.id.text_mobile, "09121234567");
        click(recovery.findViewById(R.id.btnRecovery));
        assertEquals("ارتباط شما با اینترنت برقرار نیست", toast());

        // Once back online, Refresh closes the retry dialog and the login goes on to the main
        // screen.
        online();
        click(retry.findViewById(R.id.btn_refresh));
        assertFalse(retry.isShowing());
        startMain(login);
    }

    @Test
    public void aFailedRecoveryOrLoginIsNotReportedAsDone()
    {
        Recovery recovery = Robolectric.buildActivity(Recovery.class).setup().get();
        type(recovery, R.id.text_mobile, "09121234567");
        click(recovery.findViewById(R.id.btnRecovery));
        assertEquals("رمز ورود به شماره موبایل شما ارسال شد", toast());
        // From here the server fails, so the same valid number now gets the connection toast
        // rather than the sent one.
        SchoolServer.failing = true;
        type(recovery, R.id.text_mobile, "09121234567");
        click(recovery.findViewById(R.id.btnRecovery));
        assertEquals("ارتباط شما با اینترنت قطع شده است", toast());

        SchoolServer.failing = false;
        Login login = startLogin();
        type(login, R.id.text_nationalCode, "0023456789");
        type(login, R.id.text_password, "654321");
        click(login.findViewById(R.id.btnLogin));
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The chooser is closed without choosing. The second login, against a failing server, must
        // not leave a chooser showing.
        click(chooser.findViewById(R.id.btn_close));
        SchoolServer.failing = true;
        ShadowToast.reset();
        click(login.findViewById(R.id.btnLogin));
        assertEquals("ارتباط شما با اینترنت قطع شده است", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
