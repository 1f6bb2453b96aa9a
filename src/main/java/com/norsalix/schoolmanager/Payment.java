/*
 * A fragment that opens a web payment page for a cost passed in its arguments and watches each
 * page load through the AdvancedWebView listener callbacks. When the page reaches the result URL,
 * it reads a reference ID from the page's DOM. A non-empty ID starts AddUserStudent, a SOAP call
 * that sends the stored kindergarten ID and the StudentCount argument; an empty one shows the
 * page's label text in a toast and pops the back stack. The fields isSuccess and SavePaymentResult
 * carry state from one callback or thread to the next, and onCreateView must run first because it
 * builds both progress dialogs and the web view.
 */
package com.norsalix.schoolmanager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.Button;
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

import im.delight.android.webview.AdvancedWebView;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Registers itself as the web view's listener, so onPageStarted, onPageFinished and onPageError
 * drive the whole payment flow.
 */
public class Payment extends Fragment implements AdvancedWebView.Listener {
    Typeface iransans, iransansfa;
    private AdvancedWebView mWebView;
    private ProgressDialog progDailog;
    /**
     * Written by AddUserStudent on its background thread and read in onPostExecute; an empty or
     * null value there is treated as a failed call.
     */
    private String SavePaymentResult;
    private ProgressDialog progDialog2;
    /**
     * Set by the first JavaScript callback in onPageFinished and read by the second, so the label
     * is only shown when no reference ID was found.
     */
    private boolean isSuccess;
    /**
     * Sent as the NewStudent value of the SOAP request; taken from the fragment arguments, which
     * must hold both StudentCount and PaymentCost.
     */
    private String StudentCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_payment, container, false);
        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");
        StudentCount = getArguments().getString("StudentCount");
        // Shown at every page start and dismissed on finish or error; it cannot be cancelled, so
        // only those callbacks close it.
        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری صفحه…");
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);
        // Spinner for the SOAP call, shown in onPreExecute and dismissed in onPostExecute.
        progDialog2 = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDialog2.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt2 = new SpannableString("در حال افزایش اعتبار...");
        ProgressTxt2.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDialog2.setMessage(ProgressTxt2);
        progDialog2.setIndeterminate(false);
        progDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog2.setCancelable(false);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        final LinearLayout mainContent = (LinearLayout) view.findViewById(R.id.mainContent);
        // Background height follows a fixed ratio of the screen width; for a width of 1080, 1080 /
        // 0.5833333 is about 1851.4, rounded to 1851.
        int width1 = (int) Math.round(width / 0.5833333);
        Glide.with(this).asBitmap().load(R.mipmap.background).apply(new RequestOptions().override(width, width1)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                Drawable drawable = new BitmapDrawable(getResources(), resource);
                mainContent.setBackground(drawable);
            }
        });
        final ImageView topBorder = (ImageView) view.findViewById(R.id.top_border);
        // Top border height as a fraction of the width; for 1080 pixels this gives 1080 / 13.85167
        // ≈ 77.97, rounded to 78.
        int h1 = (int) Math.round(width / 13.85167);
        Glide.with(this).load(R.drawable.containertop).apply(new RequestOptions().override(width, h1)).into(topBorder);
        // Turns the logo half a turn about its centre every 3000 ms and repeats without end at a
        // constant speed.
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView logo = (ImageView) view.findViewById(R.id.flower);
        logo.startAnimation(rotate);
        TextView paymentTitle = (TextView) view.findViewById(R.id.paymentTitle);
        paymentTitle.setTypeface(iransans);
        TextView txtTitle = (TextView) view.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransans);
        ImageButton imgBtn = (ImageButton) view.findViewById(R.id.btnReturn);
        // Pops only when an entry exists, so a tap with an empty back stack does nothing.
        imgBtn.setOnClickListener(v -> {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
                getActivity().getSupportFragmentManager().popBackStack();
        });
        // A literal "0" is appended right after the cost string, so a PaymentCost of "1500" is
        // sent as "15000".
        String url = "http://payments.sample-school.example?PaymentCost=" + getArguments().getString("PaymentCost") + "0&PaymentID=0";
        mWebView = (AdvancedWebView) view.findViewById(R.id.webview);
        mWebView.setDesktopMode(false);
        mWebView.setMixedContentAllowed(true);
        // Listener callbacks begin once this is set, which is why the progress dialogs have to
        // exist before this point.
        mWebView.setListener(getActivity(), this);
        mWebView.loadUrl(url, true);
        return view;
    }

    /**
     * Shows the message in a long custom toast near the bottom of the screen, using the app's
     * font.
     */
    private void MessageBox(String msg) {
        LayoutInflater li = getLayoutInflater();
        View layout = li.inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(msg);
        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // Skips showing the dialog while the fragment is being removed, for example after a pop
        // from onPageFinished.
        if (!isRemoving())
            progDailog.show();
    }

    @Override
    public void onPageFinished(String url) {
        if (progDailog != null && progDailog.isShowing())
            progDailog.dismiss();
        try {
            // Waits 500 ms on the callback's thread before checking the URL; an interrupt is
            // caught below and skips the URL handling.
            Thread.sleep(500);
            // Lower-casing and trimming makes the comparison with the result URL ignore case and
            // surrounding spaces.
            url = url.toLowerCase().trim();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && url.equals("http://payments.sample-school.example/payment.aspx")) {
                mWebView.evaluateJavascript("(function() { return (document.getElementById('PaymentRefID').innerHTML); })();", html -> {
                    // evaluateJavascript returns a JSON-encoded string, so the quotes are stripped
                    // before testing whether any text is left.
                    if (!TextUtils.isEmpty(html.replace("\"", "").trim())) {
                        new AddUserStudent(html).execute();
                        isSuccess = true;
                    } else
                        isSuccess = false;
                });
                // Relies on the first callback having already set isSuccess, so the label is only
                // shown when the reference ID was empty.
                mWebView.evaluateJavascript("(function() { return (document.getElementById('PaymentLable').innerHTML); })();", (String html) -> {
                    if (!isSuccess) {
                        MessageBox(html.replace("\"", "").trim());
                        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
                            getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // Before KitKat, evaluateJavascript is not available, so the page is not read; the
                // code simply pops up to two back stack entries, checking the count before each
                // pop.
                if (url.equals("http://payments.sample-school.example/payment.aspx")) {
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
                        getActivity().getSupportFragmentManager().popBackStack();

                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
                        getActivity().getSupportFragmentManager().popBackStack();
                }
            }


        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // Only closes the loading spinner; the page stays open and no message is shown.
        if (progDailog != null && progDailog.isShowing())
            progDailog.dismiss();
    }

    /**
     * Left empty: downloads and external links are ignored.
     */
    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
    }

    @Override
    public void onExternalPageRequest(String url) {
    }

    /**
     * Registers the paid student with the SOAP service on a background thread, then reports the
     * result on the UI thread.
     */
    private class AddUserStudent extends AsyncTask<String, Void, Void> {
        String htmlResult;

        AddUserStudent(String hResult) {
            // Strips quotes and spaces so the transaction ID can be placed straight into the
            // success message.
            htmlResult = hResult.replace("\"", "").trim();
        }

        @Override
        protected Void doInBackground(String... params) {
            final String NAMESPACE = "http://sample-school.example/";
            final String URL = "http://sample-school.example/webservice/kinderws.asmx";
            final String METHOD_NAME = "AddKindergartenStudent";
            final String SOAP_ACTION = "http://sample-school.example/AddKindergartenStudent";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            // The kindergarten ID comes from the private preferences file; if the key is missing,
            // null is sent.
            SharedPreferences prefs = getActivity().getSharedPreferences("managerApplication", Context.MODE_PRIVATE);

            PropertyInfo DescriptionParam = new PropertyInfo();
            DescriptionParam.setName("KindergartenID");
            DescriptionParam.setValue(prefs.getString("idKindergarten", null));
            request.addProperty(DescriptionParam);

            PropertyInfo StudentIDParam = new PropertyInfo();
            StudentIDParam.setName("NewStudent");
            StudentIDParam.setValue(StudentCount);
            request.addProperty(StudentIDParam);

            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            // The role is always sent as the fixed value "6".
            UserRoleParam.setValue("6");
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // The dotNet flag makes ksoap2 format the request the way ASP.NET web services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE(URL);
            try {
                se.call(SOAP_ACTION, envelope);
                // Assumes the service returns a simple value; any other response type throws and
                // lands in the catch below.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                SavePaymentResult = response.toString();
            } catch (final Exception e1) {
                // On failure SavePaymentResult keeps its previous value, which is null if no
                // earlier call succeeded, so onPostExecute shows the connection message.
                e1.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progDialog2 != null && progDialog2.isShowing())
                progDialog2.dismiss();
            // Success is judged only by a non-empty service result, not by its content.
            if (!TextUtils.isEmpty(SavePaymentResult)) {
                Button paymentBtn = (Button) getActivity().findViewById(R.id.btnAddNewStudent);
                // Writes the service result onto a button found in the host activity's layout, not
                // in this fragment's view.
                paymentBtn.setText(SavePaymentResult);
                final Dialog dialog = new Dialog(getActivity());
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_dialog_payment);
                TextView text;
                text = (TextView) dialog.findViewById(R.id.txt_content);
                TextView text2 = (TextView) dialog.findViewById(R.id.txt_title);
                text.setTypeface(iransansfa);
                text2.setTypeface(iransans);
                // Builds the thank-you text around the transaction ID read from the payment page.
                text.setText("با تشکر. پرداخت شما طی شماره تراکنش " + htmlResult + " با موفقیت انجام شد و شارژ دانش آموز جدید به حساب شما افزوده شد.");
                text2.setText("پرداخت با موفقیت انجام شد");
                ImageButton retryBtn = (ImageButton) dialog.findViewById(R.id.btn_close);
                retryBtn.setOnClickListener(v -> {
                    if (dialog.isShowing())
                        dialog.dismiss();
                });
                // The dialog is only shown if the fragment is not being removed, but the back
                // stack is popped after it either way.
                if (!isRemoving())
                    dialog.show();
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
                    getActivity().getSupportFragmentManager().popBackStack();
            } else
                MessageBox("ارتباط شما با اینترنت قطع شده است");
        }

        @Override
        protected void onPreExecute() {
            // Skips the spinner while the fragment is being removed; onPostExecute checks
            // isShowing before dismissing it.
            if (!isRemoving())
                progDialog2.show();
        }
    }
}
