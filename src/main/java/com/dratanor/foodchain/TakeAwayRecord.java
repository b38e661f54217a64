/*
 * Lists the logged-in member's takeaway orders in a pull-to-refresh list. onCreate wires the
 * adapter to an empty list and fetches at once, and each pull calls the same fetch. The request
 * runs on a worker thread through HttpManager. OnHttpResponse parses the reply, swaps a rebuilt
 * list in on the UI thread and ends the refresh indicator. Tapping a row opens
 * TakeAwayRecordDetail with that record.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Adapter.TakeAwayRecordAdapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.HttpManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeAwayRecord extends AbsActivity implements AdapterView.OnItemClickListener, HttpManager.OnHttpResponseListener, PullToRefreshBase.OnRefreshListener<ListView> {

    private PullToRefreshListView listview_takeaway_record;
    private TakeAwayRecordAdapter takeAwayRecordAdapter;

    /**
     * Replaced as a whole on each successful reply rather than changed in place; onItemClick
     * indexes into whichever list is current.
     */
    private ArrayList<Item.TakeAwayRecord> takeAwayRecordListArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listview_takeaway_record.setOnItemClickListener(this);
        listview_takeaway_record.setOnRefreshListener(this);

        // The adapter starts on an empty list so the view has content before the first reply.
        takeAwayRecordAdapter = new TakeAwayRecordAdapter(this);
        takeAwayRecordListArray = new ArrayList<Item.TakeAwayRecord>();

        takeAwayRecordAdapter.setContentList(takeAwayRecordListArray);
        listview_takeaway_record.setAdapter(takeAwayRecordAdapter);

        http_getTakeawayRecord();
    }

    @Override
    protected void findViewByID() {
        this.setContentView(R.layout.activity_take_away_record);
        listview_takeaway_record = (PullToRefreshListView) findViewById(R.id.listview_takeaway_record);
    }

    /**
     * Branches that send no request end the refresh indicator here. A request ends it in the reply
     * handler.
     */
    private void http_getTakeawayRecord() {
        // When no one is logged in, a login prompt appears and no request is made.
        if (AppManager.isLogin()) {
            if (AppManager.checkNetwork(this)) {
                final HttpManager httpManager = new HttpManager(this);
                httpManager.setOnHttpResponseListener(this);
                final ProgressDialog pd = ProgressDialog.show(this, "", "Loading...", true, false);
                // Inside the Runnable, this is the Runnable, so the activity is captured here for
                // the preference reads.
                final TakeAwayRecord record = this;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
                        String token = AppManager.getPrefString(record, AppManager.Prefs_Folder.MEMBER, "TOKEN");
                        String loginID = AppManager.getPrefString(record, AppManager.Prefs_Folder.MEMBER, "LOGINID");
                        postArrayList.add(new BasicNameValuePair("loginid", loginID));
                        postArrayList.add(new BasicNameValuePair("token", token));

                        // Only loginid and token are posted; the reply comes back through
                        // OnHttpResponse with apiType getTakeawayRecord.
                        httpManager.startConnection(AppManager.API.getTakeawayRecord, postArrayList);
                        pd.dismiss();
                    }
                });
                thread.start();
            } else {
                listview_takeaway_record.onRefreshComplete();
            }
        } else {
            setNeedLoginDialog();
            listview_takeaway_record.onRefreshComplete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row's record is passed serialized under "takeawayRecord". With neither "mode" nor
        // "backToMain" set, the detail screen's back button returns here.
        Intent intent = new Intent(this, TakeAwayRecordDetail.class);
        Bundle bundle = new Bundle();
        // Positions are shifted by the pull-to-refresh header row
        bundle.putSerializable("takeawayRecord", takeAwayRecordListArray.get(position - 1));
        intent.putExtras(bundle);
        startActivity(intent);

    }

    @Override
    public void OnHttpResponse(String response, String apiType) {
        if (apiType.equals(AppManager.API.getTakeawayRecord)) {
            try {
                JSONObject json = new JSONObject(response);
                // A missing "result" or malformed reply goes to the catch, which only logs; the
                // refresh indicator is still stopped below.
                String result = json.getString("result");
                String lastUpdate = "";
                // On success the list is rebuilt only when "orderlist" is present. Without it, the
                // previous rows stay. It is rebuilt off the UI thread in a copy, which the UI
                // thread then shows.
                if (result.compareTo("0") == 0) {
                    final ArrayList<Item.TakeAwayRecord> records = new ArrayList<Item.TakeAwayRecord>(takeAwayRecordListArray);

                    if (json.has("orderlist")) {

                        // With three entries in "orderlist", the copy is cleared and refilled with
                        // three records in reply order, replacing any earlier rows.
                        JSONArray jArrayUserTicket = json.getJSONArray("orderlist");
                        records.clear();
                        for (int i = 0; i < jArrayUserTicket.length(); i++) {
                            JSONObject json_data = jArrayUserTicket.getJSONObject(i);
                            Item.TakeAwayRecord takeawayRecord = Item.TakeAwayRecord.newInstance(json_data);
                            records.add(takeawayRecord);
                        }
                    }
                    // On each successful reply, the refresh-time entry under REFRESH_TIME is
                    // cleared and rewritten with lastUpdate.
                    AppManager.removeFromPref(this, AppManager.Prefs_Folder.REFRESH_TIME, AppManager.KEY.TICKET_REFRESH_TIME);
                    AppManager.putStringToPref(this, AppManager.Prefs_Folder.REFRESH_TIME, lastUpdate, AppManager.KEY.TICKET_REFRESH_TIME);

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // The field and the adapter are reset together on the UI thread, so
                            // the list the view shows and the one onItemClick reads stay the same.
                            takeAwayRecordListArray = records;
                            takeAwayRecordAdapter.setContentList(takeAwayRecordListArray);
                            listview_takeaway_record.setAdapter(takeAwayRecordAdapter);
                        }
                    });

                } else {
                    // Only "200" and "500" show a dialog; other failure codes keep the current
                    // rows and show no message.
                    if (result.compareTo("200") == 0) {
                        setAlertDialog(getResources().getString(R.string.dialog_fail), getResources().getString(R.string.dialog_wrong_token), getResources().getString(R.string.confirm));
                    } else if (result.compareTo("500") == 0) {
                        setAlertDialog(getResources().getString(R.string.dialog_fail), getResources().getString(R.string.dialog_invaild), getResources().getString(R.string.confirm));
                    }
                }
            } catch (JSONException e) {
                Log.i("getTakeAwayRecord JSONException", response);
                Log.i("getTakeAwayRecord JSONException", e.getMessage());
            }
            // Whatever the reply, the pull-to-refresh indicator stops.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listview_takeaway_record.onRefreshComplete();
                }
            });
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Each pull reruns the full fetch; http_getTakeawayRecord ends the indicator itself in the
        // branches that send nothing.
        http_getTakeawayRecord();
    }
}
