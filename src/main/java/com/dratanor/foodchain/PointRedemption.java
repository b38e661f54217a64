/*
 * Shows a shop's point-redemption offers in a pull-to-refresh list and, for a logged-in member,
 * the member's current point balance. onStart and each pull to refresh start two requests through
 * HttpManager, each posted to handlerBG: a token login whose reply carries the points, and a
 * redemption-list query keyed by the shop id from the launching intent. Both replies arrive in
 * OnHttpResponse, which tells them apart by API type, parses the JSON and posts list and balance
 * updates to handlerUI. pointItemList holds the rows the adapter shows, and a row click indexes
 * into it to open PointRedemptionDetail with that item.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Adapter.PointRedemptionAdapter;

import Item.PointRedemptionItem;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.HttpManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own HTTP, refresh and row-click listener, so every reply and gesture lands in the
 * methods below.
 */
public class PointRedemption extends AbsActivity implements HttpManager.OnHttpResponseListener,
        PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

    // ui
    private TextView textview_point_redemption_yourpoint, textview_point_redemption_tnc;
    /**
     * onItemClick subtracts one from the clicked position before indexing pointItemList, so list
     * positions are treated as one ahead of item indices.
     */
    private PullToRefreshListView listview_point_redemption;
    private ProgressBar pointRedemptionProgressBar;

    // adapter
    private PointRedemptionAdapter pointRedemptionAdapter;

    // data
    private String shopId = "";
    /**
     * Replaced as a whole on the UI thread rather than changed in place, so it always matches what
     * the adapter was last given.
     */
    private ArrayList<PointRedemptionItem> pointItemList = new ArrayList<PointRedemptionItem>();
    /**
     * Kept as the server's text; it is "0" until a login reply gives a value.
     */
    private String point = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The views used here are assigned only in findViewByID, so they must already be bound by
        // this point or setAdapter throws a NullPointerException.
        pointRedemptionAdapter = new PointRedemptionAdapter(this);
        listview_point_redemption.setAdapter(pointRedemptionAdapter);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getString returns null when the key is absent, and that null is then sent as
            // restaurant_id.
            shopId = bundle.getString("shop_id");
        }

        // The three trailing newlines leave blank space below the terms text.
        textview_point_redemption_tnc.setText(getString(R.string.textview_coupon_detail_tnc_title) + "\n"
                + AppManager.tnc.redemption_tc + "\n" + "\n" + "\n");

        listview_point_redemption.setOnRefreshListener(this);
        listview_point_redemption.setOnItemClickListener(this);
    }

    @Override
    protected void onStart() {
        // onStart runs again each time the screen returns to the foreground, for example back from
        // the detail screen, so both requests repeat then.
        super.onStart();

        // get point if login
        if (AppManager.isLogin()) {
            http_doLoginByToken();
        }
        http_getEarnPointRedemption();
    }

    @Override
    protected void findViewByID() {
        setContentView(R.layout.activity_point_redemption);
        textview_point_redemption_yourpoint = (TextView) findViewById(R.id.textview_point_redemption_yourpoint);
        textview_point_redemption_tnc = (TextView) findViewById(R.id.textview_point_redemption_tnc);
        pointRedemptionProgressBar = (ProgressBar) findViewById(R.id.pointRedemptionProgressBar);
        listview_point_redemption = (PullToRefreshListView) findViewById(R.id.listview_point_redemption);
    }

    private synchronized void http_doLoginByToken() {
        // Only the redemption-list reply hides this progress bar; the login reply leaves it as it
        // is.
        setChangeViewVisibility(pointRedemptionProgressBar, true);

        final HttpManager httpManager = new HttpManager(this);
        httpManager.setOnHttpResponseListener(this);

        final Context redemption = this;
        // The registration id is read here on the calling thread, before the work moves to
        // handlerBG.
        final String regId = GCMRegistrarCompat.getRegistrationId(this);

        handlerBG.post(new Runnable() {
            public void run() {
                // Fallback sent as the version when the package lookup throws.
                String version = "0.01";
                try {
                    version = AppManager.getAppsVersion(redemption);
                } catch (PackageManager.NameNotFoundException e) {
                }

                String token = AppManager.getPrefString(redemption, AppManager.Prefs_Folder.MEMBER, "TOKEN");
                String loginid = AppManager.getPrefString(redemption, AppManager.Prefs_Folder.MEMBER, "LOGINID");

                ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
                postArrayList.add(new BasicNameValuePair("loginid", loginid));
                postArrayList.add(new BasicNameValuePair("token", token));
                postArrayList.add(new BasicNameValuePair("pushkey", regId));
                postArrayList.add(new BasicNameValuePair("platform", "android"));
                postArrayList.add(new BasicNameValuePair("version", version));

                httpManager.startConnection(AppManager.API.doLoginByToken, postArrayList);
            }
        });
    }

    private synchronized void http_getEarnPointRedemption() {
        // With no network only a toast is shown, the request is skipped, and the progress bar
        // and the pull-to-refresh indicator stop.
        if (!AppManager.checkNetwork(this)) {
            setToast(getString(R.string.noNetWork), true);
            setChangeViewVisibility(pointRedemptionProgressBar, false);
            listview_point_redemption.onRefreshComplete();
        } else {
            setChangeViewVisibility(pointRedemptionProgressBar, true);
            final HttpManager httpManager = new HttpManager(this);
            httpManager.setOnHttpResponseListener(this);
            // With no handlerBG, no request is made and the progress bar shown above stays
            // visible.
            if (handlerBG != null) {
                final Context redemption = this;

                handlerBG.post(new Runnable() {
                    public void run() {
                        String token = AppManager.getPrefString(redemption, AppManager.Prefs_Folder.MEMBER, "TOKEN");
                        String loginid = AppManager.getPrefString(redemption, AppManager.Prefs_Folder.MEMBER, "LOGINID");

                        ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
                        postArrayList.add(new BasicNameValuePair("restaurant_id", shopId));
                        postArrayList.add(new BasicNameValuePair("loginid", loginid));
                        postArrayList.add(new BasicNameValuePair("token", token));

                        // Unlike the login call, this request names the server link explicitly.
                        httpManager.startConnection(AppManager.serverLink, AppManager.API.getEarnPointRedemption, postArrayList);
                    }
                });
            }
        }
    }

    public void OnHttpResponse(String response, String apiType) {
        if (apiType.equals(AppManager.API.getEarnPointRedemption)) {
            // Hidden before parsing, so it goes away even when the reply cannot be parsed.
            setChangeViewVisibility(pointRedemptionProgressBar, false);
            if (handlerUI != null) {
                handlerUI.post(new Runnable() {
                    public void run() {
                        listview_point_redemption.onRefreshComplete();
                    }
                });
            }
            try {
                JSONObject json = new JSONObject(response);
                // A missing or non-numeric result throws here, and the catch below only logs it,
                // leaving the list as it was.
                int result = json.getInt("result");

                switch (result) {
                case 0:
                    if (json.has("earn_point_restaurant")) {
                        JSONObject jObj_earn_point_restaurant = json.getJSONObject("earn_point_restaurant");
                        // required field; a missing one aborts parsing
                        jObj_earn_point_restaurant.getString("terms");

                        // The list is replaced only when earn_point_restaurant is present. If it
                        // is missing, the previous rows stay on screen. It is filled off the UI
                        // thread as a new list, which the UI thread then shows.
                        final ArrayList<PointRedemptionItem> items = new ArrayList<PointRedemptionItem>();

                        // optJSONArray gives null when the key is missing or not an array, which
                        // falls to the single placeholder row below.
                        JSONArray jArrayPoint = json.optJSONArray("earn_point_redemption");
                        if (jArrayPoint != null) {
                            for (int i = 0; i < jArrayPoint.length(); i++) {
                                PointRedemptionItem pointRedemptionItem = new PointRedemptionItem();
                                // Any missing field throws and abandons the whole list, since
                                // items is published only after the loop finishes; the screen then
                                // keeps its previous rows.
                                JSONObject json_data = jArrayPoint.getJSONObject(i);
                                pointRedemptionItem.earn_point_redemption_id = json_data
                                        .getString("earn_point_redemption_id");
                                pointRedemptionItem.title = json_data.getString("title");
                                pointRedemptionItem.content = json_data.getString("content");
                                pointRedemptionItem.terms_n_conds = json_data.getString("terms_n_conds");
                                pointRedemptionItem.image = json_data.getString("image");
                                pointRedemptionItem.point_need = json_data.getString("point_need");
                                pointRedemptionItem.effective_start_dt = json_data.getString("effective_start_dt");
                                pointRedemptionItem.effective_end_dt = json_data.getString("effective_end_dt");
                                items.add(pointRedemptionItem);
                            }
                        } else {
                            // The placeholder has only a title, yet it is still clickable and
                            // would open the detail screen with its other fields unset.
                            PointRedemptionItem pointRedemptionItem = new PointRedemptionItem();
                            pointRedemptionItem.title = getString(R.string.no_point_redemption_now);
                            items.add(pointRedemptionItem);
                        }

                        // Without handlerUI the parsed items are dropped and the screen is not
                        // updated.
                        if (handlerUI != null) {
                            handlerUI.post(new Runnable() {
                                public void run() {
                                    // Assigning on the UI thread, together with setContentList,
                                    // keeps pointItemList and the adapter in step, so onItemClick
                                    // indices match the visible rows.
                                    pointItemList = items;
                                    pointRedemptionAdapter.setContentList(pointItemList);
                                }
                            });
                        }
                    }
                    break;
                // Result 100 shows the same single "no redemption" row as a reply with no
                // earn_point_redemption array.
                case 100:
                    final ArrayList<PointRedemptionItem> none = new ArrayList<PointRedemptionItem>();
                    PointRedemptionItem pointRedemptionItem = new PointRedemptionItem();
                    pointRedemptionItem.title = getString(R.string.no_point_redemption_now);
                    none.add(pointRedemptionItem);

                    if (handlerUI != null) {
                        handlerUI.post(new Runnable() {
                            public void run() {
                                pointItemList = none;
                                pointRedemptionAdapter.setContentList(pointItemList);
                            }
                        });
                    }
                    break;
                case 200:
                    // Shows the code and the raw reply, for example "500:" followed by the JSON
                    // text; result codes not listed here do nothing.
                    setToast(String.valueOf(result) + ":" + response, true);
                    break;
                case 500:
                    setToast(String.valueOf(result) + ":" + response, true);
                    break;
                }
            } catch (JSONException e) {
                // Only logged, tagged with the API type; the user sees no message.
                Log.e(apiType, e.getMessage());
            }
        } else if (apiType.equals(AppManager.API.doLoginByToken)) {
            try {
                JSONObject json = new JSONObject(response);
                // getString turns a numeric result into text, so a result of 0 matches "0" here
                // just as the string "0" does.
                if (json.getString("result").compareTo("0") == 0) {
                    // A point value that reads as the text null is shown as 0; for example a reply
                    // with point 120 shows 120, and one with point null shows 0.
                    point = json.getString("point").equals("null") ? "0" : json.getString("point");
                    if (handlerUI != null) {
                        handlerUI.post(new Runnable() {
                            public void run() {
                                // The balance line is made visible only after a successful login
                                // reply.
                                textview_point_redemption_yourpoint.setVisibility(View.VISIBLE);
                                textview_point_redemption_yourpoint.setText(getString(R.string.point_redemption_points)
                                        + ":" + point);
                            }
                        });
                    }
                } else {
                    // Any result other than 0 gives only a toast; the balance text is left
                    // unchanged.
                    setToast(getString(R.string.login_fail), true);
                }
            } catch (JSONException e) {
                Log.e(apiType, e.getMessage());
            }
        }
    }

    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // As in onStart, only a member's points are fetched again.
        if (AppManager.isLogin()) {
            http_doLoginByToken();
        }
        http_getEarnPointRedemption();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For example, the first visible row arrives as position 1 and opens item 0.
        PointRedemptionItem pointRedemptionItem = pointItemList.get(position - 1);
        Intent intent = new Intent(PointRedemption.this, PointRedemptionDetail.class);
        Bundle b = new Bundle();
        // putSerializable accepts only Serializable values, so PointRedemptionItem must stay
        // Serializable for this to compile.
        b.putSerializable("PointRedemptionItem", pointRedemptionItem);
        intent.putExtras(b);
        startActivity(intent);
    }
}
