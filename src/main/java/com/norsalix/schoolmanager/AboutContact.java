/*
 * Shows a school's about text and contact details on two tabs and lets the user edit and send them
 * back. onCreateView styles the views, loads two scaled images and, if a network is connected,
 * starts ContactAboutInfo; otherwise it shows a retry dialog. ContactAboutInfo calls a SOAP
 * service off the main thread and fills the edit fields from the first JSON object of its reply.
 * The edit buttons start EditContact or EditAbout with the current field values. Each task writes
 * its reply into a fragment field in doInBackground and reads it back in onPostExecute, showing
 * one of the two progress dialogs built in onCreateView.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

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
 * The three AsyncTasks are non-static inner classes, so they share this fragment's fields: the
 * views, the typefaces, both progress dialogs and the result strings.
 */
public class AboutContact extends Fragment {
    /**
     * Both typefaces are loaded in onCreateView before any task or toast can run, so MessageBox
     * and the tasks read them already set.
     */
    Typeface iransans;
    Typeface iransansfa;
    /**
     * progDailog covers the initial load; progDailog2 is shared by EditContact and EditAbout.
     */
    private ProgressDialog progDailog;
    private ProgressDialog progDailog2;
    /**
     * Each is written by a task's doInBackground and read in its onPostExecute; AsyncTask runs
     * these one after the other, so no locking is used. Null means the call failed or threw.
     */
    private String contactAboutResult;
    private String editContactResult;
    private String editAboutResult;

    /**
     * Bound in onCreateView; ContactAboutInfo fills them and the edit buttons read them.
     */
    private EditText txt_Tell;
    private EditText txt_Address;
    private EditText txt_Email;
    private EditText txt_WorkHour;
    private EditText txt_Website;
    private EditText txt_Instagram;
    private EditText txt_Telegram;
    private EditText aboutText;

