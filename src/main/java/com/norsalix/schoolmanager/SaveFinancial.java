/*
 * Lets a manager record a new payment for the whole school, one class or one student, chosen by
 * the "pageNumber" argument, and sends it to a SOAP web service. onCreateView builds the form: a
 * two-entry reason spinner whose choice is kept in ResoneType, a cost field with a thousands
 * watcher, a date field filled by a Persian date picker through onDateSet, and a send button. The
 * send button checks that cost, date and reason are filled and that a network is up, then starts
 * one of three AsyncTasks. When offline it shows a retry dialog that starts the same task instead.
 * Each task shows the shared progress dialog, sends the request on a background thread, keeps the
 * reply in its own result field, then reports through MessageBox on the UI thread and clears the
 * form on success.
 */
package com.norsalix.schoolmanager;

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

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Acts as its own date-picker listener, so the picker's choice arrives in onDateSet; it reads
 * arguments "pageNumber", "ClassID" and "StudentID" on every page, plus "ClassName" on page "2"
 * and "StudentName" on page "3".
 */
public class SaveFinancial extends Fragment implements DatePickerDialog.OnDateSetListener {

    /**
     * One progress dialog shared by all three save tasks: each task shows it in onPreExecute and
     * dismisses it in onPostExecute.
     */
    private ProgressDialog progDailog;
    /**
     * Form fields read when send is pressed, and again on each retry, and cleared only after a
     * reply of "OK".
     */
    private EditText paymentReason,paymentCost,paymentDate,paymentDescription;
    Typeface iransans,iransansfa;
    /**
     * ResoneType holds the "ID" of the selected spinner entry and each task reads it when it runs;
     * each result field is written by one task's doInBackground and read by the same task's
     * onPostExecute, and is null after a failed call.
     */
    private String StudentID,ClassID,ResoneType,UserPaymentResult,ClassPaymentResult,KinderPaymentResult;
    /**
     * Spinner entries, each a map with key "ID", the value sent as Resone, and key "Title", the
     * text shown in the spinner.
     */
    private ArrayList<HashMap<String,String>> ResoneItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_save_financial, container, false);

        // Built once per view; with setCancelable(false) and setCanceledOnTouchOutside(false) the
        // user can't close it, so only the tasks' onPostExecute removes it.
        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        CustomTypefaceSpan span = null;
        // A SpannableString is used so the byekan typeface can cover the whole message, from index
        // 0 to its length, through CustomTypefaceSpan.
        SpannableString ProgressTxt = new SpannableString("در حال ثبت پرداخت جدید...");
        span = new CustomTypefaceSpan("", tf);
        ProgressTxt.setSpan(span, 0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");
        // getArguments() must not be null here; a missing key only leaves the field null, and each
        // ID is sent only by the task for its page.
        ClassID = getArguments().getString("ClassID");
        StudentID = getArguments().getString("StudentID");

        Spinner spinnerResone = (Spinner) view.findViewById(R.id.spinnerResone);
        // The listener reads ResoneItems only when a selection is reported, and the spinner
        // reports nothing before its adapter is set below, so the list is in place by then.
        spinnerResone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // Position maps straight into ResoneItems, which does not follow position order:
                // position 0 gives ID "1", position 1 gives ID "0".
                ResoneType = ResoneItems.get(position).get("ID");
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // List order is display order and IDs are assigned per entry, so inserting an entry shifts
        // which ID each position yields in the listener above.
        ResoneItems =  new ArrayList<HashMap<String, String>>();
        HashMap<String, String> item_1 = new HashMap<String, String>();
        item_1.put("ID", "1");
        item_1.put("Title", "متفرقه");
        ResoneItems.add(item_1);
        HashMap<String, String> item_2 = new HashMap<String, String>();
        item_2.put("ID", "0");
        item_2.put("Title", "شهریه");
        ResoneItems.add(item_2);

        // The adapter holds this same list object, so what the spinner shows and what the listener
        // looks up stay in step.
        FillResoneListItems fillResoneListItems = new FillResoneListItems(ResoneItems);
        spinnerResone.setAdapter(fillResoneListItems);

        paymentReason = (EditText)view.findViewById(R.id.paymentReason);
        paymentReason.setTypeface(iransansfa);

        paymentCost = (EditText)view.findViewById(R.id.paymentCost);
        paymentCost.setTypeface(iransansfa);
        // Whatever the watcher does to the typed text, each task passes Price through
        // trimCommaOfString from the same helper class before sending it.
        paymentCost.addTextChangedListener(new NumberTextWatcherForThousand(paymentCost));

        paymentDate = (EditText)view.findViewById(R.id.paymentDate);
        paymentDate.setTypeface(iransansfa);
        // Each click opens the picker on today's Persian date, and the chosen date comes back to
        // onDateSet on this fragment.
        paymentDate.setOnClickListener(view1 -> {
            PersianCalendar now = new PersianCalendar();
            DatePickerDialog dpd = DatePickerDialog.newInstance(
                    SaveFinancial.this,
                    now.getPersianYear(),
                    now.getPersianMonth(),
                    now.getPersianDay()
            );

            // The picker is shown through the activity's platform FragmentManager, not the support
            // manager used by the return button below.
            dpd.show(getActivity().getFragmentManager(), "DatePickerDialog");
        });

        paymentDescription = (EditText)view.findViewById(R.id.paymentDescription);
        paymentDescription.setTypeface(iransansfa);

        Button btnSend = (Button)view.findViewById(R.id.btnSend);
        btnSend.setTypeface(iransans);
        btnSend.setOnClickListener(view2 -> {

            // "1": whole school, "2": one class, "3": one student
            String pageNumber = getArguments().getString("pageNumber");
            // A switch on a String throws NullPointerException when the value is null, so
            // "pageNumber" must always be set; a value other than "1", "2" or "3" matches no case
            // and the click does nothing.
            switch (pageNumber) {
                case "1":

                    // Cost, date and reason must be non-blank after trimming; the description may
                    // be empty, and the tasks then send a fixed default text in its place.
                    if (!TextUtils.isEmpty(paymentCost.getText().toString().trim()) && !TextUtils.isEmpty(paymentDate.getText().toString().trim()) && !TextUtils.isEmpty(paymentReason.getText().toString().trim())) {
                        if(internetConnectionAvailable(5)) {
                            // The field text is copied into the task now, so edits made while the
                            // request runs don't change what is sent; ResoneType, by contrast, is
                            // read only when doInBackground runs.
                            new SaveKinderPayment(paymentDate.getText().toString(),paymentCost.getText().toString(), paymentReason.getText().toString(), paymentDescription.getText().toString().trim()).execute();
                        }else{
                            // Offline path: neither back nor an outside touch can close this
                            // dialog, so it stays open until a press of its button finds a
                            // network.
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
                            dialogButton.setOnClickListener(view3 -> {
                                // Each press checks the network again; only when it is up is the
                                // task started and the dialog dismissed, otherwise nothing
                                // happens. The fields are read afresh at press time, so edits made
                                // meanwhile are sent.
                                if(internetConnectionAvailable(5)) {
                                    new SaveKinderPayment(paymentDate.getText().toString(),paymentCost.getText().toString(), paymentReason.getText().toString(),
                                            paymentDescription.getText().toString().trim()).execute();
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            // The dialog is not shown while the fragment is being removed.
                            if(!isRemoving())
                                dialog.show();
                        }
                    }else{
                        // Shown when cost, date or reason is blank; nothing is sent.
                        MessageBox("ابتدا اطلاعات را تکمیل فرمائید");
                    }

                    break;
                // Same validation, offline dialog and retry as case "1", but the task started is
                // SaveClassPayment, which also sends ClassID.
                case "2":

                    if (!TextUtils.isEmpty(paymentCost.getText().toString().trim()) && !TextUtils.isEmpty(paymentDate.getText().toString().trim()) && !TextUtils.isEmpty(paymentReason.getText().toString().trim())) {
                        if(internetConnectionAvailable(5)) {
                            new SaveClassPayment(paymentDate.getText().toString(),paymentCost.getText().toString(), paymentReason.getText().toString(), paymentDescription.getText().toString().trim()).execute();
                        }else{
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
                            dialogButton.setOnClickListener(view3 -> {
                                if(internetConnectionAvailable(5)) {
                                    new SaveClassPayment(paymentDate.getText().toString(),paymentCost.getText().toString(), paymentReason.getText().toString(),
                                            paymentDescription.getText().toString().trim()).execute();
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            if(!isRemoving())
                                dialog.show();
                        }
                    }else{
                        MessageBox("ابتدا اطلاعات را تکمیل فرمائید");
                    }

                    break;
                // Same flow once more, starting SaveUserPayment, which sends StudentID as PeyerID.
                case "3":

                    if (!TextUtils.isEmpty(paymentCost.getText().toString().trim()) && !TextUtils.isEmpty(paymentDate.getText().toString().trim()) && !TextUtils.isEmpty(paymentReason.getText().toString().trim())) {
                        if(internetConnectionAvailable(5)) {
                            new SaveUserPayment(paymentDate.getText().toString(),paymentCost.getText().toString(), paymentReason.getText().toString(), paymentDescription.getText().toString().trim()).execute();
                        }else{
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
                            dialogButton.setOnClickListener(view3 -> {
                                if(internetConnectionAvailable(5)) {
                                    new SaveUserPayment(paymentDate.getText().toString(),paymentCost.getText().toString(), paymentReason.getText().toString(),
                                            paymentDescription.getText().toString().trim()).execute();
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            if(!isRemoving())
                                dialog.show();
                        }
                    }else{
                        MessageBox("ابتدا اطلاعات را تکمیل فرمائید");
                    }

                    break;

            }
        });


        // The screen width in pixels sets the size both decorative images below are decoded to.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        LinearLayout mainContent = (LinearLayout)view.findViewById(R.id.mainContent);
        //get height of background image
        int iv_height_backg = (int)(Math.round(width / 0.5833333));
        // Glide delivers the bitmap after this method has returned; it is then wrapped in a
        // BitmapDrawable and set as mainContent's background.
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width, iv_height_backg))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        Drawable dr = new BitmapDrawable(getResources(),resource);
                        mainContent.setBackground(dr);
                    }
                });

        ImageView top_border = (ImageView)view.findViewById(R.id.top_border);
        // For a width of 1080, 1080 / 13.85167 ≈ 77.97, which rounds to 78 pixels.
        int iv_height = (int)(Math.round(width / 13.85167));
        Glide.with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions().override(width, iv_height))
                .into(top_border);

        // Turns from 0 to 180 degrees about the view's own centre; with INFINITE repeats and
        // linear timing, each cycle jumps back to 0 and turns again at a steady speed.
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);  // 3 seconds
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());

        ImageView flower = (ImageView)view.findViewById(R.id.flower);
        flower.startAnimation(rotate);

        TextView financialTitle = (TextView)view.findViewById(R.id.financialTitle);
        financialTitle.setTypeface(iransans);

        TextView txtTitle = (TextView)view.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransans);

        ImageButton imgBtn = (ImageButton)view.findViewById(R.id.btnReturn);
        // Pops the support back stack only when it holds an entry; with an empty stack the button
        // does nothing.
        imgBtn.setOnClickListener(v -> {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // pageNumber is read again to set the titles, under the same non-null rule as in the send
        // handler.
        String pageNumber = getArguments().getString("pageNumber");
        switch (pageNumber) {
            case "1":
                txtTitle.setText("ثبت پرداخت جدید جهت تمامی والدین مدرسه");
                financialTitle.setText("ثبت پرداخت جدید جهت تمامی والدین مدرسه");
                break;
            case "2":
                txtTitle.setText("ثبت پرداخت جدید جهت والدین کلاس");
                // String concatenation turns a missing ClassName or StudentName into the text
                // "null" in the title.
                financialTitle.setText("ثبت پرداخت جدید جهت والدین کلاس " + getArguments().getString("ClassName"));
                break;
            case "3":
                txtTitle.setText("ثبت پرداخت جدید جهت " + getArguments().getString("StudentName"));
                financialTitle.setText("ثبت پرداخت جدید جهت " + getArguments().getString("StudentName"));
                break;

        }

        return view;
    }

    /**
     * Records one student's payment by calling AddPaymentOneStudent, sending StudentID from the
     * arguments as PeyerID.
     */
    private class SaveUserPayment extends AsyncTask<String, Void, Void> {
        /**
         * Taken when the task is built in the click handler, on the UI thread while the fragment
         * is attached, so doInBackground can read SharedPreferences without calling getActivity.
         */
        final Context context = getActivity().getApplicationContext();

        /**
         * Copies of the form text made when the task was created; Price still holds the text as
         * shown in the field.
         */
        String DateArrive, Price, Title, Descript;

        SaveUserPayment(String dateArrive,String price,String title,String descript) {
            this.DateArrive = dateArrive;
            this.Price = price;
            this.Title = title;
            this.Descript = descript;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Each parameter is added as a named PropertyInfo; KindergartenID and AcademicYearID
            // come from the "managerApplication" preferences and are null when those keys were
            // never stored.
            SoapObject request = new SoapObject("http://school-portal.example/", "AddPaymentOneStudent");

            SharedPreferences shared = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);

            PropertyInfo PeyerIDParam = new PropertyInfo();
            PeyerIDParam.setName("PeyerID");
            PeyerIDParam.setValue(StudentID);
            request.addProperty(PeyerIDParam);

            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(shared.getString("idKindergarten", null));
            request.addProperty(KindergartenIDParam);

            PropertyInfo DateArrivesParam = new PropertyInfo();
            DateArrivesParam.setName("DateArrives");
            DateArrivesParam.setValue(DateArrive);
            request.addProperty(DateArrivesParam);

            PropertyInfo ResoneParam = new PropertyInfo();
            ResoneParam.setName("Resone");
            ResoneParam.setValue(ResoneType);
            request.addProperty(ResoneParam);

            PropertyInfo PriceParam = new PropertyInfo();
            PriceParam.setName("Price");
            // Price is sent as returned by trimCommaOfString, not as the raw field text.
            PriceParam.setValue(NumberTextWatcherForThousand.trimCommaOfString(Price));
            request.addProperty(PriceParam);

            PropertyInfo TitleParam = new PropertyInfo();
            TitleParam.setName("Title");
            TitleParam.setValue(Title);
            request.addProperty(TitleParam);

            PropertyInfo AcademicYearIDParam = new PropertyInfo();
            AcademicYearIDParam.setName("AcademicYearID");
            AcademicYearIDParam.setValue(shared.getString("idAcademic", null));
            request.addProperty(AcademicYearIDParam);

            PropertyInfo DescriptionParam = new PropertyInfo();
            DescriptionParam.setName("Description");
            // A null or empty description is swapped for a fixed default text, so Description is
            // never sent empty.
            if(TextUtils.isEmpty(Descript))
                DescriptionParam.setValue("توضیحاتی موجود نمی باشد");
            else
                DescriptionParam.setValue(Descript);
            request.addProperty(DescriptionParam);

            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            // RoleID is the same fixed text "6" in all three tasks.
            RoleIDParam.setValue("6");
            request.addProperty(RoleIDParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet = true makes ksoap2 encode the request in the form that .NET ASMX services
            // expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://school-portal.example/webservice/kinderws.asmx");
            // a failed call must not leave the result of an earlier one behind
            UserPaymentResult = null;
            try {
                androidHttpTransport.call("http://school-portal.example/AddPaymentOneStudent", envelope);
                // The reply is cast to SoapPrimitive; a reply of any other shape throws
                // ClassCastException, which the catch below handles like a network failure, so
                // UserPaymentResult stays null.
                SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
                UserPaymentResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The task returns no value; onPostExecute reads the outcome from UserPaymentResult.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Once the fragment is detached, the reply is dropped and no view, dialog or toast is
            // touched; this also keeps MessageBox from running without an activity.
            if (!isAdded())
                return;
            if(progDailog != null) {
                if(progDailog.isShowing())
                    progDailog.dismiss();
            }
            // Three outcomes: a null or empty reply is reported as a lost connection, "OK" means
            // saved and clears the form, and any other text is reported as not saved.
            if(!TextUtils.isEmpty(UserPaymentResult)) {
                if (UserPaymentResult.equals("OK")){
                    MessageBox("اطلاعات پرداخت با موفقیت ثبت شد");
                    // Clearing leaves the spinner and ResoneType as they were, so the next payment
                    // reuses the same reason.
                    paymentCost.setText("");
                    paymentDate.setText("");
                    paymentDescription.setText("");
                    paymentReason.setText("");
                }else
                    MessageBox("اطلاعات پرداخت ثبت نشد");
            }else{
                MessageBox("ارتباط شما با اینترنت قطع شده است");
            }
        }
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground; the progress dialog is not shown while
            // the fragment is being removed.
            if(!isRemoving())
                progDailog.show();
        }
    }

    /**
     * Records a class payment by calling AddPaymentClass with ClassID from the arguments; apart
     * from that ID and the method name it follows SaveUserPayment step for step.
     */
    private class SaveClassPayment extends AsyncTask<String, Void, Void> {
        final Context context = getActivity().getApplicationContext();

        String DateArrive, Price, Title, Descript;

        SaveClassPayment(String dateArrive,String price,String title,String descript) {
            this.DateArrive = dateArrive;
            this.Price = price;
            this.Title = title;
            this.Descript = descript;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Same parameters as SaveUserPayment, with ClassID in place of PeyerID, and read from
            // the same preferences.
            SoapObject request = new SoapObject("http://school-portal.example/", "AddPaymentClass");

            SharedPreferences shared = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);

            PropertyInfo ClassIDParam = new PropertyInfo();
            ClassIDParam.setName("ClassID");
            ClassIDParam.setValue(ClassID);
            request.addProperty(ClassIDParam);

            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(shared.getString("idKindergarten", null));
            request.addProperty(KindergartenIDParam);

            PropertyInfo DateArrivesParam = new PropertyInfo();
            DateArrivesParam.setName("DateArrives");
            DateArrivesParam.setValue(DateArrive);
            request.addProperty(DateArrivesParam);

            PropertyInfo ResoneParam = new PropertyInfo();
            ResoneParam.setName("Resone");
            ResoneParam.setValue(ResoneType);
            request.addProperty(ResoneParam);

            PropertyInfo PriceParam = new PropertyInfo();
            PriceParam.setName("Price");
            PriceParam.setValue(NumberTextWatcherForThousand.trimCommaOfString(Price));
            request.addProperty(PriceParam);

            PropertyInfo TitleParam = new PropertyInfo();
            TitleParam.setName("Title");
            TitleParam.setValue(Title);
            request.addProperty(TitleParam);

            PropertyInfo AcademicYearIDParam = new PropertyInfo();
            AcademicYearIDParam.setName("AcademicYearID");
            AcademicYearIDParam.setValue(shared.getString("idAcademic", null));
            request.addProperty(AcademicYearIDParam);

            PropertyInfo DescriptionParam = new PropertyInfo();
            DescriptionParam.setName("Description");
            if(TextUtils.isEmpty(Descript))
                DescriptionParam.setValue("توضیحاتی موجود نمی باشد");
            else
                DescriptionParam.setValue(Descript);
            request.addProperty(DescriptionParam);

            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("6");
            request.addProperty(RoleIDParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://school-portal.example/webservice/kinderws.asmx");
            // a failed call must not leave the result of an earlier one behind
            ClassPaymentResult = null;
            try {
                androidHttpTransport.call("http://school-portal.example/AddPaymentClass", envelope);
                SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
                ClassPaymentResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isAdded())
                return;
            if(progDailog != null) {
                if(progDailog.isShowing())
                    progDailog.dismiss();
            }
            // Same three outcomes as SaveUserPayment: an empty reply, "OK", or any other text.
            if(!TextUtils.isEmpty(ClassPaymentResult)) {
                if (ClassPaymentResult.equals("OK")){
                    MessageBox("اطلاعات پرداخت با موفقیت ثبت شد");
                    paymentCost.setText("");
                    paymentDate.setText("");
                    paymentDescription.setText("");
                    paymentReason.setText("");
                }else
                    MessageBox("اطلاعات پرداخت ثبت نشد");
            }else{
                MessageBox("ارتباط شما با اینترنت قطع شده است");
            }
        }
        @Override
        protected void onPreExecute() {
            if(!isRemoving())
                progDailog.show();
        }
    }

    /**
     * Records a payment for the whole school by calling AddPaymentKidergarten; it sends no student
     * or class ID, only KindergartenID from preferences, and adds Resone after Title rather than
     * before Price.
     */
    private class SaveKinderPayment extends AsyncTask<String, Void, Void> {
        final Context context = getActivity().getApplicationContext();

        String DateArrive, Price, Title, Descript;

        SaveKinderPayment(String dateArrive,String price,String title,String descript) {
            this.DateArrive = dateArrive;
            this.Price = price;
            this.Title = title;
            this.Descript = descript;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Builds the request the same way as the other two tasks, with KindergartenID as the
            // only identifying value.
            SoapObject request = new SoapObject("http://school-portal.example/", "AddPaymentKidergarten");

            SharedPreferences shared = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);

            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(shared.getString("idKindergarten", null));
            request.addProperty(KindergartenIDParam);

            PropertyInfo DateArrivesParam = new PropertyInfo();
            DateArrivesParam.setName("DateArrives");
            DateArrivesParam.setValue(DateArrive);
            request.addProperty(DateArrivesParam);

            PropertyInfo PriceParam = new PropertyInfo();
            PriceParam.setName("Price");
            PriceParam.setValue(NumberTextWatcherForThousand.trimCommaOfString(Price));
            request.addProperty(PriceParam);

            PropertyInfo TitleParam = new PropertyInfo();
            TitleParam.setName("Title");
            TitleParam.setValue(Title);
            request.addProperty(TitleParam);

            PropertyInfo ResoneParam = new PropertyInfo();
            ResoneParam.setName("Resone");
            ResoneParam.setValue(ResoneType);
            request.addProperty(ResoneParam);

            PropertyInfo AcademicYearIDParam = new PropertyInfo();
            AcademicYearIDParam.setName("AcademicYearID");
            AcademicYearIDParam.setValue(shared.getString("idAcademic", null));
            request.addProperty(AcademicYearIDParam);

            PropertyInfo DescriptionParam = new PropertyInfo();
            DescriptionParam.setName("Description");
            if(TextUtils.isEmpty(Descript))
                DescriptionParam.setValue("توضیحاتی موجود نمی باشد");
            else
                DescriptionParam.setValue(Descript);
            request.addProperty(DescriptionParam);

            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("6");
            request.addProperty(RoleIDParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://school-portal.example/webservice/kinderws.asmx");
            // a failed call must not leave the result of an earlier one behind
            KinderPaymentResult = null;
            try {
                androidHttpTransport.call("http://school-portal.example/AddPaymentKidergarten", envelope);
                SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
                KinderPaymentResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isAdded())
                return;
            if(progDailog != null) {
                if(progDailog.isShowing())
                    progDailog.dismiss();
            }
            // Same three outcomes as the other tasks, read from KinderPaymentResult.
            if(!TextUtils.isEmpty(KinderPaymentResult)) {
                if (KinderPaymentResult.equals("OK")){
                    MessageBox("اطلاعات پرداخت با موفقیت ثبت شد");
                    paymentCost.setText("");
                    paymentDate.setText("");
                    paymentDescription.setText("");
                    paymentReason.setText("");
                }else
                    MessageBox("اطلاعات پرداخت ثبت نشد");
            }else{
                MessageBox("ارتباط شما با اینترنت قطع شده است");
            }
        }
        @Override
        protected void onPreExecute() {
            if(!isRemoving())
                progDailog.show();
        }
    }

    /**
     * Spinner adapter over ResoneItems that shows each entry's "Title" in bold iransansfa; the
     * "ID" is used only by the selection listener.
     */
    private class FillResoneListItems extends BaseAdapter {
        private LayoutInflater mInflater;
        ArrayList<HashMap<String,String>> itms;

        FillResoneListItems(ArrayList<HashMap<String,String>> itms) {
            this.itms = itms;
            mInflater = LayoutInflater.from(getActivity());
        }

        public int getCount() {
            return itms.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when the spinner passes one: a row is inflated only when it is null,
         * and its ListContent holder, kept as the row's tag, saves a findViewById on every later
         * call.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = convertView;
            ListContent holder;

            if(v == null)
            {
                v = mInflater.inflate(R.layout.spinner_style, null);
                holder = new ListContent();
                holder.name = (TextView)v.findViewById(R.id.textView1);
                v.setTag(holder);
            }else {
                holder = (ListContent)v.getTag();
            }
            // Typeface and text are set on every call, reused rows included, so a recycled row
            // never keeps an earlier entry's title.
            holder.name.setTypeface(iransansfa, Typeface.BOLD);
            holder.name.setText((itms.get(position)).get("Title"));

            return v;
        }
    }

    /**
     * Holder stored as each spinner row's tag, keeping the row's TextView at hand.
     */
    public class ListContent
    {
        TextView name;
    }

    /**
     * True only when an active network exists and reports itself connected; it says nothing about
     * whether the web service itself can be reached.
     */
    public boolean internetConnectionAvailable(int timeOut) {
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, so it is incremented before formatting: a monthOfYear
        // of 0 is written as 1, giving year/1/day with no zero padding.
        paymentDate.setText(year + "/"+(++monthOfYear)+"/"+dayOfMonth);
    }

    /**
     * Shows msg as a long custom toast at the bottom, 100 pixels up; it uses getActivity() and
     * getLayoutInflater(), so it needs the fragment attached, which the tasks ensure by checking
     * isAdded first.
     */
    private void MessageBox(String msg){
        LayoutInflater inflater = getLayoutInflater();

        // Inflate the Layout
        View layout = inflater.inflate(R.layout.custom_toast,
                (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id));

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setTypeface(iransans);

        // Set the Text to show in TextView
        text.setText(msg);

        // The toast is built from the activity's base context, with the inflated custom layout as
        // its whole view.
        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
