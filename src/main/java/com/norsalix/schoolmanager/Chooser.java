/*
 * Runs one SOAP list call in the background and shows its rows as a tappable list in a dialog. The
 * constructor fixes the endpoint, method, parameter name, title, bundle key, screen factory and
 * Label for one menu entry. doInBackground stores the reply string in chooserResult, and
 * onPostExecute parses it as a JSON array, adding one row per element. Tapping a row puts that
 * row's "ID" into a new fragment's arguments under bundleKey, closes the dialog and opens the
 * fragment through main.open.
 */
package com.norsalix.schoolmanager;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.util.function.Supplier;

/**
 * A chooser of the main menu: lists the school's rows of the year (classes, teachers) in a dialog, as Login lists
 * the manager's schools; a tap opens the screen for that row, its ID in the Bundle.
 */
class Chooser extends AsyncTask<String, Void, Void>
{
    /**
     * Turns one JSON row into the text it shows; a JSONException from it stops the whole list, so
     * no dialog appears.
     */
    interface Label
    {
        String of(JSONObject row) throws JSONException;
    }

    private final MainActivity main;
    private final String url, namespace, method, kindergartenParam, title, bundleKey;
    private final Supplier<Fragment> screen;
    private final Label label;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it; it stays
     * null when the call fails.
     */
    private String chooserResult;

    Chooser(MainActivity main, String url, String namespace, String method, String kindergartenParam,
            String title, String bundleKey, Supplier<Fragment> screen, Label label)
    {
        this.main = main;
        this.url = url;
        this.namespace = namespace;
        this.method = method;
        this.kindergartenParam = kindergartenParam;
        this.title = title;
        this.bundleKey = bundleKey;
        this.screen = screen;
        this.label = label;
    }

    @Override
    protected Void doInBackground(String... params)
    {
        SoapObject request = new SoapObject(namespace, method);
        SharedPreferences prefs = main.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);
        PropertyInfo KindergartenIDParam = new PropertyInfo();
        // The school ID's parameter name is passed in per chooser, since it differs between
        // service methods.
        KindergartenIDParam.setName(kindergartenParam);
        KindergartenIDParam.setValue(prefs.getString("idKindergarten", null));
        request.addProperty(KindergartenIDParam);
        PropertyInfo AcademicYearIDParam = new PropertyInfo();
        AcademicYearIDParam.setName("AcademicYearID");
        AcademicYearIDParam.setValue(prefs.getString("idAcademic", null));
        request.addProperty(AcademicYearIDParam);
        PropertyInfo RoleIDParam = new PropertyInfo();
        RoleIDParam.setName("RoleID");
        RoleIDParam.setValue("6");
        request.addProperty(RoleIDParam);
        PropertyInfo SecurityParam = new PropertyInfo();
        SecurityParam.setName("Security");
        SecurityParam.setValue("YOUR_SECURITY_KEY");
        request.addProperty(SecurityParam);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE se = new HttpTransportSE(url);

        try
        {
            // The SOAPAction is namespace and method joined with no separator, so namespace must
            // carry any trailing separator itself.
            se.call(namespace + method, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            chooserResult = response.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        // A failed call or an empty reply shows no dialog and no message.
        if (TextUtils.isEmpty(chooserResult))
            return;
        try
        {
            JSONArray jArray = new JSONArray(chooserResult);

            final Dialog dialog = new Dialog(main);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog_kindergarten);

            TextView txtTitle = (TextView) dialog.findViewById(R.id.txt_title);
            txtTitle.setText(title);
            txtTitle.setTypeface(main.iransans);

            dialog.findViewById(R.id.btn_close).setOnClickListener(v -> dialog.dismiss());

            LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.kinergartens);
            for (int i = 0; i < jArray.length(); i++)
            {
                final JSONObject json_data = jArray.getJSONObject(i);
                // Inflated without a parent, so the row gets no layout params from the list it is
                // added to.
                View child = main.getLayoutInflater().inflate(R.layout.custom_kindergarten_item, null);
                TextView txt = (TextView) child.findViewById(R.id.kindergartenTitle);
                txt.setTypeface(main.iransansfa, Typeface.BOLD);
                txt.setText(label.of(json_data));

                // Read before the listener is made, so each row's click handler holds its own ID.
                final String rowID = json_data.getString("ID");
                child.setOnClickListener(view -> {
                    Bundle bundle = new Bundle();
                    bundle.putString(bundleKey, rowID);
                    // The factory is called on each tap, so every opening gets a new fragment
                    // instance.
                    Fragment fragment = screen.get();
                    fragment.setArguments(bundle);
                    dialog.dismiss();
                    main.open(fragment);
                });
                linearLayout.addView(child);
            }

            // The dialog is not shown once the activity is finishing.
            if (!main.isFinishing())
                dialog.show();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
