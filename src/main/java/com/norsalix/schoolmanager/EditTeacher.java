/*
 * Shows one teacher's record, picked by the TeacherID fragment argument, and lets the user edit or
 * delete it through a SOAP web service. onCreateView wires the form, then starts TeacherInfo, or
 * shows a retry dialog when offline, to fetch the record as JSON and fill the fields. The edit and
 * delete buttons start EditTeacherInfo and DeleteTeacher, which send the same TeacherID, role
 * value and security value. Each task shows its own progress dialog in onPreExecute and writes the
 * raw reply string into a fragment field on the background thread. onPostExecute reads that field
 * back, and an empty reply counts as a lost connection.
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
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The fragment is also the date-set listener handed to the Persian date picker, so a chosen date
 * comes back through onDateSet.
 */
public class EditTeacher extends Fragment implements DatePickerDialog.OnDateSetListener {

    /************************* Var **********************/
    private int Gender=0;
    /**
     * There are three progress dialogs, one per task: progDailog for loading, progDailog2 for
     * editing and progDailog3 for deleting. Each one is non-cancelable, so the user waits until
     * that task's onPostExecute dismisses it.
     */
    private ProgressDialog progDailog;
    private ProgressDialog progDailog2;
    private ProgressDialog progDailog3;
    /**
     * Comes from the fragment arguments in onCreateView and is sent as the TeacherID property by
     * all three tasks.
     */
    private String TeacherID;
    private RadioButton radioman;
    private RadioButton radiowoman;
    Typeface iransans;
    Typeface iransansfa;
    private EditText text_birthday;
    private EditText text_nationalCode;
    private EditText text_mobile;
    private EditText text_nameFamily;
    private SwitchCompat teacherStatus;
    private TextView EditTeacherTitle;
    private TextView txtTitle;
    /**
     * Holds the raw JSON reply of the load request. It is set to null at the start of each run, so
     * a failed call leaves it null and onPostExecute reports a lost connection.
     */
    private String TeacherInfo;
    /**
     * Holds the raw reply of the edit request. Only the exact string OK is treated as success.
     */
    private String editTeacherResult;
    /**
     * Holds the raw reply of the delete request, written in doInBackground and read in
     * onPostExecute.
     */
    private String deleteTeacher;

    /**
     * Builds the screen in one pass: dialogs, gender radios, scaled background art, animation,
     * form fields, the button handlers, and last the first data load. The load runs only after
     * every view field is assigned, because its onPostExecute writes into them.
     */
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //inflate and return the layout
        View view = inflater.inflate(R.layout.fragment_edit_teacher,
                container, false);

        //Declare Font
        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");

        //Current Teacher ID
        TeacherID=getArguments().getString("TeacherID");

