/*
 * Loads one student's record from a SOAP web service, shows it in editable fields with a class
 * picker, and sends either an edit or a deletion back. onCreateView reads StudentID and ClassID
 * from the arguments, wires the views, then runs StudentInfo, or shows a retry dialog when
 * offline. StudentInfo fills the fields and builds ClassItem, and the spinner turns a selection
 * into newClassID. The edit button checks the input and runs EditStudentInfo; the delete button
 * asks first and runs DeleteStudent. Each task clears its result field before its call and reads
 * it in onPostExecute, where null or empty means the call failed.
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
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import ir.huri.jcal.JalaliCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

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
 * Fragment that is also the date picker's listener, so a date chosen in the Persian picker arrives
 * in onDateSet.
 */
public class EditStudent extends Fragment implements DatePickerDialog.OnDateSetListener {

    /**
     * One spinner dialog per server task: progDailog for loading, progDailog2 for editing,
     * progDailog3 for deleting; each is shown in its task's onPreExecute and dismissed in its
     * onPostExecute.
     */
    private ProgressDialog progDailog, progDailog2, progDailog3;
    Typeface iransansfa, iransans;
    private EditText text_nationalCode, text_nameFamily, text_mobile, text_birthday;
    private TextView editStdTitle;
    /**
     * StudentID and ClassID come from the fragment arguments; newClassID is set only by the
     * spinner listener. editResult is shared by the edit and delete tasks, and editStudentResult
     * holds the load reply; either being null after a call means the call threw.
     */
    private String StudentID, ClassID, editResult, newClassID,editStudentResult;
    /**
     * Spinner rows: index 0 is a local entry with ID "0", followed by one map per class from the
     * server, so spinner position p always maps to ClassItem.get(p).
     */
    private ArrayList<HashMap<String, String>> ClassItem;
    private Spinner classList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_edit_student, container, false);

        // Both typefaces are loaded once here and reused by the fields, buttons, toasts and
        // adapter rows built later.
        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");

        // Cancelable false and no outside-touch cancel mean the user cannot close this dialog;
        // only the loading task's onPostExecute dismisses it.
        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        // The span covers the whole message, from 0 to its length, so the entire text is drawn in
        // the byekan typeface.
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        progDailog2 = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog2.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt2 = new SpannableString("در حال ویرایش اطلاعات...");
        ProgressTxt2.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog2.setMessage(ProgressTxt2);
        progDailog2.setIndeterminate(false);
        progDailog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog2.setCancelable(false);

        progDailog3 = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog3.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt3 = new SpannableString("در حال حذف اطلاعات دانش آموز...");
        ProgressTxt3.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt3.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog3.setMessage(ProgressTxt3);
        progDailog3.setIndeterminate(false);
        progDailog3.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog3.setCancelable(false);

        // The fragment must be created with arguments, since getArguments() returning null would
        // throw here; a missing key gives null, which is then sent to the service as is.
        StudentID = getArguments().getString("StudentID");
        ClassID = getArguments().getString("ClassID");
        classList = view.findViewById(R.id.spinner_classList);
        // The spinner reports a selection only after StudentInfo has set an adapter, and by then
        // ClassItem is built; until then newClassID stays null.
        classList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Spinner position and ClassItem index are the same, so position 0 yields the
                // local entry's ID "0".
                newClassID = ClassItem.get(position).get("ID");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // The screen width in pixels sizes both images Glide loads below.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        final LinearLayout mainContent = view.findViewById(R.id.mainContent);
        // Height is the width divided by 0.5833333, then rounded: a 1080-pixel-wide screen gives
        // about 1851.4, so 1851.
        int height = (int) Math.round(width / 0.5833333);
        // The bitmap is taken through a custom target and wrapped in a BitmapDrawable, because the
        // result is set as the LinearLayout's background rather than loaded into an ImageView.
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions()
                        .override(width, height))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                        mainContent.setBackground(background);
                    }
                });

        final ImageView topBorder = view.findViewById(R.id.top_border);
        // Same rule with divisor 13.85167: 1080 / 13.85167 is about 77.97, rounded to 78 pixels.
        int height2 = (int) Math.round(width / 13.85167);
        Glide.with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions()
                        .override(width, height2))
                .into(topBorder);

        // Spins the image from 0 to 180 degrees around its centre every 3000 ms at constant speed,
        // restarting forever.
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ((ImageView) view.findViewById(R.id.flower)).startAnimation(rotate);

        TextView txtTitle = view.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransans);

        editStdTitle = view.findViewById(R.id.editStudentTitle);
        editStdTitle.setTypeface(iransans);

        text_nationalCode = view.findViewById(R.id.text_nationalCode);
        text_nationalCode.setTypeface(iransansfa);
        // text_nameFamily is assigned a few lines below, but the watcher only fires on later text
        // changes, after onCreateView has set it.
        text_nationalCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check is for exactly 10 characters: typing an eleventh does not move focus,
                // while deleting from 11 back to 10 moves it again.
                if (s.length() == 10) {
                    text_nameFamily.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        text_nameFamily = view.findViewById(R.id.text_nameFamily);
        text_nameFamily.setTypeface(iransans);

        text_mobile = view.findViewById(R.id.text_mobile);
        text_mobile.setTypeface(iransansfa);

        text_birthday = view.findViewById(R.id.text_birthday);
        text_birthday.setTypeface(iransansfa);
        // The picker opens on today's Persian date; the chosen date returns through onDateSet
        // because this fragment is passed as its listener.
        text_birthday.setOnClickListener(view1 -> {
            PersianCalendar now = new PersianCalendar();
            DatePickerDialog dpd = DatePickerDialog.newInstance(
                    EditStudent.this,
                    now.getPersianYear(),
                    now.getPersianMonth(),
                    now.getPersianDay()
            );

            // show() takes the activity's framework FragmentManager here, unlike the support
            // manager used for the back stack.
            dpd.show(getActivity().getFragmentManager(), "DatePickerDialog");
        });

        ImageButton imgBtn = view.findViewById(R.id.btnReturn);
        imgBtn.setOnClickListener(view1 -> {
            // The fragment is popped only when the back stack has an entry; otherwise the button
            // does nothing.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        Button EditStudentBtn = view.findViewById(R.id.EditStudentBtn);
        EditStudentBtn.setTypeface(iransans);
        EditStudentBtn.setOnClickListener(view12 -> {
            // Name and mobile must be non-blank after trimming, while the national code and
            // birthday may be empty; the mobile must also start with "09", and its length is not
            // checked here.
            if ((!TextUtils.isEmpty(text_nameFamily.getText().toString().trim())) && (!TextUtils.isEmpty(text_mobile.getText().toString().trim()))) {
                if (text_mobile.getText().toString().trim().startsWith("09")) {
                    // When offline, the request is offered again through a retry dialog instead of
                    // being sent.
                    if (internetConnectionAvailable(5)) {
                        // The task gets the field texts as they are, not the trimmed values used
                        // in the checks above; the birthday is sent in the slash-separated Jalali
                        // form shown in the field.
                        new EditStudentInfo(text_birthday.getText().toString(), text_mobile.getText().toString(), text_nationalCode.getText().toString(), text_nameFamily.getText().toString()).execute();
                    } else {
                        final Dialog dialog1 = new Dialog(getActivity());
                        dialog1.setCanceledOnTouchOutside(false);
                        dialog1.setCancelable(false);
                        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog1.setContentView(R.layout.custom_dialog);
                        TextView contentText = dialog1.findViewById(R.id.txt_content);
                        TextView titleText = dialog1.findViewById(R.id.txt_title);
                        contentText.setTypeface(iransans);
                        titleText.setTypeface(iransans);

                        Button retryBtn1 = dialog1.findViewById(R.id.btn_refresh);
                        retryBtn1.setTypeface(iransans);
                        // Retry rereads the fields when pressed. If the device is still offline it
                        // does nothing, and the dialog, which cannot be cancelled, stays open.
                        retryBtn1.setOnClickListener(view13 -> {
                            if (internetConnectionAvailable(5)) {
                                new EditStudentInfo(text_birthday.getText().toString(), text_mobile.getText().toString(), text_nationalCode.getText().toString(), text_nameFamily.getText().toString()).execute();
                                if (dialog1.isShowing()) {
                                    dialog1.dismiss();
                                }
                            }
                        });

                        // isRemoving() is checked so that no dialog is shown while the fragment is
                        // being removed.
                        if (!isRemoving()) {
                            dialog1.show();

                        }
                    }
                } else {
                    MessageBox("لطفاً موبایل را کامل و صحیح وارد کنید", Toast.LENGTH_SHORT, Gravity.BOTTOM);
                }
            } else {
                MessageBox("لطفاً ابتدا اطلاعات را تکمیل فرمائید", Toast.LENGTH_SHORT, Gravity.BOTTOM);
            }
        });

        Button RemoveStudent = view.findViewById(R.id.DeleteStudentBtn);
        RemoveStudent.setTypeface(iransans);
        // Deletion asks for confirmation first. Only acceptBtn starts the task; the close and
        // cancel buttons just dismiss the dialog.
        RemoveStudent.setOnClickListener(view14 -> {
            final Dialog dialog1 = new Dialog(getActivity());
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(R.layout.custom_dialog_question);
            dialog1.setCanceledOnTouchOutside(false);
            dialog1.setCancelable(false);

            TextView contentText = dialog1.findViewById(R.id.txt_content);
            TextView titleText = dialog1.findViewById(R.id.txt_title);
            contentText.setTypeface(iransansfa, Typeface.BOLD);
            titleText.setTypeface(iransans);
            contentText.setText("آیا از حذف دانش آموز مطمئن هستید؟\n" +
                    "در صورت حذف، تمامی اطلاعات دانش آموز نیز در سال جاری حذف خواهد شد!!");
            titleText.setText("آیا از حذف مطمئنید؟");

            ImageButton closeBtn = dialog1.findViewById(R.id.btn_close);
            closeBtn.setOnClickListener(view141 -> {
                if (dialog1.isShowing()) {
                    dialog1.dismiss();
                }
            });

            Button cancelBtn = dialog1.findViewById(R.id.cancelBtn);
            cancelBtn.setTypeface(iransans);
            cancelBtn.setOnClickListener(view142 -> {
                if (dialog1.isShowing()) {
                    dialog1.dismiss();
                }
            });

            Button AcceptBtn = dialog1.findViewById(R.id.acceptBtn);
            AcceptBtn.setTypeface(iransans);
            AcceptBtn.setOnClickListener(view143 -> {
                // No connectivity check is made here. An offline call leaves editResult null, so
                // DeleteStudent shows its connection message.
                new DeleteStudent().execute();
                if (dialog1.isShowing()) {
                    dialog1.dismiss();
                }
            });

            if (!isRemoving()) {
                dialog1.show();
            }
        });


        // The record is loaded each time the view is created. The offline branch builds the same
        // retry dialog as the edit path but reruns StudentInfo.
        if (internetConnectionAvailable(5)) {
            new StudentInfo().execute();
        } else {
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
            retryBtn.setOnClickListener(view15 -> {
                // The dialog is dismissed only after a task has started; otherwise it stays up.
                if (internetConnectionAvailable(5)) {
                    new StudentInfo().execute();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            if (!isRemoving()) {
                dialog.show();

            }
        }

        return view;
    }


    /**
     * monthOfYear is zero-based, so 1 is added and nothing is zero-padded: month index 6 and day 5
     * become year/7/5. The year-first slash order matches the text StudentInfo writes, and
     * EditStudentInfo sends it unchanged.
     */
    @Override
    public void onDateSet(com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        text_birthday.setText(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);
    }

    /**
     * True only when an active network exists and reports itself connected; this reflects the
     * device's link state, not whether the service answers.
     */
    public boolean internetConnectionAvailable(int timeOut) {
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Shows msg in a custom toast layout using the iransans font; position is a Gravity value, and
     * the toast sits 100 pixels in from that edge.
     */
    private void MessageBox(String msg, int duration, int position) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id));
        TextView text = layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(msg);
        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(position, 0, 100);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Removes the student through the DeleteStudent operation and leaves this screen on an "OK"
     * reply. context is captured when the task is constructed, so it must be created while the
     * fragment is attached.
     */
    private class DeleteStudent extends AsyncTask<String, Void, Void> {
        final Context context = getActivity().getApplicationContext();

        protected void onPreExecute() {
            if (!isRemoving()) {
                progDailog3.show();
            }
        }

        protected Void doInBackground(String... params) {
            // Cleared first so that a failed call reads as null in onPostExecute, not as the reply
            // from an earlier edit or delete.
            editResult = null;
            SoapObject request = new SoapObject("http://service.example/", "DeleteStudent");
            SharedPreferences prefs = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);

            //Use this to add parameters
            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            // Both ids come from the "managerApplication" preferences; an absent key gives null,
            // which is sent as the parameter value.
            KindergartenIDParam.setValue(prefs.getString("idKindergarten", null));
            request.addProperty(KindergartenIDParam);

            PropertyInfo AcademicIDParam = new PropertyInfo();
            AcademicIDParam.setName("AcademicyearID");
            AcademicIDParam.setValue(prefs.getString("idAcademic", null));
            request.addProperty(AcademicIDParam);

            PropertyInfo StudentIDParam = new PropertyInfo();
            StudentIDParam.setName("StudentID");
            StudentIDParam.setValue(StudentID);
            request.addProperty(StudentIDParam);

            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            // Every request in this screen sends RoleID "6" together with the same Security value.
            UserRoleParam.setValue("6");
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("YOUR_SECURITY_KEY");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            //Declare it as dotnet
            envelope.dotNet = true;
            //Now add the request
            envelope.setOutputSoapObject(request);

            HttpTransportSE se = new HttpTransportSE("https://service.example/webservice/service.asmx");
            //Make the call and wait for response

            try {
                se.call("http://service.example/DeleteStudent", envelope);
                // A reply that is not a SoapPrimitive throws ClassCastException here. Like network
                // errors, it is caught below and leaves editResult null.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                editResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // Once the fragment is detached, getActivity() and MessageBox cannot be used, so the
            // result is dropped.
            if (!isAdded())
                return;
            if (progDailog3 != null) {
                if (progDailog3.isShowing()) {
                    progDailog3.dismiss();
                }
            }

            // There are three outcomes. Null or empty shows the connection message. "OK" shows
            // success and returns to the previous screen. Any other text is the server's own
            // message and is shown as is.
            if (!TextUtils.isEmpty(editResult)) {
                if (editResult.equals("OK")) {
                    MessageBox("دانش آموز با موفقیت از مدرسه حذف شد", Toast.LENGTH_LONG, Gravity.BOTTOM);
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                } else {
                    MessageBox(editResult, Toast.LENGTH_LONG, Gravity.BOTTOM);
                }
            } else {
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG, Gravity.BOTTOM);
            }
        }
    }

    private class EditStudentInfo extends AsyncTask<String, Void, Void> {
        String BirthDay, Mobile, CodeMelli, NameFamily;

        /**
         * The field texts are copied when the button is pressed, so text typed while the request
         * runs is not sent.
         */
        EditStudentInfo(String birthDay, String mobile, String codeMelli, String nameFamily) {
            BirthDay = birthDay;
            Mobile = mobile;
            CodeMelli = codeMelli;
            NameFamily = nameFamily;
        }

        protected void onPreExecute() {
            if (!isRemoving()) {
                progDailog2.show();
            }
        }

        /**
         * Sends the four field values plus StudentID. It also sends the original ClassID as
         * TeacherClassID and the spinner's newClassID as NewTeacherClassID, so the server gets
         * both the old class and the chosen one.
         */
        protected Void doInBackground(String... params) {
            editResult = null;
            SoapObject request = new SoapObject("http://service.example/", "EditStudent");

            //Use this to add parameters
            PropertyInfo BirthDayParam = new PropertyInfo();
            BirthDayParam.setName("BirthDay");
            BirthDayParam.setValue(BirthDay);
            request.addProperty(BirthDayParam);

            PropertyInfo MobileParam = new PropertyInfo();
            MobileParam.setName("Mobile");
            MobileParam.setValue(Mobile);
            request.addProperty(MobileParam);

            PropertyInfo CodeMelliParam = new PropertyInfo();
            CodeMelliParam.setName("CodeMelli");
            CodeMelliParam.setValue(CodeMelli);
            request.addProperty(CodeMelliParam);

            PropertyInfo NameFamilyParam = new PropertyInfo();
            NameFamilyParam.setName("NameFamily");
            NameFamilyParam.setValue(NameFamily);
            request.addProperty(NameFamilyParam);

            PropertyInfo StudentIDParam = new PropertyInfo();
            StudentIDParam.setName("StudentID");
            StudentIDParam.setValue(StudentID);
            request.addProperty(StudentIDParam);

            PropertyInfo ClassIDParam = new PropertyInfo();
            ClassIDParam.setName("TeacherClassID");
            ClassIDParam.setValue(ClassID);
            request.addProperty(ClassIDParam);

            PropertyInfo NewClassIDParam = new PropertyInfo();
            NewClassIDParam.setName("NewTeacherClassID");
            NewClassIDParam.setValue(newClassID);
            request.addProperty(NewClassIDParam);

            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("6");
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("YOUR_SECURITY_KEY");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            //Declare it as dotnet
            envelope.dotNet = true;
            //Now add the request
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://service.example/webservice/service.asmx");
            //Make the call and wait for response
            try {
                androidHttpTransport.call("http://service.example/EditStudent", envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                editResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            if (!isAdded())
                return;

            if (progDailog2 != null) {
                if (progDailog2.isShowing()) {
                    progDailog2.dismiss();
                }
            }

            // Only "OK" produces a toast; any other non-empty reply just closes the progress
            // dialog, and an empty one shows the connection message.
            if (!TextUtils.isEmpty(editResult)) {
                if (editResult.equals("OK")) {
                    MessageBox("اطلاعات دانش آموز با موفقیت ویرایش شد", Toast.LENGTH_LONG, Gravity.BOTTOM);
                }
            } else {
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG, Gravity.BOTTOM);
            }
        }
    }

    /**
     * Spinner adapter over the ClassItem list it is given. Each row is inflated from spinner_style
     * and reused through a ListContent holder.
     */
    private class FillClassListItems extends BaseAdapter {
        private LayoutInflater mInflater;
        ArrayList<HashMap<String, String>> itms;

        FillClassListItems(ArrayList<HashMap<String, String>> lstitems) {
            itms = lstitems;
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return itms.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns the position, not the row's map, so selection code reads ClassItem
            // by position directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row already carries its holder in the tag, so findViewById runs once per
            // inflated row.
            View v = convertView;
            ListContent holder;
            if (v == null) {
                v = mInflater.inflate(R.layout.spinner_style, null);
                holder = new ListContent();
                holder.name = v.findViewById(R.id.textView1);
                v.setTag(holder);
            } else {
                holder = (ListContent) v.getTag();
            }
            holder.name.setTypeface(iransans);
            if (position != 0) {
                // Rows after the first read "ClassName (TeacherName)": a class "A" with
                // TeacherName "B" shows "A (B)". StudentInfo fills TeacherName from the server's
                // AgeGroup field.
                holder.name.setText(itms.get(position).get("ClassName") + " (" + itms.get(position).get("TeacherName") + ")");
            } else {
                // item 0 is the "no class yet" placeholder, shown without a teacher
                holder.name.setText(itms.get(position).get("ClassName"));
            }

            return v;
        }
    }

    /**
     * Row holder stored in each spinner row's tag, so getView reaches the text view without
     * searching again.
     */
    public class ListContent {
        TextView name;
    }

    /**
     * Fetches the student and the class list through SelectSpecificStudent, sending StudentID as
     * UserID together with ClassID. The reply goes to editStudentResult, apart from editResult, so
     * a load never clears an edit or delete result.
     */
    private class StudentInfo extends AsyncTask<String, Void, Void> {
        final Context context = getActivity().getApplicationContext();

        protected void onPreExecute() {
            if (!isRemoving()) {
                progDailog.show();
            }
        }

        protected Void doInBackground(String... params) {
            editStudentResult = null;
            SoapObject request = new SoapObject("http://service.example/", "SelectSpecificStudent");
            SharedPreferences prefs = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);

            //Use this to add parameters
            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(prefs.getString("idKindergarten", null));
            request.addProperty(KindergartenIDParam);

            PropertyInfo AcademicIDParam = new PropertyInfo();
            AcademicIDParam.setName("AcademicYearID");
            AcademicIDParam.setValue(prefs.getString("idAcademic", null));
            request.addProperty(AcademicIDParam);

            PropertyInfo UserIDParam = new PropertyInfo();
            UserIDParam.setName("UserID");
            UserIDParam.setValue(StudentID);
            request.addProperty(UserIDParam);

            PropertyInfo ClassIDParam = new PropertyInfo();
            ClassIDParam.setName("ClassID");
            ClassIDParam.setValue(ClassID);
            request.addProperty(ClassIDParam);

            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("6");
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("YOUR_SECURITY_KEY");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            //Declare it as dotnet
            envelope.dotNet = true;
            //Now add the request
            envelope.setOutputSoapObject(request);

            HttpTransportSE se = new HttpTransportSE("https://service.example/webservice/service.asmx");
            //Make the call and wait for response

            try {
                se.call("http://service.example/SelectSpecificStudent", envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                editStudentResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            if (!isAdded())
                return;
            if (progDailog != null) {
                if (progDailog.isShowing()) {
                    progDailog.dismiss();
                }
            }

            // The expected reply is a JSON object with an isClassroom flag and StudentInfo and
            // ClassroomInfo members that hold JSON text. A JSONException stops filling at that
            // point and leaves the later fields and the spinner untouched.
            if (!TextUtils.isEmpty(editStudentResult)) {
                JSONObject jobj;
                try {
                    jobj = new JSONObject(editStudentResult);


                    // StudentInfo is read as a string and parsed again as its own object.
                    JSONObject params = new JSONObject(jobj.getString("StudentInfo"));
                    text_nameFamily.setText(params.getString("NameFamily"));
                    text_mobile.setText(params.getString("Mobile"));
                    text_nationalCode.setText(params.getString("CodeMelli"));
                    // The server's birthday is Gregorian "yyyy-MM-dd". It is converted to a Jalali
                    // date, and its dashes are replaced by slashes to match the picker's format.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = null;
                    try {
                        date = format.parse(params.getString("BirthDay"));
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        // Calendar.MONTH is zero-based, as the GregorianCalendar constructor
                        // expects, so the month passes through without adjustment.
                        JalaliCalendar jalaliDate = new JalaliCalendar(new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)));
                        text_birthday.setText(jalaliDate.toString().replace("-", "/"));
                    } catch (ParseException e) {
                        // The catch is local, so a bad birthday leaves only that field unset; the
                        // title and class list still load.
                        e.printStackTrace();
                    }
                    editStdTitle.setText("ویرایش اطلاعات " + params.getString("NameFamily"));
                    // With isClassroom "1" the spinner is moved to the student's current class;
                    // otherwise no selection is set and it shows the leading local entry.
                    if(jobj.getString("isClassroom").equals("1")){
                        JSONArray jArray1 = new JSONArray(jobj.getString("ClassroomInfo"));
                        // The local entry goes in first, so server element i lands at index i + 1.
                        ClassItem = new ArrayList<>();
                        HashMap<String, String> item0 = new HashMap<>();
                        int ClassPosition = 0;
                        item0.put("ID", "0");
                        item0.put("ClassName", "فعلاً مشخص نیست");
                        item0.put("TeacherName", "ندارد");
                        ClassItem.add(item0);
                        for (int i = 0; i < jArray1.length(); i++) {
                            JSONObject json_data = jArray1.getJSONObject(i);

                            HashMap<String, String> item = new HashMap<>();
                            item.put("ID", json_data.getString("ID"));
                            item.put("ClassName", json_data.getString("ClassName"));
                            item.put("TeacherName", json_data.getString("AgeGroup"));
                            ClassItem.add(item);
                            // Each class ID is compared with the ID in StudentInfo: a match at i =
                            // 2 gives ClassPosition 3. With no match it stays 0, the leading
                            // entry.
                            if (json_data.getString("ID").equals(params.getString("ID"))) {
                                ClassPosition = i + 1;
                            }
                        }
                        FillClassListItems classAdapter = new FillClassListItems(ClassItem);
                        classList.setAdapter(classAdapter);
                        // The selected row is reported to the listener, which sets newClassID, so
                        // saving without touching the spinner sends the current class back.
                        classList.setSelection(ClassPosition);
                    } else {
                        // Builds the same list, without searching for a current class.
                        JSONArray jArray1 = new JSONArray(jobj.getString("ClassroomInfo"));
                        ClassItem = new ArrayList<>();
                        HashMap<String, String> item0 = new HashMap<>();
                        item0.put("ID", "0");
                        item0.put("ClassName", "فعلاً مشخص نیست");
                        item0.put("TeacherName", "ندارد");
                        ClassItem.add(item0);
                        for (int i = 0; i < jArray1.length(); i++) {
                            JSONObject json_data = jArray1.getJSONObject(i);

                            HashMap<String, String> item = new HashMap<>();
                            item.put("ID", json_data.getString("ID"));
                            item.put("ClassName", json_data.getString("ClassName"));
                            item.put("TeacherName", json_data.getString("AgeGroup"));
                            ClassItem.add(item);
                        }
                        FillClassListItems classAdapter = new FillClassListItems(ClassItem);
                        classList.setAdapter(classAdapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG, Gravity.BOTTOM);
            }
        }
    }
}