    /**
     * Order matters: the dialogs and the EditText fields must exist before ContactAboutInfo starts
     * at the end, because its onPreExecute shows progDailog and its onPostExecute writes to the
     * fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_about_contact, container, false);

        // createFromAsset reads the font files from the app's assets folder on each call.
        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");

        TextView txtTitle = view.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransansfa, Typeface.BOLD);

        TextView contactTitle = view.findViewById(R.id.contactTitle);
        TextView aboutTitle = view.findViewById(R.id.aboutTitle);
        TextView aboutContent = view.findViewById(R.id.aboutContent);
        contactTitle.setTypeface(iransans);
        aboutTitle.setTypeface(iransans);
        aboutContent.setTypeface(iransans);

        //progress 1
        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        // Neither a touch outside nor the back key closes it, so it stays up until onPostExecute
        // dismisses it.
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        // The span covers the whole message so the spinner text uses byekan;
        // SPAN_INCLUSIVE_INCLUSIVE also extends it to text inserted at either end.
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        //progress 2
        progDailog2 = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        // Built the same way as the first dialog, with its own message; both edit tasks show and
        // dismiss this one.
        progDailog2.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt2 = new SpannableString("در حال ویرایش اطلاعات...");
        ProgressTxt2.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog2.setMessage(ProgressTxt2);
        progDailog2.setIndeterminate(false);
        progDailog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog2.setCancelable(false);

        //display size
        DisplayMetrics dm = new DisplayMetrics();
        // The screen width in pixels sets the decode size of both images below.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;
        final LinearLayout mainContent = view.findViewById(R.id.mainContent);


        // Height is width divided by the ratio: on a 1080 px wide screen, 1080 / 0.5833333 ≈
        // 1851.4, which rounds to 1851.
        double ratio = 0.5833333;
        final int height = (int) Math.round(width / ratio);

        // Glide decodes the background at width by height and hands back a Bitmap; a SimpleTarget
        // is used so the bitmap can be set as mainContent's background rather than into an
        // ImageView.
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width, height))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Wrapping with the fragment's resources gives the drawable the display's
                        // density.
                        BitmapDrawable ob = new BitmapDrawable(getResources(), resource);
                        mainContent.setBackground(ob);
                    }
                });

        final ImageView topBorder = view.findViewById(R.id.top_border);

        // On a 1080 px wide screen, 1080 / 13.85167 ≈ 77.97, so the top border is decoded 78 px
        // tall.
        double ratio2 = 13.85167;
        final int height2 = (int) Math.round(width / ratio2);

        Glide.with(this).load(R.drawable.containertop).apply(new RequestOptions().override(width, height2)).into(topBorder);

        // Turns half a turn about the view's centre every 3 seconds and repeats forever; the
        // linear interpolator keeps the speed even, and each repeat starts again at 0°.
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());

        final ImageView flower = view.findViewById(R.id.flower1);
        // The same Animation object drives both flowers, so they turn in step.
        flower.startAnimation(rotate);

        final ImageView flower2 = view.findViewById(R.id.flower2);
        flower2.startAnimation(rotate);

        aboutText = view.findViewById(R.id.aboutText);
        txt_Tell = view.findViewById(R.id.txt_Tell);
        txt_Address = view.findViewById(R.id.txt_Address);
        txt_Website = view.findViewById(R.id.txt_Website);
        txt_Email = view.findViewById(R.id.txt_Email);
        txt_WorkHour = view.findViewById(R.id.txt_WorkHour);
        txt_Instagram = view.findViewById(R.id.txt_Instagram);
        txt_Telegram = view.findViewById(R.id.txt_Telegram);

        // Fields whose labels switch typeface: the web, email and social fields use iransans,
        // while phone, address, hours and about text use iransansfa.
        txt_Website.setTypeface(iransans);
        txt_Email.setTypeface(iransans);
        txt_WorkHour.setTypeface(iransansfa);
        aboutText.setTypeface(iransansfa);
        txt_Tell.setTypeface(iransansfa);
        txt_Address.setTypeface(iransansfa);
        txt_Instagram.setTypeface(iransans);
        txt_Telegram.setTypeface(iransans);

        ImageButton imgBtn = view.findViewById(R.id.btnReturn);
        // Goes back only when the activity's back stack has an entry; with an empty stack the tap
        // does nothing.
        imgBtn.setOnClickListener(view1 -> {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        Button editContactBtn = view.findViewById(R.id.btnEditContact);
        editContactBtn.setTypeface(iransans);
        editContactBtn.setOnClickListener(view12 -> {
            // Phone, address and work hours are required; Instagram, Telegram, email and website
            // may be empty and are then sent as empty strings.
            if (!TextUtils.isEmpty(txt_Tell.getText().toString())
                    && !TextUtils.isEmpty(txt_Address.getText().toString())
                    && !TextUtils.isEmpty(txt_WorkHour.getText().toString())) {
                // Arguments follow the EditContact constructor order, which starts with CallClock,
                // not the order of the fields on screen.
                new EditContact(txt_WorkHour.getText().toString(),
                        txt_Instagram.getText().toString(),
                        txt_Telegram.getText().toString(),
                        txt_Email.getText().toString(),
                        txt_Tell.getText().toString(),
                        txt_Website.getText().toString(),
                        txt_Address.getText().toString()).execute();
            } else {
                MessageBox("لطفاً ابتدا اطلاعات ضروری را وارد کنید", Toast.LENGTH_SHORT);
            }
        });

        Button editAboutBtn = view.findViewById(R.id.EditAbout);
        editAboutBtn.setTypeface(iransans);
        editAboutBtn.setOnClickListener(view13 -> {
            // Empty about text shows a toast and sends nothing.
            if (!TextUtils.isEmpty(aboutText.getText().toString())) {
                new EditAbout(aboutText.getText().toString()).execute();
            } else {
                MessageBox("لطفاً ابتدا اطلاعات را وارد کنید", Toast.LENGTH_SHORT);
            }
        });

        //Tabhost
        TabHost host = view.findViewById(R.id.tabHost);
        // A TabHost found by id needs setup() before addTab can be called.
        host.setup();
        // Hides the soft keyboard on every tab switch so it is not left open over the other tab.
        host.setOnTabChangedListener(s -> {
            InputMethodManager keyboard = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);

        });
        //Tab 1
        TabHost.TabSpec spec = host.newTabSpec("Tab One");
        // Each tab's content is an existing child view of the TabHost picked by id.
        spec.setContent(R.id.AboutUs);
        spec.setIndicator("درباره مدرسه");
        host.addTab(spec);

        // Reaches the tab label by walking the view tree: the TabHost's first child is a
        // LinearLayout whose first child is the TabWidget, and in each tab indicator the TextView
        // is child 1. If the tree differs, the cast or null error is swallowed and the label keeps
        // its default style.
        LinearLayout linear = (LinearLayout) host.getChildAt(0);
        TabWidget tw = (TabWidget) linear.getChildAt(0);
        // Label styling runs only on versions newer than KitKat (API 19).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            try {
                LinearLayout FirstTabLayout = (LinearLayout) tw.getChildAt(0);
                TextView tabHeader = (TextView) FirstTabLayout.getChildAt(1);
                tabHeader.setTypeface(iransans);
                tabHeader.setTextColor(getResources().getColor(R.color.Gray));
                tabHeader.setTextSize(13);
            } catch (Exception ex) {
            }
        }

        //Tab 2
        TabHost.TabSpec spec2 = host.newTabSpec("Tab Two");
        spec2.setContent(R.id.ContactUs);
        spec2.setIndicator("ارتباط با مدرسه");
        host.addTab(spec2);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            try {
                // tw is the same TabWidget read after the first tab, so index 1 is the tab just
                // added.
                LinearLayout SecondTabLayout = (LinearLayout) tw.getChildAt(1);
                TextView tabHeader2 = (TextView) SecondTabLayout.getChildAt(1);
                tabHeader2.setTypeface(iransans);
                tabHeader2.setTextColor(getResources().getColor(R.color.Gray));
                tabHeader2.setTextSize(13);
            } catch (Exception ex) {
            }
        }

        // With a connected network the load starts at once; otherwise a dialog that cannot be
        // cancelled offers a retry button.
        if (internetConnectionAvailable(5)) {
            new ContactAboutInfo().execute();
        } else {
            final Dialog dialog = new Dialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);

            final TextView contentText = dialog.findViewById(R.id.txt_content);
            final TextView titleText = dialog.findViewById(R.id.txt_title);
            contentText.setTypeface(iransans);
            titleText.setTypeface(iransans);

            final Button retryBtn = dialog.findViewById(R.id.btn_refresh);
            retryBtn.setTypeface(iransans);

            // Each tap rechecks the network; when connected it starts a new load and closes the
            // dialog, otherwise the dialog stays open.
            retryBtn.setOnClickListener(view14 -> {
                if (internetConnectionAvailable(5)) {
                    new ContactAboutInfo().execute();
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });
            // Skips showing the dialog while the fragment is being removed.
            if (!isRemoving())
                dialog.show();
        }

        return view;
    }

    //بررسی دسترسی به اینترنت
    public boolean internetConnectionAvailable(int timeOut) {
        // getActiveNetworkInfo returns null when there is no default network; the result is true
        // only for a connected network and says nothing about whether the service answers.
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    //////////////////پیام ها////////////////////
    private void MessageBox(String msg, int time) {
        // Builds a toast with the custom_toast layout so the message uses iransans; it appears 100
        // px above the bottom and time is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        final LayoutInflater inflater = getLayoutInflater();
        final View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id));

        final TextView text = layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(msg);

        // setView replaces the default toast look with the inflated layout.
        final Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(time);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Loads the about text and contact details: doInBackground only sets contactAboutResult and
     * onPostExecute moves it into the fields.
     */
    private class ContactAboutInfo extends AsyncTask<String, Void, Void> {
        /**
         * Taken when the task is created on the main thread while the fragment is attached; the
         * application context lets doInBackground read preferences without touching the fragment.
         */
        final Context context = getActivity().getApplicationContext();

