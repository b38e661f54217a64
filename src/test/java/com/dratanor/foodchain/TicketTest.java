/*
 * Drives queue tickets, table reservations and takeaway orders through their screens under
 * Robolectric against a BackendServer. It checks what the screens show and what the server or the
 * local database holds afterwards. Every test starts logged in with the shops stored, and ends
 * with Host.stop. The helpers build the common first steps: an intent carrying a shop id, the
 * booking choice dialog on ShopDetail, and a party-of-two ticket from GetTicket. Tests edit the
 * server's shop and member JSON mid-run so that the app meets refusals, new numbers or emptied
 * lists.
 */
package com.dratanor.foodchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dratanor.foodchain.manager.DatabaseHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import customView.CustomTextView;
import customView.CustomTimePickerDialog;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Jobs 28 to 33: queue tickets, reservations and takeaway orders. */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {
	/**
	 * Returned by Host.prepare; tests read and edit its JSON to set up replies and to check stored
	 * requests.
	 */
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

	/**
	 * The id goes in under both id and shop_id, so whichever key the target screen reads is
	 * present.
	 */
	private static Intent shop(Class<?> screen, String id) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id).putExtra("shop_id", id);
	}

	/** The ticket number drawn on the ticket, which must have a visible size. */
	private static String ticketNumber(TicketDetail detail) {
		// The first CustomTextView child is taken as the number. The size check fails with a
		// message such as 0x0 if the number was never laid out, and a container without one
		// returns null, which fails the caller's comparison.
		ViewGroup container = (ViewGroup) detail.findViewById(R.id.rl_ticket_container);
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof CustomTextView) {
				CustomTextView number = (CustomTextView) container.getChildAt(i);
				assertTrue(number.getWidth() + "x" + number.getHeight(), number.getWidth() > 0 && number.getHeight() > 0);
				return number.getText();
			}
		}
		return null;
	}

	private ShopDetail book(String shopId) throws Exception {
		ShopDetail detail = Host.start(ShopDetail.class, shop(ShopDetail.class, shopId));
		// Pressing book must bring up the choice dialog before the caller presses one of its
		// buttons; the positive button leads to GetTicket.
		detail.findViewById(R.id.textview_shop_book).performClick();
		Host.waitUntil("the choice", () -> detail.getString(R.string.choose).equals(Host.dialogMessage()));
		return detail;
	}

	/** Presses the first quick key, for a party of two, and waits for the ticket. */
	private static void takeTicket(GetTicket get) throws Exception {
		Button two = (Button) get.findViewById(R.id.button_get_ticket_number1);
		// The first quick key reads 2 only after the shop's availability has loaded; clicking
		// earlier is ignored, as aTapBeforeTheAvailabilityReplyIsIgnored shows.
		Host.waitUntil("the quick keys", () -> two.getText().toString().startsWith("2"));
		two.performClick();
		Host.waitUntil("the ticket", () -> get.getString(R.string.success_ticket_msg).equals(Host.dialogMessage()));
	}

	@Test
	public void aMemberGetsATicketThatIsStoredAndShownAndASecondTryIsToldOfIt() throws Exception {
		book("1");
		Host.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		takeTicket(Host.follow(GetTicket.class));
		// The negative button of the success dialog opens the ticket's detail screen.
		Host.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
		TicketDetail detail = Host.follow(TicketDetail.class);
		// The server hands out A006 while A004 is the next number called. The same ticket is also
		// stored in the local database under the shop's location.
		assertEquals("A006", ticketNumber(detail));
		assertEquals("A006", DatabaseHelper.getTicketByShopId(DatabaseHelper.getShopLocationById("1")).ticket);
		assertEquals("A004", Host.text(detail.findViewById(R.id.textview_ticket_detail_next_number)));

		// A second booking while a ticket is held must show the held-ticket message instead of
		// reaching GetTicket.
		ShopDetail again = book("1");
		Host.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		Host.waitUntil("the held ticket", () -> again.getString(R.string.dialog_you_got_ticket).equals(Host.dialogMessage()));
	}

	@Test
	public void ticketUpdateShowsTheServersNextNumberAndTheTermsOpen() throws Exception {
		Host.start(LoadingFoodchain.class);
		Host.waitForStart(PreMain.class);
		takeTicket(Host.start(GetTicket.class, shop(GetTicket.class, "1").putExtra("name", "Harbour Noodle House")));
		Host.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
		TicketDetail detail = Host.follow(TicketDetail.class);
		assertEquals("A004", Host.text(detail.findViewById(R.id.textview_ticket_detail_next_number)));
		JSONObject section = server.shop("1").getJSONArray("sections").getJSONObject(0);
		// Setting the section's clock 600 earlier is what makes the next update report A005
		// instead of A004.
		section.put("clock", section.getLong("clock") - 600);
		detail.findViewById(R.id.button_ticket_update).performClick();
		Host.waitUntil("the next number", () -> "A005".equals(Host.text(detail.findViewById(R.id.textview_ticket_detail_next_number))));

		detail.findViewById(R.id.imageview_ticket_tnc).performClick();
		TicketTNC terms = Host.follow(TicketTNC.class);
		String rows = Host.text(terms.findViewById(R.id.ll_ticket_tnc_content_container));
		// The terms rows come from the server's config, so the ticket terms text must appear among
		// them.
		assertTrue(rows, rows.contains(server.config().getJSONObject("terms").getString("remote_ticket_tc")));
	}

	@Test
	public void aPartyWithoutASizeIsRefused() throws Exception {
		GetTicket get = Host.start(GetTicket.class, shop(GetTicket.class, "3").putExtra("name", "Corner Grill"));
		Button two = (Button) get.findViewById(R.id.button_get_ticket_number1);
		Host.waitUntil("the quick keys", () -> two.getText().toString().startsWith("2"));
		// max_reserve drops to 1 after the keys already show 2, so the tap for two is refused with
		// the wrong-number dialog.
		server.shop("3").put("max_reserve", 1);
		two.performClick();
		Host.waitUntil("the refusal", () -> get.getString(R.string.dialog_ticket_wrong_number).equals(Host.dialogMessage()));
	}

	@Test
	public void reservationOffersTheAllowedDatesAndTimesKeepsTheChoiceAndEndsOnItsDetail() throws Exception {
		ActivityController<ReserveTable> screen = Host.open(ReserveTable.class, shop(ReserveTable.class, "1").putExtra("name", "Harbour Noodle House"));
		ReserveTable table = screen.get();
		EditText time = (EditText) table.findViewById(R.id.edittext_reserve_table_reserve_time);
		// The time field is set to 16:00 once the shop's hours have arrived, which marks the
		// screen as ready.
		Host.waitUntil("the opening hours", () -> time.getText().toString().equals("16:00"));
		table.findViewById(R.id.edittext_reserve_table_reserve_date).performClick();
		DatePickerDialog dates = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar today = Calendar.getInstance();
		Calendar min = Calendar.getInstance();
		min.setTimeInMillis(dates.getDatePicker().getMinDate());
		// The earliest pickable date is today, and the latest lies after it.
		assertEquals(today.get(Calendar.DAY_OF_YEAR), min.get(Calendar.DAY_OF_YEAR));
		assertTrue(dates.getDatePicker().getMaxDate() > dates.getDatePicker().getMinDate());
		dates.dismiss();
		time.performClick();
		CustomTimePickerDialog times = (CustomTimePickerDialog) ShadowDialog.getLatestDialog();
		// The time picker's hour range is read at hour 10 and at hour 23.
		assertEquals(22, times.getHourRange(10));
		assertEquals(11, times.getHourRange(23));
		times.dismiss();

		Host.type(table, R.id.edittext_reserve_table_contact_name, "Chan Tai Man");
		Spinner party = (Spinner) table.findViewById(R.id.spinner_get_reserve);
		// Position 3 is four people, as the detail text and the stored no_of_ppl both confirm.
		party.setSelection(3);
		// The time is set through the listener directly instead of through the picker.
		table.onTimeSet(null, 18, 5);
		// Pausing and resuming while the server's reply waits on the UI thread checks that the
		// chosen time and party survive the screen reloading its data.
		Host.replyWaitingForUi(server, () -> screen.pause().resume());
		// Runs the pending main-thread work so that any reload has been applied before the fields
		// are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("18:05", time.getText().toString());
		assertEquals(3, party.getSelectedItemPosition());
		table.findViewById(R.id.button_reserve_table_confirm).performClick();
		Host.waitUntil("the reservation", () -> table.getString(R.string.success_reserve_msg).equals(Host.dialogMessage()));
		Host.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
		ReservationDetail detail = Host.follow(ReservationDetail.class);
		assertTrue(Host.text(detail.findViewById(R.id.textview_reserve_detail_number_of_ppl)).endsWith("4"));
		assertTrue(Host.text(detail.findViewById(R.id.textview_reserve_detail_time)).endsWith("18:05"));
		JSONArray stored = server.memberRecord(Host.MEMBER).getJSONArray("reservations");
		// The new reservation is the last entry in the member's server record.
		assertEquals("4", stored.getJSONObject(stored.length() - 1).getString("no_of_ppl"));
	}

	@Test
	public void bookingsListTicketsAndReservationsAndOpenEachAndCloseTheirDatabase() throws Exception {
		// The number of open databases before the test; listing bookings must close whatever it
		// opens, so the count may not grow.
		int open = Host.openDatabases();
		takeTicket(Host.start(GetTicket.class, shop(GetTicket.class, "1").putExtra("name", "Harbour Noodle House")));

		ReserveRecord records = Host.start(ReserveRecord.class);
		// PullToRefreshListView wraps the real ListView, which holds the adapter and takes the
		// clicks; that list's count includes a header at position 0.
		ListView list = ((PullToRefreshListView) records.findViewById(R.id.listview_reserve_record)).getRefreshableView();
		Host.waitUntil("the records", () -> list.getAdapter() != null);
		records.findViewById(R.id.button_reserve_record_myticket).performClick();
		// A count of 2 is the header plus one ticket, so position 1 is the member's first ticket
		// on the server.
		Host.waitUntil("the tickets", () -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 0);
		assertEquals(server.memberRecord(Host.MEMBER).getJSONArray("tickets").getJSONObject(0).getString("remote_ticket_user_id"),
				Host.waitForStart(TicketDetail.class).getStringExtra("remote_ticket_user_id"));
		records.findViewById(R.id.button_reserve_record_myreserve).performClick();
		Host.waitUntil("the reservations", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 0);
		// 7001 is the id of the reservation the server holds for the member.
		assertEquals("7001", Host.waitForStart(ReservationDetail.class).getStringExtra("reservation_user_record_id"));
		assertTrue(Host.openDatabases() <= open);
	}

	@Test
	public void takeawayGoesFromTheMenuThroughTheCartToAnOrderTheServerHolds() throws Exception {
		TakeAway menu = Host.start(TakeAway.class, shop(TakeAway.class, "1"));
		ListView foods = ((PullToRefreshListView) menu.findViewById(R.id.listview_takeaway_record)).getRefreshableView();
		// The menu fills only after the food reply.
		Host.waitUntil("the food", () -> foods.getAdapter() != null && foods.getAdapter().getCount() == 4);
		menu.findViewById(R.id.button_takeaway_nextstep).performClick();
		// Next step with an empty cart only shows a toast and stays on the menu.
		Host.waitUntil("the empty-cart toast", () -> menu.getString(R.string.please_order_something).equals(ShadowToast.getTextOfLatestToast()));
		// Two of row 1 on the food tab and, after switching to drinks, one of row 1 there give a
		// cart of two lines.
		foods.getAdapter().getView(1, null, foods).findViewById(R.id.takeawayAdapterViewHolder_addqty).performClick();
		foods.getAdapter().getView(1, null, foods).findViewById(R.id.takeawayAdapterViewHolder_addqty).performClick();
		menu.findViewById(R.id.button_takeaway_drink).performClick();
		foods.getAdapter().getView(1, null, foods).findViewById(R.id.takeawayAdapterViewHolder_addqty).performClick();
		menu.findViewById(R.id.button_takeaway_nextstep).performClick();
		TakeAwayPreview preview = Host.follow(TakeAwayPreview.class);
		ListView cart = (ListView) preview.findViewById(R.id.listview_takeaway_preview);
		// Row 1 is drawn into the view built for row 0, so a reused row must set its title back to
		// the list font color rather than keep what row 0 left.
		View recycled = cart.getAdapter().getView(0, null, cart);
		cart.getAdapter().getView(1, recycled, cart);
		assertEquals(preview.getResources().getColor(R.color.foodchain_list_fontcolor),
				((TextView) recycled.findViewById(R.id.takeawayAdapterViewHolderTitle)).getCurrentTextColor());
		preview.findViewById(R.id.button_takeaway_preview_nextstep).performClick();
		TakeAwayContact contact = Host.follow(TakeAwayContact.class);
		Host.type(contact, R.id.edittext_takeaway_contact_name, "Chan Tai Man");
		Host.type(contact, R.id.edittext_takeaway_contact_tel, "9123456");
		Host.type(contact, R.id.edittext_takeaway_contact_address, "3 Star Street, Wan Chai");
		contact.findViewById(R.id.button_takeaway_contact_confirm).performClick();
		// One second of idling gives a sent order time to reach the server. The count stays at the
		// member's one earlier order because the seven-digit phone number is rejected.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals("a short phone number sends no order", 1, server.memberRecord(Host.MEMBER).getJSONArray("orders").length());
		// Host.MEMBER also passes as the phone number, so the second confirm sends the order.
		Host.type(contact, R.id.edittext_takeaway_contact_tel, Host.MEMBER);
		contact.findViewById(R.id.button_takeaway_contact_confirm).performClick();
		Host.waitUntil("the order", () -> contact.getString(R.string.success_takeaway_msg).equals(Host.dialogMessage()));
		JSONArray orders = server.memberRecord(Host.MEMBER).getJSONArray("orders");
		assertEquals(2, orders.length());
		// Two order lines, one per item chosen, with the address typed on the contact screen.
		assertEquals(2, orders.getJSONObject(1).getJSONArray("orderlist").length());
		assertEquals("3 Star Street, Wan Chai", orders.getJSONObject(1).getString("contact_address"));
		Host.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
		TakeAwayRecordDetail detail = Host.follow(TakeAwayRecordDetail.class);
		String shown = Host.text(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Wonton noodles x2") && shown.contains("Milk tea x1") && shown.contains("Address: 3 Star Street, Wan Chai"));
	}

	@Test
	public void takeawayRecordsListTheMembersOrdersAndRefresh() throws Exception {
		TakeAwayRecord records = Host.start(TakeAwayRecord.class);
		PullToRefreshListView pull = (PullToRefreshListView) records.findViewById(R.id.listview_takeaway_record);
		ListView list = pull.getRefreshableView();
		Host.waitUntil("the orders", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertTrue(Host.text(list.getAdapter().getView(1, null, list)).contains("Order 8001"));
		list.performItemClick(null, 1, 0);
		Host.waitForStart(TakeAwayRecordDetail.class);

		// A refresh's rows reach the list only on the UI thread, and a refused one stops the indicator.
		server.memberRecord(Host.MEMBER).put("orders", new JSONArray());
		Host.replyWaitingForUi(server, () -> pull.setRefreshing());
		// Clicking row 1 while the refresh is pending must not fail, even though that row is about
		// to disappear.
		list.performItemClick(null, 1, 0);
		// A count of 1 is the header alone, so the server's empty order list has reached the rows.
		Host.waitUntil("the emptied list", () -> list.getAdapter().getCount() == 1 && !pull.isRefreshing());
		// A changed member token on the server makes the next refresh be refused as a wrong token.
		server.memberRecord(Host.MEMBER).put("token", "newer-token");
		pull.setRefreshing();
		Host.waitUntil("the refusal", () -> records.getString(R.string.dialog_wrong_token).equals(Host.dialogMessage()));
		// The refusal must also stop the refresh indicator.
		Host.waitUntil("the stopped indicator", () -> !pull.isRefreshing());
	}

	@Test
	public void aTapBeforeTheAvailabilityReplyIsIgnored() throws Exception {
		// Both taps happen while the test holds the server's monitor, so the screens' availability
		// replies cannot have been handled yet; the test passes when neither tap throws.
		synchronized (server) {
			Host.start(GetTicket.class, shop(GetTicket.class, "1")).findViewById(R.id.button_get_ticket_unknown_number).performClick();
			Host.start(ReserveTable.class, shop(ReserveTable.class, "1")).findViewById(R.id.button_reserve_table_confirm).performClick();
		}
	}

	@Test
	public void aPushedReservationThatIsGoneOpensNoShop() throws Exception {
		// Message id 9999 matches no reservation, so the fetch is refused and its dialog closes.
		ReservationDetail detail = Host.start(ReservationDetail.class,
				new Intent(RuntimeEnvironment.getApplication(), ReservationDetail.class).putExtra("message_id", "9999").putExtra("type", "reservation"));
		Host.waitUntil("the refused fetch", () -> !ShadowDialog.getLatestDialog().isShowing());
		// With no shop loaded, pressing the shop name starts no activity.
		detail.findViewById(R.id.button_reserve_detail_shopname).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
