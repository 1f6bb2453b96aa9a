/*
 * Builds a screen for managing a weekly class timetable, with one tab listing the saved entries
 * and a second tab for adding an entry from a weekday, a teacher class and a start and end time.
 * On creation it styles the views and starts `WeekEventList`, which calls the SOAP
 * `SelectWeekEvent` operation and fills both the entry list and the teacher-class spinner from the
 * JSON reply. `AddNewWeekEvent` calls `AddWeekEvent` with the selected values and reloads the list
 * when the reply is `OK`. Spinner listeners and the time picker callback store the user's choices
 * in fields that the add task reads later, so a class can be submitted only after a list load has
 * filled the spinner.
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
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mohamadamin.persianmaterialdatetimepicker.time.RadialPickerLayout;
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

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
 * Fragment for the weekly timetable screen. It is its own time-picker listener, so both hour
 * fields share one `onTimeSet` callback, and `timeType` tells that callback which field to fill.
 */
public class WeekEvents extends Fragment implements TimePickerDialog.OnTimeSetListener {
    Typeface iransans;
    Typeface iransansfa;
    private Spinner spinner_teacherClassList;
    private ProgressDialog progDailog;
    private ProgressDialog progDailog2;
    /**
     * Raw reply of the last list request. It is reset to null before each call, so a failed call
     * leaves it null and `onPostExecute` then shows the connection-error toast.
     */
    private String eventListResult;
    /**
     * Raw reply of the last add request, with the same null-on-failure rule as `eventListResult`.
     */
    private String AddNewEventResult;
    private LinearLayout EventItems;
    /**
     * Zero-based index of the selected weekday as a string, so the first name gives `"0"` and the
     * seventh gives `"6"`. It is sent as `WeekDays` and is null until the spinner reports a
     * selection.
     */
    private String WeekID;
    private EditText text_FromHour;
    private EditText text_ToHour;
    /**
     * ID of the chosen teacher class, read from the `"ID"` key of the selected `TeacherClassItems`
     * entry. The add button refuses to submit while it is empty.
     */
    private String teacherClassID;
    /**
     * 1 when the start-time field opened the picker and 2 when the end-time field did; `onTimeSet`
     * routes the picked time by this value.
     */
    private int timeType;
    private TextView noResult;

    /**
     * Spinner rows built from the server's teacher-class list, each with `Title`, `ID` and
     * `FontSize` keys. It is replaced on every successful list load and is null before the first
     * one.
     */
    private ArrayList<HashMap<String, String>> TeacherClassItems;

