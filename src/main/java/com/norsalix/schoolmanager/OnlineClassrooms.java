/*
 * Shows a list of online classrooms in a fragment. onCreateView builds and styles the screen. If
 * the device reports a connected network it starts GetClassroomList; otherwise it shows a blocking
 * dialog whose button repeats the same check. GetClassroomList shows the shared progress dialog,
 * calls a SOAP service off the main thread with IDs from shared preferences, and leaves the raw
 * reply in OnlineClassroomsResult. onPostExecute parses that reply as a JSON array and adds one
 * clickable row per entry, and each row opens its link in a dedicated app or a browser.
 */
package com.norsalix.schoolmanager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class OnlineClassrooms extends Fragment {

    /**
     * Container that onPostExecute clears and refills with one inflated row per classroom entry.
     */
    private LinearLayout ClassroomItems;
    /**
     * Built once in onCreateView, shown by onPreExecute and dismissed by onPostExecute after its
     * null and isShowing checks.
     */
    private ProgressDialog progDailog1;
    /**
     * Raw reply written by doInBackground on a worker thread and read by onPostExecute on the main
     * thread; null means the call failed.
     */
    private String OnlineClassroomsResult;
    /**
     * Made visible only when the service returns an empty JSON array, and hidden after rows are
     * added.
     */
    private TextView noResult;

    /**
     * Loaded in onCreateView; rows, toasts and the retry dialog all rely on onCreateView having
     * run first.
     */
    Typeface iransans, iransansfa;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online_classrooms, container, false);

        //set the fonts
        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");

        // Not cancelable by back or outside touches, so the user waits until onPostExecute
        // dismisses it.
        progDailog1 = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog1.setCanceledOnTouchOutside(false);
        Typeface byekanFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        // The span covers the whole message, so every character of the loading text uses the
        // custom typeface.
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekanFont), 0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog1.setMessage(ProgressTxt);
        progDailog1.setIndeterminate(false);
        progDailog1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog1.setCancelable(false);

        //get the ui components
        ClassroomItems = (LinearLayout) view.findViewById(R.id.UserItems);

        TextView studentClassTitle = (TextView) view.findViewById(R.id.studentClassTitle);
        studentClassTitle.setTypeface(iransansfa, Typeface.BOLD);

        TextView txtTitle = (TextView) view.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransansfa, Typeface.BOLD);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The screen width in pixels sets the decoded size of both images below, so they are
        // scaled to the display.
        final int width = displaymetrics.widthPixels;

        //change main background
        final LinearLayout mainContent = (LinearLayout) view.findViewById(R.id.mainContent);
        // Height is the width divided by a fixed ratio, e.g. a width of 1080 gives round(1080 /
        // 0.5833333) = 1851 pixels.
        final int mainHeight = (int) Math.round(width / 0.5833333);
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width, mainHeight))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        Drawable dr = new BitmapDrawable(getResources(), resource);
                        mainContent.setBackground(dr);
                    }
                });

        //change top of container image with resize
        ImageView top = view.findViewById(R.id.top_border);
        // For example, a width of 1080 gives round(1080 / 13.85167) = 78 pixels for the top strip.
        int conHeight = (int) Math.round(width / 13.85167);
        Glide.with(this).load(R.drawable.containertop).apply(new RequestOptions().override(width, conHeight)).into(top);

        // Turns half a circle around the view's center every 3 seconds at constant speed; each
        // repeat starts again at 0 degrees.
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());

        ImageView imgAnim = view.findViewById(R.id.flower);
        imgAnim.startAnimation(rotate);

        noResult = (TextView) view.findViewById(R.id.noResult);
        noResult.setTypeface(iransans);

        ImageButton imgBtn = (ImageButton) view.findViewById(R.id.btnReturn);
        // Goes back only when the back stack has an entry; with an empty stack the tap does
        // nothing.
        imgBtn.setOnClickListener(view1 -> {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Loading starts at once only when a network is connected; otherwise the dialog below
        // offers a retry.
        if (internetConnectionAvailable(5)) {
            new GetClassroomList().execute();
        } else {
            final Dialog dialog = new Dialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            // Back presses and outside touches can't close it, so the only way out is a retry made
            // while a network is connected.
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);
            TextView contentText = (TextView) dialog.findViewById(R.id.txt_content);
            TextView titleText = (TextView) dialog.findViewById(R.id.txt_title);

            contentText.setTypeface(iransans);
            titleText.setTypeface(iransans);

            Button dialogButton = (Button) dialog.findViewById(R.id.btn_refresh);
            dialogButton.setTypeface(iransans);

            dialogButton.setOnClickListener(v -> {
                // The task starts and the dialog closes only if a network is now connected;
                // otherwise the tap leaves the dialog open.
                if (internetConnectionAvailable(5)) {
                    new GetClassroomList().execute();
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });

            // No dialog is shown while the fragment is being removed.
            if (!isRemoving())
                dialog.show();
        }

        return view;
    }

    public boolean internetConnectionAvailable(int timeOut) {
        // True only for a non-null active network that reports connected; it doesn't test whether
        // the server itself can be reached.
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Shows a long toast with the custom layout and iransans text, at the bottom and 100 pixels
     * up.
     */
    private void MessageBox(String msg) {

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id));

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(msg);

        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Takes no input and returns no result; the reply passes from the background step to the UI
     * step through the OnlineClassroomsResult field.
     */
    private class GetClassroomList extends AsyncTask<String, Void, Void> {
        /**
         * The application context is taken when the task is created on the main thread, so
         * doInBackground reads preferences through it rather than through the fragment.
         */
        final Context context = getActivity().getApplicationContext();

        @Override
        protected Void doInBackground(String... params) {
            // Cleared first, so a failed call leaves null and onPostExecute treats it as no data.
            OnlineClassroomsResult = null;

            String NAMESPACE = "http://kinders.example/";
            String METHOD_NAME = "SelectSchoolOnlineClassrooms";
            String SOAP_ACTION = "http://kinders.example/" + METHOD_NAME;

            final SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            SharedPreferences shared = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);

            PropertyInfo KindengardenIDParam = new PropertyInfo();
            KindengardenIDParam.setName("KinderID");
            // Both stored IDs are sent as strings; if a key is missing, null is sent as its value.
            KindengardenIDParam.setValue(shared.getString("idKindergarten", null));
            request.addProperty(KindengardenIDParam);

            PropertyInfo AcademicYearIDParam = new PropertyInfo();
            AcademicYearIDParam.setName("AcademicYearID");
            AcademicYearIDParam.setValue(shared.getString("idAcademic", null));
            request.addProperty(AcademicYearIDParam);

            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("6");
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("YOUR_SECURITY_KEY");
            request.addProperty(SecurityParam);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Turns on ksoap2's .NET-style serialization to match the .asmx endpoint called below.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://kinders.example/webservice/kinderws.asmx");

            try {
                // this is the actual part that will call the webservice
                androidHttpTransport.call(SOAP_ACTION, envelope);

                // The reply is expected to be a single primitive; any other shape throws and is
                // caught below like a network error, which leaves the result null.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                OnlineClassroomsResult = response.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The task can finish after the fragment is detached; returning early keeps it from
            // touching views and resources that are no longer attached.
            if (!isAdded())
                return;

            if (progDailog1 != null && progDailog1.isShowing())
                progDailog1.dismiss();
            // Old rows are cleared so that a repeated load doesn't show entries twice.
            ClassroomItems.removeAllViews();

            try {
                // A null or empty reply shows the connection toast and leaves the list empty;
                // noResult keeps whatever visibility it had before.
                if (!TextUtils.isEmpty(OnlineClassroomsResult)) {
                    // A malformed reply or an entry without NameFamily throws JSONException,
                    // caught at the end; rows added before the failure stay, and noResult isn't
                    // updated.
                    final JSONArray jArray = new JSONArray(OnlineClassroomsResult);
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            final JSONObject json_data = jArray.getJSONObject(i);
                            View child = getLayoutInflater().inflate(R.layout.custom_online_classroom_item, null);

                            final TextView classroomTitle = (TextView) child.findViewById(R.id.onlineClassroomTitle);
                            classroomTitle.setTypeface(iransans);
                            classroomTitle.setText(json_data.getString("NameFamily"));
                            // Each listener captures its own json_data, so a click reads that
                            // entry's link at the moment of the click.
                            child.setOnClickListener(v -> {
                                try {
                                    if (getActivity().getPackageManager().getLaunchIntentForPackage("air.com.adobe.connectpro") != null) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        Uri uri = Uri.parse("connectpro://" + json_data.getString("AdobeLink"));
                                        intent.setData(uri);
                                        startActivity(intent);
                                    } else {
                                        String link = json_data.getString("AdobeLink");
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Uri.parse(link).getScheme() == null ? "https://" + link : link));
                                        startActivity(browserIntent);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (ActivityNotFoundException e) {
                                    MessageBox("برنامه‌ای برای باز کردن این کلاس پیدا نشد");
                                }
                            });
                            ClassroomItems.addView(child);
                        }
                        noResult.setVisibility(View.GONE);
                    } else {
                        noResult.setVisibility(View.VISIBLE);
                    }
                } else {
                    MessageBox("ارتباط شما با اینترنت قطع شده است");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog isn't shown during removal; onPostExecute's isShowing check then skips
            // the dismiss.
            if (!isRemoving())
                progDailog1.show();
        }
    }
}
