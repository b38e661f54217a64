/*
 * Member-area tests run against a fresh device and BackendServer, with the server's shops stored
 * locally. They cover login by phone and by Facebook, registration with an SMS code, password
 * recovery and change, the member card, point history, language, terms and part-time pages. Each
 * test drives screens through Host and waits for replies by polling. It then checks AppManager's
 * static state, the member prefs file and the server's own records (memberRecord, lastSms,
 * lastMail), which tests may also edit to set up a case.
 */
package com.dratanor.foodchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.dratanor.foodchain.manager.AppManager;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Jobs 12 to 20: logins, registration, password, member card, point history, settings, terms, part-time pages. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.prepare();
		// Shops are fetched and stored before every test, as a launch would have left them.
		Host.storeShops();
	}

	@After
	public void tearDown() {
		// Clears the Facebook user that one test sets, so the next test's Facebook login starts
		// without one.
		Session.setSignedInUser(null);
		Host.stop();
	}

	@Test
	public void entryPageOpensPhoneLoginAndFacebookLoginEndsOnTheMemberCard() throws Exception {
		LoginSelectEntryPage entry = Host.start(LoginSelectEntryPage.class);
		entry.findViewById(R.id.button_login_with_phone).performClick();
		Host.waitForStart(LoginPage.class);

		entry.findViewById(R.id.button_login_with_facebook).performClick();
		// With no signed-in user, the Facebook session ends closed and nobody is logged in.
		Host.waitUntil("the failed sign-in", () -> Session.getActiveSession() != null && Session.getActiveSession().isClosed());
		assertFalse(AppManager.isLogin());

		Session.setSignedInUser(new GraphUser() {
			public String getId() {
				return "fb1001";
			}

			public String getName() {
				return "Tai Man Chan";
			}
		});
		entry.findViewById(R.id.button_login_with_facebook).performClick();
		LoginedPage card = Host.follow(LoginedPage.class);
		assertTrue(AppManager.isLogin());
		// The stored login id is the seeded member's, and the card later shows the server's name
		// for that member rather than the Facebook user's name.
		assertEquals(Host.MEMBER, AppManager.getPrefString(entry, "dratanor.foodchain.prefs_member", "LOGINID"));
		assertEquals(server.memberRecord(Host.MEMBER).getString("token"), AppManager.getPrefString(entry, "dratanor.foodchain.prefs_member", "TOKEN"));
		Host.waitUntil("the card's reload", () -> Host.text(card.findViewById(R.id.textview_logined_username)).contains("Chan Tai Man"));
		assertTrue(AppManager.isFacebookLogin);
		MenuList menu = Host.start(MenuList.class);
		// After a Facebook login the menu lacks the menuItem12 row.
		assertFalse(Host.rows((ExpandableListView) menu.findViewById(R.id.expandablelistview_menu)).contains(menu.getString(R.string.menuItem12)));
	}

	@Test
	public void phoneLoginStoresTheMemberAndAWrongPasswordIsRefused() throws Exception {
		// Database count before the logins. It must not have grown by the end, so the login screen
		// closes what it opens.
		int open = Host.openDatabases();
		LoginPage login = Host.start(LoginPage.class);
		Host.typeInto(login, R.string.hint_tel, Host.MEMBER);
		// The password field is found by its change_password hint, and its input must be masked.
		assertTrue(Host.typeInto(login, R.string.change_password, "wrong-password").getTransformationMethod() instanceof PasswordTransformationMethod);
		login.findViewById(R.id.button_login).performClick();
		Host.waitUntil("the refusal", () -> login.getString(R.string.login_fail).equals(Host.dialogMessage()));
		assertFalse(AppManager.isLogin());

		// Second try through the same field, found this time by its id; secret1 is the seeded
		// member's password.
		Host.type(login, R.id.edittext_password, "secret1");
		login.findViewById(R.id.button_login).performClick();
		Host.waitForStart(LoginedPage.class);
		assertEquals("Chan Tai Man", AppManager.getPrefString(login, "dratanor.foodchain.prefs_member", "MEMBER_NAME"));
		assertEquals(server.memberRecord(Host.MEMBER).getString("token"), AppManager.getPrefString(login, "dratanor.foodchain.prefs_member", "TOKEN"));
		assertTrue(Host.openDatabases() <= open);
	}

	/** Fills the registration form by its hints as a user does, sends it and accepts the welcome. */
	private static void register(MemberRegPage reg) throws Exception {
		Host.typeInto(reg, R.string.hint_name, "Lee Siu Ming");
		Host.typeInto(reg, R.string.hint_tel, "98765432");
		Host.typeInto(reg, R.string.hint_reg_email, "siuming@example.com");
		reg.findViewById(R.id.button_member_reg).performClick();
		// Callers follow MemberRegActivation right after, so accepting the welcome is the step
		// that leads there.
		Host.waitUntil("the welcome", () -> reg.getString(R.string.dialog_reg_welcome).equals(Host.dialogMessage()));
		Host.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void registrationWithTheSmsCodeLogsTheNewMemberIn() throws Exception {
		LoginPage login = Host.start(LoginPage.class);
		login.findViewById(R.id.button_reg).performClick();
		register(Host.follow(MemberRegPage.class));
		MemberRegActivation activation = Host.follow(MemberRegActivation.class);
		// The activation screen arrives with the new mobile already filled in.
		assertEquals("98765432", Host.text(activation.findViewById(R.id.edittext_reg_SMS_loginID)));

		// The server's latest SMS to the new mobile is delivered as the phone would deliver it,
		// through the receivers the manifest declares.
		String sms = server.lastSms("98765432");
		Host.broadcast(smsIntent("98765432", sms));
		// Passes once the password field holds exactly six characters that are also the SMS's last
		// six: an SMS ending in 482913 must leave 482913 in the field.
		Host.waitUntil("the code from the SMS", () -> sms.endsWith(Host.text(activation.findViewById(R.id.edittext_reg_SMS_password))) && Host.text(activation.findViewById(R.id.edittext_reg_SMS_password)).length() == 6);
		// Moves the main looper five minutes ahead so any delayed task due in that span runs; the
		// auto-verify failure message must still not have appeared.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(5));
		assertNotEquals(activation.getString(R.string.fail_auto_sms_verify), Host.dialogMessage());
		assertTrue(Host.typeInto(activation, R.string.hint_new_password, "newpass1").getTransformationMethod() instanceof PasswordTransformationMethod);
		Host.typeInto(activation, R.string.hint_new_password_again, "newpass1");
		activation.findViewById(R.id.button_done_activation).performClick();
		Host.waitForStart(PreMain.class);
		assertTrue(AppManager.isLogin());
		// The server kept the name that register typed.
		assertEquals("Lee Siu Ming", server.memberRecord("98765432").getString("name"));
		assertEquals(server.memberRecord("98765432").getString("token"), AppManager.getPrefString(activation, "dratanor.foodchain.prefs_member", "TOKEN"));
	}

	@Test
	public void leavingTheCodeScreenEndsTheWaitForTheSms() throws Exception {
		register(Host.start(MemberRegPage.class));
		// open rather than start, so the test holds the controller and can destroy the screen
		// itself.
		ActivityController<MemberRegActivation> screen = Host.open(MemberRegActivation.class, Host.waitForStart(MemberRegActivation.class));
		screen.get().findViewById(R.id.button_loginlater).performClick();
		screen.pause().stop().destroy();
		// The SMS arrives only after the screen is gone, and its code field must stay empty.
		Host.broadcast(smsIntent("98765432", server.lastSms("98765432")));
		assertEquals("", Host.text(screen.get().findViewById(R.id.edittext_reg_SMS_password)));
	}

	@Test
	public void anAlreadyRegisteredMobileIsTold() throws Exception {
		MemberRegPage reg = Host.start(MemberRegPage.class);
		// MEMBER is already registered on the server, so this registration is refused.
		Host.type(reg, R.id.edittext_reg_name, "Chan Tai Man");
		Host.type(reg, R.id.edittext_reg_tel, Host.MEMBER);
		Host.type(reg, R.id.edittext_reg_email, "other@example.com");
		reg.findViewById(R.id.button_member_reg).performClick();
		Host.waitUntil("the message", () -> reg.getString(R.string.dialog_reg_already).equals(Host.dialogMessage()));
	}

	/** An SMS_RECEIVED broadcast as the phone makes it: one 3GPP deliver PDU, the text in UCS-2. */
	static Intent smsIntent(String from, String body) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00);
		pdu.write(0x04);
		// The sender length counts digits, not bytes: 8 for 98765432.
		pdu.write(from.length());
		pdu.write(0x81);
		// An odd count of digits is padded with F so they pair up: 12345 becomes 12345F.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			// Each pair is written with its two digits swapped: 98765432 gives the bytes 0x89,
			// 0x67, 0x45, 0x23, and 12345F gives 0x21, 0x43, 0xF5.
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0x00);
		pdu.write(0x08);
		pdu.write(new byte[] {0x62, 0x21, 0x61, 0x01, 0x00, 0x00, 0x23});
		// UTF-16BE gives two bytes per character for text in the Basic Multilingual Plane.
		byte[] text = body.getBytes("UTF-16BE");
		// The length field is one byte and counts bytes, so a 10-character body writes 20. write
		// keeps only the low 8 bits, so the body must stay within 255 bytes.
		pdu.write(text.length);
		pdu.write(text);
		// The PDUs go under "pdus" in a one-element array, with the "format" extra naming 3gpp.
		return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp");
	}

	@Test
	public void forgottenPasswordMailsATemporaryOne() throws Exception {
		ForgetPassword forget = Host.start(ForgetPassword.class);
		Host.type(forget, R.id.edittext_forgot_pw_loginid, Host.MEMBER);
		Host.type(forget, R.id.edittext_forgot_pw_email, "taiman@example.com");
		forget.findViewById(R.id.button_forgot_pw_OK).performClick();
		Host.waitUntil("the mail", () -> server.lastMail("taiman@example.com") != null);
		// The mail must end with the password the server now holds for the member, which the
		// request replaced.
		assertTrue(server.lastMail("taiman@example.com").endsWith(server.memberRecord(Host.MEMBER).getString("password")));
	}

	@Test
	public void memberCardShowsNamePointsAndCardQrAndLogsOut() throws Exception {
		// Logs in through prefs and static flags only; the card loads name and points from the
		// server itself.
		Host.logIn();
		LoginedPage card = Host.start(LoginedPage.class);
		Host.waitUntil("the card", () -> Host.text(card.findViewById(R.id.textview_logined_username)).contains("Chan Tai Man"));
		assertTrue(Host.text(card.findViewById(R.id.textview_logined_credit)).endsWith("60"));
		BitmapDrawable qr = (BitmapDrawable) ((ImageView) card.findViewById(R.id.imageview_logined_user_qrcode)).getDrawable();
		// Decoded from the drawable the card shows, so the check covers the drawn image rather
		// than a stored string.
		assertEquals("FC00012345", Host.decodeQr(qr.getBitmap()));
		card.findViewById(R.id.button_logined_logout).performClick();
		Host.waitForStart(PreMain.class);
		assertFalse(AppManager.isLogin());
	}

	@Test
	public void aRefreshedCardShowsThePointExpiryThatTheFirstLoadLacked() throws Exception {
		Host.logIn();
		// The seeded records are kept aside and the server's list emptied, so the card's first
		// load has no points and hides the expiry.
		JSONArray records = server.memberRecord(Host.MEMBER).getJSONArray("point_record");
		server.memberRecord(Host.MEMBER).put("point_record", new JSONArray());
		LoginedPage card = Host.start(LoginedPage.class);
		View expiry = card.findViewById(R.id.textview_logined_point_expiry);
		Host.waitUntil("the card without points", () -> Host.text(card.findViewById(R.id.textview_logined_credit)).endsWith("0")
				&& expiry.getVisibility() == View.GONE);
		// Restoring the records before the refresh is what lets the second load show the expiry.
		server.memberRecord(Host.MEMBER).put("point_record", records);
		card.findViewById(R.id.imageView_refresh_icon).performClick();
		Host.waitUntil("the expiry", () -> expiry.getVisibility() == View.VISIBLE && Host.text(expiry).length() > 0);
	}

	@Test
	public void pointHistoryListsTheRecords() throws Exception {
		Host.logIn();
		CreditTransactionPage history = Host.start(CreditTransactionPage.class);
		com.handmark.pulltorefresh.library.PullToRefreshListView pull = (com.handmark.pulltorefresh.library.PullToRefreshListView) history.findViewById(R.id.listview_transaction);
		// The adapter lives on the list inside the pull-to-refresh wrapper.
		ListView list = pull.getRefreshableView();
		Host.waitUntil("the records", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		String newest = Host.text(list.getAdapter().getView(1, null, list));
		assertTrue(newest, newest.contains("Peak Ramen") && newest.contains("50"));
		// A record with no coupon name is added on the server after the first load, so the refresh
		// must raise the count from 5 to 6.
		server.memberRecord(Host.MEMBER).getJSONArray("point_record").put(new org.json.JSONObject().put("restaurant_id", "2")
				.put("point", 15).put("coupon_name", org.json.JSONObject.NULL).put("create_dt", "2099-01-01 12:00:00"));
		// Starts the same refresh a pull would.
		pull.setRefreshing();
		Host.waitUntil("the refreshed records", () -> list.getAdapter().getCount() == 6);
	}

	@Test
	public void englishRestartsTheAppInEnglish() throws Exception {
		ChangeLanguage language = Host.start(ChangeLanguage.class);
		language.findViewById(R.id.button_change_language_to_english).performClick();
		Host.waitUntil("the question", () -> language.getString(R.string.dialog_change_to_english).equals(Host.dialogMessage()));
		// Accepting the question restarts the app: the splash first, then home.
		Host.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		Host.follow(LoadingFoodchain.class);
		PreMain home = Host.follow(PreMain.class);
		assertEquals("Member card", Host.text(home.findViewById(R.id.textview_pre_main_member)));
	}

	@Test
	public void contactAndPasswordChangesReachTheServerAndTheNewPasswordLogsIn() throws Exception {
		Host.logIn();
		ChangeContact contact = Host.start(ChangeContact.class);
		// secret1 is the seeded member's password; the contact change is checked on the server's
		// record, not in the app.
		Host.type(contact, R.id.edittext_currently_password, "secret1");
		Host.type(contact, R.id.edittext_new_email, "chan.new@example.com");
		contact.findViewById(R.id.button_confirm_change).performClick();
		Host.waitUntil("the new e-mail", () -> "chan.new@example.com".equals(server.memberRecord(Host.MEMBER).optString("email")));

		ChangePassword password = Host.start(ChangePassword.class);
		Host.type(password, R.id.edittext_currently_password, "secret1");
		// A 5-character password must bring the six-character warning; the 13-character one below
		// is accepted and leads home.
		Host.type(password, R.id.edittext_new_password, "short");
		Host.type(password, R.id.edittext_new_password_confirm, "short");
		password.findViewById(R.id.button_confirm_change).performClick();
		Host.waitUntil("the length warning", () -> password.getString(R.string.member_activation_new_pw_six).equals(ShadowToast.getTextOfLatestToast()));
		Host.type(password, R.id.edittext_new_password, "longer-secret");
		Host.type(password, R.id.edittext_new_password_confirm, "longer-secret");
		password.findViewById(R.id.button_confirm_change).performClick();
		Host.waitForStart(PreMain.class);

		// Logging in again with the new password shows that the server stored it.
		LoginPage login = Host.start(LoginPage.class);
		Host.type(login, R.id.edittext_tel_number, Host.MEMBER);
		Host.type(login, R.id.edittext_password, "longer-secret");
		login.findViewById(R.id.button_login).performClick();
		Host.waitForStart(LoginedPage.class);
	}

	@Test
	public void aboutUsOpensTheTerms() throws Exception {
		// The launch loads the terms from the server first, so the terms page has text to show.
		Host.start(LoadingFoodchain.class);
		Host.waitForStart(PreMain.class);
		AboutUsPage about = Host.start(AboutUsPage.class);
		about.findViewById(R.id.rl_top_bar).performClick();
		TNCPage terms = Host.follow(TNCPage.class);
		assertEquals(server.config().getJSONObject("terms").getString("earn_point_tc"), Host.text(terms.findViewById(R.id.textview_tnc)));
	}

	@Test
	public void partTimePagesShowTheMemberTabs() throws Exception {
		// Saved login plus a launch leaves the member logged in before the part-time page opens.
		Host.saveMemberLogin();
		Host.start(LoadingFoodchain.class);
		Host.waitForStart(PreMain.class);
		HumanWebPage jobs = Host.start(HumanWebPage.class);
		Spinner tabs = (Spinner) jobs.findViewById(R.id.humanWebPageSpinner);
		assertEquals(2, tabs.getAdapter().getCount());
		assertEquals("Jobs", tabs.getAdapter().getItem(0).toString());
		String url = shadowOf((android.webkit.WebView) jobs.findViewById(R.id.webview_credit_record)).getLastLoadedUrl();
		// The URL must begin with the foodchain.server system property followed by /parttime/jobs.
		// If the property is unset, the prefix becomes "null/parttime/jobs".
		assertTrue(url, url.startsWith(System.getProperty("foodchain.server") + "/parttime/jobs"));
	}
}