        //Create ProgressDialog for SetTeacherInfo
        progDailog = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        // The dialog cannot be dismissed by touch or back, so only the matching task's
        // onPostExecute closes it.
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(),"fonts/byekan.ttf");
        // The custom font span covers the whole message, from index 0 to its length, so the entire
        // text is drawn in that face.
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        //Create ProgressDialog for EditTeacherInfo
        progDailog2 = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        progDailog2.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt2 = new SpannableString("در حال ویرایش اطلاعات...");
        ProgressTxt2.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog2.setMessage(ProgressTxt2);
        progDailog2.setIndeterminate(false);
        progDailog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog2.setCancelable(false);

        //Create ProgressDialog for DeleteTeacherInfo
        progDailog3 = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        progDailog3.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt3 = new SpannableString("در حال حذف اطلاعات مربی...");
        ProgressTxt3.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt3.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog3.setMessage(ProgressTxt3);
        progDailog3.setIndeterminate(false);
        progDailog3.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog3.setCancelable(false);

        //Create listener for Man & Woman
        radioman = (RadioButton)view.findViewById(R.id.man);
        // This listener refers to radiowoman, which is looked up just below. That works because
        // the callback only fires after onCreateView has assigned both fields.
        radioman.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked)
            {
                // Each radio clears the other, so only one stays checked. Gender becomes 1 for the
                // man option and 0 for the woman option, and the default 0 matches the woman
                // option.
                radiowoman.setChecked(false);
                Gender=1;
            }
        });
        radiowoman = (RadioButton)view.findViewById(R.id.woman);
        radiowoman.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked)
            {
                radioman.setChecked(false);
                Gender=0;
            }
        });

        //Calculating Diff for Background, ...
        DisplayMetrics dm = new DisplayMetrics();
        // The screen width in pixels drives the size of both decoded images, so they are decoded
        // at display size and not at full resource size.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        //Background Init
        final LinearLayout mainContent = (LinearLayout) view.findViewById(R.id.mainContent);
        // The height follows from the width and a fixed ratio. For example, a width of 1080 gives
        // 1080 / 0.5833333 ≈ 1851.43, which rounds to 1851.
        int height= (int) Math.round(width / 0.5833333);
        //Load Background Image
        Glide.with(this).asBitmap().load(R.mipmap.background)
                .apply(new RequestOptions().override(width,height)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // This runs asynchronously when Glide has the bitmap ready, so the background
                // appears after the view is already returned.
                BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                mainContent.setBackground(background);
            }
        });

        //TopBorder Init
        ImageView topBorder = (ImageView) view.findViewById(R.id.top_border);
        // For example, a width of 1080 gives 1080 / 13.85167 ≈ 77.97, which rounds to 78 pixels.
        int height2= (int) Math.round(width / 13.85167);
        //Load TopBorder Image
        Glide.with(this).load(R.drawable.containertop)
                .apply(new RequestOptions().override(width,height2)).into(topBorder);

        //Flower Animation
        RotateAnimation anim = new RotateAnimation(0f, 180f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The rotation goes from 0 to 180 degrees around the image centre every 3000 ms at
        // constant speed. It repeats without end, restarting from 0 each cycle.
        anim.setDuration(3000);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        ImageView flower = (ImageView) view.findViewById(R.id.flower);
        flower.startAnimation(anim);
        teacherStatus = (SwitchCompat) view.findViewById(R.id.teacherStatus);

        //Init variable
        txtTitle = (TextView)view.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransans);
        teacherStatus.setTypeface(iransans);
        EditTeacherTitle = (TextView)view.findViewById(R.id.EditTeacherTitle);
        EditTeacherTitle.setTypeface(iransans);
        text_nationalCode = (EditText)view.findViewById(R.id.text_nationalCode);
        text_nationalCode.setTypeface(iransansfa);
        // Once the national code reaches 10 characters, focus jumps to the name field. This also
        // fires when TeacherInfo fills in a 10-character code from the server.
        text_nationalCode.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() == 10) {
                    // text_nameFamily is assigned a few lines below. The watcher only runs on
                    // later text changes, so the field is set by then.
                    text_nameFamily.requestFocus();
                }
            }
        });
        text_nameFamily = (EditText)view.findViewById(R.id.text_nameFamily);
        text_nameFamily.setTypeface(iransans);
        text_mobile = (EditText)view.findViewById(R.id.text_mobile);
        text_mobile.setTypeface(iransansfa);

        //Birthday EditText that show Date dialog
        text_birthday = (EditText)view.findViewById(R.id.text_birthday);
        text_birthday.setTypeface(iransansfa);
        // The picker opens on today's Persian date, and the result is delivered to onDateSet on
        // this fragment.
        text_birthday.setOnClickListener(v -> {
            PersianCalendar now = new PersianCalendar();
            DatePickerDialog dpd = DatePickerDialog.newInstance(
                    EditTeacher.this,
                    now.getPersianYear(),
                    now.getPersianMonth(),
                    now.getPersianDay()
            );
            dpd.show(getActivity().getFragmentManager(), "DatePickerDialog");
        });

        //Close button that close fragment
        ImageButton imgBtn = (ImageButton)view.findViewById(R.id.btnReturn);
        // Pops this fragment only if the back stack has an entry. Otherwise the tap does nothing.
        imgBtn.setOnClickListener(v -> {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        //Edit button that edit teacherInfo
        Button EditTeacherBtn = (Button)view.findViewById(R.id.EditTeacherBtn);
        EditTeacherBtn.setTypeface(iransans);
        EditTeacherBtn.setOnClickListener(v -> {
            // Name and mobile must both be non-empty after trimming. The birthday and national
            // code are not checked and are sent as they are.
            if (!(TextUtils.isEmpty(text_nameFamily.getText().toString().trim()))&& !(TextUtils.isEmpty(text_mobile.getText().toString().trim()))) {
                // The trimmed mobile number must begin with 09. Otherwise the user gets a message
                // and nothing is sent.
                if(text_mobile.getText().toString().trim().startsWith("09")){
                    String isDis;
                    // The switch is inverted into the IsDisable value: checked sends "0" and
                    // unchecked sends "1". This mirrors how TeacherInfo sets the switch from the
                    // server's IsDisable.
                    if(teacherStatus.isChecked())
                        isDis="0";
                    else
                        isDis="1";
                    // When a connection exists, the current field texts are captured into a new
                    // EditTeacherInfo. Gender is not passed here; the task reads the Gender field
                    // later, in the background.
                    if(internetConnectionAvailable(5))
                        new EditTeacherInfo(text_birthday.getText().toString(),text_mobile.getText().toString(),text_nationalCode.getText().toString(),text_nameFamily.getText().toString(),isDis).execute();
                    else {
                        // The offline dialog cannot be cancelled. Its only way out is the retry
                        // button succeeding.
                        final Dialog dialog1 = new Dialog(getActivity());
                        dialog1.setCanceledOnTouchOutside(false);
                        dialog1.setCancelable(false);
                        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog1.setContentView(R.layout.custom_dialog);
                        TextView contentText = (TextView) dialog1.findViewById(R.id.txt_content);
                        TextView titleText = (TextView) dialog1.findViewById(R.id.txt_title);
                        contentText.setTypeface(iransans);
                        titleText.setTypeface(iransans);
                        Button retryBtn = (Button) dialog1.findViewById(R.id.btn_refresh);
                        retryBtn.setTypeface(iransans);
                        // Retry re-checks connectivity each time it is tapped. Only when a network
                        // is up does it start the edit with the same values, including the isDis
                        // captured earlier, and close the dialog. Otherwise the dialog stays open.
                        retryBtn.setOnClickListener(v1 -> {
                            if(internetConnectionAvailable(5))
                            {
                                new EditTeacherInfo(text_birthday.getText().toString(),text_mobile.getText().toString(),text_nationalCode.getText().toString(),text_nameFamily.getText().toString(),isDis).execute();
                                if(dialog1.isShowing())
                                    dialog1.dismiss();
                            }
                        });
                        // The dialog is not shown while the fragment is being removed, which keeps
                        // it from appearing over a screen that is going away.
                        if(!isRemoving())
                            dialog1.show();
                    }
                }else{
                    MessageBox("لطفاً موبایل را کامل و صحیح وارد کنید", Toast.LENGTH_SHORT);
                }
            } else {
                MessageBox("لطفاً ابتدا اطلاعات را تکمیل فرمائید", Toast.LENGTH_SHORT);
            }
        });

        //Delete button that delete teacher
        Button DeleteTeacherBtn = (Button)view.findViewById(R.id.DeleteTeacherBtn);
        DeleteTeacherBtn.setTypeface(iransans);
        // Each tap builds a fresh confirmation dialog. The close and cancel buttons only dismiss
        // it, and only accept starts the delete.
        DeleteTeacherBtn.setOnClickListener(v -> {
            final Dialog dialog= new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog_question);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            TextView contentText = (TextView)dialog.findViewById(R.id.txt_content);
            TextView titleText = (TextView)dialog.findViewById(R.id.txt_title);
            contentText.setTypeface(iransansfa, Typeface.BOLD);
            titleText.setTypeface(iransans);
            contentText.setText("آیا از حذف مربی مطمئن هستید؟\nدر صورت حذف، تمامی اطلاعات مربی نیز در سال جاری حذف خواهد شد!!");
            titleText.setText("آیا از حذف مطمئنید؟");
            ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.btn_close);
            closeBtn.setOnClickListener(v1 -> {
                if(dialog.isShowing())
                    dialog.dismiss();
            });
            Button cancelBtn = (Button)dialog.findViewById(R.id.cancelBtn);
            cancelBtn.setTypeface(iransans);
            cancelBtn.setOnClickListener(v12 -> {
                if(dialog.isShowing())
                    dialog.dismiss();
            });
            Button AcceptBtn = (Button)dialog.findViewById(R.id.acceptBtn);
            AcceptBtn.setTypeface(iransans);
            // The delete task starts before the dialog is dismissed. Its own progress dialog,
            // progDailog3, takes over from there.
            AcceptBtn.setOnClickListener(v13 -> {
                new DeleteTeacher().execute();
                if(dialog.isShowing())
                    dialog.dismiss();
            });
            if(!isRemoving())
                dialog.show();
        });

        //Check Internet for get teacherInfo
        if(internetConnectionAvailable(5))
            new TeacherInfo().execute();
        else {
            // If the first load finds no network, this non-cancelable dialog blocks the screen.
            // Its retry button starts TeacherInfo and closes the dialog once a connection is
            // available.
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
            retryBtn.setOnClickListener(v -> {
                if(internetConnectionAvailable(5))
                {
                    new TeacherInfo().execute();
                    if(dialog.isShowing())
                        dialog.dismiss();
                }
            });
            if(!isRemoving())
                dialog.show();
        }
        return view;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, so 1 is added before formatting. For example, year
        // 1370, month index 5 and day 3 become "1370/6/3".
        String date = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
        text_birthday.setText(date);
    }

    /**
     * Asks the platform for the active network without waiting; no network, or one that is not
     * connected, yields false.
     */
    public boolean internetConnectionAvailable(int timeOut) {
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Loads one teacher record. onPreExecute shows progDailog, doInBackground calls
     * SelectSpecificTeacher and stores the reply in the TeacherInfo field, and onPostExecute
     * parses it as JSON into the form.
     */
    private class TeacherInfo extends AsyncTask<String, Void, Void> {

        protected Void doInBackground(final String... args){
            // The field is cleared first so that an earlier run's reply is never mistaken for this
            // run's result.
            TeacherInfo = null;
            final SoapObject request = new SoapObject("http://service.example/", "SelectSpecificTeacher");

            final PropertyInfo TeacherIDParam =new PropertyInfo();
            TeacherIDParam.setName("TeacherID");
            TeacherIDParam.setValue(TeacherID);
            request.addProperty(TeacherIDParam);

            final PropertyInfo UserRoleParam =new PropertyInfo();
            UserRoleParam.setName("RoleID");
            // The fixed role value "6" is sent with every request in this screen.
            UserRoleParam.setValue("6");
            request.addProperty(UserRoleParam);

            final PropertyInfo SecurityParam =new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // The dotNet flag makes ksoap2 format the envelope the way an ASP.NET ASMX service
            // expects.
            envelope.dotNet = true;

            envelope.setOutputSoapObject(request);

            final HttpTransportSE se = new HttpTransportSE("https://service.example/webservice/ws.asmx");

            try {
                se.call("http://service.example/SelectSpecificTeacher", envelope);
                // Assumes a single primitive reply; any other response type throws and is caught,
                // leaving the result field null.
                final SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                TeacherInfo = response.toString();
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(final Void unused) {
            // If the fragment has been detached, the reply is dropped. Touching views or resources
            // after that point would act on a fragment no longer in its activity.
            if(!isAdded())
                return;
            if(progDailog != null && progDailog.isShowing()){
                progDailog.dismiss();
            }
            // A null or empty reply, whether from a network failure, an exception or an empty
            // body, shows the lost-connection message instead of filling the form.
            if (!TextUtils.isEmpty(TeacherInfo)) {
                try {
                    // getString throws when a key is missing. The catch below then skips every
                    // field after the missing one, while the fields already set stay filled.
                    JSONObject params=new JSONObject(TeacherInfo);
                    text_nameFamily.setText(params.getString("NameFamily"));
                    text_mobile.setText(params.getString("Mobile"));
                    // The server sends gender as a boolean string. "false" selects the woman
                    // option and Gender 0; anything else selects the man option and Gender 1.
                    if(params.getString("Gender").equals("false")){
                        radiowoman.setChecked(true);
                        Gender=0;
                    }else{
                        radioman.setChecked(true);
                        Gender=1;
                    }
                    // The switch shows the opposite of IsDisable: "true" leaves it unchecked, and
                    // any other value checks it.
                    if(params.getString("IsDisable").equals("true"))
                        teacherStatus.setChecked(false);
                    else
                        teacherStatus.setChecked(true);

                    // Setting a 10-character code here triggers the national-code watcher, which
                    // moves focus to the name field.
                    text_nationalCode.setText(params.getString("CodeMelli"));

                    // BirthDay is parsed as Gregorian yyyy-MM-dd. A parse failure only skips the
                    // birthday, and the title lines below still run.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date date = format.parse(params.getString("BirthDay"));
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        // Calendar.MONTH is zero-based, and the GregorianCalendar constructor
                        // takes the same zero-based month, so the date passes through unchanged
                        // before the Jalali conversion. Any dashes in the Jalali string are
                        // replaced with slashes, to match the format onDateSet writes.
                        JalaliCalendar jalaliDate = new JalaliCalendar(new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)));
                        text_birthday.setText((jalaliDate.toString().replace("-","/")));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    //Set title of fragment with Teacher name
                    EditTeacherTitle.setText("ویرایش اطلاعات "+params.getString("NameFamily"));
                    // Both the header title and the bar title show the same prefix followed by the
                    // teacher's name.
                    txtTitle.setText("ویرایش اطلاعات "+params.getString("NameFamily"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }
        }

        /**
         * The progress dialog is skipped if the fragment is already being removed.
         */
        protected void onPreExecute() {
            if(!isRemoving()){
                progDailog.show();
            }
        }

    }

    /**
     * Shows a toast with a custom layout, the iransans font and the given duration. It sits at the
     * bottom of the screen, 100 pixels up. Callers pass Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    private void MessageBox(final String message, final int duration){
        final LayoutInflater inflater = getLayoutInflater();
        final View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id));
        final TextView tv = layout.findViewById(R.id.text);
        tv.setTypeface(iransans);
        tv.setText(message);
        final Toast toast = new Toast(getActivity().getBaseContext());
        // The y offset of 100 is in pixels, measured up from the bottom edge.
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Sends the edited record. The text values arrive through the constructor, while TeacherID and
     * Gender are read from the fragment's fields when doInBackground runs.
     */
    private class EditTeacherInfo extends AsyncTask<String, Void, Void> {
        String BirthDay;
        String Mobile;
        String CodeMelli;
        String NameFamil;
        String isDisbl;
        /**
         * The values are copied at click time, so edits made while the request is running do not
         * change what is sent.
         */
        EditTeacherInfo(String BirthDay,String Mobile,String CodeMelli,String NameFamil,String isDisbl) {
            this.BirthDay=BirthDay;
            this.Mobile=Mobile;
            this.CodeMelli=CodeMelli;
            this.NameFamil=NameFamil;
            this.isDisbl=isDisbl;
        }

        protected Void doInBackground(final String... args){
            // Cleared first so that a failed call leaves null, which onPostExecute treats as a
            // lost connection.
            editTeacherResult = null;
            final SoapObject request = new SoapObject("http://service.example/", "EditTeacher");

            final PropertyInfo BirthDayParam =new PropertyInfo();
            BirthDayParam.setName("BirthDay");
            BirthDayParam.setValue(BirthDay);
            request.addProperty(BirthDayParam);

            final PropertyInfo MobileParam =new PropertyInfo();
            MobileParam.setName("Mobile");
            MobileParam.setValue(Mobile);
            request.addProperty(MobileParam);

            final PropertyInfo CodeMelliParam =new PropertyInfo();
            CodeMelliParam.setName("CodeMelli");
            CodeMelliParam.setValue(CodeMelli);
            request.addProperty(CodeMelliParam);

            final PropertyInfo GenderParam =new PropertyInfo();
            GenderParam.setName("Gender");
            // Gender is read from the fragment field on the background thread as an int, 0 or 1,
            // set by the radio listeners or by the last load.
            GenderParam.setValue(Gender);
            request.addProperty(GenderParam);

            final PropertyInfo IsDisableParam =new PropertyInfo();
            IsDisableParam.setName("IsDisable");
            // The value is "0" or "1" as chosen from the switch in the edit button handler.
            IsDisableParam.setValue(isDisbl);
            request.addProperty(IsDisableParam);

            final PropertyInfo NameFamilyParam =new PropertyInfo();
            NameFamilyParam.setName("NameFamily");
            NameFamilyParam.setValue(NameFamil);
            request.addProperty(NameFamilyParam);

            final PropertyInfo TeacherIDParam =new PropertyInfo();
            TeacherIDParam.setName("TeacherID");
            TeacherIDParam.setValue(TeacherID);
            request.addProperty(TeacherIDParam);

            final PropertyInfo UserRoleParam =new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("6");
            request.addProperty(UserRoleParam);

            final PropertyInfo SecurityParam =new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;

            envelope.setOutputSoapObject(request);

            final HttpTransportSE androidHttpTransport = new HttpTransportSE("https://service.example/webservice/ws.asmx");

            try {
                androidHttpTransport.call("http://service.example/EditTeacher", envelope);
                final SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                editTeacherResult = response.toString();
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(final Void unused) {
            if(!isAdded())
                return;
            if(progDailog2 != null && progDailog2.isShowing()){
                progDailog2.dismiss();
            }

            // There are three outcomes. Empty or null shows the lost-connection message, "OK"
            // shows the success message, and any other non-empty reply shows nothing.
            if (!TextUtils.isEmpty(editTeacherResult)) {
                if(editTeacherResult.equals("OK"))
                    MessageBox("اطلاعات مربی با موفقیت ویرایش شد", Toast.LENGTH_LONG);
            } else {
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }
        }

        /**
         * progDailog2 is shown only while the fragment is not being removed.
         */
        protected void onPreExecute() {
            if(!isRemoving()){
                progDailog2.show();
            }
        }
    }

    /**
     * Deletes the teacher for the school and academic year stored in shared preferences. On an
     * "OK" reply it leaves the screen by popping the back stack.
     */
    private class DeleteTeacher extends AsyncTask<String, Void, Void> {
        /**
         * The application context is taken when the task is constructed on the UI thread, so
         * doInBackground never calls getActivity.
         */
        final Context context = getActivity().getApplicationContext();

        protected Void doInBackground(final String... args){
            deleteTeacher = null;
            final SoapObject request = new SoapObject("http://service.example/", "DeleteTeacher");

            // Reads the "managerApplication" preferences. The IDs stored there by other screens
            // pick which school and year the delete applies to.
            final SharedPreferences prefs =context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);
            // A missing key yields null, which is still added as the KindergartenID property.
            final String ID = prefs.getString("idKindergarten", null);

            final PropertyInfo KindergartenIDParam =new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(ID);
            request.addProperty(KindergartenIDParam);

            final PropertyInfo AcademicIDParam =new PropertyInfo();
            AcademicIDParam.setName("AcademicYearID");
            // AcademicYearID also falls back to null when the idAcademic key is absent.
            AcademicIDParam.setValue(prefs.getString("idAcademic", null));
            request.addProperty(AcademicIDParam);

            final PropertyInfo TeacherIDParam =new PropertyInfo();
            TeacherIDParam.setName("TeacherID");
            TeacherIDParam.setValue(TeacherID);
            request.addProperty(TeacherIDParam);

            final PropertyInfo UserRoleParam =new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("6");
            request.addProperty(UserRoleParam);

            final PropertyInfo SecurityParam =new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;

            envelope.setOutputSoapObject(request);

            final HttpTransportSE se = new HttpTransportSE("https://service.example/webservice/ws.asmx");

            try {
                se.call("http://service.example/DeleteTeacher", envelope);
                final SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                deleteTeacher = response.toString();
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(final Void unused) {
            if(!isAdded())
                return;
            if(progDailog3 != null && progDailog3.isShowing()){
                progDailog3.dismiss();
            }
            if (!TextUtils.isEmpty(deleteTeacher)) {
                // Only an exact "OK" counts as success. Any other non-empty reply shows no message
                // and keeps the screen open.
                if(deleteTeacher.equals("OK")) {
                    MessageBox("مربی با موفقیت از مدرسه حذف شد", Toast.LENGTH_LONG);
                    // After a successful delete the fragment pops itself, if the back stack has an
                    // entry, so the user returns to the previous screen.
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
            } else {
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }
        }

        /**
         * progDailog3 covers the whole delete request, until onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            if(!isRemoving()){
                progDailog3.show();
            }
        }
    }
}
