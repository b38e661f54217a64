/*
 * Sends a password reset request for a phone number and email address. A button click first checks
 * the network, then validates both fields on the UI thread. A worker thread then posts them to the
 * forgotpassword API through HttpManager, which hands the reply to OnHttpResponse. The result code
 * picks the dialog shown, and only success closes the activity.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.HttpManager;
import com.dratanor.foodchain.manager.MyRunnable;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword extends AbsActivity implements View.OnClickListener, HttpManager.OnHttpResponseListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        button_forgot_pw_OK.setOnClickListener(this);
    }

    @Override
    protected void findViewByID() {
        setContentView(R.layout.activity_forget_password);
        edittext_forgot_pw_loginid = (EditText) findViewById(R.id.edittext_forgot_pw_loginid);
        edittext_forgot_pw_email = (EditText) findViewById(R.id.edittext_forgot_pw_email);
        button_forgot_pw_OK = (Button) findViewById(R.id.button_forgot_pw_OK);
    }

    /**
     * Returns true only when the phone field is non-empty and all digits and the email matches the
     * pattern. The first failing check shows its toast, so at most one toast appears per call.
     */
    private boolean verifyInput() {
        boolean isValid = false;
        String tel = edittext_forgot_pw_loginid.getText().toString();//Phone
        String email = edittext_forgot_pw_email.getText().toString();//mailbox


        // The empty case gets its own branch, but it shows the same phone error as the digits
        // check below.
        if (tel.length() <= 0) {
            setToast(getString(R.string.member_activation_wrong_phone), false);
        } else if(!edittext_forgot_pw_loginid.getText().toString().matches("[0-9]+")){ //Check whether all the numbers
        	setToast(getString(R.string.member_activation_wrong_phone), false);
        } else if (!email.matches("^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$")) {
            setToast(getString(R.string.member_activation_wrong_email), false);
        } else {
            isValid = true;
        }
        return isValid;
    }

    private void http_forgotPassword() {
        // The network is checked before the input, so an offline user sees the no-network alert
        // even with invalid fields.
        if (AppManager.checkNetwork(this)) {
            if (verifyInput()) {
                final HttpManager httpManager = new HttpManager(ForgetPassword.this);
				httpManager.setOnHttpResponseListener(ForgetPassword.this);
				final ProgressDialog pd = ProgressDialog.show(this, "", "Loading...", true, false);
				// The fields are read again inside the worker and posted as "mobile" and "email".
				Thread workThread = new Thread(new MyRunnable() {
					@Override
					public void run() {
						ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
						String tel = edittext_forgot_pw_loginid.getText().toString();//Phone
						String email = edittext_forgot_pw_email.getText().toString();//mailbox
						postArrayList.add(new BasicNameValuePair("mobile", tel));
						postArrayList.add(new BasicNameValuePair("email", email));
						httpManager.startConnection(AppManager.API.forgotpassword, postArrayList);
						pd.dismiss();
					}
				});
				workThread.start();
            }
        } else {
            setAlertDialog(getResources().getString(R.string.dialog_fail), getResources().getString(R.string.dialog_no_network), "OK", null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(button_forgot_pw_OK)) {
            http_forgotPassword();
        }
    }

    private EditText edittext_forgot_pw_loginid, edittext_forgot_pw_email;
    private Button button_forgot_pw_OK;

    @Override
    public void OnHttpResponse(String response, String apiType) {
        // Responses are acted on only while handlerUI is non-null.
        if (handlerUI != null) {
            if (apiType.compareTo(AppManager.API.forgotpassword) == 0) {
                try {
                    JSONObject json = new JSONObject(response);
                    String result = json.getString("result");
                    // "0" shows a success dialog whose OK button finishes the activity. "100"
                    // means no matching record and "200" means the email is not verified. Any
                    // other code shows the invalid-input dialog.
                    if (result.compareTo("0") == 0) {
                    	setAlertDialog(getResources().getString(R.string.dialog_success), getResources().getString(R.string.dialog_success_ask_pw),"OK",
                    			new DialogInterface.OnClickListener() {
   								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
                    } else if (result.compareTo("100") == 0) {
                    	setAlertDialog(getResources().getString(R.string.dialog_fail),getResources().getString(R.string.dialog_reg_no_record),"OK");
                    } else if (result.compareTo("200") == 0) {
                    	setAlertDialog(getResources().getString(R.string.dialog_fail),getResources().getString(R.string.dialog_email_not_verify),"OK");
                    }else{
                    	setAlertDialog(getResources().getString(R.string.dialog_fail), getResources().getString(R.string.dialog_invaild), "OK");
                    }
                } catch (JSONException e) {
                    Log.i("http_forgotPassword Exception", e.getMessage());
                }
            }
        }
    }
}
