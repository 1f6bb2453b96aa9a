/*
 * Builds a report screen that fetches a list of school notifications from a SOAP web service and
 * adds one row per entry. onCreateView styles the screen, loads scaled background images through
 * Glide and, if the device reports a connected network, starts a RetrieveList task. Otherwise it
 * shows a blocking dialog whose retry button starts the task once a network is present.
 * RetrieveList shows the progress dialog, calls the service off the main thread and stores the raw
 * JSON text in ItemsResult. Back on the main thread it parses that text into rows inside RptItems,
 * toggles the noResult label, or shows a custom toast when no text came back.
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

/**
 * Holds the views and fonts that the inner task reads after the call returns, so they must be set
 * in onCreateView before any task starts.
 */
public class RptNotifications extends Fragment {
    /**
     * Raw response text from the last call, written by doInBackground and read in onPostExecute,
     * which AsyncTask runs after the background work finishes; it is null when the call or the
     * cast failed.
     */
    private String ItemsResult;
    private LinearLayout RptItems;
    /**
     * Created once per view, shown in onPreExecute and dismissed in onPostExecute, so each task
     * run covers its own network wait.
     */
    private ProgressDialog progDailog;
    Typeface iransans,iransansfa;
    TextView noResult;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rpt_notifications, container, false);
        // iransans styles the header and static labels, while iransansfa is applied to every row
        // built from the response.
        iransans =Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa =Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");
        //progressBar
        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan =Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        // The span applies the byekan font over the whole message, from index 0 to its length, so
        // all of the dialog text uses that face.
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // With both cancel flags off, the user can't dismiss the dialog; only onPostExecute closes
        // it.
        progDailog.setCancelable(false);
        // Getting Display Size
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        //BackGround
        final LinearLayout mainContent = (LinearLayout) view.findViewById(R.id.mainContent);
        // The background height keeps a fixed ratio to the screen width: for a width of 1080
        // pixels, 1080 / 0.5833333 is about 1851.4, rounded to 1851.
        int CoverHeigth = (int) Math.round(width / 0.5833333);
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions()
                        .override(width, CoverHeigth))
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Glide decodes the bitmap at the overridden size and delivers it here,
                        // where it becomes the layout background rather than an ImageView source.
                        BitmapDrawable background = new BitmapDrawable(getResources(),resource);
                        mainContent.setBackground(background);
                    }
                });
        //load Top Border
        ImageView topBorder = (ImageView) view.findViewById(R.id.top_border);
        // Same scaling for the top border: a width of 1080 gives 1080 / 13.85167, about 77.97,
        // rounded to 78 pixels.
        int topBorderHeigth = (int) Math.round(width / 13.85167);
        Glide.with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions()
                        .override(width, topBorderHeigth))
                .into(topBorder);
        RptItems = (LinearLayout) view.findViewById(R.id.reportItems);
        noResult=(TextView) view.findViewById(R.id.noResult);
        noResult.setTypeface(iransans);
        // These are the column headers in the fragment layout; each row later finds views with the
        // same ids inside its own inflated item view.
        TextView lblNameFamily = (TextView) view.findViewById(R.id.lblNameFamily);
        TextView lblPaymentDate = (TextView) view.findViewById(R.id.lblPaymentDate);
        TextView lblPaymentCost = (TextView) view.findViewById(R.id.lblPaymentCost);
        lblNameFamily.setTypeface(iransans);
        lblPaymentDate.setTypeface(iransans);
        lblPaymentCost.setTypeface(iransans);
        //Animation
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The flower turns 180 degrees every 3000 ms around its centre and restarts without end,
        // and the linear interpolator keeps the speed even.
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView flower = (ImageView) view.findViewById(R.id.flower);
        flower.startAnimation(rotate);
        //title Header
        TextView titleTxt = (TextView) view.findViewById(R.id.titleTxt);
        titleTxt.setTypeface(iransans);
        TextView reportTitle = (TextView) view.findViewById(R.id.reportTitle);
        reportTitle.setTypeface(iransans);
        //back Button
        ImageButton imgBtn = (ImageButton) view.findViewById(R.id.btnReturn);
        imgBtn.setOnClickListener(clickedView -> {
            // Going back only pops the fragment back stack; when the stack is empty the tap does
            // nothing.
            if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
            {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        //load the report, or show a retry dialog when offline
        if (internetConnectionAvailable(5)) {
        // Each load creates a fresh task, since an AsyncTask instance can be executed only once.
        new RetrieveList().execute();
        } else {
        // The dialog can't be cancelled or closed by touching outside, so the user stays on it
        // until a retry finds a network.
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
        retryBtn.setOnClickListener(itemReturn -> {
            // While still offline the tap does nothing and the dialog stays up; once online it
            // starts the load and then closes itself.
            if (internetConnectionAvailable(5)) {
                new RetrieveList().execute();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // Skipped when the fragment is being removed, so no dialog appears over a screen that is
        // leaving.
        if (!isRemoving()) {
            dialog.show();
        }
        }
        return view;
    }
    /**
     * This checks only that the device has a connected network, not that the service answers. It
     * asks the platform and returns at once; timeOut is not used.
     */
    public boolean internetConnectionAvailable(int timeOut) {
        // getActiveNetworkInfo returns null when no network is active, which the null test turns
        // into false.
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
    private class RetrieveList extends AsyncTask<String, Void, Void> {
        /**
         * The application context is taken when the task is constructed on the main thread, so
         * doInBackground never calls getActivity, which can return null once the fragment is
         * detached.
         */
        final Context context = getActivity().getApplicationContext();

        //Before running code in separate thread
        @Override
        protected void onPreExecute() {
            // The isRemoving check keeps the progress dialog hidden if the fragment is already
            // leaving; onPostExecute dismisses it only when it is showing.
            if (!isRemoving()) {
            progDailog.show();
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            // Reset first, so a failed call in a repeated run leaves null instead of the previous
            // response.
            ItemsResult = null;
            SoapObject request=null;
            // The application context is read on the background thread. The two stored ids default
            // to null when they have not been saved.
            SharedPreferences sp = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);
            // The request carries four named properties: the two stored ids, a fixed RoleID value
            // and a Security value.
            request = new SoapObject("http://schoolapi.example/", "SelectSchoolReportNews");

            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(sp.getString("idKindergarten",null));
            request.addProperty(KindergartenIDParam);

            PropertyInfo AcademicYearsIDParam = new PropertyInfo();
            AcademicYearsIDParam.setName("AcademicYearsID");
            AcademicYearsIDParam.setValue(sp.getString("idAcademic",null));
            request.addProperty(AcademicYearsIDParam);

            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("6");
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("YOUR_SECURITY_KEY");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // With dotNet set to true, ksoap2 writes the envelope in the style that .NET ASMX
            // services read.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE("https://schoolapi.example/webservice/service.asmx");
            try {
                // The first argument is the SOAPAction value; the call blocks this background
                // thread until a response arrives or an exception is thrown.
                transport.call("http://schoolapi.example/SelectSchoolReportNews", envelope);
                // The response is taken as a single primitive whose text is a JSON array. If the
                // call or the cast fails, the exception is only logged and ItemsResult stays null.
                SoapPrimitive soapPrimitive = (SoapPrimitive) envelope.getResponse();
                 ItemsResult = soapPrimitive.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The fragment may have been detached while the call ran; returning here avoids
            // touching views or getLayoutInflater without a host.
            if (!isAdded())
                return;
            //disMiss Progress
            if (null!= progDailog && progDailog.isShowing()) {
                progDailog.dismiss();
            }

            // Null and empty text both go to the toast branch, and any other text is parsed as a
            // JSON array.
            if(!TextUtils.isEmpty(ItemsResult)) {
                JSONObject json_data = null;
                try {
                    JSONArray jArray = new JSONArray(ItemsResult);
                    // An empty array, the text "[]", shows the noResult label instead of rows.
                    if(jArray.length()>0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            json_data = jArray.getJSONObject(i);
                            // Each row is inflated without a parent and appended to RptItems; rows
                            // from earlier runs are not removed.
                            View itemView = getLayoutInflater().inflate(R.layout.custom_report_item, null);
                            final TextView lblNameFamily = (TextView) itemView.findViewById(R.id.lblNameFamily);
                            final TextView lblPaymentDate = (TextView) itemView.findViewById(R.id.lblPaymentDate);
                            final TextView lblPaymentCost = (TextView) itemView.findViewById(R.id.lblPaymentCost);
                            lblNameFamily.setTypeface(iransansfa);
                            lblPaymentCost.setTypeface(iransansfa);
                            lblPaymentDate.setTypeface(iransansfa);
                            // getString throws JSONException when NameFamily, Title or sendDate is
                            // missing, which jumps to the catch and stops adding further rows.
                            lblNameFamily.setText(json_data.getString("NameFamily"));
                            String base64Title = json_data.getString("Title");
                            // Title arrives Base64-encoded, is decoded to bytes and read as UTF-8
                            // text, so "SGk=" becomes "Hi"; the decoded text goes into the view
                            // with id lblPaymentCost, and sendDate into lblPaymentDate.
                            String decodedTitle  = new String(Base64.decode(base64Title , Base64.DEFAULT), Charset.forName("UTF-8"));
                            lblPaymentCost.setText(decodedTitle);
                            lblPaymentDate.setText(json_data.getString("sendDate"));
                            RptItems.addView(itemView);
                        }
                        noResult.setVisibility(View.GONE);
                    }  else {
                        noResult.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged: rows added before it stay, and noResult
                    // keeps its previous visibility.
                    e.printStackTrace();
                }
            }else
            {
                // Reached whenever ItemsResult is null or empty, which covers any failed call, not
                // only a lost connection.
                MessageBox();
            }
        }
    }
    /**
     * Shows a long custom toast near the bottom edge, 100 pixels up, with a fixed message in the
     * iransans font.
     */
    private void MessageBox() {
        // Inflate the layout for the Custom Toast
        LayoutInflater inflater = getLayoutInflater();
        // With a non-null root, inflate attaches the layout to that root and returns the root; if
        // the activity has no view with that id, the root is null and the layout itself is
        // returned.
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id));

        // set a message
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText("ارتباط شما با اینترنت قطع شده است");

        // Toast
        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
