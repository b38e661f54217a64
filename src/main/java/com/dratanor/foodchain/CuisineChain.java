/*
 * Counts the shops in the local SQLite table allshop by cuisine and shows two expanded groups,
 * headed "nearby" and "all", each listing cuisines with shop counts. onCreate calls
 * getCuisineListFromDb twice with AppManager.lastKnownLocation, the first with isNear true and the
 * second with false. It keeps both lists in fields and builds the adapter in setupListItem.
 * Tapping a cuisine uses the group and child positions to pick the id from the matching list and
 * opens SelectedShopMap in cuisine mode.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Adapter.CuisineChainAdapter;

import Item.CuisineCount;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.android.gms.maps.model.LatLng;
import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.DatabaseHelper;

import java.util.ArrayList;

public class CuisineChain extends AbsActivity implements
		ExpandableListView.OnChildClickListener {

	private CuisineChainAdapter cuisineChainAdapter;
	/**
	 * Replaced in onCreate. onChildClick indexes into these fields, so they must keep the same
	 * order as the children copied into the adapter's groups.
	 */
	private ArrayList<CuisineCount.CuisineChild> nearbyList = new ArrayList<CuisineCount.CuisineChild>();
	private ArrayList<CuisineCount.CuisineChild> farawayList = new ArrayList<CuisineCount.CuisineChild>();
	// Body
	private ExpandableListView expandablelistview_cuisine_chain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nearbyList = getCuisineListFromDb(AppManager.lastKnownLocation, true);
		farawayList = getCuisineListFromDb(AppManager.lastKnownLocation, false);

		expandablelistview_cuisine_chain.setOnChildClickListener(this);

		setupListItem(nearbyList, farawayList);
	}

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_cuisine_chain);
		expandablelistview_cuisine_chain = (ExpandableListView) findViewById(R.id.listview_cuisine_chain);

	}


	/**
	 * Group 0 is always built from nearList and group 1 from farawayList; onChildClick's switch
	 * relies on this order.
	 */
	private void setupListItem(ArrayList<CuisineCount.CuisineChild> nearList, ArrayList<CuisineCount.CuisineChild> farawayList) {
		ArrayList<CuisineCount> cuisineCount = new ArrayList<CuisineCount>();
		
		CuisineCount groupItem = new CuisineCount();
		groupItem.item = getString(R.string.nearby_restaurant);
		for (int i = 0; i < nearList.size(); i++) {
			groupItem.groupItemCollection.add(nearList.get(i));
		}
		cuisineCount.add(groupItem);
		
		groupItem = new CuisineCount();
		groupItem.item = getString(R.string.all_restaurant);
		for (int i = 0; i < farawayList.size(); i++) {
			groupItem.groupItemCollection.add(farawayList.get(i));
		}
		cuisineCount.add(groupItem);
		
		
		cuisineChainAdapter = new CuisineChainAdapter(this, expandablelistview_cuisine_chain, cuisineCount);
		expandablelistview_cuisine_chain.setAdapter(cuisineChainAdapter);

		// Every group is expanded so that the cuisines show without tapping a header.
		for (int i = 0; i < cuisineChainAdapter.getGroupCount(); i++) {
			expandablelistview_cuisine_chain.expandGroup(i);
		}
	}

	private ArrayList<CuisineCount.CuisineChild> getCuisineListFromDb(LatLng targetLocation, boolean isNear) {
		SQLiteDatabase db = null;
		Cursor cursorAll = null;
		ArrayList<CuisineCount.CuisineChild> cuisineList = new ArrayList<CuisineCount.CuisineChild>();
		try {
			// Each call opens its own read-only connection, which the finally block closes.
			db = SQLiteDatabase.openDatabase(AppManager.DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
			// The WHERE clause comes from DatabaseHelper for the given side. GROUP BY gives one
			// row per cuisine_id and name_cht pair, with count(*) as total; three matching shops
			// with the same id and name give one row whose total is "3".
			String dbQuery = "SELECT cuisine_id,name_cht,count(*) AS total FROM allshop WHERE " + DatabaseHelper.getIsNearByWhereString(targetLocation, isNear) + " GROUP BY cuisine_id,name_cht";
			cursorAll = db.rawQuery(dbQuery, null);
			while (cursorAll.moveToNext()) {

				CuisineCount.CuisineChild cuisineCount = (new CuisineCount()).new CuisineChild();

				cuisineCount.count = cursorAll.getString(cursorAll.getColumnIndex("total"));
				cuisineCount.id = cursorAll.getString(cursorAll.getColumnIndex("cuisine_id"));
				cuisineCount.name = cursorAll.getString(cursorAll.getColumnIndex("name_cht"));

				Log.i("cuisine id", "id = " + cuisineCount.id + " name = " + cuisineCount.name + " total = " + cuisineCount.count);
				// Cuisines with an empty name are shown under the unknown-type label, but keep
				// their id for the click.
				if (cuisineCount.name.length() == 0) {
					cuisineCount.name = getString(R.string.unknown_type);
				}
				cuisineList.add(cuisineCount);
			}
		} catch (Exception e) {
			// return whatever was read so far
		} finally {
			if (db != null) {
				db.close();
			}
			if (cursorAll != null) {
				cursorAll.close();
			}
		}

		return cuisineList;
	}


	/*******************************************************************************************************************
	 * OnChildClick
	 *******************************************************************************************************************/
	@Override
	public boolean onChildClick(ExpandableListView arg0, View arg1, int groupPosition, int childPosition, long arg4) {
		AppManager.userRecordAction = "cuisinechain";
		Intent intent = new Intent(this, SelectedShopMap.class);
		Bundle bundle = new Bundle();

		Log.i("onChildClick", "groupPosition = " + groupPosition);
		// Group 0 sends the nearby id with isNearby true, and group 1 sends the other list's id
		// with false; any other group would send only the mode.
		switch (groupPosition) {
		case 0:
			bundle.putString("cuisine_id", nearbyList.get(childPosition).id);
			bundle.putBoolean("isNearby", true);
			break;
		case 1:
			bundle.putString("cuisine_id", farawayList.get(childPosition).id);
			bundle.putBoolean("isNearby", false);
			break;
		}
		bundle.putString("mode", "cuisine");
		intent.putExtras(bundle);
		startActivity(intent);
		// Returning false leaves the click unreported as consumed.
		return false;
	}
}
