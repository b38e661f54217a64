/*
 * Shows the app's navigation menu as a list of always-expanded groups whose rows depend on login
 * state, and routes each tapped row to another screen or action by comparing its title with string
 * resources. setupListItem rebuilds the groups and adapter on every resume and after logout, and
 * onChildClick indexes the same menuListItem list, so the two stay in step. Tapping the search
 * field opens restaurant search and the home button opens PreMain. The update row runs
 * GetShopByCuisine on the background handler. The QR scan row starts a camera activity whose
 * result is posted to the server, and the reply in OnHttpResponse opens a coupon detail or an
 * error dialog.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Adapter.ExpandableListAdapter;

import Item.Coupon;
import Item.MenuListItem;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.google.android.gms.maps.model.LatLng;
import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.DatabaseHelper;
import com.dratanor.foodchain.manager.HttpManager;

import httpService.GetShopByCuisine;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuList extends AbsActivity implements View.OnTouchListener, ExpandableListView.OnChildClickListener,
		View.OnClickListener, GetShopByCuisine.OnFinishUpdateListener, HttpManager.OnHttpResponseListener {

	private ExpandableListView expandablelistview_menu;
	/**
	 * Rows of the menu in adapter order; replaced by setupListItem and indexed by group and child
	 * position in onChildClick.
	 */
	private ArrayList<MenuListItem> menuListItem = new ArrayList<MenuListItem>();
	private ExpandableListAdapter menuListAdapter;
	private EditText edittext_search;
	private ImageButton imagebutton_home;
	/**
	 * One shop-refresh helper per activity; its isRunning check keeps repeated taps on the update
	 * row from starting a second fetch.
	 */
	private GetShopByCuisine insertShopHelper;
	/**
	 * Set when a menu row is tapped; after that, Back opens PreMain instead of the default back
	 * behaviour.
	 */
	private boolean returnToMain;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Uses views bound by findViewByID, so those must already be set by the time
		// super.onCreate returns.
		edittext_search.setOnTouchListener(this);
		imagebutton_home.setOnClickListener(this);
		expandablelistview_menu.setOnChildClickListener(this);
		insertShopHelper = new GetShopByCuisine(this);
		insertShopHelper.setOnFinishUpdateListener(this);
		// Returning true consumes group clicks, so the default collapse never runs and every group
		// stays open.
		expandablelistview_menu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				return true;
			}
		});
		returnToMain = false;
		/* set up the home button height */
		edittext_search.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Sizes the home button as a square whose side is the search field's measured
				// height, e.g. a 48 px tall field gives a 48 x 48 button; heights are only known
				// after layout, hence the layout listener.
				imagebutton_home.getLayoutParams().height = edittext_search.getHeight();
				imagebutton_home.getLayoutParams().width = edittext_search.getHeight();
				/* remove the global listener if accomplish */
				edittext_search.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

	}

	@Override
	protected void onResume() {
		// Rebuilding on every resume picks up login changes made on other screens, e.g. after
		// logging in elsewhere the account group appears on return.
		super.onResume();

		/* initial data for list view */
		setupListItem();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key is swallowed; every other key is passed to the superclass and then reported
		// as handled.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			return true;
		default: {
			super.onKeyUp(keyCode, event);
			return true;
		}
		}
	}

	/**
	 * Builds up to three groups: an account group only when logged in, a browse group and an app
	 * group, with optional rows that depend on login, the part-time setting and the login type.
	 * Each call allocates a new list and a new adapter, which is what lets logout refresh the
	 * screen in place. Example: a logged-out user gets two groups, so group 0 is the browse group.
	 */
	private void setupListItem() {
		menuListItem = new ArrayList<MenuListItem>();

		if (AppManager.isLogin()) {
			MenuListItem groupItem = new MenuListItem();
			groupItem.item = getString(R.string.menuGroup00);
			groupItem.groupItemCollection.add(groupItem.new Child(getString(R.string.menuItem08)));// coupon
			// Redemption
			// record
			groupItem.groupItemCollection.add(groupItem.new Child(getString(R.string.menuItem03)));// eatcoins
																									// record
			groupItem.groupItemCollection.add(groupItem.new Child(getString(R.string.menuItem07)));// reserve
																									// record
			groupItem.groupItemCollection.add(groupItem.new Child(getString(R.string.i_want_to_rate)));// rating
			groupItem.groupItemCollection.add(groupItem.new Child(getString(R.string.takeaway_record)));// takeaway
																										// record
			groupItem.groupItemCollection.add(groupItem.new Child(getString(R.string.menuItem09)));// member
			menuListItem.add(groupItem);
		}

		MenuListItem groupItem = new MenuListItem();
		groupItem.item = getString(R.string.menuGroup01);
		groupItem.groupItemCollection.add(groupItem.new Child(getString(R.string.menu_list_news)));// news
		groupItem.groupItemCollection.add(groupItem.new Child(getString(R.string.menu_list_location)));// location
		groupItem.groupItemCollection.add(groupItem.new Child(getString(R.string.menu_list_favourite)));// Search
																										// Favorite
		groupItem.groupItemCollection.add(groupItem.new Child(getString(R.string.menuItem02)));// discount coupons
		groupItem.groupItemCollection.add(groupItem.new Child(getString(R.string.menuItem03_1)));// redemption coupons
		groupItem.groupItemCollection.add(groupItem.new Child(getString(R.string.menu_list_cuisine)));// cuisine
		groupItem.groupItemCollection.add(groupItem.new Child(getString(R.string.menu_list_random)));// random
		// The human resource row needs login plus a non-null, enabled part-time setting; the
		// checks short-circuit, so isEnabled is not called when getHkPartTime returns null.
		if (AppManager.isLogin() && AppManager.getHkPartTime() != null && AppManager.getHkPartTime().isEnabled())
			groupItem.groupItemCollection.add(groupItem.new Child(getString(R.string.human_resourse_web)));// human
																											// resource
		menuListItem.add(groupItem);

		MenuListItem groupItem1 = new MenuListItem();
		groupItem1.item = getString(R.string.menuGroup02);
		groupItem1.groupItemCollection.add(groupItem1.new Child(getString(R.string.menuItem12_2)));// scan
																									// QRcode

		if (AppManager.isLogin() && !AppManager.isFacebookLogin)
			groupItem1.groupItemCollection.add(groupItem1.new Child(getString(R.string.menuItem12)));// setting
		groupItem1.groupItemCollection.add(groupItem1.new Child(getString(R.string.menuItem13)));// aboutus
		groupItem1.groupItemCollection.add(groupItem1.new Child(getString(R.string.menuItem13_1)));// update
																									// data
		groupItem1.groupItemCollection.add(groupItem1.new Child(getString(R.string.menuItem15)));// recommand
																								// app
		groupItem1.groupItemCollection.add(groupItem1
				.new Child(getString(AppManager.isLogin() ? R.string.menuItem11_2 : R.string.menuItem11)));// logoff
		// The version row joins two strings with the app's version name and code; if any lookup
		// throws, the row is left out and the rest of the menu still shows.
		try {
			groupItem1.groupItemCollection.add(groupItem1.new Child(getString(R.string.menuItem14_1)
					+ AppManager.getAppsVersion(this) + getString(R.string.menuItem14_2)
					+ AppManager.getAppsVersionCode(this)));// version
		} catch (Exception e) {}
		menuListItem.add(groupItem1);

		// Every group is expanded after the new adapter is set, so all rows are visible; group
		// clicks are consumed, so none can be collapsed.
		menuListAdapter = new ExpandableListAdapter(this, expandablelistview_menu, menuListItem);
		expandablelistview_menu.setAdapter(menuListAdapter);
		for (int i = 0; i < menuListAdapter.getGroupCount(); i++) {
			expandablelistview_menu.expandGroup(i);
		}

	}

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_menu_list);
		expandablelistview_menu = (ExpandableListView) findViewById(R.id.expandablelistview_menu);
		edittext_search = (EditText) findViewById(R.id.edittext_search);
		imagebutton_home = (ImageButton) findViewById(R.id.imagebutton_home);
	}

	@Override
	public void onBackPressed() {
		if (returnToMain) {
			intentToNextClass(PreMain.class);
		} else
			super.onBackPressed();
	}

	/**
	 * Dispatches on the row's title text rather than its position, so rows that come and go with
	 * login state never shift the actions; two rows with the same text would take the first
	 * matching branch. The click is always reported as handled.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

		this.returnToMain = true;
		// Positions index the list last given to the adapter, which is menuListItem.
		String title = menuListItem.get(groupPosition).groupItemCollection.get(childPosition).title;
		if (title.equals(getString(R.string.menu_list_cuisine))) {
			intentToNextClass(CuisineChain.class);
		} else if (title.equals(getString(R.string.menu_list_location))) {
			Intent intent = new Intent(this, SearchRestaurant.class);
			Bundle bundle = new Bundle();
			bundle.putString("chain", "type");
			// The search type comes from this activity's own 'type' extra, falling back to
			// AppManager.searchCuisine when there are no extras or the extra is missing.
			String type = AppManager.searchCuisine;
			if (getIntent().getExtras() != null) {
				type = getIntent().getExtras().getString("type");
			}
			if (type == null) {
				type = AppManager.searchCuisine;
			}
			bundle.putString("type", type);
			intent.putExtras(bundle);

			startActivity(intent);
		} else if (title.equals(getString(R.string.menuItem02))) {
			intentToNextClass(CouponChain.class);
		} else if (title.equals(getString(R.string.menuItem03))) {
			Intent intent = new Intent(this, PointRedemptionChain.class);
			startActivity(intent);
		} else if (title.equals(getString(R.string.menuItem03_1))) {
			intentToNextClass(RedemptionChain.class);

		} else if (title.equals(getString(R.string.menu_list_random))) {
			intentToNextClass(RandomChain.class);
		} else if (title.equals(getString(R.string.menu_list_favourite))) {
			// Login-only screens send logged-out users to LoginSelectEntryPage instead; the
			// records, coupon, rating and member rows follow the same pattern.
			if (AppManager.isLogin()) {
				intentToNextClass(FavoriteChain.class);
			} else {
				intentToNextClass(LoginSelectEntryPage.class);
			}
		} else if (title.equals(getString(R.string.menu_list_news))) {
			intentToNextClass(NewsPage.class);
		} else if (title.equals(getString(R.string.menuItem07))) {
			if (AppManager.isLogin()) {
				intentToNextClass(ReserveRecord.class);
			} else {
				intentToNextClass(LoginSelectEntryPage.class);
			}
		} else if (title.equals(getString(R.string.takeaway_record))) {
			if (AppManager.isLogin()) {
				intentToNextClass(TakeAwayRecord.class);
			} else {
				intentToNextClass(LoginSelectEntryPage.class);
			}
		} else if (title.equals(getString(R.string.menuItem08))) {
			if (AppManager.isLogin()) {
				intentToNextClass(MyCoupon.class);
			} else {
				intentToNextClass(LoginSelectEntryPage.class);
			}

		} else if (title.equals(getString(R.string.i_want_to_rate))) {
			if (AppManager.isLogin()) {
				intentToNextClass(RateRecord.class);
			} else {
				intentToNextClass(LoginSelectEntryPage.class);
			}
		} else if (title.equals(getString(R.string.menuItem09))) {
			if (AppManager.isLogin()) {
				intentToNextClass(LoginedPage.class);
			} else {
				intentToNextClass(LoginSelectEntryPage.class);
			}
		} else if (title.equals(getString(R.string.menuItem10))) {
			if (AppManager.isLogin()) {
				intentToNextClass(CreditTransactionPage.class);
			} else {
				intentToNextClass(LoginSelectEntryPage.class);
			}
		} else if (title.equals(getString(R.string.menuItem11)) || title.equals(getString(R.string.menuItem11_2))) {

			// When logged in, this row asks for confirmation before logging out; when logged out,
			// the same row carries the login text and leads to the login entry page.
			if (AppManager.isLogin()) {
				final MenuList list = this;
				setAlertDialog(getString(R.string.dialog_success), getString(R.string.dialog_confirm_logout),
						getString(R.string.button_confirm_logout), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								// Stored credentials and the in-memory login state are cleared
								// before the menu is rebuilt, so setupListItem sees isLogin false
								// and drops the account group; the favourites database is deleted
								// afterwards.
								AppManager.removeFromPref(list, AppManager.Prefs_Folder.MEMBER, "TOKEN");
								AppManager.removeFromPref(list, AppManager.Prefs_Folder.MEMBER, "LOGINID");
								AppManager.removeFromPref(list, AppManager.Prefs_Folder.MEMBER, "EMAIL");
								AppManager.removeFromPref(list, AppManager.Prefs_Folder.MEMBER, "MEMBER_NAME");
								AppManager.setLogin(false);
								AppManager.setLoginID("");
								AppManager.setPassword("");
								AppManager.setEmail("");
								setupListItem();
								DatabaseHelper.deleteFavoriteDB();
							}
						}, getString(R.string.cancel), null);
			} else {
				intentToNextClass(LoginSelectEntryPage.class);
			}

		} else if (title.equals(getString(R.string.menuItem12))) {
			intentToNextClass(Setting.class);
		} else if (title.equals(getString(R.string.menuItem12_2))) {
			// Request code 1; onActivityResult does not check the code and acts on any OK result.
			intentToNextClassForResult(CameraTestActivity.class, 1);
		} else if (title.equals(getString(R.string.menuItem13))) {
			intentToNextClass(AboutUsPage.class);
		} else if (title.equals(getString(R.string.menuItem13_1))) {
			setToast(getString(R.string.updating), true);
			// The refresh is posted to the background handler and skipped while a fetch is already
			// running; its outcome arrives in OnFinishUpdate.
			handlerBG.post(new Runnable() {

				@Override
				public void run() {
					if (!insertShopHelper.isRunning()) {
						insertShopHelper.http_get_shop_by_cuisine(AppManager.lastKnownLocation);
					}
				}
			});
		} else if (title.equals(getString(R.string.menuItem15))) {
			String shareMessage;
			// Members' share text includes their name and invitation code, while others get the
			// generic text; both carry the app link.
			if (AppManager.isLogin()) {
				shareMessage = getString(R.string.share_to_friend_message, AppManager.getName(),
						AppManager.getMgm_invitation_code(), "http://foodchain.example/app");
			} else {
				shareMessage = getString(R.string.share_to_friend_message_nonmember, "http://foodchain.example/app");
			}
			doShare(shareMessage);
		} else if (title.equals(getString(R.string.human_resourse_web))) {
			intentToNextClass(HumanWebPage.class);
		}

		return true;
	}

	/**
	 * Sends the message as plain text through ACTION_SEND to whichever app handles it.
	 */
	private void doShare(String message) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_TEXT, message);
		i.setType("text/plain");
		startActivity(i);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		boolean consume = false;

		// Only the down event opens search (chain 'all', empty type) and is consumed, so the field
		// itself never receives that touch.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Intent intent = new Intent(this, SearchRestaurant.class);
			Bundle bundle = new Bundle();
			bundle.putString("chain", "all");
			bundle.putString("type", "");
			intent.putExtras(bundle);
			startActivity(intent);

			consume = true;
		}

		return consume;
	}

	@Override
	public void onClick(View v) {
		// Only the home button registers this listener, so any click opens PreMain.
		intentToNextClass(PreMain.class);

	}

	@Override
	public void OnFinishUpdate(boolean isSuccess, boolean hiddenMGM) {
		// Toasts are shown only while handlerUI is set; the success flag picks between the two
		// messages.
		if (handlerUI != null) {
			if (isSuccess) {
				setToast(getString(R.string.success_update_shop_data), false);
			} else {
				setToast(getString(R.string.fail_update_shop_data), false);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Reads the 'qrcode' extra from any OK result and sends it to the server.
		if (resultCode == RESULT_OK) {
			String contantsString = data.getStringExtra("qrcode");
			http_getDiscountByQRcode(contantsString);
		}
	}

	/**
	 * Posts the login id, token, current location and scanned code on a new thread and dismisses
	 * the progress dialog once startConnection returns; the reply goes to OnHttpResponse. Without
	 * a network connection only an alert is shown.
	 */
	private void http_getDiscountByQRcode(final String qrcode) {

		if (AppManager.checkNetwork(this)) {

			// The progress dialog cannot be cancelled, so the user waits until the request
			// returns.
			final ProgressDialog pd = ProgressDialog.show(this, "", "Loading...", true, false);
			final HttpManager httpManager = new HttpManager(this);
			httpManager.setOnHttpResponseListener(this);
			final Context list = this;
			Thread thread = new Thread(new Runnable() {
				public void run() {
					ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();

					String token = AppManager.getPrefString(list, AppManager.Prefs_Folder.MEMBER, "TOKEN");
					String loginID = AppManager.getPrefString(list, AppManager.Prefs_Folder.MEMBER, "LOGINID");
					postArrayList.add(new BasicNameValuePair("loginid", loginID));
					postArrayList.add(new BasicNameValuePair("token", token));

					LatLng currentlyLocation = AppManager.getMyLocation(list);

					postArrayList.add(new BasicNameValuePair("lat", currentlyLocation.latitude + ""));
					postArrayList.add(new BasicNameValuePair("log", currentlyLocation.longitude + ""));
					postArrayList.add(new BasicNameValuePair("qrcode", qrcode));
					httpManager.startConnection(AppManager.API.getDiscountByQRcode, postArrayList);
					pd.dismiss();
				}
			});
			thread.start();
		} else {
			setAlertDialog(getString(R.string.dialog_fail), getString(R.string.noNetWork), "OK");
		}
	}

	@Override
	public void OnHttpResponse(String response, String apiType) {
		// Replies for other APIs are ignored. Result '0' opens MyCouponDetail with the parsed
		// coupon and its shop id; the listed codes each show a failure dialog, and any other
		// result or unparsable JSON does nothing.
		if (handlerUI != null && apiType.equals(AppManager.API.getDiscountByQRcode)) {

			try {
				Log.e(apiType, response);
				JSONObject json = new JSONObject(response);
				String result = json.getString("result");

				if (result.compareTo("0") == 0) {
					JSONObject json_data = json.optJSONObject("coupon");
					Coupon.CouponChild coupon = Coupon.CouponChild.newInstance(json_data);
					Intent intent = new Intent(this, MyCouponDetail.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("coupon", coupon);
					bundle.putString("shop_id", coupon.shop_id);
					intent.putExtras(bundle);
					startActivity(intent);
				}

				else if (result.compareTo("101") == 0) {// no coupon quota
					setAlertDialog(getString(R.string.dialog_fail), getString(R.string.qrcode_coupon_no_quota),
							getString(R.string.confirm));

				} else if (result.compareTo("102") == 0) { // reach the max
															// coupon quota
					setAlertDialog(getString(R.string.dialog_fail), getString(R.string.redeem_more_than_once),
							getString(R.string.confirm));

				} else if (result.compareTo("201") == 0) { // coupon not exists
					setAlertDialog(getString(R.string.dialog_fail), getString(R.string.qrcode_coupon_not_found),
							getString(R.string.confirm));
				} else if (result.compareTo("202") == 0) { // too far to
															// redeem

					setAlertDialog(getString(R.string.dialog_fail), getString(R.string.qrcode_coupon_too_far_away),
							getString(R.string.confirm));
				} else if (result.compareTo("500") == 0) {
					setAlertDialog(getString(R.string.dialog_fail), getString(R.string.dialog_invaild),
							getString(R.string.confirm));
				}
			} catch (JSONException e) {
			}
		}
	}

}
