/*
 * Shows one restaurant's details. onCreate loads the shop from the local database using the "id"
 * extra, builds a column of label and value rows, sets up the action buttons and fills an image
 * pager. Tapping row icons or buttons opens other screens or starts background HTTP calls through
 * HttpManager. Replies come back through OnHttpResponse, which branches first on the API type and
 * then on the JSON "result" code. The selected pager page is kept in pagerPosition so the
 * full-screen photo viewer opens at the same image, and onStart posts a usage record for the shop
 * on every start.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Item.ShopLocation;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import animation.ActivitySwitcher;

import com.google.android.gms.maps.model.LatLng;
import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.DatabaseHelper;
import com.dratanor.foodchain.manager.HttpManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import customView.CirclePageIndicator;
import customView.PageIndicator;

import httpService.UserRecord;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, page-change and HTTP-response listener, so the buttons, the page
 * indicator and all three request methods report back to the methods below.
 */
public class ShopDetail extends AbsActivity implements View.OnClickListener,ViewPager.OnPageChangeListener,HttpManager.OnHttpResponseListener{
	/**
	 * Vertical list that addContentView fills with one inflated row per detail item, in the order
	 * the items were added in onCreate.
	 */
	private LinearLayout ll_shop_detail_content_container;
	private TextView textview_shop_name;
	private ViewPager pager;
	private TextView textview_shop_favorites, textview_shop_point, textview_shop_book, textview_shop_takeaway;
	
