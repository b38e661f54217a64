/*
 * Sends a password change for the current login ID. onCreate prefills the current-password field
 * from the "password" extra. A confirm tap validates the three fields on the click's thread. A new
 * thread then runs changePassword under a non-cancelable progress dialog, and changePassword posts
 * loginid, password and newpassword to the changePassword API. OnHttpResponse handles the "result"
 * code: "0" moves on to PreMain through intentToNextClassAndClear, and any other code shows a
 * failure toast and re-enables the button.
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
import com.dratanor.foodchain.manager.MyRunnable;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends AbsActivity implements View.OnClickListener,
        HttpManager.OnHttpResponseListener {
    private Button button_confirm_change;
    private EditText edittext_currently_password, edittext_new_password,
            edittext_new_password_confirm;
    /**
     * loginid is set once in onCreate from AppManager.getLoginID; password holds only the prefill
     * value, and what is sent is read from the field instead.
     */
    private String loginid, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Item onClick
        button_confirm_change.setOnClickListener(this);

        // get data from previous page
        this.loginid = AppManager.getLoginID();
        final Bundle bundle = getIntent().getExtras();
        // Without extras the field starts empty; with extras but no "password" key, getString
        // returns null.
        if (bundle != null) {
            this.password = bundle.getString("password");
        } else {
            this.password = "";
        }
        edittext_currently_password.setText(this.password);

    }

    @Override
    protected void findViewByID() {
        setContentView(R.layout.activity_change_password);
        button_confirm_change = (Button) findViewById(R.id.button_confirm_change);
        edittext_currently_password = (EditText) findViewById(R.id.edittext_currently_password);
        edittext_new_password = (EditText) findViewById(R.id.edittext_new_password);
        edittext_new_password_confirm = (EditText) findViewById(R.id.edittext_new_password_confirm);
    }

    /**
     * Checks run in order and only the first failure shows a toast: an empty current password,
     * then a new password under six characters, then a confirmation mismatch. For example, "abc12"
     * fails the length check, and "abc123" with confirmation "abc124" fails the match check.
     */
    private boolean verifyPassword() {
        // Password verification.
        boolean verifiedPW = false;
        if (this.edittext_currently_password.getText().length() <= 0) {
            setToast(getString(R.string.change_password_please_input_pw), false);

        } else if (this.edittext_new_password.getText().length() < 6) {
            setToast(getString(R.string.member_activation_new_pw_six), false);

        } else if (!edittext_new_password.getText().toString()
                .equals(edittext_new_password_confirm.getText().toString())) {
            setToast(getString(R.string.member_activation_new_pw), false);
        } else {
            verifiedPW = true;
        }

        return verifiedPW;
    }

    private void changePassword() {
        if (AppManager.checkNetwork(ChangePassword.this)) {
            // The button stays unclickable until OnHttpResponse reports a non-zero result.
            button_confirm_change.setClickable(false);
            HttpManager httpManager = new HttpManager(this);
            httpManager.setOnHttpResponseListener(this);
            final String oldPassword = edittext_currently_password.getText()
                    .toString();
            final String newPassword = edittext_new_password.getText()
                    .toString();

			/*
             * start http connection
			 */
            ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
            postArrayList.add(new BasicNameValuePair("loginid", this.loginid));
            postArrayList.add(new BasicNameValuePair("password", oldPassword));
            postArrayList
                    .add(new BasicNameValuePair("newpassword", newPassword));

            httpManager.startConnection(AppManager.API.changePassword, postArrayList);
        } else {
            // Without network the button stays clickable and the alert shows the noNetWork text.
            setAlertDialog(getResources().getString(R.string.dialog_fail),
                    getResources().getString(R.string.noNetWork), "OK", null);
        }
    }

	/*
     * OnClickListener
	 */

    @Override
    public void onClick(View v) {
        if (v.equals(button_confirm_change)) {
            if (verifyPassword()) {
                // Validation runs before the dialog and the thread start, so bad input only
                // produces a toast.
                final ProgressDialog pd = ProgressDialog.show(
                        ChangePassword.this, "", "Loading...", true, false);
                Thread thread = new Thread(new MyRunnable() {

                    @Override
                    public void run() {
                        changePassword();
                        // pd is dismissed on this thread once changePassword returns.
                        pd.dismiss();
                    }

                });
                thread.start();
            }

        }
    }

    /*
     * HTTP response
     */
    @Override
    public void OnHttpResponse(String response, final String apiType) {
        // When handlerUI is null the whole response is ignored, including the success branch.
        if (handlerUI != null) {
            if (apiType.compareTo(AppManager.API.changePassword) == 0) {
                try {
                    JSONObject json = new JSONObject(response);
                    String result = json.getString("result");
                    if (result.compareTo("0") == 0) {
                        setToast(getString(R.string.dialog_success), true);
                        // On success the user is sent to PreMain, and the button is not re-enabled
                        // on this path.
                        intentToNextClassAndClear(PreMain.class);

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

}
