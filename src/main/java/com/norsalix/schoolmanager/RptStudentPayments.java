/*
 * Shows a student payment report in a fragment, with rows fetched from a SOAP web service.
 * onCreateView styles the static views, loads scaled background images with Glide and starts a
 * spinning image. It then either starts RetrieveList or, when no network is connected, shows a
 * modal retry dialog. RetrieveList shows the progress dialog, calls the service off the UI thread
 * and stores the raw reply in the shared field ItemsResult. Back on the UI thread it parses that
 * reply as a JSON array and inflates one row per element into RptItems, shows noResult for an
 * empty array, or shows a toast when the reply is empty.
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

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.text.NumberFormat;
import java.util.Locale;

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
 * The fields are assigned in onCreateView and later read by RetrieveList's callbacks. The task is
 * started only at the end of onCreateView, after every field it reads has been set.
 */
public class RptStudentPayments extends Fragment {

    /**
     * iransans styles headings, labels and dialogs, while iransansfa is applied only to the values
     * in each report row.
     */
    Typeface iransans,iransansfa;
    private ProgressDialog progDailog;
    /**
     * Holds the raw response text; doInBackground writes it and onPostExecute reads it. It stays
     * null when the call throws.
     */
    private String ItemsResult;
    private LinearLayout RptItems;
    TextView noResult;
    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_rpt_student_payments, container, false);
        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");

        // The dialog is configured here but shown only in RetrieveList.onPreExecute and dismissed
        // in onPostExecute.
        progDailog = new ProgressDialog(getActivity() , R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);


        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        // The span covers the whole message, from 0 to its length, so the entire progress text is
        // drawn in byekan.
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        //Display size
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        final LinearLayout mainContent  = (LinearLayout) view.findViewById(R.id.mainContent);
        // The height is derived from the screen width: a width of 1080 gives 1080 / 0.5833333 ≈
        // 1851.43, which rounds to 1851.
        int height = (int) Math.round((width / 0.5833333));
        // Glide decodes the bitmap at the overridden size. The callback then wraps it in a
        // BitmapDrawable and sets it as mainContent's background instead of loading into an
        // ImageView.
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width, height))
                .into(new SimpleTarget<Bitmap>(){
                          @Override
                          public void onResourceReady(Bitmap resource,Transition<? super Bitmap> transition) {
                              @SuppressWarnings("deprecation") Drawable background = new BitmapDrawable(getResources(),resource);
                              //Set background to your layout element here
                              mainContent.setBackground(background);
                          }
                      }
                );
        ImageView top_border = (ImageView) view.findViewById(R.id.top_border);
        // With the same 1080 width, 1080 / 13.85167 ≈ 77.97, which rounds to a border height of 78
        // pixels.
        int heightTopBorder = (int) Math.round((width / 13.85167));
        Glide.with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions().override(width, heightTopBorder))
                .into(top_border);

        RptItems = (LinearLayout) view.findViewById(R.id.reportItems);
        noResult = (TextView) view.findViewById(R.id.noResult);
        noResult.setTypeface(iransans);

        TextView lblNameFamily = (TextView) view.findViewById(R.id.lblNameFamily);
        TextView lblPaymentDate = (TextView) view.findViewById(R.id.lblPaymentDate);
        TextView lblPaymentCost = (TextView) view.findViewById(R.id.lblPaymentCost);

        lblNameFamily.setTypeface(iransans);
        lblPaymentDate.setTypeface(iransans);
        lblPaymentCost.setTypeface(iransans);

        //Endless rotation of the flower image
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The image turns 0 to 180 degrees about its centre every 3000 ms and restarts forever.
        // With the linear interpolator the speed stays constant.
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView flower = (ImageView) view.findViewById(R.id.flower);

        flower.startAnimation(rotate);

        //TextView Title
        TextView titleTxt = (TextView) view.findViewById(R.id.titleTxt);
        titleTxt.setTypeface(iransans);

        TextView reportTitle = (TextView) view.findViewById(R.id.reportTitle);
        reportTitle.setTypeface(iransans);

        //Button Return Fragment
        ImageButton imgBtn = (ImageButton) view.findViewById(R.id.btnReturn);

        // The return button pops the back stack only when it has entries; otherwise the click does
        // nothing.
        imgBtn.setOnClickListener(v -> {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // The fetch starts only when a connected active network exists. Otherwise the dialog can't
        // be closed by touching outside it or by pressing back, so the refresh button is the only
        // way on.
        if (internetConnectionAvailable(5)){
            new RetrieveList().execute();
        } else {
            final Dialog dialog = new Dialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);
            TextView text = (TextView) dialog.findViewById(R.id.txt_content);
            TextView title = (TextView) dialog.findViewById(R.id.txt_title);

            text.setTypeface(iransans);
            title.setTypeface(iransans);

            Button refresh = (Button) dialog.findViewById(R.id.btn_refresh);
            refresh.setTypeface(iransans);

            // While still offline a click leaves the dialog open. Once connected, the task is
            // started first and the dialog is dismissed afterwards.
            refresh.setOnClickListener(v -> {
                if (internetConnectionAvailable(5)) {
                    new RetrieveList().execute();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            // The dialog isn't shown if the fragment is already being removed.
            if (!(isRemoving())) dialog.show();
        }

        return view;
    }

    /**
     * Returns true only when an active network is reported and it is connected. It returns false
     * when no active network exists.
     */
    public boolean internetConnectionAvailable(int timeOut) {
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Shows a long custom toast near the bottom of the screen. onPostExecute calls this whenever
     * the reply is null or empty, so a failed service call also shows it, not only a lost
     * connection.
     */
    private void MessageBox() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText("ارتباط شما با اینترنت قطع شده است");
        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * AsyncTask order: onPreExecute shows progress on the UI thread, doInBackground performs the
     * SOAP call, and onPostExecute builds the rows on the UI thread.
     */
    private class RetrieveList extends AsyncTask<String, Void, Void> {
        /**
         * This is captured when the task is constructed, so the fragment must be attached at that
         * point. The application context lets doInBackground read preferences without touching the
         * activity.
         */
        final Context context = getActivity().getApplicationContext();

        @Override
        protected Void doInBackground(String... params) {
            // Resetting the field first means a thrown call leaves it null, which onPostExecute
            // handles as an empty reply.
            ItemsResult = null;

            SoapObject request = new SoapObject("http://school-service.example/", "SelectSchoolStudentPaymentReport");

            // The IDs come from the "managerApplication" preferences; a missing key sends null as
            // the property value.
            SharedPreferences sharedPrefs = context.getSharedPreferences("managerApplication",
                    Context.MODE_PRIVATE);

            //Argument1
            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(sharedPrefs.getString("idKindergarten", null));
            request.addProperty(KindergartenIDParam);

            //Argument2
            PropertyInfo AcademicYearIDParam = new PropertyInfo();
            AcademicYearIDParam.setName("AcademicYearID");
            AcademicYearIDParam.setValue(sharedPrefs.getString("idAcademic", null));
            request.addProperty(AcademicYearIDParam);

            //Argument3
            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("6");
            request.addProperty(RoleIDParam);

            //Argument4
            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            // The envelope uses SOAP 1.1 with dotNet enabled, which makes ksoap2 use the
            // namespace-qualified parameter style that ASMX services expect.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE httpTransport = new HttpTransportSE("https://school-service.example/webservice/kinderws.asmx");

            try {

                // The reply is expected as a primitive string. Any exception, including a failed
                // cast of a complex response, is caught and printed, leaving ItemsResult null.
                httpTransport.call("http://school-service.example/SelectSchoolStudentPaymentReport", envelope);
                SoapPrimitive result;
                result = (SoapPrimitive)envelope.getResponse();
                ItemsResult = result.toString();

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // If the fragment was detached during the call, the method returns at once. This runs
            // before any use of getLayoutInflater or the views.
            if (!isAdded())
                return;
            if (progDailog != null && progDailog.isShowing()) {
                progDailog.dismiss();
            }
            // Any non-empty text is handed to the JSON parser, and malformed text ends in the
            // JSONException handler below.
            if (!TextUtils.isEmpty(ItemsResult)){
                try {
                    JSONArray jArray = new JSONArray(ItemsResult);

                    // Each element must have "Peyer", "Price" and "PaymentDate". A missing key
                    // throws JSONException, stopping the loop while keeping the rows already
                    // added.
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);
                            //Add layout dynamically
                            @SuppressLint("InflateParams") View child = getLayoutInflater().inflate(R.layout.custom_report_item, null);

                            TextView lblNameFamily = (TextView) child.findViewById(R.id.lblNameFamily);
                            TextView lblPaymentDate = (TextView) child.findViewById(R.id.lblPaymentDate);
                            TextView lblPaymentCost = (TextView) child.findViewById(R.id.lblPaymentCost);
                            lblNameFamily.setTypeface(iransansfa);
                            lblPaymentCost.setTypeface(iransansfa);
                            lblPaymentDate.setTypeface(iransansfa);

                            lblNameFamily.setText(json_data.getString("Peyer"));
                            // Price is parsed as a double and formatted with US digit grouping.
                            // For example, "1500000" becomes "1,500,000" and "1234.5" becomes
                            // "1,234.5".
                            lblPaymentCost.setText(NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(json_data.getString("Price"))));
                            lblPaymentDate.setText(json_data.getString("PaymentDate"));

                            RptItems.addView(child);
                        }
                        // noResult is hidden only after at least one row has been added; an empty
                        // array makes it visible instead.
                        noResult.setVisibility(View.GONE);
                    }else{
                        noResult.setVisibility(View.VISIBLE);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else{
                MessageBox();
            }
        }
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the call. The progress dialog is skipped if the
            // fragment is being removed.
            if (!(isRemoving())) progDailog.show();
        }
    }
}
