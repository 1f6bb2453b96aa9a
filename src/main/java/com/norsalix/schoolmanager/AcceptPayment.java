/*
 * Loads a list of payment reports from a SOAP web service, shows one row per payment, and lets the
 * user confirm or reject each one. onCreateView sets up fonts, three progress dialogs and sized
 * background images, then starts PaymentInfo if a network is connected, or shows a retry dialog if
 * not. PaymentInfo fetches a JSON array as text, and its onPostExecute inflates a row per entry
 * with info, accept and deny buttons. Accept and deny open a question dialog that starts
 * AcceptUserPayment or CancelUserPayment with the row's ID, and an OK reply starts a fresh
 * PaymentInfo to redraw the list. The tasks share the fragment's result strings, dialogs and
 * typefaces: results are written in doInBackground and read in onPostExecute, and the views used
 * are created in onCreateView before any task starts.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.text.NumberFormat;
import java.util.Locale;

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
 * The inner task classes read and write the fields below. They touch views only in onPreExecute
 * and onPostExecute, which run on the main thread, while the SOAP calls run in doInBackground.
 */
public class AcceptPayment extends Fragment
{
    /**
     * Raw reply of the list call, expected to be JSON array text. It is reset to null at the start
     * of every PaymentInfo run, so a failed call reads as null rather than as the previous list.
     */
    private String PaymentListResult;
    /**
     * Raw reply of the CancelPayment call; only the exact text OK is treated as success.
     */
    private String CancelResult;
    /**
     * Raw reply of the ConfirmPayment call; like CancelResult, only the exact text OK counts as
     * success.
     */
    private String AcceptResult;
    /**
     * Container that receives one inflated row per payment; it is cleared before each successful
     * rebuild.
     */
    private LinearLayout PaymentItems;
    /**
     * Loaded once in onCreateView and reused by every row, dialog and toast, so the tasks rely on
     * onCreateView having run first.
     */
    Typeface iransans, iransansfa;
    /**
     * Notice shown only when the service returns an empty array, and hidden once rows have been
     * added.
     */
    TextView noResult;
    /**
     * Spinner for the list load; progDailog2 serves AcceptUserPayment and progDailog3 serves
     * CancelUserPayment, so each task shows and dismisses only its own dialog.
     */
    private ProgressDialog progDailog;
    private ProgressDialog progDailog2;
    private ProgressDialog progDailog3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        final View view =  inflater.inflate(R.layout.fragment_accept_payment, container, false);

        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");

        // The dialog is neither cancelable nor closed by an outside touch, so it stays up until
        // the owning task's onPostExecute dismisses it. The same setup is repeated for the other
        // two dialogs.
        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        // The message is wrapped in a span so it renders in the byekan face rather than the
        // dialog's default font; the span covers the whole text, from 0 to its length.
        SpannableString ProgressTxt = new SpannableString("در حال بررسی اطلاعات...");
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        progDailog2 = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog2.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt2 = new SpannableString("در حال تأیید پرداخت...");
        ProgressTxt2.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog2.setMessage(ProgressTxt2);
        progDailog2.setIndeterminate(false);
        progDailog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog2.setCancelable(false);

        progDailog3 = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog3.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt3 = new SpannableString("در حال ویرایش وضعیت پرداخت...");
        ProgressTxt3.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt3.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog3.setMessage(ProgressTxt3);
        progDailog3.setIndeterminate(false);
        progDailog3.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog3.setCancelable(false);

        // The screen width in pixels sets the decode size of both images below.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;

