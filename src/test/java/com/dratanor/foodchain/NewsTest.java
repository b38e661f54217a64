/*
 * Drives the news list, purchase ratings, push notifications and the map banner under Robolectric
 * against a local BackendServer, checking both what the screens show and what the server stores.
 * Each test starts from Host.prepare, which returns the server that tests read and edit, plus
 * Host.storeShops, and ends with Host.stop. Tests that need a member call Host.logIn first.
 * Screens open through Host.start or Host.open, and the next screen is caught with Host.follow.
 * Host.waitUntil polls conditions because replies arrive from background work. The push and tap
 * helpers replay delivery: a broadcast, the GCMIntentService run that posts a notification, then
 * the PushIntentService run that its content intent starts.
 */
package com.dratanor.foodchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dratanor.foodchain.manager.AppManager;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Jobs 34 to 37: news, ratings, push messages and the banner's web page. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * Set in setUp; tests change its member and shop JSON directly to steer the app's next fetch
	 * or to check what the app sent.
	 */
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

	@Test
	public void newsListOpensAnItemWhoseVideoIsCuedInThePlayer() throws Exception {
		NewsPage page = Host.start(NewsPage.class);
		ListView list = (ListView) page.findViewById(R.id.listview_news_chain);
		// The adapter is attached only after the reply arrives, so both the null check and the
		// count are polled; position 1 is the second item, whose title is checked next.
		Host.waitUntil("the news", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		list.performItemClick(null, 1, 1);
		NewsDetail detail = Host.follow(NewsDetail.class);
		assertEquals("Food Chain on video", ((TextView) detail.findViewById(R.id.textview_news_detail_title)).getText().toString());
		detail.findViewById(R.id.button_news_detail_video).performClick();
		YoutubePage player = Host.follow(YoutubePage.class);
		// The video id has to pass through the list item's data, the detail's button and the
		// player screen's intent before it is cued.
		assertEquals("kitchenTour01", ((YouTubePlayerView) player.findViewById(R.id.youtubeview)).getCuedVideo());
	}

	@Test
	public void ratingsListThePurchasesAndARatingIsStoredAndShown() throws Exception {
		Host.logIn();
		RateRecord record = Host.start(RateRecord.class);
		ListView list = (ListView) record.findViewById(R.id.listview_rate_record);
		Host.waitUntil("the purchases", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// The row's text is gathered by building row 0 straight from the adapter; before any
		// rating it carries the not-rated label.
		assertTrue(Host.text(list.getAdapter().getView(0, null, list)).contains(record.getString(R.string.not_rated)));
		list.performItemClick(null, 0, 0);
		RatePage rate = Host.follow(RatePage.class);
		rate.findViewById(R.id.button_rate).performClick();
		// Pressing rate with the seek bar untouched only shows the range warning, and the screen
		// stays open.
		Host.waitUntil("the range warning", () -> "Please rate 1~5".equals(ShadowToast.getTextOfLatestToast()));
		((SeekBar) rate.findViewById(R.id.seekbar_rate)).setProgress(80);
		// With progress 80 the stored rating is 4. The screen finishes once the server has
		// accepted it, and row 0 on screen turns out to be the purchase stored at index 2.
		rate.findViewById(R.id.button_rate).performClick();
		Host.waitUntil("the stored rating", () -> rate.isFinishing());
		JSONObject purchase = server.memberRecord(Host.MEMBER).getJSONArray("purchases").getJSONObject(2);
		assertEquals("4", purchase.getString("rating"));

		// A fresh screen fetches again, so the rated label on row 0 shows that the rating came
		// back from the server, not from local state.
		RateRecord again = Host.start(RateRecord.class);
		ListView updated = (ListView) again.findViewById(R.id.listview_rate_record);
		Host.waitUntil("the rated row", () -> updated.getAdapter() != null && updated.getAdapter().getCount() == 3
				&& Host.text(updated.getAdapter().getView(0, null, updated)).contains(again.getString(R.string.rated)));
	}

	@Test
	public void aReloadedRatingListChangesTheShownRowsOnlyOnTheUiThread() throws Exception {
		Host.logIn();
		ActivityController<RateRecord> screen = Host.open(RateRecord.class, new Intent(RuntimeEnvironment.getApplication(), RateRecord.class));
		ListView list = (ListView) screen.get().findViewById(R.id.listview_rate_record);
		Host.waitUntil("the purchases", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Dropping one stored purchase makes the reload return two rows instead of three.
		server.memberRecord(Host.MEMBER).getJSONArray("purchases").remove(0);
		screen.pause().stop();
		// The restart triggers the reload while the server's reply is held against the UI thread,
		// so the new rows are ready before the list has been told.
		Host.replyWaitingForUi(server, () -> screen.restart().resume());
		// Every row is built with the adapter's reported count; if the data shrank off the UI
		// thread before notifyDataSetChanged, building the last row would fail out of range.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			list.getAdapter().getView(i, null, list);
		}
		Host.waitUntil("the reloaded purchases", () -> list.getAdapter().getCount() == 2);
	}

	/** A push as GCM delivers it, through the stand-in's receiver, and the service run it starts. */
	private static Notification push(String type, String messageId) throws Exception {
		// Shaped like a GCM RECEIVE broadcast to the app's package category, with the text, id and
		// type that the service turns into a notification.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.dratanor.foodchain")
				.putExtra("message", "Something new").putExtra("message_id", messageId).putExtra("type", type);
		Host.broadcast(push);
		// Robolectric records a started service without running it, so the service is checked here
		// and then run by hand below.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The tray is copied before the run so that the notification this push adds can be found
		// by difference, even when earlier pushes are still posted.
		List<Notification> tray = new ArrayList<Notification>(shadowOf(notifications).getAllNotifications());
		Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
		List<Notification> added = new ArrayList<Notification>(shadowOf(notifications).getAllNotifications());
		added.removeAll(tray);
		// Fails with an index error if the service posted nothing.
		return added.get(0);
	}

	/** A tap on the notification: its intent is sent, and the service it starts runs with it. */
	private static void tap(Notification notification) throws Exception {
		// send fires the PendingIntent, which must start PushIntentService; that service is then
		// created and given start id 1 by hand.
		notification.contentIntent.send();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(PushIntentService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void aNewsPushNotifiesAndOpensTheNewsFetchedById() throws Exception {
		Host.start(LoadingFoodchain.class);
		// The app is brought to PreMain first, so the tapped push opens the news directly rather
		// than going through the launch.
		Host.waitForStart(PreMain.class);
		// The notification's content text is the push's message, and message id 3 is the news item
		// whose title is later fetched from the server.
		Notification notification = push("news", "3");
		assertEquals("Something new", shadowOf(notification).getContentText().toString());
		tap(notification);
		NewsDetail detail = Host.follow(NewsDetail.class);
		Host.waitUntil("the fetched news", () -> "Grill nights".equals(((TextView) detail.findViewById(R.id.textview_news_detail_title)).getText().toString()));
	}

	@Test
	public void aTapOnTheOlderOfTwoPushesOpensItsOwnReservationWithTheShop() throws Exception {
		Host.saveMemberLogin();
		Host.start(LoadingFoodchain.class);
		Host.waitForStart(PreMain.class);
		// Two pushes are posted and the older one is tapped, so each notification must carry its
		// own intent; the tap must still reach the reservation, not the later news item.
		Notification reservation = push("reservation", "7001");
		push("news", "3");
		tap(reservation);
		ReservationDetail detail = Host.follow(ReservationDetail.class);
		Host.waitUntil("the shop's name", () -> "Harbour Noodle House".equals(((TextView) detail.findViewById(R.id.textview_reserve_detail_shop)).getText().toString()));
	}

	@Test
	public void aPushBeforeTheAppStartsGoesThroughTheLaunchToItsPage() throws Exception {
		// With AppManager.aes cleared, the app counts as not started, and the tap has to route
		// through LoadingFoodchain carrying the message id.
		AppManager.aes = null;
		tap(push("news", "1"));
		// The launch intent is only recorded, so the test starts LoadingFoodchain with it and
		// expects it to go on to NewsDetail for id 1.
		Intent launch = Host.waitForStart(LoadingFoodchain.class);
		assertEquals("1", launch.getStringExtra("message_id"));
		Host.start(LoadingFoodchain.class, launch);
		NewsDetail detail = Host.follow(NewsDetail.class);
		Host.waitUntil("the fetched news", () -> "Winter noodles are here".equals(((TextView) detail.findViewById(R.id.textview_news_detail_title)).getText().toString()));
	}

	@Test
	public void aPushWithoutAMessageIdBeforeTheAppStartsOpensHome() throws Exception {
		AppManager.aes = null;
		// With no id to fetch, the launch goes to PreMain instead of to a detail screen.
		tap(push("news", null));
		Host.start(LoadingFoodchain.class, Host.waitForStart(LoadingFoodchain.class));
		Host.follow(PreMain.class);
	}

	@Test
	public void aPushOfAnUnknownTypeOpensTheApp() throws Exception {
		// With aes set, the app counts as running; a type other than news or reservation still
		// only opens LoadingFoodchain.
		AppManager.aes = new com.dratanor.foodchain.manager.AES();
		tap(push("promotion", "12"));
		Host.waitForStart(LoadingFoodchain.class);
	}

	@Test
	public void theMapsBannerOpensItsLinkInTheWebPage() throws Exception {
		Host.start(LoadingFoodchain.class);
		Host.waitForStart(PreMain.class);
		// Threads alive before Main opens are recorded, so that threads started for the banner can
		// be told apart afterwards.
		Set<Thread> running = Thread.getAllStackTraces().keySet();
		ActivityController<Main> screen = Host.open(Main.class, new Intent(RuntimeEnvironment.getApplication(), Main.class));
		Main map = screen.get();
		// The banner gets its click listener only after it has loaded, so the listener's presence
		// is the signal that it is safe to click.
		Host.waitUntil("the banner", () -> map.findViewById(R.id.imageview_advert).hasOnClickListeners());
		map.findViewById(R.id.imageview_advert).performClick();
		WebPage page = Host.follow(WebPage.class);
		String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		// The page must load the database host joined with the banner's path.
		assertEquals(AppManager.getDbHost() + "/promo/noodles", url);
		// Threads new since the snapshot whose names start with Main's inner-class prefix are
		// taken as the banner's.
		List<Thread> banner = Host.threadsSince(running, Main.class.getName() + "$");
		screen.pause().stop().destroy();
		// Destroying the screen must end every one of those threads.
		Host.assertEnded(banner);
	}
}
