/*
 * Shows an edit screen for one weekly class-schedule entry, loads its current values from a SOAP
 * web service, and lets the user change or delete the entry. onCreateView builds the views and
 * three progress dialogs, fills the weekday spinner, then starts WeekEventInfo when a network is
 * active, or shows a retry dialog otherwise. WeekEventInfo fills the hour fields, selects the
 * weekday and builds the teacher-class spinner, and the spinners' listeners keep WeekID and
 * teacherClassID in step with what is selected. EditWeekEventInfo and DeleteWeekEvent send those
 * values back; each task writes its reply into a shared result field that its onPostExecute then
 * reads on the UI thread.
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
import android.text.format.Time;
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
import com.mohamadamin.persianmaterialdatetimepicker.time.RadialPickerLayout;
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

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
 * Fragment that also receives the time picker's callback; onTimeSet writes into whichever hour
 * field timeType names.
 */
public class EditWeekEvent extends Fragment implements TimePickerDialog.OnTimeSetListener
{
	/**
	 * One progress dialog per task: progDailog for loading, progDailog2 for editing, progDailog3
	 * for deleting; each task shows its own in onPreExecute and dismisses it in onPostExecute.
	 */
	private ProgressDialog progDailog,progDailog2,progDailog3;
	Typeface iransans,iransansfa;
	private Spinner spinner_weekdaysList,spinner_teacherClassList;
	/**
	 * WeekEventID identifies the entry in all three service calls; WeekID and teacherClassID are
	 * set only by the spinner listeners; the three Result fields are written on a background
	 * thread and read in onPostExecute, where null means the call failed.
	 */
	private String WeekID,WeekEventID,WeekEventResult,teacherClassID,EditEventResult,DeleteEventResult;
	/**
	 * 1 while the start-hour picker is open, 2 while the end-hour picker is open; read by
	 * onTimeSet.
	 */
	private int timeType;
	