        final LinearLayout mainContent = (LinearLayout) view.findViewById(R.id.mainContent);
        // Height is derived from width, so on a 1080 px screen 1080 / 0.5833333 ≈ 1851.4, which
        // rounds to 1851. The bitmap is then requested at 1080 × 1851 instead of its full resource
        // size.
        int MainHeight = (int) Math.round(width /0.5833333);
        // Glide loads the bitmap off the main thread and calls onResourceReady on the main thread,
        // where it is wrapped as a drawable and set as the layout background.
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width, MainHeight))
                .into(new SimpleTarget<Bitmap>()
                {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition)
                    {
                        BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                        mainContent.setBackground(background);
                    }
                });

        ImageView top_border = (ImageView) view.findViewById(R.id.top_border);
        // Sized the same way as the background: on a 1080 px screen, 1080 / 13.85167 ≈ 77.97,
        // which rounds to a border 78 px tall.
        int BorderHeight = (int) Math.round(width / 13.85167);
        Glide.with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions().override(width, BorderHeight))
                .into(top_border);

        // The pivot is the view's own centre (0.5, 0.5). The image turns from 0 to 180 degrees
        // over 3000 ms at constant speed, and each repeat restarts from 0, with no end.
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView flower = (ImageView) view.findViewById(R.id.flower);
        flower.startAnimation(rotate);

        TextView txtTitle = (TextView) view.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransans);

        noResult = (TextView) view.findViewById(R.id.noResult);
        noResult.setTypeface(iransans);

        TextView paymentTitle = (TextView) view.findViewById(R.id.paymentTitle);
        paymentTitle.setTypeface(iransans);

        PaymentItems =  (LinearLayout) view.findViewById(R.id.PaymentItems);

        ImageButton imgBtn = (ImageButton) view.findViewById(R.id.btnReturn);
        imgBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The back stack is popped only when it holds an entry; with an empty back stack
                // the click does nothing.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
                {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        // The list is fetched only when an active network reports connected; otherwise a blocking
        // retry dialog takes its place.
        if (internetConnectionAvailable(5))
        {
            new PaymentInfo().execute();
        }
        else
        {
            // Back and outside touches cannot cancel this dialog, so the only way out is the retry
            // button finding a connection.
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
            retryBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Retry checks the connection again; while still offline nothing happens and
                    // the dialog stays up for another attempt.
                    if (internetConnectionAvailable(5))
                    {
                        // execute() runs onPreExecute at once on this thread, so the load spinner
                        // appears before this dialog is dismissed.
                        new PaymentInfo().execute();

                        if (dialog.isShowing())
                        {
                            dialog.dismiss();
                        }
                    }
                }
            });

            // The dialog is not shown once the fragment is being removed from its activity.
            if (!isRemoving())
            {
                dialog.show();
            }
        }

        return view;
    }

    /**
     * Asks ConnectivityManager for the active network. Returns false when there is none (null) or
     * when it exists but is not yet connected.
     */
    public boolean internetConnectionAvailable(int timeOut)
    {
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Shows a message as a long toast. It uses the custom_toast layout with the iransans face and
     * sits at the bottom, offset 100 px upward. All three tasks use it for both success and
     * failure notices.
     */
    private void MessageBox(String message)
    {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(message);

        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Loads the payment list: the SOAP call runs in doInBackground, then onPostExecute rebuilds
     * PaymentItems. It is started from onCreateView, from the retry button, and after a successful
     * confirm or cancel.
     */
    private class PaymentInfo extends AsyncTask<String, Void, Void>
    {
        /**
         * The application context is taken when the task object is created on the main thread, so
         * the background work does not call getActivity(), which returns null once the fragment is
         * detached.
         */
        final Context context = getActivity().getApplicationContext();

        @Override
        protected Void doInBackground(String... strings)
        {
            // Cleared first, so that if the call below throws, the field stays null and
            // onPostExecute reports failure instead of redrawing an older list.
            PaymentListResult = null;
            SoapObject request = new SoapObject("http://schoolservice.example/", "SelectPaymentReport");
            // Kindergarten and academic-year IDs are read from the managerApplication preferences;
            // a missing key sends null for that parameter.
            SharedPreferences settings = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);
            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(settings.getString("idKindergarten", null));
            request.addProperty(KindergartenIDParam);
            PropertyInfo AcademicIDParam = new PropertyInfo();
            AcademicIDParam.setName("AcademicyearID");
            AcademicIDParam.setValue(settings.getString("idAcademic", null));
            request.addProperty(AcademicIDParam);
            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            // RoleID "6" and the Security value are constants sent with every request in this
            // class and in the two tasks below.
            UserRoleParam.setValue("6");
            request.addProperty(UserRoleParam);
            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("YOUR_SECURITY_KEY");
            request.addProperty(SecurityParam);
            // Builds a SOAP 1.1 envelope; dotNet = true makes ksoap2 serialize parameters in the
            // form ASP.NET .asmx services expect.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE("https://schoolservice.example/webservice/service.asmx");

            try
            {
                // Blocking network call, allowed here because doInBackground runs off the main
                // thread; the SOAPAction is the namespace followed by the method name.
                se.call("http://schoolservice.example/SelectPaymentReport", envelope);
                // The reply must be a single primitive holding the JSON text. Any other shape
                // throws ClassCastException, and the catch below then leaves the result null, the
                // same as a network error.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                PaymentListResult = response.toString();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            // Returns early if the fragment is no longer attached, because building rows needs
            // getLayoutInflater() and getActivity().
            if (!isAdded())
                return;
            if (progDailog != null)
            {
                if (progDailog.isShowing())
                {
                    progDailog.dismiss();
                }
            }

            // TextUtils.isEmpty covers both null (the call failed) and empty text; both go to the
            // message in the else branch.
            if (!TextUtils.isEmpty(PaymentListResult))
            {
                try
                {
                    // Parsing happens before removeAllViews, so malformed JSON throws here and
                    // leaves the rows already on screen untouched.
                    JSONArray jArray = new JSONArray(PaymentListResult);
                    // Clearing the container keeps rows from doubling when the list reloads after
                    // a confirm or cancel.
                    PaymentItems.removeAllViews();

                    if (jArray.length()> 0)
                    {
                        for (int i = 0; i < jArray.length(); i++)
                        {
                            // Declared final so each click listener below captures its own row's
                            // object. Description and ID are first read inside the listeners, only
                            // when a button is clicked, and Price and RefID are read again there
                            // for the prompts.
                            final JSONObject json_data = jArray.getJSONObject(i);

                            //inflate a view you've created xml for
                            View financialView = getLayoutInflater().inflate(R.layout.custom_financial_accept, null);

                            TextView financialTitle = (TextView) financialView.findViewById(R.id.financialTitle);
                            // Each entry must carry Title, Price, PaymentReson, RefID and
                            // DateArrives; a missing key throws JSONException and ends the loop at
                            // this row.
                            financialTitle.setText(json_data.getString("Title"));
                            financialTitle.setTypeface(iransansfa, Typeface.BOLD);
                            TextView lbl1 = (TextView) financialView.findViewById(R.id.lbl1);
                            lbl1.setTypeface(iransans);
                            TextView lbl2 = (TextView) financialView.findViewById(R.id.lbl2);
                            lbl2.setTypeface(iransans);
                            TextView lbl3 = (TextView) financialView.findViewById(R.id.lbl3);
                            lbl3.setTypeface(iransans);
                            TextView lbl4 = (TextView) financialView.findViewById(R.id.lbl4);
                            lbl4.setTypeface(iransans);
                            TextView financialCost = (TextView) financialView.findViewById(R.id.financialCost);
                            // Price arrives as text, is parsed as a double and formatted with US
                            // grouping. For example "1500000" becomes 1,500,000 and "1234.5"
                            // becomes 1,234.5, followed by a fixed unit label.
                            financialCost.setText(NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(json_data.getString("Price"))) + " تومان");
                            financialCost.setTypeface(iransansfa);
                            TextView financialReason = (TextView) financialView.findViewById(R.id.financialReason);

                            // Maps the PaymentReson code to one of three fixed labels. "0" and "1"
                            // each have their own label; every other value, including empty text,
                            // gets the default label.
                            switch (json_data.getString("PaymentReson"))
                            {
                                case "0":
                                    financialReason.setText("شهریه");
                                    break;
                                case "1":
                                    financialReason.setText("متفرقه");
                                    break;
                                default:
                                    financialReason.setText("حقوق");
                                    break;
                            }

                            financialReason.setTypeface(iransans);
                            TextView financialCondition = (TextView) financialView.findViewById(R.id.financialCondition);
                            // Shows the row's RefID, which the accept and deny prompts also quote.
                            financialCondition.setText(json_data.getString("RefID"));
                            financialCondition.setTypeface(iransansfa);
                            TextView financialDateArrives = (TextView) financialView.findViewById(R.id.financialDateArrives);
                            financialDateArrives.setText(json_data.getString("DateArrives"));
                            financialDateArrives.setTypeface(iransansfa);
                            // Info button: opens a dialog with the row's Description and Title.
                            // This dialog keeps the default cancelable behaviour, so back also
                            // closes it, unlike the retry dialog.
                            ImageButton btn = (ImageButton) financialView.findViewById(R.id.financialInfo);
                            btn.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    try
                                    {
                                        final Dialog dialog = new Dialog(getActivity());
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.custom_dialog_payment);
                                        TextView contentText = (TextView) dialog.findViewById(R.id.txt_content);
                                        TextView titleText = (TextView) dialog.findViewById(R.id.txt_title);
                                        contentText.setTypeface(iransans);
                                        titleText.setTypeface(iransans);
                                        // A missing Description or Title key throws JSONException
                                        // before show(), so no dialog appears and the error is
                                        // only printed.
                                        contentText.setText(json_data.getString("Description"));
                                        titleText.setText(json_data.getString("Title"));
                                        ImageButton dialogButton = (ImageButton) dialog.findViewById(R.id.btn_close);
                                        // if button is clicked, close the custom dialog
                                        dialogButton.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                if (dialog.isShowing())
                                                {
                                                    dialog.dismiss();
                                                }
                                            }
                                        });

                                        // As with the retry dialog, the dialog is not shown while
                                        // the fragment is being removed.
                                        if (!isRemoving())
                                        {
                                            dialog.show();
                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // Accept button: opens a question dialog quoting the formatted price
                            // and RefID, whose confirming button starts AcceptUserPayment for this
                            // row.
                            ImageButton financialAccept = (ImageButton) financialView.findViewById(R.id.financialAccept);
                            financialAccept.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    try
                                    {
                                        final Dialog dialog = new Dialog(getActivity());
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.custom_dialog_question);
                                        TextView contentText = (TextView) dialog.findViewById(R.id.txt_content);
                                        TextView titleText = (TextView) dialog.findViewById(R.id.txt_title);
                                        contentText.setTypeface(iransansfa);
                                        titleText.setTypeface(iransans);
                                        // Price and RefID are read again here rather than reused
                                        // from the row's text views, so the prompt always reflects
                                        // json_data.
                                        contentText.setText("آیا مبلغ " + NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(json_data.getString("Price"))) + " تومان به شماره پیگیری " + json_data.getString("RefID") + " دریافت کرده اید؟");
                                        titleText.setText("تأیید پرداخت والدین");
                                        Button acceptBtn = (Button) dialog.findViewById(R.id.acceptBtn);
                                        acceptBtn.setTypeface(iransans);
                                        acceptBtn.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                try
                                                {
                                                    // ID is read at click time. If the key is missing,
                                                    // JSONException skips both the task and the dismiss,
                                                    // leaving the dialog open.
                                                    new AcceptUserPayment(json_data.getString("ID")).execute();

                                                    if (dialog.isShowing())
                                                    {
                                                        dialog.dismiss();
                                                    }
                                                }
                                                catch (JSONException e)
                                                {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        // The cancel button and the close icon only dismiss the
                                        // dialog; no request is sent.
                                        Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
                                        cancelBtn.setTypeface(iransans);
                                        cancelBtn.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                if (dialog.isShowing())
                                                {
                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                                        ImageButton dialogButton = (ImageButton) dialog.findViewById(R.id.btn_close);
                                        // if button is clicked, close the custom dialog
                                        dialogButton.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                if (dialog.isShowing())
                                                {
                                                    dialog.dismiss();
                                                }
                                            }
                                        });

                                        if (!isRemoving())
                                        {
                                            dialog.show();
                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // Deny button: uses the same question layout and flow as accept, but
                            // its confirming button starts CancelUserPayment instead.
                            ImageButton financialDeny = (ImageButton) financialView.findViewById(R.id.financialDeny);
                            financialDeny.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    try
                                    {
                                        final Dialog dialog = new Dialog(getActivity());
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.custom_dialog_question);
                                        TextView contentText = (TextView) dialog.findViewById(R.id.txt_content);
                                        TextView titleText = (TextView) dialog.findViewById(R.id.txt_title);
                                        contentText.setTypeface(iransansfa);
                                        titleText.setTypeface(iransans);
                                        // The prompt quotes the same formatted price and RefID as
                                        // the accept prompt; only the question wording and title
                                        // differ.
                                        contentText.setText("آیا مبلغ " + NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(json_data.getString("Price"))) + " تومان به شماره پیگیری " + json_data.getString("RefID") + " به حساب شما واریز نشده است؟");
                                        titleText.setText("عدم تأیید پرداخت والدین");
                                        Button acceptBtn = (Button) dialog.findViewById(R.id.acceptBtn);
                                        acceptBtn.setTypeface(iransans);
                                        acceptBtn.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                try
                                                {
                                                    // Starts the cancel task for this row's ID; an OK
                                                    // reply reloads the list, as a confirmation does.
                                                    new CancelUserPayment(json_data.getString("ID")).execute();

                                                    if (dialog.isShowing())
                                                    {
                                                        dialog.dismiss();
                                                    }
                                                }
                                                catch (JSONException e)
                                                {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        // As in the accept dialog, these two buttons only close
                                        // the prompt.
                                        Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
                                        cancelBtn.setTypeface(iransans);
                                        cancelBtn.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                if (dialog.isShowing())
                                                {
                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                                        ImageButton dialogButton = (ImageButton) dialog.findViewById(R.id.btn_close);
                                        // if button is clicked, close the custom dialog
                                        dialogButton.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                if (dialog.isShowing())
                                                {
                                                    dialog.dismiss();
                                                }
                                            }
                                        });

                                        if (!isRemoving())
                                        {
                                            dialog.show();
                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            //insert into main view
                            PaymentItems.addView(financialView);
                        }
                        // Reached only when every row was built. If a key is missing partway
                        // through, the catch is entered with the earlier rows already added and
                        // this notice left as it was.
                        noResult.setVisibility(View.GONE);
                    }
                    else
                    {
                        // An empty array has already cleared the old rows above, so only this
                        // notice remains.
                        noResult.setVisibility(View.VISIBLE);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // A null or empty result, from an exception or an empty reply, is reported with
                // the same fixed message the other two tasks use.
                MessageBox("ارتباط شما با اینترنت قطع شده است");
            }
        }

        @Override
        protected void onPreExecute()
        {
            // Runs on the main thread inside execute(), before the background work. The spinner is
            // skipped while the fragment is being removed, and onPostExecute then finds it not
            // showing.
            if (!isRemoving())
            {
                progDailog.show();
            }
        }
    }

    /**
     * Confirms one payment. It keeps the payment ID given at construction; on an OK reply it shows
     * a success toast and starts a fresh PaymentInfo so the list reflects the change.
     */
    private class AcceptUserPayment extends AsyncTask<String, Void, Void>
    {
        /**
         * Captured on the main thread at construction for the same reason as in PaymentInfo.
         */
        final Context context = getActivity().getApplicationContext();

        String PaymentID;

        AcceptUserPayment(String ID)
        {
            PaymentID = ID;
        }

        @Override
        protected Void doInBackground(String... strings)
        {
            // Reset so that a thrown call leaves null, which onPostExecute reports as a failure.
            AcceptResult = null;
            SoapObject request = new SoapObject("http://schoolservice.example/", "ConfirmPayment");
            SharedPreferences settings = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);
            PropertyInfo UserIDParam = new PropertyInfo();
            UserIDParam.setName("UserID");
            // Unlike the list call, this request identifies the user through the idManager
            // preference, which is null if absent.
            UserIDParam.setValue(settings.getString("idManager", null));
            request.addProperty(UserIDParam);
            PropertyInfo PaymentIDParam = new PropertyInfo();
            PaymentIDParam.setName("PaymentID");
            PaymentIDParam.setValue(PaymentID);
            request.addProperty(PaymentIDParam);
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
            HttpTransportSE se = new HttpTransportSE("https://schoolservice.example/webservice/service.asmx");

            try
            {
                se.call("http://schoolservice.example/ConfirmPayment", envelope);
                // As with the list call, a non-primitive reply throws ClassCastException and
                // leaves AcceptResult null.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                AcceptResult = response.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            // Returns before touching views or toasts if the fragment has been detached during the
            // call.
            if (!isAdded())
                return;
            if (progDailog2 != null)
            {
                if (progDailog2.isShowing())
                {
                    progDailog2.dismiss();
                }
            }

            if (!TextUtils.isEmpty(AcceptResult))
            {
                // Only the exact, case-sensitive reply OK counts as success. Any other non-empty
                // reply just closes the spinner, with no message and no reload.
                if (AcceptResult.equals("OK"))
                {
                    MessageBox("پرداخت با موفقیت تأیید شد");
                    // The reload shows progDailog, so the list spinner replaces the confirm
                    // spinner until the refreshed rows are drawn.
                    new PaymentInfo().execute();
                }
            }
            else
            {
                MessageBox("ارتباط شما با اینترنت قطع شده است");
            }
        }

        @Override
        protected void onPreExecute()
        {
            if (!isRemoving())
            {
                // The spinner is shown only if the fragment is not being removed; onPostExecute
                // dismisses it only when it is showing.
                progDailog2.show();
            }
        }
    }

    /**
     * Rejects one payment. Unlike AcceptUserPayment it reads no preferences and keeps no context;
     * it sends only the payment ID, the role and the Security value.
     */
    private class CancelUserPayment extends AsyncTask<String, Void, Void>
    {
        String PaymID;

        CancelUserPayment(String ID)
        {
            PaymID = ID;
        }

        @Override
        protected Void doInBackground(String... strings)
        {
            // Reset so that a failed call leaves null and onPostExecute shows the error message
            // rather than acting on a previous reply.
            CancelResult = null;
            SoapObject request = new SoapObject("http://schoolservice.example/", "CancelPayment");
            PropertyInfo PaymentIDParam = new PropertyInfo();
            PaymentIDParam.setName("PaymentID");
            PaymentIDParam.setValue(PaymID);
            request.addProperty(PaymentIDParam);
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
            HttpTransportSE se = new HttpTransportSE("https://schoolservice.example/webservice/service.asmx");

            try
            {
                se.call("http://schoolservice.example/CancelPayment", envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                // The reply text is kept as it is; onPostExecute compares it with OK.
                CancelResult = response.toString();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            // Same early return as the other tasks when the fragment is no longer attached.
            if (!isAdded())
                return;
            if (progDailog3 != null)
            {
                if (progDailog3.isShowing())
                {
                    progDailog3.dismiss();
                }
            }

            if (!TextUtils.isEmpty(CancelResult))
            {
                // Success requires the exact text OK; other non-empty replies close the spinner
                // silently.
                if (CancelResult.equals("OK"))
                {
                    MessageBox("وضعیت پرداخت با موفقیت ویرایش شد");
                    // Reloads the list so the cancelled payment's new state is fetched from the
                    // service.
                    new PaymentInfo().execute();
                }
            }
            else
            {
                MessageBox("ارتباط شما با اینترنت قطع شده است");
            }
        }

        @Override
        protected void onPreExecute()
        {
            if (!isRemoving())
            {
                // Shows the cancel spinner, which is dismissed in onPostExecute once the reply is
                // in.
                progDailog3.show();
            }
        }
    }
}
