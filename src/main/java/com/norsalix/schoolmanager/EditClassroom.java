/*
 * Shows one classroom's details, fetched by class ID from a SOAP web service, and lets the user
 * rename the class, change its age group or delete it. Three AsyncTask classes do the network
 * work, one each for loading, editing and deleting. Each one shows its own progress dialog in
 * onPreExecute, stores the raw reply in a shared string field in doInBackground, and in
 * onPostExecute checks isAdded, dismisses the dialog and reacts to the reply. The load must finish
 * first: it fills AgeItem and the spinner, the spinner's listener sets AgeID, and the edit request
 * sends ClassID, AgeID and the typed name.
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

/**
 * The fragment reads its class ID from its arguments. Every network call is guarded by a
 * connectivity check that offers a retry dialog when there is no active connection.
 */
public class EditClassroom extends Fragment {

    private TextView txtTitle, EditClassTitle;
    private EditText txtClassName;
    Typeface iransans, iransansfa;
    private ProgressDialog progDailog, progDailog2, progDailog3;
    /**
     * Holds the reply strings written by the background tasks and read on the UI thread in
     * onPostExecute. Each task clears its own field before calling the service, so a failed call
     * leaves it null. ClassID comes from the fragment arguments, and AgeID is set only by the
     * spinner listener.
     */
    private String ClassroomList, AgeID, editClassResult, ClassID, deleteClass;
    /**
     * The list of age groups, rebuilt on each successful load. Index i here is spinner position i,
     * because the adapter is built from this same list.
     */
    private ArrayList<HashMap<String, String>> AgeItem;
    private Spinner spinner_ageGroup;

