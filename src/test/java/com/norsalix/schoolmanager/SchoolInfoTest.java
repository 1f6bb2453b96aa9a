/*
 * Covers the school-info screens: editing the about and contact details, sending feedback,
 * changing the manager's password and opening online classrooms. Each screen is opened from the
 * main activity after logIn. Tests read field text and toasts, and use School.find to tell a
 * success message from a write that actually reached the server. Offline cases press the refresh
 * button of the newest dialog to retry, and SchoolServer.failing drives the error toast.
 */
package com.norsalix.schoolmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.LinearLayout;

import com.norsalix.schoolmanager.standin.School;
import com.norsalix.schoolmanager.standin.SchoolServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** School info: about and contact, feedback, the manager's password, online classrooms. */
public class SchoolInfoTest extends AppTest
{
    /**
     * Pops the current fragment and lets the main looper run before clicking the next menu item,
     * so the item is on screen again when it is clicked.
     */
    private static void reopen(MainActivity main, int menuItem)
    {
        main.getSupportFragmentManager().popBackStack();
        idle();
        click(main.findViewById(menuItem));
    }

    @Test
    public void aboutAndContactShowAndStoreTheSchoolsInfo()
    {
        MainActivity main = logIn();
        click(main.findViewById(R.id.menuAboutContact));
        assertEquals("02188001122", text(main.getWindow().getDecorView(), R.id.txt_Tell));
        assertEquals("golha_school", text(main.getWindow().getDecorView(), R.id.txt_Telegram));
        assertEquals("مدرسه گلها از سال ۱۳۹۰ با مربیان مجرب فعالیت می‌کند.", text(main.getWindow().getDecorView(), R.id.aboutText));

        // Contact fields are saved with btnEditContact and the about text separately with
        // EditAbout. Both saves are checked after the screen is reopened.
        type(main, R.id.txt_Tell, "02177003344");
        type(main, R.id.txt_Address, "تهران، خیابان بهار، پلاک ۵");
        type(main, R.id.txt_WorkHour, "۸ تا ۱۴");
        click(main.findViewById(R.id.btnEditContact));
        assertEquals("اطلاعات شما با موفقیت ویرایش شد", toast());
        type(main, R.id.aboutText, "مدرسه‌ای شاد برای کودکان");
        click(main.findViewById(R.id.EditAbout));

        reopen(main, R.id.menuAboutContact);
        assertEquals("02177003344", text(main.getWindow().getDecorView(), R.id.txt_Tell));
        assertEquals("تهران، خیابان بهار، پلاک ۵", text(main.getWindow().getDecorView(), R.id.txt_Address));
        assertEquals("۸ تا ۱۴", text(main.getWindow().getDecorView(), R.id.txt_WorkHour));
        assertEquals("مدرسه‌ای شاد برای کودکان", text(main.getWindow().getDecorView(), R.id.aboutText));
    }

    @Test
    public void aFailedEditIsNotReportedAsSaved()
    {
        MainActivity main = logIn();
        click(main.findViewById(R.id.menuAboutContact));
        // A save with nothing changed succeeds first, which shows the normal path works before
        // failing is switched on.
        click(main.findViewById(R.id.btnEditContact));
        assertEquals("اطلاعات شما با موفقیت ویرایش شد", toast());

        SchoolServer.failing = true;
        type(main, R.id.txt_Tell, "02177003344");
        click(main.findViewById(R.id.btnEditContact));
        assertEquals("ارتباط شما با اینترنت قطع شده است", toast());
        // Clearing the toasts makes the next toast() check see only the result of the about save.
        ShadowToast.reset();
        click(main.findViewById(R.id.EditAbout));
        assertEquals("ارتباط شما با اینترنت قطع شده است", toast());
        // The stored phone is still the original one, so neither failed save wrote anything.
        assertEquals("02188001122", School.find("contacts", "KindergartenID", "1").optString("Tell"));
    }

