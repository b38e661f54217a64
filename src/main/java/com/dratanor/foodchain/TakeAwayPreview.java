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

/**
 * Read-only summary of the cart before contact details are entered. Its own extras are forwarded
 * to TakeAwayContact.
 */
public class TakeAwayPreview extends AbsActivity implements View.OnClickListener {

    private Button button_takeaway_preview_nextstep;
    private ListView listview_takeaway_preview;
    private TakeAwayPreviewAdapter takeAwayPreviewAdapter;
    private ArrayList<TakeAwayList> takeAwayPreviewList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        button_takeaway_preview_nextstep.setOnClickListener(this);

        takeAwayPreviewList = new ArrayList<TakeAwayList>();

        takeAwayPreviewAdapter = new TakeAwayPreviewAdapter(this);

        ArrayList<TakeAwayList> takeAwayListFood = new ArrayList<TakeAwayList>();
        ArrayList<TakeAwayList> takeAwayListDrink = new ArrayList<TakeAwayList>();

        // These are references to the shared AppManager lists, so the preview shows the current
        // cart contents.
        takeAwayListFood = AppManager.tempTakeAwayFoodList;
        takeAwayListDrink = AppManager.tempTakeAwayDrinkList;

        // Section header rows (quantity 0) precede the food and drink items
        TakeAwayList tempTakeAwayItem = new TakeAwayList();
        tempTakeAwayItem.foodName = getResources().getString(R.string.button_takeaway_food);
        tempTakeAwayItem.orderQty = 0;
        // A header row is added only when its section has items, so an empty cart yields an empty
        // list.
        if (takeAwayListFood.size() > 0) {
            takeAwayPreviewList.add(tempTakeAwayItem);
        }
        for (TakeAwayList item : takeAwayListFood) {
            takeAwayPreviewList.add(item);
        }
        TakeAwayList tempTakeAwayItem1 = new TakeAwayList();
        tempTakeAwayItem1.foodName = getResources().getString(R.string.button_takeaway_drink);
        tempTakeAwayItem1.orderQty = 0;
        if (takeAwayListDrink.size() > 0) {
            takeAwayPreviewList.add(tempTakeAwayItem1);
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
            // Passes extras such as takeawayMethod on, since TakeAwayContact reads them to decide
            // how the address field is shown.
            intent.putExtras(getIntent().getExtras());
            intentToNextClass(TakeAwayContact.class);
        }
    }
}
