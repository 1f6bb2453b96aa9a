/*
 * Shows a school's classes and then the students of a chosen class, fetching both lists from a
 * SOAP web service. onCreateView builds the screen and starts GetClassroomList. Tapping a class
 * row runs GetStudentsList, and tapping a student opens EditStudent. The two background tasks
 * write their raw JSON replies into shared fields, and their onPostExecute methods parse those
 * replies into rows on the main thread. PageNumber, ClassID and StudentClassName carry the current
 * level and class between the click handlers, the tasks and the return button.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class StudentManagement extends Fragment {

    /**
     * Loaded once in onCreateView and reused for every inflated row, title and toast.
     */
    Typeface iransans, iransansfa;
    private LinearLayout financialItems;
    private FloatingActionButton myFab;
    private TextView noResult, financialTitle, txtTitle;
    private ProgressDialog progDailog1, progDailog2;
    /**
     * classroomResult and studentsResult hold the raw reply text: each is written on a background
     * thread and read in onPostExecute. ClassID is "" while the class list shows, the picked
     * class's ID on the student page, or "0" for the unassigned-students entry.
     */
    private String classroomResult, ClassID, studentsResult, StudentClassName;
    /**
     * 1 while the class list shows and 2 while a student list shows; the return button branches on
     * it.
     */
    private int PageNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_student_management, container, false);
        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");
        // Reset on every view creation, so coming back from AddStudent or EditStudent through the
        // back stack rebuilds the screen at the class list.
        PageNumber = 1;

        // progDailog1 covers the class request and progDailog2 the student request. Neither can be
        // cancelled by touch or back, so the list can't be used until onPostExecute dismisses it.
        progDailog1 = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog1.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("\u062f\u0631 \u062d\u0627\u0644 \u0628\u0627\u0631\u06af\u0630\u0627\u0631\u06cc \u06a9\u0644\u0627\u0633\u0647\u0627...");
        // The span runs from 0 to the full length, so the whole message is drawn in the byekan
        // face.
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog1.setMessage(ProgressTxt);
        progDailog1.setIndeterminate(false);
        progDailog1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog1.setCancelable(false);

        progDailog2 = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog2.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt2 = new SpannableString("\u062f\u0631 \u062d\u0627\u0644 \u0628\u0627\u0631\u06af\u0630\u0627\u0631\u06cc \u062f\u0627\u0646\u0634 \u0622\u0645\u0648\u0632\u0627\u0646...");
        ProgressTxt2.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog2.setMessage(ProgressTxt2);
        progDailog2.setIndeterminate(false);
        progDailog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog2.setCancelable(false);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen width in pixels, used to size the background and the top border to the device.
        final int width = dm.widthPixels;

        final LinearLayout mainContent = (LinearLayout) view.findViewById(R.id.mainContent);
        // Background height follows the image's aspect ratio
        final int height = (int) Math.round(width / 0.5833333);
        // Glide decodes the bitmap at the override size and passes it to onResourceReady. For a
        // 1080-pixel-wide screen the height is 1080 / 0.5833333 ≈ 1851.4, rounded to 1851.
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width, height))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Wrapping the bitmap as a drawable lets it be set as the layout's
                        // background, where it is stretched to the layout's bounds.
                        BitmapDrawable background = new BitmapDrawable(getResources(),resource);
                        mainContent.setBackground(background);
                    }
                });

        noResult = (TextView) view.findViewById(R.id.noResult);
        noResult.setTypeface(iransans);

        myFab = (FloatingActionButton) view.findViewById(R.id.fab);

        // The count is read from a button in the activity, outside this fragment's view, on every
        // tap. Its text must parse as an integer, or parseInt throws.
        myFab.setOnClickListener(v -> {

            final Button btnaddstd=(Button)getActivity().findViewById(R.id.btnAddNewStudent);

            // The button's text holds the remaining student credit
            int StudentAvalibility = Integer.parseInt(btnaddstd.getText().toString());

            // With a count above zero AddStudent opens with the current ClassID, which is "" when
            // tapped on the class page. Zero or a negative count shows a message toast instead.
            if (StudentAvalibility > 0) {
                Bundle bundle = new Bundle();
                bundle.putString("ClassID", ClassID);

                AddStudent addStudent = new AddStudent();
                addStudent.setArguments(bundle);
                FragmentManager fragManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragTransaction = fragManager.beginTransaction();
                fragTransaction.setCustomAnimations(R.anim.left_to_right, R.anim.right_to_left);
                // replace plus addToBackStack lets back return here, but this fragment's view is
                // rebuilt on return, so the class list is fetched again.
                fragTransaction.replace(R.id.maincontent, addStudent, addStudent.getTag());
                fragTransaction.addToBackStack(null);
                fragTransaction.commit();
            }else{
                MessageBox("\u062c\u0647\u062a \u062b\u0628\u062a \u062f\u0627\u0646\u0634 \u0622\u0645\u0648\u0632 \u0627\u0628\u062a\u062f\u0627 \u0634\u0627\u0631\u0698 \u062e\u0631\u06cc\u062f\u0627\u0631\u06cc \u0646\u0645\u0627\u0626\u06cc\u062f");
            }
        });


        final ImageView topBorder = (ImageView) view.findViewById(R.id.top_border);
        // For a 1080-pixel-wide screen: 1080 / 13.85167 ≈ 77.97, rounded to a 78-pixel border
        // height.
        final int borderHeight = (int) Math.round(width / 13.85167);
        Glide.with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions().override(width, borderHeight))
                .into(topBorder);

        financialItems = (LinearLayout) view.findViewById(R.id.financialItems);

        // Pivots at the view's centre (0.5, 0.5 relative to itself) and turns from 0 to 180
        // degrees.
        RotateAnimation rotate = new RotateAnimation(
                0, 180,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotate.setDuration(3000);
        // Each cycle turns half a revolution in 3 seconds at constant speed, then starts again
        // from 0 with no end.
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());

        ImageView flower = (ImageView) view.findViewById(R.id.flower);
        flower.startAnimation(rotate);


        financialTitle = (TextView) view.findViewById(R.id.financialTitle);
        financialTitle.setTypeface(iransans);

        txtTitle = (TextView) view.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransans);

        ImageButton imgBtn = (ImageButton) view.findViewById(R.id.btnReturn);
        imgBtn.setOnClickListener(v -> {

            // On the class list the button leaves the screen by popping the back stack; with no
            // entries it does nothing.
            if (PageNumber == 1) {
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            } else if (PageNumber == 2) {
                // From a student list the classes are fetched again from the service rather than
                // reused from the earlier reply.
                PageNumber = 1;
                new GetClassroomList().execute();
            }
        });

        // Only the first load is gated on connectivity. Later fetches from clicks and the return
        // button run without this check.
        if (internetConnectionAvailable(5)) {
            new GetClassroomList().execute();

        } else {
            // The dialog can't be dismissed by touch or back, so it stays until a retry finds a
            // network.
            final Dialog dialog = new Dialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);
            TextView contentText = (TextView) dialog.findViewById(R.id.txt_content);
            TextView titleText = (TextView) dialog.findViewById(R.id.txt_title);
            contentText.setTypeface(iransans);
            titleText.setTypeface(iransans);
            Button retryBtn = (Button) dialog.findViewById(R.id.btn_refresh);
            retryBtn.setTypeface(iransans);
            retryBtn.setOnClickListener(v -> {
                // A retry with no network leaves the dialog open; a successful one starts the
                // fetch and then closes it.
                if (internetConnectionAvailable(5)) {
                    new GetClassroomList().execute();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }


            });
            // Skips showing the dialog while the fragment is being removed.
            if (!isRemoving()) {
                dialog.show();
            }

        }

        return view;
    }

    // Checks connectivity by the device's active network, without waiting (timeOut is unused)
    public boolean internetConnectionAvailable(int timeOut) {
        // getActiveNetworkInfo returns null when no network is active, and that case yields false.
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Shows msg in a long toast built from the custom_toast layout, styled with iransans.
     */
    private void MessageBox(String msg) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id));

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(msg);

        Toast toast = new Toast(getActivity().getBaseContext());
        // Anchored to the bottom edge and raised 100 pixels.
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Fetches the class list. The context field is set when the task is constructed on the main
     * thread, so getActivity() must be non-null at that point.
     */
    private class GetClassroomList extends AsyncTask<String, Void, Void> {
        final Context context = getActivity().getApplicationContext();

        @Override
        protected Void doInBackground(String... arg0) {
            classroomResult = null;
            // SelectAllClass is called with four parameters: kindergarten ID, academic year ID,
            // role and security value.
            SoapObject request = new SoapObject("http://schoolapp.example/", "SelectAllClass");
            SharedPreferences prefs = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);
            PropertyInfo kindergartenIDParam = new PropertyInfo();
            kindergartenIDParam.setName("kindergartenID");
            // Both IDs come from the managerApplication preferences and are sent as null when the
            // key has not been stored.
            kindergartenIDParam.setValue(prefs.getString("idKindergarten", null));
            request.addProperty(kindergartenIDParam);

            PropertyInfo AcademicIDParam = new PropertyInfo();
            AcademicIDParam.setName("AcademicYearID");
            AcademicIDParam.setValue(prefs.getString("idAcademic", null));
            request.addProperty(AcademicIDParam);

            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            // The role is fixed at "6" here and in GetStudentsList.
            RoleIDParam.setValue("6");
            request.addProperty(RoleIDParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("YOUR_SECURITY_KEY");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // With dotNet set, ksoap2 formats the envelope in the style ASMX services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE("https://schoolapp.example/webservice/service.asmx");
            try {
                se.call("http://schoolapp.example/SelectAllClass", envelope);
                // The service answer is expected as a single primitive holding a JSON array
                // string. Any other shape throws here, is caught below and leaves the result field
                // null.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                classroomResult = response.toString();

            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // If the fragment was detached during the request, nothing is touched, since the views
            // and the layout inflater belong to a gone screen.
            if (!isAdded())
                return;
            if (progDailog1 != null && progDailog1.isShowing()) {
                progDailog1.dismiss();
            }
            // Old rows are cleared before rebuilding, so repeat loads from the return button don't
            // stack lists.
            financialItems.removeAllViews();
            txtTitle.setText("\u0627\u0633\u0627\u0645\u06cc \u06a9\u0644\u0627\u0633 \u0647\u0627\u06cc \u0645\u062f\u0631\u0633\u0647");
            financialTitle.setText("\u0644\u0637\u0641\u0627\u064b \u06a9\u0644\u0627\u0633 \u0645\u0648\u0631\u062f \u0646\u0638\u0631\u062a\u0627\u0646 \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f");
            // Back on the class page, no class is selected and the add button is shown and enabled
            // again after a student list may have hidden it.
            ClassID = "";
            myFab.setEnabled(true);
            myFab.setClickable(true);
            myFab.setAlpha(1f);

            try {
                // classroomResult is cleared when the call starts, so a failed call reaches the
                // message branch instead of showing a previous response.
                if (!TextUtils.isEmpty(classroomResult)) {

                    // A reply that is not a JSON array throws JSONException, caught at the end.
                    // The list then stays empty, with the dialog already dismissed.
                    JSONArray jArray2 = new JSONArray(classroomResult);

                    if (jArray2.length() > 0) {

                        for (int i = 0; i < jArray2.length(); i++) {

                            // Each element needs ClassName and AgeGroup; a missing key throws and
                            // stops the loop. Rows added so far stay, and the unassigned entry is
                            // not added.
                            final JSONObject json_data2 = jArray2.getJSONObject(i);

                            View child = getLayoutInflater().inflate(R.layout.custom_classroom_item, null);
                            TextView dialog_lbl1 = (TextView) child.findViewById(R.id.dialog_lbl1);
                            dialog_lbl1.setTypeface(iransans, Typeface.BOLD);
                            TextView dialog_lbl2 = (TextView) child.findViewById(R.id.dialog_lbl2);
                            dialog_lbl2.setTypeface(iransans, Typeface.BOLD);

                            TextView ClassName = (TextView) child.findViewById(R.id.className);
                            ClassName.setTypeface(iransansfa, Typeface.BOLD);
                            ClassName.setText(json_data2.getString("ClassName"));

                            TextView ageGroup = (TextView) child.findViewById(R.id.classTeacher);
                            ageGroup.setTypeface(iransansfa, Typeface.BOLD);
                            ageGroup.setText(json_data2.getString("AgeGroup"));

                            // ID is read only when the row is tapped. The page and class fields
                            // are set before GetStudentsList starts, because the task reads them.
                            child.setOnClickListener(view -> {
                                try {
                                    PageNumber = 2;
                                    StudentClassName = json_data2.getString("ClassName");
                                    ClassID = json_data2.getString("ID");
                                    new GetStudentsList().execute();

                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            });
                            financialItems.addView(child);
                        }



                        // Extra entry for students not assigned to any class
                        View child = getLayoutInflater().inflate(R.layout.custom_classroom_item, null);
                        TextView dialog_lbl1 = (TextView) child.findViewById(R.id.dialog_lbl1);
                        dialog_lbl1.setTypeface(iransans, Typeface.BOLD);
                        TextView dialog_lbl2 = (TextView) child.findViewById(R.id.dialog_lbl2);
                        dialog_lbl2.setTypeface(iransans, Typeface.BOLD);

                        TextView ClassName = (TextView) child.findViewById(R.id.className);
                        ClassName.setTypeface(iransansfa, Typeface.BOLD);
                        ClassName.setText("\u062f\u0627\u0646\u0634 \u0622\u0645\u0648\u0632\u0627\u0646 \u0628\u062f\u0648\u0646 \u06a9\u0644\u0627\u0633");

                        TextView ageGroup = (TextView) child.findViewById(R.id.classTeacher);
                        ageGroup.setTypeface(iransansfa, Typeface.BOLD);
                        ageGroup.setText("\u0645\u0634\u062e\u0635 \u0646\u06cc\u0633\u062a");

                        // ClassID "0" asks the service for students with no class, and
                        // GetStudentsList hides the add button for it.
                        child.setOnClickListener(view -> {
                            PageNumber = 2;
                            StudentClassName = "\u062a\u0639\u06cc\u06cc\u0646 \u0646\u0634\u062f\u0647";
                            ClassID = "0";
                            new GetStudentsList().execute();
                        });
                        financialItems.addView(child);
                        // The unassigned-students entry appears only when the service returned at
                        // least one class.
                        noResult.setVisibility(View.GONE);

                    } else {
                        // An empty array shows the noResult text with no rows, not even the
                        // unassigned entry.
                        noResult.setVisibility(View.VISIBLE);
                        noResult.setText("\u062a\u0627\u06a9\u0646\u0648\u0646 \u06a9\u0644\u0627\u0633\u06cc \u062a\u0648\u0633\u0637 \u0645\u062f\u06cc\u0631 \u062b\u0628\u062a \u0646\u0634\u062f\u0647 \u0627\u0633\u062a");
                    }

                } else {
                    // A null or empty reply shows the connection message as a toast.
                    MessageBox("\u0627\u0631\u062a\u0628\u0627\u0637 \u0634\u0645\u0627 \u0628\u0627 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0642\u0637\u0639 \u0634\u062f\u0647 \u0627\u0633\u062a");
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request; the dialog is not shown while the
            // fragment is being removed.
            if (!isRemoving()) {
                progDailog1.show();
            }
        }
    }

    /**
     * Fetches the students of the class in ClassID and lists them by name. Its flow matches
     * GetClassroomList.
     */
    private class GetStudentsList extends AsyncTask<String, Void, Void> {
        final Context context = getActivity().getApplicationContext();

        @Override
        protected Void doInBackground(String... arg0) {
            studentsResult = null;
            SoapObject request = new SoapObject("http://schoolapp.example/", "SelectAllStudentClass");
            SharedPreferences prefs = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);

            PropertyInfo ClassIDParam = new PropertyInfo();
            ClassIDParam.setName("ClassID");
            // Read from the field on the background thread; the row click sets ClassID just before
            // execute.
            ClassIDParam.setValue(ClassID);
            request.addProperty(ClassIDParam);

            PropertyInfo AcademicyearIDParam = new PropertyInfo();
            AcademicyearIDParam.setName("AcademicYearID");
            AcademicyearIDParam.setValue(prefs.getString("idAcademic", null));
            request.addProperty(AcademicyearIDParam);

            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(prefs.getString("idKindergarten", null));
            request.addProperty(KindergartenIDParam);

            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("6");
            request.addProperty(RoleIDParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("YOUR_SECURITY_KEY");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE se = new HttpTransportSE("https://schoolapp.example/webservice/service.asmx");
            try {
                se.call("http://schoolapp.example/SelectAllStudentClass", envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                studentsResult = response.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isAdded())
                return;
            if (progDailog2 != null && progDailog2.isShowing()) {
                progDailog2.dismiss();
            }
            // The title ends with StudentClassName, which is either the tapped class's name or the
            // fixed text set by the unassigned entry.
            txtTitle.setText("\u0627\u0633\u0627\u0645\u06cc \u062f\u0627\u0646\u0634 \u0622\u0645\u0648\u0632\u0627\u0646 \u06a9\u0644\u0627\u0633 " + StudentClassName);
            financialTitle.setText("\u0644\u0637\u0641\u0627\u064b \u062f\u0627\u0646\u0634 \u0622\u0645\u0648\u0632 \u0645\u0648\u0631\u062f \u0646\u0638\u0631\u062a\u0627\u0646 \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f");
            financialItems.removeAllViews();

            // Adding is hidden for the unassigned-students list
            if (!ClassID.equals("0")) {
                myFab.setEnabled(true);
                myFab.setClickable(true);
                myFab.setAlpha(1f);
            } else {
                myFab.setEnabled(false);
                myFab.setClickable(false);
                // Alpha 0 makes the button invisible, and disabling it stops taps on the invisible
                // button.
                myFab.setAlpha(0f);
            }
            try {
                // Same rule as the class list: studentsResult is cleared when the call starts, so
                // a failed call shows the message and no rows.
                if (!TextUtils.isEmpty(studentsResult)) {

                    JSONArray jArray2 = new JSONArray(studentsResult);

                    if (jArray2.length() > 0) {

                        for (int i = 0; i < jArray2.length(); i++) {

                            final JSONObject json_data2 = jArray2.getJSONObject(i);

                            // Each element needs NameFamily here and ID when tapped; a missing
                            // NameFamily throws and stops adding further rows.
                            View child = getLayoutInflater().inflate(R.layout.custom_student_item, null);

                            TextView NameFamily = (TextView) child.findViewById(R.id.studentName);
                            NameFamily.setTypeface(iransansfa, Typeface.BOLD);
                            NameFamily.setText(json_data2.getString("NameFamily"));

                            child.setOnClickListener(view -> {
                                try {
                                    Bundle bundle = new Bundle();
                                    // EditStudent receives the student's ID and the current
                                    // ClassID, which may be "0" for the unassigned list.
                                    bundle.putString("StudentID", json_data2.getString("ID"));
                                    bundle.putString("ClassID", ClassID);

                                    EditStudent editStudent = new EditStudent();
                                    editStudent.setArguments(bundle);
                                    final FragmentManager fragManager = getActivity().getSupportFragmentManager();
                                    final FragmentTransaction fragTransaction = fragManager.beginTransaction();
                                    fragTransaction.setCustomAnimations(R.anim.left_to_right, R.anim.right_to_left);
                                    // Added to the back stack like AddStudent, so returning
                                    // rebuilds this fragment at the class list.
                                    fragTransaction.replace(R.id.maincontent, editStudent, editStudent.getTag());
                                    fragTransaction.addToBackStack(null);
                                    fragTransaction.commit();

                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            });
                            financialItems.addView(child);
                        }

                        // noResult is hidden only after all rows were added; a JSONException
                        // mid-loop leaves its earlier visibility.
                        noResult.setVisibility(View.GONE);

                    } else {
                        noResult.setVisibility(View.VISIBLE);
                        // An empty array shows the noResult text and no rows.
                        noResult.setText("\u062a\u0627\u06a9\u0646\u0648\u0646 \u062f\u0627\u0646\u0634 \u0622\u0645\u0648\u0632\u06cc \u062f\u0631 \u0627\u06cc\u0646 \u06a9\u0644\u0627\u0633 \u062b\u0628\u062a \u0646\u0634\u062f\u0647 \u0627\u0633\u062a");
                    }

                } else {
                    MessageBox("\u0627\u0631\u062a\u0628\u0627\u0637 \u0634\u0645\u0627 \u0628\u0627 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0642\u0637\u0639 \u0634\u062f\u0647 \u0627\u0633\u062a");
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            if (!isRemoving()) {
                // Shown on the main thread before the student request, unless the fragment is
                // being removed.
                progDailog2.show();
            }
        }
    }
}
