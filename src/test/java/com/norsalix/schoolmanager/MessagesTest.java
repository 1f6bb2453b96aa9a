/*
 * Tests the teacher and clerk message screens of MainActivity. Lists show per-row unread counts,
 * and reading a conversation lowers both the row count and the header counter. The file covers
 * sending to one person or to ticked rows through the FAB, offline retry, leaving while a screen
 * loads, and a list that fails to reload. The helpers find views by id on main. back pops the
 * fragment back stack and idles, so each step sees the screen it returns to.
 */
package com.norsalix.schoolmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import com.norsalix.schoolmanager.standin.SchoolServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Messages between the manager and the school's teachers and clerks. */
public class MessagesTest extends AppTest
{
    private static LinearLayout rows(MainActivity main)
    {
        return main.findViewById(R.id.UserItems);
    }

    private static LinearLayout conversation(MainActivity main)
    {
        return main.findViewById(R.id.MessageItems);
    }

    private static String lastMessage(MainActivity main)
    {
        LinearLayout messages = conversation(main);
        // The newest message is the last child of the conversation.
        return text(messages.getChildAt(messages.getChildCount() - 1), R.id.messageBody);
    }

    private static void back(MainActivity main)
    {
        // popBackStack only queues the pop, so idle() must run before the previous list is on
        // screen.
        main.getSupportFragmentManager().popBackStack();
        idle();
    }

    private static void send(MainActivity main, String message)
    {
        type(main, R.id.messageText, message);
        click(main.findViewById(R.id.btnSendMessage));
    }

    @Test
    public void teacherConversationIsReadAndTheCounterFollows()
    {
        MainActivity main = logIn();
        // The header counter sums unread messages: the first teacher has 2 of the 3.
        assertEquals("3", counter(main, R.id.btnMessages));
        click(main.findViewById(R.id.btnMessages));
        assertEquals(3, rows(main).getChildCount());
        assertEquals("فاطمه نجفی", text(rows(main).getChildAt(0), R.id.className));
        assertEquals("2", text(rows(main).getChildAt(0), R.id.messageCount));

        click(rows(main).getChildAt(0));
        assertEquals("پیام ها - فاطمه نجفی", text(main.getWindow().getDecorView(), R.id.titleTxt));
        LinearLayout messages = conversation(main);
        assertEquals(3, messages.getChildCount());
        assertEquals("سلام، برنامه هفته آینده آماده است.", text(messages.getChildAt(0), R.id.messageBody));
        assertEquals("فاطمه نجفی", text(messages.getChildAt(0), R.id.messageSender));
        assertEquals("شما", text(messages.getChildAt(1), R.id.messageSender));
        assertEquals("1405/09/21", text(messages.getChildAt(2), R.id.messageDate));

        back(main);
        // Reading cleared that row's 2 unread, so the row shows 0 and the header drops from 3 to
        // 1.
        assertEquals("0", text(rows(main).getChildAt(0), R.id.messageCount));
        assertEquals("1", counter(main, R.id.btnMessages));
    }

    @Test
    public void messageToOneTeacherJoinsTheConversation()
    {
        MainActivity main = logIn();
        click(main.findViewById(R.id.menuTeacherMessages));
        click(rows(main).getChildAt(1));
        assertEquals(0, conversation(main).getChildCount());

        // A message of only spaces is refused like an empty one, and nothing is sent.
        send(main, "  ");
        assertEquals("لطفاً ابتدا متن پیام را وارد کنید", toast());

        send(main, "جلسه اولیا فردا ساعت ۱۰ است.");
        assertEquals("پیام شما با موفقیت ارسال شد", toast());
        // After a successful send, the input is cleared and the message is appended to the
        // conversation.
        assertEquals("", text(main.getWindow().getDecorView(), R.id.messageText));
        assertEquals(1, conversation(main).getChildCount());
        assertEquals("جلسه اولیا فردا ساعت ۱۰ است.", lastMessage(main));
        // The new message is dated today, with zero-padded month and day.
        assertEquals(today("%04d/%02d/%02d"), text(conversation(main).getChildAt(0), R.id.messageDate));

        // The sent message is still there after leaving and reopening the conversation.
        back(main);
        click(rows(main).getChildAt(1));
        assertEquals("جلسه اولیا فردا ساعت ۱۰ است.", lastMessage(main));
    }

