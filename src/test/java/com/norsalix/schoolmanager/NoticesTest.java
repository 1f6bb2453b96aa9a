/*
 * Drives the manager's notices screen, the notices report, survey management and the push-message
 * service through Robolectric, and checks both what the screens show and what the server holds,
 * read back with School.find. Most tests log in through open, which clicks a menu item and returns
 * that screen's list container. They then type, click and read toasts with helpers inherited from
 * AppTest. Error paths are forced with the static SchoolServer.failing flag or with offline and
 * retryOnline. The push tests build RemoteMessage bundles and read the posted notifications from
 * the shadow NotificationManager.
 */
package com.norsalix.schoolmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;

import com.google.firebase.messaging.RemoteMessage;
import com.norsalix.schoolmanager.standin.School;
import com.norsalix.schoolmanager.standin.SchoolServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Notices to classes, the notices report, surveys, and pushes shown as notifications. */
public class NoticesTest extends AppTest
{
    /**
     * Set by open or by a test's own logIn call. newSurveyTab, addOptions and fillOptions read it,
     * so they only work after one of these has run.
     */
    private MainActivity main;

    /**
     * Logs in fresh, clicks the menu entry and returns the view with the given list id from the
     * activity. If the click did not inflate a view with that id, findViewById gives null.
     */
    private ViewGroup open(int menuItem, int list)
    {
        main = logIn();
        click(main.findViewById(menuItem));
        return main.findViewById(list);
    }

    /**
     * Reads the tick state of one class row through its itemCheck CheckBox. Row 0 is the entry
     * that ticks all classes, as sendingNeedsTitleTextAndAClassAndAllClassesTicksEvery shows.
     */
    private static boolean checked(ViewGroup classes, int row)
    {
        return ((CheckBox) classes.getChildAt(row).findViewById(R.id.itemCheck)).isChecked();
    }

    /**
     * Collects the text of the given view id from every child row in order, so comparing the
     * result with a list checks both the contents and the row order.
     */
    private static List<String> titles(ViewGroup rows, int id)
    {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            out.add(text(rows.getChildAt(i), id));
        return out;
    }

    @Test
    public void noticesAreListedAndOneIsSentToTwoClasses()
    {
        ViewGroup notices = open(R.id.menuNotifications, R.id.notificationItems);
        // Two notices exist before anything is sent, so the sent one is expected at index 2
        // further down.
        assertEquals(2, notices.getChildCount());
        assertEquals("جشن پایان پاییز", text(notices.getChildAt(0), R.id.notifyTitle));
        assertEquals("مریم احمدی", text(notices.getChildAt(0), R.id.txtSender));
        assertEquals("1405/09/15", text(notices.getChildAt(0), R.id.txtDate));

        ViewGroup classes = main.findViewById(R.id.classItems);
        String title = "یادآوری مهم درباره زمان و مکان برگزاری جلسه اولیا و مربیان";
        type(main, R.id.text_notifyTitle, title);
        type(main, R.id.text_notifyContent, "جلسه در سالن اجتماعات برگزار می‌شود.");
        // Rows 1 and 3 are ticked; the stored Classes array below shows they map to class ids 1
        // and 3.
        click(classes.getChildAt(1));
        click(classes.getChildAt(3));
        click(main.findViewById(R.id.btnSend));

        assertEquals("اطلاعیه شما با موفقیت ارسال شد", toast());
        // A successful send clears both input fields.
        assertEquals("", text(main.getWindow().getDecorView(), R.id.text_notifyTitle));
        assertEquals("", text(main.getWindow().getDecorView(), R.id.text_notifyContent));
        assertEquals(title, text(notices.getChildAt(2), R.id.notifyTitle));
        // The date is today's, formatted by today() with a zero-padded month and day.
        assertEquals(today("%d/%02d/%02d"), text(notices.getChildAt(2), R.id.txtDate));
        // The stored notice keeps the chosen class ids as a JSON array of strings.
        assertEquals("[\"1\",\"3\"]", School.find("notices", "Title", title).optJSONArray("Classes").toString());
    }

