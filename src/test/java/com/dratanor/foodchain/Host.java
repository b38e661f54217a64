/*
 * Shared test support that prepares the Robolectric device and a fresh BackendServer before each
 * test, then drives the app's screens, dialogs, lists and broadcasts the way a user or the phone
 * would. prepare and stop bracket each test: prepare first calls stop, resets AppManager's static
 * login state and starts the server. Every controller opened through open or start is kept in
 * screens, so stop can take it down. Background replies are awaited by polling: waitUntil advances
 * the main looper in 50 ms steps. waitForIntent builds on it to consume the queue of started
 * activities, which follow and openShop use to move from one screen to the next.
 */
package com.dratanor.foodchain;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.DatabaseHelper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import httpService.GetShopByCuisine;

import Item.TNC;
import server.BackendServer;

/**
 * The host's part that a phone gives the app (data folder, Google Maps installed, a last known
 * location), a fresh backend stand-in, and the waiting that background replies need.
 */
public final class Host {
	/**
	 * Login id of the seeded member: saveMemberLogin stores it under LOGINID, and the tests look
	 * up its record on the server by it.
	 */
	public static final String MEMBER = "91234567";
	/**
	 * Saved with MEMBER under TOKEN, so a later launch finds an earlier session to resume.
	 */
	public static final String MEMBER_TOKEN = "seed-token-1";
	/**
	 * Server of the current test. prepare replaces it, and stop ends it and sets it back to null,
	 * so calling stop twice in a row does nothing the second time.
	 */
	private static BackendServer server;
	/**
	 * Every controller opened through open, in opening order. stop tears them all down and clears
	 * the list.
	 */
	private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	private Host() {
	}

	/** Prepares the device and starts a fresh stand-in; call from @Before. */
	public static BackendServer prepare() throws Exception {
		// Ends whatever the previous test left running before the device is set up again, since
		// these fields are static and outlive a test.
		stop();
		// Relative to the test's working directory. mkdirs returns false when the folder already
		// exists, and that result is ignored.
		new File("data/data/com.dratanor.foodchain").mkdirs();
		// Removing the database file gives each test a first launch with no stored shops. On a
		// missing file delete just returns false.
		new File(AppManager.DB_PATH).delete();
		Application app = RuntimeEnvironment.getApplication();
		// Registers a package under the Maps package name, so a package-manager lookup for it
		// finds one.
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		maps.applicationInfo = new ApplicationInfo();
		maps.applicationInfo.packageName = maps.packageName;
		shadowOf(app.getPackageManager()).installPackage(maps);
		// Enabling GPS and simulating a fix leaves the location manager with a last known location
		// to hand out.
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(22.2821);
		location.setLongitude(114.1806);
		location.setTime(System.currentTimeMillis());
		shadowOf(locationManager).simulateLocation(location);
		// AppManager keeps login, terms and search state in static fields. They are put back to
		// logged-out defaults here so one test's login does not carry into the next.
		AppManager.setLogin(false);
		AppManager.isFacebookLogin = false;
		AppManager.setLoginID("");
		AppManager.setName("");
		AppManager.setEmail("");
		AppManager.setHkPartTime(null);
		AppManager.aes = null;
		AppManager.tnc = new TNC();
		AppManager.searchCuisine = "";
		// Adds an accelerometer, so a lookup of that sensor type returns one.
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Started last, once the device is ready. Each test gets its own server, whose records and
		// config it may change.
		server = BackendServer.start();
		return server;
	}

