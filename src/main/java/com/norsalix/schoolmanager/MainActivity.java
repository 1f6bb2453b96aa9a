/*
 * Runs the manager's main screen, a menu of entries and two counter buttons lying under a fragment
 * container. onCreate loads the fonts and the shared preferences first, because menu() and the
 * dashboard call depend on them. It then wires each entry listed in menu() to open a new fragment
 * in maincontent on the back stack, and hides the menu while that stack is non-empty. On Android 8
 * and later it registers the notification channels. Last it starts AsyncCallDashboard, which
 * fetches the student credit and unread-message count from the portal service and writes them onto
 * the two buttons; PersonMessage calls RefreshContent to repeat this.
 */
package com.norsalix.schoolmanager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.util.function.Supplier;

public class MainActivity extends AppCompatActivity
{
    /**
     * The two dashboard counters: AsyncCallDashboard writes the student credit onto
     * btnAddNewStudent and the unread-message count onto btnMessages, and each button also opens a
     * screen when clicked.
     */
    Button btnAddNewStudent, btnMessages;
    View mainMenu;
    /**
     * The private "managerApplication" file; the dashboard request reads idKindergarten,
     * idAcademic and idManager from it, and a missing key is sent as a null value.
     */
    SharedPreferences prefs;
    /**
     * Loaded once in onCreate and reused by onClick for every menu entry, so they must be set
     * before menu() runs.
     */
    Typeface iransans, iransansfa;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        iransans = Typeface.createFromAsset(getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getAssets(), "fonts/iransansfa.ttf");

        prefs = getSharedPreferences("managerApplication", Context.MODE_PRIVATE);

        btnAddNewStudent = (Button) findViewById(R.id.btnAddNewStudent);
        btnMessages = (Button) findViewById(R.id.btnMessages);
        btnAddNewStudent.setTypeface(iransansfa, Typeface.BOLD);
        btnMessages.setTypeface(iransansfa, Typeface.BOLD);
        btnAddNewStudent.setOnClickListener(v -> open(new StudentCharge()));
        ((TextView) findViewById(R.id.lblStudentCredit)).setTypeface(iransans);
        ((TextView) findViewById(R.id.lblMessages)).setTypeface(iransans);

        // The menu lies under the fragment container: while a screen is shown it takes no touches
        mainMenu = findViewById(R.id.mainMenu);
        // With one or more screens on the back stack the menu is made invisible, and popping the
        // last one shows it again; this works only because open() adds every screen to the back
        // stack.
        getSupportFragmentManager().addOnBackStackChangedListener(() ->
                mainMenu.setVisibility(getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.INVISIBLE : View.VISIBLE));
        // Runs after the fonts and both buttons are set, since it styles entries with iransans and
        // gives btnMessages its listener.
        menu();