        @Override
        protected Void doInBackground(String... params) {
            // Cleared first so a failed call leaves null, which onPostExecute reports as a lost
            // connection.
            contactAboutResult = null;
            String SOAP_ACTION = "http://schoolmanager.example/SelectContactAbout";
            String METHOD_NAME = "SelectContactAbout";
            String NAMESPACE = "http://schoolmanager.example/";
            String URL = "https://schoolmanager.example/webservice/service.asmx";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            // The kindergarten id comes from the managerApplication preferences; if it was never
            // stored, null is sent as its value.
            SharedPreferences sp = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);

            PropertyInfo KindengardenIDParam = new PropertyInfo();
            KindengardenIDParam.setName("KindengardenID");
            KindengardenIDParam.setValue(sp.getString("idKindergarten", null));
            request.addProperty(KindengardenIDParam);

            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            // RoleID is sent as the fixed string 6 by all three tasks.
            UserRoleParam.setValue("6");
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            // A SOAP 1.1 envelope with dotNet set, which tells ksoap2 to encode the request in the
            // style ASP.NET services expect.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // The reply is cast to SoapPrimitive; a reply of another type throws, is caught
                // below and leaves the result null.
                SoapPrimitive resultString = (SoapPrimitive) envelope.getResponse();
                contactAboutResult = resultString.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Returns at once when the fragment is no longer attached, since the fields and
            // MessageBox need its activity.
            if (!isAdded())
                return;
            if (progDailog != null && progDailog.isShowing())
                progDailog.dismiss();
            // A null or empty reply shows the lost-connection toast; a reply that is not a JSON
            // array is only logged.
            if (!TextUtils.isEmpty(contactAboutResult)) {
                try {
                    JSONArray jArray = new JSONArray(contactAboutResult);
                    try {
                        // Only the first object of the array is used; an empty array throws
                        // JSONException and leaves the fields as they were.
                        JSONObject json_data = jArray.getJSONObject(0);

                        // the service returns the string "null" for empty fields
                        txt_Address.setText(!json_data.getString("Address").toLowerCase().equals("null") ? json_data.getString("Address") : "ندارد");
                        // Each field falls back to the same placeholder text when the value is
                        // null in any letter case; getString throws for a missing key, which skips
                        // every field after it.
                        txt_WorkHour.setText(!json_data.getString("CallClock").toLowerCase().equals("null") ? json_data.getString("CallClock") : "ندارد");
                        txt_Email.setText(!json_data.getString("EmailAddress").toLowerCase().equals("null") ? json_data.getString("EmailAddress") : "ندارد");
                        txt_Instagram.setText(!json_data.getString("Instagram").toLowerCase().equals("null") ? json_data.getString("Instagram") : "ندارد");
                        txt_Telegram.setText(!json_data.getString("Telegram").toLowerCase().equals("null") ? json_data.getString("Telegram") : "ندارد");
                        txt_Tell.setText(!json_data.getString("Tell").toLowerCase().equals("null") ? json_data.getString("Tell") : "ندارد");
                        txt_Website.setText(!json_data.getString("Website").toLowerCase().equals("null") ? json_data.getString("Website") : "ندارد");
                        // aboutTxt is set as received, without the null check applied to the
                        // contact fields.
                        aboutText.setText(json_data.getString("aboutTxt"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }
        }

        @Override
        protected void onPreExecute() {
            // progDailog is shown only while the fragment is not being removed.
            if (!isRemoving())
                progDailog.show();
        }
    }

    /**
     * Sends the seven contact values to the service and reports the outcome with a toast.
     */
    private class EditContact extends AsyncTask<String, Void, Void> {
        final Context context = getActivity().getApplicationContext();

        /**
         * Copied from the fields when the button was tapped, so edits made while the request runs
         * are not sent.
         */
        String CallClock, Instagram, Telegram, EmailAddress, Tell, Website, Address;

        EditContact(String CallClock, String Instagram, String Telegram, String EmailAddress,
                    String Tell, String Website, String Address) {
            this.CallClock = CallClock;
            this.Instagram = Instagram;
            this.Telegram = Telegram;
            this.EmailAddress = EmailAddress;
            this.Tell = Tell;
            this.Website = Website;
            this.Address = Address;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Cleared first so a failed call leaves null, read in onPostExecute as a failure.
            editContactResult = null;
            String SOAP_ACTION = "http://schoolmanager.example/EditContact";
            String METHOD_NAME = "EditContact";
            String NAMESPACE = "http://schoolmanager.example/";
            String URL = "https://schoolmanager.example/webservice/service.asmx";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            SharedPreferences sp = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);

            PropertyInfo KindengardenIDParam = new PropertyInfo();
            // The id goes out as KinderID here, while the load request names it KindengardenID.
            KindengardenIDParam.setName("KinderID");
            KindengardenIDParam.setValue(sp.getString("idKindergarten", null));
            request.addProperty(KindengardenIDParam);

            PropertyInfo CallClockParam = new PropertyInfo();
            CallClockParam.setName("CallClock");
            CallClockParam.setValue(CallClock);
            request.addProperty(CallClockParam);

            PropertyInfo InstagramParam = new PropertyInfo();
            InstagramParam.setName("Instagram");
            InstagramParam.setValue(Instagram);
            request.addProperty(InstagramParam);

            PropertyInfo TelegramParam = new PropertyInfo();
            TelegramParam.setName("Telegram");
            TelegramParam.setValue(Telegram);
            request.addProperty(TelegramParam);

            PropertyInfo EmailAddressParam = new PropertyInfo();
            EmailAddressParam.setName("EmailAddress");
            EmailAddressParam.setValue(EmailAddress);
            request.addProperty(EmailAddressParam);

            PropertyInfo TellParam = new PropertyInfo();
            TellParam.setName("Tell");
            TellParam.setValue(Tell);
            request.addProperty(TellParam);

            PropertyInfo WebsiteParam = new PropertyInfo();
            WebsiteParam.setName("Website");
            WebsiteParam.setValue(Website);
            request.addProperty(WebsiteParam);

            PropertyInfo AddressParam = new PropertyInfo();
            AddressParam.setName("Address");
            AddressParam.setValue(Address);
            request.addProperty(AddressParam);

            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("6");
            request.addProperty(RoleIDParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapPrimitive resultString = (SoapPrimitive) envelope.getResponse();
                editContactResult = resultString.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isAdded())
                return;
            if (progDailog2 != null && progDailog2.isShowing())
                progDailog2.dismiss();
            // A reply of OK shows the success toast, any other non-empty reply shows nothing, and
            // a null or empty reply shows the lost-connection toast.
            if (!TextUtils.isEmpty(editContactResult)) {
                if (editContactResult.equals("OK")) {
                    MessageBox("اطلاعات شما با موفقیت ویرایش شد", Toast.LENGTH_LONG);
                }
            } else {
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }
        }

        @Override
        protected void onPreExecute() {
            // Shows progDailog2; EditContact and EditAbout both use this one dialog.
            if (!isRemoving())
                progDailog2.show();
        }
    }

    /**
     * Sends the about text the same way EditContact sends the contact details, and reports the
     * outcome with the same toasts.
     */
    private class EditAbout extends AsyncTask<String, Void, Void> {
        final Context context = getActivity().getApplicationContext();

        /**
         * Copied from aboutText when the button was tapped.
         */
        String Description;

        EditAbout(String Description) {
            this.Description = Description;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Cleared first so a failed call leaves null.
            editAboutResult = null;
            String SOAP_ACTION = "http://schoolmanager.example/EditAbout";
            String METHOD_NAME = "EditAbout";
            String NAMESPACE = "http://schoolmanager.example/";
            String URL = "https://schoolmanager.example/webservice/service.asmx";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            SharedPreferences sp = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);

            PropertyInfo KindengardenIDParam = new PropertyInfo();
            KindengardenIDParam.setName("KinderID");
            // Same kindergarten id from the managerApplication preferences, sent as KinderID.
            KindengardenIDParam.setValue(sp.getString("idKindergarten", null));
            request.addProperty(KindengardenIDParam);

            PropertyInfo DescriptionParam = new PropertyInfo();
            DescriptionParam.setName("Description");
            // The about text is sent unchanged, including line breaks.
            DescriptionParam.setValue(Description);
            request.addProperty(DescriptionParam);

            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("6");
            request.addProperty(RoleIDParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapPrimitive resultString = (SoapPrimitive) envelope.getResponse();
                editAboutResult = resultString.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isAdded())
                return;
            if (progDailog2 != null && progDailog2.isShowing())
                progDailog2.dismiss();
            // Same outcome handling as EditContact: OK shows success, other non-empty replies show
            // nothing, null or empty means the call failed.
            if (!TextUtils.isEmpty(editAboutResult)) {
                if (editAboutResult.equals("OK")) {
                    MessageBox("اطلاعات شما با موفقیت ویرایش شد", Toast.LENGTH_LONG);
                }
            } else {
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }
        }

        @Override
        protected void onPreExecute() {
            // Shows the shared edit dialog unless the fragment is being removed.
            if (!isRemoving())
                progDailog2.show();
        }
    }
}
