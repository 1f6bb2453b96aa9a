/*
 * Form screen that fills a class spinner from a SOAP call and then sends a new student's details
 * through a second SOAP call. onCreateView builds the views, loads fonts and starts GetClassList
 * through whenOnline. The submit button checks the name and mobile, then starts AddStudentInfo,
 * which sends the field values together with newClassID. The spinner listener sets newClassID from
 * the ClassIDs list, which GetClassList fills in step with ClassNames. Both tasks report through
 * MessageBox and do nothing in onPostExecute once the fragment is detached.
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
import android.widget.ArrayAdapter;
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

/**
 * Registers a new student of the school (opened by StudentManagement's add button with Bundle ClassID: "" or the
 * class being listed). Each registration uses one of the school's bought student credits.
 */
public class AddStudent extends Fragment implements DatePickerDialog.OnDateSetListener {

    private ProgressDialog progDailog;
    Typeface iransansfa, iransans;
    private EditText text_nationalCode, text_nameFamily, text_mobile, text_birthday;
    /**
     * ClassID comes from the arguments and is used only to preselect the spinner; newClassID stays
     * "0", the placeholder row's ID, until the spinner reports a selection.
     */
    private String ClassID, newClassID = "0";
    /**
     * ClassIDs and ClassNames are parallel: position i in the spinner shows ClassNames[i] and
     * stands for ClassIDs[i], and position 0 is the placeholder.
     */
    private final ArrayList<String> ClassIDs = new ArrayList<>();
    private final ArrayList<String> ClassNames = new ArrayList<>();
    private Spinner classList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_student, container, false);

        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");

        // The dialog is shown while AddStudentInfo runs; it cannot be cancelled by back or an
        // outside touch, so only onPostExecute closes it.
        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال ثبت اطلاعات...");
        // The span covers the whole message, so it is drawn in byekan rather than the dialog's
        // default font.
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        // The fragment must be opened with arguments; with no Bundle, getArguments() returns null
        // and this line throws.
        ClassID = getArguments().getString("ClassID");
        classList = view.findViewById(R.id.spinner_classList);
        classList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The position indexes ClassIDs because the adapter is built over ClassNames in
                // the same order.
                newClassID = ClassIDs.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        final LinearLayout mainContent = view.findViewById(R.id.mainContent);
        // Scales the background to the screen width with a fixed aspect ratio, e.g. a width of
        // 1080 gives a height of round(1080 / 0.5833333) = 1851.
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions()
                        .override(width, (int) Math.round(width / 0.5833333)))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        mainContent.setBackground(new BitmapDrawable(getResources(), resource));
                    }
                });

        // Same scaling for the top border strip, e.g. a width of 1080 gives a height of round(1080
        // / 13.85167) = 78.
        Glide.with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions()
                        .override(width, (int) Math.round(width / 13.85167)))
                .into((ImageView) view.findViewById(R.id.top_border));

        // Turns the image half a turn about its centre every 3 seconds at constant speed,
        // repeating without end.
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ((ImageView) view.findViewById(R.id.flower)).startAnimation(rotate);

        ((TextView) view.findViewById(R.id.titleTxt)).setTypeface(iransans);
        ((TextView) view.findViewById(R.id.addStudentTitle)).setTypeface(iransans);

        text_nationalCode = view.findViewById(R.id.text_nationalCode);
        text_nationalCode.setTypeface(iransansfa);
        text_nationalCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing the tenth character moves focus to the name field; that field is assigned
                // further down, but the watcher only fires on user input after onCreateView has
                // returned.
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
        text_birthday.setOnClickListener(view1 -> {
            PersianCalendar now = new PersianCalendar();
            // The picker opens on today's Persian date, and its choice arrives in onDateSet
            // because this fragment is passed as the listener.
            DatePickerDialog dpd = DatePickerDialog.newInstance(
                    AddStudent.this,
                    now.getPersianYear(),
                    now.getPersianMonth(),
                    now.getPersianDay()
            );

            // The picker is shown with the activity's framework FragmentManager, not the support
            // one used by the back button.
            dpd.show(getActivity().getFragmentManager(), "DatePickerDialog");
        });

        ImageButton imgBtn = view.findViewById(R.id.btnReturn);
        imgBtn.setOnClickListener(view1 -> {
            // With an empty back stack the button does nothing.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        Button AddStudentBtn = view.findViewById(R.id.AddStudentBtn);
        AddStudentBtn.setTypeface(iransans);
        AddStudentBtn.setOnClickListener(view12 -> {
            // Only name and mobile are required, checked after trimming; national code and
            // birthday may be empty, and the untrimmed text is what gets sent.
            if ((!TextUtils.isEmpty(text_nameFamily.getText().toString().trim())) && (!TextUtils.isEmpty(text_mobile.getText().toString().trim()))) {
                // The trimmed mobile only has to start with "09"; no length is checked, so "0912"
                // passes.
                if (text_mobile.getText().toString().trim().startsWith("09")) {
                    whenOnline(() -> new AddStudentInfo(text_birthday.getText().toString(), text_mobile.getText().toString(), text_nationalCode.getText().toString(), text_nameFamily.getText().toString()).execute());
                } else {
                    MessageBox("لطفاً موبایل را کامل و صحیح وارد کنید", Toast.LENGTH_SHORT);
                }
            } else {
                MessageBox("لطفاً ابتدا اطلاعات را تکمیل فرمائید", Toast.LENGTH_SHORT);
            }
        });

        // The class list is requested each time the view is created.
        whenOnline(() -> new GetClassList().execute());

        return view;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear counts from zero, so one is added, and nothing is zero-padded: month index 0
        // and day 5 give ".../1/5".
        text_birthday.setText(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);
    }

    // Runs the task at once when the device has a network, else shows the no-connection dialog whose retry runs it
    private void whenOnline(Runnable task) {
        // The no-connection dialog cannot be cancelled, so only a retry with a network closes it;
        // if the fragment is being removed, no dialog is shown and the task never runs.
        if (internetConnectionAvailable(5)) {
            task.run();
            return;
        }
        final Dialog dialog = new Dialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        ((TextView) dialog.findViewById(R.id.txt_content)).setTypeface(iransans);
        ((TextView) dialog.findViewById(R.id.txt_title)).setTypeface(iransans);

        Button retryBtn = dialog.findViewById(R.id.btn_refresh);
        retryBtn.setTypeface(iransans);
        retryBtn.setOnClickListener(view -> {
            if (internetConnectionAvailable(5)) {
                task.run();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        if (!isRemoving()) {
            dialog.show();
        }
    }

    /**
     * Only the active network's connected state is checked; whether the server can be reached is
     * not.
     */
    public boolean internetConnectionAvailable(int timeOut) {
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    private void MessageBox(String msg, int duration) {
        // Shows the message in the custom toast layout near the bottom of the screen, 100 px up.
        View layout = getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id));
        TextView text = layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(msg);
        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    // One SOAP call to the school's web service; null when it fails
    private static String call(String method, String... namesAndValues) {
        SoapObject request = new SoapObject("http://service.example/", method);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            PropertyInfo param = new PropertyInfo();
            param.setName(namesAndValues[i]);
            param.setValue(namesAndValues[i + 1]);
            request.addProperty(param);
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet makes ksoap2 encode the request in the form ASP.NET services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE se = new HttpTransportSE("https://service.example/webservice/service.asmx");
        try {
            // The SOAPAction is the namespace followed by the method name; any exception,
            // including a non-primitive response failing the cast, ends in null.
            se.call("http://service.example/" + method, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            return response.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private class GetClassList extends AsyncTask<String, Void, String> {
        /**
         * The application context is taken when the task is created on the UI thread, so
         * doInBackground can read preferences without touching the fragment's activity.
         */
        final Context context = getActivity().getApplicationContext();

        protected String doInBackground(String... params) {
            SharedPreferences prefs = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);
            // The school and year IDs come from preferences written elsewhere; each is null when
            // its key is absent.
            return call("SelectAllClass",
                    "kindergartenID", prefs.getString("idKindergarten", null),
                    "AcademicYearID", prefs.getString("idAcademic", null),
                    "RoleID", "6",
                    "Security", "YOUR_SECURITY_KEY");
        }

        protected void onPostExecute(String result) {
            if (!isAdded())
                return;
            // A null from call and an empty reply both show the connection-lost message.
            if (TextUtils.isEmpty(result)) {
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
                return;
            }
            try {
                JSONArray jArray = new JSONArray(result);
                ClassIDs.clear();
                ClassNames.clear();
                // The placeholder row takes position 0 with ID "0", so server row i lands at
                // position i + 1.
                ClassIDs.add("0");
                ClassNames.add("فعلاً مشخص نیست");
                // Stays 0, the placeholder, when ClassID is "" or matches no row's ID.
                int ClassPosition = 0;
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);
                    ClassIDs.add(json_data.getString("ID"));
                    ClassNames.add(json_data.getString("ClassName") + " (" + json_data.getString("AgeGroup") + ")");
                    if (json_data.getString("ID").equals(ClassID)) {
                        ClassPosition = i + 1;
                    }
                }
                // The adapter sets the font on each view it returns from getView.
                ArrayAdapter<String> classAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_style, R.id.textView1, ClassNames) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        TextView name = (TextView) super.getView(position, convertView, parent);
                        name.setTypeface(iransans);
                        return name;
                    }
                };
                classList.setAdapter(classAdapter);
                // The selection triggers onItemSelected, which copies the matching ID into
                // newClassID.
                classList.setSelection(ClassPosition);
            } catch (JSONException e) {
                // A malformed reply is only logged; the spinner keeps whatever adapter it had
                // before.
                e.printStackTrace();
            }
        }
    }

    private class AddStudentInfo extends AsyncTask<String, Void, String> {
        final Context context = getActivity().getApplicationContext();

        String BirthDay, Mobile, CodeMelli, NameFamily;

        /**
         * The field texts are captured on the UI thread when the button is pressed.
         */
        AddStudentInfo(String birthDay, String mobile, String codeMelli, String nameFamily) {
            BirthDay = birthDay;
            Mobile = mobile;
            CodeMelli = codeMelli;
            NameFamily = nameFamily;
        }

        protected void onPreExecute() {
            if (!isRemoving()) {
                progDailog.show();
            }
        }

        protected String doInBackground(String... params) {
            SharedPreferences prefs = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);
            // newClassID is read on the background thread when the request is built, so it carries
            // whatever class was selected at that moment.
            return call("AddStudent",
                    "KindergartenID", prefs.getString("idKindergarten", null),
                    "AcademicYearID", prefs.getString("idAcademic", null),
                    "ClassID", newClassID,
                    "NameFamily", NameFamily,
                    "CodeMelli", CodeMelli,
                    "Mobile", Mobile,
                    "BirthDay", BirthDay,
                    "RoleID", "6",
                    "Security", "YOUR_SECURITY_KEY");
        }

        protected void onPostExecute(String result) {
            if (!isAdded())
                return;
            if (progDailog.isShowing()) {
                progDailog.dismiss();
            }

            if (!TextUtils.isEmpty(result)) {
                // "OK" clears the form and refreshes the main activity, and "NoCredit" asks the
                // user to buy credit; any other non-empty reply shows nothing.
                if (result.equals("OK")) {
                    MessageBox("دانش آموز با موفقیت ثبت شد", Toast.LENGTH_LONG);
                    text_nationalCode.setText("");
                    text_nameFamily.setText("");
                    text_mobile.setText("");
                    text_birthday.setText("");
                    ((MainActivity) getActivity()).RefreshContent();
                } else if (result.equals("NoCredit")) {
                    MessageBox("جهت ثبت دانش آموز ابتدا شارژ خریداری نمائید", Toast.LENGTH_LONG);
                }
            } else {
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }
        }
    }
}
