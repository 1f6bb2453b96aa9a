/*
 * Shows a list of clerks fetched from a SOAP web service, each row with a name, a message count
 * and a checkbox, and opens a PersonMessage screen for one clerk or for the checked group.
 * onCreateView builds the screen and starts GetClerkList at once when a network is connected, or
 * else shows a retry dialog that starts it later. GetClerkList stores the raw response text in
 * ClerkListResult off the main thread, and onPostExecute parses it into jArray2 and adds one row
 * per element to userItems. The row listeners and the floating button read jArray2 by row
 * position, so rows and array elements must stay in the same order.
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
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ClerkMessages extends Fragment {

    /**
     * Raw response text, written in doInBackground and read in onPostExecute; null means the call
     * failed or has not finished.
     */
    private String ClerkListResult;
    Typeface iransans, iransansfa;
    private ProgressDialog progDailog1;
    /**
     * Parsed clerk list, kept so the floating button can look up the ID of each checked row by its
     * index.
     */
    private JSONArray jArray2;
    /**
     * Row container; its child at index k always matches jArray2 element k, because it is cleared
     * before each rebuild.
     */
    private LinearLayout userItems;
    private TextView noResult;
    /**
     * Group-message button, shown while at least one row checkbox is checked.
     */
    private FloatingActionButton fab;
    public ClerkMessages() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_clerk_messages, container, false);

        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");

        //Progress Dialog
        progDailog1 = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        // The dialog can't be dismissed by touch or back, so it stays until onPostExecute closes
        // it.
        progDailog1.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt=new SpannableString("در حال بارگذاری اطلاعات...");
        ProgressTxt.setSpan(new CustomTypefaceSpan("",byekan), 0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog1.setMessage(ProgressTxt);
        progDailog1.setIndeterminate(false);
        progDailog1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog1.setCancelable(false);

        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Collects one {"ID": ...} object per checked row; with nothing checked, an empty
                // array "[]" is passed on.
                JSONArray JsonItems = new JSONArray( new ArrayList());
                // userItems is assigned further down, but this runs only on a click, after
                // onCreateView has finished.
                for (int k = 0; k < userItems.getChildCount(); k++) {
                    CheckBox chk = userItems.getChildAt(k).findViewById(R.id.itemCheck);
                    if (chk.isChecked()) {
                        try {
                            // Uses the row index as the jArray2 index, relying on rows being added
                            // in array order.
                            JSONObject json_data2 = jArray2.getJSONObject(k);
                            JSONObject userItem = new JSONObject();
                            userItem.put("ID", json_data2.getString("ID"));
                            JsonItems.put(userItem);
                        } catch (Exception e) {

                        }

                    }
                }
                Bundle bundle = new Bundle();
                // For a group, UserID carries the JSON array text of the selected IDs, such as
                // [{"ID":"4"},{"ID":"7"}], instead of a single ID.
                bundle.putString("UserID", JsonItems.toString());
                bundle.putString("UserType", "Group");
                bundle.putString("UserName", "گروه معاونین");
                bundle.putString("UserRoleID", "9");
                PersonMessage personMessage = new PersonMessage();
                personMessage.setArguments(bundle);
                FragmentManager fragManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragTransaction = fragManager.beginTransaction();
                fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragTransaction.replace(R.id.maincontent, personMessage, personMessage.getTag());
                // Adding to the back stack lets the return button or back key come back to this
                // list.
                fragTransaction.addToBackStack(null);
                fragTransaction.commit();

            }
        });

        userItems = (LinearLayout) rootView.findViewById(R.id.UserItems);

        TextView studentClassTitle = (TextView) rootView.findViewById(R.id.studentClassTitle);
        studentClassTitle.setTypeface(iransansfa, Typeface.BOLD);

        TextView txtTitle = (TextView) rootView.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransansfa, Typeface.BOLD);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        LinearLayout mainContent = rootView.findViewById(R.id.mainContent);
        // Scales the background to the screen width with a height of width / 0.5833333; for a
        // width of 1080 that is round(1851.4) = 1851 pixels.
        int height = (int) Math.round(width / 0.5833333);
        // Glide delivers the bitmap asynchronously, and it becomes the layout background only when
        // onResourceReady fires.
        Glide.with(this).asBitmap().load(R.mipmap.background)
                .apply(new RequestOptions().override(width, height)).into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                mainContent.setBackground(background);
            }
        });

        ImageView topBorder = rootView.findViewById(R.id.top_border);
        // Same scaling for the top border strip: 1080 / 13.85167 rounds to 78 pixels.
        int height2 = (int) Math.round(width / 13.85167);
        Glide.with(this).load(R.drawable.containertop).apply(new RequestOptions().override(width, height2)).into(topBorder);


        // set animation for circle flower
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One half turn every 3 seconds, repeated forever at constant speed, centred on the view.
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView flower = (ImageView) rootView.findViewById(R.id.flower);
        flower.startAnimation(rotate);

        noResult = (TextView) rootView.findViewById(R.id.noResult);
        noResult.setTypeface(iransans);

        ImageButton imgBtn = (ImageButton) rootView.findViewById(R.id.btnReturn);
        imgBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pops only when there is something on the back stack, so with an empty stack the
                // button does nothing.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        // Connect to the Internet and fetch data
        if (internetConnectionAvailable(5)) {

            // The progress dialog is shown by the task's onPreExecute, not here.
            new GetClerkList().execute();

        } else {

            // Offline path: a dialog that can't be cancelled, whose button is the only way to
            // start loading.
            final Dialog dialog = new Dialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);

            TextView contentText = (TextView) dialog.findViewById(R.id.txt_content);
            TextView titleText = (TextView) dialog.findViewById(R.id.txt_title);
            contentText.setTypeface(iransans);
            titleText.setTypeface(iransans);

            Button dialogButton = (Button) dialog.findViewById(R.id.btn_refresh);
            dialogButton.setTypeface(iransans);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // If still offline, the click is ignored and the dialog stays open for another
                    // try.
                    if (internetConnectionAvailable(5)) {
                        new GetClerkList().execute();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            });

            // Skips showing the dialog when the fragment is already being torn down.
            if (!isRemoving()) {
                dialog.show();
            }

        }

        return rootView;
    }

    /**
     * Only checks that an active network exists and reports itself connected; it does not contact
     * the server.
     */
    public boolean internetConnectionAvailable(int timeOut) {
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Shows a long custom toast near the bottom, used when the service returned nothing.
     */
    private void MessageBox() {

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id));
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
     * Fetches the clerk list in the background and rebuilds the rows on the main thread.
     */
    private class GetClerkList extends AsyncTask<String, Void, Void> {
        /**
         * Captured when the task is created on the main thread, so doInBackground never has to
         * call getActivity; using the application context keeps the activity out of the task.
         */
        final Context context = getActivity().getApplicationContext();

        @Override
        protected Void doInBackground(String... params) {
            // Cleared first so a failed call leaves null instead of an earlier run's result.
            ClerkListResult = null;
            String soap_action = "http://schoolservice.example/SelectSchoolManagerClerkMessage";
            String webmethod = "SelectSchoolManagerClerkMessage";

            SoapObject request = new SoapObject("http://schoolservice.example/", webmethod);

            // Reads the stored school, academic year and manager IDs; a missing key sends a null
            // value to the service.
            SharedPreferences pref = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);

            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(pref.getString("idKindergarten", null));
            request.addProperty(KindergartenIDParam);

            PropertyInfo AcademicYearIDParam = new PropertyInfo();
            AcademicYearIDParam.setName("AcademicYearID");
            AcademicYearIDParam.setValue(pref.getString("idAcademic", null));
            request.addProperty(AcademicYearIDParam);

            PropertyInfo ManagerIDParam = new PropertyInfo();
            ManagerIDParam.setName("ManagerID");
            ManagerIDParam.setValue(pref.getString("idManager", null));
            request.addProperty(ManagerIDParam);


            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("6");
            request.addProperty(RoleIDParam);


            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Sets ksoap2's .NET compatibility flag, matching the .asmx endpoint below.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE httpTransport = new HttpTransportSE("https://schoolservice.example/webservice/service.asmx");
            try {
                httpTransport.call(soap_action, envelope);
                // The service answers with a single primitive whose text is expected to be a JSON
                // array.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                ClerkListResult = response.toString();

            } catch (Exception e) {
                // On any error, ClerkListResult stays null and onPostExecute shows the connection
                // toast.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Stops here when the fragment is no longer attached, so no views or the layout
            // inflater are touched afterwards.
            if (!isAdded())
                return;

            if (progDailog1 != null && progDailog1.isShowing()) {
                progDailog1.dismiss();
            }

            // Removes old rows so that a rerun, such as a retry, does not duplicate them and row
            // indexes stay aligned with the new jArray2.
            userItems.removeAllViews();

            try {

                // A null or empty string, from a failed or empty reply, leads to the toast instead
                // of parsing.
                if (!TextUtils.isEmpty(ClerkListResult)) {
                    jArray2 = new JSONArray(ClerkListResult);
                    // An empty array "[]" parses fine and shows the no-result text instead of
                    // rows.
                    if (jArray2.length() > 0) {

                        // Add one row per clerk
                        for (int i = 0; i < jArray2.length(); i++) {

                            final JSONObject json_data2 = jArray2.getJSONObject(i);

                            View child = getLayoutInflater().inflate(R.layout.custom_clerk_message, null);

                            final CheckBox itemCheck = (CheckBox) child.findViewById(R.id.itemCheck);

                            // Checking any box shows the button; unchecking one scans every row
                            // and hides the button only when none is checked.
                            itemCheck.setOnClickListener(view -> {

                                if (itemCheck.isChecked()) {
                                    fab.setVisibility(View.VISIBLE);
                                } else {
                                    boolean visible = false;
                                    for (int k = 0; k < userItems.getChildCount(); k++) {
                                        CheckBox chk = userItems.getChildAt(k).findViewById(R.id.itemCheck);
                                        if (chk.isChecked()) {
                                            visible = true;
                                        }
                                    }
                                    if (visible) {
                                        fab.setVisibility(View.VISIBLE);
                                    } else {
                                        fab.setVisibility(View.GONE);
                                    }
                                }
                            });

                            TextView ClassName = (TextView) child.findViewById(R.id.className);
                            ClassName.setTypeface(iransansfa, Typeface.BOLD);
                            ClassName.setText(json_data2.getString("NameFamily"));
                            TextView messageCount = (TextView) child.findViewById(R.id.messageCount);
                            messageCount.setTypeface(iransansfa, Typeface.BOLD);
                            messageCount.setText(json_data2.getString("Count"));

                            // Tapping a row opens the single-clerk conversation and first lowers
                            // the activity's total message badge by this row's count.
                            child.setOnClickListener(view -> {

                                try {
                                    Button txtMsgCount = (Button) getActivity().findViewById(R.id.btnMessages);
                                    // For example, a badge of "10" and a row Count of "3" becomes
                                    // "7"; only JSONException is caught here, not number parsing
                                    // errors.
                                    txtMsgCount.setText(String.valueOf(Integer.valueOf(txtMsgCount.getText().toString()) - Integer.valueOf(json_data2.getString("Count"))));
                                    Bundle bundle = new Bundle();
                                    bundle.putString("UserID", json_data2.getString("ID"));
                                    bundle.putString("UserName", json_data2.getString("NameFamily"));
                                    bundle.putString("UserRoleID", "9");
                                    bundle.putString("UserType", "Single");
                                    PersonMessage personMessage = new PersonMessage();
                                    personMessage.setArguments(bundle);
                                    FragmentManager fragManager = getActivity().getSupportFragmentManager();
                                    FragmentTransaction fragTransaction = fragManager.beginTransaction();
                                    fragTransaction.setCustomAnimations(R.anim.left_to_right, R.anim.right_to_left);
                                    fragTransaction.replace(R.id.maincontent, personMessage, personMessage.getTag());
                                    fragTransaction.addToBackStack(null);
                                    fragTransaction.commit();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });

                            // Appending in loop order keeps child i matched to jArray2 element i.
                            userItems.addView(child);

                        }

                        // Reached only after every row was added; if parsing throws partway, the
                        // text keeps its previous visibility.
                        noResult.setVisibility(View.GONE);
                    } else {
                        noResult.setVisibility(View.VISIBLE);
                    }


                } else {
                    MessageBox();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {

            // Skips the progress dialog while the fragment is being removed; onPostExecute
            // dismisses it only if it is showing.
            if (!isRemoving()) {
                progDailog1.show();
            }

        }
    }

}