        // The channels ManagerFirebaseMessagingService posts on (Android 8+ shows nothing on a missing channel)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            for (String channel : new String[]{"tavalod", "shahadat", "eyd", "norooz", "payment", "update", "message", "news", "ManagerChannel"})
                getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_DEFAULT));

        RefreshContent();
    }

    // The main menu: one entry for each top-level screen
    void menu()
    {
        openOnClick(R.id.menuTeacherMessages, TeacherMessages::new);
        openOnClick(R.id.menuClerkMessages, ClerkMessages::new);
        // btnMessages opens the same screen as the teacher-messages entry.
        btnMessages.setOnClickListener(v -> open(new TeacherMessages()));
        openOnClick(R.id.menuAboutContact, AboutContact::new);
        openOnClick(R.id.menuFeedback, Feedback::new);
        openOnClick(R.id.menuEditPassword, EditPassword::new);
        openOnClick(R.id.menuOnlineClassrooms, OnlineClassrooms::new);
        openOnClick(R.id.menuStudentFinancial, StudentFinancial::new);
        openOnClick(R.id.menuAcceptPayment, AcceptPayment::new);
        openOnClick(R.id.menuRptStudentPayments, RptStudentPayments::new);
        openOnClick(R.id.menuRptStudentNotPayment, RptStudentNotPayment::new);
        openOnClick(R.id.menuStudentManagement, StudentManagement::new);
        openOnClick(R.id.menuRptStudentKindergarten, RptStudentKindergarten::new);
        openOnClick(R.id.menuRptStudentsAbsent, RptStudentsAbsent::new);
        // Editing a classroom first goes through a Chooser, given the class-list method, its
        // parameter name, a prompt, "ClassID" and the EditClassroom constructor; the last argument
        // turns each JSON row into a label string, e.g. ClassName "Blue" with AgeGroup "4" gives
        // "Blue (4)".
        onClick(R.id.menuEditClassroom, () -> new Chooser(this, "https://schoolapp.example/webservice/service.asmx", "http://schoolapp.example/",
                "SelectAllClass", "kindergartenID", "لطفاً کلاس مورد نظر را انتخاب کنید", "ClassID", EditClassroom::new,
                row -> row.getString("ClassName") + " (" + row.getString("AgeGroup") + ")").execute());
        openOnClick(R.id.menuWeekEvents, WeekEvents::new);
        openOnClick(R.id.menuWeekFoods, WeekFoods::new);
        openOnClick(R.id.menuClerkManagement, ClerkManagement::new);
        openOnClick(R.id.menuAccessPermission, AccessPermission::new);
        openOnClick(R.id.menuNotifications, Notifications::new);
        openOnClick(R.id.menuRptNotifications, RptNotifications::new);
        openOnClick(R.id.menuSurveyManagement, SurveyManagement::new);
        // Same pattern for teachers, against a different service host, labelling each row by its
        // NameFamily value alone.
        onClick(R.id.menuEditTeacher, () -> new Chooser(this, "https://schoolservice.example/webservice/service.asmx", "http://schoolservice.example/",
                "SelectTeacherAcademinyear", "KindenGardenID", "لطفاً مربی مورد نظر را انتخاب کنید", "TeacherID", EditTeacher::new,
                row -> row.getString("NameFamily")).execute());
        openOnClick(R.id.menuTeacherClassManagement, TeacherClassManagement::new);
        openOnClick(R.id.menuRptTeacherKindergarten, RptTeacherKindergarten::new);
        openOnClick(R.id.menuRptTeacherSalary, RptTeacherSalary::new);
        openOnClick(R.id.menuGallery, Gallery::new);
    }

    // Opens a top-level screen in maincontent, as the fragments open one another
    void openOnClick(int id, Supplier<Fragment> screen)
    {
        // The Supplier is called on every click, so each tap opens a new fragment instance; one
        // Fragment object cannot be added to the manager twice.
        onClick(id, () -> open(screen.get()));
    }

    /**
     * Gives a menu view its click action and, when it is a TextView (Buttons included), the
     * iransans font; the id must exist in activity_main, since findViewById returns null for a
     * missing view and the listener call then throws.
     */
    void onClick(int id, Runnable action)
    {
        View item = findViewById(id);
        if (item instanceof TextView)
            ((TextView) item).setTypeface(iransans);
        item.setOnClickListener(v -> action.run());
    }

    /**
     * Replaces whatever maincontent shows, with an animation, and records the step on the back
     * stack so Back restores the previous screen and, at depth zero, the menu.
     */
    void open(Fragment fragment)
    {
        FragmentManager fragManager = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragManager.beginTransaction();
        fragTransaction.setCustomAnimations(R.anim.left_to_right, R.anim.right_to_left);
        fragTransaction.replace(R.id.maincontent, fragment, fragment.getTag());
        fragTransaction.addToBackStack(null);
        fragTransaction.commit();
    }

    // Reloads the student credit and the unread messages from the web service
    public void RefreshContent()
    {
        // Each call starts a new task, because an AsyncTask instance can run only once.
        new AsyncCallDashboard().execute();
    }

    /**
     * Fetches the dashboard JSON off the main thread and applies it on the main thread;
     * dashboardResult stays null when the call fails.
     */
    private class AsyncCallDashboard extends AsyncTask<String, Void, Void>
    {
        String dashboardResult;

        @Override
        protected Void doInBackground(String... params)
        {
            SoapObject request = new SoapObject("http://school-portal.example/", "SelectManagerDashboard");
            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(prefs.getString("idKindergarten", null));
            request.addProperty(KindergartenIDParam);
            PropertyInfo AcademicYearIDParam = new PropertyInfo();
            AcademicYearIDParam.setName("AcademicYearID");
            AcademicYearIDParam.setValue(prefs.getString("idAcademic", null));
            request.addProperty(AcademicYearIDParam);
            PropertyInfo ManagerIDParam = new PropertyInfo();
            ManagerIDParam.setName("ManagerID");
            ManagerIDParam.setValue(prefs.getString("idManager", null));
            request.addProperty(ManagerIDParam);
            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            // The role is sent as the fixed value "6", the same one PersonMessage sends.
            RoleIDParam.setValue("6");
            request.addProperty(RoleIDParam);
            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 serialize the parameters the way an ASP.NET asmx service
            // expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE se = new HttpTransportSE("https://school-portal.example/webservice/portalws.asmx");

            try
            {
                // The SOAP action is the namespace followed by the method name; any failure, a
                // reply that is not a plain value included, is caught and only printed.
                se.call("http://school-portal.example/SelectManagerDashboard", envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                dashboardResult = response.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // A null or empty reply leaves both counters with their last values.
            if (TextUtils.isEmpty(dashboardResult))
                return;
            try
            {
                // Expects an object such as {"StudentCredit":12,"UnreadMessages":3}, which shows
                // 12 and 3; a missing or non-integer key throws after any earlier setText has run,
                // so a bad UnreadMessages still updates the credit.
                JSONObject jsonObject = new JSONObject(dashboardResult);
                btnAddNewStudent.setText(String.valueOf(jsonObject.getInt("StudentCredit")));
                btnMessages.setText(String.valueOf(jsonObject.getInt("UnreadMessages")));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
}