    /** Ticks the rows, sends one group message with the FAB, and returns to the list. */
    private static void sendToGroup(MainActivity main, String message, int... rowsToTick)
    {
        View fab = main.findViewById(R.id.fab);
        // The FAB stays hidden until at least one row is ticked.
        assertEquals(View.GONE, fab.getVisibility());
        for (int row : rowsToTick)
            click(rows(main).getChildAt(row).findViewById(R.id.itemCheck));
        assertEquals(View.VISIBLE, fab.getVisibility());
        click(fab);
        // The group conversation starts empty. It is not one of the ticked people's own
        // conversations.
        assertEquals(0, conversation(main).getChildCount());
        send(main, message);
        assertEquals("پیام شما با موفقیت ارسال شد", toast());
        back(main);
    }

    @Test
    public void groupMessageReachesEveryTickedTeacher()
    {
        MainActivity main = logIn();
        click(main.findViewById(R.id.menuTeacherMessages));
        sendToGroup(main, "اردوی پاییزه پنجشنبه برگزار می‌شود.", 1, 2);

        // Each ticked row ends with the group message, while the unticked row 0 does not.
        for (int row : new int[]{1, 2})
        {
            click(rows(main).getChildAt(row));
            assertEquals("اردوی پاییزه پنجشنبه برگزار می‌شود.", lastMessage(main));
            back(main);
        }
        click(rows(main).getChildAt(0));
        assertNotEquals("اردوی پاییزه پنجشنبه برگزار می‌شود.", lastMessage(main));
    }

    @Test
    public void clerksHaveConversationsAndGroupMessagesToo()
    {
        MainActivity main = logIn();
        click(main.findViewById(R.id.menuClerkMessages));
        // Two clerk rows. The first has 1 unread, which after reading takes the header counter
        // from 3 to 2.
        assertEquals(2, rows(main).getChildCount());
        assertEquals("1", text(rows(main).getChildAt(0), R.id.messageCount));

        click(rows(main).getChildAt(0));
        assertEquals("فهرست شهریه‌ها به‌روز شد.", lastMessage(main));
        assertEquals("2", counter(main, R.id.btnMessages));
        back(main);

        sendToGroup(main, "لطفاً گزارش ماهانه را ارسال کنید.", 0, 1);
        for (int row : new int[]{0, 1})
        {
            click(rows(main).getChildAt(row));
            assertEquals("لطفاً گزارش ماهانه را ارسال کنید.", lastMessage(main));
            back(main);
        }
    }

    @Test
    public void withoutANetworkTheMessageScreensOfferARetry()
    {
        MainActivity main = logIn();
        // Each pair holds a menu id and the row count expected once back online.
        int[][] screens = {{R.id.menuTeacherMessages, 3}, {R.id.menuClerkMessages, 2}};
        for (int[] screen : screens)
        {
            offline();
            click(main.findViewById(screen[0]));
            assertEquals(0, rows(main).getChildCount());
            retryOnline();
            assertEquals(screen[1], rows(main).getChildCount());
        }

        offline();
        // After the loop the clerk list is showing. Opening its first row while offline raises a
        // retry dialog, and refreshing then loads that conversation.
        click(rows(main).getChildAt(0));
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        online();
        click(retry.findViewById(R.id.btn_refresh));
        assertEquals("فهرست شهریه‌ها به‌روز شد.", lastMessage(main));
    }

    @Test
    public void leavingAMessageScreenWhileItLoadsIsSafe()
    {
        MainActivity main = logIn();
        for (int menuItem : new int[]{R.id.menuTeacherMessages, R.id.menuClerkMessages})
        {
            // The menu click starts a load that the following back leaves behind. Releasing
            // afterwards lets the late answer arrive with the screen already gone.
            hold();
            click(main.findViewById(menuItem));
            back(main);
            release();
        }
        click(main.findViewById(R.id.menuClerkMessages));
        hold();
        click(rows(main).getChildAt(0));
        back(main);
        release();
        // After leaving a conversation mid-load, the clerk list still shows its 2 rows.
        assertEquals(2, rows(main).getChildCount());
    }

    @Test
    public void aListThatFailsToReloadShowsNoOldRows()
    {
        MainActivity main = logIn();
        for (int menuItem : new int[]{R.id.menuTeacherMessages, R.id.menuClerkMessages})
        {
            click(main.findViewById(menuItem));
            click(rows(main).getChildAt(0));
            SchoolServer.failing = true;
            ShadowToast.reset();
            // Going back reloads the list while the server fails. The list must come up empty with
            // the connection toast, not keep the rows it had before.
            back(main);
            assertEquals("ارتباط شما با اینترنت قطع شده است", toast());
            assertEquals(0, rows(main).getChildCount());
            SchoolServer.failing = false;
        }
    }
}