    /**
     * Builds and styles the views, prepares the three progress dialogs, wires the return, edit and
     * delete buttons, and starts the first load. Because it runs each time the view is recreated,
     * the load repeats then too.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // get fragment_edit_classroom view
        View view = inflater.inflate(R.layout.fragment_edit_classroom, container, false);

        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");

        //get class id from previous page
        Bundle bundle = getArguments();
        // The fragment must be created with an arguments bundle that holds "ClassID". A null
        // bundle makes this line throw a NullPointerException.
        ClassID = bundle.getString("ClassID");

        //show wait message when retrieving classroom information from WebService
        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        // Setting cancelable to false both here and below means the user cannot close this dialog.
        // Only the load task's onPostExecute dismisses it.
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        // Spanning from 0 to the full length applies the byekan typeface to every character of the
        // message.
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        //show wait message when editing classroom information from WebService
        progDailog2 = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog2.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt2 = new SpannableString("در حال ویرایش اطلاعات...");
        ProgressTxt2.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog2.setMessage(ProgressTxt2);
        progDailog2.setIndeterminate(false);
        progDailog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog2.setCancelable(false);

        //show wait message when deleting classroom information from WebService
        progDailog3 = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog3.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt3 = new SpannableString("در حال حذف اطلاعات کلاس...");
        ProgressTxt3.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt3.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog3.setMessage(ProgressTxt3);
        progDailog3.setIndeterminate(false);
        progDailog3.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog3.setCancelable(false);

        spinner_ageGroup = (Spinner) view.findViewById(R.id.spinner_ageGroup);
        // The listener keeps AgeID in step with the visible age group. The edit request reads
        // AgeID and nothing else to get the chosen age group.
        spinner_ageGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The lookup uses position as an index into AgeItem, so it needs the adapter to be
                // built from AgeItem. The spinner normally reports its initial selection after the
                // load task calls setAdapter and setSelection, which first sets AgeID to the
                // class's current age group.
                AgeID = AgeItem.get(position).get("ID");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        //get width of phone
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;
        final LinearLayout mainContent = (LinearLayout) view.findViewById(R.id.mainContent);
        // Derives the background height from the screen width with a fixed ratio. For example, a
        // width of 1080 gives 1080 / 0.5833333 ≈ 1851.43, which rounds to 1851.
        double height = Math.round(width / 0.5833333);
        final int h = (int) height;
        // Glide decodes the bitmap at width × h and hands it to the callback, which wraps it as
        // the layout's background drawable.
        Glide.with(this).asBitmap().load(R.mipmap.background)
                .apply(new RequestOptions().override(width, h)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                mainContent.setBackground(background);
            }
        });

        //add top border
        ImageView imgContainerTop = (ImageView) view.findViewById(R.id.top_border);
        // Same width-based scaling for the top border image. For example, a width of 1080 gives
        // 1080 / 13.85167 ≈ 77.97, which rounds to 78 pixels tall.
        double containerTop = Math.round(width / 13.85167);
        final int ct = (int) containerTop;
        Glide.with(this).load(R.drawable.containertop)
                .apply(new RequestOptions().override(width, ct)).into(imgContainerTop);

        //add flower
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView flower = (ImageView) view.findViewById(R.id.flower);
        flower.startAnimation(rotate);

        txtTitle = (TextView) view.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransans);

        EditClassTitle = (TextView) view.findViewById(R.id.EditClassTitle);
        EditClassTitle.setTypeface(iransans);

        txtClassName = (EditText) view.findViewById(R.id.text_className);
        txtClassName.setTypeface(iransans);

        //connect to return button in edit classroom page
        ImageButton imgBtn = (ImageButton) view.findViewById(R.id.btnReturn);
        // Goes back to the previous fragment only when there is one on the back stack.
        imgBtn.setOnClickListener(backView -> {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        //connect to EditClass button
        Button EditClassBtn = (Button) view.findViewById(R.id.EditClassBtn);
        EditClassBtn.setTypeface(iransans);
        EditClassBtn.setOnClickListener(editView -> {
            // The blank check trims the text, but the name handed to the task is the field's text
            // exactly as typed.
            if (!TextUtils.isEmpty(txtClassName.getText().toString().trim())) {
                //check that is there any internet connection
                if (internetConnectionAvailable(5)) {
                    //edit classroom info

                    EditClassInfo EditClass = new EditClassInfo(txtClassName.getText().toString());
                    EditClass.execute();
                } else {
                    //show no connection message
                    final Dialog dialog = new Dialog(getActivity());
                    //remove code below to set dialog title visible
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_dialog);
                    TextView content = (TextView) dialog.findViewById(R.id.txt_content);
                    TextView title = (TextView) dialog.findViewById(R.id.txt_title);
                    content.setTypeface(iransans);
                    title.setTypeface(iransans);
                    Button dialogBtn = (Button) dialog.findViewById(R.id.btn_refresh);
                    dialogBtn.setTypeface(iransans);
                    dialogBtn.setOnClickListener(v -> {
                        // On retry, the task is started before the dialog is dismissed. Its own
                        // progress dialog then takes over.
                        if (internetConnectionAvailable(5)) {
                            //edit classroom information
                            EditClassInfo EditClass = new EditClassInfo(txtClassName.getText().toString());
                            EditClass.execute();
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    // Skips showing the dialog while the fragment is being removed, since its
                    // window would outlive the screen.
                    if (!isRemoving())
                        dialog.show();
                }
            } else {
                //show message to input classroom information
                MessageBox("لطفاً ابتدا اطلاعات را تکمیل فرمائید", Toast.LENGTH_SHORT);
            }
        });


        //connect to DeleteClass button
        Button DeleteClassBtn = (Button) view.findViewById(R.id.DeleteClassBtn);
        DeleteClassBtn.setTypeface(iransans);
        // Deleting asks for confirmation first. The close and cancel buttons only dismiss the
        // question dialog, and only the accept button starts the delete task.
        DeleteClassBtn.setOnClickListener(deleteView -> {
            //delete classroom
            // custom dialog
            final Dialog dialog = new Dialog(getActivity());
            //remove code below to set dialog title visible
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog_question);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            TextView content = (TextView) dialog.findViewById(R.id.txt_content);
            TextView title = (TextView) dialog.findViewById(R.id.txt_title);
            content.setTypeface(iransansfa, Typeface.BOLD);
            title.setTypeface(iransans);
            String DeleteMessage = "آیا از حذف کلاس مطمئن هستید؟\n" +
                    "در صورت حذف کلاس، تمامی اطلاعات مربوط به کلاس حذف خواهد شد و دانش آموزان به بخش بدون کلاس منتقل می شوند!!";
            content.setText(DeleteMessage);
            title.setText("آیا از حذف مطمئنید؟");
            ImageButton btn_close = (ImageButton) dialog.findViewById(R.id.btn_close);
            btn_close.setOnClickListener(v -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
            Button CancleBtn = (Button) dialog.findViewById(R.id.cancelBtn);
            CancleBtn.setTypeface(iransans);
            CancleBtn.setOnClickListener(v -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
            Button AcceptBtn = (Button) dialog.findViewById(R.id.acceptBtn);
            AcceptBtn.setTypeface(iransans);
            // The delete runs once per accept tap. Its progress dialog, shown in onPreExecute,
            // stops further taps while the call is running.
            AcceptBtn.setOnClickListener(v -> {
                DeleteClassroom DeleteClassroom = new DeleteClassroom();
                DeleteClassroom.execute();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
            if (!isRemoving())
                dialog.show();
        });

        //check that is there any internet connection
        if (internetConnectionAvailable(5)) {
            //get classroom information from WebService
            ClassroomList classroomList = new ClassroomList();
            classroomList.execute();
        } else {
            //show no connection message
            final Dialog dialog = new Dialog(getActivity());
            //remove code below to set dialog title visible
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);
            TextView content = (TextView) dialog.findViewById(R.id.txt_content);
            TextView title = (TextView) dialog.findViewById(R.id.txt_title);
            content.setTypeface(iransans);
            title.setTypeface(iransans);
            Button dialogBtn = (Button) dialog.findViewById(R.id.btn_refresh);
            dialogBtn.setTypeface(iransans);
            dialogBtn.setOnClickListener(v -> {
                if (internetConnectionAvailable(5)) {
                    //get information from WebService
                    ClassroomList classroomList = new ClassroomList();
                    classroomList.execute();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            if (!isRemoving())
                dialog.show();
        }

        return view;
    }

    //check that any internet connection is enabled or not
    public boolean internetConnectionAvailable(int timeOut) {
        // The result is true only when there is an active network that reports itself connected.
        // It does not test whether the web service itself can be reached.
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Shows a message in a custom toast layout using the iransans font, placed 100 pixels above
     * the bottom. The time is passed to Toast as its duration, so callers pass LENGTH_SHORT or
     * LENGTH_LONG.
     */
    private void MessageBox(String message, int time) {
        // inflate custom layout
        LayoutInflater inflater = getLayoutInflater();
        // The root passed here is whatever view with that ID the activity currently holds. If none
        // exists, findViewById returns null and the layout is inflated on its own.
        View vLayout = inflater.inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id));
        TextView txtMsg = (TextView) vLayout.findViewById(R.id.text);
        txtMsg.setTypeface(iransans);
        txtMsg.setText(message);

        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(time);
        toast.setView(vLayout);
        toast.show();
    }

    /**
     * Fetches one class record together with the list of age groups, then fills the name field,
     * both titles and the age spinner from the JSON reply.
     */
    private class ClassroomList extends AsyncTask<String, Void, Void> {
        /**
         * The application context is taken when the task is built on the UI thread, so
         * doInBackground can read the preferences without calling getActivity.
         */
        final Context context = getActivity().getApplicationContext();

        @Override
        protected Void doInBackground(String... arg0) {
            // Cleared first so that a failed call reaches onPostExecute as empty and shows the
            // connection message instead of stale data.
            ClassroomList = null;

            SoapObject request = new SoapObject("http://school-service.example/", "getSpecificClassTeacher");
            SharedPreferences prefs = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);
            // These IDs are read from the "managerApplication" preferences. If they were never
            // stored they are null and are sent as is.
            String idKindergarten = prefs.getString("idKindergarten", null);
            String idAcademic = prefs.getString("idAcademic", null);

            PropertyInfo KindengardenIDParam = new PropertyInfo();
            KindengardenIDParam.setName("KindergartenID");
            KindengardenIDParam.setValue(idKindergarten);
            request.addProperty(KindengardenIDParam);

            PropertyInfo AcademicYearIDParam = new PropertyInfo();
            AcademicYearIDParam.setName("AcademicYearID");
            AcademicYearIDParam.setValue(idAcademic);
            request.addProperty(AcademicYearIDParam);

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
            SecurityParam.setValue("SECURITY_TOKEN_PLACEHOLDER");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Setting dotNet makes ksoap2 encode the request in the form that ASMX (.NET) services
            // expect. The same settings are used by all three tasks.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE("https://school-service.example/webservice/service.asmx");
            try {
                // The call uses the SOAP action for getSpecificClassTeacher. Any failure,
                // including a reply that is not a primitive and so fails the cast, is caught and
                // printed, and leaves ClassroomList null.
                se.call("http://school-service.example/getSpecificClassTeacher", envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                ClassroomList = response.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The task can finish after the fragment is detached. Returning here avoids touching
            // views or getActivity when there is no activity.
            if (!isAdded())
                return;
            if (progDailog != null && progDailog.isShowing()) {
                progDailog.dismiss();
            }

            // json object of classroom info
            JSONObject jobj;
            JSONObject json;
            JSONArray jArray3;
            String ClassAgeID;
            int classSelected = 0;
            // The expected reply is an object whose "classrooms" entry holds an object with
            // ClassName and AgeID, and whose "Ages" entry holds an array of objects with ID and
            // Title. Because getString is used and the result is parsed again, these entries can
            // be either nested JSON or JSON text.
            if (!TextUtils.isEmpty(ClassroomList)) {
                try {
                    jobj = new JSONObject(ClassroomList);
                    json = new JSONObject(jobj.getString("classrooms"));
                    txtClassName.setText(json.getString("ClassName"));
                    EditClassTitle.setText("ویرایش کلاس " + json.getString("ClassName"));
                    txtTitle.setText("ویرایش کلاس " + json.getString("ClassName"));
                    ClassAgeID = json.getString("AgeID");

                    //Add age groups to the spinner and select the class's age group
                    AgeItem = new ArrayList<HashMap<String, String>>();
                    jArray3 = new JSONArray(jobj.getString("Ages"));
                    for (int i = 0; i < jArray3.length(); i++) {
                        JSONObject json_data = jArray3.getJSONObject(i);
                        HashMap<String, String> ageitem = new HashMap<String, String>();
                        ageitem.put("ID", json_data.getString("ID"));
                        ageitem.put("Title", json_data.getString("Title"));
                        // Records the index of the age whose ID matches the class. For example,
                        // with IDs "3", "5", "7" and ClassAgeID "5", classSelected becomes 1. If
                        // nothing matches, it stays 0 and the first age group is selected.
                        if (json_data.getString("ID").equals(ClassAgeID))
                            classSelected = i;
                        AgeItem.add(ageitem);
                    }
                    FillAgeListItems fillagelistitems = new FillAgeListItems(AgeItem);
                    spinner_ageGroup.setAdapter(fillagelistitems);
                    spinner_ageGroup.setSelection(classSelected);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                // An empty or missing reply is reported as a lost internet connection.
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }

        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is shown only while the fragment is not being removed.
            if (!isRemoving()) {
                progDailog.show();
            }
        }
    }

    /**
     * Adapter that shows the Title of each age group in the spinner, reusing recycled rows through
     * a holder kept in the row's tag.
     */
    private class FillAgeListItems extends BaseAdapter {

        ArrayList<HashMap<String, String>> items;
        private LayoutInflater mInflater;

        FillAgeListItems(ArrayList<HashMap<String, String>> items) {
            this.items = items;
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return items.size();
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
            View v = convertView;
            ListContent holder;

            if (v == null) {
                // A new row is inflated only when there is no recycled view. Its holder is stored
                // in the tag so later binds skip findViewById.
                v = mInflater.inflate(R.layout.spinner_style, null);
                holder = new ListContent();
                holder.name = (TextView) v.findViewById(R.id.textView1);
                v.setTag(holder);
            } else {
                holder = (ListContent) v.getTag();
            }

            // The typeface and text are set on every bind, because a recycled row may come from
            // any position.
            holder.name.setTypeface(iransansfa, Typeface.BOLD);
            holder.name.setText(items.get(position).get("Title"));

            return v;
        }
    }

    /**
     * View holder for one spinner row. It caches the row's text view.
     */
    public class ListContent {
        TextView name;
    }

    /**
     * Sends the class ID, the selected age group and the new name to the EditClassroom service.
     * The name is fixed when the task is built.
     */
    private class EditClassInfo extends AsyncTask<String, Void, Void> {

        String ClassName;

        EditClassInfo(String ClassName) {
            this.ClassName = ClassName;
        }

        @Override
        protected Void doInBackground(String... arg0) {
            // Cleared before the call so that a failure shows the connection message rather than a
            // previous result.
            editClassResult = null;

            SoapObject request = new SoapObject("http://school-service.example/", "EditClassroom");

            PropertyInfo ClassIDParam = new PropertyInfo();
            ClassIDParam.setName("ClassID");
            ClassIDParam.setValue(ClassID);
            request.addProperty(ClassIDParam);

            PropertyInfo AgeIDParam = new PropertyInfo();
            AgeIDParam.setName("AgeID");
            // AgeID is read on the background thread when the request is built. It holds whatever
            // the spinner listener last stored.
            AgeIDParam.setValue(AgeID);
            request.addProperty(AgeIDParam);

            PropertyInfo ClassNameParam = new PropertyInfo();
            ClassNameParam.setName("ClassName");
            ClassNameParam.setValue(ClassName);
            request.addProperty(ClassNameParam);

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
                se.call("http://school-service.example/EditClassroom", envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                editClassResult = response.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Same detached-fragment guard as the load task.
            if (!isAdded())
                return;
            if (progDailog2 != null && progDailog2.isShowing()) {
                progDailog2.dismiss();
            }

            if (!TextUtils.isEmpty(editClassResult)) {
                // A success message is shown only for the exact reply "OK". Any other non-empty
                // reply closes the progress dialog and shows no message.
                if (editClassResult.equals("OK")) {
                    MessageBox("اطلاعات کلاس با موفقیت ویرایش شد", Toast.LENGTH_LONG);
                }
            } else {
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }

        }

        @Override
        protected void onPreExecute() {
            if (!isRemoving()) {
                progDailog2.show();
            }
        }
    }

    /**
     * Asks the service to delete the class by its ID. On success it leaves this screen.
     */
    private class DeleteClassroom extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... arg0) {
            // Cleared before the call so that a failure shows the connection message rather than a
            // previous result.
            deleteClass = null;

            SoapObject request = new SoapObject("http://school-service.example/", "DeleteClassroom");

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
            SecurityParam.setValue("SECURITY_TOKEN_PLACEHOLDER");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE("https://school-service.example/webservice/service.asmx");
            try {
                se.call("http://school-service.example/DeleteClassroom", envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                deleteClass = response.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Same detached-fragment guard as the load task. It also ensures getActivity is
            // non-null for the back-stack pop below.
            if (!isAdded())
                return;
            if (progDailog3 != null && progDailog3.isShowing()) {
                progDailog3.dismiss();
            }

            if (!TextUtils.isEmpty(deleteClass)) {
                // Only the exact reply "OK" counts as deleted. The toast is shown first, then the
                // fragment pops back to the previous screen if there is one.
                if (deleteClass.equals("OK")) {
                    MessageBox("کلاس با موفقیت از مدرسه حذف شد", Toast.LENGTH_LONG);
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
            } else {
                // An empty or missing reply is reported as a lost connection, and the fragment
                // stays open.
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is shown only while the fragment is not being removed.
            if (!isRemoving()) {
                progDailog3.show();
            }
        }
    }
}
