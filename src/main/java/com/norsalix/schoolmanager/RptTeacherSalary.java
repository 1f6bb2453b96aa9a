/*
 * Shows a report of teacher salary payments fetched from a SOAP web service and lists one row per
 * payment. onCreateView styles the screen, loads scaled background images and starts the
 * RetrieveList task when a network is connected; otherwise it shows a blocking dialog whose retry
 * button starts the task. RetrieveList reads the kindergarten and academic-year ids from shared
 * preferences in the background and stores the raw reply in ItemsResult. onPostExecute then turns
 * that JSON array into rows, or shows the toast from MessageBox when the reply is empty or null.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class RptTeacherSalary extends Fragment {

    /**
     * Container that each payment row is appended to; rows are only ever added here, never
     * removed.
     */
    private LinearLayout RptItems;
    TextView noResult;
    /**
     * Written by RetrieveList on the worker thread and read in onPostExecute after it; it stays
     * null when the call fails.
     */
    private String ItemsResult;
    Typeface iransans;
    Typeface iransansfa;
    /**
     * Created in onCreateView, shown in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog progDailog;

    public RptTeacherSalary() {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_rpt_teacher_salary, container, false);
        // Both fonts are kept in fields because RetrieveList and MessageBox reuse them after
        // onCreateView returns.
        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");
        // Neither touching outside nor back cancels the dialog, so it stays up until onPostExecute
        // dismisses it.
        progDailog = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(),"fonts/byekan.ttf");
        // The span applies byekan to the whole message, from index 0 to its length.
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        ProgressTxt.setSpan (new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);
        // Screen width in pixels, used to size both images so they fit the display exactly.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;

        final LinearLayout mainContent = (LinearLayout) view.findViewById(R.id.mainContent);

        // Height keeps the background's aspect ratio; for a 1080 px wide screen, 1080 / 0.5833333
        // ≈ 1851.43, rounded to 1851.
        int newHeight = (int) Math.round(width / 0.5833333);
        Glide
                .with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width, newHeight))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The bitmap arrives asynchronously, so the background is set here instead
                        // of by Glide directly.
                        BitmapDrawable background = new BitmapDrawable( getResources(), resource);
                        mainContent.setBackground(background);
                    }
                });
        final ImageView topBorder = (ImageView) view.findViewById(R.id.top_border);
        // Same aspect-ratio scaling for the top strip; 1080 / 13.85167 ≈ 77.97, rounded to 78 px.
        int newHeightT = (int) Math.round(width / 13.85167);
        Glide
                .with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions().override(width,newHeightT))
                .into(topBorder);

        RptItems = (LinearLayout) view.findViewById(R.id.reportItems);
        noResult = (TextView) view.findViewById(R.id.noResult);
        noResult.setTypeface(iransans);
        TextView lblNameFamily = (TextView) view.findViewById(R.id.lblNameFamily);
        TextView lblPaymentDate = (TextView) view.findViewById(R.id.lblPaymentDate);
        TextView lblPaymentCost = (TextView) view.findViewById(R.id.lblPaymentCost);

        lblNameFamily.setTypeface(iransans);
        lblPaymentDate.setTypeface(iransans);
        lblPaymentCost.setTypeface(iransans);

        //RotateAnimation
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Turns half a circle about its centre every 3000 ms, repeating forever at constant speed
        // because of the linear interpolator.
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView image=(ImageView)view.findViewById(R.id.flower);

        image.startAnimation(rotate);

        TextView titleTxt = (TextView) view.findViewById(R.id.titleTxt);
        titleTxt.setTypeface(iransans);
        TextView reportTitle = (TextView) view.findViewById(R.id.reportTitle);
        reportTitle.setTypeface(iransans);

        //Return Button
        ImageButton imgBtn = (ImageButton) view.findViewById(R.id.btnReturn);
        imgBtn.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View btnView) {
                        // Pops only when the back stack has an entry, so an empty stack leaves the
                        // screen in place.
                        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                }
        );

        //Retrive Report Items
        if(internetConnectionAvailable(5)) {
            // The request starts only after a connected network is found; the other branch waits
            // for the user to retry.
            new RetrieveList().execute();
        }else
        {
            // The dialog cannot be cancelled by touch or back, so the retry button is the only way
            // out of it.
            final Dialog dialog = new Dialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);
            TextView contentText = (TextView) dialog.findViewById(R.id.txt_content);
            TextView titleText = (TextView) dialog.findViewById(R.id.txt_title);
            contentText.setTypeface(iransans);
            titleText.setTypeface(iransans);
            Button retryBtn = (Button)dialog.findViewById(R.id.btn_refresh);
            retryBtn.setTypeface(iransans);
            retryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed only once a connection exists; otherwise it stays
                    // open for another try.
                    if(internetConnectionAvailable(5)) {
                        new RetrieveList().execute();
                        if (dialog.isShowing())
                            dialog.dismiss();
                    }
                }
            });
            // Skips showing the dialog when the fragment is already being removed.
            if(!isRemoving()) {
                dialog.show();
            }
        }
        return view;
    }

    /**
     * Answers from the active network's connected state alone; a null active network counts as
     * offline.
     */
    public boolean internetConnectionAvailable(int timeOut) {
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
    /**
     * Shows a long toast near the bottom, 100 px up, using the custom layout and the iransans
     * font.
     */
    private void MessageBox() {
        // Get the Layout Inflater
        LayoutInflater inflater = getLayoutInflater();

        //Inflate the layout into a view and configure its text view
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText("ارتباط شما با اینترنت قطع شده است");

        //Show the toast
        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();

    }

    /**
     * Runs the SOAP call off the main thread and builds the rows on it; the params passed to
     * execute are not read.
     */
    private class RetrieveList extends AsyncTask<String, Void, Void> {
        /**
         * Captured when the task is constructed on the main thread, so the background step does
         * not call getActivity.
         */
        final Context context = getActivity().getApplicationContext();

        @Override
        protected Void doInBackground(String... params) {
            // Reset first so an exception during the call leaves null and onPostExecute takes the
            // MessageBox branch.
            ItemsResult = null;
            SoapObject request = new SoapObject("http://appservice.example/", "SelectAllSchoolTeacherPayment");
            SharedPreferences preferences = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);

            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            // Both ids come from the "managerApplication" preferences and are sent as null if they
            // were never stored.
            KindergartenIDParam.setValue(preferences.getString("idKindergarten", null));
            request.addProperty(KindergartenIDParam);
            PropertyInfo AcademicyearIDParam = new PropertyInfo();
            AcademicyearIDParam.setName("AcademicyearID");
            AcademicyearIDParam.setValue(preferences.getString("idAcademic", null));
            request.addProperty(AcademicyearIDParam);

            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("6");
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("YOUR_SECURITY_KEY");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Sets ksoap2 to the .NET-style encoding that an .asmx service expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE transport = new HttpTransportSE("https://appservice.example/webservice/kinderws.asmx");
            try {
                transport.call("http://appservice.example/SelectAllSchoolTeacherPayment", envelope);
                // The reply is taken as a single primitive whose text is parsed as a JSON array in
                // onPostExecute.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

                ItemsResult = response.toString();
            } catch (Exception e) {

                // Any failure, including network errors or a non-primitive reply, is only logged
                // here.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Stops when the fragment is no longer attached, since the inflater and views below
            // need it.
            if (!isAdded())
                return;
            if (progDailog != null && progDailog.isShowing()) {
                progDailog.dismiss();
            }
            // An empty or null reply shows the toast instead of rows, whatever made the call fail.
            if(!TextUtils.isEmpty(ItemsResult)) {
                JSONArray jArray;
                try {
                    // Expects an array of objects, each holding Payer, Price and PaymentDate; a
                    // missing key throws JSONException and stops the loop.
                    jArray = new JSONArray(ItemsResult);
                    if(jArray.length()>0) {
                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject json_data = jArray.getJSONObject(i);
                            // Each payment gets a fresh row inflated from the same layout as the
                            // header labels.
                            View subView = getLayoutInflater().inflate(R.layout.custom_report_item, null);
                            TextView lblNameFamily = (TextView) subView.findViewById(R.id.lblNameFamily);
                            TextView lblPaymentDate = (TextView) subView.findViewById(R.id.lblPaymentDate);
                            TextView lblPaymentCost = (TextView) subView.findViewById(R.id.lblPaymentCost);

                            lblNameFamily.setTypeface(iransansfa);
                            lblPaymentCost.setTypeface(iransansfa);
                            lblPaymentDate.setTypeface(iransansfa);

                            lblNameFamily.setText(json_data.getString("Payer"));
                            String paymentPrice = json_data.getString("Price");
                            // Price must parse as a double and is grouped with US separators, so
                            // "1500000" shows as "1,500,000".
                            lblPaymentCost.setText(NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(paymentPrice)));
                            lblPaymentDate.setText(json_data.getString("PaymentDate"));

                                // Rows are appended, so running the task again adds the same
                                // payments a second time below the first.
                                RptItems.addView(subView);

                        }
                        // Reached only when at least one row was built; an empty array shows the
                        // no-result text instead.
                        noResult.setVisibility(View.GONE);
                    }else
                        noResult.setVisibility(View.VISIBLE);
                } catch (JSONException e1) {
                    // On a parse error the rows added before it stay, and the no-result text keeps
                    // its prior visibility.
                    e1.printStackTrace();
                }
            }else {
                MessageBox();
            }
        }
        @Override
        protected void onPreExecute() {
            // The progress dialog is skipped when the fragment is already being removed.
            if(!isRemoving()) {
                progDailog.show();
            }
        }
    }
}
