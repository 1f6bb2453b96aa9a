/*
 * Lists the classes for the stored kindergarten and academic IDs, and opens a GalleryItems
 * fragment for the class the user taps. onCreateView builds the themed screen and then either
 * starts a galaryClassList task at once or, when no network is connected, shows a retry dialog
 * that starts it later. The task's background step calls a SOAP method and keeps the raw reply in
 * galaryResult. onPostExecute parses that reply as a JSON array, adds one row per element to
 * ClassList, and gives each row a click handler that pushes GalleryItems with the class ID and
 * name.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Gallery extends Fragment {

    /**
     * Loaded in onCreateView and reused by the dialog, the rows and MessageBox.
     */
    Typeface iransans, iransansfa;
    /**
     * Rows are appended by each task run that gets a reply; nothing here removes earlier rows.
     */
    private LinearLayout ClassList;
    /**
     * Made visible only when the reply parses to an empty array, and hidden once rows have been
     * added.
     */
    private TextView noResult;
    private ProgressDialog progDailog;
    /**
     * Set on the background thread and read in onPostExecute; null means the call failed.
     */
    private String galaryResult;

    public Gallery() {
        // Required empty public constructor
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);

        // requireNonNull throws right away if the fragment is not attached.
        iransans = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");

        ClassList = view.findViewById(R.id.ClassList);

        noResult = view.findViewById(R.id.noResult);
        noResult.setTypeface(iransans);

        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        // The span covers the whole message with the byekan font, including text inserted at
        // either end.
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The spinner cannot be closed by the user; only onPostExecute dismisses it.
        progDailog.setCancelable(false);

        //get device width
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        final LinearLayout mainContent = view.findViewById(R.id.mainContent);
        // For a 1080 px wide screen: 1080 / 0.5833333 ≈ 1851.43, rounded to a 1851 px tall
        // background.
        int height = (int) Math.round(width / 0.5833333);
        // Loaded as a Bitmap so it can be set as the layout's background drawable.
        Glide.with(this).asBitmap().load(R.mipmap.background).apply(new RequestOptions().override(width, height)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NotNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                final BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                mainContent.setBackground(background);
            }
        });

        ImageView topBorder = view.findViewById(R.id.top_border);
        // For a 1080 px wide screen: 1080 / 13.85167 ≈ 77.97, giving a 78 px tall border strip.
        height = (int) Math.round(width / 13.85167);
        Glide.with(this).load(R.drawable.containertop).apply(new RequestOptions().override(width, height)).into(topBorder);

        // A half turn around the centre every 3000 ms, restarting from 0 on each repeat, at
        // constant speed.
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView flower = view.findViewById(R.id.flower);
        flower.startAnimation(rotate);

        TextView txtTitle = view.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransans);

        TextView galaryTitle = view.findViewById(R.id.galaryTitle);
        galaryTitle.setTypeface(iransans);

        ImageButton imgBtn = view.findViewById(R.id.btnReturn);
        imgBtn.setOnClickListener((View view1) -> {
            // Pops only when the back stack has entries.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Loading starts as soon as the view is built. Returning from GalleryItems through the
        // back stack rebuilds the view, which runs onCreateView again and makes a new request.
        if (internetConnectionAvailable(5)) {
            new galaryClassList().execute();
        } else {
            // This modal dialog closes only through the retry button once a network is connected.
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

            // While the device is still offline, the click does nothing and the dialog stays open.
            retryBtn.setOnClickListener(v -> {
                if (internetConnectionAvailable(5)) {
                    new galaryClassList().execute();
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });
            // The dialog is not shown over a fragment that is being removed.
            if (!isRemoving()) {
                dialog.show();
            }
        }
        return view;
    }

    /**
     * Only checks that the active network reports itself as connected.
     */
    public boolean internetConnectionAvailable(int timeOut) {
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Shows one fixed connection-lost text; it is called only when the reply is null or empty.
     */
    @SuppressLint("SetTextI18n")
    private void MessageBox() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id));

        TextView text = layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText("ارتباط شما با اینترنت قطع شده است");

        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    @SuppressLint("StaticFieldLeak")
    private class galaryClassList extends AsyncTask<String, Void, Void> {
        /**
         * Taken on the main thread at construction, so the background step reads preferences
         * without the activity; the fragment must be attached.
         */
        final Context context = getActivity().getApplicationContext();

        galaryClassList() {

        }

        @Override
        protected Void doInBackground(String... strings) {
            // Reset on the background thread, so a failed call leaves null rather than an earlier
            // reply.
            galaryResult = null;
            SoapObject request = new SoapObject("http://school-service.example/", "kindergartenClass");
            SharedPreferences prefs = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);

            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            // Both IDs come from stored preferences; a missing entry is sent as null.
            KindergartenIDParam.setValue(prefs.getString("idKindergarten", null));
            request.addProperty(KindergartenIDParam);

            PropertyInfo AcademicIDParam = new PropertyInfo();
            AcademicIDParam.setName("AcademicID");
            AcademicIDParam.setValue(prefs.getString("idAcademic", null));
            request.addProperty(AcademicIDParam);

            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("6");
            request.addProperty(RoleIDParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_TOKEN_PLACEHOLDER");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // With dotNet set, ksoap2 writes the parameters in the form that ASP.NET .asmx
            // services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE se = new HttpTransportSE("https://school-service.example/webservice/service.asmx");
            try {
                se.call("http://school-service.example/kindergartenClass", envelope);

                // A reply that is not a primitive throws, is caught below, and leaves galaryResult
                // null.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                galaryResult = response.toString();
            } catch (Exception e) {
                // Any failure leaves galaryResult null, which onPostExecute reports as a lost
                // connection.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // If the fragment was detached during the request, the reply is dropped before any
            // view is touched.
            if (!isAdded())
                return;
            if (progDailog != null && progDailog.isShowing()) {
                progDailog.dismiss();
            }

            // A null or empty reply shows the connection-lost toast. An empty array shows
            // noResult. Otherwise each element becomes a row.
            if (!TextUtils.isEmpty(galaryResult)) {
                try {
                    // The reply must be a JSON array of objects with "ClassName" and "ID". A
                    // non-array reply or a missing "ClassName" throws and is caught below: rows
                    // already added stay, and noResult is left unchanged.
                    JSONArray jArray = new JSONArray(galaryResult);
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            final JSONObject json_data = jArray.getJSONObject(i);

                            // Inflating with a null parent drops the root layout params of
                            // custom_class_item, so addView gives the row the container's default
                            // params.
                            View child = getLayoutInflater().inflate(R.layout.custom_class_item, null);

                            TextView txt = child.findViewById(R.id.className);
                            txt.setTypeface(iransans);
                            txt.setText(json_data.getString("ClassName"));

                            // json_data is final and declared per iteration, so each row's handler
                            // uses its own element.
                            child.setOnClickListener(view -> {
                                try {
                                    Bundle bundle = new Bundle();
                                    // ID is read only on click; if it is missing, the
                                    // JSONException is caught below and no navigation happens.
                                    bundle.putString("ClassID", json_data.getString("ID"));
                                    bundle.putString("ClassName", json_data.getString("ClassName"));
                                    Fragment galleryItems = new GalleryItems();
                                    galleryItems.setArguments(bundle);
                                    FragmentManager fragManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
                                    FragmentTransaction fragTransaction = fragManager.beginTransaction();
                                    // Only the enter and exit animations are set, so popping back
                                    // to this list plays none.
                                    fragTransaction.setCustomAnimations(R.anim.left_to_right, R.anim.right_to_left);
                                    // Replaces whatever sits in R.id.maincontent. The new fragment
                                    // has no tag yet, so it is added without one.
                                    fragTransaction.replace(R.id.maincontent, galleryItems, galleryItems.getTag());
                                    // Keeping the transaction on the back stack lets the back key
                                    // or btnReturn return to this list.
                                    fragTransaction.addToBackStack(null);
                                    fragTransaction.commit();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });

                            ClassList.addView(child);
                        }
                        // Reached only after every element has produced a row.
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

        @Override
        protected void onPreExecute() {
            // When the show is skipped, the isShowing check in onPostExecute makes the later
            // dismiss a no-op.
            if (!isRemoving())
                progDailog.show();
        }
    }
}
