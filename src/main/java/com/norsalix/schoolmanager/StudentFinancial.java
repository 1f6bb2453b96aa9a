/*
 * A three-level browser for a school's payment records: it lists classes, then a chosen class's
 * students, then that student's payments, each list coming from a SOAP call on a background task.
 * The PageNumber field records which level is shown, and the return button steps back one level by
 * refetching the list above. The IDs picked at each level are kept in fields that later calls read
 * as request parameters. Rows on the payment level let the user edit a due date, record a manual
 * payment or delete the entry; each action refetches the payment list afterwards.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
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
 * Hosts the whole flow in one fragment and is the date-set listener for the date picker opened
 * from a payment row. The picked date is sent for whichever payment was clicked last, because the
 * callback reads the shared PaymentID field.
 */
public class StudentFinancial extends Fragment implements DatePickerDialog.OnDateSetListener
{
    /**
     * Raw reply strings, one per request kind, written on the worker thread and read in
     * onPostExecute. Each task sets its own field to null before calling, so a failed call leaves
     * it null. DeletePayment and EditPaymentStatus share confirmPaymentResult.
     */
    private String classroomResult, studentsResult, financialResult, editPaymentResult, confirmPaymentResult;
    private LinearLayout financialItems;
    private TextView noResult,txtTitle,financialTitle;
    Typeface iransans;
    Typeface iransansfa;
    /**
     * Current level: 1 shows classes, 2 shows students of ClassID, 3 shows payments of StudentID.
     * The return button and the add button both read it.
     */
    private int PageNumber;
    /**
     * Selection state filled by row clicks: ClassID and both class-name fields when a class is
     * tapped, StudentID and UserStudentName when a student is tapped, and PaymentID just before a
     * payment action. Requests read these fields at execution time, so they must be set before the
     * matching task starts.
     */
    private String UserClassName,UserStudentName,PaymentID,ClassID,StudentClassName,StudentID;
    SharedPreferences prefs;

