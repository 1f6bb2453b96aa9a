/*
 * Shows one kindergarten's teacher list for the academic year kept in preferences. The list comes
 * from a SOAP web service, and each teacher gets one inflated row. onCreateView styles the screen,
 * then either starts RetrieveList at once or, when no network is connected, shows a blocking
 * dialog whose retry button starts it later. RetrieveList runs the SOAP call off the main thread
 * and leaves the raw JSON text in the shared ItemsResult field. onPostExecute then parses that
 * text on the main thread to fill RptItems, or shows the noResult label or a toast.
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
import android.graphics.drawable.Drawable;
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class RptTeacherKindergarten extends Fragment {
    /**
     * Loaded in onCreateView; iransans styles headers, labels and dialogs, while iransansfa styles
     * the text of each data row.
     */
    Typeface iransans,iransansfa;
    TextView noResult;
    private LinearLayout RptItems;
    /**
     * Written by doInBackground and read by onPostExecute, which AsyncTask runs after the
     * background work, so the read sees the write; null means the last call failed.
     */
    private String ItemsResult;
    /**
     * Shared between onCreateView, which builds it, and RetrieveList, which shows it before the
     * call and dismisses it afterwards.
     */
    private ProgressDialog progDailog;

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rpt_teacher_kindergarten, container, false);
        
        // getActivity() is non-null here because onCreateView only runs while the fragment is
        // attached.
        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");

        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        
        final Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        // The span covers the message's full length, so every character of the progress text is
        // drawn in the byekan font.
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan),
                0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Neither the back key nor a touch outside can close the dialog, so only onPostExecute
        // dismisses it.
        progDailog.setCancelable(false);
        
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        final LinearLayout mainContent = view.findViewById(R.id.mainContent);
        // Keeps the background at the screen width with a fixed aspect ratio; a 1080-pixel-wide
        // screen gives 1080 / 0.5833333 ≈ 1851.4, rounded to 1851.
        int height = (int) Math.round(width / 0.5833333);

        // Decoding is asynchronous; the bitmap becomes the background only when onResourceReady
        // fires, and until then the layout's own background shows.
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width, height))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        Drawable background = new BitmapDrawable(getResources(), resource);
                        mainContent.setBackground(background);
                    }
                });

        ImageView topBorder = view.findViewById(R.id.top_border);
        // Same idea for the top border strip: 1080 / 13.85167 ≈ 77.97, so a 1080-pixel screen gets
        // a border 78 pixels tall.
        height = (int) Math.round(width / 13.85167);

        Glide.with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions().override(width, height))
                .into(topBorder);
        
        RptItems = view.findViewById(R.id.reportItems);
        
        noResult = view.findViewById(R.id.noResult);
        noResult.setTypeface(iransans);
        
        TextView lblNameFamily = view.findViewById(R.id.lblNameFamily);
        TextView lblPaymentDate = view.findViewById(R.id.lblPaymentDate);
        TextView lblPaymentCost = view.findViewById(R.id.lblPaymentCost);
        
        lblNameFamily.setTypeface(iransans);
        lblPaymentDate.setTypeface(iransans);
        lblPaymentCost.setTypeface(iransans);

        // Pivots on the image centre; each 3-second cycle turns half a circle at constant speed,
        // then restarts from 0.
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(RotateAnimation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());

        ImageView flower = view.findViewById(R.id.flower);
        flower.startAnimation(rotate);
        
        TextView titleTxt = view.findViewById(R.id.titleTxt);
        titleTxt.setTypeface(iransans);
        
        TextView reportTitle = view.findViewById(R.id.reportTitle);
        reportTitle.setTypeface(iransans);
        
        ImageButton imgBtn = view.findViewById(R.id.btnReturn);
        // The count check means a press on an empty back stack does nothing, rather than popping.
        imgBtn.setOnClickListener(backView -> {
            if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        
        // Connectivity is checked once, at creation. If a network is connected the fetch starts
        // now; otherwise the dialog below blocks the screen until a retry finds a connection.
        if(internetConnectionAvailable(5)){
            new RetrieveList().execute();
        }
        else
        {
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
            // While still offline, a press does nothing and the dialog stays open; it is dismissed
            // only after a new fetch has been started.
            retryBtn.setOnClickListener(v -> {
                if(internetConnectionAvailable(5)){
                    new RetrieveList().execute();

                    if(dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            // Avoids showing the dialog for a fragment already being removed.
            if(!isRemoving()){
                dialog.show();
            }
        }
        
        return view;
    }

    // Treats a connected network, as the platform reports it, as being online.
    public boolean internetConnectionAvailable(int timeOut) {
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo yields null when there is no default network, and the null check
        // turns that into false.
        return network != null && network.isConnected();
    }
    
    @SuppressLint("ShowToast")
    private void MessageBox() {
        LayoutInflater inflater = getLayoutInflater();
        
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.custom_toast,
                (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id));
        
        TextView text = layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText("ارتباط شما با اینترنت قطع شده است");
        
        Toast toast = new Toast(getActivity().getBaseContext());
        // Anchored to the bottom of the screen and lifted 100 pixels above it.
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
    
    /**
     * Takes no parameters and reports no progress; its result travels through the ItemsResult
     * field, not the return value.
     */
    private class RetrieveList extends AsyncTask<String, Void, Void> {
        /**
         * Evaluated when the task is constructed, in onCreateView or the retry click, while the
         * fragment is attached. The application context lets the preference read in the background
         * not depend on the activity.
         */
        final Context context = getActivity().getApplicationContext();

        @Override
        protected Void doInBackground(String... params) {
            // Cleared first so that a failure in this run cannot leave an earlier run's text for
            // onPostExecute to render.
            ItemsResult = null;
            
            SoapObject request = new SoapObject("http://schoolservice.example/", "SelectTeacherAcademinyear");
    
            SharedPreferences prefs = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);
            
            PropertyInfo KindenGardenIDParam = new PropertyInfo();
            KindenGardenIDParam.setName("KindenGardenID");
            // A missing preference sends null for this parameter; the request is still made.
            KindenGardenIDParam.setValue(prefs.getString("idKindergarten", null));
            request.addProperty(KindenGardenIDParam);
            
            PropertyInfo AcademicYearIDParam = new PropertyInfo();
            AcademicYearIDParam.setName("AcademicYearID");
            AcademicYearIDParam.setValue(prefs.getString("idAcademic", null));
            request.addProperty(AcademicYearIDParam);
    
            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("6");
            request.addProperty(UserRoleParam);
    
            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);
            
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 encode the request in the form ASP.NET services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            
            HttpTransportSE transport = new HttpTransportSE("https://schoolservice.example/webservice/service.asmx");
            
            // Network errors, SOAP faults, and a ClassCastException from a non-primitive response
            // all land in this catch. ItemsResult then stays null, which leads to the toast.
            try {
                transport.call("http://schoolservice.example/SelectTeacherAcademinyear", envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

                ItemsResult = response.toString();

            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            // If the fragment has been detached, its inflater and views can no longer be used, so
            // nothing is rendered.
            if (!isAdded()) {
                return;
            }
            if(progDailog != null && progDailog.isShowing()){
                progDailog.dismiss();
            }
            
            // TextUtils.isEmpty is true for both null and "", so a failed call and an empty reply
            // both take the toast branch.
            if (!TextUtils.isEmpty(ItemsResult)){
                try {
                    // Expects a top-level array of objects with NameFamily, CodeMelli and Mobile
                    // keys. A missing key throws JSONException and stops the loop; rows already
                    // added stay, and noResult keeps its current visibility.
                    JSONArray jArray = new JSONArray(ItemsResult);
                    
                    if (jArray.length() > 0) {
                    
                        for (int i = 0; i < jArray.length(); i++) {
            
                            JSONObject json_data = jArray.getJSONObject(i);
            
                            // Inflated with no parent, so the row's root layout parameters are
                            // dropped and addView gives it LinearLayout defaults.
                            View view = getLayoutInflater().inflate(R.layout.custom_report_item, null);
            
                            TextView lblNameFamily = view.findViewById(R.id.lblNameFamily);
                            TextView lblPaymentDate = view.findViewById(R.id.lblPaymentDate);
                            TextView lblPaymentCost = view.findViewById(R.id.lblPaymentCost);
            
                            lblNameFamily.setTypeface(iransansfa);
                            lblPaymentCost.setTypeface(iransansfa);
                            lblPaymentDate.setTypeface(iransansfa);
            
                            // The shared report item layout is reused: the payment columns hold national code and mobile.
                            lblNameFamily.setText(json_data.getString("NameFamily"));
                            lblPaymentCost.setText(json_data.getString("CodeMelli"));
                            lblPaymentDate.setText(json_data.getString("Mobile"));

                            // Rows are appended after whatever RptItems already holds; nothing
                            // clears it beforehand.
                            RptItems.addView(view);

                        }
                        
                        noResult.setVisibility(View.GONE);
                    }
                    else {
                        // Reached for a reply of "[]": the service answered, but with no teachers.
                        noResult.setVisibility(View.VISIBLE);
                    }
    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                MessageBox();
            }
        
        }
        
        @Override
        protected void onPreExecute() {
            // The spinner is skipped for a fragment being removed, but the fetch still runs.
            if (!isRemoving()) {
                progDailog.show();
            }
        }
    }
}
