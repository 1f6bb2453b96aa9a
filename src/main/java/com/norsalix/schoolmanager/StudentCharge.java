/*
 * A fragment shows the price of charging for a number of students and lets the user adjust the
 * count and go on to payment. On creation it styles the views and loads background images sized
 * from the screen width. If a network is active, it fetches the unit price through a SOAP call on
 * a background task; otherwise it shows a blocking retry dialog. The fetched price is kept in the
 * StudentCost field, and the plus and minus handlers multiply it by the count in studentCount to
 * refresh txtCost. The pay button hands the total and the count, as strings, to a Payment fragment
 * that replaces this one.
 */
package com.norsalix.schoolmanager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.text.NumberFormat;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class StudentCharge extends Fragment {
    private ProgressDialog progDailog;
    Typeface iransans, iransansfa;
    private EditText studentCount;
    private TextView txtCost;
    /**
     * Raw response text of the price call, written by the background task and read in
     * onPostExecute. It stays null until a call succeeds, and a later failed call leaves the
     * earlier value in place.
     */
    private String chargeResult;
    /**
     * Unit price per student as a whole number; the int field shares its name with the nested task
     * class, and Java tells them apart by context.
     */
    private int StudentCost;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_studentcharge, container, false);

        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");
        // Starts at zero, so pressing plus or minus before the price arrives shows a cost of 0.
        StudentCost = 0;

        // Built once here, shown by the task's onPreExecute and dismissed in onPostExecute; it is
        // not cancelable, so the user cannot close it mid-request.
        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height;
        final LinearLayout mainContent = (LinearLayout) view.findViewById(R.id.mainContent);
        // Keeps the background's aspect ratio from the screen width: a width of 1080 gives 1080 /
        // 0.5833333 ≈ 1851.4, rounded to 1851 pixels.
        int mainImgHeight = (int)Math.round(width / 0.5833333);
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width, mainImgHeight))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                        mainContent.setBackground(background);
                    }
                });
        ImageView topBorder = view.findViewById(R.id.top_border);
        // The top border height follows the same rule: 1080 / 13.85167 ≈ 77.97, rounded to 78
        // pixels.
        height = (int) Math.round(width / 13.85167);
        Glide
                .with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions().override(width, height))
                .into(topBorder);

        // Rotates half a turn about the image's centre every 3 seconds at constant speed,
        // repeating forever.
        RotateAnimation rotate = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView flowerImg = view.findViewById(R.id.flower);
        flowerImg.startAnimation(rotate);

        TextView newchargeTitle = view.findViewById(R.id.newchargeTitle);
        newchargeTitle.setTypeface(iransans);
        TextView newchargeContent = view.findViewById(R.id.newchargeContent);
        newchargeContent.setTypeface(iransans);
        txtCost = view.findViewById(R.id.txtCost);
        txtCost.setTypeface(iransansfa, Typeface.BOLD);
        studentCount = view.findViewById(R.id.studentCountTxt);
        studentCount.setTypeface(iransansfa);

        ImageButton plus = view.findViewById(R.id.StudentPlus);
        // Parses the count from the text field, writes count + 1 back, then parses the new text
        // again to compute the total. With a count of 3 and a price of 25000, the field becomes 4
        // and txtCost shows "100,000" followed by the currency word; Locale.US gives the comma
        // grouping.
        plus.setOnClickListener(view13 -> {
            studentCount.setText(String.valueOf(Integer.parseInt(studentCount.getText().toString()) + 1));
            Double cost = StudentCost * Double.parseDouble(studentCount.getText().toString());
            NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
            txtCost.setText(nf.format(cost) + " " + "تومان");
        });

        ImageButton minus = view.findViewById(R.id.StudentMinus);
        // Decrements only while the count is above 1, so this button never takes it below 1. The
        // total is refreshed even when the count did not change.
        minus.setOnClickListener(view13 -> {
            if (Integer.parseInt(studentCount.getText().toString()) > 1)
                studentCount.setText(String.valueOf(Integer.parseInt(studentCount.getText().toString()) - 1));
            Double cost = StudentCost * Double.parseDouble(studentCount.getText().toString());
            NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
            txtCost.setText(nf.format(cost) + " " + "تومان");
        });

        Button PaymentStudent = view.findViewById(R.id.PaymentStudent);
        PaymentStudent.setTypeface(iransans);
        PaymentStudent.setOnClickListener(view14 -> {
            // The argument is passed, but the check looks only at the active network.
            if (internetConnectionAvailable(5)) {
                Bundle bundle = new Bundle();
                // The total is computed in integer arithmetic, so 25000 × 4 becomes "100000". It
                // is passed as a string, together with the count, under the keys Payment reads.
                bundle.putString("PaymentCost", String.valueOf(StudentCost * Integer.parseInt(studentCount.getText().toString())));
                bundle.putString("StudentCount", studentCount.getText().toString());

                Payment payment = new Payment();
                payment.setArguments(bundle);

                FragmentManager fragManager = getActivity().getSupportFragmentManager();

                FragmentTransaction fragTransaction = fragManager.beginTransaction();

                fragTransaction.setCustomAnimations(R.anim.left_to_right, R.anim.right_to_left);
                fragTransaction.replace(R.id.maincontent, payment, payment.getTag());

                // Adding to the back stack lets back navigation from Payment return to this
                // screen.
                fragTransaction.addToBackStack(null);
                fragTransaction.commit();
            } else {
                MessageBox();
            }
        });

        TextView txtTitle = (TextView) view.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransans);

        ImageButton imgBtn = (ImageButton) view.findViewById(R.id.btnReturn);
        imgBtn.setOnClickListener(view12 -> {
            // Pops only when the back stack has entries, so on a root screen the button does
            // nothing.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
                getActivity().getSupportFragmentManager().popBackStack();
        });

        // The price is fetched once per view creation. Without a network, a non-cancelable dialog
        // with a refresh button takes the place of the request.
        if (internetConnectionAvailable(5)) {
            (new StudentCharge.StudentCost()).execute();
        } else {
            final Dialog dialog = new Dialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);
            TextView content = dialog.findViewById(R.id.txt_content);
            TextView title = dialog.findViewById(R.id.txt_title);
            content.setTypeface(iransans);
            title.setTypeface(iransans);

            Button btn_refresh = dialog.findViewById(R.id.btn_refresh);
            btn_refresh.setTypeface(iransans);
            // Starts the task and closes the dialog only when a network is active; otherwise the
            // dialog stays open and nothing else happens.
            btn_refresh.setOnClickListener(v -> {
                if (internetConnectionAvailable(5)) {
                    (new StudentCost()).execute();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            // Does not show the dialog while the fragment is being removed.
            if (!isRemoving()) {
                dialog.show();
            }
        }

        return view;
    }

    /**
     * Runs the SOAP call off the main thread and passes its result through the shared chargeResult
     * field. onPreExecute and onPostExecute run on the main thread and handle the progress dialog
     * and the views.
     */
    private class StudentCost extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            SoapObject request = new SoapObject("http://appserver.example/", "GetPriceStudent");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 format the request the way an ASMX (.NET) service expects.
            envelope.dotNet = true;

            envelope.setOutputSoapObject(request);
            HttpTransportSE httpTransport = new HttpTransportSE("https://appserver.example/webservice/service.asmx");

            try {
                httpTransport.call("http://appserver.example/GetPriceStudent", envelope);
                // Expects a primitive response. Any failure, including a failed cast, is caught
                // and printed and leaves chargeResult unchanged, so onPostExecute shows the
                // message if it is still empty.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                chargeResult = response.toString();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            if (!isRemoving()) {
                progDailog.show();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // Stops before touching views or the activity once the fragment is detached; in that
            // case the progress dialog is left as it is.
            if (!isAdded())
                return;
            if (progDailog != null && progDailog.isShowing()) {
                progDailog.dismiss();
            }
            // A non-empty result resets the count to 1, stores the unit price and displays it
            // formatted, for example "25000" as "25,000" plus the currency word. A null or empty
            // result shows the connection toast instead.
            if (!TextUtils.isEmpty(chargeResult)) {
                studentCount.setText("1");
                StudentCost = Integer.parseInt(chargeResult);

                NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
                txtCost.setText(nf.format(Double.parseDouble(chargeResult)) + " " + "تومان");
            } else {
                MessageBox();
            }
        }
    }

    // Checks connectivity by the device's active network; timeOut is no longer used.
    public boolean internetConnectionAvailable(int timeOut) {
        // Reports only whether a network is active and connected; it does not prove the web
        // service is reachable.
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Shows a long toast with the connection-lost text, using a custom layout placed 100 pixels
     * above the bottom. It is used both when payment is tapped without a network and when the
     * price fetch returns nothing.
     */
    private void MessageBox() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id));

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText("ارتباط شما با اینترنت قطع شده است");

        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
