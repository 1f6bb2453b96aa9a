/*
 * Fragment screen that loads a set of on/off feature settings from a SOAP service into four tabs
 * of switches (teacher, clerk, student and WPF by the switch names) and lets the user send each
 * tab's switches back. onCreateView builds the views and styles them, then starts
 * AccessPermissionList if a network is connected; otherwise a blocking dialog waits for a retry.
 * Each tab's edit button turns its switches into "1"/"0" strings and starts its own AsyncTask,
 * which calls its own SOAP method with those values plus the stored idKindergarten, a fixed RoleID
 * and a Security value. All tasks share prefs, the two progress dialogs and the two result fields,
 * which doInBackground resets and writes and onPostExecute reads on the main thread.
 */
package com.norsalix.schoolmanager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Keeps every switch as a field so the click lambdas and AccessPermissionList.onPostExecute can
 * reach them after onCreateView returns. Most methods go through getActivity(), so they expect the
 * fragment to be attached when they run.
 */
public class AccessPermission extends Fragment {

    /**
     * Loaded once in onCreateView and reused by MessageBox and the tab styling; iransansfa is used
     * only, in bold, for the screen title.
     */
    Typeface iransans,iransansfa;
    /**
     * Switch numbers do not follow the order of the server keys. The pairing between a switch and
     * a key is written out twice, in the edit click listeners and in
     * AccessPermissionList.onPostExecute, and both places must change together or a loaded value
     * will be saved under another key.
     */
    private SwitchCompat teacherItem1, teacherItem2, teacherItem3, teacherItem4, teacherItem5,
            teacherItem6, teacherItem7, teacherItem8, teacherItem9,
            clerkItem1, clerkItem2, clerkItem3, clerkItem4, clerkItem5, clerkItem6, clerkItem7, clerkItem8,
            studentItem1, studentItem2, studentItem3, studentItem4, studentItem5,
            wpfItem1, wpfItem2, wpfItem3, wpfItem4, wpfItem5, wpfItem6, wpfItem7, wpfItem8, wpfItem9, wpfItem10, wpfItem11;
    /**
     * progDailog covers the initial load and progDailog2 every save; both are made non-cancelable,
     * so they go away only when a task's onPostExecute dismisses them.
     */
    private ProgressDialog progDailog,progDailog2;
    /**
     * Source of idKindergarten, which every request in this screen reads at the moment it is
     * built.
     */
    SharedPreferences prefs;
    /**
     * Raw text replies: EditResult is written by whichever edit task runs and
     * AccessPermissionResult by the load task. A null or empty value after doInBackground is how
     * onPostExecute learns that the call failed.
     */
    private String EditResult, AccessPermissionResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_access_permission, container, false);

        // Fonts come from the app's assets folder; createFromAsset throws when a file is missing,
        // so both files must ship with the app for this screen to open.
        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");

        // Private preferences file managerApplication; if idKindergarten was never stored there,
        // getString returns the null default and that null is what the requests carry.
        prefs = getActivity().getSharedPreferences("managerApplication", Context.MODE_PRIVATE);

        // Loading dialog shown by AccessPermissionList.onPreExecute. With setCancelable(false) and
        // setCanceledOnTouchOutside(false) neither back nor a tap outside closes it, so the
        // switches cannot be used until the load finishes.
        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        // A span from 0 to the full length of the message applies the byekan font to the whole
        // text, because the dialog only takes the message as a CharSequence.
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        // Second dialog, same style and lock-down as the first, with its own message, used by the
        // four save tasks.
        progDailog2 = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog2.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt2 = new SpannableString("در حال ویرایش اطلاعات...");
        ProgressTxt2.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog2.setMessage(ProgressTxt2);
        progDailog2.setIndeterminate(false);
        progDailog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog2.setCancelable(false);

        TextView txtTitle = view.findViewById(R.id.titleTxt);
        TextView teacherListTitle = view.findViewById(R.id.teacherListTitle);
        TextView clerkListTitle = view.findViewById(R.id.clerkListTitle);
        TextView studentListTitle = view.findViewById(R.id.studentListTitle);
        TextView wpfListTitle = view.findViewById(R.id.wpfListTitle);
        txtTitle.setTypeface(iransansfa, Typeface.BOLD);
        teacherListTitle.setTypeface(iransans);
        clerkListTitle.setTypeface(iransans);
        studentListTitle.setTypeface(iransans);
        wpfListTitle.setTypeface(iransans);

        // Save buttons, one per tab; each sends only its own tab's switches.
        final Button EditTeachersPermission = view.findViewById(R.id.EditTeachersPermission);
        final Button EditClerkPermission = view.findViewById(R.id.EditClerkPermission);
        final Button EditStudentPermission = view.findViewById(R.id.EditStudentPermission);
        final Button EditWpfPermission = view.findViewById(R.id.EditWpfPermission);
        EditTeachersPermission.setTypeface(iransans);
        EditClerkPermission.setTypeface(iransans);
        EditStudentPermission.setTypeface(iransans);
        EditWpfPermission.setTypeface(iransans);

        // The lambda reads the switch fields at click time, not now, so it works even though the
        // fields are assigned further down in this method. Each checked switch becomes "1" and
        // each unchecked one "0".
        EditTeachersPermission.setOnClickListener(v -> {
            // Teacher pairing: item1 ChatWithParents, item2 ChatWithManager, item3 Notifications,
            // item4 Absents, item5 AbilitiesManagments, item6 DailyActivities, item7 Gallery,
            // item8 PaintingTournament, item9 GiftBox; the load task uses the same pairing.
            String TeacherAbilitiesManagments = teacherItem5.isChecked() ? "1" : "0";
            String TeacherAbsents = teacherItem4.isChecked() ? "1" : "0";
            String TeacherChatWithManager = teacherItem2.isChecked() ? "1" : "0";
            String TeacherChatWithParents = teacherItem1.isChecked() ? "1" : "0";
            String TeacherDailyActivities = teacherItem6.isChecked() ? "1" : "0";
            String TeacherGallery = teacherItem7.isChecked() ? "1" : "0";
            String TeacherGiftBox = teacherItem9.isChecked() ? "1" : "0";
            String TeacherNotifications = teacherItem3.isChecked() ? "1" : "0";
            String TeacherPaintingTournament = teacherItem8.isChecked() ? "1" : "0";
            // Arguments are positional, so their order must match the constructor's parameter
            // list, not the switch numbers. A new task object is created on every click because an
            // AsyncTask instance can be executed only once.
            EditTeacherAccessPermission task = new EditTeacherAccessPermission(TeacherAbilitiesManagments,
                    TeacherAbsents, TeacherChatWithManager, TeacherChatWithParents, TeacherDailyActivities,
                    TeacherGallery, TeacherGiftBox, TeacherNotifications, TeacherPaintingTournament);
            task.execute();
        });

        // Clerk pairing: item1 Notification, item2 StudentManagment, item3 FinancialManagment,
        // item4 TeachersManagment, item5 ClassManagment, item6 TeacherClassManagment, item7
        // WeekEvents, item8 FoodEvents.
        EditClerkPermission.setOnClickListener(v -> {
            String ClerkFinancialManagment = clerkItem3.isChecked() ? "1" : "0";
            String ClerkNotification = clerkItem1.isChecked() ? "1" : "0";
            String ClerkStudentManagment = clerkItem2.isChecked() ? "1" : "0";
            String ClerkTeachersManagment = clerkItem4.isChecked() ? "1" : "0";
            String ClerkClassManagment = clerkItem5.isChecked() ? "1" : "0";
            String ClerkTeacherClassManagment = clerkItem6.isChecked() ? "1" : "0";
            String ClerkWeekEvents = clerkItem7.isChecked() ? "1" : "0";
            String ClerkFoodEvents = clerkItem8.isChecked() ? "1" : "0";
            // Example: with only clerkItem3 and clerkItem4 on, the request carries
            // ClerkFinancialManagment=1 and ClerkTeachersManagment=1, and 0 for the other six
            // clerk properties.
            EditClerkAccessPermission task = new EditClerkAccessPermission(ClerkFinancialManagment,
                    ClerkNotification, ClerkStudentManagment, ClerkTeachersManagment, ClerkClassManagment,
                    ClerkTeacherClassManagment, ClerkWeekEvents, ClerkFoodEvents);
            task.execute();
        });

        // Student pairing: item1 OnlinePayments, item2 StudentChatWithManager, item3
        // StudentChatWithTeacher, item4 StudentGallery, item5 VideoLearning.
        EditStudentPermission.setOnClickListener(v -> {
            String OnlinePayments = studentItem1.isChecked() ? "1" : "0";
            String StudentChatWithManager = studentItem2.isChecked() ? "1" : "0";
            String StudentChatWithTeacher = studentItem3.isChecked() ? "1" : "0";
            String StudentGallery = studentItem4.isChecked() ? "1" : "0";
            String VideoLearning = studentItem5.isChecked() ? "1" : "0";
            EditStudentAccessPermission task = new EditStudentAccessPermission(OnlinePayments,
                    StudentChatWithManager, StudentChatWithTeacher, StudentGallery, VideoLearning);
            task.execute();
        });

        // WPF pairing: item1 Notification, item2 StudentManagment, item3 TeacherManagement, item4
        // ClassManagement, item5 TeacherClass, item6 WeekEvents, item7 FoodEvents, item8
        // StudentFinancial, item9 TeacherFinancial, item10 KinderFinancial, item11 Reports.
        EditWpfPermission.setOnClickListener(v -> {
            String WPFClassManagement = wpfItem4.isChecked() ? "1" : "0";
            String WPFFoodEvents = wpfItem7.isChecked() ? "1" : "0";
            String WPFKinderFinancial = wpfItem10.isChecked() ? "1" : "0";
            String WPFNotification = wpfItem1.isChecked() ? "1" : "0";
            String WPFReports = wpfItem11.isChecked() ? "1" : "0";
            String WPFStudentFinancial = wpfItem8.isChecked() ? "1" : "0";
            String WPFStudentManagment = wpfItem2.isChecked() ? "1" : "0";
            String WPFTeacherClass = wpfItem5.isChecked() ? "1" : "0";
            String WPFTeacherFinancial = wpfItem9.isChecked() ? "1" : "0";
            String WPFTeacherManagement = wpfItem3.isChecked() ? "1" : "0";
            String WPFWeekEvents = wpfItem6.isChecked() ? "1" : "0";
            // Eleven positional arguments in alphabetical key order, which differs from the switch
            // order above; for example wpfItem4 goes first and wpfItem1 fourth.
            EditWpfAccessPermission task = new EditWpfAccessPermission(WPFClassManagement, WPFFoodEvents,
                    WPFKinderFinancial, WPFNotification, WPFReports, WPFStudentFinancial, WPFStudentManagment,
                    WPFTeacherClass, WPFTeacherFinancial, WPFTeacherManagement, WPFWeekEvents);
            task.execute();
        });

        // These lookups must stay before the setTypeface calls below; an id missing from the
        // layout gives null and the next call on it throws.
        teacherItem1 = view.findViewById(R.id.teacherItem1);
        teacherItem2 = view.findViewById(R.id.teacherItem2);
        teacherItem3 = view.findViewById(R.id.teacherItem3);
        teacherItem4 = view.findViewById(R.id.teacherItem4);
        teacherItem5 = view.findViewById(R.id.teacherItem5);
        teacherItem6 = view.findViewById(R.id.teacherItem6);
        teacherItem7 = view.findViewById(R.id.teacherItem7);
        teacherItem8 = view.findViewById(R.id.teacherItem8);
        teacherItem9 = view.findViewById(R.id.teacherItem9);

        clerkItem1 = view.findViewById(R.id.clerkItem1);
        clerkItem2 = view.findViewById(R.id.clerkItem2);
        clerkItem3 = view.findViewById(R.id.clerkItem3);
        clerkItem4 = view.findViewById(R.id.clerkItem4);
        clerkItem5 = view.findViewById(R.id.clerkItem5);
        clerkItem6 = view.findViewById(R.id.clerkItem6);
        clerkItem7 = view.findViewById(R.id.clerkItem7);
        clerkItem8 = view.findViewById(R.id.clerkItem8);

        studentItem1 = view.findViewById(R.id.studentItem1);
        studentItem2 = view.findViewById(R.id.studentItem2);
        studentItem3 = view.findViewById(R.id.studentItem3);
        studentItem4 = view.findViewById(R.id.studentItem4);
        studentItem5 = view.findViewById(R.id.studentItem5);

        wpfItem1 = view.findViewById(R.id.wpfItem1);
        wpfItem2 = view.findViewById(R.id.wpfItem2);
        wpfItem3 = view.findViewById(R.id.wpfItem3);
        wpfItem4 = view.findViewById(R.id.wpfItem4);
        wpfItem5 = view.findViewById(R.id.wpfItem5);
        wpfItem6 = view.findViewById(R.id.wpfItem6);
        wpfItem7 = view.findViewById(R.id.wpfItem7);
        wpfItem8 = view.findViewById(R.id.wpfItem8);
        wpfItem9 = view.findViewById(R.id.wpfItem9);
        wpfItem10 = view.findViewById(R.id.wpfItem10);
        wpfItem11 = view.findViewById(R.id.wpfItem11);

        teacherItem1.setTypeface(iransans);
        teacherItem2.setTypeface(iransans);
        teacherItem3.setTypeface(iransans);
        teacherItem4.setTypeface(iransans);
        teacherItem5.setTypeface(iransans);
        teacherItem6.setTypeface(iransans);
        teacherItem7.setTypeface(iransans);
        teacherItem8.setTypeface(iransans);
        teacherItem9.setTypeface(iransans);

        clerkItem1.setTypeface(iransans);
        clerkItem2.setTypeface(iransans);
        clerkItem3.setTypeface(iransans);
        clerkItem4.setTypeface(iransans);
        clerkItem5.setTypeface(iransans);
        clerkItem6.setTypeface(iransans);
        clerkItem7.setTypeface(iransans);
        clerkItem8.setTypeface(iransans);

        studentItem1.setTypeface(iransans);
        studentItem2.setTypeface(iransans);
        studentItem3.setTypeface(iransans);
        studentItem4.setTypeface(iransans);
        studentItem5.setTypeface(iransans);

        wpfItem1.setTypeface(iransans);
        wpfItem2.setTypeface(iransans);
        wpfItem3.setTypeface(iransans);
        wpfItem4.setTypeface(iransans);
        wpfItem5.setTypeface(iransans);
        wpfItem6.setTypeface(iransans);
        wpfItem7.setTypeface(iransans);
        wpfItem8.setTypeface(iransans);
        wpfItem9.setTypeface(iransans);
        wpfItem10.setTypeface(iransans);
        wpfItem11.setTypeface(iransans);

        // Screen width in pixels sizes both decoration images below.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        final LinearLayout mainContent = view.findViewById(R.id.mainContent);
        // Height keeps a fixed aspect ratio to the width: on a 1080 px wide screen, 1080 /
        // 0.5833333 is about 1851.43, rounded to 1851.
        int height = (int) Math.round(width / 0.5833333);
        // Glide decodes the background at that size off the main thread and delivers it to
        // onResourceReady on the main thread; it is set as the background of mainContent rather
        // than as an image source.
        Glide.with(AccessPermission.this).asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions()
                        .override(width, height))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // getResources() ties the drawable to the screen density. Because
                        // Glide.with is given this fragment, the request follows the fragment's
                        // lifecycle and is cleared when the fragment is destroyed.
                        BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                        mainContent.setBackground(background);
                    }
                });

        ImageView top_border = view.findViewById(R.id.top_border);
        // Top border uses the same rule: 1080 / 13.85167 is about 77.97, so it is requested at
        // 1080 by 78 px.
        int h_top = (int) Math.round(width / 13.85167);
        Glide.with(AccessPermission.this).load(R.drawable.containertop).apply(new RequestOptions().override(width, h_top)).into(top_border);

        // Turns each flower from 0 to 180 degrees around its own centre (0.5, 0.5 of its size) in
        // 3 seconds at constant speed, then restarts from 0 with no end, since the default repeat
        // mode restarts.
        RotateAnimation rotate_animation = new RotateAnimation(
                0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate_animation.setDuration(3000);
        rotate_animation.setRepeatCount(Animation.INFINITE);
        rotate_animation.setInterpolator(new LinearInterpolator());
        ImageView flower1 = view.findViewById(R.id.flower1);
        // One animation object is handed to all four views, so they turn in step.
        flower1.startAnimation(rotate_animation);
        ImageView flower2 = view.findViewById(R.id.flower2);
        flower2.startAnimation(rotate_animation);
        ImageView flower3 = view.findViewById(R.id.flower3);
        flower3.startAnimation(rotate_animation);
        ImageView flower4 = view.findViewById(R.id.flower4);
        flower4.startAnimation(rotate_animation);

        final ImageButton imgBtn = view.findViewById(R.id.btnReturn);
        // Goes back by popping the activity's fragment back stack; with an empty stack the click
        // does nothing.
        imgBtn.setOnClickListener(v -> {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            }
        });

        // setup() is required before addTab when the TabHost comes from a layout by id instead of
        // being hosted by a TabActivity.
        TabHost host = view.findViewById(R.id.tabHost);
        host.setup();
        // Every tab switch hides the soft keyboard, using the window token of this fragment's root
        // view.
        host.setOnTabChangedListener(tabId -> {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        });

        TabHost.TabSpec tab1 = host.newTabSpec("Tab One");
        tab1.setContent(R.id.TeacherPermission);
        tab1.setIndicator("اپلیکیشن مربیان");
        host.addTab(tab1);
        // Expects the TabHost's first child to be a LinearLayout whose first child is the
        // TabWidget; these casts sit outside the try blocks, so a different layout arrangement
        // throws here.
        LinearLayout linear = (LinearLayout) host.getChildAt(0);
        TabWidget tw = (TabWidget) linear.getChildAt(0);
        // Restyles the title of each tab indicator by reaching into its view: child 1 of the tab's
        // LinearLayout is taken as the TextView. This runs only above KITKAT, and any failed cast
        // or lookup is swallowed, leaving the default look.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            try {
                LinearLayout linear1 = (LinearLayout) tw.getChildAt(0);
                TextView tv = (TextView) linear1.getChildAt(1);
                tv.setTypeface(iransans);
                tv.setTextColor(getResources().getColor(R.color.Gray));
                tv.setTextSize(13);
            } catch (Exception e) {
            }
        }

        // Each styling block reads tw.getChildAt with the index of the tab just added, so it must
        // stay after that addTab call or the child does not exist yet.
        TabHost.TabSpec tab2 = host.newTabSpec("Tab Two");
        tab2.setContent(R.id.ClerkPermission);
        tab2.setIndicator("اپلیکیشن معاون");
        host.addTab(tab2);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            try {
                LinearLayout linear1 = (LinearLayout) tw.getChildAt(1);
                TextView tv = (TextView) linear1.getChildAt(1);
                tv.setTypeface(iransans);
                tv.setTextColor(getResources().getColor(R.color.Gray));
                tv.setTextSize(13);
            } catch (Exception e) {
            }
        }

        TabHost.TabSpec tab3 = host.newTabSpec("Tab Three");
        tab3.setContent(R.id.StudentPermission);
        tab3.setIndicator("اپلیکیشن والدین");
        host.addTab(tab3);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            try {
                LinearLayout linear1 = (LinearLayout) tw.getChildAt(2);
                TextView tv = (TextView) linear1.getChildAt(1);
                tv.setTypeface(iransans);
                tv.setTextColor(getResources().getColor(R.color.Gray));
                tv.setTextSize(13);
            } catch (Exception e) {
            }
        }

        TabHost.TabSpec tab4 = host.newTabSpec("Tab Four");
        tab4.setContent(R.id.WpfPermission);
        tab4.setIndicator("برنامه ویندوز");
        host.addTab(tab4);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            try {
                LinearLayout linear1 = (LinearLayout) tw.getChildAt(3);
                TextView tv = (TextView) linear1.getChildAt(1);
                tv.setTypeface(iransans);
                tv.setTextColor(getResources().getColor(R.color.Gray));
                tv.setTextSize(13);
            } catch (Exception e) {
            }
        }

        // Loading needs a connected network; otherwise a dialog appears whose refresh button is
        // the only way forward.
        if (internetConnectionAvailable(5))
            new AccessPermissionList().execute();
        else {
            // Neither back nor an outside tap closes this dialog; it stays until a retry finds a
            // network.
            final Dialog dialog = new Dialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);
            TextView text = dialog.findViewById(R.id.txt_content);
            TextView text_title = dialog.findViewById(R.id.txt_title);
            text.setTypeface(iransans);
            text_title.setTypeface(iransans);
            Button dialogButton = dialog.findViewById(R.id.btn_refresh);
            dialogButton.setTypeface(iransans);
            // Retry: still offline, nothing happens and the dialog stays open; online, the load
            // starts and the dialog closes while progDailog takes over.
            dialogButton.setOnClickListener(v -> {
                if (internetConnectionAvailable(5)) {
                    new AccessPermissionList().execute();
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });
            // isRemoving() is true once the fragment is being taken off its activity; in that case
            // the dialog is not shown.
            if (!isRemoving())
                dialog.show();
        }
        return view;
    }

    // Connectivity check: asks the platform whether a network is connected
    public boolean internetConnectionAvailable(int timeOut) {
        // getActiveNetworkInfo returns null when there is no default network.
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // So no network gives false, and a network that exists but is not yet connected gives
        // false too.
        return network != null && network.isConnected();
    }

    /**
     * Shows msg in the iransans font inside the custom_toast layout, 100 px above the bottom edge.
     * Callers pass Toast.LENGTH_SHORT or Toast.LENGTH_LONG as length.
     */
    private void MessageBox(String msg, int length) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id));
        TextView text = layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(msg);
        // Needs the activity, so callers reach this only after their isAdded() check.
        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(length);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Saves the student tab. onPreExecute shows progDailog2, doInBackground calls
     * EditStudentKindergartenSetting and stores the reply in EditResult, and onPostExecute closes
     * the dialog and reports the outcome.
     */
    private class EditStudentAccessPermission extends AsyncTask<String, Void, Void> {

        /**
         * Each field holds "1" or "0" as built by the click listener.
         */
        String OnlinePayments, StudentChatWithManager, StudentChatWithTeacher, StudentGallery, VideoLearning;

        EditStudentAccessPermission(String OnlinePayments, String StudentChatWithManager, String StudentChatWithTeacher,
                                    String StudentGallery, String VideoLearning) {
            this.OnlinePayments = OnlinePayments;
            this.StudentChatWithManager = StudentChatWithManager;
            this.StudentChatWithTeacher = StudentChatWithTeacher;
            this.StudentGallery = StudentGallery;
            this.VideoLearning = VideoLearning;
        }


        @Override
        protected Void doInBackground(String... arg0) {
            // Reset first so a reply left over from an earlier save is not taken as this call's
            // result.
            EditResult = null;

            // Request for the EditStudentKindergartenSetting operation; each property name below
            // must match the service's parameter name exactly.
            SoapObject request = new SoapObject("http://schoolservice.example/", "EditStudentKindergartenSetting");

            PropertyInfo OnlinePaymentsParam = new PropertyInfo();
            OnlinePaymentsParam.setName("OnlinePayments");
            OnlinePaymentsParam.setValue(this.OnlinePayments);
            request.addProperty(OnlinePaymentsParam);

            PropertyInfo StudentChatWithManagerParam = new PropertyInfo();
            StudentChatWithManagerParam.setName("StudentChatWithManager");
            StudentChatWithManagerParam.setValue(this.StudentChatWithManager);
            request.addProperty(StudentChatWithManagerParam);

            PropertyInfo StudentChatWithTeacherParam = new PropertyInfo();
            StudentChatWithTeacherParam.setName("StudentChatWithTeacher");
            StudentChatWithTeacherParam.setValue(this.StudentChatWithTeacher);
            request.addProperty(StudentChatWithTeacherParam);

            PropertyInfo StudentGalleryParam = new PropertyInfo();
            StudentGalleryParam.setName("StudentGallery");
            StudentGalleryParam.setValue(this.StudentGallery);
            request.addProperty(StudentGalleryParam);

            PropertyInfo VideoLearningParam = new PropertyInfo();
            VideoLearningParam.setName("VideoLearning");
            VideoLearningParam.setValue(this.VideoLearning);
            request.addProperty(VideoLearningParam);

            // Every request in this screen ends with the same three properties: the stored
            // idKindergarten, RoleID fixed at "6" and a fixed Security value.
            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(prefs.getString("idKindergarten", null));
            request.addProperty(KindergartenIDParam);

            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("6");
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            // SOAP 1.1 envelope; dotNet = true makes ksoap2 write the request in the form
            // .NET-style services expect.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // HttpTransportSE.call blocks until the reply arrives, which is why it runs in
            // doInBackground, away from the main thread.
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://schoolservice.example/webservice/kinderws.asmx");
            try {
                androidHttpTransport.call("http://schoolservice.example/EditStudentKindergartenSetting", envelope);
                // The cast assumes the reply is a single primitive value. A network error, a SOAP
                // fault or any other reply type ends up in the catch and leaves EditResult null.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                EditResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Stops here if the fragment was detached while the call ran, since the dialog and
            // MessageBox both use the activity.
            if (!isAdded())
                return;
            if (progDailog2 != null && progDailog2.isShowing()) {
                progDailog2.dismiss();
            }

            // Outcomes: "OK" shows the success toast, any other non-empty text shows nothing at
            // all, and null or empty shows the connection-lost toast.
            if (!TextUtils.isEmpty(EditResult)) {
                if (EditResult.equals("OK")) {
                    MessageBox("اطلاعات با موفقیت ویرایش شد", Toast.LENGTH_SHORT);
                }
            } else if (TextUtils.isEmpty(EditResult)) {
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_SHORT);
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog is skipped while the fragment is being removed.
            if (!isRemoving()) {
                progDailog2.show();
            }
        }
    }

    /**
     * Saves the WPF tab; same flow as the student task, against EditWpfKindergartenSetting, with
     * eleven flags.
     */
    private class EditWpfAccessPermission extends AsyncTask<String, Void, Void> {

        String WPFClassManagement, WPFFoodEvents, WPFKinderFinancial, WPFNotification, WPFReports,
                WPFStudentFinancial, WPFStudentManagment, WPFTeacherClass, WPFTeacherFinancial,
                WPFTeacherManagement, WPFWeekEvents;

        EditWpfAccessPermission(String WPFClassManagement, String WPFFoodEvents, String WPFKinderFinancial,
                                String WPFNotification, String WPFReports, String WPFStudentFinancial,
                                String WPFStudentManagment, String WPFTeacherClass, String WPFTeacherFinancial,
                                String WPFTeacherManagement, String WPFWeekEvents) {
            // Fields are filled by name from the constructor parameters, so the positional order
            // at the call site decides which switch lands in which field.
            this.WPFClassManagement = WPFClassManagement;
            this.WPFFoodEvents = WPFFoodEvents;
            this.WPFKinderFinancial = WPFKinderFinancial;
            this.WPFNotification = WPFNotification;
            this.WPFReports = WPFReports;
            this.WPFStudentFinancial = WPFStudentFinancial;
            this.WPFStudentManagment = WPFStudentManagment;
            this.WPFTeacherClass = WPFTeacherClass;
            this.WPFTeacherFinancial = WPFTeacherFinancial;
            this.WPFTeacherManagement = WPFTeacherManagement;
            this.WPFWeekEvents = WPFWeekEvents;
        }


        @Override
        protected Void doInBackground(String... arg0) {
            // Clears the EditResult field shared by every save task, so only this call's reply is
            // read afterwards.
            EditResult = null;

            // Operation name, namespace and SOAP action below must stay in step; the action is the
            // namespace followed by the same operation name.
            SoapObject request = new SoapObject("http://schoolservice.example/", "EditWpfKindergartenSetting");

            // Properties are added in alphabetical key order; order here is only the order of
            // elements in the request.
            PropertyInfo WPFClassManagementParam = new PropertyInfo();
            WPFClassManagementParam.setName("WPFClassManagement");
            WPFClassManagementParam.setValue(this.WPFClassManagement);
            request.addProperty(WPFClassManagementParam);

            PropertyInfo WPFFoodEventsParam = new PropertyInfo();
            WPFFoodEventsParam.setName("WPFFoodEvents");
            WPFFoodEventsParam.setValue(this.WPFFoodEvents);
            request.addProperty(WPFFoodEventsParam);

            PropertyInfo WPFKinderFinancialParam = new PropertyInfo();
            WPFKinderFinancialParam.setName("WPFKinderFinancial");
            WPFKinderFinancialParam.setValue(this.WPFKinderFinancial);
            request.addProperty(WPFKinderFinancialParam);

            PropertyInfo WPFNotificationParam = new PropertyInfo();
            WPFNotificationParam.setName("WPFNotification");
            WPFNotificationParam.setValue(this.WPFNotification);
            request.addProperty(WPFNotificationParam);

            PropertyInfo WPFReportsParam = new PropertyInfo();
            WPFReportsParam.setName("WPFReports");
            WPFReportsParam.setValue(this.WPFReports);
            request.addProperty(WPFReportsParam);

            PropertyInfo WPFStudentFinancialParam = new PropertyInfo();
            WPFStudentFinancialParam.setName("WPFStudentFinancial");
            WPFStudentFinancialParam.setValue(this.WPFStudentFinancial);
            request.addProperty(WPFStudentFinancialParam);

            PropertyInfo WPFStudentManagmentParam = new PropertyInfo();
            WPFStudentManagmentParam.setName("WPFStudentManagment");
            WPFStudentManagmentParam.setValue(this.WPFStudentManagment);
            request.addProperty(WPFStudentManagmentParam);

            PropertyInfo WPFTeacherClassParam = new PropertyInfo();
            WPFTeacherClassParam.setName("WPFTeacherClass");
            WPFTeacherClassParam.setValue(this.WPFTeacherClass);
            request.addProperty(WPFTeacherClassParam);

            PropertyInfo WPFTeacherFinancialParam = new PropertyInfo();
            WPFTeacherFinancialParam.setName("WPFTeacherFinancial");
            WPFTeacherFinancialParam.setValue(this.WPFTeacherFinancial);
            request.addProperty(WPFTeacherFinancialParam);

            PropertyInfo WPFTeacherManagementParam = new PropertyInfo();
            WPFTeacherManagementParam.setName("WPFTeacherManagement");
            WPFTeacherManagementParam.setValue(this.WPFTeacherManagement);
            request.addProperty(WPFTeacherManagementParam);

            PropertyInfo WPFWeekEventsParam = new PropertyInfo();
            WPFWeekEventsParam.setName("WPFWeekEvents");
            WPFWeekEventsParam.setValue(this.WPFWeekEvents);
            request.addProperty(WPFWeekEventsParam);

            // Same trailing idKindergarten, RoleID and Security properties as the other requests.
            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(prefs.getString("idKindergarten", null));
            request.addProperty(KindergartenIDParam);

            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("6");
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            // Same envelope setup as the other tasks: SOAP 1.1 with the .NET flag.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://schoolservice.example/webservice/kinderws.asmx");
            // Any failure is printed and swallowed; onPostExecute tells the user through the empty
            // EditResult.
            try {
                androidHttpTransport.call("http://schoolservice.example/EditWpfKindergartenSetting", envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                EditResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Detached fragment: leave the dialog and toast alone.
            if (!isAdded())
                return;
            if (progDailog2 != null && progDailog2.isShowing()) {
                progDailog2.dismiss();
            }

            // Only the exact reply "OK" counts as success.
            if (!TextUtils.isEmpty(EditResult)) {
                if (EditResult.equals("OK")) {
                    MessageBox("اطلاعات با موفقیت ویرایش شد", Toast.LENGTH_SHORT);
                }
            } else if (TextUtils.isEmpty(EditResult)) {
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_SHORT);
            }
        }

        @Override
        protected void onPreExecute() {
            // Shows the saving dialog before doInBackground starts, on the main thread.
            if (!isRemoving()) {
                progDailog2.show();
            }
        }
    }

    /**
     * Saves the clerk tab through EditClerkKindergartenSetting, with the same show-call-dismiss
     * flow as the other save tasks.
     */
    private class EditClerkAccessPermission extends AsyncTask<String, Void, Void> {

        String ClerkFinancialManagment, ClerkNotification, ClerkStudentManagment, ClerkTeachersManagment,
                ClerkClassManagment, ClerkTeacherClassManagment, ClerkWeekEvents, ClerkFoodEvents;

        /**
         * The fourth parameter is stored in the ClerkTeachersManagment field and sent under that
         * key.
         */
        EditClerkAccessPermission(String ClerkFinancialManagment, String ClerkNotification, String ClerkStudentManagment,
                                  String ClerkTeacherManagment, String ClerkClassManagment, String ClerkTeacherClassManagment,
                                  String ClerkWeekEvents, String ClerkFoodEvents) {
            this.ClerkFinancialManagment = ClerkFinancialManagment;
            this.ClerkNotification = ClerkNotification;
            this.ClerkStudentManagment = ClerkStudentManagment;
            this.ClerkTeachersManagment = ClerkTeacherManagment;
            this.ClerkClassManagment = ClerkClassManagment;
            this.ClerkTeacherClassManagment = ClerkTeacherClassManagment;
            this.ClerkWeekEvents = ClerkWeekEvents;
            this.ClerkFoodEvents = ClerkFoodEvents;
        }


        @Override
        protected Void doInBackground(String... arg0) {
            // Clears the shared save result before the call.
            EditResult = null;

            // Eight clerk flags plus the three common properties make up this request.
            SoapObject request = new SoapObject("http://schoolservice.example/", "EditClerkKindergartenSetting");

            PropertyInfo ClerkFinancialManagmentParam = new PropertyInfo();
            ClerkFinancialManagmentParam.setName("ClerkFinancialManagment");
            ClerkFinancialManagmentParam.setValue(this.ClerkFinancialManagment);
            request.addProperty(ClerkFinancialManagmentParam);

            PropertyInfo ClerkNotificationParam = new PropertyInfo();
            ClerkNotificationParam.setName("ClerkNotification");
            ClerkNotificationParam.setValue(this.ClerkNotification);
            request.addProperty(ClerkNotificationParam);

            PropertyInfo ClerkStudentManagmentParam = new PropertyInfo();
            ClerkStudentManagmentParam.setName("ClerkStudentManagment");
            ClerkStudentManagmentParam.setValue(this.ClerkStudentManagment);
            request.addProperty(ClerkStudentManagmentParam);

            PropertyInfo ClerkTeachersManagmentParam = new PropertyInfo();
            ClerkTeachersManagmentParam.setName("ClerkTeachersManagment");
            ClerkTeachersManagmentParam.setValue(this.ClerkTeachersManagment);
            request.addProperty(ClerkTeachersManagmentParam);

            PropertyInfo ClerkClassManagmentParam = new PropertyInfo();
            ClerkClassManagmentParam.setName("ClerkClassManagment");
            ClerkClassManagmentParam.setValue(this.ClerkClassManagment);
            request.addProperty(ClerkClassManagmentParam);

            PropertyInfo ClerkTeacherClassManagmentParam = new PropertyInfo();
            ClerkTeacherClassManagmentParam.setName("ClerkTeacherClassManagment");
            ClerkTeacherClassManagmentParam.setValue(this.ClerkTeacherClassManagment);
            request.addProperty(ClerkTeacherClassManagmentParam);

            PropertyInfo ClerkWeekEventsParam = new PropertyInfo();
            ClerkWeekEventsParam.setName("ClerkWeekEvents");
            ClerkWeekEventsParam.setValue(this.ClerkWeekEvents);
            request.addProperty(ClerkWeekEventsParam);

            PropertyInfo ClerkFoodEventsParam = new PropertyInfo();
            ClerkFoodEventsParam.setName("ClerkFoodEvents");
            ClerkFoodEventsParam.setValue(this.ClerkFoodEvents);
            request.addProperty(ClerkFoodEventsParam);

            // Common tail of every request: idKindergarten from prefs, RoleID "6" and the fixed
            // Security value.
            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(prefs.getString("idKindergarten", null));
            request.addProperty(KindergartenIDParam);

            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("6");
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://schoolservice.example/webservice/kinderws.asmx");
            // A failed call leaves EditResult null, which onPostExecute reports as a lost
            // connection.
            try {
                androidHttpTransport.call("http://schoolservice.example/EditClerkKindergartenSetting", envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                EditResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Nothing is touched once the fragment is no longer added.
            if (!isAdded())
                return;
            if (progDailog2 != null && progDailog2.isShowing()) {
                progDailog2.dismiss();
            }

            // Success toast only for "OK"; other non-empty replies show nothing.
            if (!TextUtils.isEmpty(EditResult)) {
                if (EditResult.equals("OK")) {
                    MessageBox("اطلاعات با موفقیت ویرایش شد", Toast.LENGTH_SHORT);
                }
            } else if (TextUtils.isEmpty(EditResult)) {
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_SHORT);
            }
        }

        @Override
        protected void onPreExecute() {
            // Dialog is shown unless the fragment is on its way out.
            if (!isRemoving()) {
                progDailog2.show();
            }
        }
    }

    /**
     * Saves the teacher tab through EditTeacherKindergartenSetting, with the same flow as the
     * other save tasks.
     */
    private class EditTeacherAccessPermission extends AsyncTask<String, Void, Void> {

        String TeacherAbilitiesManagments, TeacherAbsents, TeacherChatWithManager,
                TeacherChatWithParents, TeacherDailyActivities, TeacherGallery,
                TeacherGiftBox, TeacherNotifications, TeacherPaintingTournament;

        EditTeacherAccessPermission(String TeacherAbilitiesManagments, String TeacherAbsents,
                                    String TeacherChatWithManager, String TeacherChatWithParents,
                                    String TeacherDailyActivities, String TeacherGallery, String TeacherGiftBox,
                                    String TeacherNotifications, String TeacherPaintingTournament) {
            this.TeacherAbilitiesManagments = TeacherAbilitiesManagments;
            this.TeacherAbsents = TeacherAbsents;
            this.TeacherChatWithManager = TeacherChatWithManager;
            this.TeacherChatWithParents = TeacherChatWithParents;
            this.TeacherDailyActivities = TeacherDailyActivities;
            this.TeacherGallery = TeacherGallery;
            this.TeacherGiftBox = TeacherGiftBox;
            this.TeacherNotifications = TeacherNotifications;
            this.TeacherPaintingTournament = TeacherPaintingTournament;
        }


        @Override
        protected Void doInBackground(String... arg0) {
            // Clears the shared save result so a previous reply cannot leak into this one.
            EditResult = null;

            // Nine teacher flags plus the three common properties form this request.
            SoapObject request = new SoapObject("http://schoolservice.example/", "EditTeacherKindergartenSetting");

            PropertyInfo TeacherAbilitiesManagmentsParam = new PropertyInfo();
            TeacherAbilitiesManagmentsParam.setName("TeacherAbilitiesManagments");
            TeacherAbilitiesManagmentsParam.setValue(this.TeacherAbilitiesManagments);
            request.addProperty(TeacherAbilitiesManagmentsParam);

            PropertyInfo TeacherAbsentsParam = new PropertyInfo();
            TeacherAbsentsParam.setName("TeacherAbsents");
            TeacherAbsentsParam.setValue(this.TeacherAbsents);
            request.addProperty(TeacherAbsentsParam);

            PropertyInfo TeacherChatWithManagerParam = new PropertyInfo();
            TeacherChatWithManagerParam.setName("TeacherChatWithManager");
            TeacherChatWithManagerParam.setValue(this.TeacherChatWithManager);
            request.addProperty(TeacherChatWithManagerParam);

            PropertyInfo TeacherChatWithParentsParam = new PropertyInfo();
            TeacherChatWithParentsParam.setName("TeacherChatWithParents");
            TeacherChatWithParentsParam.setValue(this.TeacherChatWithParents);
            request.addProperty(TeacherChatWithParentsParam);

            PropertyInfo TeacherDailyActivitiesParam = new PropertyInfo();
            TeacherDailyActivitiesParam.setName("TeacherDailyActivities");
            TeacherDailyActivitiesParam.setValue(this.TeacherDailyActivities);
            request.addProperty(TeacherDailyActivitiesParam);

            PropertyInfo TeacherGalleryParam = new PropertyInfo();
            TeacherGalleryParam.setName("TeacherGallery");
            TeacherGalleryParam.setValue(this.TeacherGallery);
            request.addProperty(TeacherGalleryParam);

            PropertyInfo TeacherGiftBoxParam = new PropertyInfo();
            TeacherGiftBoxParam.setName("TeacherGiftBox");
            TeacherGiftBoxParam.setValue(this.TeacherGiftBox);
            request.addProperty(TeacherGiftBoxParam);

            PropertyInfo TeacherNotificationsParam = new PropertyInfo();
            TeacherNotificationsParam.setName("TeacherNotifications");
            TeacherNotificationsParam.setValue(this.TeacherNotifications);
            request.addProperty(TeacherNotificationsParam);

            PropertyInfo TeacherPaintingTournamentParam = new PropertyInfo();
            TeacherPaintingTournamentParam.setName("TeacherPaintingTournament");
            TeacherPaintingTournamentParam.setValue(this.TeacherPaintingTournament);
            request.addProperty(TeacherPaintingTournamentParam);

            // Shared tail: idKindergarten, RoleID "6" and the Security value, as in every other
            // request here.
            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(prefs.getString("idKindergarten", null));
            request.addProperty(KindergartenIDParam);

            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("6");
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://schoolservice.example/webservice/kinderws.asmx");
            // A blocking call; exceptions are printed and EditResult stays null.
            try {
                androidHttpTransport.call("http://schoolservice.example/EditTeacherKindergartenSetting", envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                EditResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Returns early when the fragment was detached during the call.
            if (!isAdded())
                return;
            if (progDailog2 != null && progDailog2.isShowing()) {
                progDailog2.dismiss();
            }

            // Same three outcomes as the other save tasks: success toast, silence, or
            // connection-lost toast.
            if (!TextUtils.isEmpty(EditResult)) {
                if (EditResult.equals("OK")) {
                    MessageBox("اطلاعات با موفقیت ویرایش شد", Toast.LENGTH_SHORT);
                }
            } else if (TextUtils.isEmpty(EditResult)) {
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_SHORT);
            }
        }

        @Override
        protected void onPreExecute() {
            // The saving dialog blocks the screen until onPostExecute closes it.
            if (!isRemoving()) {
                progDailog2.show();
            }
        }
    }

    /**
     * Loads the current settings once per run: the reply is one JSON object whose values set all
     * 33 switches across the four tabs.
     */
    private class AccessPermissionList extends AsyncTask<String, Void, Void> {

        AccessPermissionList() {
        }

        @Override
        protected Void doInBackground(String... arg0) {
            // Reset so an empty reply from this call is not masked by an older one.
            AccessPermissionResult = null;

            // Only the three common properties are sent; the reply covers every group at once.
            SoapObject request = new SoapObject("http://schoolservice.example/", "SelectKindergartenSetting");

            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(prefs.getString("idKindergarten", null));
            request.addProperty(KindergartenIDParam);

            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("6");
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // Same endpoint and envelope setup as the save tasks.
            HttpTransportSE se = new HttpTransportSE("https://schoolservice.example/webservice/kinderws.asmx");
            try {
                se.call("http://schoolservice.example/SelectKindergartenSetting", envelope);
                // A reply that is not a single primitive, or any network error, leaves
                // AccessPermissionResult null.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                AccessPermissionResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Detached fragment: the switches and toast are no longer usable, so stop.
            if (!isAdded())
                return;
            // Loading dialog is closed before the switches are filled or the error toast is shown.
            if (progDailog != null && progDailog.isShowing()) {
                progDailog.dismiss();
            }

            // Null or empty means the call failed; anything else must parse as a JSON object.
            if (!TextUtils.isEmpty(AccessPermissionResult)) {
                try {
                    // getString also turns a JSON boolean into "true" or "false", so both true and
                    // "true" check a switch; any other value unchecks it.
                    JSONObject settings = new JSONObject(AccessPermissionResult);

                    // Clerk keys come first, then student, teacher and WPF; each key is read by
                    // name, so the order of the keys in the reply does not matter.
                    if (settings.getString("ClerkClassManagment").equals("true")) {
                        clerkItem5.setChecked(true);
                    } else {
                        clerkItem5.setChecked(false);
                    }

                    if (settings.getString("ClerkFoodEvents").equals("true")) {
                        clerkItem8.setChecked(true);
                    } else {
                        clerkItem8.setChecked(false);
                    }

                    if (settings.getString("ClerkTeacherClassManagment").equals("true")) {
                        clerkItem6.setChecked(true);
                    } else {
                        clerkItem6.setChecked(false);
                    }

                    if (settings.getString("ClerkTeachersManagment").equals("true")) {
                        clerkItem4.setChecked(true);
                    } else {
                        clerkItem4.setChecked(false);
                    }

                    if (settings.getString("ClerkWeekEvents").equals("true")) {
                        clerkItem7.setChecked(true);
                    } else {
                        clerkItem7.setChecked(false);
                    }

                    if (settings.getString("ClerkFinancialManagment").equals("true")) {
                        clerkItem3.setChecked(true);
                    } else {
                        clerkItem3.setChecked(false);
                    }

                    if (settings.getString("ClerkNotification").equals("true")) {
                        clerkItem1.setChecked(true);
                    } else {
                        clerkItem1.setChecked(false);
                    }

                    if (settings.getString("ClerkStudentManagment").equals("true")) {
                        clerkItem2.setChecked(true);
                    } else {
                        clerkItem2.setChecked(false);
                    }

                    // Student switches 1 to 4 use the same key names that the student save task
                    // sends.
                    if (settings.getString("OnlinePayments").equals("true")) {
                        studentItem1.setChecked(true);
                    } else {
                        studentItem1.setChecked(false);
                    }

                    if (settings.getString("StudentChatWithManager").equals("true")) {
                        studentItem2.setChecked(true);
                    } else {
                        studentItem2.setChecked(false);
                    }

                    if (settings.getString("StudentChatWithTeacher").equals("true")) {
                        studentItem3.setChecked(true);
                    } else {
                        studentItem3.setChecked(false);
                    }

                    if (settings.getString("StudentGallery").equals("true")) {
                        studentItem4.setChecked(true);
                    } else {
                        studentItem4.setChecked(false);
                    }

                    // studentItem5 is set from the FreeLearning key.
                    if (settings.getString("FreeLearning").equals("true")) {
                        studentItem5.setChecked(true);
                    } else {
                        studentItem5.setChecked(false);
                    }

                    // Teacher switches use the same pairing as the teacher click listener.
                    if (settings.getString("TeacherAbilitiesManagments").equals("true")) {
                        teacherItem5.setChecked(true);
                    } else {
                        teacherItem5.setChecked(false);
                    }

                    if (settings.getString("TeacherAbsents").equals("true")) {
                        teacherItem4.setChecked(true);
                    } else {
                        teacherItem4.setChecked(false);
                    }

                    if (settings.getString("TeacherChatWithManager").equals("true")) {
                        teacherItem2.setChecked(true);
                    } else {
                        teacherItem2.setChecked(false);
                    }

                    if (settings.getString("TeacherChatWithParents").equals("true")) {
                        teacherItem1.setChecked(true);
                    } else {
                        teacherItem1.setChecked(false);
                    }

                    if (settings.getString("TeacherDailyActivities").equals("true")) {
                        teacherItem6.setChecked(true);
                    } else {
                        teacherItem6.setChecked(false);
                    }

                    if (settings.getString("TeacherGallery").equals("true")) {
                        teacherItem7.setChecked(true);
                    } else {
                        teacherItem7.setChecked(false);
                    }

                    if (settings.getString("TeacherGiftBox").equals("true")) {
                        teacherItem9.setChecked(true);
                    } else {
                        teacherItem9.setChecked(false);
                    }

                    if (settings.getString("TeacherNotifications").equals("true")) {
                        teacherItem3.setChecked(true);
                    } else {
                        teacherItem3.setChecked(false);
                    }

                    if (settings.getString("TeacherPaintingTournament").equals("true")) {
                        teacherItem8.setChecked(true);
                    } else {
                        teacherItem8.setChecked(false);
                    }

                    // WPF switches use the same pairing as the WPF click listener.
                    if (settings.getString("WPFClassManagement").equals("true")) {
                        wpfItem4.setChecked(true);
                    } else {
                        wpfItem4.setChecked(false);
                    }

                    if (settings.getString("WPFKinderFinancial").equals("true")) {
                        wpfItem10.setChecked(true);
                    } else {
                        wpfItem10.setChecked(false);
                    }

                    if (settings.getString("WPFNotification").equals("true")) {
                        wpfItem1.setChecked(true);
                    } else {
                        wpfItem1.setChecked(false);
                    }

                    if (settings.getString("WPFReports").equals("true")) {
                        wpfItem11.setChecked(true);
                    } else {
                        wpfItem11.setChecked(false);
                    }

                    if (settings.getString("WPFStudentFinancial").equals("true")) {
                        wpfItem8.setChecked(true);
                    } else {
                        wpfItem8.setChecked(false);
                    }

                    if (settings.getString("WPFStudentManagment").equals("true")) {
                        wpfItem2.setChecked(true);
                    } else {
                        wpfItem2.setChecked(false);
                    }

                    if (settings.getString("WPFTeacherFinancial").equals("true")) {
                        wpfItem9.setChecked(true);
                    } else {
                        wpfItem9.setChecked(false);
                    }

                    if (settings.getString("WPFTeacherManagement").equals("true")) {
                        wpfItem3.setChecked(true);
                    } else {
                        wpfItem3.setChecked(false);
                    }

                    if (settings.getString("WPFWeekEvents").equals("true")) {
                        wpfItem6.setChecked(true);
                    } else {
                        wpfItem6.setChecked(false);
                    }

                    if (settings.getString("WPFFoodEvents").equals("true")) {
                        wpfItem7.setChecked(true);
                    } else {
                        wpfItem7.setChecked(false);
                    }

                    if (settings.getString("WPFTeacherClass").equals("true")) {
                        wpfItem5.setChecked(true);
                    } else {
                        wpfItem5.setChecked(false);
                    }

                } catch (JSONException e) {
                    // A missing key or an unparsable reply throws here and stops the filling:
                    // switches set before the failing key keep their new state and the rest keep
                    // their old one, with no toast.
                    e.printStackTrace();
                }
            } else if (TextUtils.isEmpty(AccessPermissionResult)) {
                // The connection-lost toast uses the long duration here; the switches keep
                // whatever state they had.
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }
        }

        @Override
        protected void onPreExecute() {
            // Shows the loading dialog unless the fragment is being removed.
            if (!isRemoving()) {
                progDailog.show();
            }
        }
    }
}