    /**
     * Inflates and styles the layout, wires the spinners, time fields, buttons and the two tabs,
     * then loads data or shows a retry dialog when there is no network.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle s) {
        final View view = inflater.inflate(R.layout.fragment_week_events, container, false);
        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");

        // Two separate progress dialogs, one for loading the list and one for saving, so each task
        // dismisses only its own. Neither can be cancelled by the user, so the screen stays
        // blocked until the task's `onPostExecute` dismisses it.
        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        progDailog2 = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog2.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt2 = new SpannableString("در حال ثبت برنامه کلاسی جدید...");
        ProgressTxt2.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog2.setMessage(ProgressTxt2);
        progDailog2.setIndeterminate(false);
        progDailog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog2.setCancelable(false);

        EventItems = view.findViewById(R.id.EventItems);

        TextView txtTitle = view.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransansfa, Typeface.BOLD);

        //SetBackground
        DisplayMetrics dm = new DisplayMetrics();
        // Screen width in pixels sizes the decoded background and border bitmaps to the display.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;

        final LinearLayout mainContent = view.findViewById(R.id.mainContent);
        // The height is derived from the width: with a width of 1080 it is round(1080 / 0.5833333)
        // = 1851 pixels.
        int height = (int) Math.round((width / 0.5833333));

        // Glide decodes the background off the main thread, and the target sets it as the layout
        // background once the bitmap is ready.
        Glide.with(this).asBitmap().load(R.mipmap.background).apply(new RequestOptions().override(width, height))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                        mainContent.setBackground(background);
                    }
                });

        ImageView topBorder = view.findViewById(R.id.top_border);
        // For the top border, a width of 1080 gives round(1080 / 13.85167) = 78 pixels.
        int height2 = (int) Math.round((width / 13.85167));
        Glide.with(this).load(R.drawable.containertop).apply(new RequestOptions().override(width, height2)).into(topBorder);

        //Rotate Flowers
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One animation object drives both flower images, turning them half a circle every 3
        // seconds without end at a constant speed.
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());

        ImageView flower1 = view.findViewById(R.id.flower1);
        flower1.startAnimation(rotate);
        ImageView flower2 = view.findViewById(R.id.flower2);
        flower2.startAnimation(rotate);

        //spinner Weekdays
        Spinner spinner_weekdaysList = view.findViewById(R.id.spinner_weekdaysList);
        spinner_weekdaysList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The position is stored directly, because the weekday adapter below lists the
                // seven names in a fixed order.
                WeekID = String.valueOf(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        //spinner Teacher Classes
        spinner_teacherClassList = view.findViewById(R.id.spinner_teacherClassList);
        spinner_teacherClassList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Looks the ID up in the current `TeacherClassItems`. The list is assigned before
                // the adapter is set, so it is filled by the time this listener can fire.
                teacherClassID = TeacherClassItems.get(position).get("ID");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        text_FromHour = view.findViewById(R.id.text_FromHour);
        text_ToHour = view.findViewById(R.id.text_ToHour);

        text_FromHour.setTypeface(iransansfa);
        text_ToHour.setTypeface(iransansfa);

        // Both time fields open the same 24-hour picker, preset to the current hour and minute in
        // the device time zone. The field sets `timeType` first so the shared callback knows where
        // to write.
        text_FromHour.setOnClickListener(v -> {
            timeType = 1;

            PersianCalendar now = new PersianCalendar();
            now.setTimeZone(TimeZone.getTimeZone(Time.getCurrentTimezone()));
            TimePickerDialog tpd = TimePickerDialog.newInstance(this,
                    now.get(Calendar.HOUR_OF_DAY),
                    now.get(Calendar.MINUTE),
                    true
            );
            // The picker library shows its dialog through the activity's framework fragment
            // manager, not the support manager used elsewhere here.
            tpd.show(getActivity().getFragmentManager(), "TimePickerDialog");
        });

        text_ToHour.setOnClickListener(v -> {
            timeType = 2;

            PersianCalendar now = new PersianCalendar();
            now.setTimeZone(TimeZone.getTimeZone(Time.getCurrentTimezone()));
            TimePickerDialog tpd = TimePickerDialog.newInstance(this,
                    now.get(Calendar.HOUR_OF_DAY),
                    now.get(Calendar.MINUTE),
                    true
            );
            tpd.show(getActivity().getFragmentManager(), "TimePickerDialog");
        });

        noResult = view.findViewById(R.id.noResult);

        TextView eventTitle = view.findViewById(R.id.eventTitle);
        TextView eventListTitle = view.findViewById(R.id.eventListTitle);

        noResult.setTypeface(iransans);
        eventTitle.setTypeface(iransans);
        eventListTitle.setTypeface(iransans);

        //بازگشت
        ImageButton imgBtn = view.findViewById(R.id.btnReturn);
        // Pops this screen only when there is a back-stack entry, so the button does nothing on an
        // empty stack.
        imgBtn.setOnClickListener(v -> {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        //ثبت برنامه کلاسی هفتگی جدید
        Button btn = view.findViewById(R.id.btnAddWeekEvent);
        btn.setTypeface(iransans);
        // Requires both times and a teacher class before the save task starts. The weekday is not
        // checked here.
        btn.setOnClickListener(v -> {
            if (TextUtils.isEmpty(text_FromHour.getText().toString()) ||
                    TextUtils.isEmpty(text_ToHour.getText().toString()) ||
                    TextUtils.isEmpty(teacherClassID)) {
                MessageBox("لطفاً ابتدا اطلاعات را وارد کنید", Toast.LENGTH_SHORT);
            } else {
                // Passes the field texts in their `H:M` form, as written by `onTimeSet`.
                new AddNewWeekEvent(text_FromHour.getText().toString(), text_ToHour.getText().toString())
                        .execute();
            }
        });

        //Tab body
        TabHost host = view.findViewById(R.id.tabHost);
        // `setup()` must run before any tab is added to a `TabHost` found by id.
        host.setup();
        //Hide keyboard when tabs changed
        host.setOnTabChangedListener(arg0 -> {
            // Hides the soft keyboard on every tab switch, so it does not stay open over the list
            // tab after typing.
            InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
        });

        //Tab 1
        TabHost.TabSpec TabOne = host.newTabSpec("Tab One");
        TabOne.setContent(R.id.EventList);
        TabOne.setIndicator("اسامی برنامه کلاسی");
        host.addTab(TabOne);

        // Reaches each tab's label by position inside the tab widget's row, assuming each tab
        // indicator is a layout whose second child is the label. The empty catch keeps the default
        // label style when that layout differs.
        LinearLayout linear = (LinearLayout) host.getChildAt(0);
        TabWidget tw = (TabWidget) linear.getChildAt(0);
        // The label styling runs only above KitKat.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            try {
                LinearLayout ll = (LinearLayout) tw.getChildAt(0);
                TextView tv = (TextView) ll.getChildAt(1);
                tv.setTypeface(iransans);
                tv.setTextColor(getResources().getColor(R.color.Gray));
                tv.setTextSize(13);
            } catch (Exception e) {
            }
        }

        //Tab 2
        TabHost.TabSpec TabTwo = host.newTabSpec("Tab Two");
        TabTwo.setContent(R.id.AddNewEvent);
        TabTwo.setIndicator("ثبت برنامه کلاسی جدید");
        host.addTab(TabTwo);

        // Styles the second tab's label at index 1, by the same layout assumption and with the
        // same fallback as the first tab.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            try {
                LinearLayout ll2 = (LinearLayout) tw.getChildAt(1);
                TextView tv2 = (TextView) ll2.getChildAt(1);
                tv2.setTypeface(iransans);
                tv2.setTextColor(getResources().getColor(R.color.Gray));
                tv2.setTextSize(13);
            } catch (Exception e) {
            }
        }

        //Fill "Week Names" Spinner
        ArrayList<HashMap<String, String>> weekNameItems = new ArrayList<>();
        // The names go into the spinner in this order, and their index becomes `WeekID`.
        String[] WeekNames = {"شنبه", "یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه", "پنج شنبه", "جمعه"};

        // Each weekday row uses font size 14, while teacher-class rows use 12. `FillSpinnerItems`
        // reads both keys.
        for (String weekName : WeekNames) {
            HashMap<String, String> weekname = new HashMap<>();
            weekname.put("Title", weekName);
            weekname.put("FontSize", "14");

            weekNameItems.add(weekname);
        }

        FillSpinnerItems spinnerItems1 = new FillSpinnerItems(weekNameItems);
        spinner_weekdaysList.setAdapter(spinnerItems1);

        // With a connection the list loads at once. Otherwise a dialog that cannot be cancelled
        // offers a retry.
        if (internetConnectionAvailable(5)) {
            new WeekEventList().execute();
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
            // Retry starts the load and closes the dialog only when a connection is found; if not,
            // the dialog stays open for another try.
            retryBtn.setOnClickListener(v -> {
                if (internetConnectionAvailable(5)) {
                    new WeekEventList().execute();

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            // Skips showing the dialog while the fragment is being removed, so the dialog is not
            // left over a departing screen.
            if (!this.isRemoving()) {
                dialog.show();
            }
        }

        return view;
    }

    //**********************************************************************************************
    //****************************************METHODS***********************************************
    //**********************************************************************************************

    public boolean internetConnectionAvailable(int timeOut) {
        // Reports only whether an active network exists and says it is connected. No request is
        // sent, so it cannot tell whether the server is reachable.
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    //Show Message Box Method
    private void MessageBox(String msg, int length) {
        // Inflates the custom toast layout so the message can use the app font.
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id));

        TextView text = layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(msg);

        Toast toast = new Toast(getActivity().getBaseContext());
        // Shows the toast near the bottom of the screen, lifted 100 pixels.
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(length);
        toast.setView(layout);
        toast.show();
    }

    //Time Picker Set Method
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // Values are joined without zero padding: 14 and 30 give `14:30`, and 9 and 5 give `9:5`.
        // This exact text is what the server receives as the time.
        if (timeType == 1) {
            text_FromHour.setText(hourOfDay + ":" + minute);
        } else {
            text_ToHour.setText(hourOfDay + ":" + minute);
        }
    }

    /**
     * View holder that keeps a row's label so recycled spinner rows skip `findViewById`.
     */
    public class ListContent {
        TextView name;
    }