    @Test
    public void sendingNeedsTitleTextAndAClassAndAllClassesTicksEvery()
    {
        open(R.id.menuNotifications, R.id.notificationItems);
        ViewGroup classes = main.findViewById(R.id.classItems);
        View send = main.findViewById(R.id.btnSend);

        // A title of only spaces is refused as missing, just like an empty one.
        type(main, R.id.text_notifyTitle, "  ");
        type(main, R.id.text_notifyContent, "متن");
        click(send);
        assertEquals("لطفاً ابتدا اطلاعات را کامل کنید", toast());

        type(main, R.id.text_notifyTitle, "عنوان");
        // With the title and text filled but no class ticked, the class check is the one that
        // fails.
        click(send);
        assertEquals("ابتدا کلاس مورد نظر را مشخص کنید", toast());

        assertEquals(4, classes.getChildCount());
        // Clicking row 0 ticks all four rows. Unticking any other row then clears row 0, and
        // ticking that row again brings row 0 back once every class is ticked.
        click(classes.getChildAt(0));
        for (int i = 0; i < 4; i++)
            assertTrue(checked(classes, i));
        click(classes.getChildAt(2));
        assertFalse(checked(classes, 0));
        click(classes.getChildAt(2));
        assertTrue(checked(classes, 0));
    }

