/*
 * Collects a new member's name, phone number, optional email and optional invitation code,
 * validates them, and posts a doRegistration request on a worker thread through HttpManager.
 * Pressing register with an empty email first asks for confirmation. Tapping the terms container
 * opens TNCPage with the registration terms. The reply reaches OnHttpResponse. Result "0" shows a
 * welcome dialog whose OK opens MemberRegActivation with the phone number under "loginid" and
 * closes this screen; other known codes show a failure dialog.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.HttpManager;
import com.dratanor.foodchain.manager.MyRunnable;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberRegPage extends AbsActivity implements View.OnClickListener, HttpManager.OnHttpResponseListener{
	
	private Button button_member_reg;
	/**
	 * These are bound in findViewByID, and onCreate uses them straight after super.onCreate, so
	 * they must be set by then.
	 */
	private EditText
					 edittext_reg_name,
					 edittext_reg_tel,
					 edittext_reg_email,
					 edittext_reg_invite_code;
	
	private LinearLayout ll_tc_container;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle tempBundle = getIntent().getExtras();

		// A phone number handed in under "login_id" is prefilled but, unlike the login ID on the
		// activation screen, stays editable.
		if (tempBundle != null){
			edittext_reg_tel.setText(tempBundle.getString("login_id"));

		}
		// The invitation code field is hidden when AppManager.isHiddenMGM() is true. The code is
		// sent only when non-empty, so an empty field adds nothing to the request.
		edittext_reg_invite_code.setVisibility(AppManager.isHiddenMGM() ? View.GONE : View.VISIBLE);
		button_member_reg.setOnClickListener(this);
		ll_tc_container.setOnClickListener(this);
	}



	
	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_member_reg_page);
		
		edittext_reg_name = (EditText)findViewById(R.id.edittext_reg_name);
		edittext_reg_tel = (EditText) findViewById(R.id.edittext_reg_tel);
		edittext_reg_email = (EditText) findViewById(R.id.edittext_reg_email);
		edittext_reg_invite_code = (EditText) findViewById(R.id.edittext_reg_invite_code);
		button_member_reg = (Button) findViewById(R.id.button_member_reg);
		ll_tc_container  = (LinearLayout) findViewById(R.id.ll_tc_container);
	
	}
	
	/**
	 * Stops at the first failing check and shows its toast. The phone must be non-empty and digits
	 * only, so "+85291234567" or "9123 4567" is rejected. An empty email passes here and is
	 * handled by the confirm dialog in onClick.
	 */
	private boolean verifyReg() {
		
		boolean verificationResult = false;
		String strEmail = edittext_reg_email.getText().toString();

		if (edittext_reg_name.getText().toString().length() <= 0) {
			setToast(getString(R.string.member_activation_need_input_name), false);
			
		} else if (edittext_reg_tel.getText().toString().length() <= 0) {
			setToast(getString(R.string.member_activation_wrong_phone), false);

		} 
		else if (!edittext_reg_tel.getText().toString().matches("[0-9]+")) {
			setToast(getString(R.string.member_activation_wrong_phone), false);
		}
		
		else if (strEmail.length() != 0 && !strEmail.matches("^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$")) {
			setToast(getString(R.string.member_activation_wrong_email), false);
		} else {
			verificationResult = true;
		}
		
		return verificationResult;
	}

	
	private void http_loadMemberReg(){
		
		if (AppManager.checkNetwork(this)) {
			
			if (verifyReg()) {
			
				final HttpManager httpManager = new HttpManager(this);
				httpManager.setOnHttpResponseListener(this);
				
				final ProgressDialog pd;
	            pd = ProgressDialog.show(this, "", "Loading...",true,false);	
				
				final Context page = this;
				Thread regThread = new Thread (new MyRunnable() {
					
					@Override
					public void run() {
						ArrayList<BasicNameValuePair> postArrayList = 	new ArrayList<BasicNameValuePair>();
						
						// The field values are read on the worker thread when it runs, not at
						// click time.
						String name 	= edittext_reg_name.getText().toString();
						String tel 		= edittext_reg_tel.getText().toString();
						String email 	= edittext_reg_email.getText().toString();
						String invite_code 	= edittext_reg_invite_code.getText().toString();
						String pushkey 	= GCMRegistrarCompat.getRegistrationId(page);
						
						postArrayList.add(new BasicNameValuePair("name", name));
						postArrayList.add(new BasicNameValuePair("mobile", tel));
						postArrayList.add(new BasicNameValuePair("email", email));
						postArrayList.add(new BasicNameValuePair("pushkey", pushkey));
						
						if (invite_code.length() > 0) {
							postArrayList.add(new BasicNameValuePair("invitationCode", invite_code));
						}
						
						httpManager.startConnection(AppManager.API.doRegistration, postArrayList);
						
						// The progress dialog is dismissed after startConnection returns.
						pd.dismiss();
						}
				});
				regThread.start();
				
			}
			
		}
		else {
			setAlertDialog(getResources().getString(R.string.dialog_fail), getResources().getString(R.string.dialog_no_network), "OK", null);
		}
		
	}
	

	@Override
	public void onClick(View v) {
		
		if (v.equals(button_member_reg)) {
				String strEmail = edittext_reg_email.getText().toString();
				
				// With no email, the request is sent only if the user confirms; the back button
				// has no handler, so nothing is sent.
				if (strEmail.length() == 0) {
					setAlertDialog(null, getString(R.string.member_reg_no_email_alert), getString(R.string.back), null,
							getString(R.string.confirm), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									http_loadMemberReg();							
								}
							});
				} else {
					http_loadMemberReg();
				}
		} else if (v.equals(ll_tc_container)) {
			// The registration terms text is passed to TNCPage under the key "tnc".
			bundle.putString("tnc", AppManager.tnc.registration_tc);
			intent.putExtras(bundle);
			
			intentToNextClass(TNCPage.class);
			
		} 
				

 	}


	@Override
	public void OnHttpResponse(String jsonString,String apiType) {
		JSONObject jsonObject;
		if (apiType.compareTo(AppManager.API.doRegistration)==0) {
			// This is kept in a local because inside the dialog listener "this" refers to the
			// listener, not the activity.
			final MemberRegPage page = this;
			
			try {
				jsonObject = new JSONObject(jsonString);
				String result = jsonObject.getString("result");
				
				// Only "0" moves on. Codes 100, 200, 300 and 500 each show their own failure
				// message, and any other code, or a reply that does not parse, shows nothing.
				if (result.compareTo("0")==0){
					setAlertDialog(getResources().getString(R.string.dialog_success), getResources().getString(R.string.dialog_reg_welcome), "OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent memberRegActivationIntent = new Intent(page,MemberRegActivation.class);					
							Bundle mBundle = new Bundle();
							// The phone is read from the field when OK is tapped, and it becomes
							// the locked login ID on the activation screen.
							mBundle.putString("loginid", edittext_reg_tel.getText().toString());
							memberRegActivationIntent.putExtras(mBundle);
							startActivity(memberRegActivationIntent);
							finish();
						}
					});
					
				}else if (result.compareTo("100")==0){
					setAlertDialog(getResources().getString(R.string.dialog_fail), getResources().getString(R.string.dialog_reg_already), "OK");
					
				} else if (result.compareTo("200")==0){
					setAlertDialog(getResources().getString(R.string.dialog_fail), getResources().getString(R.string.dialog_reg_too_much), "OK");
				} else if (result.compareTo("300")==0){
					setAlertDialog(getResources().getString(R.string.dialog_fail), getResources().getString(R.string.dialog_wrong_invitation_code), "OK");
				}

				else if (result.compareTo("500")==0){
					
					setAlertDialog(getResources().getString(R.string.dialog_fail), getResources().getString(R.string.dialog_invaild), "OK");
				}

			} catch (JSONException e) {
			}
			
		}
		
	}

}
