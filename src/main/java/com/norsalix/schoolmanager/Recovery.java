/*
 * Lets a user request password recovery by sending an eleven-digit mobile number that starts with
 * 09 to a SOAP web service. onCreate builds the screen: fonts, a progress dialog, a background
 * sized to the screen width, a collapsing toolbar whose title appears only when fully collapsed,
 * and input checks. The recovery button runs three checks and then starts AsyncCallWS. Its
 * onPreExecute shows the shared progress dialog, doInBackground makes the call and stores the
 * reply in the activity field recoveryResult, and onPostExecute closes the dialog and turns that
 * reply into a toast shown through MessageBox.
 */
package com.norsalix.schoolmanager;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Recovery extends AppCompatActivity {
    CollapsingToolbarLayout collapsingToolbarLayout;
    EditText Mobile;
    Button btnReturn;
    Button btnRecovery;
    TextView lblTitle;
    Typeface iransans,iransansfa;

    /**
     * Shared with AsyncCallWS: onPreExecute shows it and onPostExecute dismisses it.
     */
    private ProgressDialog progDailog;
    /**
     * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread;
     * null or empty means no usable reply arrived.
     */
    String recoveryResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        progDailog = new ProgressDialog(this,R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);

        Typeface byekan = Typeface.createFromAsset(getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt =new SpannableString("در حال بررسی اطلاعات...");
        // Applies the byekan font to the whole message, from index 0 to its length.
        ProgressTxt.setSpan(new CustomTypefaceSpan("" , byekan), 0 , ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Together with setCanceledOnTouchOutside(false), this keeps the user from closing the
        // dialog while a call runs, so only onPostExecute closes it.
        progDailog.setCancelable(false);

        iransans = Typeface.createFromAsset(getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getAssets(), "fonts/iransansfa.ttf");

        lblTitle = (TextView) findViewById(R.id.lbl_title);
        Mobile=(EditText)findViewById(R.id.text_mobile);
        btnReturn =(Button)findViewById(R.id.btnReturn);
        btnRecovery =(Button)findViewById(R.id.btnRecovery);


        Mobile.setTypeface(iransansfa);
        lblTitle.setTypeface(iransans);
        lblTitle.setTypeface(iransans);
        btnReturn.setTypeface(iransans);
        btnRecovery.setTypeface(iransans);


        final LinearLayout mainContent=(LinearLayout)findViewById(R.id.mainContent);

        // Background is scaled to the screen width with a fixed aspect ratio
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int device_width = dm.widthPixels;
        // For example, a width of 1080 gives 1080 / 0.5833333 ≈ 1851.43, which rounds to a height
        // of 1851 pixels.
        int device_height= (int)Math.round( device_width/0.5833333);


        // Glide decodes the image down to the override size and hands the bitmap to the target,
        // which wraps it as a drawable; mainContent is final so this anonymous target can capture
        // it.
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions()
                        .override(device_width,device_height))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,
                                                @Nullable Transition<? super Bitmap> transition) {
                        Drawable background =new BitmapDrawable(getResources(), resource);

                        mainContent.setBackground(background);
                    }
                });

        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);

        collapsingToolbarLayout.setCollapsedTitleTypeface(iransans);
        // A single space keeps the expanded bar free of title text until the listener below shows
        // the real title.
        collapsingToolbarLayout.setTitle(" ");


        AppBarLayout appBar = (AppBarLayout) findViewById(R.id.app_bar);

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // These two fields keep their values across calls because they belong to this one
            // listener instance.
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is read on the first offset change rather than earlier, and
                // then cached for later calls.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded to minus the scroll range when fully
                // collapsed. With a range of 300 and an offset of -300 the sum is 0, so the title
                // is shown.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle("بازیابی رمز ورود به برنامه");
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbarLayout.setTitle(" ");
                    isShow = false;
                }
            }
        });

        Mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check runs only once the text is exactly 11 characters long, so
                // substring(0,2) always has two characters to read.
                if(s.length()==11){
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput hides the keyboard if it is shown and shows it if it is hidden.
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                    if(Mobile.getText().toString().substring(0,2).equals("09") == false)
                    {
                        MessageBox("لطفاً شماره موبایل را صحیح و کامل وارد کنید",Toast.LENGTH_LONG);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // All three checks must pass before any network work starts: length 11, a "09" prefix, and
        // a connected network.
        btnRecovery.setOnClickListener(view ->  {
            if(Mobile.getText().length() == 11){
                if(Mobile.getText().toString().startsWith("09"))
                {
                    if (internetConnectionAvailable(5))
                    {
                        // Each click builds a new task, because one AsyncTask instance can be
                        // executed only once; the number goes in through the constructor.
                        new AsyncCallWS(Mobile.getText().toString()).execute();
                    }
                    else
                    {
                        MessageBox("ارتباط شما با اینترنت برقرار نیست",Toast.LENGTH_SHORT);
                    }
                }
                else
                {
                    MessageBox("لطفاً موبایل را کامل و صحیح وارد کنید",Toast.LENGTH_SHORT);
                }
            }
            else
            {
                MessageBox("لطفاً ابتدا اطلاعات را تکمیل کنید",Toast.LENGTH_SHORT);
            }
        });

        // Closes this screen and returns to whatever activity is below it in the back stack.
        btnReturn.setOnClickListener(view ->  {
            finish();
        });
    }

    // Treats the connection as available if the platform reports an active, connected network
    public boolean internetConnectionAvailable(int timeOut) {
        // getActiveNetworkInfo returns null when there is no default network, and the null check
        // covers that case. The result reflects the device's connection state, not whether the
        // service itself can be reached.
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Builds a toast with a custom view so that the message uses the iransans font; it appears at
     * the bottom, offset 100 pixels upward.
     */
    private void MessageBox(String msg, int duration)
    {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout_id));
        // set a message
        TextView text = layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(msg);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    /**
     * The execute parameters go unused; the number travels in the mobileNumber field set by the
     * constructor.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Void> {

        String mobileNumber;

        AsyncCallWS(String Mobile)
        {
            this.mobileNumber =Mobile;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Clearing the result first means a reply from an earlier run can't be shown if this
            // call fails.
            recoveryResult = null;
            String SOAP_ACTION = "http://school-service.example/PasswordRecoveryManager";
            String METHOD_NAME = "PasswordRecoveryManager";
            String NAMESPACE = "http://school-service.example/";
            // The request carries three properties in this order: Mobile with the entered number,
            // RoleID with a fixed value, and Security with a fixed value.
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo MobileParam = new PropertyInfo();
            MobileParam.setName("Mobile");
            MobileParam.setValue(mobileNumber);
            request.addProperty(MobileParam);

            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("6");
            request.addProperty(RoleIDParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_TOKEN_PLACEHOLDER");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            // Makes ksoap2 serialize the envelope in the form that .NET ASMX services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            String URL = "https://school-service.example/webservice/kinderws.asmx";
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            SoapPrimitive response ;
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // A fault or a non-primitive response throws here. The catch then leaves
                // recoveryResult null, which onPostExecute reports as a lost connection.
                response = (SoapPrimitive) envelope.getResponse();
                // The service's reply is a single string such as "Error" or "NotFound", or some
                // other value that means success.
                recoveryResult = response.toString();
            } catch (Exception e) {

                // The exception is only printed, so recoveryResult stays null and the UI reports a
                // lost connection.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismisses only when the dialog is actually showing, since onPreExecute skips showing
            // it while the activity is finishing.
            if (progDailog != null && progDailog.isShowing()) {
                progDailog.dismiss();
            }

            // An empty or null result and the reply "Error" both show the lost-connection message,
            // and "NotFound" shows the invalid-number message. Any other non-empty reply counts as
            // success: the input is cleared and the user is told the password was sent by SMS.
            if(!TextUtils.isEmpty(recoveryResult)) {
                if(recoveryResult.equals("Error")) {
                    MessageBox("ارتباط شما با اینترنت قطع شده است",Toast.LENGTH_LONG);
                }
                else{
                    if(recoveryResult.equals("NotFound")) {
                        MessageBox("شماره موبایل وارد شده معتبر نیست",Toast.LENGTH_LONG);
                    }
                    else{
                        Mobile.setText("");
                        MessageBox("رمز ورود به شماره موبایل شما ارسال شد",Toast.LENGTH_LONG);
                    }
                }
            }
            else {
                MessageBox("ارتباط شما با اینترنت قطع شده است",Toast.LENGTH_LONG);
            }
        }

        @Override
        protected void onPreExecute() {

            // Showing a dialog for an activity that is already closing would attach a window to a
            // dying activity, so it is skipped in that case.
            if (!isFinishing()) {
                progDailog.show();
            }
        }
    }

}
