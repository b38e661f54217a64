/*
 * Shows coupons in an expandable list with two groups that always stay expanded. onCreate starts
 * http_get_coupon, which sends the current latitude and longitude to the getDiscountChain API from
 * a new thread under a progress dialog. OnHttpResponse fills nearbyList from the "nearby" array
 * and farawayList from the "location" array, then setupListItem rebuilds the adapter on the UI
 * thread. A child tap looks up the coupon in the same two lists by group and child index and opens
 * CouponDetail with its fields, so the lists must stay in the order the adapter was built from.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Adapter.CouponChainAdapter;

import Item.Coupon;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.android.gms.maps.model.LatLng;
import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.HttpManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponChain extends AbsActivity implements
        ExpandableListView.OnChildClickListener, HttpManager.OnHttpResponseListener {
    private ExpandableListView expandablelistview_coupon_chain;

    private CouponChainAdapter couponChainAdapter;
    /**
     * nearbyList backs group 0 and farawayList backs group 1; onChildClick indexes into them
     * directly, so they must match what the adapter shows.
     */
    private ArrayList<Coupon.CouponChild> nearbyList = new ArrayList<Coupon.CouponChild>();
    private ArrayList<Coupon.CouponChild> farawayList = new ArrayList<Coupon.CouponChild>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * Item onClick
		 */
        expandablelistview_coupon_chain.setOnChildClickListener(this);

        // groups stay expanded; clicking a group header does nothing
        expandablelistview_coupon_chain
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                                                View v, int groupPosition, long id) {
                        // Returning true marks the group click as handled, which suppresses the
                        // list's default collapse on tap.
                        return true;
                    }
                });

        /*
         * start http connection
		 */
        http_get_coupon();
    }

    @Override
    protected void findViewByID() {
        setContentView(R.layout.activity_coupon_chain);
        expandablelistview_coupon_chain = (ExpandableListView) findViewById(R.id.listview_coupon_chain);
    }

    /**
     * Builds a fresh adapter on each call from two new Coupon groups: group 0, titled
     * nearby_restaurant, holds nearList's children, and group 1, titled all_restaurant, holds
     * farawayList's. With 3 nearby and 5 location entries, group 0 gets three children and group 1
     * gets five; empty lists still produce both group headers.
     */
    private void setupListItem(ArrayList<Coupon.CouponChild> nearList,
                               ArrayList<Coupon.CouponChild> farawayList) {
        ArrayList<Coupon> coupon = new ArrayList<Coupon>();

        Coupon groupItem = new Coupon();
        groupItem.item = getString(R.string.nearby_restaurant);

        for (int i = 0; i < nearList.size(); i++) {
            groupItem.groupItemCollection.add(nearList.get(i));
        }
        coupon.add(groupItem);

        groupItem = new Coupon();
        groupItem.item = getString(R.string.all_restaurant);

        for (int i = 0; i < farawayList.size(); i++) {
            groupItem.groupItemCollection.add(farawayList.get(i));
        }
        coupon.add(groupItem);

        couponChainAdapter = new CouponChainAdapter(CouponChain.this,
                expandablelistview_coupon_chain, coupon);
        expandablelistview_coupon_chain.setAdapter(couponChainAdapter);

        // Every group is expanded after setAdapter, because the group click handler never lets a
        // tap change a group's state.
        for (int i = 0; i < couponChainAdapter.getGroupCount(); i++) {
            expandablelistview_coupon_chain.expandGroup(i);

        }

    }

    private void http_get_coupon() {
        if (AppManager.checkNetwork(CouponChain.this)) {
            final ProgressDialog pd = ProgressDialog.show(CouponChain.this, "",
                    "Loading...", true, false);
            HttpManager httpManager = new HttpManager(this);
            httpManager.setOnHttpResponseListener(this);
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
                    // The location is read on the worker thread and sent as strings under the keys
                    // "lat" and "log".
                    LatLng currentlyLocation = AppManager
                            .getMyLocation(CouponChain.this);
                    postArrayList.add(new BasicNameValuePair("lat"
                            , currentlyLocation.latitude +""));
                    postArrayList.add(new BasicNameValuePair("log"
                            , currentlyLocation.longitude +""));
                    httpManager.startConnection(AppManager.API.getDiscountChain,
                            postArrayList);
                    // pd is dismissed on this thread right after startConnection returns.
                    pd.dismiss();
                }

            });
            thread.start();
        } else {
            // Without network no thread starts and the list keeps whatever adapter it had, which
            // is none on first open.
            setAlertDialog(getString(R.string.dialog_fail),
                    getString(R.string.noNetWork), "OK");
        }
    }

    /*
     * HTTP response
     */
    @Override
    public void OnHttpResponse(String response, String apiType) {
        if (apiType.equals(AppManager.API.getDiscountChain)) {
            // Both lists are replaced before parsing, so each response starts from empty and old
            // coupons never mix with new ones.
            nearbyList = new ArrayList<Coupon.CouponChild>();
            farawayList = new ArrayList<Coupon.CouponChild>();
            try {
                JSONObject json = new JSONObject(response);
                String result = json.getString("result");
                if (result.compareTo("0") == 0) {
                    JSONArray jArrayNear;
                    // group 0: "nearby" array, group 1: "location" array
                    for(int group=0;group<2;group++){
                        // A missing array leaves that group empty rather than failing the parse.
                        if(json.has(group==0?"nearby":"location")){
                            jArrayNear = json.getJSONArray(group==0?"nearby":"location");
                            for(int i=0;i< jArrayNear.length();i++){
                                JSONObject json_data = jArrayNear.getJSONObject(i);
                                Coupon.CouponChild coupon = Coupon.CouponChild.newInstance(json_data);
                                if(group==0){
                                    nearbyList.add(coupon);
                                }else{
                                    farawayList.add(coupon);
                                }
                            }
                        }

                    }



                } else if (result.compareTo("500") == 0) {
                    // Result "500" shows the dialog_no_location alert; both lists stay empty, and
                    // the list is still rebuilt below.
                    setAlertDialog(getString(R.string.dialog_fail),getString(R.string.dialog_no_location), getString(R.string.confirm));
                }

                // This is reached for any parsed result code, so a non-zero result shows two empty
                // groups; setupListItem touches views, hence runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupListItem(nearbyList, farawayList);
                    }
                });
            } catch (JSONException e) {
                // If the response fails to parse, it is shown raw in a toast and the list is not
                // rebuilt.
                setToast(response, true);
            }

        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        Intent intent = new Intent(CouponChain.this, CouponDetail.class);
        Bundle bundle = new Bundle();
        Coupon.CouponChild coupon = null;
        // Only groups 0 and 1 occur, matching the two groups that setupListItem builds in the same
        // order.
        switch (groupPosition) {
            case 0:
                coupon = nearbyList.get(childPosition);
                break;
            case 1:
                coupon = farawayList.get(childPosition);
                break;
        }
        bundle.putString("coupon_id", coupon.id);
        bundle.putString("title", coupon.title);
        bundle.putString("content", coupon.content);
        bundle.putString("image", coupon.image);
        bundle.putString("shop_id", coupon.shop_id);
        bundle.putString("terms_n_conds", coupon.terms_n_conds);
        bundle.putString("valid_date", coupon.valid_date);
        bundle.putString("expire_date", coupon.expire_date);
        intent.putExtras(bundle);
        startActivity(intent);

        // Returning false reports the child click as not consumed.
        return false;
    }
}
