/*
 * Shows a two-tab screen: one tab lists person records loaded from a SOAP web service, and the
 * other holds a form for adding a record. Three private AsyncTask classes do the network work.
 * Each one clears a shared result field, calls one service operation in the background, and reads
 * that field back in onPostExecute to update the views. Losing focus on a completed ten-character
 * code field starts a lookup that pre-fills the form. A successful submit clears the form and
 * reloads the list. Tapping a list row opens EditClerk for that row's ID. Results and errors are
 * shown through a custom toast helper.
 */
package com.norsalix.schoolmanager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import ir.huri.jcal.JalaliCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The fragment is also the date-set listener, so the Persian date picker opened from the birthday
 * field reports its choice back through onDateSet.
 */
public class ClerkManagement extends Fragment implements com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog.OnDateSetListener {

    /**
     * Each result field is written in a task's doInBackground and read in its onPostExecute. The
     * field is null until the service answers, and it stays null if the call throws.
     */
    private String AddNewClerkResult;
    private String ClerkInfoResult;
    /**
     * Shown while a submit is running. progDailog below is shared by the list load and the
     * single-record lookup.
     */
    private ProgressDialog progDailog2;
    private RadioButton radioman;
    private RadioButton radiowoman;
    /**
     * Set to 1 when the first radio button is checked and 0 when the second is. It starts at 0, so
     * it is 0 if neither button is ever checked.
     */
    private int Gender = 0;
    private LinearLayout clerkItems;
    private ProgressDialog progDailog;
    private String clerkListResult;
    private EditText txtBirthday;
    private EditText txtNameFamily;
    private EditText txtNationalCode;
    private EditText txtMobile;
    private TextView noResult;
    Typeface iransans;
    Typeface iransansfa;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_clerk_management, container, false);

        // The fonts are read from assets on each view creation and reused by the views and the
        // toast helper.
        iransans = Typeface.createFromAsset(getActivity ().getAssets (), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity ().getAssets (), "fonts/iransansfa.ttf");

        clerkItems = view.findViewById (R.id.ClerkItems);
        progDailog = new ProgressDialog (getActivity (), R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside (false);
        Typeface byekan = Typeface.createFromAsset (getActivity ().getAssets (), "fonts/byekan.ttf");
        // The span covers the whole message, from 0 to its length, so the whole loading text is
        // drawn in the byekan font.
        SpannableString ProgressTxt = new SpannableString ("در حال بارگذاری اطلاعات...");
        ProgressTxt.setSpan (new CustomTypefaceSpan ("", byekan), 0,
                ProgressTxt.length (), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage (ProgressTxt);
        progDailog.setIndeterminate (false);
        progDailog.setProgressStyle (ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable (false);

        // Same setup as the first dialog, with a different message. Because neither dialog is
        // cancelable, each stays up until the matching onPostExecute dismisses it.
        progDailog2 = new ProgressDialog (getActivity (), R.style.ProgressDialogStyle);
        progDailog2.setCanceledOnTouchOutside (false);
        SpannableString ProgressTxt2 = new SpannableString ("در حال ثبت اطلاعات...");
        ProgressTxt2.setSpan (new CustomTypefaceSpan ("", byekan), 0,
                ProgressTxt2.length (), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog2.setMessage (ProgressTxt2);
        progDailog2.setIndeterminate (false);
        progDailog2.setProgressStyle (ProgressDialog.STYLE_SPINNER);
        progDailog2.setCancelable (false);

        radioman = view.findViewById (R.id.man);
        // Each listener unchecks the other button, which keeps the two mutually exclusive. Gender
        // is updated only on the checked transition, not when a button is unchecked.
        radioman.setOnCheckedChangeListener ((buttonView, isChecked) -> {
            if (isChecked) {
                radiowoman.setChecked (false);
                Gender = 1;
            }
        });

        radiowoman = view.findViewById (R.id.woman);
        radiowoman.setOnCheckedChangeListener ((buttonView, isChecked) -> {
            if (isChecked) {
                radioman.setChecked (false);
                Gender = 0;
            }
        });

        TextView txtMessageTitle;
        txtMessageTitle = view.findViewById (R.id.titleTxt);
        txtMessageTitle.setTypeface (iransansfa, Typeface.BOLD);


        DisplayMetrics dm = new DisplayMetrics ();
        getActivity ().getWindowManager ().getDefaultDisplay ().getMetrics (dm);
        int width = dm.widthPixels;

        final LinearLayout mainContent = view.findViewById (R.id.mainContent);

        // The background is sized from the screen width at a fixed ratio. For example, a width of
        // 1080 gives 1080 / 0.5833333 ≈ 1851.43, which rounds to 1851 pixels high.
        int height = (int) Math.round (width / 0.5833333);
        // Set background
        Glide.with (this).asBitmap ().load (R.mipmap.background).apply (new RequestOptions ().override (width, height)).into (new SimpleTarget<Bitmap> () {
            @Override
            public void onResourceReady (@NonNull Bitmap resource, @androidx.annotation.Nullable Transition<? super Bitmap> transition) {
                Drawable background = new BitmapDrawable (getResources (), resource);
                mainContent.setBackground (background);
            }
        });

        ImageView topBorder = view.findViewById (R.id.top_border);
        // Same width-based sizing for the top strip. A width of 1080 gives 1080 / 13.85167 ≈
        // 77.97, which rounds to 78 pixels.
        height = (int) Math.round (width / 13.85167);
        Glide.with (this).load (R.drawable.containertop).apply (new RequestOptions ().override (width, height)).into (topBorder);

        // The animation turns 0 to 180 degrees about the view's centre every 3000 ms, forever, at
        // constant speed. Both flowers share this one instance, so they turn in step.
        RotateAnimation rotate = new RotateAnimation (0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration (3000);
        rotate.setRepeatCount (Animation.INFINITE);
        rotate.setInterpolator (new LinearInterpolator ());

        ImageView flower = view.findViewById (R.id.flower1);
        flower.startAnimation (rotate);
        ImageView flower2 = view.findViewById (R.id.flower2);
        flower2.startAnimation (rotate);

        txtNameFamily = view.findViewById (R.id.text_nameFamily);

        txtNationalCode = view.findViewById (R.id.text_nationalCode);
        // The lookup fires only when the field loses focus and its trimmed text is exactly 10
        // characters long. The untrimmed text is what gets sent.
        txtNationalCode.setOnFocusChangeListener ((view15, b) -> {
            if (!b && txtNationalCode.getText ().toString ().trim ().length () == 10) {
                new RetrieveClerkInfo (txtNationalCode.getText ().toString ()).execute ();
            }
        });

        txtBirthday = view.findViewById (R.id.text_birthday);
        // The picker opens at today's Persian date. The chosen date is written into the field by
        // onDateSet.
        txtBirthday.setOnClickListener (view14 -> {
            PersianCalendar now = new PersianCalendar ();
            DatePickerDialog dpd = DatePickerDialog.newInstance (ClerkManagement.this, now.getPersianYear (),
                    now.getPersianMonth (), now.getPersianDay ());
            dpd.show (getActivity ().getFragmentManager (), "DatePickerDialog");
        });


        txtMobile = view.findViewById (R.id.text_mobile);

        txtBirthday.setTypeface (iransansfa);
        txtNameFamily.setTypeface (iransans);
        txtNationalCode.setTypeface (iransansfa);
        txtMobile.setTypeface (iransansfa);

        noResult = view.findViewById (R.id.noResult);

        TextView clerkTitle = view.findViewById (R.id.clerkTitle);
        TextView clerkListTitle = view.findViewById (R.id.clerkListTitle);

        noResult.setTypeface (iransans);
        clerkTitle.setTypeface (iransans);
        clerkListTitle.setTypeface (iransans);

        ImageButton imgBtn = view.findViewById (R.id.btnReturn);
        // The fragment is popped only when the back stack has an entry; otherwise the tap does
        // nothing.
        imgBtn.setOnClickListener (view12 -> {
            if (getActivity ().getSupportFragmentManager ().getBackStackEntryCount () > 0) {
                getActivity ().getSupportFragmentManager ().popBackStack ();
            }
        });


        Button btn = view.findViewById (R.id.btnAddNewClerk);
        btn.setTypeface (iransans);
        // The checks run in order: all four fields non-empty, then a code of exactly 10
        // characters, then a mobile of 11 characters starting with "09". Each failure shows its
        // own toast. For example, "0912345678" (10 characters) fails the mobile check, while
        // "09123456789" passes.
        btn.setOnClickListener (view13 -> {
            if (!TextUtils.isEmpty (txtNationalCode.getText ().toString ()) && !TextUtils.isEmpty (txtNameFamily.getText ().toString ()) &&
                    !TextUtils.isEmpty (txtBirthday.getText ().toString ()) && !TextUtils.isEmpty (txtMobile.getText ().toString ())) {
                if (txtNationalCode.getText ().toString ().length () == 10) {
                    if (txtMobile.getText ().toString ().length () == 11 && txtMobile.getText ().toString ().startsWith ("09")) {
                        new AddNewClerk (txtBirthday.getText ().toString (), txtNationalCode.getText ().toString (),
                                txtMobile.getText ().toString () , txtNameFamily.getText ().toString ()).execute ();
                    }
                    else{
                        MessageBox ("شماره موبایل را صحیح و کامل وارد کنید", Toast.LENGTH_LONG);
                    }
                }else {
                    MessageBox ("کد ملی باید 10 رقم باشد", Toast.LENGTH_LONG);
                }
            }
            else {
                MessageBox ("لطفاً ابتدا اطلاعات را وارد کنید", Toast.LENGTH_SHORT);
            }
        });


        final TabHost host = view.findViewById (R.id.tabHost);
        host.setup ();

        // Switching tabs hides the soft keyboard, so the keyboard left open from the form does not
        // cover the list.
        host.setOnTabChangedListener (tabId -> {
            InputMethodManager Keyboard = (InputMethodManager) getActivity ().getSystemService (Context.INPUT_METHOD_SERVICE);
            Keyboard.hideSoftInputFromWindow (view.getWindowToken (), 0);
        });

        TabHost.TabSpec mSpec = host.newTabSpec ("Tab One");
        mSpec.setContent (R.id.ClerkList);
        mSpec.setIndicator ("اسامی معاونان مدرسه");
        host.addTab (mSpec);

        // The TabHost's first child is expected to be a LinearLayout whose first child is the
        // TabWidget.
        final LinearLayout linear = (LinearLayout) host.getChildAt (0);
        TabWidget tw = (TabWidget) linear.getChildAt (0);
        // Restyling runs only above KITKAT. It assumes each tab indicator is a LinearLayout whose
        // second child is the title TextView. If the layout is different, the cast or null access
        // throws, the exception is ignored, and the default tab style stays.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            try {
                LinearLayout tabLayout = (LinearLayout) tw.getChildAt (0);
                TextView tabHeader = (TextView) tabLayout.getChildAt (1);
                tabHeader.setTypeface (iransans);
                tabHeader.setTextColor (getResources ().getColor (R.color.Gray));
                tabHeader.setTextSize (13);
            } catch (Exception ignored) {
            }
        }

        TabHost.TabSpec mSpec2 = host.newTabSpec ("Tab Two");
        mSpec2.setContent (R.id.AddNewClerk);
        mSpec2.setIndicator ("ثبت معاون جدید");
        host.addTab (mSpec2);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            try {
                // The second tab's indicator sits at index 1 of the same TabWidget. It exists only
                // after mSpec2 has been added above.
                LinearLayout tabLayout2 = (LinearLayout) tw.getChildAt (1);
                TextView tabHeader2 = (TextView) tabLayout2.getChildAt (1);
                tabHeader2.setTypeface (iransans);
                tabHeader2.setTextColor (getResources ().getColor (R.color.Gray));
                tabHeader2.setTextSize (13);
            } catch (Exception ignored) {
            }
        }

        // The list is fetched only while a network is connected. Otherwise a non-cancelable dialog
        // offers a retry, and it closes only once a later check passes and the fetch has started.
        if (internetConnectionAvailable (5)) {
            new ClerkList ().execute ();
        } else {
            final Dialog dialog = new Dialog (getActivity ());
            dialog.setCanceledOnTouchOutside (false);
            dialog.setCancelable (false);
            dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
            dialog.setContentView (R.layout.custom_dialog);
            TextView contentText = dialog.findViewById (R.id.txt_content);
            TextView titleText = dialog.findViewById (R.id.txt_title);
            contentText.setTypeface (iransans);
            titleText.setTypeface (iransans);
            Button retryBtn = dialog.findViewById (R.id.btn_refresh);
            retryBtn.setTypeface (iransans);
            // When the retry check still finds no connection, the click does nothing and the
            // dialog stays open.
            retryBtn.setOnClickListener (view1 -> {
                if (internetConnectionAvailable (5)) {
                    new ClerkList ().execute ();
                    if (dialog.isShowing ())
                        dialog.dismiss ();
                }
            });
            // The dialog is shown only if the fragment is not already being removed.
            if (!isRemoving ()) {
                dialog.show ();
            }
        }

        return view;
    }

    /**
     * Asks the platform for the active network without waiting. No network, or one that is not
     * connected, gives false.
     */
    public boolean internetConnectionAvailable(int timeout) {
        // Returns false when there is no active network or it is not connected. The timeout
        // argument plays no part in the result.
        NetworkInfo network = ((ConnectivityManager) getActivity ().getSystemService (Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo ();
        return network != null && network.isConnected ();
    }

    // Method for showing custom toast
    private void MessageBox(final String msg, int timeoutLength) {
        // The custom toast layout is inflated against the activity's toast container view, then
        // its text view gets the font and the message.
        LayoutInflater inflater = getLayoutInflater ();
        View layout = inflater.inflate (R.layout.custom_toast,
                getActivity ().findViewById (R.id.custom_toast_layout_id));

        TextView text = layout.findViewById (R.id.text);
        text.setTypeface (iransans);
        text.setText (msg);

        // The toast sits at the bottom, raised 100 pixels. The caller passes Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG as the duration.
        Toast toast = new Toast (getActivity ().getBaseContext ());
        toast.setGravity (Gravity.BOTTOM, 0, 100);
        toast.setDuration (timeoutLength);
        toast.setView (layout);
        toast.show ();
    }

    @Override
    public void onDateSet(com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, hence the +1, and no parts are zero-padded. For
        // example, year 1370, monthOfYear 0 and day 5 give "1370/1/5".
        txtBirthday.setText (year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);
    }

    /**
     * Looks up one record by code and, on success, fills the name, mobile and birthday fields. It
     * shares progDailog with the list load.
     */
    private class RetrieveClerkInfo extends AsyncTask<String, Void, Void> {

        String CodeMeli;

        RetrieveClerkInfo(String CodeMeli) {
            this.CodeMeli = CodeMeli;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Clear any result left from an earlier request
            ClerkInfoResult = null;

            // The request carries the code, a fixed RoleID of "6" (the same value all three tasks
            // send) and the Security value.
            SoapObject request = new SoapObject ("http://schoolws.example/", "SelectOneClerk");

            PropertyInfo CodeMeliParam = new PropertyInfo ();
            CodeMeliParam.setName ("CodeMeli");
            CodeMeliParam.setValue (CodeMeli);
            request.addProperty (CodeMeliParam);

            PropertyInfo UserRoleParam = new PropertyInfo ();
            UserRoleParam.setName ("RoleID");
            UserRoleParam.setValue ("6");
            request.addProperty (UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo ();
            SecurityParam.setName ("Security");
            SecurityParam.setValue ("YOUR_SECURITY_KEY");
            request.addProperty (SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
            // dotNet mode makes ksoap2 serialise the envelope the way an ASP.NET .asmx service
            // expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject (request);

            HttpTransportSE se = new HttpTransportSE ("https://schoolws.example/webservice/kinderws.asmx");

            try {
                se.call ("http://schoolws.example/SelectOneClerk", envelope);
                // The response is expected to be a primitive string. Any other response type
                // throws ClassCastException, which the catch swallows, so the result field stays
                // null.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse ();
                ClerkInfoResult = response.toString ();

            } catch (Exception e) {
                e.printStackTrace ();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The fragment may have been detached while the request ran. Touching views or
            // resources then would fail, so nothing is done.
            if (!isAdded ())
                return;
            // Put data on the screen
            if (progDailog != null && progDailog.isShowing ())
                progDailog.dismiss ();

            // An empty or null result, from a failed call or an empty reply, shows the connection
            // toast. Non-empty text is parsed as a JSON object with NameFamily, Mobile and
            // BirthDay keys.
            if (!TextUtils.isEmpty (ClerkInfoResult)) {
                try {
                    JSONObject json_data = new JSONObject (ClerkInfoResult);

                    txtNameFamily.setText (json_data.getString ("NameFamily"));
                    txtMobile.setText (json_data.getString ("Mobile"));

                    // BirthDay arrives as yyyy-MM-dd. If it does not parse, the name and mobile
                    // are still filled but the birthday is left as it was.
                    SimpleDateFormat oldFormat = new SimpleDateFormat ("yyyy-MM-dd");
                    try {
                        Date BirthDay = oldFormat.parse(json_data.getString("BirthDay"));

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime (BirthDay);

                        // Calendar.MONTH is zero-based, and so is the month argument of the
                        // GregorianCalendar constructor, so the date passes through unchanged. The
                        // Gregorian date is then converted to a Jalali date.
                        JalaliCalendar jalaliDate = new JalaliCalendar (new GregorianCalendar(
                                calendar.get (Calendar.YEAR),
                                calendar.get (Calendar.MONTH),
                                calendar.get (Calendar.DATE)
                        ));
                        // Dashes in the Jalali date text are replaced with slashes to match the
                        // format that onDateSet writes.
                        txtBirthday.setText (jalaliDate.toString ().replace ("-", "/"));
                    } catch (ParseException e){
                        e.printStackTrace ();
                    }
                } catch (JSONException e) {
                    e.printStackTrace ();
                }
            } else {
                MessageBox ("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog is shown only if the fragment is not being removed. It is dismissed in
            // onPostExecute only if it is showing.
            if (!isRemoving ()) {
                progDailog.show ();
            }
        }
    }

    /**
     * Submits a new record built from the form values and the stored school and year IDs. On
     * success it clears the form and reloads the list.
     */
    private class AddNewClerk extends AsyncTask<String, Void, Void> {
        /**
         * The application context is captured on the main thread when the task is constructed, so
         * doInBackground can read SharedPreferences without touching the activity.
         */
        final Context context = getActivity ().getApplicationContext ();

        String CodeMelli;
        String Mobile;
        String NameFamil;
        String BirthDay;

        /**
         * The form values are copied when the task is created, so edits made after the click do
         * not change what is sent.
         */
        AddNewClerk(String BirthDay, String CodeMelli, String Mobile, String NameFamil) {
            this.BirthDay = BirthDay;
            this.CodeMelli = CodeMelli;
            this.Mobile = Mobile;
            this.NameFamil = NameFamil;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Clear any result left from an earlier request
            AddNewClerkResult = null;

            // request body
            SoapObject request = new SoapObject ("http://schoolws.example/", "AddClerk");

            // The IDs come from the "managerApplication" preferences. A missing key gives null,
            // which is sent as the property value.
            SharedPreferences prefs = context.getSharedPreferences ("managerApplication", Context.MODE_PRIVATE);

            PropertyInfo KindengardenIDParam = new PropertyInfo ();
            KindengardenIDParam.setName ("KindergartensID");
            KindengardenIDParam.setValue (prefs.getString ("idKindergarten", null));
            request.addProperty (KindengardenIDParam);

            PropertyInfo AcademicYearIDParam = new PropertyInfo ();
            AcademicYearIDParam.setName ("AcademicYearsID");
            AcademicYearIDParam.setValue (prefs.getString ("idAcademic", null));
            request.addProperty (AcademicYearIDParam);

            PropertyInfo GenderParam = new PropertyInfo();
            GenderParam.setName ("Gender");
            // Gender is read from the fragment field when the background step runs, not when the
            // task is created.
            GenderParam.setValue (Gender);
            request.addProperty (GenderParam);

            PropertyInfo BirthDayParam = new PropertyInfo ();
            BirthDayParam.setName ("BirthDay");
            BirthDayParam.setValue (BirthDay);
            request.addProperty (BirthDayParam);

            PropertyInfo CodeMelliParam = new PropertyInfo ();
            CodeMelliParam.setName ("CodeMelli");
            CodeMelliParam.setValue (CodeMelli);
            request.addProperty (CodeMelliParam);

            PropertyInfo MobileParam = new PropertyInfo ();
            MobileParam.setName ("Mobile");
            MobileParam.setValue (Mobile);
            request.addProperty (MobileParam);

            PropertyInfo NameFamilyParam = new PropertyInfo ();
            NameFamilyParam.setName ("NameFamily");
            NameFamilyParam.setValue (NameFamil);
            request.addProperty (NameFamilyParam);


            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName ("RoleID");
            UserRoleParam.setValue ("6");
            request.addProperty (UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName ("Security");
            SecurityParam.setValue ("YOUR_SECURITY_KEY");
            request.addProperty (SecurityParam);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject (request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE ("https://schoolws.example/webservice/kinderws.asmx");

            try {
                androidHttpTransport.call ("http://schoolws.example/AddClerk", envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse ();
                AddNewClerkResult = response.toString ();

            } catch (Exception e) {
                e.printStackTrace ();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isAdded ())
                return;
            // Put data on the screen
            if (progDailog2 != null && progDailog2.isShowing ())
                progDailog2.dismiss ();

            // A reply of "OK" means success. "Nothing" gets a fixed failure toast, any other
            // non-empty reply is shown to the user as-is, and an empty or null reply gets the
            // connection toast.
            if (!TextUtils.isEmpty (AddNewClerkResult)) {
                if (AddNewClerkResult.equals ("OK")) {
                    MessageBox ("معاون جدید با موفقیت ثبت شد", Toast.LENGTH_LONG);
                    txtBirthday.setText ("");
                    txtMobile.setText ("");
                    txtNameFamily.setText ("");
                    txtNationalCode.setText ("");
                    // The list is reloaded so the new record appears. This shows progDailog while
                    // it runs.
                    new ClerkList ().execute ();
                } else if (AddNewClerkResult.equals ("Nothing")) {
                    MessageBox ("مشکلی در ثبت معاون جدید پیش آمده است", Toast.LENGTH_LONG);
                } else {
                    MessageBox (AddNewClerkResult, Toast.LENGTH_LONG);
                }
            } else {
                MessageBox ("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }
        }

        @Override
        protected void onPreExecute() {
            if (!isRemoving ()) {
                progDailog2.show ();
            }
        }
    }

    /**
     * Loads all records for the stored school and year IDs and rebuilds the list rows.
     */
    private class ClerkList extends AsyncTask<String, Void, Void> {
        final Context context = getActivity ().getApplicationContext ();

        @Override
        protected Void doInBackground(String... params) {
            // Clear any result left from an earlier request
            clerkListResult = null;

            SoapObject request = new SoapObject ("http://schoolws.example/", "SelectClerk");

            SharedPreferences prefs = context.getSharedPreferences ("managerApplication", Context.MODE_PRIVATE);

            PropertyInfo KindengardenIDParam = new PropertyInfo ();
            // This operation's parameter names are KindengardenID and AcademicYearID, spelled
            // differently from the ones AddClerk sends. Each string must match what its own
            // operation expects.
            KindengardenIDParam.setName ("KindengardenID");
            KindengardenIDParam.setValue (prefs.getString ("idKindergarten", null));
            request.addProperty (KindengardenIDParam);

            PropertyInfo AcademicYearIDParam = new PropertyInfo ();
            AcademicYearIDParam.setName ("AcademicYearID");
            AcademicYearIDParam.setValue (prefs.getString ("idAcademic", null));
            request.addProperty (AcademicYearIDParam);

            PropertyInfo UserRoleParam = new PropertyInfo ();
            UserRoleParam.setName ("RoleID");
            UserRoleParam.setValue ("6");
            request.addProperty (UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo ();
            SecurityParam.setName ("Security");
            SecurityParam.setValue ("YOUR_SECURITY_KEY");
            request.addProperty (SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject (request);

            HttpTransportSE se = new HttpTransportSE ("https://schoolws.example/webservice/kinderws.asmx");

            try {
                se.call ("http://schoolws.example/SelectClerk", envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse ();
                clerkListResult = response.toString ();

            } catch (Exception e) {
                e.printStackTrace ();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isAdded ())
                return;
            // Put data on the screen
            if (progDailog != null && progDailog.isShowing ())
                progDailog.dismiss ();


            if (!TextUtils.isEmpty (clerkListResult)) {

                try {
                    JSONArray jArray = new JSONArray (clerkListResult);
                    // Only a non-empty array replaces the rows. An empty array just shows the
                    // no-result text, and a JSON error changes nothing on screen.
                    if (jArray.length () > 0) {

                        // Old rows are removed first, so a reload after a submit does not
                        // duplicate entries.
                        clerkItems.removeAllViews ();

                        for (int i = 0; i < jArray.length (); i++) {
                            final JSONObject json_data = jArray.getJSONObject (i);

                            // Each row is inflated without a parent, and its layout params are
                            // applied when addView attaches it to clerkItems.
                            View mylinear = getLayoutInflater ().inflate (R.layout.custom_clerk_item, null);

                            TextView txt = mylinear.findViewById (R.id.clerkName);
                            txt.setText (json_data.getString ("NameFamily"));
                            txt.setTypeface (iransans);

                            // json_data is final per iteration, so each row's click reads its own
                            // record's ID when tapped.
                            mylinear.setOnClickListener (view -> {
                                try {
                                    Bundle args = new Bundle();
                                    args.putString ("ClerkID", json_data.getString("ID"));
                                    EditClerk editClerk = new EditClerk();
                                    editClerk.setArguments(args);

                                    FragmentManager fragManager = getActivity().getSupportFragmentManager();
                                    FragmentTransaction fragTransaction = fragManager.beginTransaction();
                                    fragTransaction.setCustomAnimations(R.anim.left_to_right, R.anim.right_to_left);
                                    // EditClerk replaces the content of the activity's maincontent
                                    // container with the slide animations. Adding it to the back
                                    // stack lets the return button or Back come back to this list.
                                    fragTransaction.replace(R.id.maincontent, editClerk, editClerk.getTag());
                                    fragTransaction.addToBackStack(null);
                                    fragTransaction.commit();
                                } catch (JSONException e) {
                                    e.printStackTrace ();
                                }
                            });

                            clerkItems.addView (mylinear);
                        }
                        // The no-result text is hidden only after at least one row has been added.
                        noResult.setVisibility (View.GONE);
                    } else {
                        // No data available
                        noResult.setVisibility (View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace ();
                }
            } else {
                MessageBox ("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }
        }

        @Override
        protected void onPreExecute() {
            if (!isRemoving ()) {
                progDailog.show ();
            }
        }
    }
}
