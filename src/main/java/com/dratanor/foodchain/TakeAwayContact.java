/*
 * Collects the customer's name, phone number and address for a takeaway order, then posts the
 * order built from AppManager's shared food and drink lists and handles the server's reply.
 * onCreate prefills the fields from AppManager and saved preferences. When the extra
 * takeawayMethod is "selfPickUpOnly", it locks the address field to a pick-up label. A confirm tap
 * saves a typed address, checks the network and the input, and sends the request on a worker
 * thread through HttpManager, which reports back to OnHttpResponse. A successful reply offers a
 * return to PreMain or opens TakeAwayRecordDetail in "temp" mode for the first returned order.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Item.TakeAwayList;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeAwayContact extends AbsActivity implements View.OnClickListener, HttpManager.OnHttpResponseListener {

    /**
     * Bound in findViewByID; onCreate reads them straight after super.onCreate, so they must be
     * bound by then.
     */
    private EditText edittext_takeaway_contact_name, edittext_takeaway_contact_tel, edittext_takeaway_contact_address;
    private Button button_takeaway_contact_confirm;
    /**
     * Empty unless the starting intent carries "takeawayMethod". It is compared
     * case-insensitively, so "SELFPICKUPONLY" also counts as pick-up only.
     */
    private String takeawayMethod = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            takeawayMethod = bundle.getString("takeawayMethod", "");
        }

        edittext_takeaway_contact_name.setText(AppManager.getName());
        edittext_takeaway_contact_tel.setText(AppManager.getLoginID());
        // In pick-up mode the address field holds the label and is disabled. onClick relies on the
        // disabled state to skip saving the label as the customer's address, and the label keeps
        // verifyTakeaway's non-empty address check passing.
        if (takeawayMethod.equalsIgnoreCase("selfPickUpOnly")) {
            edittext_takeaway_contact_address.setText(getString(R.string.self_takeaway));
            edittext_takeaway_contact_address.setEnabled(false);
        } else {
            // Other modes restore the last address saved under TAKEAWAY_ADDRESS/"ADDRESS", or
            // empty if none was saved.
            edittext_takeaway_contact_address.setText(AppManager.getPrefString(this, AppManager.Prefs_Folder.TAKEAWAY_ADDRESS, "ADDRESS", ""));
        }

        button_takeaway_contact_confirm.setOnClickListener(this);
    }

    /**
     * True only when name and address are non-empty and the phone is at least 8 characters, all
     * ASCII digits. For example "91234567" passes, while "1234567" (seven digits) and "9123 4567"
     * (a space) fail.
     */
    private boolean verifyTakeaway() {
        return (edittext_takeaway_contact_name.getText().toString().length() > 0 && edittext_takeaway_contact_address.getText().toString().length() > 0 && edittext_takeaway_contact_tel.getText().toString().length() >= 8 && edittext_takeaway_contact_tel.getText().toString().matches("[0-9]+"));
    }

    @Override
    protected void findViewByID() {
        setContentView(R.layout.activity_takeaway_contact);

        edittext_takeaway_contact_name = (EditText) findViewById(R.id.edittext_takeaway_contact_name);
        edittext_takeaway_contact_tel = (EditText) findViewById(R.id.edittext_takeaway_contact_tel);
        edittext_takeaway_contact_address = (EditText) findViewById(R.id.edittext_takeaway_contact_address);
        button_takeaway_contact_confirm = (Button) findViewById(R.id.button_takeaway_contact_confirm);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(button_takeaway_contact_confirm)) {

            // A typed address is stored before the network and input checks. A rejected or offline
            // attempt therefore still replaces the saved address; the pick-up label does not.
            if (edittext_takeaway_contact_address.isEnabled()) {
                AppManager.removeFromPref(this, AppManager.Prefs_Folder.TAKEAWAY_ADDRESS, "ADDRESS");
                AppManager.putStringToPref(this, AppManager.Prefs_Folder.TAKEAWAY_ADDRESS, edittext_takeaway_contact_address.getText().toString(), "ADDRESS");
            }

            http_getTakeawayItem();

        }
    }

    private void http_getTakeawayItem() {

        // Without a network only the failure dialog appears; if the input fails verifyTakeaway,
        // nothing is sent and no message is shown.
        if (AppManager.checkNetwork(this)) {
            if (verifyTakeaway()) {
                final HttpManager httpManager = new HttpManager(this);
                httpManager.setOnHttpResponseListener(this);
                // The user cannot cancel this dialog; it is dismissed only after startConnection
                // returns on the worker thread.
                final ProgressDialog pd = ProgressDialog.show(this, "", "Loading...", true, false);

                Thread regThread = new Thread(new MyRunnable() {
                    @Override
                    public void run() {

                        ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
                        // The session token and login ID come from the MEMBER preferences and are
                        // posted with every order.
                        String token = AppManager.getPrefString(TakeAwayContact.this, AppManager.Prefs_Folder.MEMBER, "TOKEN");
                        String loginID = AppManager.getPrefString(TakeAwayContact.this, AppManager.Prefs_Folder.MEMBER, "LOGINID");

                        // The order belongs to the shop of the first food item, or else of the first drink
                        String shop_id = "";
                        // If both lists are empty, restaurant_id is sent as an empty string.
                        if (AppManager.tempTakeAwayFoodList.size() > 0) {
                            shop_id = AppManager.tempTakeAwayFoodList.get(0).shopID;
                        } else if (AppManager.tempTakeAwayDrinkList.size() > 0) {
                            shop_id = AppManager.tempTakeAwayDrinkList.get(0).shopID;
                        }

                        postArrayList.add(new BasicNameValuePair("loginid", loginID));
                        postArrayList.add(new BasicNameValuePair("token", token));
                        postArrayList.add(new BasicNameValuePair("restaurant_id", shop_id));

                        postArrayList.add(new BasicNameValuePair("contact_person", edittext_takeaway_contact_name.getText().toString()));
                        postArrayList.add(new BasicNameValuePair("contact_number", edittext_takeaway_contact_tel.getText().toString()));
                        postArrayList.add(new BasicNameValuePair("contact_address", edittext_takeaway_contact_address.getText().toString()));
                        // orderlistJsonArray is called again for the log line below, and each call
                        // builds a fresh array from the current lists.
                        postArrayList.add(new BasicNameValuePair("orderlist", orderlistJsonArray().toString()));

                        Log.i("orderlistJsonArray().toString()", "orderlistJsonArray().toString() = " + orderlistJsonArray().toString());

                        // The reply arrives through OnHttpResponse with apiType makeTakeAwayOrder,
                        // since this activity was registered as the listener above.
                        httpManager.startConnection(AppManager.API.makeTakeAwayOrder, postArrayList);
                        pd.dismiss();
                    }
                });
                regThread.start();

            }
        } else {
            setAlertDialog(getResources().getString(R.string.dialog_fail), getResources().getString(R.string.dialog_no_network), "OK", null);
        }

    }

    /**
     * Flattens the food list, then the drink list, into one array of {"takeaway_food_id", "qty"}
     * objects in list order, so two foods and one drink yield three objects with the foods first.
     * putOpt leaves out a key whose value is null. On JSONException the method returns null.
     */
    private JSONArray orderlistJsonArray() {
        try {
            JSONArray jsonArray = new JSONArray();

            for (TakeAwayList item : AppManager.tempTakeAwayFoodList) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.putOpt("takeaway_food_id", item.foodID);
                jsonObj.putOpt("qty", item.orderQty);
                jsonArray.put(jsonObj);
            }
            for (TakeAwayList item : AppManager.tempTakeAwayDrinkList) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.putOpt("takeaway_food_id", item.foodID);
                jsonObj.putOpt("qty", item.orderQty);
                jsonArray.put(jsonObj);
            }
            return jsonArray;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void OnHttpResponse(String response, String apiType) {

        if (apiType.equals(AppManager.API.makeTakeAwayOrder)) {
            try {
                JSONObject json = new JSONObject(response);
                // getString throws if "result" is missing; the catch only logs, so no dialog
                // appears.
                String result = json.getString("result");
                Log.i("makeTakeAwayOrder", "response = " + response);

                // "0" is success, and "101", "200" and "500" each show their own failure dialog;
                // any other code shows nothing.
                if (result.compareTo("0") == 0) {

                    // Read before the dialog so the listener can capture it. If "orderlist" is
                    // absent, getJSONArray throws and no dialog appears.
                    final JSONArray jsonOrderList = json.getJSONArray("orderlist");
                    // Inside the anonymous listener, this is the DialogInterface.OnClickListener,
                    // so the activity is captured here for the Intent.
                    final Context contact = this;

                    setAlertDialog("", getString(R.string.success_takeaway_msg), getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            intentToNextClassAndClear(PreMain.class);
                        }
                    }, getString(R.string.check_it_now), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(contact, TakeAwayRecordDetail.class);
                            // Only the first returned order is shown. Mode "temp" makes
                            // TakeAwayRecordDetail's back button go to PreMain instead of
                            // returning to this form.
                            Item.TakeAwayRecord takeawayRecord = Item.TakeAwayRecord.newInstance(jsonOrderList.optJSONObject(0));
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("takeawayRecord", takeawayRecord);
                            bundle.putString("mode", "temp");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });

                } else if (result.compareTo("101") == 0) {

                    setAlertDialog(getResources().getString(R.string.dialog_fail), getResources().getString(R.string.some_food_not_exist), getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The order was rejected, so confirming closes this screen.
                            finish();
                        }
                    });

                } else if (result.compareTo("200") == 0) {
                    // Token and invalid-input failures leave the form open so the user can correct
                    // it and confirm again.
                    setAlertDialog(getResources().getString(R.string.dialog_fail), getResources().getString(R.string.dialog_wrong_token), getResources().getString(R.string.confirm), null);
                } else if (result.compareTo("500") == 0) {
                    setAlertDialog(getResources().getString(R.string.dialog_fail), getResources().getString(R.string.dialog_invaild), getResources().getString(R.string.confirm), null);
                }
            } catch (JSONException e) {
                Log.i("JSONException", "JSONException = " + e.getMessage());
            }
        }
    }

}