    @Test
    public void aNoticeIsOpenedAndDeletedAfterConfirming()
    {
        ViewGroup notices = open(R.id.menuNotifications, R.id.notificationItems);
        // Tapping a row opens a detail dialog. Remove opens a second confirmation dialog, so
        // acceptBtn is looked up on the newest dialog and not on the notice dialog.
        click(notices.getChildAt(1));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("بازدید از باغ وحش", text(notice.getWindow().getDecorView(), R.id.txt_title));
        assertEquals("لطفاً رضایت‌نامه بازدید را تا شنبه امضا کنید.", text(notice.getWindow().getDecorView(), R.id.notifyText));

        click(notice.findViewById(R.id.btn_remove));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.acceptBtn));

        assertEquals("اطلاعیه با موفقیت حذف شد", toast());
        // After the deletion the detail dialog is closed and only the first notice is left in the
        // list.
        assertFalse(notice.isShowing());
        assertEquals(List.of("جشن پایان پاییز"), titles(notices, R.id.notifyTitle));
    }

    @Test
    public void theReportListsTheSentNotices()
    {
        ViewGroup rows = open(R.id.menuRptNotifications, R.id.reportItems);
        // The report rows reuse ids named after payments: lblPaymentCost holds the title,
        // lblNameFamily the sender and lblPaymentDate the date.
        assertEquals(List.of("جشن پایان پاییز", "بازدید از باغ وحش"), titles(rows, R.id.lblPaymentCost));
        assertEquals("مریم احمدی", text(rows.getChildAt(1), R.id.lblNameFamily));
        assertEquals("1405/09/18", text(rows.getChildAt(1), R.id.lblPaymentDate));
    }

    /**
     * Opens survey management and switches the TabHost to tab 1, which holds the new-survey form.
     * idle() lets the tab change run before any view on that tab is used. Returns the list of
     * existing surveys.
     */
    private ViewGroup newSurveyTab()
    {
        ViewGroup surveys = open(R.id.menuSurveyManagement, R.id.SurveyItems);
        ((TabHost) main.findViewById(R.id.tabHost)).setCurrentTab(1);
        idle();
        return surveys;
    }

    /**
     * Each click of AddNewEditText appends one option row to SurveyEditItems, and the container is
     * returned so callers can fill the rows. Clicks past the limit add nothing, as
     * aSurveyTakesTwoToFiveOptions shows.
     */
    private ViewGroup addOptions(int count)
    {
        ViewGroup options = main.findViewById(R.id.SurveyEditItems);
        for (int i = 0; i < count; i++)
            click(main.findViewById(R.id.AddNewEditText));
        return options;
    }

    @Test
    public void surveysShowVotesAndOneIsAddedForAClass()
    {
        ViewGroup surveys = newSurveyTab();
        assertEquals(List.of("ساعت شروع کلاس‌ها مناسب است؟", "کدام اردو را ترجیح می‌دهید؟"), titles(surveys, R.id.surveyOption));
        // Each option row reads as the option text, a colon and its vote count.
        assertEquals(List.of("باغ وحش: 3 رای", "پارک: 4 رای", "موزه: 1 رای"),
                titles(surveys.getChildAt(1).findViewById(R.id.surveyOptionItem), R.id.itemTitle));

        type(main, R.id.txt_SurveyTitle, "روز جشن کدام باشد؟");
        ((Spinner) main.findViewById(R.id.spinner_classList)).setSelection(2);
        idle();
        ViewGroup options = addOptions(3);
        String[] days = {"شنبه", "دوشنبه", "چهارشنبه"};
        for (int i = 0; i < 3; i++)
            ((EditText) ((ViewGroup) options.getChildAt(i)).getChildAt(1)).setText(days[i]);
        click(main.findViewById(R.id.btnAddNewSurvey));

        assertEquals("نظرسنجی با موفقیت ثبت شد", toast());
        // A saved survey clears its option rows, and the new survey appears at index 2 with zero
        // votes on each option.
        assertEquals(0, options.getChildCount());
        assertEquals("روز جشن کدام باشد؟", text(surveys.getChildAt(2), R.id.surveyOption));
        assertEquals(List.of("شنبه: 0 رای", "دوشنبه: 0 رای", "چهارشنبه: 0 رای"),
                titles(surveys.getChildAt(2).findViewById(R.id.surveyOptionItem), R.id.itemTitle));
        assertEquals("2", School.find("surveys", "Question", "روز جشن کدام باشد؟").optString("ClassID"));
    }

    /**
     * Adds one option row per text and writes the texts from row 0 onward, so it expects the
     * option list to start empty.
     */
    private void fillOptions(String... texts)
    {
        ViewGroup options = addOptions(texts.length);
        for (int i = 0; i < texts.length; i++)
            ((EditText) ((ViewGroup) options.getChildAt(i)).getChildAt(1)).setText(texts[i]);
    }

    @Test
    public void aFailedSurveyIsNotReportedAsSaved()
    {
        newSurveyTab();
        type(main, R.id.txt_SurveyTitle, "پرسش اول");
        fillOptions("بله", "خیر");
        click(main.findViewById(R.id.btnAddNewSurvey));
        assertEquals("نظرسنجی با موفقیت ثبت شد", toast());

        // From here every server call fails. The connection-lost toast is shown and the typed
        // title stays in its field, where it can be sent again.
        SchoolServer.failing = true;
        type(main, R.id.txt_SurveyTitle, "پرسش دوم");
        fillOptions("بله", "خیر");
        click(main.findViewById(R.id.btnAddNewSurvey));
        assertEquals("ارتباط شما با اینترنت قطع شده است", toast());
        assertEquals("پرسش دوم", text(main.getWindow().getDecorView(), R.id.txt_SurveyTitle));
    }

    @Test
    public void withoutTheClassListNothingIsSentAndNothingCrashes()
    {
        main = logIn();
        // The flag is set only around the menu click, so only the load of the class list fails.
        // The send afterwards finds no classes and stops at the class check.
        SchoolServer.failing = true;
        click(main.findViewById(R.id.menuNotifications));
        SchoolServer.failing = false;
        type(main, R.id.text_notifyTitle, "عنوان");
        type(main, R.id.text_notifyContent, "متن");
        click(main.findViewById(R.id.btnSend));
        assertEquals("ابتدا کلاس مورد نظر را مشخص کنید", toast());

        // popBackStack followed by idle returns to the main screen before the survey screen is
        // opened the same way.
        main.getSupportFragmentManager().popBackStack();
        idle();
        SchoolServer.failing = true;
        click(main.findViewById(R.id.menuSurveyManagement));
        SchoolServer.failing = false;
        type(main, R.id.txt_SurveyTitle, "پرسش");
        fillOptions("بله", "خیر");
        click(main.findViewById(R.id.btnAddNewSurvey));
        // Without a class list the survey save is refused with the connection message, and no
        // survey row is stored.
        assertEquals("ارتباط شما با اینترنت قطع شده است", toast());
        assertNull(School.find("surveys", "Question", "پرسش"));
    }

    @Test
    public void withoutANetworkTheNoticeScreensOfferARetry()
    {
        main = logIn();
        // Each pair is a menu item and its list id. Every screen is opened offline and must show
        // no rows, then after retryOnline it must show the two rows from the server.
        int[][] screens = {{R.id.menuNotifications, R.id.notificationItems}, {R.id.menuRptNotifications, R.id.reportItems}, {R.id.menuSurveyManagement, R.id.SurveyItems}};
        for (int[] screen : screens)
        {
            offline();
            click(main.findViewById(screen[0]));
            assertEquals(0, ((ViewGroup) main.findViewById(screen[1])).getChildCount());
            retryOnline();
            assertEquals(2, ((ViewGroup) main.findViewById(screen[1])).getChildCount());
            // Going back after each screen makes every pass of the loop start from the main
            // screen.
            main.getSupportFragmentManager().popBackStack();
            idle();
        }
    }

    @Test
    public void leavingANoticeScreenWhileItLoadsIsSafe()
    {
        main = logIn();
        for (int menuItem : new int[]{R.id.menuNotifications, R.id.menuRptNotifications, R.id.menuSurveyManagement})
        {
            // leaveWhileLoading, from AppTest, leaves each screen while its load is still pending;
            // after all three, the main content container must be empty.
            leaveWhileLoading(main, main.findViewById(menuItem));
        }
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.maincontent)).getChildCount());
    }

    @Test
    public void aSurveyTakesTwoToFiveOptions()
    {
        newSurveyTab();
        type(main, R.id.txt_SurveyTitle, "پرسش");
        ViewGroup options = addOptions(1);
        click(main.findViewById(R.id.btnAddNewSurvey));
        // One option is below the minimum of two, so the save is refused.
        assertEquals("حداقل تعداد گزینه مجاز 2 گزینه است", toast());

        // Five more clicks on top of the existing row stop at five rows, and the click that would
        // make a sixth shows the maximum message.
        addOptions(5);
        assertEquals(5, options.getChildCount());
        assertEquals("حداکثر تعداد گزینه مجاز 5 عدد می باشد", toast());
    }

    /**
     * Builds a RemoteMessage from FCM notification keys. gcm.n.e set to 1 gives the message a
     * notification part, title and body fill it, and the sound field carries the kind the service
     * acts on.
     */
    private static RemoteMessage push(String title, String body, String sound)
    {
        Bundle fcm = new Bundle();
        fcm.putString("gcm.n.e", "1");
        fcm.putString("gcm.n.title", title);
        fcm.putString("gcm.n.body", body);
        fcm.putString("gcm.n.sound2", sound);
        return new RemoteMessage(fcm);
    }

    @Test
    public void eachKindOfPushIsShownOnItsChannel()
    {
        logIn();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        ManagerFirebaseMessagingService service = Robolectric.setupService(ManagerFirebaseMessagingService.class);
        // Each kind is paired with the notification id it must post under. The link is not a named
        // kind, and it shares id 666 with update, so its notification replaces that one.
        String[] kinds = {"tavalod", "shahadat", "eyd", "norooz", "payment", "update", "message", "news", "http://sample-school.example/news"};
        int[] ids = {111, 222, 333, 444, 555, 666, 777, 888, 666};
        for (int i = 0; i < kinds.length; i++)
        {
            service.onMessageReceived(push("عنوان " + i, "متن " + i, kinds[i]));
            Notification shown = shadowOf(manager).getNotification(ids[i]);
            // Indexes 0 to 7 are the eight named kinds, each posted on a channel of the same name;
            // index 8, the link, goes to ManagerChannel.
            String channel = i < 8 ? kinds[i] : "ManagerChannel";
            assertEquals(channel, shown.getChannelId());
            assertNotNull("channel " + channel, manager.getNotificationChannel(channel));
            assertEquals("عنوان " + i, shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("متن " + i, shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // Every content intent must be an immutable PendingIntent.
            assertTrue(shown.contentIntent.isImmutable());
        }

        // Notification 666 now holds the link push, whose intent opens the link with ACTION_VIEW.
        // The payment push opens the Login activity instead.
        Intent link = shadowOf(shadowOf(manager).getNotification(666).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://sample-school.example/news", link.getDataString());
        Intent payment = shadowOf(shadowOf(manager).getNotification(555).contentIntent).getSavedIntent();
        assertEquals(Login.class.getName(), payment.getComponent().getClassName());
    }

    @Test
    public void aPushWithoutANotificationOrASoundShowsNothing()
    {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        ManagerFirebaseMessagingService service = Robolectric.setupService(ManagerFirebaseMessagingService.class);
        Bundle data = new Bundle();
        data.putString("kind", "news");
        service.onMessageReceived(new RemoteMessage(data));
        // Neither a data-only message nor a notification with a null sound may post anything.
        service.onMessageReceived(push("عنوان", "متن", null));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
