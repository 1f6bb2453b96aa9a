/*
 * Loads one teacher–classroom assignment from a SOAP web service, lets the user change its title,
 * teacher and classroom, and then save or delete it. onCreateView builds three progress dialogs,
 * wires the two spinners and the buttons, and then starts TeacherClassInfo, or shows a retry
 * dialog when there is no network. That task fills txtClassTitle and both spinners and preselects
 * the current teacher and classroom. The spinner listeners copy the chosen row's ID into teacherID
 * and classID, which EditTeacherClassInfo sends along with TeacherClassID from the fragment
 * arguments. Each task stores its reply in a field and reads it back in onPostExecute, returning
 * early once the fragment is no longer added.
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

public class EditTeacherClass extends Fragment {
    Typeface iransans;
    Typeface iransansfa;
    /**
     * Rows for the classroom spinner, each map holding "Title" and "ID"; rebuilt by
     * TeacherClassInfo, and indexed by spinner position in the listener, so it must be the same
     * list the adapter was built from.
     */
    private ArrayList<HashMap<String, String>> ClassItems;
    /**
     * Rows for the teacher spinner, with the same "Title"/"ID" layout and the same position-to-row
     * rule as ClassItems.
     */
    private ArrayList<HashMap<String, String>> TeacherClassItems;
    /**
     * One dialog per task: progDailog for loading, progDailog2 for editing, progDailog3 for
     * deleting; each is shown in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog progDailog,progDailog2,progDailog3;
    /**
     * The three result fields hold raw service replies and are reset to null at the start of each
     * doInBackground, so null or empty afterwards means the call failed. classID and teacherID
     * stay null until a spinner selection fires, and the edit button refuses to send while either
     * is empty.
     */
    private String TeacherClassInfoResult,TeacherClassID,classID,teacherID,editResult,deleteResult;
    private EditText txtClassTitle;
    private Spinner spinner_classList,spinner_teacherList;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_teacherclass, container, false);
        iransans= Typeface.createFromAsset(getActivity().getAssets(),  "fonts/iransans.ttf");
        iransansfa= Typeface.createFromAsset(getActivity().getAssets(),  "fonts/iransansfa.ttf");
        // Requires arguments to be set by the caller; this ID is sent unchanged with all three
        // service calls (load, edit and delete).
        TeacherClassID = getArguments().getString("TeacherClassID");

        // The dialogs cannot be cancelled by touch or back, so the user waits until the task's
        // onPostExecute dismisses them.
        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan= Typeface.createFromAsset(getActivity().getAssets(),  "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        // The span covers the whole message (0 to length), so the byekan font applies to every
        // character of the progress text.
        ProgressTxt.setSpan(new CustomTypefaceSpan("",byekan), 0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        progDailog2 = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog2.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt2 = new SpannableString("در حال ویرایش اطلاعات...");
        ProgressTxt2.setSpan(new CustomTypefaceSpan("",byekan), 0, ProgressTxt2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog2.setMessage(ProgressTxt2);
        progDailog2.setIndeterminate(false);
        progDailog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog2.setCancelable(false);

        progDailog3 = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog3.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt3 = new SpannableString("در حال حذف کلاس بندی...");
        ProgressTxt3.setSpan(new CustomTypefaceSpan("",byekan), 0, ProgressTxt3.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog3.setMessage(ProgressTxt3);
        progDailog3.setIndeterminate(false);
        progDailog3.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog3.setCancelable(false);



        spinner_teacherList=(Spinner) view.findViewById(R.id.spinner_teacherList);
        // Fires on user picks and also after setSelection in TeacherClassInfo, so teacherID is set
        // to the current teacher even if the user never touches the spinner.
        spinner_teacherList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The position indexes TeacherClassItems directly; this holds because the adapter
                // was built from that same list.
                String ID = TeacherClassItems.get(position).get("ID");
                teacherID=ID;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });



        spinner_classList=(Spinner) view.findViewById(R.id.spinner_classList);
        spinner_classList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Same position-to-row mapping as the teacher spinner, using ClassItems.
                String ID = ClassItems.get(position).get("ID");
                classID=ID;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });



        // The screen width in pixels sizes both decorative images below.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        final LinearLayout mainContent = (LinearLayout) view.findViewById(R.id.mainContent);
        // Scale the background to the screen width, keeping the image's aspect ratio
        int height =  (int)Math.round(width / 0.5833333);
        // Glide decodes the background to exactly width x height and sets it on mainContent when
        // ready; for a width of 1080 the height is round(1080 / 0.5833333) = 1851.
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width, height))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        BitmapDrawable background = new BitmapDrawable(getResources(),resource);
                        mainContent.setBackground(background);

                    }
                });

        ImageView topBorder=(ImageView)view.findViewById(R.id.top_border);
        // Same width-derived sizing for the top border; for a width of 1080 this gives round(1080
        // / 13.85167) = 78.
        height =  (int)Math.round(width / 13.85167);
        Glide.with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions().override(width, height))
                .into(topBorder);


        // Turns the flower half a turn about its centre every 3 seconds, restarting from 0
        // forever; the linear interpolator keeps the speed even.
        RotateAnimation rotate = new RotateAnimation(0,180, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView flower=(ImageView) view.findViewById(R.id.flower);
        flower.startAnimation(rotate);


        TextView txtTitle = (TextView) view.findViewById(R.id.titleTxt);

        txtTitle.setTypeface(iransans);

        txtClassTitle=(EditText) view.findViewById(R.id.txtClassTitle);

        TextView editTeacherTitle = (TextView) view.findViewById(R.id.EditTeacherTitle);
        editTeacherTitle.setTypeface(iransans);
        txtClassTitle.setTypeface(iransansfa,Typeface.BOLD);
        ImageButton imgBtn = (ImageButton) view.findViewById(R.id.btnReturn);
        // Pops the back stack only when there is an entry to pop; otherwise the tap does nothing.
        imgBtn.setOnClickListener(view1 -> {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount()>0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        final Button EditTeacherClassBtn = (Button) view.findViewById(R.id.EditTeacherClass);
        EditTeacherClassBtn.setTypeface(iransans);
        EditTeacherClassBtn.setOnClickListener(view1 -> {
            // The check trims the title, and the IDs are empty until the load has filled the
            // spinners, so pressing edit before the data arrives only shows the toast.
            if(TextUtils.isEmpty(txtClassTitle.getText().toString().trim()) || TextUtils.isEmpty(teacherID) || TextUtils.isEmpty(classID) ){
                MessageBox("لطفاً ابتدا اطلاعات را تکمیل فرمائید",Toast.LENGTH_SHORT);
            }else {
                // When offline, a non-cancellable retry dialog opens; retry sends the edit and
                // closes the dialog only once a network is reported, otherwise the dialog stays
                // open.
                boolean isConnected = internetConnectionAvailable(5);
                if (isConnected) {
                    // The title text is read at click time and handed to the task's constructor;
                    // the two IDs are read later, from the fields, on the background thread.
                    new EditTeacherClassInfo(txtClassTitle.getText().toString()).execute();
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
                    final Button retryBtn = dialog.findViewById(R.id.btn_refresh);
                    retryBtn.setTypeface(iransans);
                    retryBtn.setOnClickListener(v -> {
                        boolean isConnected1 = internetConnectionAvailable(5);
                        if (isConnected1) {
                            new EditTeacherClassInfo(txtClassTitle.getText().toString()).execute();

                            if (dialog.isShowing())
                                dialog.dismiss();
                        }

                    });

                    // Skips showing the dialog while the fragment is being removed.
                    if(!isRemoving())
                        dialog.show();
                }
            }
        });


        final Button DeleteTeacherClassBtn = (Button) view.findViewById(R.id.DeleteTeacherClass);
        DeleteTeacherClassBtn.setTypeface(iransans);
        // Delete first asks for confirmation: close and cancel only dismiss the dialog, and accept
        // starts the delete task and then dismisses it.
        DeleteTeacherClassBtn.setOnClickListener(view1 -> {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog_question);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            TextView contentText = dialog.findViewById(R.id.txt_content);
            TextView titleText = dialog.findViewById(R.id.txt_title);
            contentText.setTypeface(iransansfa,Typeface.BOLD);
            titleText.setTypeface(iransans);
            contentText.setText("آیا از حذف کلاس بندی مطمئن هستید؟\nدر صورت حذف، اطلاعات مربوط به کلاس فوق نیز در سال جاری حذف خواهد شد!!");
            titleText.setText("آیا از حذف مطمئنید؟");
            final ImageButton closeBtn = dialog.findViewById(R.id.btn_close);
            closeBtn.setOnClickListener(v -> {
                if (dialog.isShowing())
                    dialog.dismiss();
            });

            final Button cancelBtn = dialog.findViewById(R.id.cancelBtn);
            cancelBtn.setTypeface(iransans);
            cancelBtn.setOnClickListener(v -> {

                if (dialog.isShowing())
                    dialog.dismiss();
            });

            final Button AcceptBtn = dialog.findViewById(R.id.acceptBtn);
            AcceptBtn.setTypeface(iransans);
            AcceptBtn.setOnClickListener(v -> {

                        // No connectivity check is made here; a failed call leaves deleteResult
                        // empty and onPostExecute shows the network message.
                        new DeleteTeacherClassRoom().execute();

                if (dialog.isShowing())
                    dialog.dismiss();
            });

            if(!isRemoving())
                dialog.show();
        });




        // The initial load runs last, after the views and listeners it writes to (txtClassTitle
        // and both spinners) have been set up.
        boolean isConnected = internetConnectionAvailable(5);
        if (isConnected) {
            new TeacherClassInfo().execute();
        }else{
            final Dialog dialog = new Dialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);

            TextView contentText = dialog.findViewById(R.id.txt_content);
            TextView titleText = dialog.findViewById(R.id.txt_title);
            contentText.setTypeface(iransans);
            titleText.setTypeface(iransans);
            final Button retryBtn = dialog.findViewById(R.id.btn_refresh);
            retryBtn.setTypeface(iransans);
            // Retry reloads and closes the dialog only when a network is reported; otherwise
            // nothing happens and the dialog stays up.
            retryBtn.setOnClickListener(v -> {
                boolean isConnected1 = internetConnectionAvailable(5);
                if (isConnected1) {
                    new TeacherClassInfo().execute();

                    if (dialog.isShowing())
                        dialog.dismiss();
                }

            });

            if(!isRemoving())
                dialog.show();
        }
        return view;
    }

    // Treats the network as available if the platform reports a connected network
    public boolean internetConnectionAvailable(int timeOut) {
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }



    /**
     * Shows msg in the custom_toast layout with the iransans font, anchored at the bottom 100
     * pixels up; duration is one of the Toast.LENGTH_* values.
     */
    private void MessageBox(String msg,int duration){
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(msg);
        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0,100);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }



    /**
     * Spinner adapter that shows each row's "Title" in the spinner_style layout; BaseAdapter also
     * uses getView for the drop-down rows.
     */
    private class FillSpinnerItems extends BaseAdapter {
        private LayoutInflater mInflater;
        ArrayList<HashMap<String, String>> itms;

        FillSpinnerItems( ArrayList<HashMap<String, String>> lstitems) {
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
            // Holder pattern: a new row is inflated and tagged with its ListContent, and a
            // recycled row reuses the tagged holder, so findViewById runs once per row view.
            if (v == null) {
                v = mInflater.inflate(R.layout.spinner_style, null);
                holder = new ListContent();

                holder.name =  v.findViewById(R.id.textView1);
                v.setTag(holder);
            }
            else {
                holder = (ListContent) v.getTag();
            }
            // Font and text are set on every call because recycled views may carry another row's
            // text.
            holder.name.setTypeface(iransansfa,Typeface.BOLD);
            holder.name.setText(itms.get(position).get("Title"));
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
     * Sends the delete request for TeacherClassID and, on an "OK" reply, leaves the screen by
     * popping the back stack.
     */
    private class DeleteTeacherClassRoom extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            if(!isRemoving())
                progDailog3.show();
        }
        @Override
        protected Void doInBackground(String... params) {
            // Reset so that a reply from an earlier run cannot be mistaken for this one's.
            deleteResult = null;
            SoapObject request =new SoapObject("http://schoolservice.example/", "DeleteTeacherClassRoom");
            PropertyInfo TeacherClassRoomIDParam = new PropertyInfo();
            TeacherClassRoomIDParam.setName("TeacherClassRoomID");
            TeacherClassRoomIDParam.setValue(TeacherClassID);
            request.addProperty(TeacherClassRoomIDParam);
            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("6");
            request.addProperty(UserRoleParam);
            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);
            // SOAP 1.1 envelope; dotNet=true is the ksoap2 setting for .NET (.asmx) services.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet=true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE("https://schoolservice.example/webservice/schoolws.asmx");
            try
            {
                // The SOAP action is the namespace followed by the method name used in the request
                // object.
                se.call("http://schoolservice.example/DeleteTeacherClassRoom", envelope);
                // If the reply is not a SoapPrimitive, the cast throws, the catch below swallows
                // it, and deleteResult stays null.
                SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
                deleteResult=response.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Returns early if the fragment has been detached while the call ran, so no dialog or
            // toast touches a missing activity.
            if(!isAdded())
                return;
            if (progDailog3 != null && progDailog3.isShowing()) {
                progDailog3.dismiss();
            }
            // "OK" shows success and goes back; null or empty shows the network message; any other
            // non-empty reply only dismisses the progress dialog.
            if(!TextUtils.isEmpty(deleteResult)){
                if(deleteResult.equals("OK")){
                    MessageBox("کلاس بندی با موفقیت حذف شد",Toast.LENGTH_LONG);
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount()>0) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
            }else{
                MessageBox("ارتباط شما با اینترنت قطع شده است",Toast.LENGTH_LONG);
            }
        }
    }


    /**
     * Edits the assignment: the title is fixed at construction, while teacherID and classID are
     * read from the fields when doInBackground runs.
     */
    private class EditTeacherClassInfo extends AsyncTask<String, Void, Void> {
        String TeacherClassTitle;
        EditTeacherClassInfo(String param1) {
            this.TeacherClassTitle=param1;
        }
        @Override
        protected void onPreExecute() {
            if(!isRemoving())
                progDailog2.show();
        }
        @Override
        protected Void doInBackground(String... params) {
            // Reset so that a reply from an earlier edit cannot be mistaken for this one's.
            editResult = null;
            SoapObject request =new SoapObject("http://schoolservice.example/", "EditTeacherClassRoom");


            // Identifies the record to change; the remaining properties carry its new title,
            // teacher and classroom.
            PropertyInfo TeacherClassRoomIDParam = new PropertyInfo();
            TeacherClassRoomIDParam.setName("TeacherClassRoomID");
            TeacherClassRoomIDParam.setValue(TeacherClassID);
            request.addProperty(TeacherClassRoomIDParam);


            PropertyInfo TitleParam = new PropertyInfo();
            TitleParam.setName("Title");
            TitleParam.setValue(TeacherClassTitle);
            request.addProperty(TitleParam);


            PropertyInfo TeacherIDParam = new PropertyInfo();
            TeacherIDParam.setName("TeacherID");
            TeacherIDParam.setValue(teacherID);
            request.addProperty(TeacherIDParam);


            PropertyInfo ClassRoomIDParam = new PropertyInfo();
            ClassRoomIDParam.setName("ClassRoomID");
            ClassRoomIDParam.setValue(classID);
            request.addProperty(ClassRoomIDParam);


            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("6");
            request.addProperty(UserRoleParam);


            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet=true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE("https://schoolservice.example/webservice/schoolws.asmx");
            try
            {
                // Same envelope and endpoint as delete; only the method name and SOAP action
                // differ.
                se.call("http://schoolservice.example/EditTeacherClassRoom", envelope);
                SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
                editResult=response.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            if(!isAdded())
                return;
            if (progDailog2 != null && progDailog2.isShowing()) {
                progDailog2.dismiss();
            }
            // "OK" shows success and stays on the screen; null or empty shows the network message.
            if(!TextUtils.isEmpty(editResult)){
                if(editResult.equals("OK")){
                    MessageBox("اطلاعات کلاس بندی با موفقیت ویرایش شد",Toast.LENGTH_LONG);
                }
            }else{
                MessageBox("ارتباط شما با اینترنت قطع شده است",Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Loads the record plus the full classroom and teacher lists in one call, then fills the form.
     */
    private class TeacherClassInfo extends AsyncTask<String, Void, Void> {
        /**
         * Captured on the main thread when the task is created, so doInBackground can read
         * preferences without calling getActivity().
         */
        final Context context = getActivity().getApplicationContext();

        @Override
        protected void onPreExecute() {
            if(!isRemoving())
                progDailog.show();
        }


        @Override
        protected Void doInBackground(String... params) {
            TeacherClassInfoResult = null;
            SoapObject request =new SoapObject("http://schoolservice.example/", "SelectOneTeacherClassroom");

            // Kindergarten and academic-year IDs come from the "managerApplication" preferences; a
            // missing key sends null.
            SharedPreferences prefs = context.getSharedPreferences(
                    "managerApplication", Context.MODE_PRIVATE);

            PropertyInfo KindengardenIDParam = new PropertyInfo();
            KindengardenIDParam.setName("KindergartenID");
            KindengardenIDParam.setValue(prefs.getString("idKindergarten",null));
            request.addProperty(KindengardenIDParam);


            PropertyInfo AcademicYearIDParam = new PropertyInfo();
            AcademicYearIDParam.setName("AcademicYearID");
            AcademicYearIDParam.setValue(prefs.getString("idAcademic",null));
            request.addProperty(AcademicYearIDParam);


            PropertyInfo TeacherClassroomParam = new PropertyInfo();
            TeacherClassroomParam.setName("TeacherClassroom");
            TeacherClassroomParam.setValue(TeacherClassID);
            request.addProperty(TeacherClassroomParam);


            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("6");
            request.addProperty(UserRoleParam);


            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet=true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE("https://schoolservice.example/webservice/schoolws.asmx");
            try
            {
                se.call("http://schoolservice.example/SelectOneTeacherClassroom", envelope);
                SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
              TeacherClassInfoResult=response.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(final Void result) {
            if(!isAdded())
                return;
            if (progDailog != null && progDailog.isShowing()) {
                progDailog.dismiss();
            }
            // The reply is parsed only when present; otherwise the network message is shown and
            // the form stays empty.
            if(!TextUtils.isEmpty(TeacherClassInfoResult)) {
                try {
                    // Each part is read with getString and parsed again, which accepts either a
                    // nested JSON value or a string holding JSON.
                    JSONObject jobj = new JSONObject(TeacherClassInfoResult);
                    JSONObject json_data = new JSONObject(jobj.getString("TeacherClassrooms"));
                    txtClassTitle.setText(json_data.getString("Title"));




                    // Expects "Classrooms" to be an array of objects with "ClassName" and "ID".
                    JSONArray jArray3 = new JSONArray(jobj.getString("Classrooms"));
                    ClassItems = new ArrayList<>();
                        // For an empty array no adapter is set, ClassItems stays empty and classID
                        // stays null, so editing is refused.
                        if(jArray3.length()>0) {
                            // Starts at 0, so the first row is preselected when no ID matches; on
                            // duplicate IDs the last match wins.
                            int ClassPosition=0;
                            for (int i = 0; i < jArray3.length(); i++) {
                                JSONObject json_data3 = jArray3.getJSONObject(i);
                                HashMap<String, String> newitem = new HashMap<>();
                                newitem.put("Title", json_data3.getString("ClassName"));
                                newitem.put("ID",json_data3.getString("ID"));
                                ClassItems.add(newitem);

                                // IDs are compared as strings: with ClassRoomID "12" and rows "5",
                                // "12", "9", ClassPosition becomes 1; "012" would not match "12".
                                if(json_data.getString("ClassRoomID").equals(json_data3.getString("ID"))){
                                    ClassPosition=i;
                                }
                            }
                            FillSpinnerItems adapter = new FillSpinnerItems(ClassItems);
                            spinner_classList.setAdapter(adapter);
                            // setSelection triggers the listener, which sets classID to the
                            // current classroom's ID.
                            spinner_classList.setSelection(ClassPosition);
                        }







                    // Expects "Teachers" to be an array of objects with "NameFamily" and "ID"; an
                    // empty array leaves teacherID null.
                    JSONArray jArray2 = new JSONArray(jobj.getString("Teachers"));
                    TeacherClassItems = new ArrayList<>();
                    if(jArray2.length()>0) {
                        int TeacherPosition=0;
                        for (int i = 0; i < jArray2.length(); i++) {
                            JSONObject json_data2 = jArray2.getJSONObject(i);
                            HashMap<String, String> newitem = new HashMap<>();
                            newitem.put("Title", json_data2.getString("NameFamily"));
                            newitem.put("ID",json_data2.getString("ID"));
                            TeacherClassItems.add(newitem);
                            // Same string comparison and last-match rule as for classrooms,
                            // defaulting to row 0.
                            if(json_data.getString("TeacherID").equals(json_data2.getString("ID"))){
                                TeacherPosition=i;
                            }
                        }
                        FillSpinnerItems adapter = new FillSpinnerItems(TeacherClassItems);
                        spinner_teacherList.setAdapter(adapter);
                        spinner_teacherList.setSelection(TeacherPosition);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                MessageBox("ارتباط شما با اینترنت قطع شده است",Toast.LENGTH_LONG);
            }
        }
    }

}
