package com.norsalix.schoolmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.FirebaseApp;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.norsalix.schoolmanager.standin.SchoolServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Runs the app in its host against the stand-in web service, as a person would use it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
    protected Application app;
    private static final List<Runnable> held = new ArrayList<>();
    private static NetworkInfo network;

    @Before
    public void startStandIn() throws Exception
    {
        SchoolServer.start();
        // Background work runs at once, its result is delivered by idle()
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        held.clear();
        app = RuntimeEnvironment.getApplication();
        // Storage access as a person grants it at the first start
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The host's part of FirebaseInitProvider, which Robolectric doesn't run
        if (FirebaseApp.getApps(app).isEmpty())
            FirebaseApp.initializeApp(app);
    }

    protected static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Background work waits until release(), as on a slow network. */
    protected static void hold()
    {
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    /** Runs the background work held since hold(), then delivers its results. */
    protected static void release()
    {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        List<Runnable> work = new ArrayList<>(held);
        held.clear();
        work.forEach(Runnable::run);
        idle();
    }

    /** Goes back from the screen while its held work waits, then lets the work finish. */
    protected static void leaveWhileHeld(FragmentActivity activity)
    {
        activity.getSupportFragmentManager().popBackStack();
        idle();
        release();
    }

    /** Starts the screen's work with a click, held, and goes back before it finishes. */
    protected static void leaveWhileLoading(FragmentActivity activity, View button)
    {
        hold();
        click(button);
        leaveWhileHeld(activity);
    }

    private static ConnectivityManager connectivity()
    {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The device loses its network. */
    protected static void offline()
    {
        network = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
    }

    /** The device has its network back. */
    protected static void online()
    {
        shadowOf(connectivity()).setActiveNetworkInfo(network);
    }

    /** Sees the screen's retry dialog, brings the network back and retries. */
    protected static void retryOnline()
    {
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        online();
        click(retry.findViewById(R.id.btn_refresh));
        assertFalse(retry.isShowing());
    }

    protected static void type(Activity activity, int id, String text)
    {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void type(View root, int id, String text)
    {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void click(View view)
    {
        view.performClick();
        idle();
    }

    protected static String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the newest custom toast (MessageBox). */
    protected static String toast()
    {
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull("no toast", toast);
        return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    protected static Login startLogin()
    {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        idle();
        return login;
    }

    /** Logs in from the login screen and returns the main screen it opens. */
    protected static MainActivity logIn(String nationalCode, String password)
    {
        Login login = startLogin();
        type(login, R.id.text_nationalCode, nationalCode);
        type(login, R.id.text_password, password);
        click(login.findViewById(R.id.btnLogin));
        return startMain(login);
    }

    protected static MainActivity startMain(Activity from)
    {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    /** Logs in as the seed's manager of one school. */
    protected static MainActivity logIn()
    {
        return logIn("0012345678", "123456");
    }

    /** Today's Persian date by the Java clock, year, month and day put into the format. */
    protected static String today(String format)
    {
        PersianCalendar today = new PersianCalendar();
        return String.format(Locale.US, format, today.getPersianYear(), today.getPersianMonth() + 1, today.getPersianDay());
    }

    protected static String counter(MainActivity main, int id)
    {
        return ((Button) main.findViewById(id)).getText().toString();
    }
}