    /**
     * One progress dialog per request kind (classes, students, payments, date edit, status edit,
     * delete), built once in onCreateView and shown or dismissed by the matching task.
     */
    private ProgressDialog progDailog1;
    private ProgressDialog progDailog2;
    private ProgressDialog progDailog3;
    private ProgressDialog progDailog4;
    private ProgressDialog progDailog5;
    private ProgressDialog progDailog6;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_student_financial, container, false);
        // Both fonts are loaded once here and reused by every row built later, so the rows do not
        // each read the font assets again.
        iransans = Typeface.createFromAsset(getActivity().getAssets(),"fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(),"fonts/iransansfa.ttf");
        // Starts at the class level, which matches the GetClassroomList call made at the end of
        // this method.
        PageNumber = 1;
        // Holds idKindergarten and idAcademic, which the class, student and payment requests send.
        // prefs.getString returns null when a key is missing, and that null goes into the request
        // as is.
        prefs = getActivity().getSharedPreferences("managerApplication",Context.MODE_PRIVATE);
        // Each dialog is modal: no outside-touch or back cancel, so it stays up until the task's
        // onPostExecute dismisses it.
        progDailog1 = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        progDailog1.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(),"fonts/byekan.ttf");
        // The message is wrapped in a SpannableString so the custom typeface span can cover its
        // full length; the same pattern repeats for the other five dialogs.
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری کلاسها...");
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog1.setMessage(ProgressTxt);
        progDailog1.setIndeterminate(false);
        progDailog1.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        progDailog1.setCancelable(false);

        progDailog2 = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        progDailog2.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt2 = new SpannableString("در حال بارگذاری دانش آموزان...");
        ProgressTxt2.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog2.setMessage(ProgressTxt2);
        progDailog2.setIndeterminate(false);
        progDailog2.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        progDailog2.setCancelable(false);

        progDailog3 = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        progDailog3.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt3 = new SpannableString("در حال بارگذاری اطلاعات...");
        ProgressTxt3.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt3.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog3.setMessage(ProgressTxt3);
        progDailog3.setIndeterminate(false);
        progDailog3.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        progDailog3.setCancelable(false);

        progDailog4 = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        progDailog4.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt4 = new SpannableString("در حال ویرایش تاریخ پرداخت...");
        ProgressTxt4.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt4.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog4.setMessage(ProgressTxt4);
        progDailog4.setIndeterminate(false);
        progDailog4.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        progDailog4.setCancelable(false);

        progDailog5 = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        progDailog5.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt5 = new SpannableString("در حال ویرایش وضعیت پرداخت...");
        ProgressTxt5.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt5.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog5.setMessage(ProgressTxt5);
        progDailog5.setIndeterminate(false);
        progDailog5.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        progDailog5.setCancelable(false);

        progDailog6 = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        progDailog6.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt6 = new SpannableString("در حال حذف پرداخت...");
        ProgressTxt6.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt6.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog6.setMessage(ProgressTxt6);
        progDailog6.setIndeterminate(false);
        progDailog6.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        progDailog6.setCancelable(false);

        // Screen width in pixels drives the sizes of both decoded images below, so Glide loads
        // bitmaps no larger than needed.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        final LinearLayout mainContent = (LinearLayout) view.findViewById(R.id.mainContent);
        // Height is derived from width by a fixed divisor; for example, a width of 1080 gives
        // round(1080 / 0.5833333) = 1851 pixels.
        int height = (int) Math.round(width/0.5833333);
        // Loads the background as a bitmap into a custom target so it can be set as the layout's
        // background drawable rather than into an ImageView.
        Glide.with(this).asBitmap().load(R.mipmap.background).apply(new RequestOptions().override(width , height)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                mainContent.setBackground(background);
            }
        });
        noResult = (TextView) view.findViewById(R.id.noResult);
        noResult.setTypeface(iransans);
        FloatingActionButton myFab = (FloatingActionButton) view.findViewById(R.id.fab);
        // Opens SaveFinancial with the current level and selection. If no class or student has
        // been picked yet, those bundle values are null.
        myFab.setOnClickListener(view1 -> {
            Bundle bundle = new Bundle();
            bundle.putString("pageNumber", String.valueOf(PageNumber));
            bundle.putString("ClassName",UserClassName);
            bundle.putString("ClassID",ClassID);
            bundle.putString("StudentName",UserStudentName);
            bundle.putString("StudentID",StudentID);
            SaveFinancial saveFinancial = new SaveFinancial();
            saveFinancial.setArguments(bundle);
            FragmentManager fragManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragTransaction = fragManager.beginTransaction();
            fragTransaction.setCustomAnimations(R.anim.left_to_right, R.anim.right_to_left);
            fragTransaction.replace(R.id.maincontent, saveFinancial, saveFinancial.getTag());
            fragTransaction.addToBackStack(null);
            fragTransaction.commit();
        });
        ImageView topBorder = (ImageView) view.findViewById(R.id.top_border);
        // Same width-based sizing for the top border; a width of 1080 gives round(1080 / 13.85167)
        // = 78 pixels.
        int height2 = (int) Math.round(width/13.85167);
        Glide.with(this).load(R.drawable.containertop).apply(new RequestOptions().override(width, height2)).into(topBorder);
        financialItems = (LinearLayout) view.findViewById(R.id.financialItems);
        // Spins the image half a turn about its centre every 3 seconds, linearly and without end.
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView flower = (ImageView) view.findViewById(R.id.flower);
        flower.startAnimation(rotate);
        financialTitle = (TextView) view.findViewById(R.id.financialTitle);
        financialTitle.setTypeface(iransans);
        txtTitle = (TextView) view.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransans);
        ImageButton imgBtn = (ImageButton) view.findViewById(R.id.btnReturn);
        // Back navigation within the fragment: at level 1 it pops the activity back stack if there
        // is an entry, otherwise nothing happens. At level 2 or 3 it lowers PageNumber and reloads
        // the list above instead of keeping it in memory.
        imgBtn.setOnClickListener(view12 -> {
            if(PageNumber == 1)
            {
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
                {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
            else if(PageNumber == 2)
            {
                // Going back from students to classes resets the level first, so a later return
                // tap leaves the fragment.
                PageNumber = 1;
                new GetClassroomList().execute();
            }
            else if(PageNumber == 3)
            {
                // Going back from payments to students reuses the ClassID still held from the
                // earlier class tap.
                PageNumber = 2;
                new GetStudentsList().execute();
            }
        });
        // The first list is only requested when a connected network exists; otherwise a blocking
        // retry dialog is shown instead.
        if (internetConnectionAvailable(5))
        {
            new GetClassroomList().execute();
        }
        else
        {
            // Cannot be dismissed by back or outside touch, so the retry button is the only way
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
            Button retryBtn = (Button) dialog.findViewById(R.id.btn_refresh);
            retryBtn.setTypeface(iransans);
            // Retry only acts when a network is connected; with none, a tap does nothing and the
            // dialog stays open.
            retryBtn.setOnClickListener(v -> {
                if(internetConnectionAvailable(5))
                {
                    new GetClassroomList().execute();
                    if(dialog.isShowing())
                        dialog.dismiss();
                }
            });
            // Skips showing the dialog while the fragment is being removed, where showing it would
            // attach a window to a departing screen.
            if(!isRemoving())
            {
                dialog.show();
            }
        }
        return view;
    }

    /**
     * Callback from the date picker opened on a payment row. It runs after that row's click has
     * set PaymentID, and sends the new date for that payment.
     */
    @Override
    public void onDateSet(com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth)
    {
        // The picker's month is zero-based, so one is added; for year Y, month index 0 and day 5
        // the sent string is "Y/1/5".
        new EditPaymentDate(year + "/" + (monthOfYear+1) + "/" + dayOfMonth).execute();
    }

    /**
     * Reports whether the system's active network exists and is connected; a null active network
     * means no connection.
     */
    public boolean internetConnectionAvailable(int timeOut)
    {
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Shows a long toast with a custom layout and the app font, placed at the bottom with a
     * 100-pixel vertical offset.
     */
    private void MessageBox(String msg)
    {
        LayoutInflater inflater = getLayoutInflater();
        // Inflates the toast layout using the activity's custom_toast_layout_id view as the root,
        // if that view exists.
        View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id));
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
     * Adapter for the payment-method spinner. Each item is a map whose "Title" entry is the text
     * shown.
     */
    private class FillSpinnerItems extends BaseAdapter {
        private LayoutInflater mInflater;
        ArrayList<HashMap<String, String>> itms;
        FillSpinnerItems(ArrayList<HashMap<String, String>> lstitems){
            itms = lstitems;
            mInflater = LayoutInflater.from(getActivity());
        }
        @Override
        public int getCount() {
            return itms.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the view-holder pattern: a recycled convertView already carries its ListContent
         * tag, so findViewById runs only when a new row is inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ListContent holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.spinner_style, null);
                holder = new ListContent();

                holder.name = (TextView) convertView
                        .findViewById(R.id.textView1);

                convertView.setTag(holder);
            } else {
                holder = (ListContent) convertView.getTag();
            }
            // The typeface and text are set on every call, since a recycled view may still show
            // another position's title.
            holder.name.setTypeface(iransansfa, Typeface.BOLD);
            holder.name.setText(itms.get(position).get("Title"));
            return convertView;
        }

    }
    /**
     * Holder stored as the row view's tag so getView can reach the TextView without searching the
     * layout again.
     */
    public class ListContent {
        TextView name;
    }

    /**
     * Sends a RemovePayment request for the payment in PaymentID, shows the outcome and, if the
     * server answers "OK", reloads the payment list.
     */
    private class DeletePayment extends AsyncTask<String,Void,Void>
    {
        @Override
        protected Void doInBackground(String... params)
        {
            // Cleared first so a failed call leaves it null, which onPostExecute treats as a lost
            // connection.
            confirmPaymentResult = null;
            final String NAMESPACE = "http://schoolws.example/"; final String METHOD = "RemovePayment";
            final String SOAP_ACTION = NAMESPACE + METHOD;
            final String URL = "https://schoolws.example/webservice/service.asmx";
            // The SOAP action is the namespace joined with the method name, which is the form ASMX
            // services expect.
            final SoapObject request = new SoapObject(NAMESPACE, METHOD);

            PropertyInfo PaymentIDParam = new PropertyInfo();
            PaymentIDParam.setName("PaymentID");
            PaymentIDParam.setValue(PaymentID);
            request.addProperty(PaymentIDParam);

            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("6");
            request.addProperty(RoleIDParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            // dotNet = true makes ksoap2 serialize the envelope in the form .NET web services
            // expect.
            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true; envelope.setOutputSoapObject(request);
            final HttpTransportSE se = new HttpTransportSE(URL);
            // Any failure, including a reply that is not a SoapPrimitive and so fails the cast, is
            // caught and only printed, leaving the result null.
            try { se.call(SOAP_ACTION, envelope);
                final SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                confirmPaymentResult = response.toString();
            }catch (Exception e){e.printStackTrace();}
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // The task may finish after the fragment has been detached; returning here avoids
            // calls on a null activity or on missing resources.
            if (!isAdded())
                return;
            if (null != progDailog6 && progDailog6.isShowing())
            {
                progDailog6.dismiss();
            }
            // Three outcomes: "OK" shows a success message and reloads, an empty or null result
            // shows the connection message, and any other non-empty reply shows nothing.
            if(!TextUtils.isEmpty(confirmPaymentResult))
            {
                if (confirmPaymentResult.equals("OK"))
                {
                    MessageBox("پرداخت با موفقیت حذف شد");
                    // Reloads the payments of the current StudentID so the deleted row disappears,
                    // then asks MainActivity to refresh its own content.
                    new GetFinancialsList().execute();
                    ((MainActivity) getActivity()).RefreshContent();
                }
            }
            else
            {
                MessageBox("ارتباط شما با اینترنت قطع شده است");
            }
        }

        /**
         * Runs on the UI thread before the request; the dialog is skipped while the fragment is
         * being removed.
         */
        @Override
        protected void onPreExecute()
        {
            if(!isRemoving())
            {
                progDailog6.show();
            }
        }
    }

    /**
     * Records a manual payment for the payment in PaymentID through the PaymentsManually method,
     * sending the chosen method index and reference text from the confirmation dialog.
     */
    private class EditPaymentStatus extends AsyncTask<String,Void,Void>
    {
        int Stat;
        String RID;
        /**
         * status is the spinner position (0 to 3) and refId is the reference text, which is empty
         * when position 0 was selected because the spinner listener clears it.
         */
        EditPaymentStatus(int status,String refId)
        {
            Stat = status;
            RID = refId;
        }
        @Override
        protected Void doInBackground(String... params) {
            // Shares confirmPaymentResult with DeletePayment. Each clears it before its own call
            // and reads it in its own onPostExecute.
            confirmPaymentResult = null;
            final String NAMESPACE = "http://schoolws.example/"; final String METHOD = "PaymentsManually";
            final String SOAP_ACTION = NAMESPACE + METHOD;
            final String URL = "https://schoolws.example/webservice/service.asmx";
            final SoapObject request = new SoapObject(NAMESPACE, METHOD);

            PropertyInfo PaymentIDParam = new PropertyInfo();
            PaymentIDParam.setName("PaymentID");
            PaymentIDParam.setValue(PaymentID);
            request.addProperty(PaymentIDParam);

            PropertyInfo UserIDParam = new PropertyInfo();
            UserIDParam.setName("UserID");
            // StudentID is sent under the name UserID; it is the student picked at level 2.
            UserIDParam.setValue(StudentID);
            request.addProperty(UserIDParam);

            PropertyInfo StatusParam = new PropertyInfo();
            StatusParam.setName("Status");
            // Sent as an int, unlike the string parameters around it.
            StatusParam.setValue(Stat);
            request.addProperty(StatusParam);

            PropertyInfo RefIDParam = new PropertyInfo();
            RefIDParam.setName("RefID");
            RefIDParam.setValue(RID);
            request.addProperty(RefIDParam);

            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("6");
            request.addProperty(RoleIDParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true; envelope.setOutputSoapObject(request);
            final HttpTransportSE se = new HttpTransportSE(URL);
            try { se.call(SOAP_ACTION, envelope);
                final SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                confirmPaymentResult = response.toString();
            }catch (Exception e){e.printStackTrace();}
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if (!isAdded())
                return;
            if (null != progDailog5 && progDailog5.isShowing())
            {
                progDailog5.dismiss();
            }
            // Same three-way outcome as the delete task: "OK" reloads, empty shows the connection
            // message, other replies show nothing.
            if(!TextUtils.isEmpty(confirmPaymentResult))
            {
                if (confirmPaymentResult.equals("OK"))
                {
                    MessageBox("وضعیت با موفقیت ویرایش شد");
                    new GetFinancialsList().execute();
                    ((MainActivity) getActivity()).RefreshContent();
                }
            }
            else
            {
                MessageBox("ارتباط شما با اینترنت قطع شده است");
            }
        }

        @Override
        protected void onPreExecute()
        {
            if(!isRemoving())
            {
                progDailog5.show();
            }
        }
    }

    /**
     * Sends the date chosen in the picker for the payment in PaymentID and reloads the list if the
     * server replies "OK".
     */
    private class EditPaymentDate extends AsyncTask<String,Void,Void>
    {
        String PaymentDate;
        /**
         * The date arrives already formatted as year/month/day by onDateSet.
         */
        EditPaymentDate(String paymentDate)
        {
            PaymentDate = paymentDate;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Cleared before each call so a failed request shows the connection message, not an
            // earlier success.
            editPaymentResult = null;
            final String NAMESPACE = "http://schoolws.example/"; final String METHOD = "EditPaymentDate";
            final String SOAP_ACTION = NAMESPACE + METHOD;
            final String URL = "https://schoolws.example/webservice/service.asmx";
            final SoapObject request = new SoapObject(NAMESPACE, METHOD);

            PropertyInfo PaymentIDParam = new PropertyInfo();
            PaymentIDParam.setName("PaymentID");
            PaymentIDParam.setValue(PaymentID);
            request.addProperty(PaymentIDParam);

            PropertyInfo PaymentDateParam = new PropertyInfo();
            PaymentDateParam.setName("PaymentDate");
            PaymentDateParam.setValue(PaymentDate);
            request.addProperty(PaymentDateParam);

            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("6");
            request.addProperty(RoleIDParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true; envelope.setOutputSoapObject(request);
            final HttpTransportSE se = new HttpTransportSE(URL);
            try { se.call(SOAP_ACTION, envelope);
                final SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                editPaymentResult = response.toString();
            }catch (Exception e){e.printStackTrace();}
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if (!isAdded())
                return;
            if (null != progDailog4 && progDailog4.isShowing())
            {
                progDailog4.dismiss();
            }
            if(!TextUtils.isEmpty(editPaymentResult))
            {
                if (editPaymentResult.equals("OK"))
                {
                    MessageBox("تاریخ با موفقیت ویرایش شد");
                    new GetFinancialsList().execute();
                    ((MainActivity) getActivity()).RefreshContent();
                }
            }
            else
            {
                MessageBox("ارتباط شما با اینترنت قطع شده است");
            }
        }

        @Override
        protected void onPreExecute()
        {
            if(!isRemoving())
            {
                progDailog4.show();
            }
        }
    }

    /**
     * Fetches the payments of StudentID for the stored academic year and school, then builds one
     * row per payment with its four action buttons. Its rows capture their own JSON object, so
     * each button acts on its own payment.
     */
    class GetFinancialsList extends AsyncTask<String,Void,Void>
    {
        /**
         * The private constructor is still reachable from the enclosing fragment, which starts
         * this task from several places.
         */
        private GetFinancialsList() {}

        @Override
        protected Void doInBackground(String... params)
        {
            // Reset so that a stale list from an earlier student cannot be drawn if this call
            // fails.
            financialResult = null;
            final String NAMESPACE = "http://schoolws.example/"; final String METHOD = "SelectSchoolStudentPayment";
            final String SOAP_ACTION = NAMESPACE + METHOD;
            final String URL = "https://schoolws.example/webservice/service.asmx";
            final SoapObject request = new SoapObject(NAMESPACE, METHOD);

            PropertyInfo StudentIDParam = new PropertyInfo();
            StudentIDParam.setName("StudentID");
            StudentIDParam.setValue(StudentID);
            request.addProperty(StudentIDParam);

            PropertyInfo AcademicyearIDParam = new PropertyInfo();
            AcademicyearIDParam.setName("AcademicyearID");
            // Read at request time, so a change to the stored academic year takes effect on the
            // next reload.
            AcademicyearIDParam.setValue(prefs.getString("idAcademic",null));
            request.addProperty(AcademicyearIDParam);

            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(prefs.getString("idKindergarten",null));
            request.addProperty(KindergartenIDParam);

            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("6");
            request.addProperty(RoleIDParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true; envelope.setOutputSoapObject(request);
            final HttpTransportSE se = new HttpTransportSE(URL);
            try { se.call(SOAP_ACTION, envelope);
                final SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                financialResult = response.toString();
            }catch (Exception e){e.printStackTrace();}
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Skips all view work if the fragment is no longer attached when the reply arrives.
            if (!isAdded())
                return;
            if (null != progDailog3 && progDailog3.isShowing())
            {
                progDailog3.dismiss();
            }
            // Old rows are cleared before parsing, so a failed or empty reply leaves the list
            // blank rather than showing stale entries.
            financialItems.removeAllViews();
            try
            {
                // The reply is expected to be a JSON array of payment objects; a malformed reply
                // throws JSONException, which stops row building and is only printed.
                if (!TextUtils.isEmpty(financialResult)) {
                    JSONArray jArray2 = new JSONArray(financialResult);
                    // An empty array shows the no-result text instead of rows.
                    if(jArray2.length() > 0) {
                        for (int i = 0; i < jArray2.length(); i++) {
                            final JSONObject json_data = jArray2.getJSONObject(i);
                            // Each row is inflated with no parent and added to financialItems at
                            // the end of the loop body.
                            View child = getLayoutInflater().inflate(R.layout.custom_financial_item, null);
                            TextView financialTitle = (TextView) child.findViewById(R.id.financialTitle);
                            TextView lbl1 = (TextView) child.findViewById(R.id.lbl1);
                            TextView financialCost = (TextView) child.findViewById(R.id.financialCost);
                            TextView lbl2 = (TextView) child.findViewById(R.id.lbl2);
                            TextView financialDateArrives = (TextView) child.findViewById(R.id.financialDateArrives);
                            TextView lbl3 = (TextView) child.findViewById(R.id.lbl3);
                            TextView financialReason = (TextView) child.findViewById(R.id.financialReason);
                            TextView lbl4 = (TextView) child.findViewById(R.id.lbl4);
                            TextView financialCondition = (TextView) child.findViewById(R.id.financialCondition);
                            financialTitle.setTypeface(iransans);
                            financialReason.setTypeface(iransans);
                            financialCondition.setTypeface(iransans);
                            lbl1.setTypeface(iransans);
                            lbl2.setTypeface(iransans);
                            lbl3.setTypeface(iransans);
                            lbl4.setTypeface(iransans);
                            financialCost.setTypeface(iransansfa);
                            financialDateArrives.setTypeface(iransansfa);
                            financialTitle.setText(json_data.getString("Title"));
                            // Price is parsed as a double and grouped with US separators before
                            // the currency suffix is added; for example "1500000" becomes
                            // "1,500,000". A non-numeric price throws NumberFormatException, which
                            // this block does not catch.
                            financialCost.setText((NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(json_data.getString("Price"))) + " تومان"));
                            financialDateArrives.setText(json_data.getString("DateArrives"));
                            // "0" and "1" map to their own labels; any other value, including a
                            // missing code, gets the third label.
                            switch (json_data.getString("PaymentReson")) {
                                case "0":
                                    financialReason.setText("شهریه");
                                    break;
                                case "1":
                                    financialReason.setText("متفرقه");
                                    break;
                                default:
                                    financialReason.setText("حقوق");
                                    break;
                            }
                            // Shows the payment's description in a dialog titled with its title;
                            // the JSON is read again at click time from the captured object.
                            ImageButton btn = (ImageButton) child.findViewById(R.id.financialInfo);
                            btn.setOnClickListener(view -> {
                                try {
                                    final Dialog dialog = new Dialog(getActivity());
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.custom_dialog_payment);
                                    TextView contentText = (TextView) dialog.findViewById(R.id.txt_content);
                                    TextView titleText = (TextView) dialog.findViewById(R.id.txt_title);
                                    contentText.setTypeface(iransans);
                                    titleText.setTypeface(iransans);
                                    contentText.setText(json_data.getString("Description"));
                                    titleText.setText(json_data.getString("Title"));
                                    ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.btn_close);
                                    closeBtn.setOnClickListener(v -> {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    });
                                    if (!isRemoving()) {
                                        dialog.show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });
                            // Opens the date picker preset to this payment's current date, after
                            // first storing its ID for onDateSet.
                            ImageButton btn2 = (ImageButton) child.findViewById(R.id.financialChangeDate);
                            btn2.setOnClickListener(view -> {
                                try
                                {
                                    // Must be set before the picker opens because onDateSet has no
                                    // other way to know which payment was edited.
                                    PaymentID = json_data.getString("ID");
                                    // Expects "year/month/day" with an optional time after a
                                    // space; for "Y/3/12 10:00" the parts are Y, 3 and "12 10:00",
                                    // and the second split keeps "12" as the day.
                                    String[] PersianDateSplit = json_data.getString("DateArrivesNum").split("/");
                                    String[] PersianDateSplit2 = PersianDateSplit[2].split(" ");
                                    // The month is passed minus one because the picker counts
                                    // months from zero, which onDateSet undoes when sending.
                                    DatePickerDialog dpd = DatePickerDialog.newInstance(
                                            StudentFinancial.this,
                                            Integer.parseInt(PersianDateSplit[0]),
                                            Integer.parseInt(PersianDateSplit[1])-1,
                                            Integer.parseInt(PersianDateSplit2[0])
                                    );
                                    // The picker is shown through the platform fragment manager,
                                    // not the support one used for screen changes.
                                    dpd.show(getActivity().getFragmentManager(), "DatePickerDialog");
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });
                            // Opens a confirmation dialog for recording a payment; accepting
                            // starts EditPaymentStatus with the chosen method and reference text.
                            ImageButton btn3 = (ImageButton) child.findViewById(R.id.financialPayment);
                            btn3.setOnClickListener(view -> {
                                try
                                {
                                    // Stored first because EditPaymentStatus reads PaymentID when
                                    // it runs, not when the dialog is built.
                                    PaymentID = json_data.getString("ID");
                                    final Dialog dialog = new Dialog(getActivity());
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.custom_dialog_payment_type);
                                    // Only the close, cancel or accept buttons can dismiss this
                                    // dialog.
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    TextView contentText = (TextView) dialog.findViewById(R.id.txt_content);
                                    TextView titleText = (TextView) dialog.findViewById(R.id.txt_title);
                                    TextView payTitleText = (TextView) dialog.findViewById(R.id.payTitle);
                                    EditText txtRefID = (EditText) dialog.findViewById(R.id.txtRefID);
                                    contentText.setTypeface(iransansfa, Typeface.BOLD);
                                    titleText.setTypeface(iransans);
                                    payTitleText.setTypeface(iransans);
                                    txtRefID.setTypeface(iransansfa);
                                    // The question shows the formatted amount and the currently
                                    // selected student's name from UserStudentName.
                                    contentText.setText("آیا مبلغ "+(NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(json_data.getString("Price"))) + " تومان") + " از والدین " + UserStudentName + " دریافت کرده اید؟");
                                    titleText.setText("اخذ تأییدیه پیش از پرداخت");
                                    Spinner payStatusSpinner = (Spinner) dialog.findViewById(R.id.spinner_payStatus);
                                    // Builds the four payment methods as maps keyed by "Title",
                                    // the key FillSpinnerItems reads.
                                    final ArrayList<HashMap<String, String>> payWayItems = new ArrayList<>();
                                    String[] PayWays = { "پرداخت نقدی", "واریز به حساب", "دستگاه پوز", "چک" };
                                    for (String payWay : PayWays) {
                                        HashMap<String, String> payWayItem = new HashMap<>();
                                        payWayItem.put("Title", payWay);
                                        payWayItems.add(payWayItem);
                                    }
                                    FillSpinnerItems spinnerItems = new FillSpinnerItems(payWayItems);
                                    payStatusSpinner.setAdapter(spinnerItems);
                                    payStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                            // The first method needs no reference, so its field is
                                            // disabled and cleared; choosing any later method
                                            // enables it.
                                            if(position > 0){ txtRefID.setEnabled(true); }else{ txtRefID.setEnabled(false); txtRefID.setText("");}
                                        }
                                        @Override
                                        public void onNothingSelected(AdapterView<?> parentView) {
                                        }

                                    });
                                    ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.btn_close);
                                    closeBtn.setOnClickListener(v -> {
                                        if(dialog.isShowing())
                                            dialog.dismiss();
                                    });
                                    Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
                                    cancelBtn.setTypeface(iransans);
                                    cancelBtn.setOnClickListener(v -> {
                                        if(dialog.isShowing())
                                            dialog.dismiss();
                                    });
                                    Button AcceptBtn = (Button) dialog.findViewById(R.id.acceptBtn);
                                    AcceptBtn.setTypeface(iransans);
                                    AcceptBtn.setOnClickListener(v -> {
                                        // The spinner position is sent as the status value, so
                                        // reordering PayWays changes what the server receives.
                                        new EditPaymentStatus(payStatusSpinner.getSelectedItemPosition(),txtRefID.getText().toString()).execute();
                                        if(dialog.isShowing())
                                        {
                                            dialog.dismiss();
                                        }
                                    });
                                    if(!isRemoving())
                                    {
                                        dialog.show();
                                    }
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });
                            // Opens a delete confirmation for this payment; accepting starts
                            // DeletePayment for the stored PaymentID.
                            ImageButton btn4 = (ImageButton) child.findViewById(R.id.financialRemove);
                            btn4.setOnClickListener(view -> {
                                try
                                {
                                    // Stored here because DeletePayment reads the shared field
                                    // when it runs.
                                    PaymentID = json_data.getString("ID");
                                    final Dialog dialog = new Dialog(getActivity());
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.custom_dialog_question);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    TextView contentText = (TextView) dialog.findViewById(R.id.txt_content);
                                    TextView titleText = (TextView) dialog.findViewById(R.id.txt_title);
                                    contentText.setTypeface(iransansfa,Typeface.BOLD);
                                    titleText.setTypeface(iransans);
                                    contentText.setText("آیا از حذف تراکنش به مبلغ "+(NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(json_data.getString("Price"))) + " تومان") + " مطمئن هستید؟");
                                    titleText.setText("اخذ تأییدیه پیش از حذف");
                                    ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.btn_close);
                                    closeBtn.setOnClickListener(v -> {
                                        if(dialog.isShowing())
                                            dialog.dismiss();
                                    });
                                    Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
                                    cancelBtn.setTypeface(iransans);
                                    cancelBtn.setOnClickListener(v -> {
                                        if(dialog.isShowing())
                                            dialog.dismiss();
                                    });
                                    Button AcceptBtn = (Button) dialog.findViewById(R.id.acceptBtn);
                                    AcceptBtn.setTypeface(iransans);
                                    AcceptBtn.setOnClickListener(v -> {
                                        // The dialog is dismissed right after the task starts; the
                                        // task's own progress dialog then covers the request.
                                        new DeletePayment().execute();
                                        if(dialog.isShowing())
                                        {
                                            dialog.dismiss();
                                        }
                                    });
                                    if(!isRemoving())
                                    {
                                        dialog.show();
                                    }
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });
                            // Status "0" leaves all three edit buttons enabled, "1" and "2"
                            // disable them. Any other value sets neither text nor enabled state,
                            // so the buttons keep their layout defaults.
                            switch (json_data.getString("DatePaymentStatus")) {
                                case "0":
                                    financialCondition.setText("پرداخت نشده");
                                    btn2.setEnabled(true);
                                    btn3.setEnabled(true);
                                    btn4.setEnabled(true);
                                    break;
                                case "1":
                                    financialCondition.setText("پرداخت شده");
                                    btn2.setEnabled(false);
                                    btn3.setEnabled(false);
                                    btn4.setEnabled(false);
                                    break;
                                case "2":
                                    financialCondition.setText("در انتظار تأیید مدیر");
                                    btn2.setEnabled(false);
                                    btn3.setEnabled(false);
                                    btn4.setEnabled(false);
                                    break;
                            }
                            // Rows are appended in the order the server returned them.
                            financialItems.addView(child);
                        }
                        // Hidden only after at least one row was built.
                        noResult.setVisibility(View.GONE);
                    }
                    else
                    {
                        noResult.setVisibility(View.VISIBLE);
                        noResult.setText("تراکنشی جهت این دانش آموز ثبت نشده است");
                    }
                }
                else
                {
                    // An empty or null reply, which also covers a failed call, shows the
                    // connection message.
                    MessageBox("ارتباط شما با اینترنت قطع شده است");
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute()
        {
            if(!isRemoving())
            {
                progDailog3.show();
            }
        }
    }

    /**
     * Fetches the students of the class in ClassID for the stored year and school, and fills the
     * list with name rows that each open level 3.
     */
    private class GetStudentsList extends AsyncTask<String,Void,Void>
    {
        @Override
        protected Void doInBackground(String... params)
        {
            // Reset so that a failed call is reported rather than redrawing an earlier class's
            // students.
            studentsResult = null;
            final String NAMESPACE = "http://schoolws.example/"; final String METHOD = "SelectAllStudentClass";
            final String SOAP_ACTION = NAMESPACE + METHOD;
            final String URL = "https://schoolws.example/webservice/service.asmx";
            final SoapObject request = new SoapObject(NAMESPACE, METHOD);

            PropertyInfo AcademicYearIDParam = new PropertyInfo();
            AcademicYearIDParam.setName("AcademicYearID");
            AcademicYearIDParam.setValue(prefs.getString("idAcademic",null));
            request.addProperty(AcademicYearIDParam);

            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(prefs.getString("idKindergarten",null));
            request.addProperty(KindergartenIDParam);

            PropertyInfo ClassIDParam = new PropertyInfo();
            ClassIDParam.setName("ClassID");
            // ClassID was set by the class row click, or kept from it when returning from level 3.
            ClassIDParam.setValue(ClassID);
            request.addProperty(ClassIDParam);

            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("6");
            request.addProperty(RoleIDParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true; envelope.setOutputSoapObject(request);
            final HttpTransportSE se = new HttpTransportSE(URL);
            try { se.call(SOAP_ACTION, envelope);
                final SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                studentsResult = response.toString();
            }catch (Exception e){e.printStackTrace();}
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if (!isAdded())
                return;
            if (null != progDailog2 && progDailog2.isShowing())
            {
                progDailog2.dismiss();
            }
            // Headings are set before parsing, so they change even when the list comes back empty
            // or fails.
            txtTitle.setText("اسامی دانش آموزان کلاس " + StudentClassName);
            financialTitle.setText("لطفاً دانش آموز مورد نظرتان را انتخاب کنید");
            financialItems.removeAllViews();
            try
            {
                if (!TextUtils.isEmpty(studentsResult)) {
                    JSONArray jArray2 = new JSONArray(studentsResult);
                    if (jArray2.length() > 0) {
                        for (int i = 0; i < jArray2.length(); i++) {
                            final JSONObject json_data2 = jArray2.getJSONObject(i);
                            View child = getLayoutInflater().inflate(R.layout.custom_student_item, null);
                            TextView NameFamily = (TextView) child.findViewById(R.id.studentName);
                            NameFamily.setTypeface(iransansfa, Typeface.BOLD);
                            NameFamily.setText(json_data2.getString("NameFamily"));
                            // Tapping a student moves to level 3, updates the headings, stores the
                            // student's ID and name, then requests that student's payments.
                            child.setOnClickListener(view -> {
                                try {
                                    // Set before the request so the return button already steps
                                    // back to students while payments load.
                                    PageNumber = 3;
                                    txtTitle.setText("موارد مالی دانش آموز " + json_data2.getString("NameFamily"));
                                    financialTitle.setText("اسامی مبالغ پرداخت شده و پرداخت نشده");
                                    // The current rows are cleared at once so the student list is
                                    // not tapped again while the request runs.
                                    financialItems.removeAllViews();
                                    // StudentID drives GetFinancialsList, the FAB bundle and
                                    // EditPaymentStatus; UserStudentName is used in the payment
                                    // dialog and the FAB bundle.
                                    StudentID = json_data2.getString("ID");
                                    UserStudentName = json_data2.getString("NameFamily");
                                    new GetFinancialsList().execute();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });
                            financialItems.addView(child);
                        }
                        noResult.setVisibility(View.GONE);
                    }
                    else
                    {
                        // Shown when the class has no students; rows were already cleared above.
                        noResult.setVisibility(View.VISIBLE);
                        noResult.setText("تاکنون دانش آموزی در این کلاس ثبت نشده است");
                    }
                }
                else
                {
                    MessageBox("ارتباط شما با اینترنت قطع شده است");
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute()
        {
            if(!isRemoving())
            {
                progDailog2.show();
            }
        }
    }

    /**
     * Fetches all classes for the stored school and academic year and fills the list with rows
     * that each open level 2.
     */
    private class GetClassroomList extends AsyncTask<String,Void,Void>
    {
        @Override
        protected Void doInBackground(String... params)
        {
            // Cleared so a failed call ends in the connection message instead of an old list.
            classroomResult = null;
            final String NAMESPACE = "http://schoolws.example/"; final String METHOD = "SelectAllClass";
            final String SOAP_ACTION = NAMESPACE + METHOD;
            final String URL = "https://schoolws.example/webservice/service.asmx";
            final SoapObject request = new SoapObject(NAMESPACE, METHOD);

            // This request names its school parameter with a lower-case first letter, unlike the
            // student and payment requests.
            PropertyInfo kindergartenIDParam = new PropertyInfo();
            kindergartenIDParam.setName("kindergartenID");
            kindergartenIDParam.setValue(prefs.getString("idKindergarten",null));
            request.addProperty(kindergartenIDParam);

            PropertyInfo AcademicIDParam = new PropertyInfo();
            AcademicIDParam.setName("AcademicYearID");
            AcademicIDParam.setValue(prefs.getString("idAcademic",null));
            request.addProperty(AcademicIDParam);

            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("6");
            request.addProperty(RoleIDParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true; envelope.setOutputSoapObject(request);
            final HttpTransportSE se = new HttpTransportSE(URL);
            try { se.call(SOAP_ACTION, envelope);
                final SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                classroomResult = response.toString();
            }catch (Exception e){e.printStackTrace();}
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if (!isAdded())
                return;
            if (null != progDailog1 && progDailog1.isShowing())
            {
                progDailog1.dismiss();
            }
            // Clears rows and resets both headings to the class level, as this task also runs when
            // returning from the student level.
            financialItems.removeAllViews();
            txtTitle.setText("اسامی دانش آموزان مدرسه");
            financialTitle.setText("لطفاً کلاس مورد نظرتان را انتخاب کنید");
            try
            {
                if (!TextUtils.isEmpty(classroomResult)) {
                    JSONArray jArray2 = new JSONArray(classroomResult);
                    if(jArray2.length() > 0) {
                        for (int i = 0; i < jArray2.length(); i++) {
                            final JSONObject json_data2 = jArray2.getJSONObject(i);
                            View child = getLayoutInflater().inflate(R.layout.custom_classroom_item, null);
                            TextView dialog_lbl1 = (TextView) child.findViewById(R.id.dialog_lbl1);
                            dialog_lbl1.setTypeface(iransans, Typeface.BOLD);
                            TextView dialog_lbl2 = (TextView) child.findViewById(R.id.dialog_lbl2);
                            dialog_lbl2.setTypeface(iransans, Typeface.BOLD);
                            TextView ClassName = (TextView) child.findViewById(R.id.className);
                            ClassName.setTypeface(iransansfa, Typeface.BOLD);
                            // Each class row shows the class name and the age group from the same
                            // JSON object.
                            ClassName.setText(json_data2.getString("ClassName"));
                            TextView ageGroup = (TextView) child.findViewById(R.id.classTeacher);
                            ageGroup.setTypeface(iransansfa, Typeface.BOLD);
                            ageGroup.setText(json_data2.getString("AgeGroup"));
                            // Tapping a class stores its ID and name and moves to level 2 by
                            // loading that class's students.
                            child.setOnClickListener(view -> {
                                try {
                                    PageNumber = 2;
                                    // StudentClassName feeds the student-level heading;
                                    // UserClassName goes into the FAB bundle.
                                    StudentClassName = json_data2.getString("ClassName");
                                    ClassID = json_data2.getString("ID");
                                    UserClassName = json_data2.getString("ClassName");
                                    new GetStudentsList().execute();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });
                            financialItems.addView(child);
                        }
                        noResult.setVisibility(View.GONE);
                    }
                    else
                    {
                        noResult.setVisibility(View.VISIBLE);
                        noResult.setText("تاکنون کلاسی توسط مدیر ثبت نشده است");
                    }
                }
                else
                {
                    MessageBox("ارتباط شما با اینترنت قطع شده است");
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Shows the class-loading dialog unless the fragment is being removed; onPostExecute
         * dismisses it only if it is showing.
         */
        @Override
        protected void onPreExecute()
        {
            if(!isRemoving())
            {
                progDailog1.show();
            }
        }
    }
}
