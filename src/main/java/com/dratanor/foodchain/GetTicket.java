/*
 * Lets a logged-in user take a remote queue ticket for one shop, which is passed in through intent
 * extras. Each resume posts an availability check. Its reply sets the party-size limit, the labels
 * of three quick-key buttons and whether the name and phone fields show. A quick key sends its
 * label as the party size, and the fourth button sends the selected spinner entry. Both requests
 * run on a worker thread through HttpManager and return to OnHttpResponse, which branches on the
 * API type. A ticket that is issued is saved to the local database, and the user may open its
 * detail screen.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Item.RemoteTicket;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.DatabaseHelper;
import com.dratanor.foodchain.manager.HttpManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTicket extends AbsActivity implements View.OnClickListener,
		HttpManager.OnHttpResponseListener{
	/**
	 * Party-size limit taken from the availability reply's max_reserve. The spinner gets one entry
	 * per person from 1 up to this value, so a reply of " 12 " trims to 12 entries.
	 */
	private int maxPeople = 30;

	private EditText edittext_get_ticket_name;
	private EditText edittext_get_ticket_tel;
	private Button button_get_ticket_number1;
	private Button button_get_ticket_number2;
	private Button button_get_ticket_number3;
	private Button button_get_ticket_unknown_number;
	private Spinner spinner_get_ticket;
	private TextView textview_get_ticket_shopname;

	/**
	 * Built in onCreate from the extras id, tel, name and opentime. The ticket reply later writes
	 * its fields into this same object before it is stored and its ids are passed to TicketDetail.
	 */
	private RemoteTicket selectedShop;

	/**
	 * Shared by the spinner and onClick. It stays empty until the availability reply fills it,
	 * which is why onClick checks the selected position.
	 */
	private ArrayAdapter<String> numberOfPeople;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views used below are assigned only in findViewByID, which this class never calls
		// itself. They must therefore be bound by the time super.onCreate returns, or the setText
		// calls that follow would fail.
		super.onCreate(savedInstanceState);
		selectedShop = new RemoteTicket();
		Bundle bundle = getIntent().getExtras();
		// Without extras the shop fields keep their RemoteTicket defaults, and that shop id is
		// what both requests send.
		if (bundle != null) {
			selectedShop.shop_location_id = bundle.getString("id");
			selectedShop.shop_contact = bundle.getString("tel");
			selectedShop.shop_name = bundle.getString("name");
			selectedShop.shop_open = bundle.getString("opentime");

		}
		// Prefilled from the stored member profile. The text is still sent as contact_person and
		// contact when the availability reply hides these fields, because hiding does not clear
		// it.
		edittext_get_ticket_name.setText(AppManager.getName());
		edittext_get_ticket_tel.setText(AppManager.getLoginID());
		textview_get_ticket_shopname.setText(selectedShop.shop_name);

		button_get_ticket_number1.setOnClickListener(this);
		button_get_ticket_number2.setOnClickListener(this);
		button_get_ticket_number3.setOnClickListener(this);
		button_get_ticket_unknown_number.setOnClickListener(this);

		// Created empty here. Entries are added, and the adapter is attached to the spinner, only
		// in the availability reply handler.
		numberOfPeople = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item);

		numberOfPeople.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on first start and again whenever the user returns, so the limit, quick keys and
		// field visibility are rebuilt from a fresh reply each time.
		http_checkRemoteAvailable();
	}

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_get_ticket);
		textview_get_ticket_shopname = (TextView) findViewById(R.id.textview_get_ticket_shopname);
		edittext_get_ticket_name = (EditText) findViewById(R.id.edittext_get_ticket_name);
		edittext_get_ticket_tel = (EditText) findViewById(R.id.edittext_get_ticket_tel);
		button_get_ticket_number1 = (Button) findViewById(R.id.button_get_ticket_number1);
		button_get_ticket_number2 = (Button) findViewById(R.id.button_get_ticket_number2);
		button_get_ticket_number3 = (Button) findViewById(R.id.button_get_ticket_number3);
		button_get_ticket_unknown_number = (Button) findViewById(R.id.button_get_ticket_unknown_number);
		spinner_get_ticket = (Spinner) findViewById(R.id.spinner_get_ticket);
	}

	private void http_checkRemoteAvailable() {
		// Captured because inside the Runnable below this refers to the Runnable, while the
		// preference reads need the activity as context.
		final GetTicket ticket = this;
		// Login is checked before network. A logged-out user gets the login dialog, and no
		// progress dialog or request is created.
		if (AppManager.isLogin()) {
			if (AppManager.checkNetwork(this)) {
				// Indeterminate and not cancelable. The worker thread dismisses it only after
				// startConnection returns.
				final ProgressDialog pd = ProgressDialog.show(this, "",
						"Loading...", true, false);

				final HttpManager httpManager = new HttpManager(this);
				// The reply comes back to OnHttpResponse with apiType checkRemoteAvailable, which
				// selects the branch that builds the party-size choices.
				httpManager.setOnHttpResponseListener(this);

				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// Credentials come from the MEMBER preference folder under TOKEN and
						// LOGINID. They are posted together with the shop id as restaurant_id.
						ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
						String token = AppManager.getPrefString(ticket,
								AppManager.Prefs_Folder.MEMBER, "TOKEN");
						String loginID = AppManager.getPrefString(ticket,
								AppManager.Prefs_Folder.MEMBER, "LOGINID");
						postArrayList.add(new BasicNameValuePair("loginid",
								loginID));
						postArrayList.add(new BasicNameValuePair("token", token));
						postArrayList.add(new BasicNameValuePair(
								"restaurant_id", selectedShop.shop_location_id));
						httpManager.startConnection(AppManager.API.checkRemoteAvailable,
								postArrayList);
						pd.dismiss();
					}
				});
				thread.start();
			} else {
				setAlertDialog(
						getResources().getString(R.string.dialog_fail),
						getResources().getString(R.string.noNetWork),
						"OK");
			}
		} else {
			setNeedLoginDialog();
		}

	}

	/**
	 * Requests a ticket for the given party size, which is either a quick-key label or a spinner
	 * entry. The same login and network checks as the availability request apply.
	 */
	private void http_getRemoteTicket(String numberOfPeople) {
		final String number = numberOfPeople;
		final GetTicket ticket = this;
		if (AppManager.isLogin()) {
			if (AppManager.checkNetwork(this)) {
				final ProgressDialog pd = ProgressDialog.show(this, "",
						"Loading...", true, false);

				final HttpManager httpManager = new HttpManager(this);
				httpManager.setOnHttpResponseListener(this);

				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// The contact fields are read when the worker thread runs, not at the
						// moment the button was tapped.
						String contact_name = edittext_get_ticket_name
								.getText().toString();
						String contact_tel = edittext_get_ticket_tel.getText()
								.toString();

						if (contact_name.length() <= 0) {
							contact_name = "";
						}
						if (contact_tel.length() <= 0) {
							contact_tel = "";
						}
						ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
						String token = AppManager.getPrefString(ticket,
								AppManager.Prefs_Folder.MEMBER, "TOKEN");
						String loginID = AppManager.getPrefString(ticket,
								AppManager.Prefs_Folder.MEMBER, "LOGINID");
						postArrayList.add(new BasicNameValuePair("loginid",
								loginID));
						postArrayList.add(new BasicNameValuePair("token", token));
						postArrayList.add(new BasicNameValuePair(
								"restaurant_id", selectedShop.shop_location_id));
						// no_of_ppl is the received text unchanged. It is not parsed or checked
						// against maxPeople here.
						postArrayList.add(new BasicNameValuePair("no_of_ppl",
								number));
						postArrayList.add(new BasicNameValuePair("contact",
								contact_tel));
						postArrayList.add(new BasicNameValuePair(
								"contact_person", contact_name));
						httpManager.startConnection(AppManager.API.getRemoteTicket,
								postArrayList);
						pd.dismiss();
					}
				});
				thread.start();
			} else {
				setAlertDialog(
						getResources().getString(R.string.dialog_fail),
						getResources().getString(R.string.noNetWork),
						"OK");
			}
		} else {
			setNeedLoginDialog();
		}

	}

	@Override
	public void onClick(View v) {
		// Compares the view against the three quick-key buttons. Their labels come from the
		// quick_key array in the availability reply and become the party size.
		if (v.equals(button_get_ticket_number1)
				|| v.equals(button_get_ticket_number2)
				|| v.equals(button_get_ticket_number3)) {
			String numberOfPpl = ((Button) v).getText().toString();
			http_getRemoteTicket(numberOfPpl);
		} else if (v.equals(button_get_ticket_unknown_number)) {
			int position = spinner_get_ticket
					.getSelectedItemPosition();
			// Spinner entries are 1-based, so position 2 gives "3" plus the person string. Before
			// the availability reply fills the spinner nothing is selected, and nothing is sent.
			if (position != AdapterView.INVALID_POSITION) {
				String number = numberOfPeople.getItem(position);
				http_getRemoteTicket(number);
			}
		}

	}


	/**
	 * Dispatches on apiType, and replies for any other API type are ignored. In both branches a
	 * JSON failure is only logged with the raw response, and no dialog appears.
	 */
	@Override
	public void OnHttpResponse(String response, String apiType) {


		if (apiType.equals(AppManager.API.getRemoteTicket)) {
			try {
				JSONObject json = new JSONObject(response);

				String result = json.getString("result");
				// compareTo equal to zero is plain string equality. "0" means the ticket was
				// issued, and any result other than 0, 100, 200, 201 or 202 falls through with no
				// feedback to the user.
				if (result.compareTo("0") == 0) {
					// Every key is read with getString, so one missing key throws and skips both
					// the database insert and the dialog.
					JSONObject json_data = json.getJSONObject("remote_ticket");
					selectedShop.remote_ticket_user_id = json_data
							.getString("remote_ticket_user_id");
					selectedShop.get_ticket_dt = json_data
							.getString("get_ticket_dt");
					selectedShop.no_of_ppl = json_data.getString("no_of_ppl");
					selectedShop.contact = json_data.getString("contact");
					selectedShop.contact_person = json_data
							.getString("contact_person");
					selectedShop.ticket = json_data.getString("ticket");
					selectedShop.section_name = json_data
							.getString("section_name");
					selectedShop.section_start = json_data
							.getString("section_start");
					selectedShop.section_end = json_data
							.getString("section_end");
					selectedShop.range_name = json_data.getString("range_name");
					selectedShop.last_ticket = json_data
							.getString("last_ticket");
					selectedShop.current_check_in_ticket = json_data
							.getString("current_checkin_ticket");
					selectedShop.next_ticket = json_data
							.getString("next_ticket");
					selectedShop.server_dt = json_data.getString("server_dt");
					// Stored only after every field has been copied, so the saved row holds the
					// full server reply.
					DatabaseHelper.insertTicketToDB(selectedShop);

					// Captured for the Intent below, where this would refer to the click listener.
					final GetTicket ticket = this;

					setAlertDialog(
							"",
							getString(R.string.success_ticket_msg),
							getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									GetTicket.this.finish();
								}
							},
							getString(R.string.check_it_now),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// TicketDetail receives the shop id and the server's
									// remote_ticket_user_id. This screen then finishes, so
									// pressing back does not return to it.
									Intent intent = new Intent(ticket,
											TicketDetail.class);
									Bundle bundle = new Bundle();
									bundle.putString("shop_id",
											selectedShop.shop_location_id);
									bundle.putString("remote_ticket_user_id",
											selectedShop.remote_ticket_user_id);
									intent.putExtras(bundle);
									startActivity(intent);
									GetTicket.this.finish();

								}
							});

				} else {
					if (result.compareTo("100") == 0) {
						// no ticket
						setAlertDialog(getResources()
								.getString(R.string.dialog_fail),
								getResources()
										.getString(
												R.string.dialog_ticket_not_available),
								getResources().getString(R.string.confirm));
					} else if (result.compareTo("200") == 0) {
						// wrong token
						setAlertDialog(getResources()
								.getString(R.string.dialog_fail),
								getResources().getString(
										R.string.dialog_wrong_token),
								getResources().getString(R.string.confirm));
					} else if (result.compareTo("201") == 0) {
						// Results 201 and 202 show the same wrong-number message. Only the title
						// differs, fail versus alert.
						setAlertDialog(getResources()
								.getString(R.string.dialog_fail),
								getResources().getString(
										R.string.dialog_ticket_wrong_number),
								getResources().getString(R.string.confirm));
					} else if (result.compareTo("202") == 0) {
						setAlertDialog(
								getResources().getString(R.string.alert),
								getResources().getString(
										R.string.dialog_ticket_wrong_number),
								getResources().getString(R.string.confirm));
					}
				}

			} catch (JSONException e) {
				Log.i("getRemoteTicket", response + " , " + e.getMessage());
			}
		}else if (apiType.equals(AppManager.API.checkRemoteAvailable)) {
			try {
				JSONObject json = new JSONObject(response);
				String result = json.getString("result");
				// Here 202 is accepted as well as 0, so the form is still filled. In the ticket
				// reply, 202 is instead reported as a wrong number.
				if (result.compareTo("0") == 0
						|| result.compareTo("202") == 0) {
					// Only the first ticket_status entry is read.
					JSONObject json_ticket_status = json.getJSONArray(
							"ticket_status").getJSONObject(0);
					Log.i("checkRemoteAvailable",
							json_ticket_status.getString("max_reserve"));
					String max_people = json_ticket_status
							.getString("max_reserve");
					final boolean need_contact = json_ticket_status.getString(
							"need_contact").equals("1");

					// parseInt throws NumberFormatException on a non-numeric max_reserve, and the
					// JSONException handler does not catch it.
					maxPeople = Integer.parseInt(max_people.trim());
					
					JSONArray jArrayQuickKey = json.getJSONArray("quick_key");
					
					// Only the first three quick_key elements are taken. Appending an empty string
					// turns numbers into text, so 2 becomes "2". With fewer than three elements,
					// get throws a JSONException and the buttons keep their old labels.
					final String[] quickKey = new String[3];
					quickKey[0] = jArrayQuickKey.get(0) + "";
					quickKey[1] = jArrayQuickKey.get(1) + "";
					quickKey[2] = jArrayQuickKey.get(2) + "";

					// View changes are posted through runOnUiThread. They use only final locals
					// and the maxPeople value set just above.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// the check runs on every resume, so rebuild the list
							numberOfPeople.clear();
							// With maxPeople 5 the list becomes "1"+person through "5"+person. A
							// limit of zero or less leaves the list empty.
							for (int i = 1; i <= maxPeople; i++) {
								numberOfPeople.add(i
										+ getResources().getString(
												R.string.person));
							}

							edittext_get_ticket_name
									.setVisibility(need_contact ? View.VISIBLE
											: View.GONE);
							edittext_get_ticket_tel
									.setVisibility(need_contact ? View.VISIBLE
											: View.GONE);

							spinner_get_ticket.setAdapter(numberOfPeople);

							button_get_ticket_number1
									.setText(quickKey[0]);
							button_get_ticket_number2
									.setText(quickKey[1]);
							button_get_ticket_number3
									.setText(quickKey[2]);

						}
					});
				} else if (result.compareTo("100") == 0) {
					// no ticket
					setAlertDialog(
							getResources().getString(R.string.dialog_fail),
							getResources().getString(
									R.string.dialog_ticket_not_available),
							getResources().getString(R.string.confirm),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// Dismissing the no-ticket dialog also closes the screen,
									// because no ticket can be taken for this shop.
									GetTicket.this.finish();
								}
							});
				}



			} catch (JSONException e) {
				Log.i("getRemoteTicket", response + " , " + e.getMessage());
			}
		}

	}

}
