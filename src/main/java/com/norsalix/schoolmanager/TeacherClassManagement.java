/*
 * Builds a screen for assigning teachers to classes. One tab lists the existing teacher–class
 * assignments, and the other lets the user pick a class and a teacher from spinners, type a title
 * and submit. On creation the fragment styles its views and, if a network is connected, starts
 * TeacherClassList, a SOAP call whose JSON reply rebuilds the assignment rows and refills both
 * spinners; otherwise a non-cancelable dialog waits for a retry. The spinner listeners copy the
 * chosen rows' IDs into teacherID and classID, which AddNewClassTeacher sends along with the
 * title, and an "OK" reply clears the form and reruns TeacherClassList. Tapping a row opens
 * EditTeacherClass for that row's ID.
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

import java.util.ArrayList;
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
 * The fields hold views and results shared between onCreateView and the two AsyncTasks. Results
 * are written on a background thread in doInBackground and read on the main thread in
 * onPostExecute.
 */
public class TeacherClassManagement extends Fragment {

    /**
     * progDailog covers the list load and progDailog2 covers the submission. Both are
     * non-cancelable, so the screen stays blocked until onPostExecute dismisses them.
     */
    private ProgressDialog progDailog,progDailog2;
    Typeface iransans, iransansfa;
    private LinearLayout TeacherItems;
    /**
     * techerListResult and AddNewTeacherResult hold the raw SOAP reply text and are reset to null
     * at the start of each call, so a failed call leaves them null. teacherID and classID are the
     * IDs last picked in the spinners, and they stay null until a spinner reports a selection.
     */
    private String techerListResult, AddNewTeacherResult, teacherID, classID;
    private Spinner spinner_classList, spinner_teacherList;
    /**
     * Each map has the keys Title (the shown text) and ID. List positions match spinner positions,
     * which is how the listeners turn a selected position back into an ID.
     */
    private ArrayList<HashMap<String, String>> ClassItems, TeacherClassItems;
    private EditText txtClassTitle;
    private TextView noResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_teacherclass_management, container, false);

        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");
        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        // The span applies byekan to the whole message, from index 0 to its length;
        // SPAN_INCLUSIVE_INCLUSIVE also covers any text inserted at either end.
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        progDailog2 = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog2.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt2 = new SpannableString("در حال ثبت کلاس بندی جدید...");
        ProgressTxt2.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog2.setMessage(ProgressTxt2);
        progDailog2.setIndeterminate(false);
        progDailog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog2.setCancelable(false);

        TeacherItems = view.findViewById(R.id.TeacherItems);
        TextView txtTitle = view.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransansfa, Typeface.BOLD);

        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics fills dm with the display size in pixels, and the width drives both Glide
        // size overrides below.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        final LinearLayout mainContent = view.findViewById(R.id.mainContent);
        // The background is decoded at the screen width and at a height of width / 0.5833333. For
        // a 1080-pixel screen that is round(1851.43) = 1851 pixels.
        int height = (int) Math.round(width / 0.5833333);
        // Loading into a SimpleTarget yields the Bitmap itself, so it can become the layout's
        // background instead of being shown in an ImageView.
        Glide.with(this).asBitmap().load(R.mipmap.background)
                .apply(new RequestOptions().override(width, height))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        final BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                        mainContent.setBackground(background);
                    }
                });

        ImageView topBorder = view.findViewById(R.id.top_border);
        // For a 1080-pixel width, 1080 / 13.85167 ≈ 77.97, which rounds to 78 pixels.
        int topBorderHeight = (int) Math.round(width / 13.85167);
        Glide.with(this).load(R.drawable.containertop)
                .apply(new RequestOptions().override(width, topBorderHeight))
                .into(topBorder);

        ////////////////Load Animations
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The pivot is the view's centre (0.5 relative on both axes), turning half a revolution
        // every 3000 ms. With INFINITE repeats and a linear interpolator, each cycle jumps back to
        // 0 degrees and turns to 180 again at constant speed.
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());

        ImageView flower1 = view.findViewById(R.id.flower1);
        // Both flowers share the same Animation object, so they rotate in step.
        flower1.startAnimation(rotate);
        ImageView flower2 = view.findViewById(R.id.flower2);
        flower2.startAnimation(rotate);

        spinner_teacherList = view.findViewById(R.id.spinner_teacherList);
        spinner_teacherList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // position indexes TeacherClassItems, which TeacherClassList fills in the same
                // order as the adapter it installs, so the ID matches the shown name.
                teacherID = TeacherClassItems.get(position).get("ID");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        spinner_classList = view.findViewById(R.id.spinner_classList);
        spinner_classList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The same position-to-ID lookup as the teacher spinner, against ClassItems.
                classID = ClassItems.get(position).get("ID");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        txtClassTitle = view.findViewById(R.id.txtClassTitle);
        txtClassTitle.setTypeface(iransansfa);

        noResult = view.findViewById(R.id.noResult);

        TextView teacherTitle = view.findViewById(R.id.teacherTitle);
        TextView teacherListTitle = view.findViewById(R.id.teacherListTitle);
        noResult.setTypeface(iransans);
        teacherTitle.setTypeface(iransans);
        teacherListTitle.setTypeface(iransans);

        ImageButton imgBtn = view.findViewById(R.id.btnReturn);
        imgBtn.setOnClickListener(returnView -> {
            // The fragment is popped only when the back stack has entries; with an empty stack the
            // button does nothing.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        Button btn = view.findViewById(R.id.btnAddTeacherClass);
        btn.setTypeface(iransans);
        btn.setOnClickListener(clickedView -> {

                    // All three values must be present. A blank title, or a spinner that has not
                    // yet reported a selection (null ID), shows a toast instead of calling the
                    // service.
                    if (TextUtils.isEmpty(txtClassTitle.getText().toString()) || TextUtils.isEmpty(teacherID) || TextUtils.isEmpty(classID)) {
                        MessageBox("لطفاً ابتدا اطلاعات را وارد کنید", Toast.LENGTH_SHORT);
                    } else {
                        // The title is captured now and passed to the task, while the two IDs are
                        // read from the fields when doInBackground runs.
                        new AddNewClassTeacher(txtClassTitle.getText().toString()).execute();
                    }

                }
        );

        TabHost host = view.findViewById(R.id.tabHost);
        // setup() must run before addTab, because this TabHost is found by ID rather than hosted
        // by a TabActivity.
        host.setup();

        host.setOnTabChangedListener(tabId -> {
            //Hide Keyboard
            InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding the keyboard on each tab switch keeps it from lingering over the list after a
            // class title has been typed.
            keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
        });

        //Tab 1
        TabHost.TabSpec spec = host.newTabSpec("Tab One");
        spec.setContent(R.id.TeacherList);
        spec.setIndicator("اسامی کلاس بندی ها");
        host.addTab(spec);

        // The casts rely on the TabHost's first child being the LinearLayout that holds the
        // TabWidget, as laid out in fragment_teacherclass_management.
        LinearLayout tabContainer = (LinearLayout) host.getChildAt(0);
        TabWidget tabWidget = (TabWidget) tabContainer.getChildAt(0);

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
            try {
                // Each tab indicator is read as a LinearLayout whose second child (index 1) is the
                // title TextView. Any cast or null problem is caught and the default styling is
                // kept, and the restyling only runs above KitKat.
                LinearLayout tabLayout = (LinearLayout) tabWidget.getChildAt(0);
                TextView tabTextView = (TextView) tabLayout.getChildAt(1);
                tabTextView.setTypeface(iransans);
                tabTextView.setTextColor(getResources().getColor(R.color.Gray));
                tabTextView.setTextSize(13);
            } catch (Exception ignored) {
            }

        }

        //Tab 2
        spec = host.newTabSpec("Tab Two");
        spec.setContent(R.id.AddNewTeacher);
        spec.setIndicator("ثبت کلاس بندی جدید");
        host.addTab(spec);

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
            try {
                // Index 1 is the second tab, the one just added.
                LinearLayout tabLayout = (LinearLayout) tabWidget.getChildAt(1);
                TextView tabTextView = (TextView) tabLayout.getChildAt(1);
                tabTextView.setTypeface(iransans);
                tabTextView.setTextColor(getResources().getColor(R.color.Gray));
                tabTextView.setTextSize(13);
            } catch (Exception ignored) {
            }
        }

        // The list loads only with an active network. Otherwise a dialog that can be neither
        // cancelled nor dismissed by touching outside stays up until refresh finds a connection.
        if (internetConnectionAvailable(5)) {
            new TeacherClassList().execute();
        } else {
            final Dialog dialog = new Dialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);
            TextView message = dialog.findViewById(R.id.txt_content);
            TextView title = dialog.findViewById(R.id.txt_title);
            message.setTypeface(iransans);
            title.setTypeface(iransans);
            Button refresh = dialog.findViewById(R.id.btn_refresh);
            refresh.setTypeface(iransans);
            refresh.setOnClickListener(v -> {
                // If refresh still finds no network, nothing happens and the dialog stays open.
                if (internetConnectionAvailable(5)) {
                    new TeacherClassList().execute();
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });
            // The dialog is not shown while the fragment is being removed.
            if (!isRemoving())
                dialog.show();
        }

        return view;
    }

    /**
     * Returns true only when there is an active network that reports itself as connected; a null
     * from getActiveNetworkInfo, meaning no network, gives false.
     */
    public boolean internetConnectionAvailable(int timeOut) {
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Shows Message in the custom_toast layout using the iransans font, placed at the bottom and
     * offset 100 pixels up. Length is a Toast duration constant such as LENGTH_SHORT.
     */
    private void MessageBox(String Message, int Length) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id));
        TextView text = layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(Message);

        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Length);
        toast.setView(layout);
        toast.show();
    }

    /**
     * A single adapter class serves both spinners. It shows each map's Title in spinner_style
     * using iransansfa bold, and reports the position as both the item and the item ID; the
     * spinner listeners read the map's ID key instead.
     */
    private class FillSpinnerItems extends BaseAdapter {
        private LayoutInflater mInflater;
        ArrayList<HashMap<String, String>> itms;

        FillSpinnerItems(ArrayList<HashMap<String, String>> lstitems) {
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ListContent holder;
            // convertView is recycled. A new row is inflated only when none is passed in, and the
            // holder stored in its tag saves the findViewById call on reuse.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.spinner_style, null);
                holder = new ListContent();

                holder.name = convertView.findViewById(R.id.textView1);

                convertView.setTag(holder);
            } else {
                holder = (ListContent) convertView.getTag();
            }

            // The font and text are set on every call, because a recycled view may previously have
            // shown a different position.
            holder.name.setTypeface(iransansfa, Typeface.BOLD);
            holder.name.setText(itms.get(position).get("Title"));

            return convertView;
        }
    }

    /**
     * View holder for FillSpinnerItems rows, kept in each row's tag.
     */
    public class ListContent {
        TextView name;
    }

    /**
     * Posts the selected class, the selected teacher and the typed title to AddTeacherClassRoom.
     * The reply text lands in AddNewTeacherResult for onPostExecute to handle.
     */
    private class AddNewClassTeacher extends AsyncTask<String, Void, Void> {

        String ClassTitle;

        AddNewClassTeacher(String ClassTitle) {
            this.ClassTitle = ClassTitle;
        }

        @Override
        protected Void doInBackground(String... arg0) {
            // Cleared first, so a failed call, whose exception is only logged, leaves the field
            // null and onPostExecute shows nothing.
            AddNewTeacherResult = null;
            SoapObject request = new SoapObject("http://service.example/", "AddTeacherClassRoom");
            PropertyInfo ClassRoomIDParam = new PropertyInfo();
            ClassRoomIDParam.setName("ClassRoomID");
            ClassRoomIDParam.setValue(classID);
            request.addProperty(ClassRoomIDParam);

            PropertyInfo TeacherIDParam = new PropertyInfo();
            TeacherIDParam.setName("TeacherID");
            TeacherIDParam.setValue(teacherID);
            request.addProperty(TeacherIDParam);

            PropertyInfo ClassTitleParam = new PropertyInfo();
            ClassTitleParam.setName("ClassTitle");
            ClassTitleParam.setValue(ClassTitle);
            request.addProperty(ClassTitleParam);

            // RoleID and Security are sent as fixed values, the same ones the list request uses.
            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("6");
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // dotNet makes ksoap2 serialize in the form an ASP.NET service expects, matching the
            // .asmx endpoint and the SOAPAction passed to call.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE se = new HttpTransportSE(
                    "https://service.example/webservice/service.asmx");
            try {
                se.call("http://service.example/AddTeacherClassRoom", envelope);

                // The reply is expected to be a single primitive string. Any other reply type
                // throws a ClassCastException, which the catch below logs.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                AddNewTeacherResult = response.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void unused) {
            // Returns early if the fragment was detached while the call ran, since its views and
            // getActivity() would no longer be usable. In that case the dialog is not dismissed
            // here.
            if (!isAdded())
                return;
            if (progDailog2 != null && progDailog2.isShowing())
                progDailog2.dismiss();

            // A reply of exactly "OK" means success, and any other non-empty text is shown as the
            // message. An empty or null result shows nothing.
            if (!TextUtils.isEmpty(AddNewTeacherResult)) {
                if (AddNewTeacherResult.equals("OK")) {
                    MessageBox("کلاس بندی جدید با موفقیت ثبت شد", Toast.LENGTH_LONG);
                    txtClassTitle.setText("");
                    // Resets both spinners to their first entry, then refetches the list so the
                    // new assignment appears in the first tab.
                    spinner_classList.setSelection(0);
                    spinner_teacherList.setSelection(0);
                    new TeacherClassList().execute();
                } else {
                    MessageBox(AddNewTeacherResult, Toast.LENGTH_LONG);
                }
            }
        }

        /**
         * Runs on the main thread before doInBackground, so progDailog2 is visible during the
         * whole call.
         */
        protected void onPreExecute() {
            if (!isRemoving())
                progDailog2.show();
        }
    }

    /**
     * Fetches assignments, classes and teachers in one call. The field initializer captures the
     * application context when the task is created on the main thread, so doInBackground can read
     * preferences without calling getActivity().
     */
    private class TeacherClassList extends AsyncTask<String, Void, Void> {
        final Context context = getActivity().getApplicationContext();

        @Override
        protected Void doInBackground(String... arg0) {
            techerListResult = null;
            SoapObject request = new SoapObject("http://service.example/", "SelectTeacherClassroom");
            // KindergartenID and AcademicYearID come from the managerApplication preferences; a
            // missing key sends null.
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
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE se = new HttpTransportSE(
                    "https://service.example/webservice/service.asmx");
            try {
                se.call("http://service.example/SelectTeacherClassroom", envelope);

                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                techerListResult = response.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void unused) {
            if (!isAdded())
                return;
            if (progDailog != null && progDailog.isShowing())
                progDailog.dismiss();

            // An empty or null result, which comes from no reply or a failed call, is reported to
            // the user as a lost connection.
            if (!TextUtils.isEmpty(techerListResult)) {

                try {
                    JSONObject jobj = new JSONObject(techerListResult);

                    // Each section is read with getString and parsed again, which works whether
                    // the value is a nested array or a JSON-encoded string.
                    JSONArray teacherClassArray = new JSONArray(jobj.getString("TeacherClassrooms"));

                    // Old rows are removed before rebuilding, so a refresh after adding an
                    // assignment does not duplicate them.
                    TeacherItems.removeAllViews();

                    if (teacherClassArray.length() > 0) {
                        // Build one row view per teacher/class assignment
                        for (int i = 0; i < teacherClassArray.length(); i++) {
                            // json_data is final so the click lambda can read this row's ID later.
                            final JSONObject json_data = teacherClassArray.getJSONObject(i);

                            final View child = getLayoutInflater().inflate(R.layout.custom_teacher_class, null);

                            TextView TeacherName = child.findViewById(R.id.TeacherName);
                            TextView ClassName = child.findViewById(R.id.ClassName);

                            // The row text is NameFamily followed by Title in parentheses; for
                            // example, NameFamily "A" with Title "B" shows "A (B)".
                            TeacherName.setText(json_data.getString("NameFamily") + " (" + json_data.getString("Title") + ")");
                            ClassName.setText(json_data.getString("ClassName"));

                            TeacherName.setTypeface(iransansfa, Typeface.BOLD);
                            ClassName.setTypeface(iransansfa, Typeface.BOLD);

                            //Item On Click
                            child.setOnClickListener(view -> {
                                // On tap, EditTeacherClass replaces the maincontent container,
                                // with this row's ID passed as TeacherClassID. The transaction is
                                // added to the back stack, so the return button or back navigation
                                // pops back to this list.
                                try {

                                    Bundle bundle = new Bundle();
                                    bundle.putString("TeacherClassID", json_data.getString("ID"));

                                    EditTeacherClass Edit_Teacher = new EditTeacherClass();
                                    Edit_Teacher.setArguments(bundle);
                                    FragmentManager fragManager = getActivity().getSupportFragmentManager();
                                    FragmentTransaction fragTransaction = fragManager.beginTransaction();
                                    fragTransaction.setCustomAnimations(R.anim.left_to_right, R.anim.right_to_left);
                                    fragTransaction.replace(R.id.maincontent, Edit_Teacher, Edit_Teacher.getTag());
                                    fragTransaction.addToBackStack(null);
                                    fragTransaction.commit();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });

                            TeacherItems.addView(child);
                        }
                        // noResult is shown only when the assignment array is empty.
                        noResult.setVisibility(View.GONE);
                    } else {
                        noResult.setVisibility(View.VISIBLE);
                    }

                    // A missing key or malformed entry in any section throws a JSONException,
                    // which skips the rest of the parsing; rows and lists already built are kept.
                    JSONArray classArray = new JSONArray(jobj.getString("Classrooms"));

                    // A fresh list replaces ClassItems on every load, and the new adapter is
                    // installed only when there is at least one class.
                    ClassItems = new ArrayList<>();
                    if (classArray.length() > 0) {
                        // Extract data from json and store into ArrayList
                        for (int i = 0; i < classArray.length(); i++) {
                            JSONObject json_data3 = classArray.getJSONObject(i);
                            HashMap<String, String> newitem;
                            newitem = new HashMap<>();
                            newitem.put("Title", json_data3.getString("ClassName"));
                            newitem.put("ID", json_data3.getString("ID"));
                            ClassItems.add(newitem);
                        }

                        FillSpinnerItems classAdapter = new FillSpinnerItems(ClassItems);
                        spinner_classList.setAdapter(classAdapter);

                    }


                    JSONArray teacherArray = new JSONArray(jobj.getString("Teachers"));
                    // Built the same way as ClassItems, from NameFamily and ID, with the adapter
                    // installed only when there is at least one teacher.
                    TeacherClassItems = new ArrayList<>();
                    if (teacherArray.length() > 0) {
                        // Extract data from json and store into ArrayList
                        for (int i = 0; i < teacherArray.length(); i++) {
                            JSONObject json_data2 = teacherArray.getJSONObject(i);
                            HashMap<String, String> newitem;
                            newitem = new HashMap<>();
                            newitem.put("Title", json_data2.getString("NameFamily"));
                            newitem.put("ID", json_data2.getString("ID"));
                            TeacherClassItems.add(newitem);
                        }

                        FillSpinnerItems teacherAdapter = new FillSpinnerItems(TeacherClassItems);
                        spinner_teacherList.setAdapter(teacherAdapter);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } else {
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }
        }

        /**
         * progDailog is shown while the list loads, unless the fragment is being removed.
         */
        protected void onPreExecute() {
            if (!isRemoving())
                progDailog.show();
        }
    }
}
