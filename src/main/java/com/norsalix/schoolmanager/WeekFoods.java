/*
 * Shows a weekly food plan screen with two tabs: a list loaded from a SOAP web service, and a form
 * that adds a new entry. Each listed entry can be deleted after a confirmation dialog.
 * onCreateView sets up fonts, three progress dialogs, background images, the tabs and two
 * spinners. It then starts FoodEventList if a network is up, or shows a retry dialog if not. Each
 * AsyncTask shows its own progress dialog, calls one service operation on a worker thread, stores
 * the reply text in a field and handles it on the UI thread. A successful add or delete ends by
 * starting FoodEventList again, so the list tab matches the server.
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
import android.os.Build;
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
 * Both onCreateView and the task constructors call getActivity() directly, so the fragment must be
 * attached when a view is built or a task is created.
 */
public class WeekFoods extends Fragment {
    /**
     * Loaded in onCreateView and then used by the spinner adapter, the task callbacks and
     * MessageBox, so none of those may run before onCreateView.
     */
    Typeface iransans, iransansfa;
    /**
     * One dialog per operation: progDailog for loading the list, progDailog2 for adding and
     * progDailog3 for deleting. Each task shows and dismisses only its own.
     */
    private ProgressDialog progDailog,progDailog2,progDailog3;
    /**
     * Each result field is set to null when its background run starts and gets the reply text only
     * if the call succeeds. onPostExecute reads null or empty as a lost connection.
     */
    private String AddNewFoodResult;
    private String foodListResult;
    private String DeleteFoodResult;
    /**
     * Holds one inflated row per food entry. It is cleared and rebuilt on every list load.
     */
    private LinearLayout FoodItems;
    /**
     * Spinner positions stored as decimal text by the selection listeners and sent as the WeekDays
     * and FoodType parameters when adding.
     */
    private String WeekID,foodTypeID;
    private Spinner spinner_weekdaysList;
    private Spinner spinner_foodTypeList;
    private EditText txtFoodName;
    /**
     * Made visible when the server returns an empty array and hidden once at least one row is
     * built.
     */
    private TextView noResult;
    /**
     * View holder kept in each spinner row's tag, so a recycled row reuses its TextView instead of
     * looking it up again.
     */
    public class ListContent
    {
        TextView name;

    }
    /**
     * Spinner adapter over a list of maps. Each row shows the map's "Title" value in the bold
     * Persian font.
     */
    private class FillSpinnerItems extends BaseAdapter
    {
        /**
         * Every map is expected to carry a "Title" key; a missing key gives null text for that
         * row.
         */
        ArrayList<HashMap<String, String>> itms;
        private LayoutInflater mInflater;
        FillSpinnerItems(ArrayList<HashMap<String,String>> lstitems)
        {
            itms = lstitems;
            mInflater= LayoutInflater.from(getActivity());


        }
        public int getCount()
        {
            return itms.size();
        }

        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Reuses convertView when the spinner passes one in. Only a fresh row is inflated and
         * given a holder; every call rebinds the font and text for the given position.
         */
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ListContent holder;
            View v = convertView;
            if (v == null)
            {
                v = mInflater.inflate(R.layout.spinner_style, null);
                holder = new ListContent();
                holder.name = (TextView) v.findViewById(R.id.textView1);
                v.setTag(holder);
            }
            else
            {
                holder = (ListContent) v.getTag();
            }
            holder.name.setTypeface(iransansfa, Typeface.BOLD);
            holder.name.setText(itms.get(position).get("Title"));
            return v;

        }
    }
    /**
     * A public no-argument constructor lets the framework recreate the fragment.
     */
    public WeekFoods() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_week_foods, container, false);
        // These fonts must be created before the spinner adapters are set and before any task
        // callback runs.
        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");
        //**********Dialog Properties**********//
        progDailog = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        // All three dialogs block touches outside and the back key, so they close only through the
        // matching task's onPostExecute.
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        // The span covers the whole message from 0 to its length, so the entire text uses the
        // byekan font.
        ProgressTxt.setSpan (new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length (), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        progDailog2 = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        progDailog2.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt2 = new SpannableString("در حال ثبت برنامه غذایی جدید...");
        ProgressTxt2.setSpan (new CustomTypefaceSpan("", byekan), 0, ProgressTxt2.length (), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog2.setMessage(ProgressTxt2);
        progDailog2.setIndeterminate(false);
        progDailog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog2.setCancelable(false);

        progDailog3 = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        progDailog3.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt3 = new SpannableString("در حال حذف برنامه غذایی...");
        ProgressTxt3.setSpan (new CustomTypefaceSpan("", byekan), 0, ProgressTxt3.length (), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog3.setMessage(ProgressTxt3);
        progDailog3.setIndeterminate(false);
        progDailog3.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog3.setCancelable(false);
        FoodItems = view.findViewById(R.id.FoodItems);
        TextView txtTitle = view.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransansfa,Typeface.BOLD);
        int width,height;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        final LinearLayout mainContent = view.findViewById(R.id.mainContent);
        // The background is decoded at screen width with a height scaled from it. For example,
        // width 1080 gives 1080 / 0.5833333 ≈ 1851.43, rounded to 1851.
        height = (int) Math.round(width / 0.5833333);
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width ,height))
                .into(new SimpleTarget<Bitmap>() {
                    // Called by Glide once the bitmap is decoded. It wraps the bitmap as a
                    // drawable and sets it as the background of the main content layout.
                    @Override
                    public void onResourceReady (Bitmap resource, Transition<? super Bitmap> transition)
                    {
                        BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                        mainContent.setBackground(background);
                    }
                });

        ImageView topBorder = view.findViewById(R.id.top_border);
        // The top border gets the same width and a thin height. For example, width 1080 gives 1080
        // / 13.85167 ≈ 77.97, rounded to 78.
        height = (int) Math.round(width / 13.85167);
        Glide.with(this).load(R.drawable.containertop).apply(new RequestOptions().override(width,height)).into(topBorder);

        //********************ANIMATION*******************//
        RotateAnimation rotate = new RotateAnimation(0, 180,Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Turns 0 to 180 degrees around the view centre over 3000 ms, linearly and with no end.
        // One animation object is started on both flower images.
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());

        ImageView flower1 = view.findViewById(R.id.flower1);
        flower1.startAnimation(rotate);
        ImageView flower2 = view.findViewById(R.id.flower2);
        flower2.startAnimation(rotate);
        //*********************Add New Food*****************//
        spinner_weekdaysList = view.findViewById(R.id.spinner_weekdaysList);
        spinner_weekdaysList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Stores the position as text. For example, selecting the third weekday gives "2",
                // and the first gives "0".
                WeekID=String.valueOf(position);

            }
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        spinner_foodTypeList = view.findViewById(R.id.spinner_foodTypeList);
        spinner_foodTypeList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Stores the food type position the same way, from "0" to "3" for the four food
                // types.
                foodTypeID=String.valueOf(position);

            }
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        txtFoodName = view.findViewById(R.id.txtFoodName);
        txtFoodName.setTypeface(iransansfa);
        //*********************Assign Style*****************//
        noResult=view.findViewById(R.id.noResult);
        TextView teacherTitle=view.findViewById(R.id.teacherTitle);
        TextView foodListTitle=view.findViewById(R.id.foodListTitle);
        noResult.setTypeface(iransans);
        teacherTitle.setTypeface(iransans);
        foodListTitle.setTypeface(iransans);
        //*********************ImageButton to Close the Fragment*****************//
        ImageButton imgBtn = view.findViewById(R.id.btnReturn);
        imgBtn.setOnClickListener(view1 ->
        {
            // Pops only when the back stack has an entry. Otherwise the tap does nothing.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        Button btn = view.findViewById(R.id.btnAddWeekFoods);
        btn.setTypeface(iransans);
        btn.setOnClickListener(view13 ->
        {
            // Starts an add only when the name field has text; the spinner IDs are read later,
            // inside the background run. An empty name shows a toast instead.
            if (!TextUtils.isEmpty(txtFoodName.getText().toString())) {
                new AddNewFoodEvent(txtFoodName.getText().toString()).execute();
            }
            else
            {
                MessageBox("لطفاً ابتدا اطلاعات را وارد کنید",Toast.LENGTH_SHORT);
            }
        });
        //*********************TabHost*****************//
        final TabHost host = view.findViewById(R.id.tabHost);
        host.setup();
        // Hides the soft keyboard on every tab switch, so it does not stay open over the list tab
        // after typing a name.
        host.setOnTabChangedListener(tabId -> {
            InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
        });
        //*********************First Tab*****************//
        TabHost.TabSpec tab1 = host.newTabSpec("Tab One");
        tab1.setContent(R.id.FoodList);
        tab1.setIndicator("اسامی برنامه غذایی ها");
        host.addTab(tab1);
        // Relies on the TabHost layout holding a LinearLayout whose first child is the TabWidget.
        // The tab header styling below depends on that structure.
        LinearLayout linear = (LinearLayout) host.getChildAt(0);

        TabWidget tw = (TabWidget) linear.getChildAt(0);
        // Runs only above KITKAT and assumes each tab indicator is a LinearLayout with its title
        // TextView at index 1. Any cast or index failure is swallowed, leaving the default header
        // look.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            try {
                LinearLayout firstTabLayout = (LinearLayout) tw.getChildAt(0);
                TextView tabHeader = (TextView) firstTabLayout.getChildAt(1);
                tabHeader.setTypeface(iransans);
                tabHeader.setTextColor(getResources().getColor(R.color.Gray));
                tabHeader.setTextSize(13);
            } catch (Exception f) {

            }

        }
        //*********************Second Tab*****************//
        TabHost.TabSpec tab2 = host.newTabSpec("Tab Two");
        tab2.setContent(R.id.AddNewFood);
        tab2.setIndicator("ثبت برنامه غذایی جدید");
        host.addTab(tab2);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            try {
                // Same styling for the second tab's indicator, found at index 1 of the TabWidget.
                LinearLayout secondTabLayout = (LinearLayout) tw.getChildAt(1);
                TextView tabHeader = (TextView) secondTabLayout.getChildAt(1);
                tabHeader.setTypeface(iransans);
                tabHeader.setTextColor(getResources().getColor(R.color.Gray));
                tabHeader.setTextSize(13);
            } catch (Exception e) {

            }

        }
        //**************SPINNER ITEMS*******************//
        ArrayList<HashMap<String, String>> weekNameItems = new ArrayList<>();
        ArrayList<HashMap<String, String>> foodTypeItems = new ArrayList<>();
        // Array order sets the indices sent to the server: the first weekday is "0" and the
        // seventh is "6". The four food types map to "0" through "3" the same way.
        String[] WeekNames = new String[]{"شنبه","یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه", "پنج شنبه", "جمعه"};
        String[] FoodTypes = new String[]{"صبحانه", "میان وعده","نهار","عصرانه"};
        for (String name : WeekNames) {
            HashMap<String, String> weekname = new HashMap<>();
            weekname.put("Title",name);
            weekNameItems.add(weekname);
        }
        for (String name : FoodTypes) {
            HashMap<String, String> foodtype = new HashMap<>();
            foodtype.put("Title",name);
            foodTypeItems.add(foodtype);
        }
        FillSpinnerItems fillSpinnerItems = new FillSpinnerItems(weekNameItems);
        spinner_weekdaysList.setAdapter(fillSpinnerItems);
        FillSpinnerItems fillSpinnerItems2 = new FillSpinnerItems(foodTypeItems);
        spinner_foodTypeList.setAdapter(fillSpinnerItems2);
        // Loads the list right away when a connected network exists. Otherwise it shows a blocking
        // dialog with a retry button.
        if(internetConnectionAvailable(5))
        {
            new FoodEventList().execute();
        }
        else
        {
            // The dialog cannot be cancelled by touch or back, so the retry button is its only
            // handled way out.
            final Dialog dialog = new Dialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);
            TextView contentText,titleText;
            contentText = dialog.findViewById(R.id.txt_content);
            titleText= dialog.findViewById(R.id.txt_title);
            contentText.setTypeface(iransans);
            titleText.setTypeface(iransans);

            Button retryBtn=dialog.findViewById(R.id.btn_refresh);
            retryBtn.setTypeface(iransans);
            // Dismisses only after the connectivity check passes and a load has started. Tapping
            // while still offline leaves the dialog up.
            retryBtn.setOnClickListener(view12 -> {
                if(internetConnectionAvailable(5))
                {
                    new FoodEventList().execute();
                    if(dialog.isShowing())
                    {
                        dialog.dismiss();
                    }
                }

            });
            // Skips showing the dialog while the fragment is being removed.
            if(!isRemoving()) {
                dialog.show();
            }
        }
        return view;
    }

    /**
     * Sends the name together with the selected weekday and food type indices to the AddFoodEvent
     * operation. On an "OK" reply it resets the form and reloads the list.
     */
    @SuppressLint("StaticFieldLeak")
    private class AddNewFoodEvent extends AsyncTask<String, Void, Void> {
        /**
         * Taken when the task is constructed, on the UI thread. The background run uses it to read
         * SharedPreferences without calling getActivity() again.
         */
        final Context context = getActivity().getApplicationContext();

        String Titl;
        AddNewFoodEvent(String title)
        {
            Titl=title;
        }
        @Override
        protected Void doInBackground(String... params) {
            // Cleared first, so a failed call leaves null and onPostExecute shows the connection
            // message rather than an older reply.
            AddNewFoodResult = null;
            // Create request
            SoapObject request = new SoapObject( "http://school-service.example/", "AddFoodEvent");
            //Assign KindergartenID
            SharedPreferences prefs = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);
            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            // Reads the stored kindergarten ID, or null when the preference was never saved.
            KindergartenIDParam.setValue(prefs.getString("idKindergarten",null));
            request.addProperty(KindergartenIDParam);
            //Title
            PropertyInfo TitleParam = new PropertyInfo();
            TitleParam.setName("Title");
            TitleParam.setValue(Titl);
            request.addProperty(TitleParam);
            //foodTypeID
            PropertyInfo FoodTypeParam = new PropertyInfo();
            FoodTypeParam.setName("FoodType");
            FoodTypeParam.setValue(foodTypeID);
            request.addProperty(FoodTypeParam);
            //WeekID
            PropertyInfo WeekDaysParam = new PropertyInfo();
            WeekDaysParam.setName("WeekDays");
            WeekDaysParam.setValue(WeekID);
            request.addProperty(WeekDaysParam);
            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            // All three tasks send the same fixed RoleID and Security values with each request.
            RoleIDParam.setValue("6");
            request.addProperty(RoleIDParam);
            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);
            // Create envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // SOAP 1.1 envelope with the ksoap2 dotNet flag set, so parameters are serialized in
            // the form ASP.NET services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // Create HTTP call object
            HttpTransportSE se = new HttpTransportSE("https://school-service.example/webservice/schoolws.asmx");
            try {
                se.call("http://school-service.example/AddFoodEvent", envelope);
                // A reply that is not a primitive makes this cast throw. The catch then leaves the
                // result null.
                SoapPrimitive response = (SoapPrimitive) envelope
                        .getResponse();
                AddNewFoodResult = response.toString();

            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Returns early once the fragment is detached, so no views, dialogs or resources are
            // touched.
            if (!isAdded())
                return;
            if(progDailog2!=null && progDailog2.isShowing())
            {
                progDailog2.dismiss();
            }
            // A null or empty reply shows the connection message. "OK" shows success, and any
            // other non-empty reply leaves the form as it was and shows nothing.
            if(!TextUtils.isEmpty(AddNewFoodResult))
            {
                if(AddNewFoodResult.equals("OK"))
                {
                    MessageBox("برنامه غذایی با موفقیت ثبت شد",Toast.LENGTH_LONG);
                    txtFoodName.setText("");
                    // Resetting the spinners to position 0 also sets WeekID and foodTypeID back to
                    // "0" through their selection listeners when the selection changes.
                    spinner_weekdaysList.setSelection(0);
                    spinner_foodTypeList.setSelection(0);
                    // Reloads the list, so the new entry appears in the first tab.
                    new FoodEventList().execute();
                }
            }
            else
            {
                MessageBox("ارتباط شما با اینترنت قطع شده است",Toast.LENGTH_LONG);
            }
        }

        @Override
        protected void onPreExecute() {

            //Before Execution
            if(!isRemoving()) {
                progDailog2.show();
            }
        }
    }
    /**
     * Sends one food entry ID to the DeleteFoodEvent operation. On an "OK" reply it reloads the
     * list. It is created from a row's confirm button with the row's "ID" value.
     */
    @SuppressLint("StaticFieldLeak")
    private class DeleteFoodEvent extends AsyncTask<String, Void, Void> {
        String foodID;
        DeleteFoodEvent(String id) {
            foodID= id;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Cleared before each call for the same reason as in AddNewFoodEvent: a failure must
            // read as null.
            DeleteFoodResult = null;

            // Create request
            SoapObject request = new SoapObject( "http://school-service.example/", "DeleteFoodEvent");
            PropertyInfo FoodEventIDParam = new PropertyInfo();
            FoodEventIDParam.setName("FoodEventID");
            FoodEventIDParam.setValue(foodID);
            request.addProperty(FoodEventIDParam);
            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("6");
            request.addProperty(UserRoleParam);
            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            // Create envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // Create HTTP call object
            HttpTransportSE se = new HttpTransportSE("https://school-service.example/webservice/schoolws.asmx");
            try {
                se.call("http://school-service.example/DeleteFoodEvent", envelope);
                // Get the SoapResult from the envelope body.
                SoapPrimitive response = (SoapPrimitive) envelope
                        .getResponse();
                // Stays null if the call or the cast throws, which onPostExecute reports as a lost
                // connection.
                DeleteFoodResult = response.toString();

            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isAdded())
                return;
            if (progDailog3 != null && progDailog3.isShowing()) {
                progDailog3.dismiss();
            }
            // A null or empty reply shows the connection message, and "OK" reloads the list. Any
            // other reply changes nothing on screen.
            if (!TextUtils.isEmpty(DeleteFoodResult))
            {
                if (DeleteFoodResult.equals("OK")) {
                    MessageBox("برنامه غذایی با موفقیت حذف شد",Toast.LENGTH_SHORT);
                    new FoodEventList().execute();
                }
            } else {
                MessageBox("ارتباط شما با اینترنت قطع شده است",Toast.LENGTH_SHORT);
            }
        }

        @Override
        protected void onPreExecute() {

            //Before Execution
            if (!isRemoving()) {
                progDailog3.show();
            }
        }
    }
    /**
     * Fetches the kindergarten's food entries as a JSON array string and rebuilds the row
     * container from it. Started from onCreateView, the retry dialog, and after a successful add
     * or delete.
     */
    @SuppressLint("StaticFieldLeak")
    private class FoodEventList extends AsyncTask<String, Void, Void> {
        /**
         * Captured at construction, like in AddNewFoodEvent, so getActivity() must be non-null
         * when the task is created.
         */
        final Context context = getActivity().getApplicationContext();

        @Override
        protected Void doInBackground(String... params)
        {
            // Reset before the call, so a failure shows the connection message instead of
            // rebuilding from an older reply.
            foodListResult = null;
            // Create request
            SoapObject request = new SoapObject( "http://school-service.example/", "SelectFoodEvent");
            //Assign KindergartenID
            SharedPreferences prefs = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);
            PropertyInfo KindengardenIDParam = new PropertyInfo();
            KindengardenIDParam.setName("KindergartenID");
            KindengardenIDParam.setValue(prefs.getString("idKindergarten",null));
            request.addProperty(KindengardenIDParam);
            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("6");
            request.addProperty(UserRoleParam);
            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            // Create envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // Create HTTP call object
            HttpTransportSE se = new HttpTransportSE("https://school-service.example/webservice/schoolws.asmx");
            try {
                se.call("http://school-service.example/SelectFoodEvent", envelope);
                // Get the SoapResult from the envelope body.
                SoapPrimitive response = (SoapPrimitive) envelope
                        .getResponse();
                foodListResult = response.toString();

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
            {
                progDailog.dismiss();
            }
            if(!TextUtils.isEmpty(foodListResult))
            {
                try {
                    JSONArray jArray = new JSONArray(foodListResult);
                    // Clears the old rows only after the array parses, so a refresh does not
                    // duplicate rows. A reply that fails to parse leaves the previous list on
                    // screen.
                    FoodItems.removeAllViews();
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            final JSONObject json_data = jArray.getJSONObject(i);
                            // Each element needs the keys "Title", "WeekDays", "FoodTypes" and
                            // "ID". A missing key throws JSONException, which stops the loop with
                            // the rows built so far.
                            View child = getLayoutInflater().inflate(R.layout.custom_food_item, null);
                            TextView FoodName = child.findViewById(R.id.FoodName);
                            TextView FoodType = child.findViewById(R.id.FoodType);
                            FoodName.setText(json_data.getString("Title"));
                            // Joins the weekday and the food type with a fixed word between them.
                            // For example, WeekDays "A" and FoodTypes "B" give "A وعده B".
                            FoodType.setText(json_data.getString("WeekDays") + " وعده " + json_data.getString("FoodTypes"));
                            FoodName.setTypeface(iransansfa, Typeface.BOLD);
                            FoodType.setTypeface(iransans);

                            ImageButton btn_remove = child.findViewById(R.id.btn_remove);
                            // Each row's remove button opens a confirmation dialog that cannot be
                            // cancelled. Close and cancel only dismiss it; accept starts the
                            // delete.
                            btn_remove.setOnClickListener(view -> {
                                final Dialog dialog1 = new Dialog(getActivity());
                                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog1.setContentView(R.layout.custom_dialog_question);
                                dialog1.setCanceledOnTouchOutside(false);
                                dialog1.setCancelable(false);
                                TextView contentText, titleText;
                                contentText = dialog1.findViewById(R.id.txt_content);
                                titleText = dialog1.findViewById(R.id.txt_title);
                                contentText.setTypeface(iransansfa, Typeface.BOLD);
                                titleText.setTypeface(iransans);
                                contentText.setText("آیا از حذف برنامه غذایی مطمئن هستید؟\nدر صورت حذف، می توانید مجدداً برنامه غذایی مورد نظر را ثبت نمایید!!");
                                titleText.setText("آیا از حذف مطمئنید؟");
                                ImageButton closeBtn = dialog1.findViewById(R.id.btn_close);
                                closeBtn.setOnClickListener(view14 -> {
                                    if (dialog1.isShowing()) {
                                        dialog1.dismiss();
                                    }
                                });

                                Button cancelBtn = dialog1.findViewById(R.id.cancelBtn);
                                cancelBtn.setTypeface(iransans);
                                cancelBtn.setOnClickListener(view13 -> {
                                    if (dialog1.isShowing()) {
                                        dialog1.dismiss();
                                    }
                                });
                                Button AcceptBtn = dialog1.findViewById(R.id.acceptBtn);
                                AcceptBtn.setTypeface(iransans);
                                AcceptBtn.setOnClickListener(view12 -> {
                                    try {
                                        // json_data is the final object captured for this row, so
                                        // the ID is read at click time. If reading it throws, no
                                        // delete starts, but the dialog still closes.
                                        new DeleteFoodEvent(json_data.getString("ID")).execute();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (dialog1.isShowing()) {
                                        dialog1.dismiss();
                                    }
                                });

                                if (!isRemoving()) {
                                    dialog1.show();
                                }
                            });
                            FoodItems.addView(child);
                        }
                        // Runs only after every row has been added. A JSONException partway
                        // through leaves noResult's visibility as it was.
                        noResult.setVisibility(View.GONE);
                    } else {
                        noResult.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // Also catches a reply that is not a JSON array. The list is then left
                    // untouched and no message is shown.
                    e.printStackTrace();
                }

            }
            else
            {
                // Reached when the reply is null or empty, which is what every failed call leaves
                // behind.
                MessageBox("ارتباط شما با اینترنت قطع شده است",Toast.LENGTH_LONG);
            }
        }

        @Override
        protected void onPreExecute() {

            //Before Execution
            if(!isRemoving()) {
                progDailog.show();
            }
        }
    }
    /**
     * True only when an active network exists and reports connected. The timeOut argument plays no
     * part in the result.
     */
    public boolean internetConnectionAvailable(int timeOut) {
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
    /**
     * Shows msg in a custom toast view using the iransans font, for the given Toast duration
     * constant.
     */
    private void MessageBox(String msg,int duration) {
        final LayoutInflater inflater = getLayoutInflater();
        // Inflates the custom toast layout, passing the activity's view with id
        // custom_toast_layout_id as the root.
        final View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id));

        TextView text =  layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(msg);

        final Toast toast = new Toast(getActivity().getBaseContext());
        // Places the toast at the bottom, raised by a y offset of 100 pixels.
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }
}
