/*
 * Builds a two-tab screen where a manager lists surveys with their vote counts and creates new
 * surveys with two to five options, for one class or for all classes. On creation the view loads
 * the survey list and the class list through the SurveyList SOAP task, which fills the spinner and
 * the result cards. The new-survey tab collects a title and option rows, packs the options into a
 * JSON array and sends them with the AddSurvey task. Both tasks read the kindergarten and
 * academic-year ids from shared preferences, store their raw reply in a fragment field in the
 * background, and parse it on the UI thread. A successful add resets the form and runs SurveyList
 * again. The spinner must be filled before a survey can be sent.
 */
package com.norsalix.schoolmanager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SurveyManagement extends Fragment {
    private TextView noResult;
    private Button btn;
    private ProgressDialog progDailog,progDailog2;
    private Spinner classList;
    private EditText surveyTitle;
    /**
     * Each result string is set to null at the start of its task's doInBackground and gets the
     * reply text only on success, so an empty value in onPostExecute means the call failed.
     * classID comes from the spinner selection and stays null until the class list has loaded.
     */
    private String SurveyListResult, classID, AddSurveyResult;
    /**
     * Options of the survey being created, filled by the add button's click handler just before
     * AddSurvey runs and serialized in its background step.
     */
    private JSONArray SurveyJsonItems;
    /**
     * Spinner rows as maps with ID, ClassName and TeacherName keys; index 0 is always the
     * all-classes entry with ID 0 added in SurveyList.
     */
    private ArrayList<HashMap<String, String>> ClassItem;
    /**
     * Option text boxes, in the same order as imgBtnList and as the rows in SurveyEditItems; the
     * three must stay index-aligned because each remove button uses its tag as the index into all
     * of them.
     */
    private List<EditText> editTextList;
    private LinearLayout SurveyItems, SurveyEditItems;
    private List<ImageButton> imgBtnList;
    Typeface iransans,iransansfa;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_survey_management, container, false);

        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");

        // Spinner dialog shown while the survey list loads; progDailog2 below is shown while a new
        // survey is sent. Neither can be cancelled, so each is closed only by its task's
        // onPostExecute.
        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        // Applies the bundled font to the whole message by spanning from 0 to its length.
        ProgressTxt.setSpan(new CustomTypefaceSpan( "", byekan), 0, ProgressTxt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        progDailog2 = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog2.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt2 = new SpannableString("در حال ثبت نظرسنجی...");
        ProgressTxt2.setSpan(new CustomTypefaceSpan( "", byekan), 0, ProgressTxt2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog2.setMessage(ProgressTxt2);
        progDailog2.setIndeterminate(false);
        progDailog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog2.setCancelable(false);

        // Both lists start empty each time the view is created, so option rows from an earlier
        // view are not carried over.
        imgBtnList = new ArrayList<>();
        editTextList = new ArrayList<>();
        noResult = (TextView) view.findViewById(R.id.noResult);
        TextView addEditTitle = (TextView) view.findViewById(R.id.AddEditTitle);
        surveyTitle = (EditText) view.findViewById(R.id.txt_SurveyTitle);
        TextView titleTxt = (TextView) view.findViewById(R.id.titleTxt);
        TextView surveyListTitle = (TextView) view.findViewById(R.id.surveyListTitle);
        TextView newSurveyTitle = (TextView) view.findViewById(R.id.newSurveyTitle);

        //---------------------FONTS
        surveyTitle.setTypeface(iransansfa);
        titleTxt.setTypeface(iransans);
        surveyListTitle.setTypeface(iransans);
        newSurveyTitle.setTypeface(iransans);
        addEditTitle.setTypeface(iransans);
        noResult.setTypeface(iransans);

        DisplayMetrics dm = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;

        final LinearLayout mainContent = (LinearLayout) view.findViewById(R.id.mainContent);

        // Background height follows a fixed ratio to the screen width; for a 1080 pixel wide
        // screen, 1080 / 0.5833333 is about 1851.4, rounded to 1851.
        final int height = (int) Math.round(width / 0.5833333);

        //Background
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width, height))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The bitmap is loaded into a custom target so it can be wrapped as a
                        // drawable and set as the layout background once ready.
                        Drawable drawable = new BitmapDrawable(getResources(), resource);

                        mainContent.setBackground(drawable);
                    }
                });
        //Top Border
        ImageView TopBorder = (ImageView) view.findViewById(R.id.top_border);

        // For the same 1080 pixel width, 1080 / 13.85167 is about 77.97, so the border image is
        // sized 1080 by 78.
        final int heightTop = (int) Math.round(width / 13.85167);

        Glide.with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions().override(width, heightTop))
                .into(TopBorder);
        //Top Border

        //ROTATE
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f ,Animation.RELATIVE_TO_SELF, 0.5f);
        // A half turn around the view centre over three seconds, repeated forever at constant
        // speed; the same animation object drives both images, so they turn in step.
        rotate.setDuration(3000);
        rotate.setRepeatCount(RotateAnimation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());

        ImageView flower = (ImageView) view.findViewById(R.id.flower1);
        flower.startAnimation(rotate);
        ImageView flower2 = (ImageView) view.findViewById(R.id.flower2);
        flower2.startAnimation(rotate);
        //ROTATE

        final ImageButton imgBtn = (ImageButton) view.findViewById(R.id.btnReturn);
        // Goes back only when the back stack has an entry, so pressing it with an empty back stack
        // does nothing.
        imgBtn.setOnClickListener(v -> {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        classList = view.findViewById(R.id.spinner_classList);
        classList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Copies the chosen class id; position 0 gives 0, which AddSurvey sends as a
                // survey for all classes. The lookup relies on ClassItem being the list behind the
                // current adapter.
                classID = ClassItem.get(position).get("ID");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        SurveyItems = (LinearLayout) view.findViewById(R.id.SurveyItems);

        //----------------------------------New Survey Management
        SurveyEditItems = (LinearLayout) view.findViewById(R.id.SurveyEditItems);
        ImageButton AddNewEditText = (ImageButton) view.findViewById(R.id.AddNewEditText);
        AddNewEditText.setOnClickListener(v -> {
            // Adds one option row holding a remove button and a text box, up to five rows; a sixth
            // press shows a limit toast instead.
            if (editTextList.size() < 5) {

                LinearLayout linear1 = new LinearLayout(getActivity());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                lp.setMargins(0,10,0,10);

                linear1.setOrientation(LinearLayout.HORIZONTAL);
                linear1.setLayoutParams(lp);

                final ImageButton removeBtn = new ImageButton(getActivity());
                // The tag is the row's index, equal to the list size before the button is added,
                // e.g. 0 for the first row and 2 for the third.
                removeBtn.setTag(imgBtnList.size());
                removeBtn.setImageResource(R.drawable.ic_minus_small);
                removeBtn.setContentDescription("");
                LinearLayout.LayoutParams imageLinear = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                imageLinear.gravity = Gravity.CENTER_HORIZONTAL;
                removeBtn.setLayoutParams(imageLinear);
                removeBtn.setBackgroundResource(R.color.Transparent);
                // Removes the same index from both lists and from SurveyEditItems, then renumbers
                // the remaining tags; with rows 0, 1, 2, removing row 1 leaves the old row 2
                // tagged 1, so a later removal still hits the right index.
                removeBtn.setOnClickListener(vd -> {

                    editTextList.remove((int)removeBtn.getTag());
                    imgBtnList.remove((int)removeBtn.getTag());

                    // Relies on child positions in SurveyEditItems matching the list indexes.
                    SurveyEditItems.removeViewAt((int)removeBtn.getTag());

                    for(int i=0; i<imgBtnList.size(); i++){
                        imgBtnList.get(i).setTag(i);
                    }
                });
                imgBtnList.add(removeBtn);

                EditText myEditText = new EditText(getActivity());
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

                // Weight 1 lets the text box take the width left after the remove button, with a
                // 20 pixel gap on its right.
                param.setMargins(0, 0, 20, 0);

                myEditText.setLayoutParams(param);
                myEditText.setBackgroundResource(R.drawable.style_textbox);
                myEditText.setHint("لطفاً گزینه مورد نظر را وارد کنید");
                myEditText.setTypeface(iransansfa);
                myEditText.setMaxLines(1);
                myEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                myEditText.setGravity(Gravity.CENTER);
                myEditText.setTextSize(15);
                myEditText.setHintTextColor(Color.parseColor("#cccccc"));

                editTextList.add(myEditText);

                linear1.addView(removeBtn);
                linear1.addView(myEditText);
                SurveyEditItems.addView(linear1);

            } else {
                MessageBox("حداکثر تعداد گزینه مجاز 5 عدد می باشد", Toast.LENGTH_SHORT);
            }
        });

        btn = (Button) view.findViewById(R.id.btnAddNewSurvey);
        btn.setTypeface(iransans);
        // Checks in order: a non-empty title, at least two option rows, and no option blank after
        // trimming; the first failed check shows its own toast and nothing is sent.
        btn.setOnClickListener(view1 -> {

            boolean isEmpty = false;

            if (!TextUtils.isEmpty(surveyTitle.getText().toString())) {
                if (editTextList.size() >= 2) {
                    try {

                        // Rebuilt on each press so options from an earlier attempt are not kept.
                        SurveyJsonItems = new JSONArray();

                        for (int i = 0; i < editTextList.size();i++) {
                            if (TextUtils.isEmpty(editTextList.get(i).getText().toString().trim())){
                                isEmpty = true;
                            }
                        }

                        if (!isEmpty) {
                            // Each trimmed option becomes one object; options " Red " and "Blue"
                            // give [{"Option":"Red"},{"Option":"Blue"}].
                            for (int i = 0; i < editTextList.size(); i++) {
                                JSONObject SurveyItem = new JSONObject();
                                SurveyItem.put("Option", editTextList.get(i).getText().toString().trim());
                                SurveyJsonItems.put(SurveyItem);
                            }

                            // The title is passed untrimmed, while the options were trimmed above.
                            if (internetConnectionAvailable(5)) {
                                new AddSurvey(surveyTitle.getText().toString()).execute();

                            } else {
                                // When offline, shows a non-cancelable dialog whose retry button
                                // sends the survey and closes the dialog only once a connection is
                                // found; while still offline each retry press does nothing.
                                Dialog addSurveyDialog = new Dialog(getActivity());
                                addSurveyDialog.setCanceledOnTouchOutside(false);
                                addSurveyDialog.setCancelable(false);
                                addSurveyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                addSurveyDialog.setContentView(R.layout.custom_dialog);

                                TextView addSurveyContentText = (TextView) addSurveyDialog.findViewById(R.id.txt_content);
                                TextView addSurveyTitleText = (TextView) addSurveyDialog.findViewById(R.id.txt_title);

                                addSurveyContentText.setTypeface(iransans);
                                addSurveyTitleText.setTypeface(iransans);

                                Button addSurveyRetryBtn = (Button) addSurveyDialog.findViewById(R.id.btn_refresh);
                                addSurveyRetryBtn.setTypeface(iransans);

                                addSurveyRetryBtn.setOnClickListener(v -> {
                                    if (internetConnectionAvailable(5)) {
                                        new AddSurvey(surveyTitle.getText().toString()).execute();
                                        if (addSurveyDialog.isShowing()) {
                                            addSurveyDialog.dismiss();
                                        }
                                    }
                                });
                                // Shows the dialog only while the fragment is not being removed.
                                if (!isRemoving()) {
                                    addSurveyDialog.show();
                                }
                            }
                        } else{ MessageBox("ابتدا متن گزینه ها را وارد کنید", Toast.LENGTH_SHORT); }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else { MessageBox("حداقل تعداد گزینه مجاز 2 گزینه است", Toast.LENGTH_SHORT); }
            } else { MessageBox("لطفاً ابتدا اطلاعات را وارد کنید", Toast.LENGTH_SHORT); }
        });
        //----------------------------------New Survey Management

        TabHost host = (TabHost) view.findViewById(R.id.tabHost);
        // Required before addTab when the TabHost comes from a layout rather than a TabActivity.
        host.setup();

        //---------------Event of Change Tab
        host.setOnTabChangedListener(tabId -> {
            // Hides the soft keyboard on every tab switch, so a keyboard opened in the new-survey
            // form does not stay over the list.
            InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
        });

        //Tab 1
        TabHost.TabSpec TabOne = host.newTabSpec("Tab One");
        TabOne.setContent(R.id.SurveyList);
        TabOne.setIndicator("لیست نظرسنجی ها");

        host.addTab(TabOne);

        // Reaches the TabWidget as the first child of the host's first child, a path that depends
        // on the layout.
        LinearLayout linear = (LinearLayout) host.getChildAt(0);
        TabWidget tw = (TabWidget)linear.getChildAt(0);
        LinearLayout firstTabLayout, secondTabLayout;
        TextView tabHeader;

        // Above KitKat, styles the label by assuming each tab indicator is a LinearLayout whose
        // second child is its TextView; if the structure differs, the cast or lookup throws and
        // the exception is swallowed, keeping the default style.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            //Tab 1
            try {
                firstTabLayout = (LinearLayout)tw.getChildAt(0);
                tabHeader = (TextView)firstTabLayout.getChildAt(1);

                tabHeader.setTypeface(iransans);
                tabHeader.setTextColor(getResources().getColor(R.color.Gray));
                tabHeader.setTextSize(13);
            } catch (Exception e) {
            }
        }

        //Tab 2
        TabHost.TabSpec TabTwo = host.newTabSpec("Tab Two");
        TabTwo.setContent(R.id.NewSurvey);
        TabTwo.setIndicator("نظرسنجی جدید");

        host.addTab(TabTwo);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            //Tab 2
            try {
                secondTabLayout = (LinearLayout)tw.getChildAt(1);
                tabHeader = (TextView)secondTabLayout.getChildAt(1);

                tabHeader.setTypeface(iransans);
                tabHeader.setTextColor(getResources().getColor(R.color.Gray));
                tabHeader.setTextSize(13);
            } catch (Exception e) {
            }
        }

        // Loads the list at once when online; otherwise shows the same kind of retry dialog as for
        // adding, and the list is loaded from its retry button.
        if (internetConnectionAvailable(5)) {
            new SurveyList().execute();

        } else {
            Dialog dialog = new Dialog(getActivity());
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
                if (internetConnectionAvailable(5)) {
                    new SurveyList().execute();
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


    //-------------------------------------New Survey
    private class AddSurvey extends AsyncTask<String, Void, Void> {
        /**
         * The application context is taken when the task is constructed on the UI thread, so the
         * background step can read preferences without going through the fragment's activity.
         */
        final Context context = getActivity().getApplicationContext();

        String Quest;

        AddSurvey(String question) {
            Quest = question;
        }

        SoapPrimitive response;

        @Override
        protected Void doInBackground(String... params) {
            // Cleared first so a failure or the early return below leaves null, which
            // onPostExecute reports as a lost connection.
            AddSurveyResult = null;
            // If no class has been chosen yet, as before the class list has loaded, nothing is
            // sent.
            if (classID == null)
                return null;

            SoapObject request = new SoapObject("http://school-service.example/", "AddSurvey");

            SharedPreferences prefs = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);

            // Property which holds input parameters
            PropertyInfo KindengardenIDParam = new PropertyInfo();
            KindengardenIDParam.setName("KindergartenID");
            KindengardenIDParam.setValue(prefs.getString("idKindergarten", null));
            request.addProperty(KindengardenIDParam);

            PropertyInfo AcademicYearID = new PropertyInfo();
            AcademicYearID.setName("AcademicYearID");
            AcademicYearID.setValue(prefs.getString("idAcademic", null));
            request.addProperty(AcademicYearID);

            PropertyInfo Question = new PropertyInfo();
            Question.setName("Question");
            Question.setValue(Quest);
            request.addProperty(Question);

            PropertyInfo ClassID = new PropertyInfo();
            ClassID.setName("ClassID");
            ClassID.setValue(classID);
            request.addProperty(ClassID);

            PropertyInfo Options = new PropertyInfo();
            Options.setName("Options");
            Options.setValue(SurveyJsonItems.toString());
            request.addProperty(Options);

            PropertyInfo ReceiverTypeID = new PropertyInfo();
            ReceiverTypeID.setName("ReceiverTypeID");
            // Class id 0, the all-classes entry, sends receiver type 0; a positive id such as 12
            // sends 1.
            if (Long.parseLong(classID) > 0){
                ReceiverTypeID.setValue("1");
            } else {
                ReceiverTypeID.setValue("0");
            }
            request.addProperty(ReceiverTypeID);

            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("6");
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("YOUR_SECURITY_KEY");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            // dotNet mode makes ksoap2 format the envelope for an ASP.NET service, matching the
            // asmx endpoint below.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://school-service.example/webservice/service.asmx");

            try {
                androidHttpTransport.call("http://school-service.example/AddSurvey", envelope);
                // The service returns a single primitive; any transport, fault or cast error is
                // caught below and leaves AddSurveyResult null.
                response = (SoapPrimitive) envelope.getResponse();

                AddSurveyResult = response.toString();

            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Stops if the fragment was detached while the call ran, since its views and
            // getActivity can no longer be used.
            if (!isAdded())
                return;
            if(progDailog2!=null && progDailog2.isShowing())
                progDailog2.dismiss();

            if (!TextUtils.isEmpty(AddSurveyResult)) {
                // Only the exact reply OK counts as success; any other non-empty reply leaves the
                // form as it is and shows nothing.
                if (AddSurveyResult.equals("OK")) {

                    MessageBox("نظرسنجی با موفقیت ثبت شد", Toast.LENGTH_LONG);

                    // Clears the title, puts the spinner back on all classes and drops every
                    // option row, emptying both lists and the row layout together.
                    surveyTitle.setText("");
                    classList.setSelection(0);

                    SurveyEditItems.removeAllViews();
                    imgBtnList.clear();
                    editTextList.clear();

                    // Reloads the list so the new survey and its counts appear, then asks the host
                    // activity, cast to MainActivity, to refresh its own content.
                    new SurveyList().execute();

                    ((MainActivity) getActivity()).RefreshContent();
                }
            } else {
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }
        }

        @Override
        protected void onPreExecute() {
            // Shows the sending dialog only while the fragment is not being removed; onPostExecute
            // closes it if it is showing.
            if(!isRemoving()) {
                progDailog2.show();
            }
        }
    }
    //-------------------------------------New Survey


    //--------------------------Survey List
    private class SurveyList extends AsyncTask<String, Void, Void> {
        final Context context = getActivity().getApplicationContext();

        SoapPrimitive response;

        @Override
        protected Void doInBackground(String... params) {
            SurveyListResult = null;

            // Same preference and endpoint setup as AddSurvey, but selectSurvey takes only the
            // kindergarten, academic year, role and security values.
            SoapObject request = new SoapObject("http://school-service.example/", "selectSurvey");

            SharedPreferences prefs = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);

            // Property which holds input parameters
            PropertyInfo KindengardenIDParam = new PropertyInfo();
            KindengardenIDParam.setName("KindergartenID");
            KindengardenIDParam.setValue(prefs.getString("idKindergarten", null));
            request.addProperty(KindengardenIDParam);

            PropertyInfo AcademicYearID = new PropertyInfo();
            AcademicYearID.setName("AcademicYearID");
            AcademicYearID.setValue(prefs.getString("idAcademic", null));
            request.addProperty(AcademicYearID);

            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("6");
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("YOUR_SECURITY_KEY");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE("https://school-service.example/webservice/service.asmx");

            try {
                se.call("http://school-service.example/selectSurvey", envelope);
                response = (SoapPrimitive) envelope.getResponse();
                SurveyListResult = response.toString();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isAdded())
                return;

            if(progDailog!=null && progDailog.isShowing())
                progDailog.dismiss();

            // Cleared before parsing so each reload replaces the cards instead of adding to them;
            // after a failed call the list stays empty.
            SurveyItems.removeAllViews();

            if (!TextUtils.isEmpty(SurveyListResult)) {
                try {

                    JSONObject jobj = new JSONObject(SurveyListResult);

                    JSONArray jArray;

                    // A fresh list is built and handed to a new adapter, so onItemSelected looks
                    // up ids in the rows now shown.
                    ClassItem = new ArrayList<>();

                    //------------ClassList
                    jArray = new JSONArray(jobj.getString("ClassList"));

                    // With no classes the add button is disabled; the all-classes entry is still
                    // added below.
                    if (jArray.length() == 0){
                        btn.setEnabled(false);
                    }

                    HashMap<String, String> item0;
                    item0 = new HashMap<>();

                    item0.put("ID", "0");
                    item0.put("ClassName", "تمامی کلاس ها");
                    item0.put("TeacherName", "");

                    ClassItem.add(item0);

                    for (int i = 0; i < jArray.length(); i++) {

                        JSONObject json_data = jArray.getJSONObject(i);

                        HashMap<String, String> item;
                        item = new HashMap<>();

                        item.put("ID", json_data.getString("ID"));
                        item.put("ClassName", json_data.getString("ClassName"));
                        // The AgeGroup value is stored under the TeacherName key, which the
                        // adapter shows in parentheses after the class name.
                        item.put("TeacherName", json_data.getString("AgeGroup"));

                        ClassItem.add(item);
                    }
                    FillClassListItems classAdapter = new FillClassListItems(ClassItem);

                    classList.setAdapter(classAdapter);

                    //SurveyList
                    jArray = new JSONArray(jobj.getString("SurveyList"));

                    // Each survey becomes one card with its question and one line per option; an
                    // empty list shows noResult instead.
                    if (jArray.length() > 0) {

                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject json_data = jArray.getJSONObject(i);

                            View child = getLayoutInflater().inflate(R.layout.custom_survey_item, null);

                            TextView txt = (TextView) child.findViewById(R.id.surveyOption);
                            txt.setTypeface(iransansfa, Typeface.BOLD);
                            txt.setText(json_data.getString("Question"));

                            // Count is again a JSON array in string form, with one entry per
                            // option holding Items as its text and Count as its votes.
                            JSONArray jArray3 = new JSONArray(json_data.getString("Count"));

                            LinearLayout surveyOptionItem = (LinearLayout) child.findViewById(R.id.surveyOptionItem);

                            for (int j = 0; j < jArray3.length(); j++) {
                                JSONObject json_data2 = jArray3.getJSONObject(j);

                                View child2 = getLayoutInflater().inflate(R.layout.custom_simple_item, null);

                                TextView txt2 = (TextView) child2.findViewById(R.id.itemTitle);
                                txt2.setTypeface(iransansfa);
                                // For Items Yes and Count 3, the line reads Yes: 3 followed by a
                                // space and the fixed suffix.
                                txt2.setText(json_data2.getString("Items") + ": " + json_data2.getString("Count") + " \u0631\u0627\u06cc");

                                surveyOptionItem.addView(child2);
                            }

                            SurveyItems.addView(child);
                        }
                        noResult.setVisibility(View.GONE);

                    } else {
                        noResult.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e1) {
                    // A malformed reply stops parsing where it fails; cards added before that
                    // point stay on screen.
                    e1.printStackTrace();
                }
            } else {
                // An empty result means the call failed, so the list is left empty and a toast is
                // shown.
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }
        }

        @Override
        protected void onPreExecute() {
            if(!isRemoving()) {
                // Shows the loading dialog only while the fragment is not being removed;
                // onPostExecute closes it if it is showing.
                progDailog.show();
            }
        }
    }
    //--------------------------Survey List

    private class FillClassListItems extends BaseAdapter {

        /**
         * Backing rows; getItem returns the position rather than the map, so callers look rows up
         * in ClassItem.
         */
        ArrayList<HashMap<String, String>> itms;

        private LayoutInflater mInflater;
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
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ListContent holder;

            View v = convertView;
            // Reuses convertView and its ListContent holder when one is given, so findViewById
            // runs only for newly inflated rows.
            if (convertView == null) {
                v = mInflater.inflate(R.layout.spinner_style, null);
                holder = new ListContent();

                holder.name = (TextView)v.findViewById(R.id.textView1);

                v.setTag(holder);
            }
            else {
                holder = (ListContent) v.getTag();
            }

            holder.name.setTypeface(iransans);

            // Row 0 is the all-classes entry and is shown without the group in parentheses; a row
            // with ClassName A and TeacherName 5 reads A (5).
            if(position != 0)
            {
                holder.name.setText(itms.get(position).get("ClassName")+" ("+itms.get(position).get("TeacherName")+")");
            } else{

                holder.name.setText(itms.get(position).get("ClassName"));
            }

            return v;
        }
    }

    /**
     * View holder kept in each spinner row's tag.
     */
    public class ListContent {
        TextView name;
    }

    /**
     * Shows msg in a custom toast layout with the iransans font, placed at the bottom 100 pixels
     * up; duration is a Toast length constant.
     */
    private void MessageBox(final String msg, final int duration) {
        Toast toast;
        LayoutInflater inflater = getLayoutInflater();
        // Uses the activity's custom_toast_layout_id view as the inflation parent, so this needs
        // the fragment attached.
        View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(msg);
        toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    //Checks connectivity by asking the platform for the active network, at once (timeOut is not used).
    public boolean internetConnectionAvailable(int timeOut) {
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

}
