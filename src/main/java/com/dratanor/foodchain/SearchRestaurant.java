/*
 * Shows restaurants in a two-group expandable list (nearby first, then all) and filters it live as
 * the user types. initLayout reads shops from DatabaseHelper, keeps only those whose type matches
 * the "type" extra, and sorts each group by distance, or by rank when the "chain" extra is "rank".
 * setupListItem wraps the two sorted lists in searchListItem for the adapter. The text watcher
 * rebuilds filtered copies of both groups on every change and stores them in searchedNearbyList
 * and searchedFarawayList. onChildClick maps a tapped row back to a shop id through the filtered
 * lists when the box has text, and through the full lists otherwise.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Adapter.SearchExpandableListAdapter;

import Item.SearchListItem;
import Item.SearchListItem.SearchChild;
import Item.ShopLocation;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;

import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.DatabaseHelper;

import java.util.ArrayList;

public class SearchRestaurant	extends AbsActivity 
							implements OnChildClickListener, OnClickListener{
	
	/**
	 * Always two groups once setupListItem has run: index 0 holds nearby shops and index 1 the
	 * rest; the text watcher filters from this list.
	 */
	private ArrayList<SearchListItem> searchListItem = new ArrayList<SearchListItem>();
	/**
	 * Both lists are sorted in place by initLayout, so their order is the order shown while the
	 * search box is empty; onChildClick indexes them by child position.
	 */
	private ArrayList<SearchChild> nearbyList = new ArrayList<SearchChild>();
	private ArrayList<SearchChild> farawayList = new ArrayList<SearchChild>();
	
	// return the data after searching 
	private ArrayList<SearchChild> searchedNearbyList = new ArrayList<SearchChild>();
	private ArrayList<SearchChild> searchedFarawayList = new ArrayList<SearchChild>();
	
	private EditText edittext_search_item;
	private String chain;
	private String searchType;
	
	private ExpandableListView expandablelistview_search_item;
	private SearchExpandableListAdapter searchListAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras are read without a fallback; "chain" decides the sort and the tracking
		// action, and "type" limits which shops are listed.
		chain = getIntent().getExtras().getString("chain");
		searchType = getIntent().getExtras().getString("type");
		// edittext_search_item is only assigned in findViewByID, so that method must already have
		// run by this point.
		edittext_search_item.setHint(getString(R.string.search) + searchType);
		expandablelistview_search_item.setOnChildClickListener(this);
		// Returning true swallows group clicks, so groups can't be collapsed; rows are reachable
		// only because every adapter set here is fully expanded.
		expandablelistview_search_item.setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
				// groups stay expanded
				return true;
			}
		});
		setupEditTextChangedFunction();
		initLayout();
	}
	
	private void initLayout()
	{
		// The boolean picks which of the two shop lists DatabaseHelper returns; d below is 0 for
		// the first (nearby) and 1 for the second.
		ArrayList<ShopLocation> tempNearbyList = DatabaseHelper.getNearbyShopByMeter(true);
		ArrayList<ShopLocation> tempFarawayList = DatabaseHelper.getNearbyShopByMeter(false);
		
		for(int d = 0; d <= 1; d++)
		{
			ArrayList<ShopLocation> temp = d == 0 ? tempNearbyList : tempFarawayList;
			
			for(ShopLocation shop: temp)
			{
				SearchChild shopLocation = new SearchListItem().new SearchChild();
				shopLocation.id = shop.shop_location_id;
				shopLocation.title = shop.shop_name;
				shopLocation.name_eng = shop.shop_name_eng;
				shopLocation.address = shop.shop_address;
				shopLocation.address_eng = shop.shop_address_eng;
				// Nearby distances are scaled by 1000 and labelled in metres, faraway ones are
				// truncated and labelled in kilometres; for example 0.35 becomes 350 and 12.7
				// becomes 12.
				shopLocation.distanceValue = (int) (shop.distance * (d == 0? 1000: 1));
				shopLocation.distance = shopLocation.distanceValue + (d == 0 ? getString(R.string.metre) : getString(R.string.kilometre));
				// The rank arrives as a String; a non-numeric value makes parseDouble throw
				// NumberFormatException.
				shopLocation.rank = Double.parseDouble(shop.rank);
				if(chain.equals("rank"))
				{
					// A negative rank is treated as "unranked"; otherwise the key is the rank
					// followed by the credit label.
					if(shopLocation.rank >= 0)
						shopLocation.sortKey = shopLocation.rank + getString(R.string.credit);
					else
						shopLocation.sortKey = getString(R.string.unranked);
				}
				else
				{
					shopLocation.sortKey = shop.cuisine_secondary;
				}
				
				// The sort key falls back in two steps: an empty or literal "null" value is
				// replaced by name_cht, and if that is also blank, by the unknown-type label.
				if(shopLocation.sortKey.length() == 0 || shopLocation.sortKey.equalsIgnoreCase("null"))
					shopLocation.sortKey = shop.name_cht;
				if(shopLocation.sortKey.length() == 0 || shopLocation.sortKey.equalsIgnoreCase("null"))
					shopLocation.sortKey = getString(R.string.unknown_type);
				
				// An empty searchType keeps every shop; otherwise only shops whose trimmed
				// name_cht equals it exactly are kept.
				if(searchType.equals(shop.name_cht.trim()) || searchType.equals(""))
				{
					if(d == 0)
						nearbyList.add(shopLocation);
					else if (d == 1)
						farawayList.add(shopLocation);
				}
			}
		}
		
		ArrayList<SearchChild> tempNearbyList2 = new ArrayList<SearchChild>();
		
		// Both sorts reorder the passed list in place and return it, so nearbyList and farawayList
		// themselves end up in display order.
		if(chain.equals("rank"))
			tempNearbyList2 = shellSortByRank(nearbyList);
		else
			tempNearbyList2 = shellSort(nearbyList);
		
		setupListItem(tempNearbyList2, 
				chain.equals("rank") ? shellSortByRank(farawayList) : shellSort(farawayList));
	}	
	
	private void setupEditTextChangedFunction()
	{
		// Inside the anonymous TextWatcher, this would be the watcher, so the activity is captured
		// here for the adapter constructor.
		final SearchRestaurant restaurant = this;
		
		edittext_search_item.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String searchKey = edittext_search_item.getText().toString();
				
				// filter the lists when a search key is entered, otherwise show the full lists
	        	if(!searchKey.equals(""))
	        	{
		        	int textlength = edittext_search_item.getText().length();
		        	// Rebuilt with the same group order as searchListItem, so group 0 is still
		        	// nearby and group 1 still all.
		        	ArrayList<SearchListItem> array_sort = new ArrayList<SearchListItem>();
		        	searchedNearbyList = new ArrayList<SearchChild>();
		        	searchedFarawayList = new ArrayList<SearchChild>();
		        	
		        	for (int i = 0; i < searchListItem.size(); i++) 
		        	{
		        		SearchListItem tempItem = new SearchListItem();
		        		tempItem.item = searchListItem.get(i).item;
		        		
		        		for (int j = 0; j < searchListItem.get(i).groupItemCollection.size(); j++) 
		        		{
		        			// Marks a shop as already added so that a later field matching too
		        			// doesn't add it twice.
		        			Boolean foundItem = false;
		        			String tempTitle = searchListItem.get(i).groupItemCollection.get(j).title;
		        			String tempNameEng = searchListItem.get(i).groupItemCollection.get(j).name_eng;
		        			String tempAddress = searchListItem.get(i).groupItemCollection.get(j).address;
		        			String tempAddressEng = searchListItem.get(i).groupItemCollection.get(j).address_eng;
		        			
		        			// Case-insensitive substring test: a window of the key's length slides
		        			// over the field; with key "ab" and title "Cabin", k=0 gives "Ca" and
		        			// k=1 gives "ab", which matches. Fields shorter than the key are
		        			// skipped.
		        			if(textlength <= tempTitle.length())
		        			{
		        				// search the item through the title of restaurant
			        			for(int k = 0; k <= tempTitle.length() - textlength; k++)
			        			{
			        				if(searchKey.equalsIgnoreCase((String) tempTitle.subSequence(k, k + textlength)))
			        				{
			        					tempItem.groupItemCollection.add(searchListItem.get(i).groupItemCollection.get(j));
			        					foundItem = true;
			        					break;
			    					}
			        			}
		        			
			        			if(foundItem)
			        				continue;
		        			}
		        			
		        			// Fields are checked in order title, English name, address, English
		        			// address, and the first one that matches decides; the rest are
		        			// skipped via continue.
		        			if(textlength <= tempNameEng.length())
		        			{
		        				// search the item through the english name of restaurant
			        			for(int k = 0; k <= tempNameEng.length() - textlength; k++)
			        			{
			        				if(searchKey.equalsIgnoreCase((String) tempNameEng.subSequence(k, k + textlength)))
			        				{
			        					tempItem.groupItemCollection.add(searchListItem.get(i).groupItemCollection.get(j));
			        					foundItem = true;
			        					break;
			    					}
			        			}
		        			
			        			if(foundItem)
			        				continue;
		        			}
		        			
		        			if(textlength <= tempAddress.length())
		        			{
		        				// search the item through the address of restaurant
			        			for(int k = 0; k <= tempAddress.length() - textlength; k++)
			        			{
			        				if(searchKey.equalsIgnoreCase((String) tempAddress.subSequence(k, k + textlength)))
			        				{
			        					tempItem.groupItemCollection.add(searchListItem.get(i).groupItemCollection.get(j));
			        					foundItem = true;
			        					break;
			    					}
			        			}
		        			
			        			if(foundItem)
			        				continue;
		        			}
		        			
		        			// Being the last field, a match here just breaks out, and no found
		        			// flag is needed.
		        			if(textlength <= tempAddressEng.length())
		        			{
		        				// search the item through the english address of restaurant
			        			for(int k = 0; k <= tempAddressEng.length() - textlength; k++)
			        			{
			        				if(searchKey.equalsIgnoreCase((String) tempAddressEng.subSequence(k, k + textlength)))
			        				{
			        					tempItem.groupItemCollection.add(searchListItem.get(i).groupItemCollection.get(j));
			        					break;
			    					}
			        			}
			        			
		        			}
		        			
		        		}
		        		
		        		// Groups with no matches are still added, so group positions stay 0 and 1
		        		// as onChildClick expects.
		        		array_sort.add(tempItem);
		        		
		        		// Copies this group's matches into the list onChildClick reads for the
		        		// same group index.
		        		for(int l = 0; l < tempItem.groupItemCollection.size(); l++)
		        		{
		        			if(i == 0)
		        				searchedNearbyList.add(tempItem.groupItemCollection.get(l));
		        			else if (i == 1)
		        				searchedFarawayList.add(tempItem.groupItemCollection.get(l));
		        		}
					}
		        	
	        		// A local adapter is made here; the searchListAdapter field keeps the one
	        		// built over the unfiltered list.
	        		SearchExpandableListAdapter searchListAdapter = new SearchExpandableListAdapter(restaurant, expandablelistview_search_item, array_sort);
		        	expandablelistview_search_item.setAdapter(searchListAdapter);
		        	
		        	for(int i = 0; i < searchListAdapter.getGroupCount(); i++) 
			    		expandablelistview_search_item.expandGroup(i);
					
	        	}
	        	else
	        	{
	        		// An emptied box restores the unfiltered groups, which searchListItem still
	        		// holds unchanged.
	        		searchListAdapter = new SearchExpandableListAdapter(restaurant, expandablelistview_search_item, searchListItem);
		    		expandablelistview_search_item.setAdapter(searchListAdapter);
		    		for(int i = 0; i < searchListAdapter.getGroupCount(); i++) 
		    			expandablelistview_search_item.expandGroup(i);
	        		
	        	}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
								
			}
			
			@Override
			public void afterTextChanged(Editable s) {
								
			}
		});
	}	
	
	/**
	 * Builds the two labelled groups from the sorted lists, installs a fresh adapter and expands
	 * both groups.
	 */
	private void setupListItem(ArrayList<SearchChild> nearList, ArrayList<SearchChild> farawayList)
	{
    	// Replacing the field matters because the text watcher filters from whatever
    	// searchListItem holds.
    	searchListItem = new ArrayList<SearchListItem>();
		
    	SearchListItem groupItem = new SearchListItem();
		groupItem.item = getString(R.string.nearby_restaurant);
		int i;
		for (i = 0; i < nearList.size(); i++) 
		{
			groupItem.groupItemCollection.add(nearList.get(i));
		}
		searchListItem.add(groupItem);
		
		groupItem = new SearchListItem();
		groupItem.item = getString(R.string.all_restaurant);
		for (i = 0; i < farawayList.size(); i++) 
		{
			groupItem.groupItemCollection.add(farawayList.get(i));
		}
		searchListItem.add(groupItem);
		searchListAdapter = new SearchExpandableListAdapter(this, expandablelistview_search_item, searchListItem);
		expandablelistview_search_item.setAdapter(searchListAdapter);
		for(i = 0; i < searchListAdapter.getGroupCount(); i++) 
    		expandablelistview_search_item.expandGroup(i);

	}

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_search_restaurant);
		
		expandablelistview_search_item = (ExpandableListView) findViewById(R.id.expandablelistview_search_item);
		edittext_search_item = (EditText) findViewById(R.id.edittext_search_item);
		// The map button is routed to onClick, which leaves for Main.
		findViewById(R.id.search_page_imagebutton_map).setOnClickListener(this);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
			int childPosition, long id) {
		
		// Records the entry path in AppManager before leaving: "all" gives searchchain, "rank"
		// gives rankchain, anything else gives restaurantchain.
		if(chain.equals("all"))
			AppManager.userRecordAction = "searchchain";
		else
			AppManager.userRecordAction = chain.equals("rank") ? "rankchain" : "restaurantchain";
		
		Intent intent = new Intent(this, ShopDetailPre.class);
		Bundle bundle = new Bundle();
		
		switch(groupPosition)
		{
		// The adapter shows the filtered lists while the box has text, so childPosition must index
		// the list that matches the box's state.
		case 0:
			// nearby restaurant
			if(edittext_search_item.getText().length() > 0)
				bundle.putString("id", searchedNearbyList.get(childPosition).id);
			else
				bundle.putString("id", nearbyList.get(childPosition).id);
			
			bundle.putBoolean("nearby", true);
			bundle.putString("drawable", "type");
			break;
		case 1:
			// all restaurant
			if(edittext_search_item.getText().length() > 0)
				bundle.putString("id", searchedFarawayList.get(childPosition).id);
			else
				bundle.putString("id", farawayList.get(childPosition).id);
			
			bundle.putBoolean("nearby", false);
			bundle.putString("drawable", "type");
			break;
		}
		
		intent.putExtras(bundle);
		startActivity(intent);
		
		return false;
	}

	// sort the array by the value[distance]
	public ArrayList<SearchChild> shellSort(ArrayList<SearchChild> array)
	{
		// Gaps follow 1, 4, 13, 40, and so on, growing past the list size; for 10 items h reaches
		// 13, then passes run with gaps 4 and 1. The final gap-1 pass is a plain insertion sort,
		// and when h drops to 0 the loop exits without work.
		int h = 1;
		
		while(h < array.size()) 
		{
			h = 3 * h + 1;
		}
		
		while(h > 0) 
		{
			h = h / 3;
			// Each k starts one interleaved subsequence of elements spaced h apart, which is
			// insertion-sorted on its own.
			for(int k = 0; k < h; k++) 
			{
					for(int i = h + k; i < array.size(); i += h) 
					{
						SearchChild key = array.get(i);
						int j = i - h;
						// The strict comparison puts shorter distances first and leaves equal
						// distances unshifted within a pass.
						while(j >= 0 && array.get(j).distanceValue > key.distanceValue) 
						{
							array.set(j + h, array.get(j));
							j = j - h;
						}
						
						array.set(j + h, key);
					}
			}
		}
		
		// Returns the same list object it was given, now ordered by distance.
		return array;
	}
	
	// sort the array by the value[rank], highest first
	public ArrayList<SearchChild> shellSortByRank(ArrayList<SearchChild> array)
	{
		int h = 1;
		
		while(h < array.size()) 
		{
			h = 3 * h + 1;
		}
		
		while(h > 0) 
		{
			h = h / 3;
			for(int k = 0; k < h; k++) 
			{
					for(int i = h + k; i < array.size(); i += h) 
					{
						SearchChild key = array.get(i);
						int j = i - h;
						// Comparing with < sorts from highest rank down, so unranked shops with
						// negative ranks land at the end.
						while(j >= 0 && array.get(j).rank < key.rank) 
						{
							array.set(j + h, array.get(j));
							j = j - h;
						}
						
						array.set(j + h, key);
					}
			}
		}
		
		return array;
	}

	@Override
	public void onClick(View v) 
	{
		intentToNextClass(Main.class);
	}
}
