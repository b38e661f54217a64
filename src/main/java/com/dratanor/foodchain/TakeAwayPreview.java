/*
 * Shows the pending takeaway order as one list for review: a food header and the food items, then
 * a drink header and the drinks, each header only when its section has items. The next-step button
 * forwards the starting intent's extras, such as takeawayMethod, to TakeAwayContact.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Adapter.TakeAwayPreviewAdapter;

import Item.TakeAwayList;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.dratanor.foodchain.manager.AppManager;

import java.util.ArrayList;

public class TakeAwayPreview extends AbsActivity implements View.OnClickListener {

    private Button button_takeaway_preview_nextstep;
    private ListView listview_takeaway_preview;
    private TakeAwayPreviewAdapter takeAwayPreviewAdapter;
    /**
     * Holds the same item objects as AppManager's lists, plus the two header rows made in
     * onCreate.
     */
    private ArrayList<TakeAwayList> takeAwayPreviewList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        button_takeaway_preview_nextstep.setOnClickListener(this);

        takeAwayPreviewList = new ArrayList<TakeAwayList>();

        takeAwayPreviewAdapter = new TakeAwayPreviewAdapter(this);

        ArrayList<TakeAwayList> takeAwayListFood = AppManager.tempTakeAwayFoodList;
        ArrayList<TakeAwayList> takeAwayListDrink = AppManager.tempTakeAwayDrinkList;

        // Section header rows (quantity 0) precede the food and drink items
        TakeAwayList foodHeader = new TakeAwayList();
        foodHeader.foodName = getResources().getString(R.string.button_takeaway_food);
        foodHeader.orderQty = 0;
        // For two foods and no drinks the list is [food header, food 1, food 2]; an empty order
        // gives an empty list.
        if (takeAwayListFood.size() > 0) {
            takeAwayPreviewList.add(foodHeader);
        }
        for (TakeAwayList item : takeAwayListFood) {
            takeAwayPreviewList.add(item);
        }
        TakeAwayList drinkHeader = new TakeAwayList();
        drinkHeader.foodName = getResources().getString(R.string.button_takeaway_drink);
        drinkHeader.orderQty = 0;
        if (takeAwayListDrink.size() > 0) {
            takeAwayPreviewList.add(drinkHeader);
        }
        for (TakeAwayList item : takeAwayListDrink) {
            takeAwayPreviewList.add(item);
        }
        takeAwayPreviewAdapter.setContentList(takeAwayPreviewList);

        listview_takeaway_preview.setAdapter(takeAwayPreviewAdapter);
    }

    @Override
    protected void findViewByID() {
        setContentView(R.layout.activity_take_away_preview);

        button_takeaway_preview_nextstep = (Button) findViewById(R.id.button_takeaway_preview_nextstep);
        listview_takeaway_preview = (ListView) findViewById(R.id.listview_takeaway_preview);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(button_takeaway_preview_nextstep)) {
            // Copies the extras into the inherited intent before intentToNextClass starts
            // TakeAwayContact, which reads "takeawayMethod" from them.
            intent.putExtras(getIntent().getExtras());
            intentToNextClass(TakeAwayContact.class);
        }
    }
}