    @Test
    public void withoutANetworkTheScreensOfferARetry()
    {
        MainActivity main = logIn();
        offline();
        click(main.findViewById(R.id.menuAboutContact));
        // While offline the phone field stays empty; after retryOnline it shows the stored number.
        assertEquals("", text(main.getWindow().getDecorView(), R.id.txt_Tell));
        retryOnline();
        assertEquals("02188001122", text(main.getWindow().getDecorView(), R.id.txt_Tell));

        offline();
        reopen(main, R.id.menuOnlineClassrooms);
        LinearLayout rows = main.findViewById(R.id.UserItems);
        assertEquals(0, rows.getChildCount());
        // online() alone does not reload the list. The rows appear only when the refresh button on
        // the newest dialog is clicked.
        online();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_refresh));
        assertEquals(2, rows.getChildCount());

        reopen(main, R.id.menuFeedback);
        type(main, R.id.feedbackText, "کلاس زبان هم برگزار شود.");
        offline();
        click(main.findViewById(R.id.SendMessage));
        // The feedback is not stored while offline. It is sent when refresh retries it, and only
        // then is the thanks toast shown.
        assertNull(School.find("feedback", "Description", "کلاس زبان هم برگزار شود."));
        online();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_refresh));
        assertEquals("با تشکر. پیام شما با موفقیت ارسال شد", toast());

        reopen(main, R.id.menuEditPassword);
        type(main, R.id.currentPassword, "123456");
        type(main, R.id.newPassword, "abcdef");
        type(main, R.id.repeatPassword, "abcdef");
        offline();
        click(main.findViewById(R.id.ChangePassword));
        // The stored password likewise stays the same until the retry succeeds.
        assertEquals("123456", School.find("managers", "ID", "1").optString("Password"));
        online();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_refresh));
        assertEquals("رمز عبور شما با موفقیت ویرایش شد", toast());
    }

    @Test
    public void leavingWhileTheInfoLoadsIsSafe()
    {
        MainActivity main = logIn();
        leaveWhileLoading(main, main.findViewById(R.id.menuAboutContact));
        // After leaving during the load, the contact views are no longer in the activity.
        assertNull(main.findViewById(R.id.txt_Tell));

        leaveWhileLoading(main, main.findViewById(R.id.menuOnlineClassrooms));
        assertNull(main.findViewById(R.id.UserItems));

        click(main.findViewById(R.id.menuFeedback));
        type(main, R.id.feedbackText, "کلاس زبان هم برگزار شود.");
        // Leaving while a send is still pending does not stop the write: both the feedback row and
        // the new password are stored.
        leaveWhileLoading(main, main.findViewById(R.id.SendMessage));
        assertEquals("1", School.find("feedback", "Description", "کلاس زبان هم برگزار شود.").optString("UserID"));

        click(main.findViewById(R.id.menuEditPassword));
        type(main, R.id.currentPassword, "123456");
        type(main, R.id.newPassword, "abcdef");
        type(main, R.id.repeatPassword, "abcdef");
        leaveWhileLoading(main, main.findViewById(R.id.ChangePassword));
        assertEquals("abcdef", School.find("managers", "ID", "1").optString("Password"));
    }

    @Test
    public void contactAndAboutNeedTheirRequiredFields()
    {
        MainActivity main = logIn();
        click(main.findViewById(R.id.menuAboutContact));
        // An empty phone is refused by the contact save and an empty about text by its own save,
        // each with its own message. The stored phone does not change.
        type(main, R.id.txt_Tell, "");
        click(main.findViewById(R.id.btnEditContact));
        assertEquals("لطفاً ابتدا اطلاعات ضروری را وارد کنید", toast());
        type(main, R.id.aboutText, "");
        click(main.findViewById(R.id.EditAbout));
        assertEquals("لطفاً ابتدا اطلاعات را وارد کنید", toast());
        assertEquals("02188001122", School.find("contacts", "KindergartenID", "1").optString("Tell"));
    }

    @Test
    public void feedbackIsSentAndTheFieldCleared()
    {
        MainActivity main = logIn();
        click(main.findViewById(R.id.menuFeedback));
        // Sending with an empty text field is refused first.
        click(main.findViewById(R.id.SendMessage));
        assertEquals("لطفاً ابتدا نظر خود را وارد کنید", toast());

        type(main, R.id.feedbackText, "لطفاً گزارش غیبت ماهانه هم اضافه شود.");
        click(main.findViewById(R.id.SendMessage));
        assertEquals("با تشکر. پیام شما با موفقیت ارسال شد", toast());
        // Success clears the text field and stores the feedback row with UserID 1.
        assertEquals("", text(main.getWindow().getDecorView(), R.id.feedbackText));
        assertEquals("1", School.find("feedback", "Description", "لطفاً گزارش غیبت ماهانه هم اضافه شود.").optString("UserID"));
    }

    /**
     * Clears earlier toasts, types the three fields, presses ChangePassword and returns the
     * resulting toast, so each call reports only its own outcome.
     */
    private static String changePassword(MainActivity main, String current, String fresh, String repeat)
    {
        ShadowToast.reset();
        type(main, R.id.currentPassword, current);
        type(main, R.id.newPassword, fresh);
        type(main, R.id.repeatPassword, repeat);
        click(main.findViewById(R.id.ChangePassword));
        return toast();
    }

    @Test
    public void passwordChangeNeedsTheCurrentOneAndTakesEffectAtLogin()
    {
        MainActivity main = logIn();
        click(main.findViewById(R.id.menuEditPassword));
        // Each of the first three calls breaks exactly one rule: a wrong current password, a
        // repeat that differs from the new password, and a new password shorter than six
        // characters. The fourth call breaks none of them.
        assertEquals("رمز عبور فعلی اشتباه است", changePassword(main, "000000", "abcdef", "abcdef"));
        assertEquals("رمز جدید با تکرار آن برابر نیست", changePassword(main, "123456", "abcdef", "abcdeg"));
        assertEquals("حداقل کارکتر مجاز جهت رمز عبور 6 کارکتر است", changePassword(main, "123456", "abc", "abc"));
        assertEquals("رمز عبور شما با موفقیت ویرایش شد", changePassword(main, "123456", "abcdef", "abcdef"));
        // A successful change clears the current-password field.
        assertEquals("", text(main.getWindow().getDecorView(), R.id.currentPassword));

        // The old password now fails at login and no activity is started; logIn with the new
        // password must succeed.
        Login login = startLogin();
        type(login, R.id.text_nationalCode, "0012345678");
        type(login, R.id.text_password, "123456");
        click(login.findViewById(R.id.btnLogin));
        assertEquals("کد ملی یا رمز عبور اشتباه است", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        logIn("0012345678", "abcdef");
    }

    @Test
    public void onlineClassroomOpensItsLink()
    {
        MainActivity main = logIn();
        click(main.findViewById(R.id.menuOnlineClassrooms));
        LinearLayout rows = main.findViewById(R.id.UserItems);
        assertEquals(2, rows.getChildCount());
        // Each row title joins the class name and the teacher with a dash.
        assertEquals("کلاس پروانه - رضا قاسمی", text(rows.getChildAt(1), R.id.onlineClassroomTitle));

        // Tapping a row starts ACTION_VIEW with that classroom's link.
        click(rows.getChildAt(1));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://online.golha-school.example/parvaneh", view.getDataString());
    }

    @Test
    public void aClassroomLinkWithoutSchemeOrAppIsNoCrash() throws Exception
    {
        // Gives the first classroom a link without a scheme. The screen must add https before
        // opening it, as the last assertion shows.
        School.find("onlineClassrooms", "NameFamily", "کلاس شکوفه - فاطمه نجفی").put("AdobeLink", "online.golha-school.example/shekoofeh");
        MainActivity main = logIn();
        click(main.findViewById(R.id.menuOnlineClassrooms));
        LinearLayout rows = main.findViewById(R.id.UserItems);
        // With checkActivities on, startActivity throws when no activity resolves. Row 1's https
        // link has no handler yet, so the tap must end in the no-app toast and not in a crash.
        shadowOf(app).checkActivities(true);
        click(rows.getChildAt(1));
        assertEquals("برنامه‌ای برای باز کردن این کلاس پیدا نشد", toast());

        // Registers a browser activity that handles VIEW for https, so the schemeless link
        // resolves and starts once https has been added to it.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        click(rows.getChildAt(0));
        assertEquals("https://online.golha-school.example/shekoofeh", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
