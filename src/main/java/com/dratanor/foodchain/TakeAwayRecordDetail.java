/*
 * Shows one takeaway order's shop, title, content and send time, with an optional button to dial
 * the shop. The record either arrives serialized in the intent under "takeawayRecord" or, when
 * absent, is fetched by "message_id" from the getSingleNews API. OnHttpResponse turns that reply
 * into a record and renders it through handlerUI. The backToMain flag is set by its extra or by
 * mode "temp", and it sends the back button to PreMain with the stack cleared instead of to the
 * previous screen.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.HttpManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeAwayRecordDetail extends AbsActivity implements View.OnClickListener, HttpManager.OnHttpResponseListener {

    private TextView textview_takeaway_record_detail_title, textview_takeaway_record_detail, textview_takeaway_record_detail2, textview_takeaway_record_detail3;
    private ImageButton imagebuttom_takeaway_record_detail_call;

    /**
     * Replaced in onCreate by the serialized extra, which may be null, and again by a fetched
     * record; onClick reads whichever value is current.
     */
    private Item.TakeAwayRecord takeawayRecord = new Item.TakeAwayRecord();

    /**
     * True when the extra "backToMain" is true or "mode" is "temp", as TakeAwayContact sets after
     * placing an order.
     */
    private boolean backToMain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // With no extras at all, neither a record nor a fetch is used, so no order details are
        // filled in.
        if (bundle != null) {
            // Read even when a record is passed, but used only when "takeawayRecord" is missing.
            String message_id = bundle.getString("message_id");
            backToMain = bundle.getBoolean("backToMain", false);

            if (!backToMain) {
                String mode = bundle.getString("mode");
                // A missing mode counts as empty, so equals below is never called on null.
                if (mode == null) {
                    mode = "";
                }

                if (mode.equals("temp")) {
                    backToMain = true;
                }
            }

            takeawayRecord = (Item.TakeAwayRecord) bundle.getSerializable("takeawayRecord");

            if (takeawayRecord != null) {
                initLayout(takeawayRecord);
            } else {

                http_getSingleNews(message_id);
            }
        }
    }

    private void http_getSingleNews(final String message_id) {
        // Without a network nothing is requested and no dialog is shown.
        if (AppManager.checkNetwork(this)) {
            final ProgressDialog pd = ProgressDialog.show(this, "", "Loading...", true, false);
            final HttpManager httpManager = new HttpManager(this);
            httpManager.setOnHttpResponseListener(this);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
                    String token = AppManager.getPrefString(TakeAwayRecordDetail.this, AppManager.Prefs_Folder.MEMBER, "TOKEN");
                    String loginID = AppManager.getPrefString(TakeAwayRecordDetail.this, AppManager.Prefs_Folder.MEMBER, "LOGINID");

                    postArrayList.add(new BasicNameValuePair("loginid", loginID));
                    postArrayList.add(new BasicNameValuePair("token", token));
                    postArrayList.add(new BasicNameValuePair("message_id", message_id));
                    // The "type" of "takeaway" is posted along with message_id, the login ID and
                    // the token.
                    postArrayList.add(new BasicNameValuePair("type", "takeaway"));

                    httpManager.startConnection(AppManager.API.getSingleNews, postArrayList);
                    pd.dismiss();
                }

            });
            thread.start();
        }

    }

    private void initLayout(Item.TakeAwayRecord takeawayRecord) {
        // The dial button gets a listener only when the shop has a contact number, so with an
        // empty number a tap does nothing.
        if (takeawayRecord.shop_contact.length() > 0) {
            imagebuttom_takeaway_record_detail_call.setOnClickListener(this);
        }

        // For shop "X" and title "Y" the title reads "X - Y". The content gets two trailing
        // newlines, and the send-time label is followed directly by the date.
        textview_takeaway_record_detail_title.setText(takeawayRecord.shop_name + " - " + takeawayRecord.title);
        textview_takeaway_record_detail.setText(takeawayRecord.content + "\n\n");
        textview_takeaway_record_detail2.setText(getString(R.string.textview_reserve_detail_send_time) + takeawayRecord.date);
    }

    @Override
    public void onBackPressed() {
        // Orders opened right after a purchase go to PreMain here instead of back to the order
        // form.
        if (backToMain) {
            intentToNextClassAndClear(PreMain.class);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void findViewByID() {
        this.setContentView(R.layout.activity_take_away_record_detail);

        textview_takeaway_record_detail_title = (TextView) findViewById(R.id.textview_takeaway_record_detail_title);
        textview_takeaway_record_detail = (TextView) findViewById(R.id.textview_takeaway_record_detail);
        textview_takeaway_record_detail2 = (TextView) findViewById(R.id.textview_takeaway_record_detail2);
        textview_takeaway_record_detail3 = (TextView) findViewById(R.id.textview_takeaway_record_detail3);

        imagebuttom_takeaway_record_detail_call = (ImageButton) findViewById(R.id.imagebuttom_takeaway_record_detail_call);

    }

    @Override
    public void onClick(View v) {
        if (v.equals(imagebuttom_takeaway_record_detail_call)) {
            setAlertDialog(getString(R.string.dial), takeawayRecord.shop_contact, getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent call = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL opens the dialer with the number filled in; the user still
                    // places the call.
                    call.setData(Uri.parse("tel:" + takeawayRecord.shop_contact));
                    startActivity(call);
                }
            }, getString(R.string.cancel), null);
        }
    }

    @Override
    public void OnHttpResponse(String response, String apiType) {
        // Rendering is posted through the inherited handlerUI, so no reply is handled while it is
        // null.
        if (handlerUI == null) {
            return;
        }
        if (apiType.equals(AppManager.API.getSingleNews)) {
            Log.i("response", "response = " + response);
            try {
                JSONObject json = new JSONObject(response);
                String result = json.getString("result");

                if (result.compareTo("0") == 0) {

                    // The field is replaced before the posted Runnable runs, so initLayout
                    // receives the fetched record.
                    takeawayRecord = Item.TakeAwayRecord.newInstance(json.optJSONObject("takeaway"));
                    handlerUI.post(new Runnable() {

                        @Override
                        public void run() {
                            initLayout(takeawayRecord);
                        }
                    });
                } else {
                    // Non-zero results are only logged, and the screen keeps whatever it showed
                    // before.
                    Log.e(apiType, "result = " + result);
                }

            } catch (JSONException e) {
                Log.e("JSONException", "JSONException = " + e.getMessage());
            }
        }
    }
}