	/**
	 * Backs the teacher-class spinner; it stays null until WeekEventInfo succeeds, and until then
	 * that spinner has no adapter, so its listener cannot run.
	 */
	private ArrayList<HashMap<String, String>> TeacherClassItems;
	private EditText text_FromHour,text_ToHour;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_weekevent,container, false);
        
        iransans = Typeface.createFromAsset(getActivity().getAssets(),"fonts/iransans.ttf");
		iransansfa = Typeface.createFromAsset(getActivity().getAssets(),"fonts/iransansfa.ttf");
		
		// The entry id comes from the argument stored under the key TeacherClassID; getArguments()
		// must be non-null here, so the fragment has to be created with a bundle.
		WeekEventID = getArguments().getString("TeacherClassID");
		
		// ------------ Progress Dialog ---------------------------
	    progDailog = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
	    // Neither touch nor back closes these dialogs, so each stays up until the matching task's
	    // onPostExecute dismisses it.
	    progDailog.setCanceledOnTouchOutside(false);
	    
	    Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(),"fonts/byekan.ttf");
	    String ProgressMsg = "در حال بارگذاری اطلاعات...";
		SpannableString ProgressTxt = new  SpannableString(ProgressMsg); 
		// The span covers the whole message, so the dialog text renders in the byekan font.
		ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
	    progDailog.setMessage(ProgressTxt);
	    progDailog.setIndeterminate(false);
	    progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    progDailog.setCancelable(false);
	    
	    progDailog2 = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
	    progDailog2.setCanceledOnTouchOutside(false);
	    String ProgressMsg2 = "در حال ویرایش برنامه کلاسی...";
		SpannableString ProgressTxt2 = new  SpannableString(ProgressMsg2); 
		ProgressTxt2.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
	    progDailog2.setMessage(ProgressTxt2);
	    progDailog2.setIndeterminate(false);
	    progDailog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    progDailog2.setCancelable(false);
	    
	    progDailog3 = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
	    progDailog3.setCanceledOnTouchOutside(false);
	    String ProgressMsg3 = "در حال حذف برنامه کلاسی...";
		SpannableString ProgressTxt3= new  SpannableString(ProgressMsg3); 
		ProgressTxt3.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt3.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
	    progDailog3.setMessage(ProgressTxt3);
	    progDailog3.setIndeterminate(false);
	    progDailog3.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    progDailog3.setCancelable(false);
	    
	    //font
  		TextView txtTitle=(TextView) view.findViewById(R.id.titleTxt);
  		txtTitle.setTypeface(iransansfa, Typeface.BOLD);

		// Screen Size
		DisplayMetrics dm = new DisplayMetrics();
		// Screen width in pixels sizes both background images below.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		
		//MAIN CONTENT
		final LinearLayout mainContent = (LinearLayout)view.findViewById(R.id.mainContent);    	
		// Height keeps a fixed ratio to the width; for a 1080 px wide screen, 1080 / 0.5833333
		// rounds to 1851 px.
		int height =(int)Math.round(width/(0.5833333));
		// Glide.with(this) ties the load to the fragment's lifecycle; the bitmap goes to a custom
		// target because the result becomes a LinearLayout background rather than filling an
		// ImageView.
		Glide.with(this).asBitmap().load(R.mipmap.background)
		.apply(new RequestOptions().override(width, height))
		.into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource,
					Transition<? super Bitmap> transition) {
				BitmapDrawable background = new BitmapDrawable(getResources(), resource);
				mainContent.setBackground(background);
			}
		});
		
		//TOP CONTAINER IMAGE
		ImageView topBorder = (ImageView) view.findViewById(R.id.top_border);
		// For a 1080 px wide screen, 1080 / 13.85167 rounds to a 78 px high strip.
		int height2 = (int)Math.round(width/(13.85167));
		Glide.with(this)
		.load(R.drawable.containertop)
		.apply(new RequestOptions()
		.override(width, height2))
		.into(topBorder);
		
		// FLOWER IMAGE
		RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);		
		// Half a turn around the image centre every 3000 ms, repeated forever at constant speed.
		rotate.setDuration(3000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());		
		ImageView flower = (ImageView) view.findViewById(R.id.flower);
		flower.startAnimation(rotate);
		
		spinner_weekdaysList = (Spinner) view.findViewById(R.id.spinner_weekdaysList);
        spinner_weekdaysList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,int position, long id) {
              // Positions 0 to 6 map directly to WeekID "0" to "6" in the order of WeekNames
              // below; the edit call sends this string as WeekDays.
              WeekID = String.valueOf(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) { }
        });
        
        spinner_teacherClassList = (Spinner) view.findViewById(R.id.spinner_teacherClassList);
        spinner_teacherClassList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,int position, long id) {
              // Reads the ID of the chosen row from TeacherClassItems, whose order matches the
              // adapter built in WeekEventInfo.
              teacherClassID = TeacherClassItems.get(position).get("ID");
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) { }
        });
        
		text_FromHour= (EditText)view.findViewById(R.id.text_FromHour);
	    text_ToHour= (EditText)view.findViewById(R.id.text_ToHour);
		text_FromHour.setTypeface(iransansfa);
		text_ToHour.setTypeface(iransansfa);
		
		text_FromHour.setOnClickListener(fromHourView -> {
			// Records which field the shared onTimeSet callback should fill.
			timeType = 1;
			PersianCalendar now = new PersianCalendar();
			// The picker opens at the current hour and minute in the device time zone, in 24-hour
			// mode.
			now.setTimeZone(TimeZone.getTimeZone(Time.getCurrentTimezone()));
			// Inside the lambda, this is the fragment itself, which is the OnTimeSetListener; the
			// picker is shown through the activity's platform fragment manager.
			TimePickerDialog tpd = TimePickerDialog.newInstance(this, now.get(PersianCalendar.HOUR_OF_DAY),now.get(PersianCalendar.MINUTE), true);
			tpd.show(getActivity().getFragmentManager(), "TimePickerDialog");
		});
		
		text_ToHour.setOnClickListener(toHourView -> {
			// Same as the start field, but timeType 2 routes the chosen time to text_ToHour.
			timeType = 2;
			PersianCalendar now = new PersianCalendar();
			now.setTimeZone(TimeZone.getTimeZone(Time.getCurrentTimezone()));
			TimePickerDialog tpd = TimePickerDialog.newInstance(this, now.get(PersianCalendar.HOUR_OF_DAY), now.get(PersianCalendar.MINUTE),true);
			tpd.show(getActivity().getFragmentManager(), "TimePickerDialog");
		});
		
		//TITLE 
		TextView EditTitle =(TextView) view.findViewById(R.id.EditTitle);
		EditTitle.setTypeface(iransans);
    	//Title Section - Return Button		
  		ImageButton imgBtn=(ImageButton)view.findViewById(R.id.btnReturn);	
  		
  		imgBtn.setOnClickListener(backView -> {
			// Pops only when an entry exists, so a fragment that was never added to the back stack
			// stays in place.
			if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
	
		//Buttons
		Button EditWeekEventBtn= (Button)view.findViewById(R.id.EditWeekEventBtn);
		Button DeleteWeekEventBtn= (Button)view.findViewById(R.id.DeleteWeekEventBtn);
		EditWeekEventBtn.setTypeface(iransans);
		DeleteWeekEventBtn.setTypeface(iransans);
		
		EditWeekEventBtn.setOnClickListener(editView -> {
			// Only the two hour fields are checked; the weekday and teacher class come from WeekID
			// and teacherClassID as the spinners last left them.
			if(!TextUtils.isEmpty(text_FromHour.getText().toString()) && !TextUtils.isEmpty(text_ToHour.getText().toString()))
			{   
				// The hour strings are captured in the task's constructor, so later edits to the
				// fields do not change this request.
				new EditWeekEventInfo(text_FromHour.getText().toString(),text_ToHour.getText().toString()).execute();   
			}else{
				MessageBox("لطفاً ابتدا اطلاعات را وارد کنید",Toast.LENGTH_SHORT);
			}
		});
		
		DeleteWeekEventBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
	    		// A new confirmation dialog is built on each tap, and only its three buttons can
	    		// close it.
	    		final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.custom_dialog_question);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				
				TextView contentText=(TextView)dialog.findViewById(R.id.txt_content);
				TextView titleText=(TextView)dialog.findViewById(R.id.txt_title);
				
				contentText.setTypeface(iransansfa, Typeface.BOLD);
				titleText.setTypeface(iransans);
				contentText.setText("آیا از حذف برنامه کلاسی مطمئن هستید؟\nدر صورت حذف برنامه کلاسی، می توانید مجدداً آن را ثبت نمایید!!");
				titleText.setText("آیا از حذف مطمئنید؟");
				
				ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.btn_close);
				closeBtn.setOnClickListener(v -> {
					if (dialog.isShowing()) dialog.dismiss();
				});
				
				Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
				cancelBtn.setTypeface(iransans);
				cancelBtn.setOnClickListener(v -> {
					if (dialog.isShowing()) dialog.dismiss();
				});
				
				Button AcceptBtn = (Button) dialog.findViewById(R.id.acceptBtn);
				AcceptBtn.setTypeface(iransans);
				
				AcceptBtn.setOnClickListener(v -> {
					
					// The task starts before this dialog closes; its own progress dialog appears
					// in onPreExecute.
					new DeleteWeekEvent().execute();

					if (dialog.isShowing()) dialog.dismiss();
					
				});
				
				// Skipped while the fragment is being removed, so no dialog opens for a fragment
				// on its way out.
				if(!isRemoving()){
				  dialog.show();
				}
			}    
		}); 
			
		//FILL SPINNER ITEMS
		ArrayList<HashMap<String, String>> weekNameItems = new ArrayList<HashMap<String,String>>();	
		// Order matters: the index in this array is the WeekID sent to the service and the index
		// that EnumWeekDays selects on load.
		String WeekNames[] = {"شنبه","یکشنبه","دوشنبه","سه شنبه","چهارشنبه","پنج شنبه","جمعه"};
		for(String weekName : WeekNames)
		{
			HashMap<String, String> weekname = new HashMap<String, String>();
			weekname.put("Title", weekName);
			// FillSpinnerItems parses this as the row's text size in sp.
			weekname.put("FontSize", "14");
			weekNameItems.add(weekname);
		}
		
		
		FillSpinnerItems spinnerItems1 = new FillSpinnerItems(weekNameItems);
		spinner_weekdaysList.setAdapter(spinnerItems1);
	    
		// The argument is passed, but the check only asks whether the active network reports
		// itself connected.
		if(internetConnectionAvailable(5))                                         
		{
			new WeekEventInfo().execute();
		}
		else{
			// Offline case: this dialog cannot be cancelled and closes only through a retry that
			// finds a network.
			Dialog dialog = new Dialog(getActivity());
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_dialog);
			
			TextView contentText=(TextView)dialog.findViewById(R.id.txt_content);
			TextView titleText=(TextView)dialog.findViewById(R.id.txt_title);
			
			contentText.setTypeface(iransans);
			titleText.setTypeface(iransans);
			
			Button retryBtn = (Button)dialog.findViewById(R.id.btn_refresh);
			retryBtn.setTypeface(iransans);
			retryBtn.setOnClickListener(v -> {
				// While still offline, a tap does nothing and the dialog stays open.
				if(internetConnectionAvailable(5))
				{
					new WeekEventInfo().execute();
					if(dialog.isShowing()) dialog.dismiss();
					
				}
			});
			
			if(!isRemoving()){ dialog.show(); }
		}
		
		return view;
	}
	
	/**
	 * Returns false when there is no active network and true only when it reports connected; it
	 * does not test whether the web service itself answers.
	 */
	public boolean internetConnectionAvailable(int timeOut) {
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
	
	private void MessageBox(String msg, int duration)
	{
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id));

		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setTypeface(iransans);
		text.setText(msg);
		Toast toast = new Toast(getActivity().getBaseContext());
		// Shown at the bottom of the screen, raised 100 px from the edge.
		toast.setGravity(Gravity.BOTTOM, 0, 100);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}
	
	//TIME PICKER
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		// timeType 1 fills the start field; any other value, including 0 before either field was
		// tapped, fills the end field. Numbers are joined as they are, so hour 9 and minute 5 give
		// "9:5".
		if(timeType == 1){
			text_FromHour.setText(hourOfDay+":"+minute);
		}else{
			text_ToHour.setText(hourOfDay+":"+minute);
		}
	}
		    
		//----------------------------------- Fill Spinner List Items
		private class FillSpinnerItems extends BaseAdapter 
		{
			/**
			 * Each row map needs Title and FontSize, because getView reads both; a missing
			 * FontSize makes Float.parseFloat throw.
			 */
			ArrayList<HashMap<String, String>> itms;
			private LayoutInflater mInflater;

			FillSpinnerItems(ArrayList<HashMap<String, String>> lstitems) 
			{
				itms = lstitems;
				// The inflater is taken from the activity when the adapter is built, so the
				// adapter must be constructed while the fragment is attached.
				mInflater = LayoutInflater.from(getActivity());
			}

			@Override
			public int getCount() {
				return itms.size();
			}

			@Override
			public Object getItem(int position) {
				// Returns the position rather than the row map; the selection listeners work from
				// the position directly.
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

				// Reuses a recycled row view and its tagged holder, inflating spinner_style only
				// when no view is supplied.
				if (v == null) 
				{
					v = mInflater.inflate(R.layout.spinner_style, null);
					
					holder = new ListContent();
					holder.name = (TextView) v.findViewById(R.id.textView1);
					v.setTag(holder);
				} else {
					holder = (ListContent) v.getTag();
				}
				
				// Font, size and text are set on every call because a recycled view may still
				// carry another row's values.
				holder.name.setTypeface(iransansfa, Typeface.BOLD);
				holder.name.setTextSize(Float.parseFloat(itms.get(position).get("FontSize")));
				holder.name.setText(itms.get(position).get("Title"));
								
				return v;
			}
		}

		/**
		 * View holder kept in each row's tag so findViewById runs once per inflated row.
		 */
		public class ListContent 
		{
			TextView name;
		}
		
	//############## AsyncTask 
	private class EditWeekEventInfo extends AsyncTask<String, Void, Void> 
	{
		/**
		 * Start and end hour strings taken when the task is created.
		 */
		String FromH,ToH; 
		EditWeekEventInfo(String fromTime,String toTime){
			FromH=fromTime;
			ToH=toTime;
		}
		@Override
		protected Void doInBackground(String... params) {
			// Cleared first so a failed call leaves null, which onPostExecute reports as lost
			// connection, instead of a reply left over from an earlier edit.
			EditEventResult = null;
			String NAMESPACE = "http://schoolapp.example/";  
			String METHOD_NAME = "EditWeekEvent";
			String SOAP_ACTION = NAMESPACE + METHOD_NAME;
								
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			
			PropertyInfo WeekEventIdParam = new PropertyInfo();
			WeekEventIdParam.setName("WeekEventID");
			// Parameters are sent under these names; WeekID and teacherClassID are whatever the
			// spinner listeners last stored.
			WeekEventIdParam.setValue(WeekEventID);
			request.addProperty(WeekEventIdParam);
			
			PropertyInfo TeacherClassIdParam = new PropertyInfo();
			TeacherClassIdParam.setName("TeacherClassID");
			TeacherClassIdParam.setValue(teacherClassID);
			request.addProperty(TeacherClassIdParam);
			
			PropertyInfo StartTimeParam = new PropertyInfo();
			StartTimeParam.setName("StartTime");
			StartTimeParam.setValue(FromH);
			request.addProperty(StartTimeParam);
			
			PropertyInfo EndTimeParam = new PropertyInfo();
			EndTimeParam.setName("EndTime");
			EndTimeParam.setValue(ToH);
			request.addProperty(EndTimeParam);
			
			PropertyInfo WeekDaysParam = new PropertyInfo();
			WeekDaysParam.setName("WeekDays");
			WeekDaysParam.setValue(WeekID);
			request.addProperty(WeekDaysParam);
			
			PropertyInfo RoleIDParam = new PropertyInfo();
			RoleIDParam.setName("RoleID");
			RoleIDParam.setValue("6");
			request.addProperty(RoleIDParam);
			
			PropertyInfo SecurityParam = new PropertyInfo();
			SecurityParam.setName("Security");
			SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
			request.addProperty(SecurityParam);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// With dotNet set, ksoap2 serialises the request in the form ASP.NET .asmx services
			// expect.
			envelope.dotNet = true;  
			envelope.setOutputSoapObject(request);
			

			HttpTransportSE se = new HttpTransportSE("https://schoolapp.example/webservice/schoolws.asmx");
			
			try {
				se.call(SOAP_ACTION, envelope);
				// The reply is read as a single primitive; any other response type throws, the
				// catch below takes it, and the result stays null.
				SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
				EditEventResult = response.toString();

			} catch (Exception e) { 
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			// Stops if the fragment was detached while the call ran, since the code below needs
			// getActivity() and the views.
			if (!isAdded())
				return;
			if (progDailog2!=null && progDailog2.isShowing()) {
				progDailog2.dismiss();
			}
			// Null or empty means the call failed; "OK" shows the success message; any other text
			// shows nothing and leaves the screen as it is.
			if(!TextUtils.isEmpty(EditEventResult))
			{	
				if (EditEventResult.equals("OK"))  
				{
					MessageBox("اطلاعات برنامه کلاسی با موفقیت ویرایش شد",Toast.LENGTH_LONG);
				}
			}
			else{
				MessageBox("ارتباط شما با اینترنت قطع شده است",Toast.LENGTH_LONG);
			}

		}
		
		@Override
		protected void onPreExecute() {
			// Not shown while removing; the isShowing check in onPostExecute handles a dialog that
			// never appeared.
			if(!isRemoving()){
				progDailog2.show();
			}
		}
	}
	
	private class WeekEventInfo extends AsyncTask<String, Void, Void> 
	{
		/**
		 * Application context is captured when the task object is created on the UI thread, so
		 * doInBackground can read preferences without going through the fragment.
		 */
		final Context context = getActivity().getApplicationContext();

		@Override
		protected Void doInBackground(String... params) {
			WeekEventResult = null;
			String NAMESPACE = "http://schoolapp.example/";  
			String METHOD_NAME = "SelectOneWeekEvent";
			String SOAP_ACTION = NAMESPACE + METHOD_NAME;
								
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			final SharedPreferences prefs = context.getSharedPreferences("managerApplication", Context.MODE_PRIVATE);
			
			PropertyInfo WeekEventIDParam = new PropertyInfo();
			WeekEventIDParam.setName("WeekEventID");
			WeekEventIDParam.setValue(WeekEventID);
			request.addProperty(WeekEventIDParam);
		
			PropertyInfo AcademicYearIDParam = new PropertyInfo();
			AcademicYearIDParam.setName("AcademicYearID");
			// Year and kindergarten ids come from the managerApplication preferences; a missing
			// key sends null.
			AcademicYearIDParam.setValue(prefs.getString("idAcademic", null));
			request.addProperty(AcademicYearIDParam);
			
			PropertyInfo KindengardenIDParam = new PropertyInfo();
			KindengardenIDParam.setName("KindergartenID");
			KindengardenIDParam.setValue(prefs.getString("idKindergarten", null));
			request.addProperty(KindengardenIDParam);
			
			PropertyInfo UserRoleParam = new PropertyInfo();
			UserRoleParam.setName("RoleID");
			UserRoleParam.setValue("6");
			request.addProperty(UserRoleParam);
			
			PropertyInfo SecurityParam = new PropertyInfo();
			SecurityParam.setName("Security");
			SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
			request.addProperty(SecurityParam);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;  
			envelope.setOutputSoapObject(request);
			

			HttpTransportSE se = new HttpTransportSE("https://schoolapp.example/webservice/schoolws.asmx");
			
			try {
				se.call(SOAP_ACTION, envelope);
				SoapPrimitive response = (SoapPrimitive) envelope.getResponse(); 
				WeekEventResult = response.toString();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			if (!isAdded())
				return;
			if (progDailog!=null && progDailog.isShowing()) {
				progDailog.dismiss();
			}
			// Null or empty means the call failed or threw, so the lost-connection message is
			// shown instead.
			if(!TextUtils.isEmpty(WeekEventResult))
			{	
				try {
					JSONObject jobj = new JSONObject(WeekEventResult);
					// WeekEventList and TeacherClassroomsList hold JSON text as string values, so
					// each is read with getString and parsed a second time.
					JSONObject jobj2 = new JSONObject(jobj.getString("WeekEventList"));
					text_FromHour.setText(jobj2.getString("StartTime"));
					text_ToHour.setText(jobj2.getString("EndTime"));
					// EnumWeekDays is used directly as the weekday spinner index, so 0 selects the
					// first name in WeekNames.
					spinner_weekdaysList.setSelection(Integer.parseInt(jobj2.getString("EnumWeekDays")));
					
					//---------------- Fill Teacher Class Items ------------------------------
					JSONArray jArray2 = new JSONArray(jobj.getString("TeacherClassroomsList")); 
					TeacherClassItems = new ArrayList<HashMap<String,String>>();
					// An empty list leaves the spinner without an adapter and teacherClassID
					// unset.
					if(jArray2.length()>0){
						int Position = 0;
						for(int i = 0; i < jArray2.length();i++) {
							JSONObject json_data2 = jArray2.getJSONObject(i);					
							HashMap<String, String> newitem = new HashMap<String, String>();
							newitem.put("Title", "کلاس " + json_data2.getString("ClassName")+" ("+json_data2.getString("NameFamily") + ", " + json_data2.getString("Title")+")");
							newitem.put("ID", json_data2.getString("ID"));
							newitem.put("FontSize", "12");
							
							// Finds the row whose ID equals the event's ID; with no match Position
							// stays 0 and the first class is selected, and with duplicate ids the
							// last match wins. For ids ["7","9"] and event ID "9", Position
							// becomes 1.
							if(json_data2.getString("ID").equals(jobj2.getString("ID")))
							{
								Position = i; 
							}
							TeacherClassItems.add(newitem);
						}
						FillSpinnerItems adapter = new FillSpinnerItems(TeacherClassItems);
						spinner_teacherClassList.setAdapter(adapter);
						// Selecting the row fires the spinner listener, which sets teacherClassID
						// from this same list.
						spinner_teacherClassList.setSelection(Position);
					}
					
				} catch (JSONException e) {
					// A parse error stops filling partway, and any fields already set keep their
					// new values.
					e.printStackTrace();
				}
				
			}
			else{
				MessageBox("ارتباط شما با اینترنت قطع شده است",Toast.LENGTH_LONG);
			}
		}
		
		@Override
		protected void onPreExecute() {
			if(!isRemoving()){
			progDailog.show();
			}
		}
	}

	//############## AsyncTask 
	private class DeleteWeekEvent extends AsyncTask<String, Void, Void> 
	{
	@Override
	protected Void doInBackground(String... params) {
		// Cleared so a failed call leaves null rather than an earlier reply.
		DeleteEventResult = null;
		String NAMESPACE = "http://schoolapp.example/";  
		String METHOD_NAME = "DeleteWeekEvent";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;
							
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		
		PropertyInfo WeekEventIDParam = new PropertyInfo();
		WeekEventIDParam.setName("WeekEventID");
		WeekEventIDParam.setValue(WeekEventID);
		// Deleting needs only the entry id, the role and the security value.
		request.addProperty(WeekEventIDParam);
		
		PropertyInfo UserRoleParam = new PropertyInfo();
		UserRoleParam.setName("RoleID");
		UserRoleParam.setValue("6");
		request.addProperty(UserRoleParam);
		
		PropertyInfo SecurityParam = new PropertyInfo();
		SecurityParam.setName("Security");
		SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
		request.addProperty(SecurityParam);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;  
		envelope.setOutputSoapObject(request);
		
		HttpTransportSE se = new HttpTransportSE("https://schoolapp.example/webservice/schoolws.asmx");
		
		try {
			se.call(SOAP_ACTION, envelope);
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			DeleteEventResult = response.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) 
	{
		if (!isAdded())
			return;
		if (progDailog3!=null && progDailog3.isShowing()) {
			progDailog3.dismiss();
		}
		// As in the edit task, a non-empty reply other than "OK" shows nothing.
		if(!TextUtils.isEmpty(DeleteEventResult))
		{	
			if (DeleteEventResult.equals("OK"))  
			{
				MessageBox("برنامه کلاسی با موفقیت حذف شد",Toast.LENGTH_LONG);
				// After a successful delete the screen closes itself by popping the back stack,
				// when there is an entry to pop.
				if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			}
		}
		else{
			MessageBox("ارتباط شما با اینترنت قطع شده است",Toast.LENGTH_LONG);
		}

	}
	
	@Override
	protected void onPreExecute() {
		if(!isRemoving()){
			progDailog3.show();
		}
	}
}

}
