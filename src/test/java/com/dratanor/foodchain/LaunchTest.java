/*
 * Launch tests: each gets a fresh device and BackendServer in setUp, starts LoadingFoodchain or
 * PreMain, and checks what follows. The checks read AppManager's static state, the local database
 * and the activities the app starts.
 */
package com.dratanor.foodchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.DatabaseHelper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.BackendServer;

/** Jobs 1 and 2: the launch to the home screen, and the home screen's pager and member tile. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * Kept so a test can change the server's config before the launch reads it.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.prepare();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void freshLaunchStoresShopsAndOpensHomeAsGuest() throws Exception {
		Host.start(LoadingFoodchain.class);
		Host.follow(PreMain.class);
		// Checked only after PreMain has started, by which point the launch has stored shop 6, two
		// banners and the terms from the server's config.
		assertNotNull(DatabaseHelper.getShopLocationById("6"));
		assertEquals(2, AppManager.bannerList.size());
		assertEquals(server.config().getJSONObject("terms").getString("earn_point_tc"), AppManager.tnc.earn_point_tc);
		assertTrue(!AppManager.isLogin());
	}

	@Test
	public void savedTokenLogsTheMemberIn() throws Exception {
		// Saved prefs alone make the launch log in; the name comes from the server's record, not
		// from anything the test set.
		Host.saveMemberLogin();
		Host.start(LoadingFoodchain.class);
		Host.waitForStart(PreMain.class);
		assertTrue(AppManager.isLogin());
		assertEquals("Chan Tai Man", AppManager.getName());
	}

	@Test
	public void forcedUpdateShowsTheExitDialogAndStaysOnTheSplash() throws Exception {
		// Raising min_version as well as latest_version is what turns the optional update of the
		// next test into a forced one.
		server.config().put("latest_version", "9.0").put("min_version", "9.0");
		Host.start(LoadingFoodchain.class);
		Host.waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(server.config().getString("update_message"), shadowOf(dialog).getMessage().toString());
		// Moves the main looper two seconds ahead so delayed tasks run; no activity may have been
		// started even then, so the app stays on the splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void optionalUpdateMessageShowsOnHome() throws Exception {
		server.config().put("latest_version", "9.0");
		Host.start(LoadingFoodchain.class);
		Host.follow(PreMain.class);
		// Only latest_version changes, so the launch still goes on to home and the server's
		// update_message shows there as a dialog.
		Host.waitUntil("the update message", () -> server.config().optString("update_message").equals(Host.dialogMessage()));
	}

	@Test
	public void homePagerHoldsTheNewsAndMemberTileFollowsLogin() throws Exception {
		// Starts home directly, without the launch, so the app is logged out.
		PreMain home = Host.start(PreMain.class);
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		Host.waitUntil("the news pager", () -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		home.findViewById(R.id.container_pre_main_member).performClick();
		Host.waitForStart(LoginSelectEntryPage.class);

		// Setting the static flag alone changes where the same tile leads.
		AppManager.setLogin(true);
		home.findViewById(R.id.container_pre_main_member).performClick();
		Host.waitForStart(LoginedPage.class);
		shadowOf(home).clickMenuItem(R.id.main_menu_search);
		Host.waitForStart(MenuList.class);
	}
}
