/*
 * Runs the manager sign-in screen. It checks a 10-character national code and a password of at
 * least six characters, then sends them with the Firebase instance token to a SOAP login service
 * in a background AsyncTask, and acts on the reply. A JSON reply can open MainActivity, ask the
 * user to pick a school, or offer an update; the update is downloaded, checked against this app's
 * own signing certificates and handed to the package installer. The SharedPreferences store
 * "managerApplication" is the shared state: onCreate writes the token and the welcome flag and
 * fills the fields from it, and the login task reads the token and writes the credentials and IDs.
 */
package com.norsalix.schoolmanager;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Login extends AppCompatActivity
{
    EditText NationalCode, Password;
    TextView lblTitle;
    Button btnLogin, btnRecovery;
    /**
     * Reset and filled by AsyncCallWS.doInBackground on the worker thread, then read in its
     * onPostExecute; null there means the call threw or gave no value.
     */
    String loginResult;
    /**
     * Opened in onCreate. Every later read and write in this class, including the token listener
     * and both tasks, goes through this one instance.
     */
    SharedPreferences prefs;

    /**
     * progDailog covers the login call and progDailog2 the update download. Both are made
     * non-cancelable, so the spinner stays until the matching onPostExecute dismisses it.
     */
    private ProgressDialog progDailog, progDailog2;

    Typeface iransans, iransansfa;

    CollapsingToolbarLayout collapsingToolbarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Hides the status bar for the whole login window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        iransans = Typeface.createFromAsset(getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getAssets(), "fonts/iransansfa.ttf");

        prefs = getSharedPreferences("managerApplication", Context.MODE_PRIVATE);

        progDailog = new ProgressDialog(Login.this, R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        // The custom span covers the whole message, from 0 to its length, so the progress text is
        // drawn in this font.
        Typeface byekan = Typeface.createFromAsset(getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بررسی اطلاعات...");
        ProgressTxt.setSpan (new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        progDailog2 = new ProgressDialog(Login.this, R.style.ProgressDialogStyle);
        progDailog2.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt2 = new SpannableString("در حال دریافت نسخه جدید...");
        ProgressTxt2.setSpan (new CustomTypefaceSpan("", byekan), 0, ProgressTxt2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog2.setMessage(ProgressTxt2);
        progDailog2.setIndeterminate(false);
        progDailog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog2.setCancelable(false);

        // The token arrives asynchronously. If the user logs in before this listener fires, the
        // login request carries a Token property with no value.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(Login.this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                prefs.edit().putString("UserToken", instanceIdResult.getToken()).apply();
            }
        });

        // The flag defaults to true, so the welcome dialog appears on the first launch only. It is
        // cleared before the dialog is built, so it does not show again even if this launch ends
        // early.
        if (prefs.getBoolean("Welcome",  true))
        {
            prefs.edit().putBoolean("Welcome", false).apply();

            final Dialog dialog = new Dialog(Login.this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog_welcome);

            TextView contentText = (TextView) dialog.findViewById(R.id.txt_content);
            TextView titleText = (TextView) dialog.findViewById(R.id.txt_title);

            contentText.setTypeface(iransans);
            titleText.setTypeface(iransans);

            titleText.setText("به سامانه آینده‌ساز خوش آمدید");
            contentText.setText("ضمن تشکر جهت پیوستن به خانواده بزرگ آینده‌ساز، لازم به ذکر است جهت ورود به سامانه می‌توانید با وارد کردن کد ملی و شماره موبایل خود به عنوان رمز عبور از امکانات سامانه بهره‌مند شوید.");
            ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btn_close);
            btnClose.setOnClickListener(view -> {

                if (dialog.isShowing())
                    dialog.dismiss();

            });
            // Showing a dialog on a finishing activity fails because its window is going away, so
            // each dialog.show() in this class is guarded this way.
            if(!isFinishing())
                dialog.show();
        }

        lblTitle = (TextView) findViewById(R.id.lbl_title);
        NationalCode = (EditText) findViewById(R.id.text_nationalCode);
        Password = (EditText) findViewById(R.id.text_password);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnRecovery = (Button) findViewById(R.id.btnRecovery);

        NationalCode.setTypeface(iransansfa);
        Password.setTypeface(iransansfa);
        lblTitle.setTypeface(iransans);
        lblTitle.setTypeface(iransans);
        btnLogin.setTypeface(iransans);
        btnRecovery.setTypeface(iransans);

        // Fills in the credentials saved by the last login whose reply parsed as JSON.
        if (prefs.getString("userNationalCode", null) != null)
            NationalCode.setText(prefs.getString("userNationalCode", null));
        if (prefs.getString("userPassword", null) != null)
            Password.setText(prefs.getString("userPassword", null));

        final LinearLayout mainContent = (LinearLayout) findViewById(R.id.mainContent);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // Keeps the background at the drawable's aspect ratio. For example, a width of 1080 gives
        // 1080 / 0.5833333 ≈ 1851.4, which rounds to a height of 1851, and Glide decodes the
        // bitmap at that size.
        int height = (int) Math.round(width / .5833333);

        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width, height))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                        mainContent.setBackground(background);
                    }
                });

        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setCollapsedTitleTypeface(iransans);
        collapsingToolbarLayout.setTitle(" ");

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        // Shows the expanded-title text only when the app bar is fully collapsed, and a blank
        // title otherwise.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // -1 marks "not yet measured". The total scroll range is read once, on the first
                // offset callback, when the layout is known.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // When the bar is fully collapsed the offset equals minus the range. For example,
                // with a range of 300 and an offset of -300 the sum is 0, so the title is shown.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle("ورود به برنامه مدیر آینده‌ساز");
                    isShow = true;
                } else if(isShow) {
                    collapsingToolbarLayout.setTitle(" ");
                    isShow = false;
                }
            }
        });

        NationalCode.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Moves focus to the password field as soon as the code reaches 10 characters.
                if (s.length() == 10)
                    Password.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        btnLogin.setOnClickListener(view ->
        {
            // The national code must be exactly 10 characters and the password at least 6.
            // Anything else only shows the "complete the fields" toast.
            if (NationalCode.getText().length() == 10 && Password.getText().length()>5)
            {
                // The result depends only on the active network's connected state.
                boolean isConnect = internetConnectionAvailable(5);
                if (isConnect)
                {
                    new AsyncCallWS(NationalCode.getText().toString(), Password.getText().toString()).execute();
                }
                else
                {
                    // Offline case: shows a non-cancelable retry dialog instead of calling the
                    // service.
                    runOnUiThread(() -> {
                        final Dialog dialog = new Dialog(Login.this);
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

                        // Retry starts the login and closes the dialog only when a network is
                        // connected. Otherwise the dialog stays open for another try.
                        retryBtn.setOnClickListener(v -> {
                            boolean isConnect1 = internetConnectionAvailable(5);
                            if(isConnect1)
                            {
                                new AsyncCallWS(NationalCode.getText().toString(), Password.getText().toString()).execute();
                                if (dialog.isShowing())
                                    dialog.dismiss();
                            }
                        });
                        if(!isFinishing())
                            dialog.show();
                    });
                }
            }
            else
            {
                MessageBox("لطفاً ابتدا اطلاعات را تکمیل کنید", Toast.LENGTH_SHORT);
            }
        });

        btnRecovery.setOnClickListener(view ->
        {
            Intent intent = new Intent(Login.this, Recovery.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });

        // Asks for storage read access at start-up. When the platform says a rationale should be
        // shown, only the toast appears and no request is made on this launch.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                MessageBox("جهت ثبت عکس دسترسی به حافظه نیاز است", Toast.LENGTH_LONG);
            }
            else
            {
                // Request code 100 is the one that onRequestPermissionsResult checks.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
            }
        }

        NationalCode.requestFocus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 100: {
                // An empty grantResults array, as when the request is interrupted, is treated the
                // same as a denial.
                if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    MessageBox("دسترسی با موفقیت اعمال شد", Toast.LENGTH_LONG);
                else
                    MessageBox("جهت ثبت عکس دسترسی به حافظه نیاز است", Toast.LENGTH_LONG);
            }
        }
    }

    // Checks connectivity by asking the platform for an active, connected network
    public boolean internetConnectionAvailable(int timeOut)
    {
        // getActiveNetworkInfo returns null when no network is active, which yields false.
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Sends one login call off the UI thread. The credentials are captured in the constructor, so
     * execute() needs no parameters.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Void>
    {
        String CodeMeli, Pass;

        AsyncCallWS(String code, String password)
        {
            CodeMeli = code;
            Pass = password;
        }

        @Override
        protected void onPreExecute()
        {
            if(!isFinishing())
                progDailog.show();
        }

        @Override
        protected Void doInBackground(String... params)
        {
            // Cleared first so that a failed call leaves null rather than the reply from an
            // earlier attempt.
            loginResult = null;
            SoapObject request = new SoapObject("http://school-portal.example/", "LoginManager");
            PropertyInfo UsernameParam = new PropertyInfo();
            UsernameParam.setName("CodeMeli");
            UsernameParam.setValue(CodeMeli);
            request.addProperty(UsernameParam);
            PropertyInfo PasswordParam = new PropertyInfo();
            PasswordParam.setName("Password");
            PasswordParam.setValue(Pass);
            request.addProperty(PasswordParam);
            PropertyInfo isKinderParam = new PropertyInfo();
            isKinderParam.setName("isKinder");
            // isKinder and RoleID are sent as fixed strings on every call.
            isKinderParam.setValue("0");
            request.addProperty(isKinderParam);
            PropertyInfo TokenParam = new PropertyInfo();
            TokenParam.setName("Token");
            // Without a stored token, the Token property is added with no value.
            if (prefs.contains("UserToken"))
                TokenParam.setValue(prefs.getString("UserToken", null));
            request.addProperty(TokenParam);
            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("6");
            request.addProperty(RoleIDParam);
            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Sets ksoap2's .NET mode, which is needed for ASMX services so the parameters are
            // serialized in the form they expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE se = new HttpTransportSE("https://school-portal.example/webservice/portalws.asmx");

            try
            {
                se.call("http://school-portal.example/LoginManager", envelope);
                // The reply is expected as a single primitive. A complex reply fails the cast and
                // is caught below like any network error.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                loginResult = response.toString();
            }
            catch (Exception e)
            {
                // Every failure is swallowed here, so onPostExecute sees loginResult as null and
                // shows the connection message.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if (progDailog != null && progDailog.isShowing())
                progDailog.dismiss();

            // TextUtils.isEmpty also covers null. The fixed replies "Error", "NotValid" and
            // "Blocked" are handled before any JSON parsing; any other text must be a JSON object.
            if(!TextUtils.isEmpty(loginResult)&& loginResult!=null)
            {
                if (!loginResult.equals("Error"))
                {
                    if (!loginResult.equals("NotValid"))
                    {
                        if (!loginResult.equals("Blocked"))
                        {
                            try
                            {
                                // A text that is not JSON, or a missing key, throws JSONException.
                                // It is caught at the bottom of this block, and no message is
                                // shown.
                                final JSONObject jsonObject = new JSONObject(loginResult);

                                // The credentials are saved once the reply parses, before
                                // LoginResult is checked. So they are also saved for the update
                                // case and for unrecognised results.
                                prefs.edit().putString("userNationalCode", NationalCode.getText().toString()).apply();
                                prefs.edit().putString("userPassword", Password.getText().toString()).apply();

                                // The "NewUpdate" result blocks use of the app until the user
                                // updates: both cancel and close finish this activity.
                                if(jsonObject.getString("LoginResult").equals("NewUpdate"))
                                {
                                    final Dialog dialog = new Dialog(Login.this);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.custom_dialog_update);

                                    TextView contentText = (TextView) dialog.findViewById(R.id.txt_content);
                                    TextView titleText = (TextView) dialog.findViewById(R.id.txt_title);

                                    contentText.setTypeface(iransans);
                                    titleText.setTypeface(iransans);

                                    titleText.setText("ورژن جدید برنامه در دسترس است");
                                    contentText.setText("جهت استفاده از امکانات سامانه آینده‌ساز می‌بایست برنامه خود را بروزرسانی کنید. بدین وسیله امکانات جدیدی در اختیار شما دوست عزیز قرار خواهد گرفت.");

                                    Button acceptBtn = (Button) dialog.findViewById(R.id.acceptBtn);
                                    acceptBtn.setTypeface(iransans);
                                    // Accept starts the download but leaves this dialog open. The
                                    // install step later exits the process.
                                    acceptBtn.setOnClickListener(v -> {
                                        try
                                        {
                                            new UpdateApplication(jsonObject.getString("UpdateLink")).execute();
                                        }
                                        catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    });

                                    Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
                                    cancelBtn.setTypeface(iransans);
                                    cancelBtn.setOnClickListener(v -> {
                                        if (dialog.isShowing())
                                            dialog.dismiss();

                                        finish();
                                    });

                                    ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btn_close);
                                    btnClose.setOnClickListener(view -> {
                                        if (dialog.isShowing())
                                            dialog.dismiss();

                                        finish();
                                    });

                                    if(!isFinishing())
                                        dialog.show();
                                }
                                else
                                {
                                    // Result "1" is a direct login. The IDs are stored and
                                    // MainActivity replaces this screen.
                                    if (jsonObject.getString("LoginResult").equals("1"))
                                    {
                                        prefs.edit().putString("idManager", jsonObject.getString("ManagerID")).apply();
                                        prefs.edit().putString("idAcademic", jsonObject.getString("AcademicyearID")).apply();
                                        // In this branch, the KindergartenList value is stored
                                        // as-is as the school ID.
                                        prefs.edit().putString("idKindergarten", jsonObject.getString("KindergartenList")).apply();

                                        Intent mainIntent = new Intent(Login.this, MainActivity.class);
                                        // CLEAR_TOP together with finish() removes the login
                                        // screen from the back stack.
                                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(mainIntent);
                                        finish();
                                    }
                                    else
                                    {
                                        // Result "0" means the manager must choose a school. Any
                                        // other LoginResult value does nothing beyond saving the
                                        // credentials.
                                        if (jsonObject.getString("LoginResult").equals("0"))
                                        {
                                            // Here KindergartenList is itself a JSON array string,
                                            // with one object per school that carries KName and
                                            // ID.
                                            JSONArray jArray = new JSONArray(jsonObject.getString("KindergartenList"));

                                            final Dialog dialog = new Dialog(Login.this);
                                            dialog.setCanceledOnTouchOutside(false);
                                            dialog.setCancelable(false);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setContentView(R.layout.custom_dialog_kindergarten);

                                            TextView titleText = (TextView) dialog.findViewById(R.id.txt_title);
                                            titleText.setText("لطفاً مدرسه مورد نظر را انتخاب کنید");
                                            titleText.setTypeface(iransans);

                                            ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.btn_close);

                                            // Closing only dismisses the dialog, which leaves the
                                            // user on the login screen. The IDs saved below stay
                                            // stored.
                                            closeBtn.setOnClickListener(v -> {
                                                if (dialog.isShowing())
                                                    dialog.dismiss();
                                            });

                                            LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.kinergartens);

                                            // An empty array still shows the dialog, with no
                                            // school rows.
                                            if(jArray.length()>0)
                                            {
                                                for (int i=0; i < jArray.length(); i++)
                                                {
                                                    // Each row captures its own JSON object, so a tap
                                                    // stores that row's ID.
                                                    final JSONObject json_data = jArray.getJSONObject(i);
                                                    View child = getLayoutInflater().inflate(R.layout.custom_kindergarten_item, null);
                                                    TextView txt = (TextView) child.findViewById(R.id.kindergartenTitle);
                                                    txt.setTypeface(iransansfa, Typeface.BOLD);
                                                    txt.setText("مدرسه " + json_data.getString("KName"));

                                                    // Tapping a school overwrites idKindergarten with
                                                    // its ID, then opens MainActivity and finishes this
                                                    // screen.
                                                    child.setOnClickListener(view -> {
                                                        try
                                                        {
                                                            prefs.edit().putString("idKindergarten", json_data.getString("ID")).apply();

                                                            Intent mainIntent = new Intent(Login.this, MainActivity.class);
                                                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                                            if (dialog.isShowing())
                                                                dialog.dismiss();

                                                            startActivity(mainIntent);
                                                            finish();
                                                        }
                                                        catch (JSONException e)
                                                        {
                                                            e.printStackTrace();
                                                        }
                                                    });
                                                    linearLayout.addView(child);
                                                }
                                            }

                                            // The academic year and manager IDs are saved before
                                            // the user picks a school, so they are kept even if
                                            // the dialog is closed.
                                            prefs.edit().putString("idAcademic", jsonObject.getString("AcademicyearID")).apply();
                                            prefs.edit().putString("idManager", jsonObject.getString("ManagerID")).apply();

                                            if(!isFinishing())
                                                dialog.show();
                                        }
                                    }
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            // Reply "Blocked": shows the access-disabled message.
                            MessageBox("دسترسی شما به سامانه غیرفعال می باشد", Toast.LENGTH_LONG);
                        }
                    }
                    else
                    {
                        // Reply "NotValid": shows the wrong national code or password message.
                        MessageBox("کد ملی یا رمز عبور اشتباه است", Toast.LENGTH_LONG);
                    }
                }
                else
                {
                    // The "Error" reply shares the message used for a null or empty reply.
                    MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
                }
            }
            else
            {
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Downloads the update file into the public Downloads folder, checks it, then starts the
     * installer.
     */
    private class UpdateApplication extends AsyncTask<String, Void, Void>
    {
        String downloadUrl;
        String outputStr;

        UpdateApplication(String dlPath)
        {
            downloadUrl = dlPath;
        }

        @Override
        protected void onPreExecute()
        {
            if(!isFinishing())
                progDailog2.show();
        }

        @Override
        protected Void doInBackground(String... params)
        {
            try
            {
                // Uses the text after the last '/' as the file name. For example, "a/b/c.apk"
                // gives "c.apk".
                String filename = downloadUrl.substring( downloadUrl.lastIndexOf('/')+1, downloadUrl.length() );
                File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                file.mkdirs();
                File outputFile = new File(file, filename);
                // An older file with the same name is removed first, so the check below never
                // looks at a stale download.
                if(outputFile.exists())
                {
                    outputFile.delete();
                }
                // The path is recorded before copying, so a failed or partial download still
                // leaves a path for onPostExecute to check and delete.
                outputStr = String.valueOf(outputFile);
                // The two numbers are commons-io's connection and read timeouts in milliseconds,
                // about 11.5 days each.
                FileUtils.copyURLToFile (new URL(downloadUrl), new File(outputStr), 999999999, 999999999);
            }
            catch (Exception e)
            {
                // Failures are only logged. The signature check below then rejects the missing or
                // broken file.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if (progDailog2 != null && progDailog2.isShowing())
                progDailog2.dismiss();

            // A file that is missing, unreadable, or not this package with this app's signing
            // certificates is deleted, and the connection message is shown.
            if (outputStr == null || !isSignedLikeThisApp(new File(outputStr)))
            {
                if (outputStr != null)
                    new File(outputStr).delete();
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // From Android N on, the file is exposed through the app's FileProvider authority as a
            // content URI. Older versions use a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                intent.setDataAndType(FileProvider.getUriForFile(Login.this,"com.norsalix.schoolmanager.provider",new File(outputStr)), "application/vnd.android.package-archive");
            }
            else
            {
                intent.setDataAndType(Uri.fromFile(new File(outputStr)), "application/vnd.android.package-archive");
            }
            // NEW_TASK lets the installer run as its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Ends this app's process right after the installer is launched.
            System.exit(0);
        }
    }

    /**
     * Returns true only if the archive parses, names this app's package, and has the same set of
     * signing certificates as the installed app.
     */
    private boolean isSignedLikeThisApp(File apk)
    {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        // An unparseable file, or one with no signatures or another package name, fails here
        // before the installed app is queried.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName))
            return false;
        try
        {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0)
                return false;
            // The certificates are compared as sets, so their order does not matter, but every
            // certificate must match on both sides.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // If this package cannot be found, the check fails.
            return false;
        }
    }

    /**
     * Shows a toast with the custom layout and the app font. The duration is passed through as
     * Toast.LENGTH_SHORT or LENGTH_LONG.
     */
    private void MessageBox(String msg, int duration)
    {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout_id));

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(msg);

        Toast toast = new Toast(getApplicationContext());
        // Places the toast at the bottom, raised 100 pixels.
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }
}
