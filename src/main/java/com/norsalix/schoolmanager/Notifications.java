/*
 * Fragment with two tabs: one lists notifications fetched from a SOAP web service, and the other
 * composes a new notification for all classes or for selected classes. onCreateView builds the UI
 * and starts MainContent, whose reply fills both the notification list and the class checkbox
 * list. SendNotify and DeleteNotification each call the service and, on an "OK" reply, run
 * MainContent again to refresh. The tasks share state with the fragment through result-string
 * fields, the progress dialogs and the views, and the class rows must stay aligned with jArray2:
 * row 0 is the all-classes row and row i is jArray2 entry i-1. Every network action is gated on
 * internetConnectionAvailable, and a retry dialog appears when offline.
 */
package com.norsalix.schoolmanager;

import android.annotation.SuppressLint;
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Notifications extends Fragment {
    /**
     * Fonts loaded from assets in onCreateView and applied to the screen, the dialogs and the
     * toasts; MessageBox and the task callbacks read them, and they are loaded before the first
     * task starts.
     */
    Typeface iransans;
    Typeface iransansfa;
    private View MainView;
    /**
     * Raw reply of the list call. It is reset to null at the start of each MainContent run, so a
     * failed call leaves it null and onPostExecute shows the error message instead of redrawing
     * stale data.
     */
    private String NotificationListResult;
    /**
     * Raw reply of the send call, reset to null per run like the list result and compared to "OK"
     * in SendNotify.onPostExecute.
     */
    private String SaveNotificationResult;
    /**
     * Raw reply of the delete call, reset to null per run and compared to "OK" in
     * DeleteNotification.onPostExecute.
     */
    private String deleteNotify;
    /**
     * Progress dialogs for loading, saving and deleting, in that order. Each is shown in one
     * task's onPreExecute and dismissed in the same task's onPostExecute.
     */
    private ProgressDialog progDailog;
    private ProgressDialog progDailog2;
    private ProgressDialog progDailog3;
    /**
     * Holds the class checkbox rows: child 0 is the all-classes row, and children 1..n follow
     * jArray2 order.
     */
    private LinearLayout classItems;
    private LinearLayout notificationItems;
    private Button btnSend;
    /**
     * Class list parsed from the last MainContent reply; the send handler maps checkbox row i to
     * entry i-1 here to read the class ID.
     */
    private JSONArray jArray2;
    private EditText text_notifyContent;
    private EditText text_notifyTitle;
    private TextView noresult1;
    /**
     * Rebuilt on every send attempt as an array of {"ID": ...} objects for the checked classes,
     * then sent to the service as its string form.
     */
    private JSONArray ClassListItems;


    /**
     * The send listener uses the edit text fields that are assigned further down; this works
     * because the listener only runs on a later click, after onCreateView has finished.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        MainView = inflater.inflate(R.layout.fragment_notifications,
                container, false);


        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");


        notificationItems = MainView.findViewById(R.id.notificationItems);
        classItems = MainView.findViewById(R.id.classItems);


        // Each progress dialog ignores back presses and outside touches, so only the owning task's
        // onPostExecute can close it.
        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);

        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");

        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        // The span applies the byekan font over the whole message, from index 0 to its length.
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        progDailog2 = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog2.setCanceledOnTouchOutside(false);

        SpannableString ProgressTxt2 = new SpannableString("در حال ثبت اطلاعات...");
        ProgressTxt2.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        progDailog2.setMessage(ProgressTxt2);
        progDailog2.setIndeterminate(false);
        progDailog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog2.setCancelable(false);

        progDailog3 = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog3.setCanceledOnTouchOutside(false);

        SpannableString ProgressTxt3 = new SpannableString("در حال حذف اطلاعیه...");
        ProgressTxt3.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt3.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        progDailog3.setMessage(ProgressTxt3);
        progDailog3.setIndeterminate(false);
        progDailog3.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog3.setCancelable(false);


        ImageButton imgBtn = MainView.findViewById(R.id.btnReturn);
        // Pops only when the back stack has entries; with an empty stack the click does nothing.
        imgBtn.setOnClickListener(v -> {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();

            }
        });


        // Spins the flower image from 0 to 180 degrees around its own center (pivots at 0.5
        // relative to itself), taking 3000 ms per turn, at constant speed and repeating forever.
        RotateAnimation rotate = new RotateAnimation(
                0, 180,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView flower = MainView.findViewById(R.id.flower);
        flower.startAnimation(rotate);


        btnSend = MainView.findViewById(R.id.btnSend);
        btnSend.setTypeface(iransans);
        btnSend.setOnClickListener(v -> {

            // Send flow: both trimmed fields must be non-empty, then connectivity is checked, then
            // the targets are read from the checkboxes.
            if (!TextUtils.isEmpty(text_notifyTitle.getText().toString().trim()) && !TextUtils.isEmpty(text_notifyContent.getText().toString().trim())) {


                boolean checkInternetConnection = internetConnectionAvailable(5);
                if (checkInternetConnection) {


                    // Row 0 is the all-classes row. When it is checked the request goes out with
                    // receiver "0" and class "0", and the per-class rows are not read. The
                    // child-count check avoids reading a row before the list has been built.
                    CheckBox chkbx = classItems.getChildCount() > 0 ? classItems.getChildAt(0).findViewById(R.id.itemCheck) : null;
                    if (chkbx != null && chkbx.isChecked()) {

                        new SendNotify(text_notifyTitle.getText().toString().trim(), text_notifyContent.getText().toString().trim(), "0", "0").execute();

                    } else {

                        boolean itemSelected = false;
                        // Cleared on each attempt, so classes checked in an earlier send are not
                        // carried over.
                        ClassListItems = new JSONArray();
                        // Starts at 1 to skip the all-classes row, and row i maps to jArray2 entry
                        // i-1. For example, with classes A, B and C and rows 2 and 3 checked,
                        // entries 1 and 2 are added, giving the IDs of B and C.
                        for (int i = 1; i < classItems.getChildCount(); i++) {

                            CheckBox chk = classItems.getChildAt(i).findViewById(R.id.itemCheck);
                            if (chk.isChecked()) {

                                itemSelected = true;


                                try {
                                    JSONObject json_data = jArray2.getJSONObject(i - 1);
                                    JSONObject ClassItem;

                                    ClassItem = new JSONObject();
                                    ClassItem.put("ID", json_data.getString("ID"));

                                    ClassListItems.put(ClassItem);


                                } catch (JSONException e2) {
                                    // A bad entry is logged and skipped, so the other checked
                                    // classes are still collected.
                                    e2.printStackTrace();
                                }


                            }

                        }

                        // Receiver "1" sends the JSON class list. When nothing was checked, a
                        // message is shown and no request is made.
                        if (itemSelected) {

                            new SendNotify(text_notifyTitle.getText().toString().trim(), text_notifyContent.getText().toString().trim(), "1", ClassListItems.toString()).execute();

                        } else {

                            MessageBox("\u0627\u0628\u062a\u062f\u0627 \u06a9\u0644\u0627\u0633 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0631\u0627 \u0645\u0634\u062e\u0635 \u06a9\u0646\u06cc\u062f");
                        }

                    }


                } else {

                    // Offline case: a dialog that cannot be dismissed by back or outside touch,
                    // whose retry button runs the same selection logic once connectivity returns.
                    final Dialog dialog2 = new Dialog(getActivity());
                    dialog2.setCanceledOnTouchOutside(false);
                    dialog2.setCancelable(false);
                    dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog2.setContentView(R.layout.custom_dialog);
                    TextView contentText = dialog2.findViewById(R.id.txt_content);
                    TextView titleText = dialog2.findViewById(R.id.txt_title);
                    contentText.setTypeface(iransans);
                    titleText.setTypeface(iransans);
                    Button retryBtn1 = dialog2.findViewById(R.id.btn_refresh);
                    retryBtn1.setTypeface(iransans);
                    retryBtn1.setOnClickListener(v1 -> {

                        boolean checkInternetConnection1 = internetConnectionAvailable(5);
                        if (checkInternetConnection1) {

                            CheckBox chkbx1 = classItems.getChildCount() > 0 ? classItems.getChildAt(0).findViewById(R.id.itemCheck) : null;
                            if (chkbx1 != null && chkbx1.isChecked()) {

                                new SendNotify(text_notifyTitle.getText().toString().trim(), text_notifyContent.getText().toString().trim(), "0", "0").execute();

                            } else {

                                boolean itemSelected1 = false;
                                ClassListItems = new JSONArray();
                                for (int i1 = 1; i1 < classItems.getChildCount(); i1++) {

                                    CheckBox chk1 = classItems.getChildAt(i1).findViewById(R.id.itemCheck);
                                    if (chk1.isChecked()) {

                                        itemSelected1 = true;


                                        try {
                                            JSONObject json_data1 = jArray2.getJSONObject(i1 - 1);

                                            JSONObject ClassItem1;


                                            ClassItem1 = new JSONObject();
                                            ClassItem1.put("ID", json_data1.getString("ID"));

                                            ClassListItems.put(ClassItem1);


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }


                                    }


                                }

                                if (itemSelected1) {

                                    new SendNotify(text_notifyTitle.getText().toString().trim(), text_notifyContent.getText().toString().trim(), "1", ClassListItems.toString()).execute();

                                } else {

                                    MessageBox("\u0627\u0628\u062a\u062f\u0627 \u06a9\u0644\u0627\u0633 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0631\u0627 \u0645\u0634\u062e\u0635 \u06a9\u0646\u06cc\u062f");
                                }

                            }


                            // The dialog closes after any retry that finds a connection, even if
                            // no request was sent because no class was checked; a retry while
                            // still offline leaves it open.
                            if (dialog2.isShowing())
                                dialog2.dismiss();
                        }
                    });
                    // Skips showing the dialog while the fragment is being removed.
                    if (!isRemoving())
                        dialog2.show();

                }


            } else {

                // Reached when the title or the content is blank after trimming.
                MessageBox("\u0644\u0637\u0641\u0627\u064b \u0627\u0628\u062a\u062f\u0627 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0631\u0627 \u06a9\u0627\u0645\u0644 \u06a9\u0646\u06cc\u062f");
            }
        });



        // The screen width in pixels sizes both decorative images below.
        final DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;
        final LinearLayout mainContent = MainView.findViewById(R.id.mainContent);

        // Keeps the background's width-to-height ratio of 0.5833333. For a 1080 px wide screen,
        // 1080 / 0.5833333 ≈ 1851.43, which rounds to 1851 px tall.
        int height = (int) Math.round(width / 0.5833333);

        RequestOptions options = new RequestOptions()
                .override(width, height);

        // Glide decodes the bitmap at that size off the main thread and sets it as the mainContent
        // background when it is ready.
        Glide.with(this).asBitmap().load(R.mipmap.background).apply(options).into(new SimpleTarget<Bitmap>() {
            @SuppressLint("NewApi")
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                mainContent.setBackground(background);
            }
        });


        ImageView topBorder = MainView.findViewById(R.id.top_border);


        // Same ratio idea for the top border strip: 1080 / 13.85167 ≈ 77.97, which rounds to 78 px
        // tall.
        int height2 = (int) Math.round(width / 13.85167);

        RequestOptions options2 = new RequestOptions()
                .override(width, height2);


        Glide.with(this).load(R.drawable.containertop).apply(options2).into(topBorder);


        text_notifyContent = MainView.findViewById(R.id.text_notifyContent);
        text_notifyTitle = MainView.findViewById(R.id.text_notifyTitle);
        text_notifyContent.setTypeface(iransansfa);
        text_notifyTitle.setTypeface(iransansfa);
        noresult1 = MainView.findViewById(R.id.noresult1);

        TextView listTitle = MainView.findViewById(R.id.listTitle);

        noresult1.setTypeface(iransans);
        listTitle.setTypeface(iransans);


        TextView txtTitle = MainView.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransansfa, Typeface.BOLD);

        TextView sendNotifyTitle = MainView.findViewById(R.id.sendNotifyTitle);
        sendNotifyTitle.setTypeface(iransans);


        final TabHost host = MainView.findViewById(R.id.tabHost);
        // setup() is required before addTab on a TabHost that was found in an inflated layout.
        host.setup();

        // Switching tabs hides the soft keyboard, using the root view's window token.
        host.setOnTabChangedListener(tabId -> {

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(MainView.getWindowToken(), 0);

        });
        //Tab 1
        TabHost.TabSpec spec = host.newTabSpec("Tab One");
        spec.setContent(R.id.NotificationListTab);
        spec.setIndicator("اطلاعیه های مدرسه");
        host.addTab(spec);
        // The TabWidget is reached as the first child of the TabHost's first child. Each tab
        // indicator's second child is then taken as its title TextView.
        LinearLayout linear = (LinearLayout) host.getChildAt(0);
        TabWidget tw = (TabWidget) linear.getChildAt(0);
        // Header styling is only tried above KITKAT, and any cast or index failure is swallowed,
        // which leaves the default header look.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
            try {
                LinearLayout firstTabLayout = (LinearLayout) tw.getChildAt(0);
                TextView tabHeader = (TextView) firstTabLayout.getChildAt(1);
                tabHeader.setTypeface(iransans);
                tabHeader.setTextColor(getResources().getColor(R.color.Gray));
                tabHeader.setTextSize(13);

            } catch (Exception e) {
            }

        }


        //Tab 2
        spec = host.newTabSpec("Tab Two");
        spec.setContent(R.id.SendNotificationTab);
        spec.setIndicator("ارسال اطلاعیه جدید");
        host.addTab(spec);

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
            try {
                // Index 1 is the second tab indicator, which exists only after the second addTab
                // above.
                LinearLayout secondTabLayout = (LinearLayout) tw.getChildAt(1);
                TextView tabHeader = (TextView) secondTabLayout.getChildAt(1);
                tabHeader.setTypeface(iransans);
                tabHeader.setTextColor(getResources().getColor(R.color.Gray));
                tabHeader.setTextSize(13);

            } catch (Exception e) {
            }

        }


        // First load: fetches immediately when online. Otherwise a blocking dialog appears whose
        // retry button starts MainContent and closes the dialog only once a connection is found.
        boolean checkInternetConnection = internetConnectionAvailable(5);
        if (checkInternetConnection) {

            new MainContent().execute();

        } else {

            final Dialog dialog = new Dialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);
            TextView contentText = dialog.findViewById(R.id.txt_content);
            TextView titleText = dialog.findViewById(R.id.txt_title);
            contentText.setTypeface(iransans);
            titleText.setTypeface(iransans);
            Button retryBtn = dialog.findViewById(R.id.btn_refresh);
            retryBtn.setTypeface(iransans);
            retryBtn.setOnClickListener(v -> {

                boolean checkInternetConnection1 = internetConnectionAvailable(5);
                if (checkInternetConnection1) {

                    new MainContent().execute();
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });
            if (!isRemoving())
                dialog.show();


        }


        return MainView;
    }


    /**
     * True only when an active network exists and reports connected; with no active network it
     * returns false.
     */
    public boolean internetConnectionAvailable(int timeOut) {
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }


    /**
     * Shows msg in a custom long-duration toast at the bottom of the screen, offset 100 px upward,
     * in the iransans font.
     */
    private void MessageBox(String msg) {


        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id));

        TextView text = layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(msg);

        // The toast uses the activity's base context, so the call needs the fragment to be
        // attached.
        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();

    }


    /**
     * Fetches notifications and classes in one call. doInBackground does the network work off the
     * main thread, and onPostExecute rebuilds both lists on the UI thread.
     */
    private class MainContent extends AsyncTask<String, Void, Void> {
        /**
         * Application context captured when the task object is created on the UI thread, so the
         * background thread can read SharedPreferences without touching the activity.
         */
        final Context context = getActivity().getApplicationContext();


        protected void onPreExecute() {
            // The loading dialog is only shown while the fragment is not being removed.
            if (!isRemoving())
                progDailog.show();
        }


        protected Void doInBackground(String... arg0) {

            NotificationListResult = null;

            SoapObject request = new SoapObject("http://schoolservice.example/", "CreateSchoolInfoNews");


            // The kindergarten and academic-year IDs come from the "managerApplication"
            // preferences; a missing key sends null for that parameter.
            SharedPreferences prefs = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);


            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(prefs.getString("idKindergarten", null));
            request.addProperty(KindergartenIDParam);


            PropertyInfo AcademicIDParam = new PropertyInfo();
            AcademicIDParam.setName("AcademicYearID");
            AcademicIDParam.setValue(prefs.getString("idAcademic", null));
            request.addProperty(AcademicIDParam);

            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            // RoleID is the fixed value "6" in each of the three requests.
            RoleIDParam.setValue("6");
            request.addProperty(RoleIDParam);


            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);


            // SOAP 1.1 envelope with dotNet enabled, so ksoap2 formats the request the way .NET
            // ASMX services expect.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE se = new HttpTransportSE("https://schoolservice.example/webservice/service.asmx");
            try {
                se.call("http://schoolservice.example/CreateSchoolInfoNews", envelope);
                // The reply is expected to be a single primitive string. Any exception, including
                // a failed cast, is logged and leaves the result null.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                NotificationListResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @SuppressLint("SetTextI18n")
        protected void onPostExecute(Void result) {
            // Stops if the fragment is no longer attached, since the rest needs the inflater, the
            // resources and the views.
            if (!isAdded())
                return;
            if (progDailog != null && progDailog.isShowing()) {
                progDailog.dismiss();
            }


            if (!TextUtils.isEmpty(NotificationListResult)) {

                try {


                    // The reply is a JSON object whose "InfoNews" and "ClassList" fields are read
                    // as text and parsed again as arrays, so either a nested array or a string
                    // holding one is accepted.
                    JSONObject jobj = new JSONObject(NotificationListResult);
                    JSONArray jArray = new JSONArray(jobj.getString("InfoNews"));


                    // Old rows are removed first, so a reload after a send or delete does not
                    // duplicate items.
                    notificationItems.removeAllViews();

                    if (jArray.length() > 0) {

                        for (int i = 0; i < jArray.length(); i++) {


                            final JSONObject json_data = jArray.getJSONObject(i);


                            View child = getLayoutInflater().inflate(R.layout.custom_notification_item, null);


                            // Title and NewsText arrive as Base64 of UTF-8 bytes and are decoded
                            // here and in the detail dialog; SendTime and Sender are shown exactly
                            // as received.
                            TextView txt = child.findViewById(R.id.notifyTitle);
                            TextView txtDate = child.findViewById(R.id.txtDate);
                            TextView txtSender = child.findViewById(R.id.txtSender);

                            //Apply Fonts
                            txt.setTypeface(iransans);
                            txtDate.setTypeface(iransansfa);
                            txtSender.setTypeface(iransansfa, Typeface.BOLD);
                            //Apply Fonts


                            txt.setText(new String(Base64.decode(json_data.getString("Title"), Base64.DEFAULT), Charset.forName("UTF-8")));
                            txtDate.setText(json_data.getString("SendTime"));
                            txtSender.setText(json_data.getString("Sender"));


                            // A click opens a non-cancelable detail dialog built from the captured
                            // json_data. A missing field throws JSONException, which is logged,
                            // and the dialog is never shown.
                            child.setOnClickListener(view -> {
                                try {


                                    final Dialog dialog = new Dialog(getActivity());
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.custom_dialog_notification);
                                    TextView titleText = dialog.findViewById(R.id.txt_title);
                                    titleText.setTypeface(iransansfa, Typeface.BOLD);
                                    titleText.setText(new String(Base64.decode(json_data.getString("Title"), Base64.DEFAULT), Charset.forName("UTF-8")));

                                    TextView sendTime = dialog.findViewById(R.id.sendTime);
                                    sendTime.setTypeface(iransansfa);
                                    sendTime.setText(json_data.getString("SendTime"));


                                    TextView notifyText = dialog.findViewById(R.id.notifyText);
                                    notifyText.setTypeface(iransansfa);
                                    notifyText.setText(new String(Base64.decode(json_data.getString("NewsText"), Base64.DEFAULT), Charset.forName("UTF-8")));

                                    ImageButton btn_remove = dialog.findViewById(R.id.btn_remove);
                                    // The remove button asks for confirmation in a second dialog
                                    // stacked over the detail dialog; the close and cancel buttons
                                    // only dismiss that second dialog.
                                    btn_remove.setOnClickListener(view1 -> {


                                        final Dialog dialog1 = new Dialog(getActivity());
                                        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);

                                        dialog1.setContentView(R.layout.custom_dialog_question);
                                        dialog1.setCanceledOnTouchOutside(false);
                                        dialog1.setCancelable(false);

                                        TextView questionContentText = dialog1.findViewById(R.id.txt_content);
                                        TextView questionTitleText = dialog1.findViewById(R.id.txt_title);

                                        questionContentText.setTypeface(iransansfa, Typeface.BOLD);
                                        questionTitleText.setTypeface(iransans);


                                        questionContentText.setText("آیا از حذف اطلاعیه مطمئن هستید؟\nدر صورت حذف، اطلاعیه قابل بازیابی نخواهد بود!!");
                                        questionTitleText.setText("آیا از حذف مطمئنید؟");


                                        ImageButton closeBtn = dialog1.findViewById(R.id.btn_close);
                                        closeBtn.setOnClickListener(v -> {

                                            if (dialog1.isShowing())
                                                dialog1.dismiss();

                                        });

                                        Button cancelBtn = dialog1.findViewById(R.id.cancelBtn);
                                        cancelBtn.setTypeface(iransans);

                                        cancelBtn.setOnClickListener(v -> {

                                            if (dialog1.isShowing())
                                                dialog1.dismiss();

                                        });

                                        Button AcceptBtn = dialog1.findViewById(R.id.acceptBtn);
                                        AcceptBtn.setTypeface(iransans);

                                        // Confirming starts the deletion with this item's ID and
                                        // closes both dialogs at once; the list refreshes later,
                                        // in DeleteNotification.onPostExecute.
                                        AcceptBtn.setOnClickListener(v -> {
                                            try {
                                                new DeleteNotification(json_data.getString("ID")).execute();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            if (dialog1.isShowing())
                                                dialog1.dismiss();

                                            if (dialog.isShowing())
                                                dialog.dismiss();

                                        });
                                        if (!isRemoving())
                                            dialog1.show();
                                    });

                                    ImageButton retryBtn = dialog.findViewById(R.id.btn_close);
                                    retryBtn.setOnClickListener(v -> {

                                        if (dialog.isShowing())
                                            dialog.dismiss();


                                    });
                                    if (!isRemoving())
                                        dialog.show();


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            });


                            notificationItems.addView(child);


                        }
                        // The empty-state label is hidden when at least one notification exists
                        // and shown when the array is empty.
                        noresult1.setVisibility(View.GONE);

                    } else {

                        noresult1.setVisibility(View.VISIBLE);

                    }


                    // For Select Class
                    classItems.removeAllViews();

                    // All Class CheckBox Row
                    View ClassChild = getLayoutInflater().inflate(R.layout.custom_checkbox_item, null);

                    // The class list is rebuilt from scratch on each load. The all-classes row is
                    // added first so it is always child 0, which the send logic and the class-row
                    // listeners rely on.
                    CheckBox chk = ClassChild.findViewById(R.id.itemCheck);

                    TextView className = ClassChild.findViewById(R.id.className);
                    className.setText("\u062a\u0645\u0627\u0645\u06cc \u06a9\u0644\u0627\u0633 \u0647\u0627");
                    className.setTypeface(iransans);


                    // A click on the all-classes row reads its own current state and sets every
                    // row, itself included, to the opposite. If it was unchecked, all rows become
                    // checked; if it was checked, all are cleared.
                    ClassChild.setOnClickListener(view -> {
                        if (chk.isChecked()) {

                            for (int i = 0; i < classItems.getChildCount(); i++) {
                                View v = classItems.getChildAt(i);
                                CheckBox chk1 = v.findViewById(R.id.itemCheck);
                                chk1.setChecked(false);
                            }


                        } else {
                            for (int i = 0; i < classItems.getChildCount(); i++) {
                                View v = classItems.getChildAt(i);
                                CheckBox chk1 = v.findViewById(R.id.itemCheck);
                                chk1.setChecked(true);
                            }


                        }
                    });


                    classItems.addView(ClassChild);

                    // End For Select Class


                    jArray2 = new JSONArray(jobj.getString("ClassList"));


                    // One row per class, appended in jArray2 order, so row i+1 matches entry i.
                    for (int i = 0; i < jArray2.length(); i++) {


                        final JSONObject json_data = jArray2.getJSONObject(i);
                        // For Select Class


                        View ClassChild2 = getLayoutInflater().inflate(R.layout.custom_checkbox_item, null);

                        CheckBox chk2 = ClassChild2.findViewById(R.id.itemCheck);

                        TextView className2 = ClassChild2.findViewById(R.id.className);
                        className2.setText(json_data.getString("ClassName"));
                        className2.setTypeface(iransans);

                        // Toggles this row. Unchecking also clears the all-classes row. Checking
                        // recomputes it: row 0 is checked only if rows 1..n are all checked. For
                        // example, with three classes and two already checked, checking the third
                        // also checks row 0.
                        ClassChild2.setOnClickListener(view -> {
                            if (chk2.isChecked()) {


                                chk2.setChecked(false);
                                View v = classItems.getChildAt(0);
                                CheckBox chkbx = v.findViewById(R.id.itemCheck);
                                chkbx.setChecked(false);


                            } else {
                                chk2.setChecked(true);

                                boolean isAllChecked = true;
                                for (int j = 1; j < classItems.getChildCount(); j++) {
                                    View v4 = classItems.getChildAt(j);
                                    CheckBox chkbx = v4.findViewById(R.id.itemCheck);
                                    if (!chkbx.isChecked()) {
                                        isAllChecked = false;
                                    }
                                }

                                if (isAllChecked) {
                                    View v3 = classItems.getChildAt(0);
                                    CheckBox chkbx = v3.findViewById(R.id.itemCheck);
                                    chkbx.setChecked(true);
                                } else {
                                    View v4 = classItems.getChildAt(0);
                                    CheckBox chkbx = v4.findViewById(R.id.itemCheck);
                                    chkbx.setChecked(false);
                                }
                            }
                        });


                        classItems.addView(ClassChild2);


                        // End For Select Class


                    }

                    // With no classes in the reply, the send button is disabled.
                    if (jArray2.length() == 0) {

                        btnSend.setEnabled(false);


                    }


                } catch (JSONException e) {
                    // Malformed JSON is logged. Rows added before the failure stay, and the later
                    // steps, such as building the class list, are skipped.
                    e.printStackTrace();
                }


            } else {

                // An empty or null result means the call failed or returned nothing, and a fixed
                // message is shown instead.
                MessageBox("ارتباط شما با اینترنت قطع شده است");


            }
            // Focus moves to the title field after every load, whether or not it succeeded.
            text_notifyTitle.requestFocus();


        }

    }

    /**
     * Sends a new notification. receiverId "0" with ClassID "0" targets all classes; "1" comes
     * with the JSON array string of selected class IDs.
     */
    private class SendNotify extends AsyncTask<String, Void, Void> {
        /**
         * Captured on the UI thread when the task is constructed, for the preference reads in
         * doInBackground.
         */
        final Context context = getActivity().getApplicationContext();

        String NewsText;
        String Title;
        String receiver;
        String classId;

        SendNotify(String title, String text, String receiverId, String ClassID) {
            Title = title;
            NewsText = text;
            receiver = receiverId;
            classId = ClassID;
        }


        protected void onPreExecute() {

            if (!isRemoving())
                progDailog2.show();
        }


        protected Void doInBackground(String... arg0) {

            // Reset so that only a reply from this run can be read as success.
            SaveNotificationResult = null;

            SoapObject request = new SoapObject("http://schoolservice.example/", "AddClassroomNotification");


            SharedPreferences prefs = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);


            PropertyInfo ResiverTypeParam = new PropertyInfo();
            ResiverTypeParam.setName("ResiverType");
            ResiverTypeParam.setValue(receiver);
            request.addProperty(ResiverTypeParam);

            PropertyInfo ClassIDParam = new PropertyInfo();
            ClassIDParam.setName("ClassID");
            ClassIDParam.setValue(classId);
            request.addProperty(ClassIDParam);

            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(prefs.getString("idKindergarten", null));
            request.addProperty(KindergartenIDParam);


            PropertyInfo TitleParam = new PropertyInfo();
            TitleParam.setName("Title");
            // Title and text are sent as Base64 of their UTF-8 bytes, the reverse of the decoding
            // in MainContent. Base64.DEFAULT inserts line breaks in long output.
            TitleParam.setValue(Base64.encodeToString(Title.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT));
            request.addProperty(TitleParam);

            PropertyInfo NewsTextParam = new PropertyInfo();
            NewsTextParam.setName("NewsText");
            NewsTextParam.setValue(Base64.encodeToString(NewsText.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT));
            request.addProperty(NewsTextParam);


            PropertyInfo AcademicYearIDParam = new PropertyInfo();
            AcademicYearIDParam.setName("AcademicYearID");
            AcademicYearIDParam.setValue(prefs.getString("idAcademic", null));
            request.addProperty(AcademicYearIDParam);


            PropertyInfo SenderIDParam = new PropertyInfo();
            SenderIDParam.setName("SenderID");
            // The sender is the manager ID stored in the same preferences file; a missing key
            // sends null.
            SenderIDParam.setValue(prefs.getString("idManager", null));
            request.addProperty(SenderIDParam);

            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("6");
            request.addProperty(RoleIDParam);


            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://schoolservice.example/webservice/service.asmx");
            try {

                androidHttpTransport.call("http://schoolservice.example/AddClassroomNotification", envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                SaveNotificationResult = response.toString();


            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // Ends early when the fragment is detached, because the steps below use getActivity
            // and the views.
            if (!isAdded())
                return;
            if (progDailog2 != null && progDailog2.isShowing()) {
                progDailog2.dismiss();
            }


            if (!TextUtils.isEmpty(SaveNotificationResult)) {


                // Only the exact reply "OK" counts as success; any other non-empty reply is shown
                // to the user as the message text.
                if (SaveNotificationResult.equals("OK")) {

                    MessageBox("\u0627\u0637\u0644\u0627\u0639\u06cc\u0647 \u0634\u0645\u0627 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0631\u0633\u0627\u0644 \u0634\u062f");

                    // On success the keyboard is hidden, both fields are cleared, and the list is
                    // reloaded. The host is cast to MainActivity for RefreshContent, so this
                    // fragment must be hosted by that activity.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(MainView.getWindowToken(), 0);

                    text_notifyContent.setText("");
                    text_notifyTitle.setText("");
                    text_notifyTitle.requestFocus();

                    new MainContent().execute();
                    ((MainActivity) getActivity()).RefreshContent();


                } else {


                    MessageBox(SaveNotificationResult);

                }


            } else {

                MessageBox("ارتباط شما با اینترنت قطع شده است");


            }


        }

    }

    /**
     * Deletes one notification by its ID. SenderID is the fixed value "0", and on an "OK" reply
     * the list is reloaded.
     */
    private class DeleteNotification extends AsyncTask<String, Void, Void> {
        String notifID;


        DeleteNotification(String iD) {
            notifID = iD;

        }


        protected void onPreExecute() {

            if (!isRemoving())
                progDailog3.show();
        }


        protected Void doInBackground(String... arg0) {

            // Reset per run so that only a reply from this call can trigger the success branch.
            deleteNotify = null;

            SoapObject request = new SoapObject("http://schoolservice.example/", "DeleteNotification");


            PropertyInfo NotifyIDParam = new PropertyInfo();
            NotifyIDParam.setName("NotifyID");
            NotifyIDParam.setValue(notifID);
            request.addProperty(NotifyIDParam);

            PropertyInfo SenderIDParam = new PropertyInfo();
            SenderIDParam.setName("SenderID");
            SenderIDParam.setValue("0");
            request.addProperty(SenderIDParam);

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

            // Same endpoint and envelope setup as the other two tasks; any failure is logged and
            // leaves deleteNotify null.
            HttpTransportSE se = new HttpTransportSE("https://schoolservice.example/webservice/service.asmx");
            try {
                se.call("http://schoolservice.example/DeleteNotification", envelope);

                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                deleteNotify = response.toString();


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // Ends early when the fragment is detached, because the steps below use getActivity
            // and the views.
            if (!isAdded())
                return;
            if (progDailog3 != null && progDailog3.isShowing()) {
                progDailog3.dismiss();
            }


            if (!TextUtils.isEmpty(deleteNotify)) {


                // Only "OK" shows the success message and reloads; any other non-empty reply
                // produces no message and leaves the list unchanged.
                if (deleteNotify.equals("OK")) {

                    MessageBox("اطلاعیه با موفقیت حذف شد");

                    // Reloading rebuilds both the notification list and the class rows, and the
                    // class selection is cleared because the rows are inflated again.
                    new MainContent().execute();
                    ((MainActivity) getActivity()).RefreshContent();


                }


            } else {

                MessageBox("ارتباط شما با اینترنت قطع شده است");


            }


        }

    }


}
