/*
 * Sends an email change request to the server. A tap on the confirm button checks the network and
 * the input, disables the button, and shows a non-cancelable progress dialog. A job on handlerBG
 * then posts the stored login ID, the typed current password and the new email to the updateEmail
 * API. OnHttpResponse reads the "result" code: success shows a toast and closes the screen, and
 * every other code shows its own toast and makes the button clickable again.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.HttpManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeContact extends AbsActivity implements View.OnClickListener, HttpManager.OnHttpResponseListener {
    private Button button_confirm_change;
    private EditText edittext_currently_password, edittext_new_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * onClick Listener
		 */
        button_confirm_change.setOnClickListener(this);
    }

    @Override
    protected void findViewByID() {
        setContentView(R.layout.activity_change_contact);
        button_confirm_change = (Button) findViewById(R.id.button_confirm_change);
        edittext_currently_password = (EditText) findViewById(R.id.edittext_currently_password);
        edittext_new_email = (EditText) findViewById(R.id.edittext_new_email);
    }

    private boolean verifyInput() {
        boolean verified = false;
        String email = edittext_new_email.getText().toString();
        if ((email.length() > 0) &&
                (email.matches("^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$")) &&
                (edittext_currently_password.getText().toString().length() > 0)) {
            verified = true;
        } else {
            verified = false;
        }
        return verified;
    }

    private void http_updateEmail() {
        if (AppManager.checkNetwork(ChangeContact.this)) {
            if (verifyInput()) {
                HttpManager httpManager = new HttpManager(this);
                httpManager.setOnHttpResponseListener(this);
                // The button stays unclickable until OnHttpResponse handles a non-success result,
                // so repeated taps cannot send a second request in the meantime.
                button_confirm_change.setClickable(false);
                // The last argument, false, makes the dialog non-cancelable; it is dismissed
                // inside the posted job right after startConnection returns.
                final ProgressDialog pd = ProgressDialog.show(this, "", "Loading...", true, false);
                handlerBG.post(new Runnable() {

                    @Override
                    public void run() {
                        String loginID = AppManager.getPrefString(ChangeContact.this, AppManager.Prefs_Folder.MEMBER, "LOGINID");
                        String password = edittext_currently_password.getText().toString();
                        String email = edittext_new_email.getText().toString();
                        ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
                        postArrayList.add(new BasicNameValuePair("loginid", loginID));
                        postArrayList.add(new BasicNameValuePair("password", password));
                        postArrayList.add(new BasicNameValuePair("email", email));
                        httpManager.startConnection(AppManager.API.updateEmail, postArrayList);
                        pd.dismiss();
                    }

                });
            } else {
                // Failed validation only shows the wrong_input toast; the button was not disabled
                // on this path, so no state needs undoing.
                setToast(getString(R.string.wrong_input), true);
            }

        } else {
            setToast(getString(R.string.noNetWork), true);
        }
    }

	/*
	 * OnClickListener
	 */

    @Override
    public void onClick(View v) {
        if (v.equals(button_confirm_change)) {
            http_updateEmail();
        }
    }

    /*
     * HTTP response
     */
    @Override
    public void OnHttpResponse(String response, String apiType) {
        // Only updateEmail responses are handled here; any other apiType is ignored.
        if (apiType.compareTo(AppManager.API.updateEmail) == 0) {
            try {
                JSONObject json = new JSONObject(response);
                String result = json.getString("result");
                // "0" means success, "100" shows password_wrong, "200" shows
                // change_email_fail_reged, and any other code shows dialog_fail.
                if (result.compareTo("0") == 0) {
                    setToast(getString(R.string.dialog_success), true);
                    // finish closes the screen on success, so the button is not re-enabled on this
                    // path.
                    finish();
                } else if (result.equalsIgnoreCase("100")) {
                    setToast(getString(R.string.password_wrong), true);
                    // The button is re-enabled through handlerUI rather than directly, so the view
                    // change runs on that handler's thread and not on the thread delivering the
                    // response; the other two failure branches do the same.
                    handlerUI.post(new Runnable() {

                        @Override
                        public void run() {
                            button_confirm_change.setClickable(true);
                        }

                    });
                } else if (result.equalsIgnoreCase("200")) {
                    setToast(getString(R.string.change_email_fail_reged), true);
                    handlerUI.post(new Runnable() {
                        @Override
                        public void run() {
                            button_confirm_change.setClickable(true);
                        }
                    });

                } else {
                    setToast(getString(R.string.dialog_fail), true);
                    handlerUI.post(new Runnable() {
                        @Override
                        public void run() {
                            button_confirm_change.setClickable(true);
                        }
                    });

                }
            } catch (JSONException e) {
            }
        }
    }

}