	/** Closes the screens the test opened, as leaving the app does, and stops the stand-in. */
	public static void stop() {
		// Each screen is paused, stopped and destroyed in that order, the way leaving an app takes
		// it down.
		for (ActivityController<?> screen : screens) {
			try {
				screen.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already closed by the app
			}
		}
		screens.clear();
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Saves the seed member's login as an earlier session of the app left it. */
	public static void saveMemberLogin() {
		// Both values go into the prefs file dratanor.foodchain.prefs_member under LOGINID and
		// TOKEN. Nothing in the app is told, so they take effect only when a screen later reads
		// them.
		AppManager.putStringToPref(RuntimeEnvironment.getApplication(), "dratanor.foodchain.prefs_member", MEMBER, "LOGINID");
		AppManager.putStringToPref(RuntimeEnvironment.getApplication(), "dratanor.foodchain.prefs_member", MEMBER_TOKEN, "TOKEN");
	}

	/** Stores the stand-in's shops in the local database, as the launch does. */
	public static void storeShops() {
		// The local database is created before the shops are fetched. Needs prepare first so the
		// server is running to answer.
		DatabaseHelper.createLocalDB();
		new GetShopByCuisine(RuntimeEnvironment.getApplication()).http_get_shop_by_cuisine(AppManager.lastKnownLocation);
	}

	/** Saves the seed member's login and makes the app logged in. */
	public static void logIn() {
		// Only the saved prefs and AppManager's static flags change; no request reaches the
		// server, so AppManager's name stays as prepare left it.
		saveMemberLogin();
		AppManager.setLogin(true);
		AppManager.setLoginID(MEMBER);
	}

	/** The row texts of an expandable list, group by group. */
	public static List<String> rows(ExpandableListView list) {
		// Only child rows are collected, never group headers, and each child view is built fresh
		// by the adapter with no view to reuse. Groups with 2 and 1 children give 3 texts.
		List<String> rows = new ArrayList<String>();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				rows.add(text(adapter.getChildView(g, c, false, null, list)));
			}
		}
		return rows;
	}

	/** All texts of a view and its children, one per line. */
	public static String text(View view) {
		// A TextView, which includes an EditText or a Button, gives its own text and stops the
		// search there.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder text = new StringBuilder();
		// Depth-first over the children, skipping empty texts. A row holding TextViews "A", "" and
		// "B" yields "A\nB"; a view that is neither kind yields "".
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String child = text(((ViewGroup) view).getChildAt(i));
				if (child.length() > 0) {
					text.append(text.length() > 0 ? "\n" : "").append(child);
				}
			}
		}
		return text.toString();
	}

	/** Clicks the child row with this text, as ExpandableListView reports a tap. */
	public static void clickRow(ExpandableListView list, String row) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View view = adapter.getChildView(g, c, false, null, list);
				// The whole joined text of the row must equal row exactly.
				if (text(view).equals(row)) {
					// The packed group and child position becomes the list's flat position, which
					// also counts group headers and expanded children. The child index is passed
					// as the id.
					list.performItemClick(view, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
					return;
				}
			}
		}
		// Reached only when no child matched; the message lists every row text, for diagnosis.
		fail("no row " + row + " in " + rows(list));
	}

	/** The text of a QR code drawn in a bitmap, read with zxing. */
	public static String decodeQr(Bitmap bitmap) throws Exception {
		// Copies the ARGB pixels row by row, with the width as stride, into one array of width ×
		// height entries for zxing's luminance source.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		// Binarizes and decodes. A bitmap without a readable code makes decode throw, which fails
		// the test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	/**
	 * Delivers a broadcast as the phone does: to each receiver that the manifest names for it.
	 */
	public static void broadcast(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Receivers come from the package manager's query for this intent, so receivers registered
		// at runtime through registerReceiver are not called here.
		for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			// Each receiver is a new instance made with its no-argument constructor and gets its
			// own copy of the intent, so changes one makes to it never reach the next.
			BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance();
			receiver.onReceive(app, new Intent(intent));
		}
		// Runs the work the receivers posted to the main thread before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types a text into the EditText with this id. */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Types a text into the enabled field whose hint reads this string, as a user finds it. */
	public static EditText typeInto(Activity activity, int hint, String text) {
		// getTouchables holds only visible, enabled views a user could touch, so a hidden or
		// disabled field with the same hint is skipped. The first match wins.
		for (View view : activity.getWindow().getDecorView().getTouchables()) {
			// String.valueOf turns a missing hint into "null", which then does not match.
			if (view instanceof EditText && activity.getString(hint).equals(String.valueOf(((EditText) view).getHint()))) {
				((EditText) view).setText(text);
				// Returned so a test can check more about the field, such as whether it masks
				// input.
				return (EditText) view;
			}
		}
		throw new AssertionError("No field reads " + activity.getString(hint));
	}

	/** The message of the latest alert dialog shown, or null. */
	public static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null both when no alert dialog has been created and when the latest one has no
		// message.
		return dialog == null || shadowOf(dialog).getMessage() == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** Presses a button of the dialog on screen. */
	public static void pressDialogButton(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// which is a DialogInterface.BUTTON_ constant; idling afterwards runs what the click
		// posted to the main thread.
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Like open, but returns the created activity; its controller is still kept for stop.
	 */
	public static <T extends Activity> T start(Class<T> activity, Intent intent) {
		return open(activity, intent).get();
	}

	/** Starts a screen and returns its controller, for a test that leaves and comes back to it. */
	public static <T extends Activity> ActivityController<T> open(Class<T> activity, Intent intent) {
		// setup drives the activity through create, start and resume and makes it visible before
		// the controller is recorded.
		ActivityController<T> screen = Robolectric.buildActivity(activity, intent).setup();
		screens.add(screen);
		return screen;
	}

	/**
	 * Runs the step while the stand-in holds its reply, then waits until the reply has been handled
	 * off the UI thread and its work waits on the UI thread, without running that work.
	 */
	public static void replyWaitingForUi(BackendServer server, Runnable step) throws InterruptedException {
		// The server's monitor is held while the step runs and the main looper idles. The reply
		// waits only as long as the server needs this same monitor to send it.
		synchronized (server) {
			step.run();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Once the monitor is released, polls every 20 ms until something is queued on the main
		// looper, then returns without running it. Gives up after 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the reply");
			}
			Thread.sleep(20);
		}
	}

	/** The threads started since the snapshot whose class or name begins with the prefix. */
	public static List<Thread> threadsSince(Set<Thread> before, String prefix) {
		List<Thread> threads = new ArrayList<Thread>();
		// getAllStackTraces lists the live threads, and those in the earlier snapshot are left
		// out. A thread matches if either its class name or its thread name starts with prefix.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && (thread.getClass().getName().startsWith(prefix) || thread.getName().startsWith(prefix))) {
				threads.add(thread);
			}
		}
		return threads;
	}

	/** Gives each thread a while to end, and fails if one of them, or none at all, is there. */
	public static void assertEnded(List<Thread> threads) throws InterruptedException {
		// An empty list fails, so a filter that matched no thread cannot pass unnoticed.
		assertFalse("no threads", threads.isEmpty());
		for (Thread thread : threads) {
			// Waits up to 5 seconds per thread, so three threads may take up to 15 seconds.
			thread.join(5000);
			assertFalse(thread + " still runs", thread.isAlive());
		}
	}

	/** Takes the device off every network. */
	public static void disconnect() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only network types the manager already reports are replaced, each by a disconnected,
		// unavailable entry of the same type.
		for (NetworkInfo info : network.getAllNetworkInfo()) {
			shadowOf(network).setNetworkInfo(info.getType(),
					ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
		}
	}

	/** The app's database connections that are still open. */
	public static int openDatabases() throws Exception {
		// getActiveDatabases is not public, hence the reflection. Callers compare a count taken
		// before the code under test with one taken after.
		Method active = SQLiteDatabase.class.getDeclaredMethod("getActiveDatabases");
		active.setAccessible(true);
		return ((List<?>) active.invoke(null)).size();
	}

	public static <T extends Activity> T start(Class<T> activity) {
		// Builds an explicit intent for the class, with no extras.
		return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		// The condition is checked first, so one that already holds returns at once. Each round
		// moves the main looper 50 ms ahead, running tasks due in that span, then sleeps 20 ms of
		// real time for background threads. The 10 second limit is real time.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** Waits until the app starts an activity of this class, and returns the intent it used. */
	public static Intent waitForStart(Class<? extends Activity> activity) throws InterruptedException {
		// Matches on the component's class name, so an intent without a component never matches.
		return waitForIntent("a start of " + activity.getSimpleName(),
				intent -> intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName()));
	}

	/** Waits until the app starts an activity with an intent that matches, and returns it. */
	public static Intent waitForIntent(String what, Predicate<Intent> matches) throws InterruptedException {
		// A one-element array carries the result out of the lambda, which may capture only
		// effectively final variables.
		final Intent[] found = new Intent[1];
		waitUntil(what, () -> {
			// Each call to getNextStartedActivity removes one intent from the queue, so intents
			// that do not match are consumed and a later wait cannot see them. Draining stops once
			// one matches, leaving later starts queued.
			for (Intent next; found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				if (matches.test(next)) {
					found[0] = next;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Opens a shop's page as a tap in a shop list does: ShopDetailPre, then the ShopDetail it starts. */
	public static ShopDetail openShop(String id) throws InterruptedException {
		// The shop id travels in the "id" extra.
		start(ShopDetailPre.class, new Intent(RuntimeEnvironment.getApplication(), ShopDetailPre.class).putExtra("id", id));
		return follow(ShopDetail.class);
	}

	/** Taps the icon of the shop page's row with this label. */
	public static void tapShopRow(ShopDetail shop, int label) {
		ViewGroup rows = (ViewGroup) shop.findViewById(R.id.ll_shop_detail_content_container);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// A row matches when its joined text begins with the label's string followed by a
			// colon.
			if (text(rows.getChildAt(i)).startsWith(shop.getString(label) + ":")) {
				// The click goes to the row's icon view, not to the row itself.
				rows.getChildAt(i).findViewById(R.id.shopDetailAdapterViewHolderRankImage).performClick();
				return;
			}
		}
		fail("no row " + shop.getString(label) + " in " + text(rows));
	}

	/** Follows the app to the activity it started: waits for the start and creates the screen. */
	public static <T extends Activity> T follow(Class<T> activity) throws InterruptedException {
		// The activity is created from the intent the app used, so its extras reach it.
		return start(activity, waitForStart(activity));
	}
}
