/*
 * Shows the user's favorite shops from the local SQLite favorite table and filters them as the
 * user types. onCreate first sends the stored IDs to the server when the user is logged in and a
 * network is present. The response updates the database through DatabaseHelper and then reloads
 * the list; a logged-out user gets the local list straight away. Every reload rebuilds
 * favoriteListArray and a new adapter. The click handlers read tempFavoriteListArray while the
 * search box has text and favoriteListArray otherwise, so list positions stay aligned with what is
 * shown.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Adapter.FavoriteAdapter;

import Item.FavoriteList;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.DatabaseHelper;
import com.dratanor.foodchain.manager.HttpManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteChain extends AbsActivity implements AdapterView.OnItemClickListener, HttpManager.OnHttpResponseListener, AdapterView.OnItemLongClickListener{

	private ListView listview_favorite_chain;
	private EditText edittext_favorite_search;
	private FavoriteAdapter favoriteAdapter;
	/**
	 * Every row of the favorite table, sorted by descending rank; its indices match list positions
	 * only while the search box is empty.
	 */
	private ArrayList<FavoriteList> favoriteListArray;
	/**
	 * The items matching the current search text; its indices match list positions only while the
	 * search box is non-empty.
	 */
	private ArrayList<FavoriteList> tempFavoriteListArray;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        // The list view and search box are assigned only in findViewByID, so they must already be
        // set once super.onCreate returns.
        listview_favorite_chain.setOnItemClickListener(this);
        listview_favorite_chain.setOnItemLongClickListener(this);
        
        favoriteAdapter = new FavoriteAdapter(this);
        // This must exist before http_updateFavorite runs, because the logged-out path calls
        // setupContentList, which clears it.
        favoriteListArray = new ArrayList<FavoriteList>();
        
        // The ID array is read from the database here on the UI thread, before any worker thread
        // starts.
        http_updateFavorite(updateFavorite()); 
        setupEditTextChangedFunction();
	}
	
	/**
	 * Clears the search text and reloads the full favorite list.
	 */
	@Override
	public void onResume(){
		super.onResume();
		// Once the watcher is attached, setting empty text fires onTextChanged, which briefly
		// shows the old list before the reload below replaces it.
		edittext_favorite_search.setText("");
        runOnUiThread(new Runnable(){
    		@Override
    		public void run(){
    			favoriteAdapter = setupContentList();
    			listview_favorite_chain.setAdapter(favoriteAdapter);
    		}
    	});
	}

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_favorite_chain);
		listview_favorite_chain = (ListView) findViewById(R.id.listview_favorite_chain);
		edittext_favorite_search = (EditText)findViewById(R.id.edittext_favorite_search);
	    
	}
	
	/**
	 * Dynamic search: a TextWatcher filters the list on every character input.
	 * An item matches when its title or its content contains the search key
	 * (case-insensitive). The matches are collected in tempFavoriteListArray.
	 */
    private void setupEditTextChangedFunction(){
        final Context c = this;
        edittext_favorite_search.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s){
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
            	
            	// An empty key first shows favoriteListArray, but it still falls through. A
            	// zero-length window equals the empty key for every item, so tempFavoriteListArray
            	// ends up holding all items and is shown instead.
            	String searchKey = edittext_favorite_search.getText().toString();
            	if(searchKey.equals("")){
            		favoriteAdapter = new FavoriteAdapter(c);
                    favoriteAdapter.setContentList(favoriteListArray);
                    listview_favorite_chain.setAdapter(favoriteAdapter);
            	}
            	
            	int textlength = edittext_favorite_search.getText().length();
            	tempFavoriteListArray = new ArrayList<FavoriteList>(); 
            	
            	// Each item is tested by sliding a window as long as the key across the title,
            	// then across the content. For example, key "ab" against title "Cab" compares "Ca"
            	// and then "ab", and matches at k=1.
            	for(int i=0; i<favoriteListArray.size(); i++){
            		Boolean foundItem = false;
            		
            		String tempTitle = favoriteListArray.get(i).title;
            		String tempContent = favoriteListArray.get(i).content;
            		
					if (textlength <= tempTitle.length()) {
						for (int k = 0; k <= tempTitle.length() - textlength; k++) {
							if (searchKey.equalsIgnoreCase((String) tempTitle
									.subSequence(k, textlength + k))) {
								tempFavoriteListArray.add(favoriteListArray.get(i));
								foundItem = true;
								break;
							}
						}
						
						// An item whose title matched skips the content test, so it is added at
						// most once.
						if (foundItem)
							continue;
					}
					
					/**
					 * if we want to perform search, text must be long enough to compare
					 */
					if (textlength <= tempContent.length()) {
						for (int k = 0; k <= tempContent.length() - textlength; k++) {
							if (searchKey.equalsIgnoreCase((String) tempContent
									.subSequence(k, textlength + k))) {
								tempFavoriteListArray.add((FavoriteList) favoriteListArray.get(i));
								foundItem = true;
								break;
							}
						}
						if (foundItem) {
							continue;
						}
					}
            	}
            	
            	// The matches are re-sorted so search results keep the same descending-rank order
            	// as the full list.
            	tempFavoriteListArray = shellSort(tempFavoriteListArray);
            	
        		favoriteAdapter = new FavoriteAdapter(c);
                favoriteAdapter.setContentList(tempFavoriteListArray);
                listview_favorite_chain.setAdapter(favoriteAdapter);
            }
        });
    }
    
    /**
     * Shell sort of the list by rank, in descending order.
     */
    private ArrayList<FavoriteList> shellSort(ArrayList<FavoriteList> array){
		
		int N = array.size();//Take the size wait sorting elements
		
		// For N=5 the gap grows 1, 4, 13. The loop below then uses gaps 4 and 1 and stops after h
		// reaches 0, whose pass does nothing. The final gap of 1 is a plain insertion sort, so the
		// result is fully ordered.
		int h = 1;
		while (h < N) h = h * 3 + 1;
		
	    while (h > 0){
			h = h/3;
	        for (int k = 0; k < h; k++){
	            for (int j = k+h; j < N; j += h){
					FavoriteList key = array.get(j);
	            	int in = j - h;
	            	// The strict "<" moves lower ranks toward the end, giving descending order;
	            	// equal ranks are not swapped.
	            	while (in >= 0 && array.get(in).rank < key.rank){
	            		array.set(in+h, array.get(in));
	            		in = in - h;
	                }
	            	array.set(in+h, key);	
	            }
	        }
	    }
	    return array;
	}
	
	
	/**
	 * Loads the favorites from the local database and builds the adapter.
	 */
	private FavoriteAdapter setupContentList(){
    	
			/**
			 *  Before initialization the list must first clear favoriteListArray
			 */
		    favoriteListArray.clear();
		    SQLiteDatabase db = null;
		    try {
		        db = SQLiteDatabase.openDatabase(AppManager.DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
		        Cursor cursor = db.rawQuery("SELECT * FROM favorite", null);
		        // rank records the cursor row order, so it is unique per item.
		        int i = 0;
		        while (cursor.moveToNext()) {
		        	FavoriteList favoriteList = new FavoriteList();
		        	favoriteList.id       = cursor.getString(cursor.getColumnIndex("ID"));
		            favoriteList.title    = cursor.getString(cursor.getColumnIndex("shop_name"));
		            
		            // An empty shop_name falls back to shop_name_eng.
		            if(favoriteList.title.length() == 0){
		            	favoriteList.title = cursor.getString(cursor.getColumnIndex("shop_name_eng")); 
		            }
		            
		            favoriteList.content  = cursor.getString(cursor.getColumnIndex("shop_address"));
		            // Only a status equal to "active", ignoring case, lets onItemClick open the
		            // shop.
		            favoriteList.isActive = cursor.getString(cursor.getColumnIndex("status")).equalsIgnoreCase("active") ? true : false;
		            favoriteList.rank     = i++;
		            
					favoriteListArray.add(favoriteList);
		        }
		        cursor.close();
		    } catch (Exception e) {}finally {
		        if (db != null) {
		            db.close();
		        }
		    }
			
			// Because rank is the row index, a descending sort reverses row order: rows with ranks
			// 0, 1 and 2 are shown as 2, 1, 0.
			favoriteListArray = shellSort(favoriteListArray);
			
			FavoriteAdapter favoriteAdapter = new FavoriteAdapter(this);
			favoriteAdapter.setContentList(favoriteListArray);
			return favoriteAdapter;

    }
    
    /**
     * Reads the IDs of the favorites stored in the local database.
     */
    private JSONArray updateFavorite(){
    	// Gathers the ID column of every favorite row. If the database can't be read, the result
    	// is an empty JSON array.
    	ArrayList<String> favoriteIdArrayList = new ArrayList<String>();
	    SQLiteDatabase db = null;
	    try {
	        db = SQLiteDatabase.openDatabase(AppManager.DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
	        
	        Cursor cursor = db.rawQuery("SELECT * FROM favorite", null);

	        while (cursor.moveToNext()) {
	        	favoriteIdArrayList.add(cursor.getString(cursor.getColumnIndex("ID")));
	        }
	        cursor.close();
	    } catch (Exception e) {
	    }finally{
	        if (db != null) {
	            db.close();
	        }
	    }
	    
        /**
         *  The IDs are sent to the server as a JSON array
         */
    	JSONArray favoriteJSONArray = new JSONArray(favoriteIdArrayList);
        return favoriteJSONArray;
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long rowId) {
		// The search box decides which list the position refers to, matching the adapter set by
		// the watcher.
		ArrayList<FavoriteList> shownList = edittext_favorite_search.getText().length() > 0 ? tempFavoriteListArray : favoriteListArray;
		// Taps on inactive shops are ignored.
		if (shownList.get(position).isActive) {
			AppManager.userRecordAction = "favoritechain";
			String id;
			if(edittext_favorite_search.getText().length() > 0){
				id = tempFavoriteListArray.get(position).id; 
			}else{
				id = favoriteListArray.get(position).id;
			}
			
			// Opens ShopDetailPre with the shop id, nearby set to true and drawable set to "type".
			Intent intent = new Intent(this, ShopDetailPre.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", id);
			bundle.putBoolean("nearby", true);
			bundle.putString("drawable", "type");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long rowId) {
		final String favoriteId;
		// The ID is taken before the dialog opens; the listener then uses the final copy.
		if(edittext_favorite_search.getText().length() > 0){
			favoriteId = tempFavoriteListArray.get(position).id; 
		}else{
			favoriteId = favoriteListArray.get(position).id;
		}
		
		setAlertDialog("", getString(R.string.is_remove_favortie), getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The row is unmarked as a favorite first, so the reload below no longer
						// contains it.
						DatabaseHelper.setToFavorite(false, favoriteId);
						edittext_favorite_search.setText("");
		                runOnUiThread(new Runnable(){
		            		@Override
		            		public void run(){
		            			favoriteAdapter = setupContentList();
		            			listview_favorite_chain.setAdapter(favoriteAdapter);
		            		}
		            	});
					}
				}, getString(R.string.cancel));
		// Consumed, so releasing the long press does not also fire onItemClick.
		return true;
	}
	
	/**
     * Update Favorite
     */
    private void http_updateFavorite(final JSONArray favoriteJSONArray) {

        // There are three outcomes. A logged-in user with a network syncs with the server. A
        // logged-in user without one gets only a toast, and the list then comes from onResume. A
        // logged-out user gets the local list and the search watcher at once.
        if (AppManager.isLogin()) {
            if (AppManager.checkNetwork(this)) {
                // The dialog can't be cancelled by the user and is dismissed by the worker after
                // startConnection returns.
                final ProgressDialog pd = ProgressDialog.show(FavoriteChain.this, "", "Loading...", true, false);
                final HttpManager httpManager = new HttpManager(this);
                httpManager.setOnHttpResponseListener(this);
                final Context c = this;
                Thread workThread1 = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
                        String token = AppManager.getPrefString(c, AppManager.Prefs_Folder.MEMBER, "TOKEN");
                        String loginID = AppManager.getPrefString(c, AppManager.Prefs_Folder.MEMBER, "LOGINID");
                        postArrayList.add(new BasicNameValuePair("loginid", loginID));
                        postArrayList.add(new BasicNameValuePair("token", token));
                        // The server receives the login id, the token and the favorite IDs as a
                        // JSON array string.
                        postArrayList.add(new BasicNameValuePair("restaurant_ids", favoriteJSONArray.toString()));
                        httpManager.startConnection(AppManager.API.updateFavorite, postArrayList);
                        pd.dismiss();
                    }
                });
                workThread1.start();
            } else {
          	setToast(getString(R.string.noNetWork_favorite), true);
            }
        } else {
        	runOnUiThread(new Runnable(){
        		@Override
        		public void run(){
        			favoriteAdapter = setupContentList();
        			listview_favorite_chain.setAdapter(favoriteAdapter);
        			setupEditTextChangedFunction();
        		}
        	});
        }
    }

    @Override
    public void OnHttpResponse(String response, String apiType) {
        // Only updateFavorite responses are handled; others are ignored.
        if (apiType.equals(AppManager.API.updateFavorite)) {
            Log.i(apiType, "response = " + response);
            try {
                JSONObject json = new JSONObject(response);
                String result = json.getString("result");
                // Result "0" writes the server's data into the local favorites, and "200" reports
                // a failed login. In every parsed case the list is reloaded and the watcher
                // attached; a JSON error only logs and leaves the list as it was.
                if (result.compareTo("0") == 0) {
                    DatabaseHelper.updateFavoriteDB(json);
                
                } else if (result.compareTo("200") == 0) {
                    setAlertDialog(getString(R.string.dialog_fail), getString(R.string.login_fail), getString(R.string.confirm));
                }
                
                runOnUiThread(new Runnable(){
            		@Override
            		public void run(){
            			favoriteAdapter = setupContentList();
            			listview_favorite_chain.setAdapter(favoriteAdapter);
            			setupEditTextChangedFunction();
            		}
            	});
                
            } catch (JSONException e) {
                Log.i("JSONException", "JSONException = " + e.getMessage());
            }
        }
    }
}
