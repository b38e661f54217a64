package com.dratanor.foodchain;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dratanor.foodchain.manager.AppManager;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import Item.TNC;
import server.BackendServer;

/**
 * The host's part that a phone gives the app (data folder, Google Maps installed, a last known
 * location), a fresh backend stand-in, and the waiting that background replies need.
 */
public final class Host {
	public static final String MEMBER = "91234567";
	public static final String MEMBER_TOKEN = "seed-token-1";
	private static BackendServer server;

	private Host() {
	}

	/** Prepares the device and starts a fresh stand-in; call from @Before. */
	public static BackendServer prepare() throws Exception {
		stop();
		new File("data/data/com.dratanor.foodchain").mkdirs();
		new File(AppManager.DB_PATH).delete();
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		maps.applicationInfo = new ApplicationInfo();
		maps.applicationInfo.packageName = maps.packageName;
		shadowOf(app.getPackageManager()).installPackage(maps);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(22.2821);
		location.setLongitude(114.1806);
		location.setTime(System.currentTimeMillis());
		shadowOf(locationManager).simulateLocation(location);
		AppManager.setLogin(false);
		AppManager.setLoginID("");
		AppManager.setName("");
		AppManager.setEmail("");
		AppManager.setHkPartTime(null);
		AppManager.aes = null;
		AppManager.bannerList.clear();
		AppManager.tnc = new TNC();
		AppManager.searchCuisine = "";
		server = BackendServer.start();
		return server;
	}

	public static void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Saves the seed member's login as an earlier session of the app left it. */
	public static void saveMemberLogin() {
		AppManager.putStringToPref(RuntimeEnvironment.getApplication(), "dratanor.foodchain.prefs_member", MEMBER, "LOGINID");
		AppManager.putStringToPref(RuntimeEnvironment.getApplication(), "dratanor.foodchain.prefs_member", MEMBER_TOKEN, "TOKEN");
	}

	public static <T extends Activity> T start(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	public static <T extends Activity> T start(Class<T> activity) {
		return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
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
		final Intent[] found = new Intent[1];
		waitUntil("a start of " + activity.getSimpleName(), () -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			while (next != null && found[0] == null) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
					found[0] = next;
				} else {
					next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Follows the app to the activity it started: waits for the start and creates the screen. */
	public static <T extends Activity> T follow(Class<T> activity) throws InterruptedException {
		return start(activity, waitForStart(activity));
	}
}
