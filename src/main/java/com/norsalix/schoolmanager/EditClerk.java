/*
 * Shows a form for one clerk record, chosen by the "ClerkID" fragment argument, and loads it from
 * a SOAP web service. The user can then save changes or delete the record. onCreateView wires the
 * views and starts the ClerkInfo task, which fills the form from a JSON reply; the edit button
 * validates the form and starts EditClerkInfo, and the delete button, after a confirmation dialog,
 * starts DeleteClerk. Each task writes its raw reply into a fragment field in doInBackground and
 * reads it back in onPostExecute, where a null or empty reply is reported as a lost connection.
 * The Gender field is shared by the radio buttons, the load task and the edit request.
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
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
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
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class EditClerk extends Fragment implements DatePickerDialog.OnDateSetListener {

    private TextView txtTitle, EditClerkTitle;
    private EditText text_nationalCode, text_nameFamily, text_mobile, text_birthday;
    private RadioButton radioman, radiowoman;
    private SwitchCompat clerkStatus;
    /**
     * ClerkID comes from the arguments; the other three hold the raw replies of the three tasks,
     * and each stays null when its call fails. The ClerkInfo string shares its name with the task
     * class below.
     */
    private String ClerkID, ClerkInfo, editClerkResult, deleteClerk;
    Typeface iransans;
    Typeface iransansfa;
    /**
     * Spinners for loading, editing and deleting. Each is non-cancelable, shown in the matching
     * task's onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog progDailog,progDailog2,progDailog3;
    /**
     * 1 while the man button is checked and 0 for the woman button; set from the loaded record and
     * sent as the Gender parameter of the edit request.
     */
    private int Gender=0;

    @SuppressLint("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_edit_clerk, container, false);
        iransans = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/iransansfa.ttf");

        // getArguments() must return a Bundle or this line throws; a missing key leaves ClerkID
        // null, and that null is still sent in every request.
        ClerkID = getArguments().getString("ClerkID");

        progDailog = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan=Typeface.createFromAsset(getActivity().getAssets(),  "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        // The span runs from index 0 to the full text length, so every character of the message
        // uses the byekan face.
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0 , ProgressTxt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        progDailog2 = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        progDailog2.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt2 = new SpannableString("در حال ویرایش اطلاعات...");
        ProgressTxt2.setSpan(new CustomTypefaceSpan("", byekan), 0 , ProgressTxt2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog2.setMessage(ProgressTxt2);
        progDailog2.setIndeterminate(false);
        progDailog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog2.setCancelable(false);

        progDailog3 = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        progDailog3.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt3 = new SpannableString("در حال حذف اطلاعات معاون...");
        ProgressTxt3.setSpan(new CustomTypefaceSpan("", byekan), 0 , ProgressTxt3.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog3.setMessage(ProgressTxt3);
        progDailog3.setIndeterminate(false);
        progDailog3.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog3.setCancelable(false);

        // The two radio buttons are kept exclusive by hand: checking one unchecks the other and
        // sets Gender. radiowoman is only looked up below, which works because the listener runs
        // after onCreateView has assigned it.
        radioman = (RadioButton) view.findViewById(R.id.man);
        radioman.setOnCheckedChangeListener((compoundButton, b) -> {
            if(b) {
                radiowoman.setChecked(false);
                Gender=1;
            }
        });

        radiowoman = (RadioButton) view.findViewById(R.id.woman);
        radiowoman.setOnCheckedChangeListener((compoundButton, b) -> {
            if(b) {
                radioman.setChecked(false);
                Gender=0;
            }
        });

        final DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        final LinearLayout mainContent = (LinearLayout) view.findViewById(R.id.mainContent);
        // Height keeps a width-to-height ratio of 0.5833333: on a 1080-pixel-wide screen, 1080 /
        // 0.5833333 ≈ 1851.43, rounded to 1851, so Glide decodes the background at 1080 x 1851.
        int height = (int) Math.round(width / 0.5833333);
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width,height))
                .into(new SimpleTarget<Bitmap>() {
                    // A layout background cannot be a Glide view target, so the decoded bitmap is
                    // wrapped in a BitmapDrawable and set by hand once it is ready.
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                        mainContent.setBackground(background);
                    }
                });

        ImageView topBorder = (ImageView) view.findViewById(R.id.top_border);
        // Same rule with ratio 13.85167: 1080 / 13.85167 ≈ 77.97, rounded to a 78-pixel-high top
        // border.
        height = (int) Math.round(width / 13.85167);
        Glide.with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions().override(width,height))
                .into(topBorder);

        // Turns the image 180 degrees about its centre in 3000 ms and repeats forever; the linear
        // interpolator keeps the speed constant.
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView gear = (ImageView) view.findViewById(R.id.flower);
        gear.startAnimation(rotate);

        clerkStatus = (SwitchCompat) view.findViewById(R.id.clerkStatus);

        txtTitle = (TextView) view.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransans);
        clerkStatus.setTypeface(iransans);
        EditClerkTitle = (TextView) view.findViewById(R.id.EditClerkTitle);
        EditClerkTitle.setTypeface(iransans);

        text_nationalCode = (EditText) view.findViewById(R.id.text_nationalCode);
        text_nationalCode.setTypeface(iransansfa);
        text_nationalCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //stub
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Once the national code reaches 10 characters, focus jumps to the name field.
                // text_nameFamily is assigned a few lines below, before any typing can fire this.
                if(s.length()==10) {
                    text_nameFamily.requestFocus();
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
                //stub
            }
        });

        text_nameFamily = (EditText) view.findViewById(R.id.text_nameFamily);
        text_nameFamily.setTypeface(iransans);
        text_mobile = (EditText) view.findViewById(R.id.text_mobile);
        text_mobile.setTypeface(iransansfa);
        text_birthday = (EditText) view.findViewById(R.id.text_birthday);
        text_birthday.setTypeface(iransansfa);
        text_birthday.setOnClickListener((View v) -> {
                // The picker opens on today's date in the Persian calendar, and the chosen date
                // comes back through onDateSet because this fragment is the listener.
                PersianCalendar now = new PersianCalendar();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        EditClerk.this,
                        now.getPersianYear(),
                        now.getPersianMonth(),
                        now.getPersianDay()
                );
                dpd.show(getActivity().getFragmentManager(), "DatePickerDialog");
        });

        ImageButton imgBtn = (ImageButton) view.findViewById(R.id.btnReturn);
        // Goes back only when the activity's back stack holds an entry; with an empty stack the
        // button does nothing.
        imgBtn.setOnClickListener(view12 -> {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        final Button EditClerkBtn = (Button) view.findViewById(R.id.EditClerkBtn);
        EditClerkBtn.setTypeface(iransans);
        EditClerkBtn.setOnClickListener(view1 -> {
            // Checks run in order: name and mobile must be non-blank after trimming, then the
            // mobile must start with "09". Birthday and national code are not checked and are sent
            // as typed.
            if (TextUtils.isEmpty(text_nameFamily.getText().toString().trim()) || TextUtils.isEmpty(text_mobile.getText().toString().trim())) {
                MessageBox("لطفاً ابتدا اطلاعات را تکمیل فرمائید", Toast.LENGTH_SHORT);
            } else {
                if (text_mobile.getText().toString().trim().startsWith("09")){
                    String isDis;
                    // A checked switch means the clerk is active, so it maps to IsDisable "0" and
                    // unchecked maps to "1". ClerkInfo applies the reverse mapping when it sets
                    // the switch.
                    if(clerkStatus.isChecked()){
                        isDis="0";
                    }else{
                        isDis="1";
                    }
                    // The check only asks the system whether an active network is connected; it
                    // does not contact the server.
                    if(EditClerk.this.internetConnectionAvailable(5)){
                        // The untrimmed field texts are sent. Gender is not passed here; the task
                        // reads the field when it runs in the background.
                        new EditClerkInfo(text_birthday.getText().toString(),text_mobile.getText().toString(),text_nationalCode.getText().toString(),text_nameFamily.getText().toString(),isDis).execute();
                    }else {
                        // Offline, a non-cancelable dialog appears whose only button retries. It
                        // closes only once a network is found and the edit task has started.
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.custom_dialog);
                        final TextView contentText = dialog.findViewById(R.id.txt_content);
                        final TextView titleText = dialog.findViewById(R.id.txt_title);
                        contentText.setTypeface(iransans);
                        titleText.setTypeface(iransans);
                        Button retry = dialog.findViewById(R.id.btn_refresh);
                        retry.setTypeface(iransans);
                        retry.setOnClickListener(view2 -> {
                            if(EditClerk.this.internetConnectionAvailable(5)){
                                // The retry reads the fields again, while isDis keeps the value
                                // captured when the edit button was pressed.
                                new EditClerkInfo(text_birthday.getText().toString(),text_mobile.getText().toString(),text_nationalCode.getText().toString(),text_nameFamily.getText().toString(),isDis).execute();
                                if(dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        // Not shown while the fragment is being removed, so no dialog is attached
                        // to a screen that is going away.
                        if(!isRemoving()) {
                            dialog.show();
                        }
                    }
                } else {
                    MessageBox("لطفاً موبایل را کامل و صحیح وارد کنید", Toast.LENGTH_SHORT);
                }
            }
        });

        final Button DeleteClerkBtn = (Button) view.findViewById(R.id.DeleteClerkBtn);
        DeleteClerkBtn.setTypeface(iransans);
        DeleteClerkBtn.setOnClickListener(view13 -> {
            // Asks for confirmation before deleting. The close and cancel buttons only dismiss;
            // only the accept button starts DeleteClerk.
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog_question);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            final TextView contentText = dialog.findViewById(R.id.txt_content);
            final TextView titleText = dialog.findViewById(R.id.txt_title);
            contentText.setTypeface(iransansfa, Typeface.BOLD);
            titleText.setTypeface(iransans);
            contentText.setText("آیا از حذف معاون مطمئن هستید؟" + "\n" + "در صورت حذف، تمامی اطلاعات معاون نیز در سال جاری حذف خواهد شد!!");
            titleText.setText("آیا از حذف مطمئنید؟");
            ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.btn_close);
            closeBtn.setOnClickListener(view15 -> {
                if(dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
            Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
            cancelBtn.setTypeface(iransans);
            cancelBtn.setOnClickListener(view14 -> {
                if(dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
            Button AcceptBtn = (Button) dialog.findViewById(R.id.acceptBtn);
            AcceptBtn.setTypeface(iransans);
            AcceptBtn.setOnClickListener(view16 -> {
                // The task starts before the dialog is dismissed. There is no connectivity check
                // on this path, so an offline attempt ends in the task's lost-connection message.
                new EditClerk.DeleteClerk().execute();
                if(dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
            if(!isRemoving()) {
                dialog.show();
            }
        });

        // Loading starts as soon as the view is built. Offline, the same retry dialog appears, and
        // ClerkInfo starts once a network is connected.
        if(EditClerk.this.internetConnectionAvailable(5)){
            new ClerkInfo().execute();
        } else {
            final Dialog dialog = new Dialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);
            final TextView contentText= (TextView) dialog.findViewById(R.id.txt_content);
            final TextView titleText= (TextView) dialog.findViewById(R.id.txt_title);
            contentText.setTypeface(iransans);
            titleText.setTypeface(iransans);
            Button retry = (Button) dialog.findViewById(R.id.btn_refresh);
            retry.setTypeface(iransans);
            retry.setOnClickListener(view17 -> {
                if(EditClerk.this.internetConnectionAvailable(5)){
                    new ClerkInfo().execute();
                    if(dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            if(!isRemoving()) {
                dialog.show();
            }
        }

        return view;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, so one is added: picking day 5 of month index 2 in
        // 1370 writes "1370/3/5", with no zero padding.
        monthOfYear = monthOfYear + 1;
        text_birthday.setText(year + "/" + monthOfYear + "/" + dayOfMonth);
    }

    /**
     * Returns true only when the system reports an active network that is connected.
     */
    public boolean internetConnectionAvailable(int timeOut) {
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Shows msg in the custom toast layout with the iransans face, 100 pixels up from the bottom
     * edge; duration takes Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    private void MessageBox(String msg, int duration){
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(msg);
        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    @SuppressLint("StaticFieldLeak")
    private class ClerkInfo extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Skipped while the fragment is being removed; onPostExecute's isShowing check then
            // finds nothing to dismiss.
            if(!isRemoving()) {
                progDailog.show();
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            // Reset first so a failed call leaves null, which onPostExecute reports as a lost
            // connection instead of reusing an older reply.
            ClerkInfo = null;
            String METHOD_NAME = "SelectSpecificClerk";
            String NAMESPACE = "http://service.example/";
            String URL = "https://service.example/webservice/service.asmx";
            String SOAP_ACTION = "http://service.example/SelectSpecificClerk";

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo ClerkIDParam =new PropertyInfo();
            ClerkIDParam.setName("ClerkID");
            ClerkIDParam.setValue(ClerkID);
            Request.addProperty(ClerkIDParam);

            PropertyInfo UserRoleParam =new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("6");
            Request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam =new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("YOUR_SECURITY_KEY");
            Request.addProperty(SecurityParam);

            // Builds a SOAP 1.1 envelope; setting dotNet makes ksoap2 write parameters in the form
            // an ASMX .NET service expects.
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE httpTransport = new HttpTransportSE(URL);
            try
            {
                httpTransport.call(SOAP_ACTION, soapEnvelope);
                // The reply must be a single primitive. Any other shape throws ClassCastException,
                // which the catch swallows, leaving ClerkInfo null.
                SoapPrimitive sa = (SoapPrimitive) soapEnvelope.getResponse();
                ClerkInfo= sa.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @SuppressLint("SetTextI18n")
        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Void result) {
            // The fragment may have been detached while the call ran; returning here keeps the
            // code from touching views or getActivity() after that.
            if(!isAdded()) {
                return;
            }
            if((progDailog!=null)&&(progDailog.isShowing())) {
                progDailog.dismiss();
            }
            // Any non-empty reply is parsed as a JSON object. Invalid JSON or a missing key throws
            // JSONException, which leaves the form partly filled and shows no message.
            if(!TextUtils.isEmpty(ClerkInfo)) {
                try {
                    JSONObject jObj = new JSONObject(ClerkInfo);
                    text_nameFamily.setText(jObj.getString("NameFamily"));
                    text_mobile.setText(jObj.getString("Mobile"));
                    // Gender arrives as text: "false" selects the woman button and Gender 0, and
                    // any other value selects man and 1.
                    if(jObj.getString("Gender").equals("false")){
                        radiowoman.setChecked(true);
                        Gender=0;
                    }else{
                        radioman.setChecked(true);
                        Gender=1;
                    }
                    // The switch shows the active state, so IsDisable "true" unchecks it and any
                    // other value checks it.
                    if(jObj.getString("IsDisable").equals("true")){
                        clerkStatus.setChecked(false);
                    }else{
                        clerkStatus.setChecked(true);
                    }
                    text_nationalCode.setText(jObj.getString("CodeMelli"));

                    // BirthDay is read with the yyyy-MM-dd pattern. SimpleDateFormat.parse(String)
                    // may stop before the end, so a value such as 1985-03-21T00:00:00 is accepted.
                    // The Gregorian year, month and day are then turned into a Jalali date, and
                    // its dashes are replaced by slashes.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date date = sdf.parse(jObj.getString("BirthDay"));
                        Calendar calendar = Calendar.getInstance();
                        assert date != null;
                        calendar.setTime(date);
                        JalaliCalendar jalaliCalendar = new JalaliCalendar(new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)));
                        text_birthday.setText(jalaliCalendar.toString().replace("-", "/"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Both titles show the clerk's name after the fixed prefix, so they match the
                    // loaded record.
                    EditClerkTitle.setText("ویرایش اطلاعات "+jObj.getString("NameFamily"));
                    txtTitle.setText("ویرایش اطلاعات "+jObj.getString("NameFamily"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class EditClerkInfo  extends AsyncTask<String, Void, Void> {

        String BirthDay,Mobile,NameFamil,CodeMelli,disbl;

        EditClerkInfo(String birthDay, String mobile, String codeMelli, String nameFamily, String isDisable){
            BirthDay = birthDay;
            Mobile = mobile;
            CodeMelli = codeMelli;
            NameFamil = nameFamily;
            disbl = isDisable;
        }

        @Override
        protected void onPreExecute() {
            if(!isRemoving()) {
                progDailog2.show();
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            // Cleared before the call so a failure is seen as null in onPostExecute rather than as
            // the previous reply.
            editClerkResult = null;
            String METHOD_NAME = "EditClerk";
            String NAMESPACE = "http://service.example/";
            String URL = "https://service.example/webservice/service.asmx";
            String SOAP_ACTION = "http://service.example/EditClerk";

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo BirthDayParam =new PropertyInfo();
            BirthDayParam.setName("BirthDay");
            BirthDayParam.setValue(BirthDay);
            Request.addProperty(BirthDayParam);

            PropertyInfo MobileParam =new PropertyInfo();
            MobileParam.setName("Mobile");
            MobileParam.setValue(Mobile);
            Request.addProperty(MobileParam);

            PropertyInfo CodeMelliParam =new PropertyInfo();
            CodeMelliParam.setName("CodeMelli");
            CodeMelliParam.setValue(CodeMelli);
            Request.addProperty(CodeMelliParam);

            PropertyInfo NameFamilyParam =new PropertyInfo();
            NameFamilyParam.setName("NameFamily");
            NameFamilyParam.setValue(NameFamil);
            Request.addProperty(NameFamilyParam);

            PropertyInfo GenderParam =new PropertyInfo();
            GenderParam.setName("Gender");
            // Gender is passed as an Integer value, unlike the string values of the other
            // parameters.
            GenderParam.setValue(Gender);
            Request.addProperty(GenderParam);

            PropertyInfo IsDisableParam =new PropertyInfo();
            IsDisableParam.setName("IsDisable");
            IsDisableParam.setValue(disbl);
            Request.addProperty(IsDisableParam);

            PropertyInfo ClerkIDParam =new PropertyInfo();
            ClerkIDParam.setName("ClerkID");
            ClerkIDParam.setValue(ClerkID);
            Request.addProperty(ClerkIDParam);

            PropertyInfo UserRoleParam =new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("6");
            Request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam =new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("YOUR_SECURITY_KEY");
            Request.addProperty(SecurityParam);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try
            {
                androidHttpTransport.call(SOAP_ACTION, soapEnvelope);
                SoapPrimitive sa = (SoapPrimitive) soapEnvelope.getResponse();
                editClerkResult= sa.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @SuppressLint("SetTextI18n")
        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Void result) {
            // Same detach guard as the load task; no views are touched once the fragment is gone.
            if(!isAdded()) {
                return;
            }
            if((progDailog2!=null)&&(progDailog2.isShowing())) {
                progDailog2.dismiss();
            }
            // Only the exact reply "OK" shows a success message. Any other non-empty reply closes
            // the spinner with no message and leaves the form open.
            if(!TextUtils.isEmpty(editClerkResult)) {
                if (editClerkResult.equals("OK")) {
                    MessageBox("اطلاعات معاون با موفقیت ویرایش شد", Toast.LENGTH_LONG);
                }
            } else {
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class DeleteClerk extends AsyncTask<String, Void, Void> {
        /**
         * Taken when the task object is built on the UI thread, while the fragment is attached;
         * doInBackground then uses this application context rather than calling getActivity().
         */
        final Context context = getActivity().getApplicationContext();

        @Override
        protected void onPreExecute() {
            if(!isRemoving()) {
                progDailog3.show();
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            deleteClerk = null;
            String METHOD_NAME = "DeleteClerk";
            String NAMESPACE = "http://service.example/";
            String URL = "https://service.example/webservice/service.asmx";
            String SOAP_ACTION = "http://service.example/DeleteClerk";

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            // Reads the managerApplication preferences; a missing idKindergarten or idAcademic key
            // yields null, and that null is sent as the parameter value.
            SharedPreferences managerApplication = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);
            PropertyInfo KidergartenIDParam =new PropertyInfo();
            KidergartenIDParam.setName("KidergartenID");
            KidergartenIDParam.setValue(managerApplication.getString("idKindergarten",null));
            Request.addProperty(KidergartenIDParam);

            PropertyInfo AcademicIDParam =new PropertyInfo();
            AcademicIDParam.setName("AcademicYearID");
            AcademicIDParam.setValue(managerApplication.getString("idAcademic",null));
            Request.addProperty(AcademicIDParam);

            PropertyInfo ClerkIDParam =new PropertyInfo();
            ClerkIDParam.setName("ClerkID");
            ClerkIDParam.setValue(ClerkID);
            Request.addProperty(ClerkIDParam);

            PropertyInfo UserRoleParam =new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("6");
            Request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam =new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("YOUR_SECURITY_KEY");
            Request.addProperty(SecurityParam);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try
            {
                androidHttpTransport.call(SOAP_ACTION, soapEnvelope);
                SoapPrimitive sa = (SoapPrimitive) soapEnvelope.getResponse();
                // Any exception from the call or the cast leaves deleteClerk null, so the screen
                // stays open and the lost-connection message appears.
                deleteClerk=sa.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Void result) {
            if(!isAdded()) {
                return;
            }
            if((progDailog3!=null)&&(progDailog3.isShowing())) {
                progDailog3.dismiss();
            }
            if(!TextUtils.isEmpty(deleteClerk)) {
                // On "OK" the screen goes back after the message. Other non-empty replies show
                // nothing and leave the form in place.
                if (deleteClerk.equals("OK")) {
                    MessageBox("معاون با موفقیت از مدرسه حذف شد", Toast.LENGTH_LONG);
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }

            } else {
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }
        }
    }
}