    //**********************************************************************************************
    //****************************************Classes***********************************************
    //**********************************************************************************************

    //Fill Spinner Class
    private class FillSpinnerItems extends BaseAdapter {
        /**
         * Adapter for both spinners. Each map must carry `Title` and a numeric `FontSize` string,
         * or `getView` fails on parsing.
         */
        private LayoutInflater mInflater;
        ArrayList<HashMap<String, String>> itms;

        /**
         * Keeps the list it is given rather than a copy, so later changes to that list appear on
         * the next redraw.
         */
        FillSpinnerItems(ArrayList<HashMap<String, String>> lstitems) {
            this.itms = lstitems;
            this.mInflater = LayoutInflater.from(getActivity());
        }

        public int getCount() {
            return itms.size();
        }

        /**
         * Item and ID are both just the position. Callers map a position back to data through
         * their own list, as the class spinner does with `TeacherClassItems`.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Used for both the closed spinner and its drop-down rows, since `getDropDownView` is not
         * overridden.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ListContent holder;
            View v = convertView;
            // A new row is inflated only when there is no recycled view. Otherwise the holder
            // stored in the tag is reused.
            if (v == null) {
                v = mInflater.inflate(R.layout.spinner_style, null);
                holder = new ListContent();
                holder.name = v.findViewById(R.id.textView1);
                v.setTag(holder);
            } else {
                holder = (ListContent) v.getTag();
            }

            // Font, size and text are set on every call, because a recycled row still shows
            // another item's values.
            holder.name.setTypeface(iransansfa, Typeface.BOLD);
            holder.name.setTextSize(Float.parseFloat(itms.get(position).get("FontSize")));
            holder.name.setText(itms.get(position).get("Title"));

            return v;
        }
    }

    //Add New Event
    private class AddNewWeekEvent extends AsyncTask<String, Void, Void> {
        /**
         * Application context taken when the task is built, which must happen while the fragment
         * is attached. The background thread reads preferences through it and does not touch the
         * activity.
         */
        final Context context = getActivity().getApplicationContext();

