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
 * The main menu's class chooser: lists the school's classes (SelectAllClass) in a dialog, as Login lists the
 * manager's schools; a tap opens that class in EditClassroom.
 */
class ClassroomChooser extends AsyncTask<String, Void, Void>
{
    private final MainActivity main;
    private String classroomResult;

    ClassroomChooser(MainActivity main)
    {
        this.main = main;
    }

    @Override
    protected Void doInBackground(String... params)
    {
        SoapObject request = new SoapObject("http://schoolapp.example/", "SelectAllClass");
        SharedPreferences prefs = main.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);
        PropertyInfo KindergartenIDParam = new PropertyInfo();
        KindergartenIDParam.setName("kindergartenID");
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

        HttpTransportSE se = new HttpTransportSE("https://schoolapp.example/webservice/service.asmx");

        try
        {
            se.call("http://schoolapp.example/SelectAllClass", envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            classroomResult = response.toString();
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
        if (TextUtils.isEmpty(classroomResult))
            return;
        try
        {
            JSONArray jArray = new JSONArray(classroomResult);

            final Dialog dialog = new Dialog(main);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog_kindergarten);

            TextView title = (TextView) dialog.findViewById(R.id.txt_title);
            title.setText("لطفاً کلاس مورد نظر را انتخاب کنید");
            title.setTypeface(main.iransans);

            dialog.findViewById(R.id.btn_close).setOnClickListener(v -> dialog.dismiss());

            LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.kinergartens);
            for (int i = 0; i < jArray.length(); i++)
            {
                final JSONObject json_data = jArray.getJSONObject(i);
                View child = main.getLayoutInflater().inflate(R.layout.custom_kindergarten_item, null);
                TextView txt = (TextView) child.findViewById(R.id.kindergartenTitle);
                txt.setTypeface(main.iransansfa, Typeface.BOLD);
                txt.setText(json_data.getString("ClassName") + " (" + json_data.getString("AgeGroup") + ")");

                final String classID = json_data.getString("ID");
                child.setOnClickListener(view -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("ClassID", classID);
                    EditClassroom editClassroom = new EditClassroom();
                    editClassroom.setArguments(bundle);
                    dialog.dismiss();
                    main.open(editClassroom);
                });
                linearLayout.addView(child);
            }

            if (!main.isFinishing())
                dialog.show();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