	/**
	 * Index of the image page last selected. It starts at 0, is updated by onPageSelected and is
	 * passed to the photo viewer.
	 */
	private int pagerPosition = 0;
	private ShopLocation selectedShop;
	/**
	 * Built in setupViewPager only when there is at least one image, and read by every page load
	 * in the adapter.
	 */
	private DisplayImageOptions options;
	/**
	 * Image URLs with placeholder entries removed. The pager click handler rebuilds its extras
	 * from this list, so its order matches the adapter's array.
	 */
	private ArrayList<String> imageUrlsList;
    private PageIndicator indicator;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view fields used below must already be assigned by findViewByID when this point is
        // reached, because onCreate never assigns them itself.
        super.onCreate(savedInstanceState);
        ActivitySwitcher.animationIn(findViewById(R.id.ll_shop_detail_container), getWindowManager());
        String shopId = "";
        selectedShop = new ShopLocation();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
        	shopId = bundle.getString("id");
        }
        selectedShop = DatabaseHelper.getShopLocationById(shopId);
        // Shows the primary name, falling back to the English name when the primary one is empty.
        textview_shop_name.setText((selectedShop.shop_name.length() > 0) ? selectedShop.shop_name : selectedShop.shop_name_eng);
        ArrayList<ShopDetailPageItem> myCouponItemList = new ArrayList<ShopDetailPageItem>();
        myCouponItemList.clear();
        // A row is added only when its field is non-empty or its flag is set, so rows keep this
        // fixed order with gaps closed: address, phone, food, opening time, seats, price, coupon,
        // lucky draw. Each label gets a trailing colon, and addContentView later matches rows by
        // these label strings.
        if (selectedShop.shop_address.length() > 0){
        	myCouponItemList.add(new ShopDetailPageItem(getString(R.string.shop_detail_list_address)+":", (selectedShop.shop_address.length() > 0) ? selectedShop.shop_address : selectedShop.shop_address_eng,R.drawable.foodchainbutton_location_small));
        }
        if (selectedShop.shop_contact.length() > 0){
        	myCouponItemList.add(new ShopDetailPageItem(getString(R.string.shop_detail_list_tel)+":", selectedShop.shop_contact,R.drawable.foodchainbutton_call_small));
        }
        if (selectedShop.shop_food.length() > 0){
        	myCouponItemList.add(new ShopDetailPageItem(getString(R.string.shop_detail_list_food)+":", selectedShop.shop_food,0));
        }
        if (selectedShop.shop_open.length() > 0){
        	myCouponItemList.add(new ShopDetailPageItem(getString(R.string.shop_detail_list_opentime)+":", selectedShop.shop_open, 0));
        }
        if (selectedShop.shop_seat.length() > 0){
        	myCouponItemList.add(new ShopDetailPageItem(getString(R.string.shop_detail_list_seat)+":", selectedShop.shop_seat, 0));
        }
        if (selectedShop.shop_price.length() > 0){
        	myCouponItemList.add(new ShopDetailPageItem(getString(R.string.shop_detail_list_price)+":", selectedShop.shop_price, 0));
        }
        // Coupon and lucky-draw rows have an empty value, so only their label and icon show, and
        // the icon is the tap target.
        if (selectedShop.have_coupon == true){
        	myCouponItemList.add(new ShopDetailPageItem(getString(R.string.shop_detail_list_coupon)+":", "", R.drawable.coupon_small));
        }
        if (selectedShop.have_luckydraw == true){
        	myCouponItemList.add(new ShopDetailPageItem(getString(R.string.shop_detail_list_luckydraw)+":", "", R.drawable.luckydraw_small));
        }
        addContentView(myCouponItemList);
        // The button's top icon reflects whether the shop is already in the local favorites.
        int favouriteDrawable = DatabaseHelper.isMyFavorite(shopId) ? R.drawable.foodchainbutton_favorites_plus_small : R.drawable.foodchainbutton_favorites_small;
        textview_shop_favorites.setCompoundDrawablesWithIntrinsicBounds(0, favouriteDrawable, 0, 0);
        // A feature button gets a click listener only when the shop supports that feature.
        // Otherwise it gets a greyed icon and no listener, so taps on it do nothing.
        if (selectedShop.can_takeaway == true){
        	textview_shop_takeaway.setOnClickListener(this);
        } else {
        	textview_shop_takeaway.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.takeaway_bnw_small, 0, 0);
        }
        if (selectedShop.can_earn_point == true){
        	textview_shop_point.setOnClickListener(this);
        } else {
        	textview_shop_point.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.point_bnw_small, 0, 0);
        }
        // Booking counts as supported when either remote tickets or reservations are.
        if (selectedShop.can_remote_ticket == true || selectedShop.can_reservation == true){
        	textview_shop_book.setOnClickListener(this);
        } else {
        	textview_shop_book.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.book_bnw_small, 0, 0);
        }
        // Favorites and the shop name are clickable for every shop; the name opens the longer info
        // screen.
        textview_shop_favorites.setOnClickListener(this);
        textview_shop_name.setOnClickListener(this);
        // Runs last because it reads selectedShop.image and may hide the whole pager area.
        setupViewPager();
    }
    
    @Override
    protected void findViewByID() {
        // The layout must be set before any lookup here, or every findViewById below returns null.
        setContentView(R.layout.activity_shop_detail);
        ll_shop_detail_content_container = (LinearLayout)findViewById(R.id.ll_shop_detail_content_container);
        textview_shop_name = (TextView)findViewById(R.id.textview_shop_name);
        pager = (ViewPager) findViewById(R.id.pager);
        textview_shop_point = (TextView)findViewById(R.id.textview_shop_point);
        textview_shop_book = (TextView)findViewById(R.id.textview_shop_book);
        textview_shop_takeaway = (TextView)findViewById(R.id.textview_shop_takeaway);
        textview_shop_favorites = (TextView)findViewById(R.id.textview_shop_favorite);
    }
    
    @Override
	protected void onStart() {
		super.onStart();
		// Credentials are read on the calling thread and captured for the posted task.
		final String token = AppManager.getPrefString(this, AppManager.Prefs_Folder.MEMBER, "TOKEN");
	    final String loginID = AppManager.getPrefString(this, AppManager.Prefs_Folder.MEMBER, "LOGINID");
	    final ShopDetail detail = this;
		handlerBG.post(new Runnable() { public void run() {
			new UserRecord(detail).http_userRecord(selectedShop.shop_location_id, AppManager.userRecordAction, AppManager.isLogin(), loginID, token);
			// Cleared after the send, so a later start reports an empty action unless another
			// screen sets it again.
			AppManager.userRecordAction = "";
		}});
	}
	
	/**
	 * Inflates one row per item into the content container. An empty title or content hides that
	 * text view, and a non-zero drawable shows the icon. The icon's action is chosen by checking
	 * which label string the row title contains, and the first match wins. Address rows open the
	 * map, phone rows ask before dialling, coupon rows open the shop's coupons and lucky-draw rows
	 * query the server. Every other row's icon gets no action.
	 */
	private void addContentView(ArrayList<ShopDetailPageItem> contentList){
    	int position = 0;
    	for (ShopDetailPageItem item : contentList){
    		LayoutInflater inflater = getLayoutInflater();
    		View contentLayout = inflater.inflate(R.layout.viewholder_shop_detail, null);
    		ShopDetailPageViewHolder holder = new ShopDetailPageViewHolder();
    		holder.background = (RelativeLayout)contentLayout.findViewById(R.id.shopDetailAdapterViewHolderContainer);
    		holder.title = (TextView)contentLayout.findViewById(R.id.shopDetailAdapterViewHolderTitle);
    		holder.content = (TextView)contentLayout.findViewById(R.id.shopDetailAdapterViewHolderContent);
    		holder.rank = (ImageView)contentLayout.findViewById(R.id.shopDetailAdapterViewHolderRankImage);
    		// position++ reads the value before incrementing it. The first row sees 0, which is
    		// even, so it gets background2; the second sees 1 and gets background1, and so on
    		// alternately.
    		holder.background.setBackgroundResource(position++%2==0 ? R.color.foodchain_list_background2 : R.color.foodchain_list_background1);
    		if (item.title.length() > 0){
    			holder.title.setText(item.title);
    		} else {
    			holder.title.setVisibility(View.GONE);
    		}
    		if (item.content.length() > 0 ){
    			holder.content.setText(item.content);
    		} else {
    			holder.content.setVisibility(View.GONE);
    		}
    		if (item.drawable != 0){
    			holder.rank.setVisibility(View.VISIBLE);
    			holder.rank.setImageResource(item.drawable);
    		}
    		// Matching is by label text, not by row type. Changing one of these strings, or
    		// letting one label contain another, changes which action a row gets.
    		if (holder.title.getText().toString().contains(getString(R.string.shop_detail_list_address))){
    			holder.rank.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ShopDetail.this, SelectedShopMap.class);
	    				Bundle bundle=new Bundle();
	    				bundle.putString("id", selectedShop.shop_location_id);
	    				bundle.putString("mode", "shop");
	    				intent.putExtras(bundle);
	    				startActivity(intent);
					}
    			});
    		} else if (holder.title.getText().toString().contains(getString(R.string.shop_detail_list_tel))){
    			holder.rank.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Dialling waits for confirmation. ACTION_DIAL only opens the dialer with
						// the number filled in and does not place the call.
						setCancelableAlertDialog(getString(R.string.dial), selectedShop.shop_contact, getString(R.string.cancel), null, getString(R.string.confirm), new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent call = new Intent(Intent.ACTION_DIAL); 
								call.setData(Uri.parse("tel:"+selectedShop.shop_contact));
								startActivity(call);
							}
	    				});
					}
    			});
    		} else if (holder.title.getText().toString().contains(getString(R.string.shop_detail_list_coupon))){
    			holder.rank.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ShopDetail.this, ShopCoupon.class);
	    				Bundle bundle=new Bundle();
	    				bundle.putString("shop_id", selectedShop.shop_location_id);
	    				intent.putExtras(bundle);
	    				startActivity(intent);
					}
    			});
    		} else if (holder.title.getText().toString().contains(getString(R.string.shop_detail_list_luckydraw))){
    			holder.rank.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// The login and network checks happen inside this call, and the reply
						// arrives in OnHttpResponse.
						http_getLuckyDrawStatus();
					}
    			});
    		}
    		ll_shop_detail_content_container.addView(contentLayout);
    	}
	}
	
	/**
	 * Collects the shop's image URLs, skipping placeholder entries. With at least one URL it
	 * builds the shared loader options and attaches the adapter and the circle indicator. With
	 * none it hides both the pager and its container, so no empty gallery shows. For example,
	 * three images where the second is the placeholder leave two pages.
	 */
	private void setupViewPager(){
        imageUrlsList = new ArrayList<String>();
        for (int i = 0 ; i < selectedShop.image.length ; i ++){
        	Log.i("selectedShop.image", "selectedShop.image"+i+" = "+selectedShop.image[i]);
        	// the server reports a missing image as this placeholder URL
        	if (!selectedShop.image[i].equals(AppManager.SHOP_IMAGE_PATH + "null")){
        		imageUrlsList.add(selectedShop.image[i]);
        	}
        }
        Log.i("imageUrlsList","imageUrlsList size = "+imageUrlsList.size());
        String[] imageUrls = imageUrlsList.toArray(new String[imageUrlsList.size()]);
        if (imageUrls.length > 0){
        	// Loader options: a fallback card image for empty URIs, a one-second delay before
        	// loading, disc caching, down-sampling and RGB_565 bitmaps to cut memory use, and a
        	// 300 ms fade-in.
        	options = new DisplayImageOptions.Builder()
        			.showImageForEmptyUri(R.drawable.food_chain_card)
        			.resetViewBeforeLoading()
        			.delayBeforeLoading(1000)
        			.cacheOnDisc()
        			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        			.bitmapConfig(Bitmap.Config.RGB_565)
        			.displayer(new FadeInBitmapDisplayer(300))
        			.build();
	        pager.setAdapter(new ImagePagerAdapter(imageUrls));
	        // pagerPosition is 0 when the activity is created, so the first image shows.
	        pager.setCurrentItem( pagerPosition );
	        // Keeps up to four pages on each side of the current one alive, so swiping back does
	        // not reload them.
	        pager.setOffscreenPageLimit(4);
	        indicator = (CirclePageIndicator)findViewById(R.id.indicator);
	        indicator.setViewPager(pager);
	        // Page changes reach onPageSelected through the indicator.
	        indicator.setOnPageChangeListener(this);
        } else {
        	pager.setVisibility(View.GONE);
        	findViewById(R.id.pager_container).setVisibility(View.GONE);
        }
	}
	
	/**
	 * Maps a rank string to a chain icon. An unparsable rank counts as 0, and a negative rank is
	 * returned as its own integer value instead of a drawable. Otherwise the rank is scaled to
	 * tenths, cut to an int and divided by 5, giving one index per half step: "3.7" becomes 37 / 5
	 * = 7, the 3.5 icon. The table has eleven entries, so index 10 (ranks 5.0 to 5.4) is the
	 * highest it covers.
	 */
	private int getRankImage(ShopLocation shopLocation){
		int image = 0;
		double rank = 0.0;
		try {
			rank = Double.parseDouble(shopLocation.rank);
		} catch (NumberFormatException e) {}
		if ( rank < 0) {
			image = (int) rank;
		} else {
			// ranks go in half steps, one drawable per step
			int i = (int) (rank*10)/5;
			int[] imageList = {R.drawable.chain_0,R.drawable.chain_05,R.drawable.chain_1,R.drawable.chain_15,R.drawable.chain_2,R.drawable.chain_25,R.drawable.chain_3,R.drawable.chain_35,R.drawable.chain_4,R.drawable.chain_45,R.drawable.chain_5};
			image = imageList[i];
		}
		return image;
	}
	
	/**
	 * Sends the full favorite id list to the server on a new thread, and only when logged in;
	 * otherwise the local change is not sent. The reply goes to OnHttpResponse, which has no
	 * branch for this API type, so nothing is shown for it.
	 */
	private void http_updateFavorite(final JSONArray favoriteJSONArray){
		if (AppManager.isLogin()){
	    	final HttpManager httpManager = new HttpManager(this);
	    	httpManager.setOnHttpResponseListener(this);
	    	final ShopDetail detail = this;
	        final Thread thread = new Thread(new Runnable() {  public void run() {
	        	ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
	        	String token = AppManager.getPrefString(detail, AppManager.Prefs_Folder.MEMBER, "TOKEN");
	    	    String loginID = AppManager.getPrefString(detail, AppManager.Prefs_Folder.MEMBER, "LOGINID");
		    	postArrayList.add(new BasicNameValuePair("loginid",loginID));
		    	postArrayList.add(new BasicNameValuePair("token",token));
		    	// The ids go as one JSON array string, for example ["12","40"], so the server
		    	// receives the whole list rather than the single change.
		    	postArrayList.add(new BasicNameValuePair("restaurant_ids",favoriteJSONArray.toString()));
		    	httpManager.startConnection(AppManager.API.updateFavorite, postArrayList);
	        }});
	        thread.start();
		}
	}
	
	/**
	 * Reads every ID from the favorite table of the database at AppManager.DB_PATH, opened
	 * read-only, and wraps the IDs in a JSON array. The whole table is returned, so the caller
	 * uploads the complete set.
	 */
	private JSONArray updateFavorite(){
        SQLiteDatabase objDB = null;
        ArrayList<String> favoriteIdArrayList = new ArrayList<String>();
        JSONArray favoriteJSONArray;
        try {
        	objDB = SQLiteDatabase.openDatabase(AppManager.DB_PATH,null,SQLiteDatabase.OPEN_READONLY);
            Cursor cur = objDB.rawQuery("SELECT * FROM favorite",null);
            while (cur.moveToNext()) {
	    		favoriteIdArrayList.add(cur.getString(cur.getColumnIndex("ID")));
            }
            cur.close();
        } catch (Exception e) {
        	// keep the ids read so far
        } finally {
        	objDB.close();
        }
    	favoriteJSONArray = new JSONArray(favoriteIdArrayList);
    	return favoriteJSONArray;
	}
    
	@Override
	public void onClick(View v) {
		// isMyFavorite is the state before the toggle, so the toast and icon below follow the old
		// value. A shop that was a favorite gets the deleted message and the plain icon.
		if (v.equals(textview_shop_favorites)){
			boolean isMyFavorite = DatabaseHelper.isMyFavorite(selectedShop.shop_location_id);
			DatabaseHelper.setToFavorite( !isMyFavorite, selectedShop.shop_location_id);
			setToast((isMyFavorite)? getString(R.string.deleted_favorite) : getString(R.string.added_favorite), true);
			int drawableRes = (isMyFavorite) ? R.drawable.foodchainbutton_favorites : R.drawable.foodchainbutton_favorites_plus;
			textview_shop_favorites.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
			// Runs after the local write so the uploaded list already includes this change.
			http_updateFavorite(updateFavorite());
		} else if (v.equals(textview_shop_book)){
			// Booking needs a login. The dialog offers a remote ticket, which is first checked
			// with the server, or a table reservation, which opens directly with the shop's id,
			// primary name, phone and opening time.
			if (AppManager.isLogin()){
				final ShopDetail detail = this;
				setCancelableAlertDialog("", getString(R.string.choose), getString(R.string.dialog_get_ticket), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						http_checkRemoteAvailable();
					}
				}, getString(R.string.dialog_reserve), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(detail, ReserveTable.class);
		    			Bundle bundle = new Bundle();
		    			bundle.putString("id", selectedShop.shop_location_id);
		    			bundle.putString("name", selectedShop.shop_name);
		    			bundle.putString("tel", selectedShop.shop_contact);
		    			bundle.putString("opentime", selectedShop.shop_open);
		    			intent.putExtras(bundle);
		    			startActivity(intent);
					}
				});
			} else {
				setNeedLoginDialog();
			}
		} else if (v.equals(textview_shop_takeaway)){
			Intent intent = new Intent(this, TakeAway.class);
			Bundle bundle = new Bundle();
			bundle.putString("shop_id", selectedShop.shop_location_id);
			intent.putExtras( bundle );
			startActivity(intent);
		} else if (v.equals(textview_shop_name)){
			Intent intent = new Intent(this, ShopDetailInfo.class);
			Bundle bundle = new Bundle();
			bundle.putString("shop_id", selectedShop.shop_location_id);
			intent.putExtras( bundle );
			startActivity(intent);
		} else if (v.equals(textview_shop_point)){
			// Point redemption also needs a login.
			if (AppManager.isLogin()){
				Intent intent = new Intent(this, PointRedemption.class);
				Bundle bundle = new Bundle();
				bundle.putString("shop_id", selectedShop.shop_location_id);
				intent.putExtras( bundle );
				startActivity(intent);
			} else {
				setNeedLoginDialog();
			}
		}
	}
	
	/**
	 * Runs the availability check for a remote ticket. It rechecks login, then network, shows a
	 * non-cancelable progress dialog and posts the request on a new thread. The dialog is
	 * dismissed on that thread once startConnection returns. Without network it shows a failure
	 * alert instead.
	 */
	private void http_checkRemoteAvailable() {
		if (AppManager.isLogin()){
			if(AppManager.checkNetwork(this)){
	    		final ProgressDialog pd = ProgressDialog.show(this, "", "Loading...", true,false);
				final HttpManager httpManager = new HttpManager(this);
			    httpManager.setOnHttpResponseListener(this);
			    final ShopDetail detail = this;
			    final Thread thread = new Thread(new Runnable() {  public void run() {
			    	ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
	        	    String token = AppManager.getPrefString(detail, AppManager.Prefs_Folder.MEMBER, "TOKEN");
	        	    String loginID = AppManager.getPrefString(detail, AppManager.Prefs_Folder.MEMBER, "LOGINID");
			    	postArrayList.add(new BasicNameValuePair("loginid",loginID));
			    	postArrayList.add(new BasicNameValuePair("token",token));
			    	postArrayList.add(new BasicNameValuePair("restaurant_id",selectedShop.shop_location_id));
			    	httpManager.startConnection(AppManager.API.checkRemoteAvailable, postArrayList);
			    	pd.dismiss();
			    }});
			    thread.start();
			} else {
				setAlertDialog(getString(R.string.dialog_fail), getString(R.string.noNetWork), "OK");
			}
		} else {
			setNeedLoginDialog();
		}
	}
	
	/**
	 * Follows the same flow as http_checkRemoteAvailable, but also sends the device's current
	 * latitude and longitude under the keys lat and log. The location is read on the worker
	 * thread.
	 */
	private void http_getLuckyDrawStatus() {
		if (AppManager.isLogin()){
			if(AppManager.checkNetwork(this)){
	    		final ProgressDialog pd = ProgressDialog.show(this, "", "Loading...", true,false);
				final HttpManager httpManager = new HttpManager(this);
			    httpManager.setOnHttpResponseListener(this);
			    final ShopDetail detail = this;
			    final Thread thread = new Thread(new Runnable() {  public void run() {
			    	ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
			    	LatLng currentlyLocation = AppManager.getMyLocation(detail);
	        	    String token = AppManager.getPrefString(detail, AppManager.Prefs_Folder.MEMBER, "TOKEN");
	        	    String loginID = AppManager.getPrefString(detail, AppManager.Prefs_Folder.MEMBER, "LOGINID");
			    	postArrayList.add(new BasicNameValuePair("loginid",loginID));
			    	postArrayList.add(new BasicNameValuePair("token",token));
			    	postArrayList.add(new BasicNameValuePair("restaurant_id",selectedShop.shop_location_id));
			    	postArrayList.add(new BasicNameValuePair("lat",currentlyLocation.latitude+""));
			    	postArrayList.add(new BasicNameValuePair("log",currentlyLocation.longitude+""));
			    	httpManager.startConnection(AppManager.API.getLuckyDrawStatus, postArrayList);
			    	pd.dismiss();
			    }});
			    thread.start();
			} else {
				setAlertDialog(getString(R.string.dialog_fail), getString(R.string.noNetWork), "OK");
			}
		} else {
			setNeedLoginDialog();
		}
	}

	@Override
	public void OnHttpResponse(String response, String apiType) {
        // Each branch parses a JSON object holding a string result code. Codes not listed below
        // fall through with no action.
        if (apiType.equals(AppManager.API.getLuckyDrawStatus)){
	        try {
	 			// Lucky-draw codes: 0 opens the shake screen. 100 and 102 show the server's
	 			// next_section text when present, or else the default wait message. 101 means no
	 			// coupon, and 103 means a bad token. A reply that is not valid JSON, or that lacks
	 			// result, is shown raw as a toast.
	 			JSONObject json = new JSONObject(response);
	 			String result = json.getString("result");
	 			if (result.compareTo("0") == 0){      // 0 means is ok!
	 				Intent intent = new Intent(this, ShakeCoupon.class);
		            Bundle bundle=new Bundle();
		            bundle.putString("shop_id", selectedShop.shop_location_id);
		            intent.putExtras( bundle );
		            startActivity(intent);
	 			} else if (result.compareTo("100") == 0){
	 				String msg = getString(R.string.wait_for_next_section);
	 				if (json.has("next_section")){
	 					msg = json.getString("next_section");
	 				}
	 				setAlertDialog(getString(R.string.dialog_fail), msg, getString(R.string.confirm));
	 			} else if (result.compareTo("101") == 0){
	 				setAlertDialog(getString(R.string.dialog_fail), getString(R.string.dialog_no_coupon), getString(R.string.confirm));
	 			} else if (result.compareTo("102") == 0){
	 				String msg = getString(R.string.wait_for_next_section);
	 				if (json.has("next_section")){
	 					msg = json.getString("next_section");
	 				}
	 				setAlertDialog(getString(R.string.dialog_fail), msg, getString(R.string.confirm));
	 			} else if (result.compareTo("103") == 0){
	 				setAlertDialog(getString(R.string.dialog_fail), getString(R.string.dialog_wrong_token), getString(R.string.confirm));
	 			}
			} catch (JSONException e) {
				setToast(response, true);
			}
        } else if (apiType.equals(AppManager.API.checkRemoteAvailable)){
	        try {
	 			// Remote-ticket codes: 0 opens the ticket screen, 100 means tickets are not
	 			// available and 200 is a bad token. 202 means the user already holds a ticket, and
	 			// the dialog offers to view it or to open the ticket screen again. Parse errors
	 			// are only logged here.
	 			JSONObject json = new JSONObject(response);
	 			String result = json.getString("result");
	 			if (result.compareTo("0") == 0){      // 0 means is ok!
	 				Intent intent = new Intent(this, GetTicket.class);
		            Bundle bundle=new Bundle();
		            bundle.putString("id", selectedShop.shop_location_id);
		            bundle.putString("name", selectedShop.shop_name);
		            bundle.putString("tel", selectedShop.shop_contact);
		            bundle.putString("opentime", selectedShop.shop_open);
		            intent.putExtras( bundle );
		            startActivity(intent);
	 			} else if (result.compareTo("100") == 0){
	 				setAlertDialog(getString(R.string.dialog_fail), getString(R.string.dialog_ticket_not_available), getString(R.string.confirm));
	 			} else if (result.compareTo("200") == 0){
	 				setAlertDialog(getString(R.string.dialog_fail), getString(R.string.dialog_wrong_token), getString(R.string.confirm));
	 			} else if (result.compareTo("202") == 0){
	 				final ShopDetail detail = this;
	 				setCancelableAlertDialog("", getString(R.string.dialog_you_got_ticket), getString(R.string.dialog_check_ticket), new DialogInterface.OnClickListener(){
	 					@Override
	 					public void onClick(DialogInterface dialog, int which) {
	 						Intent intent = new Intent(detail, TicketDetail.class);
	 			            Bundle bundle=new Bundle();
	 			            bundle.putString("shop_id", selectedShop.shop_location_id);
	 			            // The held ticket's user id comes from the local ticket record for
	 			            // this shop, read when the button is tapped.
	 			            bundle.putString("remote_ticket_user_id", DatabaseHelper.getTicketByShopId(selectedShop).remote_ticket_user_id);
	 			            intent.putExtras( bundle );
	 			            startActivity(intent);
	 					}
	 				}, getString(R.string.dialog_giveup_ticket), new DialogInterface.OnClickListener(){
	 					@Override
	 					public void onClick(DialogInterface dialog, int which) {
	 						Intent intent = new Intent(detail, GetTicket.class);
		 		            Bundle bundle=new Bundle();
		 		            bundle.putString("id", selectedShop.shop_location_id);
		 		            bundle.putString("name", selectedShop.shop_name);
		 		            bundle.putString("tel", selectedShop.shop_contact);
		 		            bundle.putString("opentime", selectedShop.shop_open);
		 		            intent.putExtras( bundle );
		 		            startActivity(intent);
	 					}
	 				});
	 			}
			} catch (JSONException e) {
				Log.i("getRemoteTicket", response+" , "+e.getMessage());
			}
        }
	}

	@Override
    public void onPageScrollStateChanged(int arg0) {}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}
	@Override
	public void onPageSelected(int position) {
		// Stored so a tap on an image opens the photo viewer at this page.
		pagerPosition = position;
		Log.i("Scrolled to ", "Scrolled to : " + position);        
	}
	
	/**
	 * Pager adapter over the filtered URL array. Each page is a freshly inflated image layout
	 * loaded asynchronously with the shared options, and a tap on any page opens the full photo
	 * viewer.
	 */
	private class ImagePagerAdapter extends PagerAdapter implements View.OnClickListener{
        private String[] images;
        private LayoutInflater inflater;
        
        ImagePagerAdapter(String[] images) {
            this.images = images;
            inflater = getLayoutInflater();
        }
        
        @Override
        public void destroyItem(View container, int position, Object object) {
            // Frees the page's bitmap when the pager drops the page. A page that comes back is
            // inflated and loaded anew in instantiateItem.
            View rootView = (View) object;
            ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
            if (drawable != null) {
                Bitmap bitmap = drawable.getBitmap();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            ((ViewPager) container).removeView(rootView);
        }

        @Override
        public void finishUpdate(View container) {}
        @Override
        public int getCount() {
            return images.length;
        }
		@Override
        public Object instantiateItem(View view, int position) {
            // The spinner shows while the image loads and hides on success or failure. A failed
            // load shows the system delete icon in place of the image.
            View imageLayout = inflater.inflate(R.layout.item_pager_shop_detail_image, null);
            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
            imageView.setOnClickListener(this);
            imageLoader.displayImage(images[position], imageView, options,new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    String message = null;
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "Input/Output error";
                            break;
                        case OUT_OF_MEMORY:
                            message = "Out Of Memory error";
                            break;
                        case UNKNOWN:
                            message = "Unknown error";
                            break;
						default:
							break;
                    }
                    Log.e("OnLoadingFailed", message);
                    spinner.setVisibility(View.GONE);
                    imageView.setImageResource(android.R.drawable.ic_delete);
                }
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    spinner.setVisibility(View.GONE);
                }
            });
            ((ViewPager) view).addView(imageLayout, 0);
            // The inflated view itself is the page key handed back to the pager, and
            // isViewFromObject compares against it by equality.
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {}
        @Override
        public Parcelable saveState() {
            // No page state is saved, so the adapter keeps nothing across a restore.
            return null;
        }

        @Override
        public void startUpdate(View container) {}

		@Override
		public void onClick(View v) {
			// Sends the selected index and each URL under the keys image0, image1 and so on, with
			// imagenumber giving the count. For two images that means image0, image1 and an
			// imagenumber of 2.
			String[] imageUrls = imageUrlsList.toArray(new String[imageUrlsList.size()]);
			final Intent intent = new Intent(ShopDetail.this, PhotoPager.class);
			Bundle bundle=new Bundle();
			bundle.putInt("position", pagerPosition);
			bundle.putInt("imagenumber", imageUrls.length);
			for (int i = 0 ; i < imageUrlsList.size(); i++ ){
				bundle.putString("image"+i, imageUrls[i]);
			}
			intent.putExtras( bundle);
            startActivity(intent);
		}
    }
	
	/**
	 * One label and value row. A drawable of 0 means no icon, and an empty title or content hides
	 * that view.
	 */
	private class ShopDetailPageItem{
    	String title, content;int drawable = 0;
    	public ShopDetailPageItem(String title, String content, int drawable){
    		super();
    		this.title = title;
    		this.content = content;
    		this.drawable = drawable;
    	}
    }
	/**
	 * Views of one inflated row. rank is the row's icon, which also carries the map, dial, coupon
	 * or lucky-draw action.
	 */
	private class ShopDetailPageViewHolder{
		/**
		 * Row container whose background colour alternates from row to row.
		 */
		RelativeLayout background;
		TextView title, content;
		ImageView rank;
	}
}