        String FromH;
        String ToH;

        /**
         * Times come in as arguments, while the class ID and weekday are read from the fragment's
         * fields when the request is built.
         */
        AddNewWeekEvent(String fromTime, String toTime) {
            FromH = fromTime;
            ToH = toTime;
        }

        /**
         * Shows the saving dialog unless the fragment is being removed.
         */
        @Override
        protected void onPreExecute() {
            //Show progress dialog
            if (!WeekEvents.this.isRemoving()) {
                progDailog2.show();
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            // Clears the previous reply so an exception during the call leaves null, which
            // `onPostExecute` reports as a connection error.
            AddNewEventResult = null;
            SoapObject request = new SoapObject("http://school-service.example/", "AddWeekEvent");

            // Kindergarten and academic-year IDs come from the `managerApplication` preferences. A
            // missing key sends null.
            SharedPreferences prefs = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);

            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(prefs.getString("idKindergarten", null));
            request.addProperty(KindergartenIDParam);

            PropertyInfo AcademicYearIDParam = new PropertyInfo();
            AcademicYearIDParam.setName("AcademicYearID");
            AcademicYearIDParam.setValue(prefs.getString("idAcademic", null));
            request.addProperty(AcademicYearIDParam);

            PropertyInfo TeacherClassIDParam = new PropertyInfo();
            TeacherClassIDParam.setName("TeacherClassID");
            TeacherClassIDParam.setValue(teacherClassID);
            request.addProperty(TeacherClassIDParam);

            PropertyInfo StartTimeParam = new PropertyInfo();
            StartTimeParam.setName("StartTime");
            StartTimeParam.setValue(FromH);
            request.addProperty(StartTimeParam);

            PropertyInfo EndTimeParam = new PropertyInfo();
            EndTimeParam.setName("EndTime");
            EndTimeParam.setValue(ToH);
            request.addProperty(EndTimeParam);

            PropertyInfo WeekDaysParam = new PropertyInfo();
            WeekDaysParam.setName("WeekDays");
            WeekDaysParam.setValue(WeekID);
            request.addProperty(WeekDaysParam);

            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("6");
            request.addProperty(RoleIDParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_TOKEN_PLACEHOLDER");
            request.addProperty(SecurityParam);

            // SOAP 1.1 envelope with `dotNet` set, which makes ksoap2 write parameters in the form
            // an ASMX service expects.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://school-service.example/webservice/service.asmx");
            // Any exception is printed and swallowed, leaving the result null. The cast assumes
            // the service returns a single primitive value.
            try {
                androidHttpTransport.call("http://school-service.example/AddWeekEvent", envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                AddNewEventResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the main thread after the call.
         */
        @Override
        protected void onPostExecute(Void unused) {
            // Stops if the fragment has been detached, since the dialog, fields and toast all need
            // its views and activity.
            if (!isAdded())
                return;
            if ((progDailog2 != null) && progDailog2.isShowing()) {
                progDailog2.dismiss();
            }

            // A non-empty reply other than `OK` shows no message. Only null or empty counts as a
            // connection failure.
            if (!TextUtils.isEmpty(AddNewEventResult)) {
                if (AddNewEventResult.equals("OK")) {
                    MessageBox("برنامه کلاسی با موفقیت ثبت شد", Toast.LENGTH_LONG);

                    // Clears both times after a save and reloads the list, which also rebuilds the
                    // teacher-class spinner.
                    text_FromHour.setText("");
                    text_ToHour.setText("");

                    new WeekEventList().execute();
                }
            } else {
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }
        }
    }

    //Get Weekly Event List Items
    private class WeekEventList extends AsyncTask<String, Void, Void> {
        /**
         * Same preference-reading context as in `AddNewWeekEvent`, taken when the task is built.
         */
        final Context context = getActivity().getApplicationContext();

        /**
         * Shows the loading dialog unless the fragment is being removed.
         */
        @Override
        protected void onPreExecute() {
            //Show progress dialog
            if (!WeekEvents.this.isRemoving()) {
                progDailog.show();
            }
        }

        /**
         * Calls `SelectWeekEvent` with the stored kindergarten and year IDs and keeps the raw
         * reply, or null on failure, for `onPostExecute`.
         */
        @Override
        protected Void doInBackground(String... params) {
            // Cleared first so a failed call shows as null rather than the previous reply.
            eventListResult = null;
            SoapObject request = new SoapObject("http://school-service.example/", "SelectWeekEvent");

            SharedPreferences prefs = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);

            PropertyInfo KindengardenIDParam = new PropertyInfo();
            KindengardenIDParam.setName("KindergartenID");
            KindengardenIDParam.setValue(prefs.getString("idKindergarten", null));
            request.addProperty(KindengardenIDParam);

            PropertyInfo AcademicYearIDParam = new PropertyInfo();
            AcademicYearIDParam.setName("AcademicYearID");
            AcademicYearIDParam.setValue(prefs.getString("idAcademic", null));
            request.addProperty(AcademicYearIDParam);

            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("6");
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_TOKEN_PLACEHOLDER");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE("https://school-service.example/webservice/service.asmx");
            try {
                se.call("http://school-service.example/SelectWeekEvent", envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                eventListResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Stops if the fragment has been detached before the reply arrives.
            if (!isAdded())
                return;
            if ((progDailog != null) && progDailog.isShowing()) {
                progDailog.dismiss();
            }

            // Expects a JSON object with `WeekEventList` and `TeacherClassroomsList`. Any JSON
            // error is printed, leaving the views as they are at that point.
            if (!TextUtils.isEmpty(eventListResult)) {
                try {
                    JSONObject jobj = new JSONObject(eventListResult);
                    // Reading with `getString` and re-parsing accepts each list either as a real
                    // JSON array or as a string holding one.
                    JSONArray jArray = new JSONArray(jobj.getString("WeekEventList"));

                    // Clears the old rows so repeated loads, for example after a save, do not
                    // duplicate entries.
                    EventItems.removeAllViews();
                    // Each entry becomes one inflated row showing its class name, weekday label,
                    // start and end time. The placeholder text shows only when the array is empty.
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);

                            LayoutInflater layoutInflater = WeekEvents.this.getLayoutInflater();
                            View child = layoutInflater.inflate(R.layout.custom_weekevent_item, null);

                            TextView EventTitle = child.findViewById(R.id.EventTitle);
                            TextView EventTime = child.findViewById(R.id.EventTime);
                            EventTitle.setText(json_data.getString("ClassName"));
                            EventTime.setText(json_data.getString("EnumWeekDays") + " از ساعت " + json_data.getString("StartTime")
                                    + " الی " + json_data.getString("EndTime"));

                            EventTitle.setTypeface(iransansfa, Typeface.BOLD);
                            EventTime.setTypeface(iransansfa);

                            // Each row captures its own entry, so a tap passes that entry's `ID`
                            // on to `EditWeekEvent`.
                            child.setOnClickListener(view -> {
                                try {
                                    Bundle bundle = new Bundle();
                                    // The value is the entry's `ID` field, stored under the key
                                    // `TeacherClassID`.
                                    bundle.putString("TeacherClassID", json_data.getString("ID"));

                                    EditWeekEvent editWeekEvent = new EditWeekEvent();
                                    editWeekEvent.setArguments(bundle);

                                    FragmentManager fragManager = getActivity().getSupportFragmentManager();
                                    FragmentTransaction fragTransaction = fragManager.beginTransaction();
                                    fragTransaction.setCustomAnimations(R.anim.left_to_right, R.anim.right_to_left);
                                    // Replaces the activity's main container and adds the change
                                    // to the back stack, so this screen's return button or back
                                    // navigation comes back here.
                                    fragTransaction.replace(R.id.maincontent, editWeekEvent, editWeekEvent.getTag());
                                    fragTransaction.addToBackStack(null);
                                    fragTransaction.commit();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });

                            EventItems.addView(child);
                        }

                        noResult.setVisibility(View.GONE);
                    } else {
                        noResult.setVisibility(View.VISIBLE);
                    }

                    // The teacher classes are parsed the same way, and this list feeds the class
                    // spinner.
                    JSONArray jArray2 = new JSONArray(jobj.getString("TeacherClassroomsList"));

                    // A fresh list is made on every load, before the length check, so an empty
                    // reply leaves an empty list while the spinner keeps its earlier adapter.
                    TeacherClassItems = new ArrayList<>();

                    if (jArray2.length() > 0) {
                        for (int i = 0; i < jArray2.length(); i++) {
                            JSONObject json_data2 = jArray2.getJSONObject(i);

                            //Add New Item
                            HashMap<String, String> newitem = new HashMap<>();
                            // Each title joins the class name, a name and a title field from the
                            // reply into one label. The ID is stored separately for submission.
                            newitem.put("Title", "کلاس " + json_data2.getString("ClassName")+ " (" + json_data2.getString("NameFamily")+ ", " + json_data2.getString("Title")+")");
                            newitem.put("ID", json_data2.getString("ID"));
                            newitem.put("FontSize", "12");

                            TeacherClassItems.add(newitem);
                        }

                        //Fill Spinner
                        FillSpinnerItems adapter = new FillSpinnerItems(TeacherClassItems);
                        // Setting a new adapter makes the spinner select its first row, which sets
                        // `teacherClassID` through the listener.
                        spinner_teacherClassList.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                //MessageBox
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }
        }
    }
}
