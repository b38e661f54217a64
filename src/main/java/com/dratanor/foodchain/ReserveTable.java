/*
 * Lets a logged-in user book a table at one shop, taking the shop's id, phone, name and opening
 * text from the launching intent. Each resume asks the server for the shop's availability on a
 * worker thread. The reply, delivered to OnHttpResponse, sets the hour window for the time picker
 * and the party-size limit that fills the spinner, and on first load it also sets the default date
 * and time. Date and time pickers write into text fields that open them on click. Confirm
 * validates the form and posts the booking, and a success reply is stored in the local database
 * before the screen either closes or opens ReservationDetail.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Item.Reservation;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.DatabaseHelper;
import com.dratanor.foodchain.manager.HttpManager;

import customView.CustomTimePickerDialog;
import customView.LimitedRangeDatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ReserveTable extends AbsActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener, HttpManager.OnHttpResponseListener {
	private TextView textview_reserve_table_shopname;
	private Button button_reserve_table_confirm;
	private EditText edittext_reserve_table_reserve_date,edittext_reserve_table_reserve_time,edittext_reserve_table_contact_name,edittext_reserve_table_contact_tel;
	private Spinner spinner_get_reserve;
	/**
	 * Starts with the shop fields from the intent; a successful booking reply overwrites it with
	 * the full reservation record, which is what gets saved and passed on.
	 */
	private Reservation selectedShop;
	/**
	 * Built on the first date click and reused afterwards, so the min and max range fixed at that
	 * first click stays in force.
	 */
	private LimitedRangeDatePickerDialog datePickerDialog;
	
	/**
	 * Holds the last picked date; its time-of-day fields come from when the activity was created,
	 * since onDateSet only replaces year, month and day.
	 */
	private Calendar dateCalendar = Calendar.getInstance();
	
	/**
	 * hour and min feed the time picker's starting value; startHour and endHour stay 0 until an
	 * availability reply sets them.
	 */
	private int year,month,day,hour,min,startHour,endHour;
	private int maxPeople = 30;
	private ArrayAdapter<String> numberOfPeople;
	
	/**
	 * Always gives two-digit month and day for dates chosen in the picker.
	 */
	private SimpleDateFormat dateSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // hour and min here are first guesses only; hour is replaced by the middle of the window
        // when the availability reply fills in the defaults.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR)+2;
        min = 00;
        
        selectedShop = new Reservation();
        
        // Without extras the shop fields stay as Reservation's constructor left them, and
        // restaurant_id is posted with that value.
        Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			selectedShop.shop_location_id = bundle.getString("id");
			selectedShop.shop_contact = bundle.getString("tel");
			selectedShop.shop_name = bundle.getString("name");
			selectedShop.shop_open = bundle.getString("opentime");
		}

		// The view fields are read here, so findViewByID must have bound them before this point.
		// The contact name and phone are prefilled from the logged-in member, with the login id
		// used as the phone.
		edittext_reserve_table_contact_name.setText(AppManager.getName());
		edittext_reserve_table_contact_tel.setText(AppManager.getLoginID());
		textview_reserve_table_shopname.setText(selectedShop.shop_name);

		button_reserve_table_confirm.setOnClickListener(this);
		edittext_reserve_table_reserve_date.setOnClickListener(this);
		edittext_reserve_table_reserve_time.setOnClickListener(this);

		// The adapter stays empty until a successful availability response fills it with
		// 1..maxPeople. The spinner only gets it then.
		numberOfPeople = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
		numberOfPeople.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
	}

	@Override
	public void onResume(){
		super.onResume();
		// The check runs on every resume, not only on creation, so returning to the screen
		// refreshes the hour window and party limit.
		http_checkReservationAvailable();
	}


	/**
	 * Every field must be non-empty and the phone exactly 8 characters; party size is checked
	 * separately by the confirm handler.
	 */
	private boolean verifyInput(){
		return (edittext_reserve_table_reserve_date.getText().toString().length()>0) &&
				(edittext_reserve_table_reserve_time.getText().toString().length()>0) &&
				(edittext_reserve_table_contact_name.getText().toString().length()>0) &&
				(edittext_reserve_table_contact_tel.getText().toString().length()==8);
	}
	@Override
	protected void findViewByID(){
		setContentView(R.layout.activity_reserve_table);
		
		textview_reserve_table_shopname = (TextView)findViewById(R.id.textview_reserve_table_shopname);
		
		button_reserve_table_confirm = (Button)findViewById(R.id.button_reserve_table_confirm);
		
		edittext_reserve_table_reserve_date = (EditText)findViewById(R.id.edittext_reserve_table_reserve_date);
		edittext_reserve_table_reserve_time = (EditText)findViewById(R.id.edittext_reserve_table_reserve_time);

		spinner_get_reserve = (Spinner)findViewById(R.id.spinner_get_reserve);
		
		edittext_reserve_table_contact_name = (EditText)findViewById(R.id.edittext_reserve_table_contact_name);
		edittext_reserve_table_contact_tel = (EditText)findViewById(R.id.edittext_reserve_table_contact_tel);
	}

	/**
	 * Login is checked before network, and each failure shows its own dialog with no request made.
	 * Otherwise the call runs on a new thread and its reply reaches OnHttpResponse through the
	 * listener set here.
	 */
	private void http_checkReservationAvailable(){
		if(AppManager.isLogin()){
			if(AppManager.checkNetwork(ReserveTable.this)){

				// Not cancelable, so the user waits until the worker dismisses it after
				// startConnection returns.
				final ProgressDialog pd=ProgressDialog.show(ReserveTable.this, "", "Loading...", true, false);
				final HttpManager httpManager = new HttpManager(ReserveTable.this);
				httpManager.setOnHttpResponseListener(ReserveTable.this);

				final ReserveTable table = this;
				Thread httpThread = new Thread(new Runnable() {
					@Override
					public void run() {
						ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();

						// Token and login id are read from member preferences on the worker thread
						// and sent with the restaurant id.
						String token = AppManager.getPrefString((Context) table, AppManager.Prefs_Folder.MEMBER, "TOKEN");
						String loginID = AppManager.getPrefString((Context) table, AppManager.Prefs_Folder.MEMBER, "LOGINID");

						postArrayList.add(new BasicNameValuePair("loginid", loginID));
						postArrayList.add(new BasicNameValuePair("token", token));
						postArrayList.add(new BasicNameValuePair("restaurant_id", selectedShop.shop_location_id));
						httpManager.startConnection(AppManager.API.checkReservationAvailable, postArrayList);

						pd.dismiss();
					}
				});
				httpThread.start();			
			}
			else{
				setAlertDialog(getString(R.string.dialog_fail), getString(R.string.noNetWork), "OK");
			}
		}
		else{
			setNeedLoginDialog();
		}
	}

	/**
	 * numberOfPeople arrives as the bare count with its suffix already removed. Checks run in the
	 * order login, form, network, and the first one that fails shows its dialog and stops.
	 */
	private void http_doReservation(final String numberOfPeople){
		if(AppManager.isLogin()){
			if(verifyInput()){
				if(AppManager.checkNetwork(ReserveTable.this)){

					final ProgressDialog pd=ProgressDialog.show(ReserveTable.this, "", "Loading...", true, false);
					final HttpManager httpManager = new HttpManager(ReserveTable.this);
					httpManager.setOnHttpResponseListener(ReserveTable.this);

					final ReserveTable table = this;
					
					Thread httpThread = new Thread(new Runnable() {
						@Override
						public void run() {
							ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();

							String token = AppManager.getPrefString((Context) table, AppManager.Prefs_Folder.MEMBER, "TOKEN");
							String loginID = AppManager.getPrefString((Context) table, AppManager.Prefs_Folder.MEMBER, "LOGINID");

							postArrayList.add(new BasicNameValuePair("loginid", loginID));
							postArrayList.add(new BasicNameValuePair("token", token));
							postArrayList.add(new BasicNameValuePair("restaurant_id", selectedShop.shop_location_id));
							postArrayList.add(new BasicNameValuePair("no_of_ppl", numberOfPeople));
							// Form values are read from the views on the worker thread at send
							// time, so they reflect what the fields hold at that moment.
							postArrayList.add(new BasicNameValuePair("contact", edittext_reserve_table_contact_tel.getText().toString()));
							postArrayList.add(new BasicNameValuePair("contact_person", edittext_reserve_table_contact_name.getText().toString()));
							postArrayList.add(new BasicNameValuePair("booking_date", edittext_reserve_table_reserve_date.getText().toString() ));
							postArrayList.add(new BasicNameValuePair("booking_time", edittext_reserve_table_reserve_time.getText().toString()));
							httpManager.startConnection(AppManager.API.doReservation, postArrayList);

							pd.dismiss();
						}
					});
					httpThread.start();
				}
				else{
					setAlertDialog(getString(R.string.dialog_fail), getString(R.string.noNetWork), "OK");
				}
			}else{
				setAlertDialog(getString(R.string.dialog_fail), getString(R.string.dialog_invaild), "OK");
			}
		}else{
			setNeedLoginDialog();
		}
	}
	
	@Override
	public void onClick(View v) {
		
		// The range runs from today to the same day one month on. Calendar's lenient rollover
		// handles month ends: from January 31 the max becomes March 3 in a non-leap year, because
		// February 31 overflows by three days. In December, month 12 rolls into January of the
		// next year.
		if ( v.equals(edittext_reserve_table_reserve_date) ){
			final Calendar minCalendar = Calendar.getInstance();
			minCalendar.set(minCalendar.get(Calendar.YEAR), minCalendar.get(Calendar.MONTH), minCalendar.get(Calendar.DAY_OF_MONTH));
			Calendar maxCalendar = Calendar.getInstance();
			maxCalendar.set(maxCalendar.get(Calendar.YEAR), maxCalendar.get(Calendar.MONTH)+1, maxCalendar.get(Calendar.DAY_OF_MONTH));
			
			if ( datePickerDialog==null )
				datePickerDialog = new LimitedRangeDatePickerDialog(ReserveTable.this, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						dateCalendar.set(Calendar.YEAR, year);
						dateCalendar.set(Calendar.MONTH, monthOfYear);
						dateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						// a date in the past falls back to today
						Calendar minCalendar = Calendar.getInstance();
						// before() compares full instants, including time of day, so picking an
						// earlier day fails it and today is written instead.
						if ( minCalendar.before(dateCalendar) ){
							edittext_reserve_table_reserve_date.setText(dateSimpleDateFormat.format(dateCalendar.getTime()));
						}
						else{
							edittext_reserve_table_reserve_date.setText(dateSimpleDateFormat.format(minCalendar.getTime()));
						}
					}
				}
				, minCalendar.get(Calendar.YEAR)
				, minCalendar.get(Calendar.MONTH)
				, minCalendar.get(Calendar.DAY_OF_MONTH)
				, minCalendar 
				, maxCalendar );
			// Repeated taps while the dialog is open do not show it a second time.
			if ( !datePickerDialog.isShowing() ){
				datePickerDialog.show();
			}
		}
		else if(v.equals(edittext_reserve_table_reserve_time)){
			// A new dialog is built each time, using the last chosen hour and minute and the
			// window from the availability reply; before any reply both bounds are 0.
			new CustomTimePickerDialog(ReserveTable.this, ReserveTable.this, hour, min, false, startHour, endHour).show();
		}
		else if ( v.equals(button_reserve_table_confirm) ){
			// Before the availability reply fills the spinner nothing is selected, and nothing is
			// sent.
			int position = spinner_get_reserve.getSelectedItemPosition();
			if (position != AdapterView.INVALID_POSITION) {
				String number = numberOfPeople.getItem(position);
				// drop the trailing unit suffix to get the bare count
				http_doReservation(number.substring(0, number.length()-1));
			}
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// The chosen time becomes the picker's starting value the next time it opens.
		hour = hourOfDay; min = minute;
		
		// The minute has two digits: hour 19 with minute 5 shows "19:05".
		edittext_reserve_table_reserve_time.setText(hour +":"+ (min<10?"0"+min:min));
	}

	@Override
	public void OnHttpResponse(String response, String apiType) {
		
		// Branches on which request the reply answers. Result "0" is success and each other known
		// code maps to a failure dialog. Unknown codes show nothing, and malformed JSON is only
		// logged.
		if ( apiType.equals(AppManager.API.doReservation) ){
			try {
				JSONObject json = new JSONObject(response);

				String result = json.getString("result");

				if ( result.compareTo("0")==0 ){
					// Every listed field is read with getString, so a missing key throws
					// JSONException, which skips both the database insert and the dialog and is
					// only logged.
					JSONObject json_data = json.getJSONObject("reservation");

					selectedShop.reservation_user_record_id = json_data.getString("reservation_user_record_id");
					selectedShop.restaurant_id = json_data.getString("restaurant_id");
					selectedShop.no_of_ppl = json_data.getString("no_of_ppl");
					selectedShop.contact = json_data.getString("contact");
					selectedShop.contact_person = json_data.getString("contact_person");
					selectedShop.booking_date = json_data.getString("booking_date");
					selectedShop.booking_time = json_data.getString("booking_time");
					selectedShop.submit_dt = json_data.getString("submit_dt");
					selectedShop.reject_dt = json_data.getString("reject_dt");
					selectedShop.accept_dt = json_data.getString("accept_dt");
					selectedShop.reservation_status = json_data.getString("reservation_status");
					// shop_location_id is replaced by the restaurant id nested in shop_detail, and
					// that value is what the detail screen receives as shop_id.
					selectedShop.shop_location_id = json_data.getJSONObject("shop_detail").getString("restaurant_id");
					selectedShop.server_dt = json_data.getString("server_dt");
					
					// The reservation is saved locally before the dialog appears, so it is kept
					// whichever button is pressed.
					DatabaseHelper.insertReservationToDB(selectedShop);
					
					final ReserveTable table = this;
					setAlertDialog("", getString(R.string.success_reserve_msg), getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						},
						getString(R.string.check_it_now), 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent next = new Intent((Context) table, ReservationDetail.class);
								Bundle bundle = new Bundle();
								bundle.putString("shop_id", selectedShop.shop_location_id);
								bundle.putString("reservation_user_record_id", selectedShop.reservation_user_record_id);
								next.putExtras(bundle);
								startActivity(next);
								finish();
							}
						});
				}
				else if ( result.compareTo("100")==0 ){
					setAlertDialog(getString(R.string.dialog_fail), getString(R.string.dialog_ticket_not_available), getString(R.string.confirm));
				}
				else if ( result.compareTo("200")==0 ){
					setAlertDialog(getString(R.string.dialog_fail), getString(R.string.dialog_wrong_token), getString(R.string.confirm));
				}
				else if ( result.compareTo("201")==0 ){
					setAlertDialog(getString(R.string.dialog_fail), getString(R.string.dialog_ticket_wrong_number), getString(R.string.confirm));
				}
				else if ( result.compareTo("202")==0 ){
					// Same message as code 201, but under an alert title rather than a failure
					// title.
					setAlertDialog(getString(R.string.alert), getString(R.string.dialog_ticket_wrong_number), getString(R.string.confirm));
				}
			} catch (JSONException e) {
				Log.i("doReservation", response+" , "+e.getMessage());
			}
		}
		else if ( apiType.equals(AppManager.API.checkReservationAvailable) ){
			try {
				JSONObject json = new JSONObject(response);

				String result = json.getString("result");

				if ( result.compareTo("0")==0 ){
					JSONObject json_reservation_status = json.getJSONObject("reservation_status");
					String max_people = json_reservation_status.getString("max_reserve");
					
					// Only the first two characters are parsed as the hour, so "11:30" gives 11
					// and the minutes are dropped. A shorter string or a non-digit start throws an
					// unchecked exception that the JSONException catch does not handle.
					startHour = Integer.parseInt(json_reservation_status.getString("start_time").substring(0, 2));
					endHour = Integer.parseInt(json_reservation_status.getString("end_time").substring(0, 2));
					
					Log.i("checkReservationAvailable", "startHour = "+startHour+" , endHour = "+endHour);

					// The limit is parsed before the runnable is posted, so the runnable reads the
					// new maxPeople.
					maxPeople = Integer.parseInt(max_people.trim());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The defaults are set by the first load only, so a resume keeps the
							// date and time the user chose.
							if (edittext_reserve_table_reserve_date.getText().length() == 0) {
								// month is zero-based, so one is added. This text is not
								// zero-padded, unlike dates from the picker.
								edittext_reserve_table_reserve_date.setText(year+"-"+(month+1)+"-"+day);
								// default time is the middle of the reservation window
								edittext_reserve_table_reserve_time.setText(((startHour+endHour)/2)+":"+ (min<10?"0"+min:min));
								hour = (startHour+endHour)/2;
							}
							
							// The list is cleared first so that each resume does not add
							// duplicates. maxPeople 4 gives four items, 1 to 4, each with the
							// person suffix. A party size chosen before stays chosen while the new
							// limit allows it.
							int chosen = spinner_get_reserve.getSelectedItemPosition();
							numberOfPeople.clear();
							for ( int i = 1; i <= maxPeople; i++ )
								numberOfPeople.add(i+getString(R.string.person));

							spinner_get_reserve.setAdapter(numberOfPeople);
							if (chosen != AdapterView.INVALID_POSITION && chosen < maxPeople) {
								spinner_get_reserve.setSelection(chosen);
							}
						}
					});
				}
				else if ( result.compareTo("100")==0 ){
					// Unlike the same code in the booking reply, confirming this dialog closes the
					// screen, since no table can be booked.
					setAlertDialog(getString(R.string.dialog_fail), getString(R.string.dialog_ticket_not_available), getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
				}
				else if ( result.compareTo("200")==0 ){
					setAlertDialog(getString(R.string.dialog_fail), getString(R.string.dialog_wrong_token), getString(R.string.confirm));
				}
			} catch (JSONException e) {
				Log.i("checkReservationAvailable", response+" , "+e.getMessage());
			}
		}
	}
}
