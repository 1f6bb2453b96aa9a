/*
 * Shows one messaging screen for the person named in the fragment arguments and sends new messages
 * to the messages web service. For a "Single" conversation, onCreateView starts GetMessageList,
 * which fetches the history as a JSON array and draws each entry as a bubble. GetMessageList and
 * SendMessage both call CallMessageService off the main thread, store the reply in a field and
 * handle it in onPostExecute only while the fragment is still added. After a successful send the
 * list is reloaded, or for a group the host's counters are refreshed; without a network a retry
 * dialog appears instead.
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
import android.widget.EditText;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

// The conversation with one teacher or clerk ("Single"), or one message to a group of them ("Group")
public class PersonMessage extends Fragment
{

    /**
     * progDailog1 covers loading the list and progDailog2 sending; the user cannot cancel either,
     * so each is dismissed only by its task's onPostExecute.
     */
    private ProgressDialog progDailog1, progDailog2;
    /**
     * Written by the background half of a task and read in onPostExecute; null or empty means the
     * service call failed.
     */
    private String MessageListResult;
    private String SendMessageResult;
    Typeface iransans;
    Typeface iransansfa;
    private LinearLayout MessageItems;
    private TextView noResult;
    private EditText messageText;
    private String UserID, UserName, UserRoleID, UserType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_person_message, container, false);

        // The fragment must be created with a Bundle holding these four keys; a missing UserType
        // makes the equals calls below throw.
        UserID = getArguments().getString("UserID");
        UserName = getArguments().getString("UserName");
        UserRoleID = getArguments().getString("UserRoleID");
        UserType = getArguments().getString("UserType");

        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");

        progDailog1 = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        progDailog1.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری پیام ها...");
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0 , ProgressTxt.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog1.setMessage(ProgressTxt);
        progDailog1.setIndeterminate(false);
        progDailog1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog1.setCancelable(false);

        progDailog2 = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        progDailog2.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt2 = new SpannableString("در حال ارسال پیام...");
        ProgressTxt2.setSpan(new CustomTypefaceSpan("", byekan), 0 , ProgressTxt2.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog2.setMessage(ProgressTxt2);
        progDailog2.setIndeterminate(false);
        progDailog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog2.setCancelable(false);

        MessageItems = (LinearLayout) view.findViewById(R.id.MessageItems);

        TextView txtTitle = (TextView) view.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransansfa, Typeface.BOLD);
        txtTitle.setText("پیام ها - " + UserName);

        //Prepare background image
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Both images are decoded at the screen width so they are not loaded larger than shown.
        final int width = dm.widthPixels;

        final LinearLayout mainContent = (LinearLayout) view.findViewById(R.id.mainContent);

        // The height follows the width by a fixed ratio: a 1080-pixel-wide screen gives round(1080
        // / 0.5833333) = 1851.
        int height = (int) Math.round(width / 0.5833333);

        // Glide's into() takes an ImageView or a Target, so a Target is used to set the decoded
        // bitmap as the layout's background.
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width,height))
                .into(new SimpleTarget<Bitmap>()
                {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition)
                    {
                        BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                        mainContent.setBackground(background);
                    }
                });

        ImageView topBorder = (ImageView) view.findViewById(R.id.top_border);
        // Same scheme for the top border: a 1080-pixel width gives round(1080 / 13.85167) = 78
        // pixels high.
        height = (int) Math.round(width / 13.85167);
        Glide.with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions().override(width,height))
                .into(topBorder);

        // Turns the flower 0 to 180 degrees about its own centre every 3 seconds, at constant
        // speed, without end.
        final RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount (Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator ());

        ImageView flower = (ImageView) view.findViewById(R.id.flower);
        flower.startAnimation(rotate);

        noResult = (TextView) view.findViewById(R.id.noResult);
        noResult.setTypeface(iransans);

        messageText = (EditText) view.findViewById(R.id.messageText);
        messageText.setTypeface(iransansfa);

        final ImageButton imgBtn = (ImageButton) view.findViewById(R.id.btnReturn);
        // Goes back only when there is a back stack entry, which MainActivity.open adds for each
        // screen it opens.
        imgBtn.setOnClickListener(backView -> {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0){
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        final Button btnSend = (Button) view.findViewById(R.id.btnSendMessage);
        btnSend.setTypeface(iransans);
        btnSend.setOnClickListener(sendView -> {
            // Empty or whitespace-only text is refused, yet the text is sent untrimmed; when
            // offline the dialog gets load false, so retrying only closes it and Send must be
            // pressed again.
            if (TextUtils.isEmpty(messageText.getText().toString().trim()))
                MessageBox("لطفاً ابتدا متن پیام را وارد کنید");
            else if (internetConnectionAvailable(5))
                new SendMessage(messageText.getText().toString()).execute();
            else
                ShowOfflineDialog(false);
        });

        // A group message has no history
        if (UserType.equals("Single"))
        {
            // Offline at start, the dialog's retry loads the list once the network is back.
            if (internetConnectionAvailable(5))
                new GetMessageList().execute();
            else
                ShowOfflineDialog(true);
        }

        return view;
    }

    /**
     * A modal retry dialog that neither touch nor Back dismisses; Retry closes it only while a
     * network is connected, first reloading the list when load is true, and does nothing while
     * offline.
     */
    private void ShowOfflineDialog(final boolean load)
    {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);

        TextView contentText = (TextView) dialog.findViewById(R.id.txt_content);
        TextView titleText = (TextView) dialog.findViewById(R.id.txt_title);

        contentText.setTypeface(iransans);
        titleText.setTypeface(iransans);

        final Button retryBtn = (Button) dialog.findViewById(R.id.btn_refresh);
        retryBtn.setTypeface(iransans);
        retryBtn.setOnClickListener(view1 -> {
            if(internetConnectionAvailable(5)) {
                if (load)
                    new GetMessageList().execute();
                if(dialog.isShowing())
                    dialog.dismiss();
            }
        });
        // Not shown when the fragment is already being removed.
        if (!PersonMessage.this.isRemoving())
            dialog.show();
    }

    /**
     * True when the system reports an active, connected network; this checks the link only, not
     * whether the service answers.
     */
    public boolean internetConnectionAvailable(int timeOut) {
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    private void MessageBox(String msg){

        LayoutInflater inflater = getLayoutInflater();
        // Inflates the custom toast layout so the message uses the app font; the toast sits at the
        // bottom, 100 pixels up, for the long duration.
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id));

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setTypeface(iransans);

        text.setText(msg);
        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    // Calls one method of the messages web service with the manager and this person, and returns its answer
    private String CallMessageService(Context context, String methodName, String... extraParams)
    {
        final String NAMESPACE = "http://kinders.example/";
        final String URL = "https://kinders.example/webservice/kinderws.asmx";

        final SoapObject request = new SoapObject(NAMESPACE, methodName);

        SharedPreferences prefs = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);

        // Parameters go out in a fixed order: ManagerID from preferences, this person's UserID and
        // UserRoleID, the extra pairs, then RoleID "6" and Security.
        final PropertyInfo ManagerIDParam = new PropertyInfo();
        ManagerIDParam.setName("ManagerID");
        ManagerIDParam.setValue(prefs.getString("idManager",null));
        request.addProperty(ManagerIDParam);

        final PropertyInfo UserIDParam = new PropertyInfo();
        UserIDParam.setName("UserID");
        UserIDParam.setValue(UserID);
        request.addProperty(UserIDParam);

        final PropertyInfo UserRoleIDParam = new PropertyInfo();
        UserRoleIDParam.setName("UserRoleID");
        UserRoleIDParam.setValue(UserRoleID);
        request.addProperty(UserRoleIDParam);

        // extraParams are name and value pairs: ("UserType", "Single", "Text", "Hi") adds
        // UserType=Single at i=0 and Text=Hi at i=2, then stops at i=4; an odd trailing name is
        // dropped.
        for (int i = 0; i + 1 < extraParams.length; i += 2)
        {
            final PropertyInfo extraParam = new PropertyInfo();
            extraParam.setName(extraParams[i]);
            extraParam.setValue(extraParams[i + 1]);
            request.addProperty(extraParam);
        }

        final PropertyInfo UserRoleParam = new PropertyInfo();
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

        final HttpTransportSE se = new HttpTransportSE(URL);

        try
        {
            // Any exception, whether network, SOAP fault or a reply that is not a plain value,
            // ends in null, which both tasks treat as a lost connection.
            se.call(NAMESPACE + methodName, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            return response.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    private class GetMessageList extends AsyncTask<String, Void, Void>
    {
        /**
         * Captured when the task is created on the main thread, so the background call does not
         * need the fragment to stay attached.
         */
        final Context context = getActivity().getApplicationContext();

        @Override
        protected Void doInBackground(String... params)
        {
            MessageListResult = CallMessageService(context, "SelectPersonMessage");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The user may have gone back while the call ran; without this check the view and
            // activity calls below would act on a detached fragment.
            if (!isAdded())
                return;
            if(progDailog1 != null && progDailog1.isShowing())
                progDailog1.dismiss();

            // Cleared first so a reload after sending replaces the list instead of appending to
            // it.
            MessageItems.removeAllViews();
            try {
                if (!TextUtils.isEmpty(MessageListResult)) {

                    JSONArray jArray = new JSONArray(MessageListResult);

                    for (int i = 0; i < jArray.length(); i++) {

                        final JSONObject json_data = jArray.getJSONObject(i);
                        // FromManager "1" marks the manager's own message, which gets the manager
                        // bubble and the label for the user; any other value gets the person's
                        // bubble and name.
                        boolean fromManager = json_data.getString("FromManager").equals("1");

                        final View child = getLayoutInflater().inflate(R.layout.custom_person_message, null);
                        child.setBackgroundResource(fromManager ? R.drawable.message_manager : R.drawable.message_person);

                        TextView messageSender = (TextView) child.findViewById(R.id.messageSender);
                        messageSender.setTypeface(iransansfa, Typeface.BOLD);
                        messageSender.setText(fromManager ? "شما" : UserName);

                        TextView messageBody = (TextView) child.findViewById(R.id.messageBody);
                        messageBody.setTypeface(iransansfa);
                        messageBody.setText(json_data.getString("Text"));

                        TextView messageDate = (TextView) child.findViewById(R.id.messageDate);
                        messageDate.setTypeface(iransansfa);
                        messageDate.setText(json_data.getString("Date"));

                        MessageItems.addView(child);
                    }
                    // The empty-result label changes only when a reply parsed; after a failed call
                    // it stays as it was.
                    noResult.setVisibility(jArray.length() > 0 ? View.GONE : View.VISIBLE);

                    // The person's messages are read now: the unread counter follows the web service
                    ((MainActivity) getActivity()).RefreshContent();
                } else
                    MessageBox("ارتباط شما با اینترنت قطع شده است");
            }
            catch (JSONException e)
            {
                // A row missing Text, Date or FromManager stops the loop; rows already added stay,
                // and noResult and the counters are not updated.
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute()
        {
            if (!PersonMessage.this.isRemoving())
                progDailog1.show();
        }
    }

    private class SendMessage extends AsyncTask<String, Void, Void>
    {
        final Context context = getActivity().getApplicationContext();

        /**
         * The message as it was when Send was pressed, so later edits to the field do not change
         * what is sent.
         */
        String Text;

        SendMessage(String text)
        {
            Text = text;
        }

        @Override
        protected void onPreExecute()
        {
            // Cleared so an OK from an earlier send cannot be taken as this send's answer.
            SendMessageResult = null;
            if (!PersonMessage.this.isRemoving())
                progDailog2.show();
        }

        @Override
        protected Void doInBackground(String... params)
        {
            // Adds UserType and Text to the common parameters.
            SendMessageResult = CallMessageService(context, "AddPersonMessage", "UserType", UserType, "Text", Text);
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if (!isAdded())
                return;
            if(progDailog2 != null && progDailog2.isShowing())
                progDailog2.dismiss();

            // Only the exact reply "OK" counts as sent; then the field is cleared and, for a
            // single person, the list reload refreshes the host's counters once it succeeds, while
            // a group send refreshes them directly, so the host must be MainActivity.
            if (TextUtils.isEmpty(SendMessageResult))
                MessageBox("ارتباط شما با اینترنت قطع شده است");
            else if (SendMessageResult.equals("OK"))
            {
                messageText.setText("");
                MessageBox("پیام شما با موفقیت ارسال شد");
                if (UserType.equals("Single"))
                    new GetMessageList().execute();
                else
                    ((MainActivity) getActivity()).RefreshContent();
            }
        }
    }
}
