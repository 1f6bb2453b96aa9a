/*
 * Shows a student list for the kindergarten and academic year saved in shared preferences.
 * onCreateView builds the decorated screen, sizes its images to the display width, and then either
 * starts RetrieveList or, with no active network, shows a retry dialog. RetrieveList sends a SOAP
 * request on a background thread and stores the raw reply in ItemsResult. On the UI thread it
 * parses that reply as a JSON array and adds one inflated row per element to RptItems. An empty
 * reply produces a toast, and an empty array reveals noResult.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class RptStudentKindergarten extends Fragment {
	/**
	 * Written by doInBackground and read by onPostExecute, which AsyncTask runs after it; null or
	 * empty means the call failed or returned nothing.
	 */
	private String ItemsResult;
	/**
	 * Built once per view creation; onPreExecute shows it and onPostExecute dismisses it.
	 */
	private ProgressDialog progDailog;
	Typeface iransans;
	/**
	 * Used for row contents, while iransans styles headings, labels and dialogs.
	 */
	Typeface iransansfa;
	/**
	 * Rows are only appended here; nothing in this class clears earlier rows.
	 */
	private LinearLayout RptItems;
	/**
	 * Hidden once rows are added and shown for an empty array; left untouched when the reply is
	 * empty or not valid JSON.
	 */
	TextView noResult;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		View view=inflater.inflate(R.layout.fragment_rpt_student_kindergarten, container, false);

		iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
		iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");
		progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
		// Together with setCancelable(false) below, neither back nor an outside touch closes the
		// spinner, so only onPostExecute removes it.
		progDailog.setCanceledOnTouchOutside(false);
		Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
		SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
		// The span runs from 0 to the full length, so every character of the message uses byekan.
		ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		progDailog.setMessage(ProgressTxt);
		progDailog.setIndeterminate(false);
		progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDailog.setCancelable(false);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int width = dm.widthPixels ;

		final LinearLayout mainContent = (LinearLayout) view.findViewById(R.id.mainContent);
		// The background keeps a fixed aspect ratio from the width, e.g. a width of 1080 gives
		// 1080 / 0.5833333 ≈ 1851.43, rounded to 1851 pixels.
		int height = (int) Math.round(width / 0.5833333);

		// Glide decodes the bitmap at the override size off the main thread, and the target sets
		// it as mainContent's background only when it is ready.
		Glide.with(this)
				.asBitmap()
				.load(R.mipmap.background)
				.apply(new RequestOptions().override(width,height))
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
						BitmapDrawable background = new BitmapDrawable(getResources(), resource);
						mainContent.setBackground(background);
					}
				});



		ImageView topBorder = (ImageView) view.findViewById(R.id.top_border);

		// Same scaling for the top border strip, e.g. 1080 / 13.85167 ≈ 77.97, rounded to 78
		// pixels.
		int borderHeight = (int) Math.round(width / 13.85167);

		Glide.with(this)
				.load(R.drawable.containertop)
				.apply(new RequestOptions().override(width,borderHeight))
				.into(topBorder);

		RptItems= (LinearLayout) view.findViewById(R.id.reportItems);

		noResult= (TextView) view.findViewById(R.id.noResult);
		noResult.setTypeface(iransans);

		TextView lblNameFamily= (TextView) view.findViewById(R.id.lblNameFamily);
		TextView lblPaymentDate= (TextView) view.findViewById(R.id.lblPaymentDate);
		TextView lblPaymentCost= (TextView)view.findViewById(R.id.lblPaymentCost);
		lblNameFamily.setTypeface(iransans);
		lblPaymentDate.setTypeface(iransans);
		lblPaymentCost.setTypeface(iransans);

		// Turns about the image centre from 0 to 180 degrees every 3 seconds at constant speed;
		// under the default repeat mode each cycle restarts from 0.
		RotateAnimation rotate = new RotateAnimation(0,180, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
		rotate.setDuration(3000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());

		ImageView flower=(ImageView) view.findViewById(R.id.flower);
		flower.startAnimation(rotate);

		TextView titleTxt=(TextView) view.findViewById(R.id.titleTxt);
		titleTxt.setTypeface(iransans);

		TextView reportTitle=(TextView) view.findViewById(R.id.reportTitle);
		reportTitle.setTypeface(iransans);

		ImageButton imgBtn = (ImageButton) view.findViewById(R.id.btnReturn);
		imgBtn.setOnClickListener(
				view1 -> {
					// Pops only when there is a back stack entry; otherwise the button does
					// nothing.
					if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
						getActivity().getSupportFragmentManager().popBackStack();
					}
				});

		// Connectivity is checked on the device's active network before any request; when
		// it fails, a non-cancelable retry dialog is shown instead of loading.
		if (internetConnectionAvailable(5)) {
			new RetrieveList().execute();
		}else{
			final Dialog dialog = new Dialog(getActivity());
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_dialog);

			final TextView txtContent=(TextView) dialog.findViewById(R.id.txt_content);
			final TextView txtTitle=(TextView) dialog.findViewById(R.id.txt_title);
			txtContent.setTypeface(iransans);
			txtTitle.setTypeface(iransans);

			Button retryBtn =(Button) dialog.findViewById(R.id.btn_refresh);
			retryBtn.setTypeface(iransans);
			retryBtn.setOnClickListener(
					view1 -> {
						// The dialog stays open until a retry finds a network, so a
						// failed retry leaves the user on the same dialog.
						if(internetConnectionAvailable(5)){
							new RetrieveList().execute();
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});

			// Skips showing the dialog while the fragment is being removed.
			if(!isRemoving()){
				dialog.show();}
		}
		return view;
	}

	// Checks connectivity by the device's active network, without waiting (timeOut is unused)
	public boolean internetConnectionAvailable(int timeOut) {
		NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/**
	 * Shows a custom-layout toast, used when the service reply is null or empty.
	 */
	private void MessageBox() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast,
				(ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setTypeface(iransans);
		text.setText("ارتباط شما با اینترنت قطع شده است");
		Toast toast = new Toast(getActivity().getBaseContext());
		// Anchored to the bottom, raised 100 pixels.
		toast.setGravity(Gravity.BOTTOM, 0, 100);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}



	/**
	 * One-shot task: onPreExecute shows the spinner, doInBackground performs the blocking SOAP
	 * call, and onPostExecute fills the list; each run needs a new instance.
	 */
	private class RetrieveList extends AsyncTask<String, Void, Void> {
		/**
		 * Taken when the task is constructed, while the fragment is attached, so the background
		 * thread can read preferences without calling getActivity().
		 */
		final Context context = getActivity().getApplicationContext();

		@Override
		protected Void doInBackground(String... strings) {
			// Cleared first so a reply left over from an earlier run can't be shown if this call
			// fails.
			ItemsResult = null;
			String RETRIEVELIST_SOAP_ACTION = "http://schoolapi.example/SelectStudentAcademicYear";
			String NAMESPACE = "http://schoolapi.example/";
			String METHOD_NAME ="SelectStudentAcademicYear" ;
			String URL = "https://schoolapi.example/webservice/kinderws.asmx";

			final String CLIENT_PREFS = "managerApplication";
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			// Both IDs come from these preferences and default to null when absent.
			SharedPreferences prefs = context.getSharedPreferences(CLIENT_PREFS, Context.MODE_PRIVATE);

			PropertyInfo KindenGardenIDParam = new PropertyInfo();
			KindenGardenIDParam.setName("KindenGardenID");
			KindenGardenIDParam.setValue(prefs.getString("idKindergarten",null));
			request.addProperty(KindenGardenIDParam);

			PropertyInfo AcademicYearIDParam = new PropertyInfo();
			AcademicYearIDParam.setName("AcademicYearID");
			AcademicYearIDParam.setValue(prefs.getString("idAcademic",null));
			request.addProperty(AcademicYearIDParam);

			PropertyInfo UserRoleParam = new PropertyInfo();
			UserRoleParam.setName("RoleID");
			// The role is a constant string, independent of the stored preferences.
			UserRoleParam.setValue("6");
			request.addProperty(UserRoleParam);

			PropertyInfo SecurityParam = new PropertyInfo();
			SecurityParam.setName("Security");
			SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
			request.addProperty(SecurityParam);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// SOAP 1.1 with ksoap2's dotNet flag, the encoding ASMX services expect for named
			// parameters.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transportSE = new HttpTransportSE(URL);
			try {
				transportSE.call(RETRIEVELIST_SOAP_ACTION, envelope);
				// The reply is expected to be a single primitive holding a JSON array; any
				// failure, including a cast error, leaves ItemsResult null and is only
				// logged.
				SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
				ItemsResult=response.toString();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// After detachment, getLayoutInflater and the views would be unusable, so the result
			// is dropped.
			if (!isAdded())
				return;
			if(progDailog != null && progDailog.isShowing()){
				progDailog.dismiss();
			}
			// isEmpty treats both null and "" as a failed call.
			if(!TextUtils.isEmpty(ItemsResult)) {
				try {
					JSONArray jArray = new JSONArray(ItemsResult);
					if(jArray.length()>0) {

						for(int i=0;i<jArray.length();i++){
							JSONObject json_data = jArray.getJSONObject(i);
                            // Inflated without a parent, so addView gives each row default
                            // LinearLayout params.
                            View child=getLayoutInflater().inflate(R.layout.custom_report_item, null);
                            TextView lblNameFamily= (TextView)child.findViewById(R.id.lblNameFamily);
                            TextView lblPaymentDate= (TextView)child.findViewById(R.id.lblPaymentDate);
                            TextView lblPaymentCost= (TextView)child.findViewById(R.id.lblPaymentCost);
                            lblNameFamily.setTypeface(iransansfa);
                            lblPaymentCost.setTypeface(iransansfa);
                            lblPaymentDate.setTypeface(iransansfa);

                            // getString throws JSONException when a key is missing, which ends the
                            // loop at that element.
                            lblNameFamily.setText(json_data.getString("NameFamily"));
                            lblPaymentCost.setText(json_data.getString("CodeMelli"));
                            lblPaymentDate.setText(json_data.getString("Mobile"));

							RptItems.addView(child);
						}

                        noResult.setVisibility(View.GONE);
					}else{
                        noResult.setVisibility(View.VISIBLE);
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}

			}else{

				MessageBox();

			}

		}

		@Override
		protected void onPreExecute() {
			// Mirrors the removal check in onCreateView so the spinner isn't shown for a fragment
			// on its way out.
			if(!isRemoving()){
				progDailog.show();}

		}
	}

}
