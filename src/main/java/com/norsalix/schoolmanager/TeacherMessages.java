/*
 * Shows the school manager a list of teachers with a message count for each, fetched from a SOAP
 * web service, and opens a PersonMessage screen for one teacher or for a checked group.
 * onCreateView builds the view and starts GetTeacherList when a network is connected, otherwise it
 * shows a retry dialog. GetTeacherList stores the raw response in TeacherListResult on the
 * background thread, then onPostExecute parses it into jArray2 and adds one row per entry to
 * userItems. The floating button reads jArray2 by row index, so rows and array entries must stay
 * in the same order.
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

public class TeacherMessages extends Fragment
{
    
    /**
     * Shown by GetTeacherList.onPreExecute and dismissed in onPostExecute, so it spans the whole
     * request.
     */
    private ProgressDialog progDailog1;
    /**
     * Written on the background thread and read in onPostExecute; it stays null when the SOAP call
     * throws.
     */
    private String TeacherListResult;
    /**
     * Entry i describes the i-th child of userItems, because onPostExecute adds rows in array
     * order after clearing the list.
     */
    private JSONArray jArray2;
    Typeface iransans;
    Typeface iransansfa;
    private LinearLayout userItems;
    private TextView noResult;
    /**
     * Its visibility follows the row checkboxes: it is shown while at least one row is checked.
     */
    private FloatingActionButton fab;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        final View view = inflater.inflate(R.layout.fragment_teacher_messages, container, false);

        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");
        
        progDailog1 = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);

        progDailog1.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");

        // The CustomTypefaceSpan covers the full message length, so the whole progress text uses
        // the byekan font.
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0 , ProgressTxt.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog1.setMessage(ProgressTxt);
        progDailog1.setIndeterminate(false);
        progDailog1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Neither back nor an outside touch can close it, so it stays until onPostExecute
        // dismisses it.
        progDailog1.setCancelable(false);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // Builds a group recipient out of every checked row and opens PersonMessage for that
        // group.
        fab.setOnClickListener(clickedView -> {
            ArrayList<ArrayList<String>> paramaterGroup= new ArrayList<ArrayList<String>>();
            // The list passed in is empty, so this starts as an empty JSON array that gets one
            // object per checked row.
            JSONArray JsonItems = new JSONArray(paramaterGroup);

            // The child index Num doubles as the index into jArray2, which relies on the row order
            // built in onPostExecute.
            for(int Num=0; Num<userItems.getChildCount(); ++Num)
            {
                View tempChild = userItems.getChildAt(Num);

                final CheckBox chk = (CheckBox) tempChild.findViewById(R.id.itemCheck);

                if(chk.isChecked()){

                    // An exception for a row leaves that row out of the group, and the loop goes
                    // on.
                    try{

                        JSONObject json_data2 = jArray2.getJSONObject(Num);
                        JSONObject userItem = new JSONObject();

                        userItem.put("ID", json_data2.getString("ID"));

                        JsonItems.put(userItem);

                    }catch(Exception e) { }
                }
            }
            Bundle bundle = new Bundle();
            // Holds the serialized array, for example [{"ID":"12"},{"ID":"15"}] when two rows are
            // checked.
            bundle.putString("UserID", JsonItems.toString());
            // "Group" tells PersonMessage that UserID holds an array, unlike the "Single" value
            // set on a row click.
            bundle.putString("UserType", "Group");
            bundle.putString("UserName","گروه معلمین");
            bundle.putString("UserRoleID","7");
            PersonMessage personMessage = new PersonMessage();
            personMessage.setArguments(bundle);
            FragmentManager fragManager = getActivity()
                    .getSupportFragmentManager();
            FragmentTransaction fragTransaction = fragManager.beginTransaction();
            fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Adding to the back stack lets the return button in the opened screen pop back to
            // this list.
            fragTransaction.replace(R.id.maincontent, personMessage, personMessage.getTag());
            fragTransaction.addToBackStack(null);
            fragTransaction.commit();
        });
        
        // Assigned after the fab listener is created, which is fine because that listener only
        // reads it when clicked.
        userItems = (LinearLayout) view.findViewById(R.id.UserItems);

        TextView studentClassTitle = (TextView) view.findViewById(R.id.studentClassTitle);
        studentClassTitle.setTypeface(iransansfa, Typeface.BOLD);

        TextView txtTitle = (TextView) view.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransansfa, Typeface.BOLD);

        //Prepare background image
        DisplayMetrics dm = new DisplayMetrics();
        // The screen width in pixels sizes both decorative images below.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;

        final LinearLayout mainContent = (LinearLayout) view.findViewById(R.id.mainContent);

        // Keeps the background's aspect ratio; for example, a width of 1080 gives 1080 / 0.5833333
        // ≈ 1851 pixels.
        int height = (int) Math.round(width / 0.5833333);

        // Glide decodes the bitmap off the UI thread at the overridden size and sets it as the
        // background only when it is ready.
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width,height))
                .into(new SimpleTarget<Bitmap>()
                {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition)
                    {
                        BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                        mainContent.setBackground(background);
                    }
                });

        ImageView topBorder = (ImageView) view.findViewById(R.id.top_border);
        // Same scaling for the top border; a width of 1080 gives 1080 / 13.85167 ≈ 78 pixels.
        height = (int) Math.round(width / 13.85167);
        Glide.with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions().override(width,height))
                .into(topBorder);

        // Turns 180 degrees around the view's centre every 3 seconds, and repeats forever at
        // constant speed.
        final RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount (Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator ());

        ImageView flower = (ImageView) view.findViewById(R.id.flower);
        flower.startAnimation(rotate);

        noResult = (TextView) view.findViewById(R.id.noResult);
        noResult.setTypeface(iransans);

        final ImageButton imgBtn = (ImageButton) view.findViewById(R.id.btnReturn);
        // Pops only when there is a back stack entry, so a click on the first screen does nothing.
        imgBtn.setOnClickListener(backView -> {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0){
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // The list is fetched at once only when a network is connected; otherwise a dialog that
        // cannot be dismissed waits for a retry.
        if(internetConnectionAvailable(5))
            new GetTeacherList().execute();
        else
        {
            final Dialog dialog = new Dialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);

            TextView contentText = (TextView) dialog.findViewById(R.id.txt_content);
            TextView titleText = (TextView) dialog.findViewById(R.id.txt_title);

            contentText.setTypeface(iransans);
            titleText.setTypeface(iransans);

            final Button retryBtn = (Button) dialog.findViewById(R.id.btn_refresh);
            retryBtn.setTypeface(iransans);
            // The dialog is dismissed only once a connection exists, so taps while still offline
            // leave it open.
            retryBtn.setOnClickListener(view1 -> {
                if(internetConnectionAvailable(5)) {
                    new GetTeacherList().execute();
                    if(dialog.isShowing())
                        dialog.dismiss();
                }
            });
            // Skips showing the dialog while the fragment is being removed.
            if (!TeacherMessages.this.isRemoving())
                dialog.show();
        }

        return view;
    }

    /**
     * Returns true only when there is an active network that reports connected; no active network
     * gives false.
     */
    public boolean internetConnectionAvailable(int timeOut) {
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Shows a long custom-layout toast near the bottom, 100 pixels up; onPostExecute calls it when
     * the response is null or empty.
     */
    private void MessageBox(){

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id));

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
     * Loads the teacher list: onPreExecute shows the progress dialog, doInBackground makes the
     * SOAP call, and onPostExecute rebuilds the rows on the UI thread.
     */
    private class GetTeacherList extends AsyncTask<String, Void, Void>
    {
        /**
         * Captured when the task is constructed on the UI thread, so doInBackground can read
         * preferences without touching the activity.
         */
        final Context context = getActivity().getApplicationContext();

        @Override
        protected Void doInBackground(String... params)
        {
            // Reset first so that a failed call leaves null, which onPostExecute turns into the
            // toast.
            TeacherListResult = null;

            final String NAMESPACE = "http://kinders.example/";
            final String URL = "https://kinders.example/webservice/kinderws.asmx";
            final String METHOD_NAME = "SelectSchoolManagerTeacherMessage";
            final String SOAP_ACTION = "http://kinders.example/SelectSchoolManagerTeacherMessage";

            final SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            // The kindergarten, academic year and manager IDs come from these preferences; a
            // missing key sends null.
            SharedPreferences prefs = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);

            final PropertyInfo KindengardenIDParam = new PropertyInfo();
            KindengardenIDParam.setName("KindergartenID");
            KindengardenIDParam.setValue(prefs.getString("idKindergarten",null));
            request.addProperty(KindengardenIDParam);

            final PropertyInfo AcademicYearIDParam = new PropertyInfo();
            AcademicYearIDParam.setName("AcademicYearID");
            AcademicYearIDParam.setValue(prefs.getString("idAcademic",null));
            request.addProperty(AcademicYearIDParam);

            final PropertyInfo ManagerIDParam = new PropertyInfo();
            ManagerIDParam.setName("ManagerID");
            ManagerIDParam.setValue(prefs.getString("idManager",null));
            request.addProperty(ManagerIDParam);

            final PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("6");
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("YOUR_SECURITY_KEY");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Sets the envelope to the serialization style used by .NET ASMX services.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            final HttpTransportSE se = new HttpTransportSE(URL);

            try
            {
                se.call(SOAP_ACTION, envelope);
                // The service answers with one primitive string, which onPostExecute parses as a
                // JSON array; a failed call or cast lands in the catch below.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                TeacherListResult = response.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Stops if the fragment is no longer attached, since the code below needs getActivity
            // and the layout inflater.
            if (!isAdded())
                return;
            if(progDailog1 != null && progDailog1.isShowing())
                progDailog1.dismiss();

            // Clears earlier rows so that running the task again does not add duplicates.
            userItems.removeAllViews();
            try {
                // A null or empty response shows the toast; an empty array "[]" shows the
                // no-result text instead.
                if (!TextUtils.isEmpty(TeacherListResult)) {

                    jArray2 = new JSONArray(TeacherListResult);

                    // Only a non-empty array builds rows and hides the no-result text.
                    if (jArray2.length() > 0) {

                        for (int i = 0; i < jArray2.length(); i++) {

                            final JSONObject json_data2 = jArray2.getJSONObject(i);

                            final View child = getLayoutInflater().inflate(R.layout.custom_teacher_message, null);
                            final CheckBox itemCheck = (CheckBox) child.findViewById(R.id.itemCheck);
                            // Checking a box always shows the button; unchecking rescans every row
                            // and hides it only when none is left checked.
                            itemCheck.setOnClickListener(view -> {
                                if (itemCheck.isChecked()) {
                                    fab.setVisibility(View.VISIBLE);
                                } else {
                                    // Becomes true if any row, including rows other than this one,
                                    // is still checked.
                                    Boolean many = false;
                                    for (int Num = 0; Num < userItems.getChildCount(); ++Num) {
                                        CheckBox chk = (CheckBox) userItems.getChildAt(Num).findViewById(R.id.itemCheck);
                                        if (chk.isChecked())
                                            many = true;
                                    }
                                    if (many)
                                        fab.setVisibility(View.VISIBLE);
                                    else
                                        fab.setVisibility(View.GONE);
                                }
                            });

                            TextView ClassName = (TextView) child.findViewById(R.id.className);
                            ClassName.setTypeface(iransansfa, Typeface.BOLD);
                            ClassName.setText(json_data2.getString("NameFamily"));

                            TextView messageCount = (TextView) child.findViewById(R.id.messageCount);
                            messageCount.setTypeface(iransansfa, Typeface.BOLD);
                            messageCount.setText(json_data2.getString("Count"));

                            // A row click opens the single-teacher conversation and subtracts this
                            // teacher's count from the activity's message button.
                            child.setOnClickListener(view -> {

                                try {
                                    Button txtMsgCount = (Button)getActivity().findViewById(R.id.btnMessages);
                                    // Example: the button shows 10 and the row's Count is 3, so
                                    // the button now shows 7.
                                    txtMsgCount.setText(String.valueOf(Integer.valueOf(txtMsgCount.getText().toString()) - Integer.valueOf(json_data2.getString("Count"))));

                                    Bundle bundle = new Bundle();
                                    bundle.putString("UserID",json_data2.getString("ID"));
                                    bundle.putString("UserName",json_data2.getString("NameFamily"));
                                    bundle.putString("UserRoleID","7");
                                    bundle.putString("UserType","Single");

                                    PersonMessage personMessage = new PersonMessage();
                                    personMessage.setArguments(bundle);
                                    FragmentManager fragManager = getActivity().getSupportFragmentManager();
                                    FragmentTransaction fragTransaction = fragManager.beginTransaction();
                                    // Unlike the group path, this transaction uses custom slide
                                    // animations instead of the standard open transition.
                                    fragTransaction.setCustomAnimations(R.anim.left_to_right, R.anim.right_to_left);
                                    fragTransaction.replace(R.id.maincontent, personMessage, personMessage.getTag());
                                    fragTransaction.addToBackStack(null);
                                    fragTransaction.commit();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            });
                            userItems.addView(child);
                        }
                        noResult.setVisibility(View.GONE);
                    } else
                        noResult.setVisibility(View.VISIBLE);
                } else
                    MessageBox();
            }
            catch (JSONException e)
            {
                // A malformed response is only logged, so the list may stay empty with the
                // no-result text unchanged.
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute()
        {
            // Skips the progress dialog while the fragment is being removed.
            if (!TeacherMessages.this.isRemoving())
                progDailog1.show();
        }
    }

}
