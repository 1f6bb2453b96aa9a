/*
 * A fragment that fetches unpaid payment records from a SOAP web service and lists them.
 * onCreateView styles the static views, loads screen-scaled images, and checks the network. If a
 * network is up it starts RetrieveList; if not, it shows a retry dialog that cannot be cancelled.
 * RetrieveList shows a progress dialog, then on a background thread sends the kindergarten and
 * academic-year IDs from SharedPreferences. The raw response is kept in the field ItemsResult,
 * which onPostExecute parses into one inflated row per JSON object. If the result is null or
 * empty, it shows a toast instead.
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

public class RptStudentNotPayment extends Fragment {

    /**
     * Created in onCreateView, shown in onPreExecute and dismissed in onPostExecute, so it must
     * exist before any RetrieveList runs.
     */
    private ProgressDialog progDailog;
    /**
     * Written by doInBackground and read by onPostExecute. Null or empty means the call failed or
     * returned nothing.
     */
    private String ItemsResult;
    /**
     * iransans styles the fixed labels and dialogs; iransansfa styles the text of each data row.
     */
    Typeface iransans, iransansfa;
    /**
     * Container that each parsed record row is appended to.
     */
    private LinearLayout RptItems;
    TextView noResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rpt_student_not_payment, container, false);
        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");

        //Progress Bar
        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");

        // The span applies byekan to the whole message, from index 0 to its length.
        SpannableString ProgressTxt = new SpannableString("\u062f\u0631 \u062d\u0627\u0644 \u0628\u0627\u0631\u06af\u0630\u0627\u0631\u06cc \u0627\u0637\u0644\u0627\u0639\u0627\u062a...");
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Screen width in pixels is the base for both image sizes below, so the images match the
        // display width.
        final int screenWidth = dm.widthPixels;

        //Main Background
        final LinearLayout mainContent = view.findViewById(R.id.mainContent);
        // The width is divided by a fixed ratio to get the height; for a 1080 px wide screen, 1080
        // / 0.5833333 ≈ 1851.4, which rounds to 1851.
        int backgroundHeight = (int) Math.round(screenWidth / 0.5833333);
        // A SimpleTarget is used because the bitmap becomes the background of a LinearLayout,
        // which is not an ImageView Glide could load into directly.
        Glide.with(this).asBitmap().load(R.mipmap.background).apply(new RequestOptions().override(screenWidth, backgroundHeight)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                mainContent.setBackground(background);
            }
        });

        //Top Border
        ImageView top_border = view.findViewById(R.id.top_border);
        // For a 1080 px screen, 1080 / 13.85167 ≈ 77.97, which rounds to a 78 px tall border
        // strip.
        int HeightContainerTop = (int) Math.round(screenWidth / 13.85167);
        Glide.with(this).load(R.drawable.containertop).apply(new RequestOptions().override(screenWidth, HeightContainerTop)).into(top_border);

        RptItems = view.findViewById(R.id.reportItems);

        //No Result
        noResult = view.findViewById(R.id.noResult);
        noResult.setTypeface(iransans);

        //Labels
        TextView lblNameFamily = view.findViewById(R.id.lblNameFamily);
        TextView lblArriveDate = view.findViewById(R.id.lblArriveDate);
        TextView lblPaymentCost = view.findViewById(R.id.lblPaymentCost);
        TextView lblBabat = view.findViewById(R.id.lblBabat);

        lblNameFamily.setTypeface(iransans);
        lblArriveDate.setTypeface(iransans);
        lblPaymentCost.setTypeface(iransans);
        lblBabat.setTypeface(iransans);

        //Animation
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView flower = view.findViewById(R.id.flower);
        flower.startAnimation(rotate);

        TextView titleTxt = view.findViewById(R.id.titleTxt);
        titleTxt.setTypeface(iransans);

        //Report Title
        TextView reportTitle = view.findViewById(R.id.reportTitle);
        reportTitle.setTypeface(iransans);

        //Return Button
        ImageButton imgBtn = view.findViewById(R.id.btnReturn);
        // Pops only when the back stack has an entry; otherwise the click does nothing.
        imgBtn.setOnClickListener(backView -> {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Only the current active network is checked; when it reports connected, the fetch starts
        // at once.
        if (internetConnectionAvailable(5)) {
            new RetrieveList().execute();
        } else {
            // The dialog ignores back presses and outside touches, so the refresh button is its
            // only way to close.
            final Dialog dialog = new Dialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);

            TextView contentText = dialog.findViewById(R.id.txt_content);
            TextView titleText = dialog.findViewById(R.id.txt_title);
            contentText.setTypeface(iransans);
            titleText.setTypeface(iransans);

            Button refresh = dialog.findViewById(R.id.btn_refresh);
            refresh.setTypeface(iransans);
            // Retry reloads and closes the dialog only once the device has a network; otherwise the
            // dialog stays open because it cannot be cancelled.
            refresh.setOnClickListener(retryView -> {
                if (internetConnectionAvailable(5)) {
                    new RetrieveList().execute();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            // Skips showing the dialog when the fragment is already being removed.
            if (!isRemoving()) {
                dialog.show();
            }
        }
        return view;
    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    public boolean internetConnectionAvailable(int timeOut) {
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Called from onPostExecute when ItemsResult is null or empty. Shows a long custom toast built
     * from the custom_toast layout.
     */
    private void MessageBox() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id));
        TextView text = layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText("\u0627\u0631\u062a\u0628\u0627\u0637 \u0634\u0645\u0627 \u0628\u0627 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0642\u0637\u0639 \u0634\u062f\u0647 \u0627\u0633\u062a");

        Toast toast = new Toast(getActivity().getBaseContext());
        // Places the toast at the bottom, offset 100 px upward.
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    //Retrieve Data
    private class RetrieveList extends AsyncTask<String, Void, Void> {
        /**
         * Taken when the task is constructed on the main thread, so doInBackground reads
         * preferences through this context rather than through the fragment.
         */
        final Context context = getActivity().getApplicationContext();

        @Override
        protected Void doInBackground(String... params) {
            // Reset first, so a value from an earlier run cannot survive a failed call.
            ItemsResult = null;

            String METHOD_NAME = "SelectSchoolStudentNotPayment";
            String NAMESPACE = "http://schoolapp.example/";
            String URL = "https://schoolapp.example/webservice/kinderws.asmx";
            String SOAP_ACTION = "http://schoolapp.example/SelectSchoolStudentNotPayment";

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            // A missing preference key yields null, which is then sent as the parameter value.
            SharedPreferences prefs = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);
            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(prefs.getString("idKindergarten", null));
            request.addProperty(KindergartenIDParam);

            PropertyInfo AcademicYearIDParam = new PropertyInfo();
            AcademicYearIDParam.setName("AcademicYearID");
            AcademicYearIDParam.setValue(prefs.getString("idAcademic", null));
            request.addProperty(AcademicYearIDParam);

            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            // The role parameter is always sent as the fixed string "6".
            UserRoleParam.setValue("6");
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_TOKEN_PLACEHOLDER");
            request.addProperty(SecurityParam);

            // SOAP 1.1; dotNet must be true for an ASMX service
            // to read the parameter names in its namespace.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                // Blocks until the service answers. Any transport or parse exception jumps to the
                // catch below, leaving ItemsResult null.
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // The service returns a single string holding a JSON array; a non-primitive
                // response throws here and leaves ItemsResult null.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                ItemsResult = response.toString();

            } catch (Exception exception) {
                // Failures are only logged; onPostExecute then sees a null result and shows the
                // toast.
                exception.printStackTrace();
            }
            return null;
        }

        //after retrieving the data hide the ProgressBar
        @Override
        protected void onPostExecute(Void result) {
            // Stops when the fragment is no longer attached, because the layout inflater and the
            // views used below need an attached fragment.
            if (!isAdded())
                return;
            if (progDailog != null && progDailog.isShowing()) {
                progDailog.dismiss();
            }
            // TextUtils.isEmpty treats both null and "" as empty, which leads to the toast branch.
            if (!TextUtils.isEmpty(ItemsResult)) {
                try {
                    JSONArray jArray = new JSONArray(ItemsResult);
                    // An empty array such as "[]" shows the noResult text instead of any rows.
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);

                            LayoutInflater inflater = getLayoutInflater();
                            // Inflated without a parent, so the root's layout attributes are not
                            // applied; addView gives the row the container's default layout
                            // parameters.
                            View payItem = inflater.inflate(R.layout.custom_payment_report_item, null);

                            TextView lblNameFamily = payItem.findViewById(R.id.lblNameFamily);
                            TextView lblPaymentCost = payItem.findViewById(R.id.lblPaymentCost);
                            TextView lblArriveDate = payItem.findViewById(R.id.lblArriveDate);
                            TextView lblBabat = payItem.findViewById(R.id.lblBabat);

                            lblNameFamily.setTypeface(iransansfa, Typeface.BOLD);
                            lblPaymentCost.setTypeface(iransansfa);
                            lblArriveDate.setTypeface(iransansfa);
                            lblBabat.setTypeface(iransansfa);

                            lblNameFamily.setText(json_data.getString("Peyer"));
                            // Price arrives as a string and is formatted with US grouping. For
                            // example, "1500000" becomes "1,500,000" and "1234.5" becomes
                            // "1,234.5".
                            lblPaymentCost.setText(NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(json_data.getString("Price"))));
                            lblArriveDate.setText(json_data.getString("DateArrives"));
                            lblBabat.setText(json_data.getString("PaymentReson"));

                            // Rows are appended in array order after any rows already in the
                            // container.
                            RptItems.addView(payItem);
                        }
                        noResult.setVisibility(View.GONE);
                    } else {
                        noResult.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                MessageBox();
            }
        }

        //before retreiving data show the progressBar
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground. The dialog is not shown if the
            // fragment is being removed.
            if (!isRemoving()) {
                progDailog.show();
            }
        }
    }
}
