/*
 * Robolectric tests for the coupon and point screens, each run as the logged-in member against a
 * fresh BackendServer with shops stored. A test drives a screen through Host, then checks the
 * member's record on the server: heldCoupon finds a coupon there by id and balance sums the point
 * records, so outcomes such as owned, used, won or a refusal are read from the server as well as
 * the screen. frameWithQr builds a camera frame so the scanner screen can be fed a QR code.
 */
package com.dratanor.foodchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratanor.foodchain.manager.AppManager;
import com.google.zxing.BarcodeFormat;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import server.BackendServer;

/** Jobs 21 to 27: discount, own, shop, redemption, lucky-draw and QR coupons, and point offers. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.prepare();
		Host.storeShops();
		Host.logIn();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	private JSONObject heldCoupon(String couponId) {
		// Assumes the member record has a coupons array: optJSONArray gives null otherwise and
		// length() would throw, which is why tests empty it with a new JSONArray instead of
		// removing it.
		JSONArray coupons = server.memberRecord(Host.MEMBER).optJSONArray("coupons");
		for (int i = 0; i < coupons.length(); i++) {
			if (coupons.optJSONObject(i).optString("coupon_id").equals(couponId)) {
				return coupons.optJSONObject(i);
			}
		}
		// Null when the member holds no coupon with that id.
		return null;
	}

	private static ExpandableListView waitForRows(Activity screen, int id, int rows) throws Exception {
		ExpandableListView list = (ExpandableListView) screen.findViewById(id);
		// Waits for the adapter and the exact row count Host.rows reports, so later row lookups by
		// index are stable.
		Host.waitUntil(rows + " rows", () -> list.getExpandableListAdapter() != null && Host.rows(list).size() == rows);
		return list;
	}

	@Test
	public void discountCouponsListNearAndFarAndADownloadOpensItInMyCoupons() throws Exception {
		CouponChain chain = Host.start(CouponChain.class);
		ExpandableListView list = waitForRows(chain, R.id.listview_coupon_chain, 3);
		// Three rows: two coupons in the near group and one in the far group.
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
		Host.clickRow(list, Host.rows(list).get(0));
		CouponDetail detail = Host.follow(CouponDetail.class);
		assertEquals("10% off noodles", ((TextView) detail.findViewById(R.id.textview_coupon_detail_coupontitle)).getText().toString());
		// Emptying the member's coupons after the detail is shown means an owned record can only
		// come from this download.
		server.memberRecord(Host.MEMBER).put("coupons", new JSONArray());
		detail.findViewById(R.id.button_coupon_detail_download).performClick();
		Host.waitUntil("the download", () -> detail.getString(R.string.dialog_coupon_downloaded).equals(Host.dialogMessage()));
		// The negative button is the one that opens the member's own coupon.
		Host.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
		MyCouponDetail mine = Host.follow(MyCouponDetail.class);
		assertEquals("owned", heldCoupon("1").getString("status"));
		assertEquals("10% off noodles", ((TextView) mine.findViewById(R.id.textview_my_coupon_detail_title)).getText().toString());
	}

	private static Intent couponIntent(String id, String shop, String title) {
		// Fills the remaining extras with empty text, so only the coupon id, shop and title carry
		// values.
		return new Intent(RuntimeEnvironment.getApplication(), CouponDetail.class).putExtra("coupon_id", id).putExtra("shop_id", shop)
				.putExtra("title", title).putExtra("image", "").putExtra("content", "").putExtra("terms_n_conds", "")
				.putExtra("valid_date", "").putExtra("expire_date", "");
	}

	@Test
	public void aSoldOutCouponIsNotGiven() throws Exception {
		CouponDetail detail = Host.start(CouponDetail.class, couponIntent("3", "2", "Half-price sushi"));
		detail.findViewById(R.id.button_coupon_detail_download).performClick();
		// Coupon 3 of shop 2 must be refused with the sold-out toast and leave no held record.
		Host.waitUntil("the sold-out toast", () -> detail.getString(R.string.dialog_coupon_sold_out).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals(null, heldCoupon("3"));
	}

	@Test
	public void usingMyCouponShowsTheServersRefNoAndQr() throws Exception {
		MyCoupon mine = Host.start(MyCoupon.class);
		ExpandableListView list = waitForRows(mine, R.id.listview_mycoupon, 1);
		Host.clickRow(list, Host.rows(list).get(0));
		MyCouponDetail detail = Host.follow(MyCouponDetail.class);
		detail.findViewById(R.id.button_my_coupon_detail_use).performClick();
		UseCoupon use = Host.follow(UseCoupon.class);
		JSONObject used = heldCoupon("1");
		assertEquals("used", used.getString("status"));
		// The shown reference number and the decoded QR text must both come from the server's used
		// record.
		assertTrue(((TextView) use.findViewById(R.id.textview_use_coupon_ref_no)).getText().toString().endsWith(used.getString("ref_no")));
		BitmapDrawable qr = (BitmapDrawable) ((ImageView) use.findViewById(R.id.imageview_use_coupon_qrcode)).getDrawable();
		// The QR in the view must decode to the qrcode extra the screen was started with.
		assertEquals(use.getIntent().getStringExtra("qrcode"), Host.decodeQr(qr.getBitmap()));
		assertTrue(Host.decodeQr(qr.getBitmap()).contains(used.getString("ref_no")));
	}

	@Test
	public void shownCouponAndOfferRowsStayTappableWhileAReloadIsHandled() throws Exception {
		ActivityController<MyCoupon> screen = Host.open(MyCoupon.class, new Intent(RuntimeEnvironment.getApplication(), MyCoupon.class));
		ExpandableListView mine = waitForRows(screen.get(), R.id.listview_mycoupon, 1);
		// The server's coupons are emptied and a pause and resume run through
		// Host.replyWaitingForUi; the row already shown must still open its detail afterwards.
		server.memberRecord(Host.MEMBER).put("coupons", new JSONArray());
		Host.replyWaitingForUi(server, () -> screen.pause().resume());
		Host.clickRow(mine, Host.rows(mine).get(0));
		Host.waitForStart(MyCouponDetail.class);

		ActivityController<PointRedemptionChain> offers = Host.open(PointRedemptionChain.class, new Intent(RuntimeEnvironment.getApplication(), PointRedemptionChain.class));
		ExpandableListView all = waitForRows(offers.get(), R.id.listview_point_redemption, 3);
		// Removing shop 1's name must make the offers reload end in a toast starting with 500:,
		// after which the shown rows must still open.
		server.shop("1").remove("shop_name");
		offers.pause().stop().restart();
		Host.waitUntil("the refused reload", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("500:"));
		Host.clickRow(all, Host.rows(all).get(0));
		Host.waitForStart(PointRedemptionDetail.class);
	}

	@Test
	public void pointOffersWithoutANetworkStopLoading() throws Exception {
		// Cut before the screen starts, so a pull to refresh must end both the refresh spinner and
		// the progress bar rather than hang.
		Host.disconnect();
		PointRedemption offers = Host.start(PointRedemption.class, new Intent(RuntimeEnvironment.getApplication(), PointRedemption.class).putExtra("shop_id", "1"));
		PullToRefreshListView pull = (PullToRefreshListView) offers.findViewById(R.id.listview_point_redemption);
		pull.setRefreshing();
		Host.waitUntil("the stopped loading", () -> !pull.isRefreshing()
				&& offers.findViewById(R.id.pointRedemptionProgressBar).getVisibility() != android.view.View.VISIBLE);
	}

	@Test
	public void shopCouponsListTheShopsCouponsAndOpenOne() throws Exception {
		Host.tapShopRow(Host.openShop("1"), R.string.shop_detail_list_coupon);
		ShopCoupon coupons = Host.follow(ShopCoupon.class);
		ListView list = (ListView) coupons.findViewById(R.id.listview_shop_coupon_chain);
		Host.waitUntil("the coupons", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// A null view is enough for performItemClick to reach the list's item listener.
		list.performItemClick(null, 0, 0);
		assertEquals("1", Host.waitForStart(CouponDetail.class).getStringExtra("coupon_id"));
	}

	@Test
	public void redemptionCouponsFromTheMenuRow() throws Exception {
		MenuList menu = Host.start(MenuList.class);
		Host.clickRow((ExpandableListView) menu.findViewById(R.id.expandablelistview_menu), menu.getString(R.string.menuItem03_1));
		RedemptionChain chain = Host.follow(RedemptionChain.class);
		ExpandableListView list = waitForRows(chain, R.id.listview_coupon_chain, 2);
		// Order matters: the spring-roll coupon must come first and the dessert second.
		assertTrue(Host.rows(list).toString(), Host.rows(list).get(0).contains("Free spring roll"));
		assertTrue(Host.rows(list).get(1).contains("Free dessert"));
	}

	@Test
	public void aShakeWinsTheLuckyDrawDownloadingMakesItTheMembersAndTheNextDrawWaits() throws Exception {
		ShopDetail shop = Host.openShop("1");
		Host.tapShopRow(shop, R.string.shop_detail_list_luckydraw);
		ShakeCoupon shake = Host.follow(ShakeCoupon.class);
		SensorManager sensors = (SensorManager) shake.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Three readings of {25, 3, 9.8}, 2 s apart: the magnitude is about 27.02, so 17.21 over
		// gravity and over the 8 m/s² threshold, and each gap beats the one-second minimum, the
		// first at time 0 included.
		for (int i = 0; i < 3; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] {25f, 3f, 9.8f}).setTimestamp(i * 2000000000L).build());
		}
		ShakeCouponDetail detail = Host.follow(ShakeCouponDetail.class);
		// The win is recorded on the server as won before any download; downloading must turn it
		// to owned.
		assertEquals("won", heldCoupon("6").getString("status"));
		detail.findViewById(R.id.button_shakecoupon_detail_download).performClick();
		Host.waitUntil("the owned coupon", () -> "owned".equals(heldCoupon("6").optString("status")));
		Host.tapShopRow(shop, R.string.shop_detail_list_luckydraw);
		// Tapping the lucky-draw row again must refuse with a message beginning "Next draw ".
		Host.waitUntil("the next draw", () -> Host.dialogMessage() != null && Host.dialogMessage().startsWith("Next draw "));
	}

	@Test
	public void aScannedQrGivesItsCouponOnceAndThenTheRepeatMessage() throws Exception {
		// No coupons held, so the first scan gives a coupon and the second must meet the repeat
		// message.
		server.memberRecord(Host.MEMBER).put("coupons", new JSONArray());
		MenuList menu = Host.start(MenuList.class);
		for (int scan = 0; scan < 2; scan++) {
			Host.clickRow((ExpandableListView) menu.findViewById(R.id.expandablelistview_menu), menu.getString(R.string.menuItem12_2));
			// The menu row asks for a scan; the recorded intent then starts the scanner screen and
			// later carries its result back to the menu.
			Intent request = Host.waitForStart(CameraTestActivity.class);
			CameraTestActivity camera = Host.start(CameraTestActivity.class, request);
			// The scanner's camera is private, so reflection reads it to feed a frame of its own
			// preview size.
			java.lang.reflect.Field field = CameraTestActivity.class.getDeclaredField("camera");
			field.setAccessible(true);
			Camera device = (Camera) field.get(camera);
			Camera.Size size = device.getParameters().getPreviewSize();
			shadowOf(device).invokePreviewCallback(frameWithQr("FOODCHAIN-QR-1", size.width, size.height));
			assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
			// receiveResult hands the scanner's result intent to the menu as the answer to the
			// request started from it.
			shadowOf(menu).receiveResult(request, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
			if (scan == 0) {
				MyCouponDetail detail = Host.follow(MyCouponDetail.class);
				assertEquals("10% off noodles", ((TextView) detail.findViewById(R.id.textview_my_coupon_detail_title)).getText().toString());
			}
		}
		Host.waitUntil("the repeat message", () -> Host.dialogMessage() != null && Host.dialogMessage().equals(menu.getString(R.string.redeem_more_than_once)));
	}

	/** A camera preview frame (NV21) whose brightness plane shows a QR code of the text. */
	private static byte[] frameWithQr(String text, int width, int height) throws Exception {
		// The code is a square as large as the shorter side, drawn from the top-left corner; the
		// rest of the picture is white.
		int side = Math.min(width, height);
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// NV21 holds width × height brightness bytes followed by half as many colour bytes: a 640
		// × 480 frame takes 307200 + 153600 = 460800.
		byte[] frame = new byte[width * height * 3 / 2];
		// 128 is the colourless value for the colour bytes; every brightness byte is overwritten
		// below.
		java.util.Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				boolean dark = x < side && y < side && matrix.get(x, y);
				// The brightness index is row times width plus column; dark modules are 0 and all
				// else 255.
				frame[y * width + x] = (byte) (dark ? 0 : 255);
			}
		}
		return frame;
	}

	@Test
	public void pointOffersListByShopAndNearbyAndRedeemingTakesThePoints() throws Exception {
		PointRedemption shopOffers = Host.start(PointRedemption.class, new Intent(RuntimeEnvironment.getApplication(), PointRedemption.class).putExtra("shop_id", "1"));
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) shopOffers.findViewById(R.id.listview_point_redemption)).getRefreshableView();
		// Shop 1 alone has two offers.
		Host.waitUntil("the shop's offer", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		PointRedemptionChain chain = Host.start(PointRedemptionChain.class);
		ExpandableListView all = waitForRows(chain, R.id.listview_point_redemption, 3);
		List<String> rows = Host.rows(all);
		assertTrue(rows.toString(), rows.get(0).contains("Free milk tea"));
		Host.clickRow(all, rows.get(0));
		PointRedemptionDetail detail = Host.follow(PointRedemptionDetail.class);
		detail.findViewById(R.id.button_point_redemption_detail_redeem).performClick();
		Host.waitUntil("the redemption", () -> Host.dialogMessage() != null && Host.dialogMessage().startsWith(detail.getString(R.string.dialog_coupon_downloaded)));
		// The redemption must leave the member's point records summing to 20 and the offer held as
		// coupon 7.
		assertEquals(20, balance());
		assertEquals("owned", heldCoupon("7").getString("status"));

		Intent dearest = new Intent(RuntimeEnvironment.getApplication(), PointRedemptionDetail.class);
		// An offer built by hand needing 120 points, more than the 20 left, so redeeming it must
		// be refused.
		Item.PointRedemptionItem item = new Item.PointRedemptionItem();
		item.earn_point_redemption_id = "303";
		item.title = "Ramen for two";
		item.point_need = "120";
		dearest.putExtra("PointRedemptionItem", item);
		PointRedemptionDetail tooDear = Host.start(PointRedemptionDetail.class, dearest);
		tooDear.findViewById(R.id.button_point_redemption_detail_redeem).performClick();
		Host.waitUntil("the refusal", () -> tooDear.getString(R.string.not_enough_points).equals(Host.dialogMessage()));
	}

	private int balance() throws Exception {
		// The balance is the sum of every point record, whatever their signs.
		JSONArray records = server.memberRecord(Host.MEMBER).getJSONArray("point_record");
		int sum = 0;
		for (int i = 0; i < records.length(); i++) {
			sum += records.getJSONObject(i).getInt("point");
		}
		return sum;
	}

	@Test
	public void aStaleTokenCannotDownload() throws Exception {
		// Overwrites the saved TOKEN with a stale value, so the download must end in the
		// wrong-token toast and give no coupon 4.
		AppManager.putStringToPref(RuntimeEnvironment.getApplication(), "dratanor.foodchain.prefs_member", "stale", "TOKEN");
		CouponDetail detail = Host.start(CouponDetail.class, couponIntent("4", "1", "Free spring roll"));
		detail.findViewById(R.id.button_coupon_detail_download).performClick();
		Host.waitUntil("the login message", () -> detail.getString(R.string.dialog_wrong_token).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals(null, heldCoupon("4"));
	}
}
