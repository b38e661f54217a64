/*
 * Robolectric tests that drive the browsing screens against a BackendServer from Host.prepare,
 * with shops stored before each test and Host.stop run after it. Each test sets the server or
 * local data it needs, starts a screen through Host, then checks what followed: the next started
 * intent, the views shown, DatabaseHelper's data or the server's records. Results that come later
 * are awaited with Host.waitUntil rather than asserted at once. Two tests snapshot the running
 * threads to check that a screen's own threads end when it is left.
 */
package com.dratanor.foodchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.DatabaseHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import Item.ShopLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Jobs 3 to 11: side menu, map, search, cuisines, random pick, favourites and the shop pages. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.prepare();
		Host.storeShops();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	/**
	 * Puts the same id under both "id" and "shop_id", so the screen finds it whichever key it
	 * reads.
	 */
	private static Intent shopIntent(Class<?> screen, String id) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id).putExtra("shop_id", id);
	}

	@Test
	public void menuRowsFollowLoginAndReloadAndLogoutWork() throws Exception {
		MenuList guest = Host.start(MenuList.class);
		ExpandableListView guestMenu = (ExpandableListView) guest.findViewById(R.id.expandablelistview_menu);
		// As a guest the menu must lack the menuItem08 row yet show the menuItem11 and menuItem02
		// rows, and the menuItem03_1 row must still open RedemptionChain.
		List<String> guestRows = Host.rows(guestMenu);
		assertFalse(guestRows.contains(guest.getString(R.string.menuItem08)));
		assertTrue(guestRows.contains(guest.getString(R.string.menuItem11)));
		assertTrue(guestRows.contains(guest.getString(R.string.menuItem02)));
		Host.clickRow(guestMenu, guest.getString(R.string.menuItem03_1));
		Host.waitForStart(RedemptionChain.class);

		Host.logIn();
		// Started again after Host.logIn so the rows are read in the logged-in state, where
		// menuItem08 must appear.
		MenuList menu = Host.start(MenuList.class);
		ExpandableListView list = (ExpandableListView) menu.findViewById(R.id.expandablelistview_menu);
		assertTrue(Host.rows(list).contains(menu.getString(R.string.menuItem08)));
		Host.clickRow(list, menu.getString(R.string.i_want_to_rate));
		Host.waitForStart(RateRecord.class);

		// Only the server's copy changes, so the local name can follow only if the reload row
		// fetches the shops again.
		server.shop("4").put("shop_name", "Tea Corner Renamed");
		Host.clickRow(list, menu.getString(R.string.menuItem13_1));
		Host.waitUntil("the reloaded shops", () -> DatabaseHelper.getShopLocationById("4").shop_name.equals("Tea Corner Renamed"));

		Host.clickRow(list, menu.getString(R.string.menuItem11_2));
		Host.waitUntil("the logout question", () -> menu.getString(R.string.dialog_confirm_logout).equals(Host.dialogMessage()));
		// Confirming must clear the login state and leave the saved TOKEN empty, not merely stale.
		Host.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(AppManager.isLogin());
		assertEquals("", AppManager.getPrefString(menu, "dratanor.foodchain.prefs_member", "TOKEN"));
	}

	@Test
	public void theMenuKeyWithoutANetworkSaysSoAndOpensNothing() throws Exception {
		PreMain home = Host.start(PreMain.class);
		// The network goes away after the screen has started, so only the key press meets it;
		// afterwards no activity may be queued.
		Host.disconnect();
		home.onKeyUp(android.view.KeyEvent.KEYCODE_MENU, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_MENU));
		Host.waitUntil("the no-network toast", () -> home.getString(R.string.noNetWork).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void theMenuKeyOpensTheMenu() throws Exception {
		PreMain home = Host.start(PreMain.class);
		home.onKeyUp(android.view.KeyEvent.KEYCODE_MENU, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_MENU));
		Host.waitForStart(MenuList.class);
	}

	@Test
	public void mapMarksNearbyShopsAndInfoWindowOpensTheShopAndLeavingItEndsItsThread() throws Exception {
		// Threads alive before the screen opens; Host.threadsSince compares against this set to
		// find those the screen started.
		Set<Thread> running = Thread.getAllStackTraces().keySet();
		ActivityController<Main> screen = Host.open(Main.class, new Intent(RuntimeEnvironment.getApplication(), Main.class));
		Main main = screen.get();
		GoogleMap map = ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		List<String> nearby = new ArrayList<String>();
		// The expected titles come from the database's own nearby query; containsAll allows other
		// markers on the map, and the size check pins the fixture at four nearby shops.
		for (ShopLocation shop : DatabaseHelper.getNearbyShop(AppManager.lastKnownLocation, true)) {
			nearby.add(shop.shop_name);
		}
		Host.waitUntil("the shop markers", () -> titles(map).containsAll(nearby));
		assertEquals(4, nearby.size());
		Marker grill = null;
		for (Marker marker : map.getMarkers()) {
			if ("Corner Grill".equals(marker.getTitle())) {
				grill = marker;
			}
		}
		// The marker titled for shop 3; its info window must open ShopDetailPre with id 3.
		map.clickInfoWindow(grill);
		assertEquals("3", Host.waitForStart(ShopDetailPre.class).getStringExtra("id"));
		List<Thread> background = Host.threadsSince(running, "AbsFragmentActivityHandlerThread");
		// Pausing and stopping the screen must end every new thread whose name holds
		// "AbsFragmentActivityHandlerThread".
		screen.pause().stop();
		Host.assertEnded(background);
	}

	private static List<String> titles(GoogleMap map) {
		List<String> titles = new ArrayList<String>();
		for (Marker marker : map.getMarkers()) {
			titles.add(marker.getTitle());
		}
		return titles;
	}

	@Test
	public void searchListsNearbyAndOtherShopsAndOpensOne() throws Exception {
		SearchRestaurant search = Host.start(SearchRestaurant.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchRestaurant.class).putExtra("chain", "type").putExtra("type", ""));
		ExpandableListView list = (ExpandableListView) search.findViewById(R.id.expandablelistview_search_item);
		// Group 0 lists the four nearby shops and group 1 the two others; distinct child ids keep
		// rows within a group apart.
		assertEquals(4, list.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));
		assertNotEquals(list.getExpandableListAdapter().getChildId(0, 0), list.getExpandableListAdapter().getChildId(0, 1));
		Host.clickRow(list, Host.text(list.getExpandableListAdapter().getChildView(1, 0, false, null, list)));
		// The default here is true, so the check also fails if the far row sends no nearby flag at
		// all.
		assertFalse(Host.waitForStart(ShopDetailPre.class).getBooleanExtra("nearby", true));
	}

	@Test
	public void cuisinesAreCountedNearAndFarAndOpenTheCuisineMap() throws Exception {
		CuisineChain cuisines = Host.start(CuisineChain.class);
		ExpandableListView list = (ExpandableListView) cuisines.findViewById(R.id.listview_cuisine_chain);
		List<String> rows = Host.rows(list);
		// Cuisine rows read as name, newline, shop count.
		assertTrue(rows.toString(), rows.contains("Noodles\n2"));
		assertTrue(rows.toString(), rows.contains("Western\n1"));
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));
		assertNotEquals(list.getExpandableListAdapter().getChildId(1, 0), list.getExpandableListAdapter().getChildId(1, 1));
		Host.clickRow(list, "Western\n1");
		Intent map = Host.waitForStart(SelectedShopMap.class);
		assertEquals("cuisine", map.getStringExtra("mode"));
		assertEquals("3", map.getStringExtra("cuisine_id"));
	}

	@Test
	public void shopNearOnOneAxisOnlyIsInTheFarGroup() {
		List<String> far = new ArrayList<String>();
		// With false the query gives the far shops, which must be exactly shops 5 and 6; with the
		// four nearby ones that matches the six rows the search test counts.
		for (ShopLocation shop : DatabaseHelper.getNearbyShop(AppManager.lastKnownLocation, false)) {
			far.add(shop.shop_location_id);
		}
		assertTrue(far.toString(), far.contains("6"));
		assertTrue(far.contains("5"));
		assertEquals(2, far.size());
	}

	@Test
	public void randomPickOpensAStoredShop() throws Exception {
		RandomChain random = Host.start(RandomChain.class);
		customView.InfiniteGallery gallery = (customView.InfiniteGallery) random.findViewById(R.id.ig_random);
		// Clicks the gallery's current position, which lies in the middle of its repeating range
		// and still maps onto a real picture.
		gallery.performItemClick(null, gallery.getSelectedItemPosition(), 0);
		Intent shop = Host.waitForStart(ShopDetail.class);
		// Whatever shop the pick opens must exist in the local database with a name.
		assertTrue(DatabaseHelper.getShopLocationById(shop.getStringExtra("id")).shop_name.length() > 0);
	}

	@Test
	public void favouritesListTheMemberShopsAndARemovalReachesTheServer() throws Exception {
		Host.saveMemberLogin();
		// The member login is saved and the loading screen run through to PreMain before the
		// favourites screen opens.
		Host.start(LoadingFoodchain.class);
		Host.waitForStart(PreMain.class);
		FavoriteChain favorites = Host.start(FavoriteChain.class);
		ListView list = (ListView) favorites.findViewById(R.id.listview_favorite_chain);
		Host.waitUntil("the favourites", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// True means the long click was consumed; it must raise the removal question.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		Host.waitUntil("the remove question", () -> favorites.getString(R.string.is_remove_favortie).equals(Host.dialogMessage()));
		Host.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		// The local list shrinks at once, while the server's list is only awaited after a new
		// FavoriteChain start.
		assertEquals(1, list.getAdapter().getCount());
		Host.start(FavoriteChain.class);
		Host.waitUntil("the server's favourites", () -> server.memberRecord(Host.MEMBER).optJSONArray("favorite").length() == 1);
	}

	@Test
	public void shopPageShowsRowsTogglesFavouriteOpensMapAndLogsTheVisit() throws Exception {
		// Set before the page opens; the server must then log a visit to shop 1 with this action.
		AppManager.userRecordAction = "searchchain";
		ShopDetail shop = Host.openShop("1");
		assertEquals("Harbour Noodle House", ((TextView) shop.findViewById(R.id.textview_shop_name)).getText().toString());
		String rows = Host.text(shop.findViewById(R.id.ll_shop_detail_content_container));
		// The rows must hold one stored address text and not the other, beside the phone number
		// and the price range.
		assertTrue(rows, rows.contains("灣仔軒尼詩道12號") && !rows.contains("Hennessy Road") && rows.contains("21234567") && rows.contains("$50-$100"));
		Host.waitUntil("the visit", () -> server.visits().contains("1 searchchain"));

		assertFalse(DatabaseHelper.isMyFavorite("1"));
		shop.findViewById(R.id.textview_shop_favorite).performClick();
		// The favourite is stored locally on the click itself; only the toast is awaited.
		assertTrue(DatabaseHelper.isMyFavorite("1"));
		Host.waitUntil("the toast", () -> shop.getString(R.string.added_favorite).equals(ShadowToast.getTextOfLatestToast()));

		android.support.v4.view.ViewPager pictures = (android.support.v4.view.ViewPager) shop.findViewById(R.id.pager);
		Host.waitUntil("the pictures", () -> pictures.getChildCount() > 0);
		// Tapping the first picture opens PhotoPager with all four pictures, the first given by
		// its path under SHOP_IMAGE_PATH.
		pictures.getChildAt(0).findViewById(R.id.image).performClick();
		PhotoPager photos = Host.follow(PhotoPager.class);
		assertEquals(4, ((android.support.v4.view.ViewPager) photos.findViewById(R.id.viewpager_photo_pager)).getAdapter().getCount());
		assertEquals(AppManager.SHOP_IMAGE_PATH + "shop_1.png", photos.getIntent().getStringExtra("image0"));

		android.view.ViewGroup content = (android.view.ViewGroup) shop.findViewById(R.id.ll_shop_detail_content_container);
		// The first content row's icon opens the map in shop mode for this shop.
		content.getChildAt(0).findViewById(R.id.shopDetailAdapterViewHolderRankImage).performClick();
		Intent map = Host.waitForStart(SelectedShopMap.class);
		assertEquals("shop", map.getStringExtra("mode"));
		assertEquals("1", map.getStringExtra("id"));
	}

	@Test
	public void theGreyIconsOfAShopWithoutTakeawayPointsOrBookingOpenNothing() throws Exception {
		Host.logIn();
		ShopDetail shop = Host.openShop("4");
		for (int icon : new int[] {R.id.textview_shop_takeaway, R.id.textview_shop_point, R.id.textview_shop_book}) {
			// performClick returns false when no click listener is set, so each grey icon must
			// have none.
			assertFalse(shop.findViewById(icon).performClick());
		}
	}

	@Test
	public void shopMapShowsTheShopAndNavigatesFromTheKnownLocationAndLeavingItEndsItsThread() throws Exception {
		Set<Thread> running = Thread.getAllStackTraces().keySet();
		ActivityController<SelectedShopMap> screen = Host.open(SelectedShopMap.class,
				shopIntent(SelectedShopMap.class, "2").putExtra("mode", "shop"));
		SelectedShopMap map = screen.get();
		GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_selected_shop)).getMap();
		// The shop's marker is there at once; a second marker, the user's position, is awaited.
		assertTrue(titles(googleMap).contains("Sakura Sushi"));
		Host.waitUntil("the user's position", () -> googleMap.getMarkers().size() == 2);
		map.findViewById(R.id.button_selected_shop_navigation).performClick();
		Intent directions = Host.waitForIntent("the directions", intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
		// The navigation intent must carry the expected start coordinates in its data.
		assertTrue(directions.getDataString(), directions.getDataString().contains("22.283,114.1815"));
		// Threads named after nested classes of SelectedShopMap must end on pause alone, while the
		// main map screen is also stopped.
		List<Thread> polling = Host.threadsSince(running, SelectedShopMap.class.getName() + "$");
		screen.pause();
		Host.assertEnded(polling);
	}

	@Test
	public void shopNameOpensTheShopInfoRows() throws Exception {
		ShopDetail shop = Host.openShop("3");
		String shopRows = Host.text(shop.findViewById(R.id.ll_shop_detail_content_container));
		// Shop 3 offers neither coupons nor a lucky draw, so neither row may appear.
		assertFalse(shopRows, shopRows.contains(shop.getString(R.string.shop_detail_list_coupon)) || shopRows.contains(shop.getString(R.string.shop_detail_list_luckydraw)));
		shop.findViewById(R.id.textview_shop_name).performClick();
		ShopDetailInfo info = Host.follow(ShopDetailInfo.class);
		assertTrue(((TextView) info.findViewById(R.id.textview_shop_name)).getText().toString().startsWith("Corner Grill"));
		// The info screen must show the address and opening hours rows.
		String rows = Host.text(info.findViewById(R.id.ll_shop_detail_content_container));
		assertTrue(rows, rows.contains("5 Luard Road, Wan Chai") && rows.contains("12:00-23:00"));
	}
}
