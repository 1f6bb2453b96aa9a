/*
 * A fragment where a manager changes their password. The button's listener checks the three fields
 * in order: all filled, new and repeat equal, at least six characters, then a network is present.
 * It then starts ChangePass, which sends a SOAP request with the stored manager id and both
 * passwords and shows a toast for the reply. onCreateView must run first, because it binds the
 * fields, loads the fonts and builds the progress dialog that the task shows and dismisses. The
 * task passes its reply through the ChangePasswordResult field: onPreExecute resets it,
 * doInBackground sets it and onPostExecute reads it.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class EditPassword extends Fragment {

    /**
     * Bound in onCreateView. The click listener reads them, and onPostExecute clears them after a
     * successful change.
     */
    private EditText currentpass,newpass,repeatpass;
    /**
     * Cannot be cancelled by back or an outside touch, so it stays up until onPostExecute
     * dismisses it.
     */
    private ProgressDialog progDailog;
    /**
     * Raw text of the service reply. It stays null when the call throws, and onPostExecute treats
     * null as a lost connection.
     */
    private String ChangePasswordResult;
    /**
     * Loaded in onCreateView and reused by MessageBox and the offline dialog.
     */
    Typeface iransans,iransansfa;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_password, container, false);

        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");

        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);

        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بررسی اطلاعات...");
        // The span covers the whole message (0 to length), so every character is drawn in the
        // byekan font.
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int wid=dm.widthPixels;

        final LinearLayout mainContent = (LinearLayout) view.findViewById(R.id.mainContent);

        // Height follows from screen width. For example, a width of 1080 gives 1080 / 0.5833333 ≈
        // 1851.4, which rounds to 1851.
        int hei = (int) Math.round(wid/0.5833333);
        // A custom target is needed because the bitmap becomes the background of a LinearLayout,
        // not the content of an ImageView. The override makes Glide decode it at screen size.
        Glide.with(this).asBitmap().load(R.mipmap.background).apply(new RequestOptions().override(wid,hei)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), resource);
                mainContent.setBackground(drawable);
            }
        });

        ImageView topBorder = (ImageView) view.findViewById(R.id.top_border);
        // For example, a width of 1080 gives 1080 / 13.85167 ≈ 77.97, which rounds to 78 pixels
        // high.
        int hei2 = (int) Math.round(wid/13.85167);

        Glide.with(this).load(R.drawable.containertop).apply(new RequestOptions().override(wid,hei2)).into(topBorder);

        // Turns 0 to 180 degrees around the view's centre every 3000 ms and repeats forever. The
        // linear interpolator keeps the speed constant, and each repeat restarts at 0.
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView flower = (ImageView) view.findViewById(R.id.flower);
        flower.startAnimation(rotate);

        TextView changepassTitle = (TextView) view.findViewById(R.id.changepassTitle);
        changepassTitle.setTypeface(iransans);

        currentpass = (EditText) view.findViewById(R.id.currentPassword);
        currentpass.setTypeface(iransansfa);

        newpass = (EditText) view.findViewById(R.id.newPassword);
        newpass.setTypeface(iransansfa);

        repeatpass = (EditText) view.findViewById(R.id.repeatPassword);
        repeatpass.setTypeface(iransansfa);



        Button changePasswordBtn = (Button) view.findViewById(R.id.ChangePassword);
        changePasswordBtn.setTypeface(iransans);
        changePasswordBtn.setOnClickListener(v -> {
            // Checks run in this order, and the first failure shows its toast and stops. For
            // example, new and repeat both "abc12" pass the match check but fail the six-character
            // check.
            if(!TextUtils.isEmpty(currentpass.getText().toString()) && !TextUtils.isEmpty(newpass.getText().toString()) && !TextUtils.isEmpty(repeatpass.getText().toString())){
                if(newpass.getText().toString().equals(repeatpass.getText().toString())){
                    if(newpass.getText().toString().length()>=6){
                        if(internetConnectionAvailable(5)){
                            new ChangePass(currentpass.getText().toString(),newpass.getText().toString()).execute();
                        }else{
                            // Offline dialog. It cannot be cancelled, so only a retry that finds a
                            // network closes it; a failed retry leaves it open with no message.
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
                            retryBtn.setOnClickListener(v1 -> {
                                if(internetConnectionAvailable(5)){
                                    // Reads the fields at the moment of the retry tap, so edits
                                    // made while offline are sent.
                                    new ChangePass(currentpass.getText().toString(),newpass.getText().toString()).execute();
                                    if(dialog.isShowing()) dialog.dismiss();
                                }
                            });
                            // Skips showing the dialog while the fragment is being removed.
                            if(!isRemoving())dialog.show();
                        }
                    }else{
                        MessageBox("حداقل کارکتر مجاز جهت رمز عبور 6 کارکتر است",Toast.LENGTH_LONG);
                    }
                }else{
                    MessageBox("رمز جدید با تکرار آن برابر نیست",Toast.LENGTH_SHORT);
                }
            }else{
                MessageBox("لطفاً ابتدا اطلاعات را وارد کنید",Toast.LENGTH_SHORT);
            }
        });

        TextView txtTitle = (TextView) view.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransans);

        ImageButton imgBtn = (ImageButton) view.findViewById(R.id.btnReturn);
        imgBtn.setOnClickListener(v -> {
            // Pops only when the back stack has an entry, so a tap with an empty stack does
            // nothing.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        return view;
    }

    // Treats an active, connected network as being online
    public boolean internetConnectionAvailable(int timeOut) {
        // getActiveNetworkInfo returns null when there is no default network, which the null check
        // turns into false.
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Shows msg as a toast with the custom layout and the iransans font, 100 pixels up from the
     * bottom. length is a Toast duration constant.
     */
    private void MessageBox(String msg, int length) {

        LayoutInflater inflater = getLayoutInflater();
        // The layout is inflated against the activity's toast container view, if it has one, as
        // the root.
        View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id));

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(msg);

        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(length);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Runs the SOAP call off the UI thread. onPreExecute shows the progress dialog, doInBackground
     * fills ChangePasswordResult, and onPostExecute dismisses the dialog and reports the outcome.
     */
    private class ChangePass extends AsyncTask<String, Void, Void> {
        /**
         * Captured when the task is built on the click, so doInBackground can read preferences
         * without calling getActivity from the worker thread.
         */
        final Context context = getActivity().getApplicationContext();

        /**
         * Copied from the fields at click time. execute is called with no arguments, and
         * doInBackground ignores params.
         */
        String CurrentPass,NewPass;
        ChangePass(String CurrentPass,String NewPass){
            this.CurrentPass = CurrentPass;
            this.NewPass = NewPass;
        }

        @Override
        protected Void doInBackground(String... params) {

            // The namespace and method name must match the SOAP action passed to call below.
            SoapObject request = new SoapObject("http://appservice.example/", "ChangeManagerPassword");

            SharedPreferences prefs = context.getSharedPreferences("managerApplication",Context.MODE_PRIVATE);

            PropertyInfo UserIDParam = new PropertyInfo();
            UserIDParam.setName("UserID");
            // The manager id is stored in private preferences, and the value is null if it was
            // never saved.
            UserIDParam.setValue(prefs.getString("idManager",null));
            request.addProperty(UserIDParam);

            PropertyInfo CurrentPassParam = new PropertyInfo();
            CurrentPassParam.setName("CurrentPass");
            CurrentPassParam.setValue(this.CurrentPass);
            request.addProperty(CurrentPassParam);

            PropertyInfo NewPassParam = new PropertyInfo();
            NewPassParam.setName("NewPass");
            NewPassParam.setValue(this.NewPass);
            request.addProperty(NewPassParam);

            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("6");
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 encode the request in the form an ASMX web service expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE("https://appservice.example/webservice/kinderws.asmx");
            SoapPrimitive response;
            try {
                se.call("http://appservice.example/ChangeManagerPassword", envelope);
                // The cast expects a simple value reply. Any failure from the transport, the cast
                // or toString ends in the catch.
                response = (SoapPrimitive) envelope.getResponse();
                ChangePasswordResult = response.toString();

            } catch (Exception e) {
                // After an exception ChangePasswordResult stays null, which onPostExecute reports
                // with the connection message.
                e.printStackTrace();
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // If the fragment is detached, it returns before touching views or toasts, and the
            // progress dialog is not dismissed.
            if (!isAdded())
                return;
            if (progDailog != null && progDailog.isShowing()) {
                progDailog.dismiss();
            }

            // There are three outcomes: null or empty shows the connection message, "OK" shows
            // success and clears the fields, and any other text shows the wrong-current-password
            // message.
            if(!TextUtils.isEmpty(ChangePasswordResult)){
                if(ChangePasswordResult.equals("OK")){
                    MessageBox("رمز عبور شما با موفقیت ویرایش شد",Toast.LENGTH_LONG);
                    newpass.setText("");
                    repeatpass.setText("");
                    currentpass.setText("");
                }else{
                    MessageBox("رمز عبور فعلی اشتباه است",Toast.LENGTH_LONG);
                }
            }else{
                MessageBox("ارتباط شما با اینترنت قطع شده است",Toast.LENGTH_LONG);
            }
        }
        @Override
        protected void onPreExecute() {
            // Reset so that a reply from an earlier task is not reported when this call fails.
            ChangePasswordResult = null;
            if(!isRemoving())progDailog.show();
        }

    }
}
