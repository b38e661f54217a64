/*
 * Wraps the reads and writes of the app's local SQLite file at AppManager.DB_PATH: shop lists in
 * allshop and favorite, queue tickets in ticket, bookings in reservation, and accounts in User.
 * Each public method is static synchronized on the class, opens its own connection, runs one query
 * or batch, and closes it, so the database file is the only shared state and calls are serialized
 * across threads. createLocalDB creates the allshop, favorite, ticket and reservation tables, so
 * it has to run before the methods that use them. Rows are mapped to and from RemoteTicket,
 * Reservation and ShopLocation objects field by field, and insertShopsToDB and updateFavoriteDB
 * refresh whole shop lists from server JSON.
 */
package com.dratanor.foodchain.manager;

import Item.RemoteTicket;
import Item.Reservation;
import Item.ShopLocation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHelper {

	/**
	 * Returns the allshop row whose ID equals id, built by ShopLocation.newInstance with the flag
	 * that getNearbyShop fills from isNearby set to true, or null when no row matches. An
	 * SQLiteException is rethrown as a new one carrying only its message, and the finally block
	 * closes the connection and cursor whether or not the query succeeded.
	 */
	public static synchronized ShopLocation getShopLocationById(String id) throws SQLiteException {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ShopLocation shop = null;
		try {
			db = SQLiteDatabase.openDatabase(AppManager.DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
			cursor = db.rawQuery("SELECT *  FROM allshop WHERE ID = ?", new String[] { String.valueOf(id) });
			// The loop runs at most once, and break keeps only the first match; with ID as the
			// primary key that is the only one.
			while (cursor.moveToNext()) {
				shop = ShopLocation.newInstance(cursor,true);
				break;
			}
		} catch (SQLiteException se) {
			throw new SQLiteException(se.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return shop;
	
	}
	
	/**
	 * Looks up the reservation row whose reservation_user_record_id equals id and copies its
	 * columns onto a new Reservation tied to shop. The shop comes from the argument, not from the
	 * row's mid column. If no row matches, the result is still not null but holds only what the
	 * Reservation constructor set.
	 */
	public static synchronized Reservation getReservationById(String id,ShopLocation shop) throws SQLiteException {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppManager.DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("SELECT * FROM reservation WHERE reservation_user_record_id = ?", new String[] { String.valueOf(id) });
		Reservation ticket = new Reservation(shop);
		// reservation_user_record_id is the primary key, so at most one row matches, and break
		// stops after it.
		while (cursor.moveToNext()) {
			ticket.reservation_user_record_id = cursor.getString(cursor.getColumnIndex("reservation_user_record_id"));
			ticket.restaurant_id = cursor.getString(cursor.getColumnIndex("restaurant_id"));
			ticket.no_of_ppl = cursor.getString(cursor.getColumnIndex("no_of_ppl"));
			ticket.contact = cursor.getString(cursor.getColumnIndex("contact"));
			ticket.contact_person = cursor.getString(cursor.getColumnIndex("contact_person"));
			ticket.booking_date = cursor.getString(cursor.getColumnIndex("booking_date"));
			ticket.booking_time = cursor.getString(cursor.getColumnIndex("booking_time"));
			ticket.submit_dt = cursor.getString(cursor.getColumnIndex("submit_dt"));
			ticket.reject_dt = cursor.getString(cursor.getColumnIndex("reject_dt"));
			ticket.accept_dt = cursor.getString(cursor.getColumnIndex("accept_dt"));
			ticket.reservation_status = cursor.getString(cursor.getColumnIndex("reservation_status"));
			ticket.server_dt = cursor.getString(cursor.getColumnIndex("server_dt"));
			break;
		}
		db.close();
		cursor.close();
		return ticket;
		
	}
	
	/**
	 * Follows the pattern of getReservationById for the ticket table keyed by
	 * remote_ticket_user_id, so a non-null RemoteTicket is always returned and is filled in only
	 * when a row matches. Every ticket column except mid is copied, and the shop link comes from
	 * the shop argument.
	 */
	public static synchronized RemoteTicket getTicketById(String id,ShopLocation shop) throws SQLiteException {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppManager.DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("SELECT * FROM ticket WHERE remote_ticket_user_id = ?", new String[] { String.valueOf(id) });
		RemoteTicket ticket = new RemoteTicket(shop);
		while (cursor.moveToNext()) {
			ticket.remote_ticket_user_id = cursor.getString(cursor.getColumnIndex("remote_ticket_user_id"));
			ticket.get_ticket_dt = cursor.getString(cursor.getColumnIndex("get_ticket_dt"));
			ticket.no_of_ppl = cursor.getString(cursor.getColumnIndex("no_of_ppl"));
			ticket.contact = cursor.getString(cursor.getColumnIndex("contact"));
			ticket.contact_person = cursor.getString(cursor.getColumnIndex("contact_person"));
			ticket.ticket = cursor.getString(cursor.getColumnIndex("ticket"));
			ticket.section_name = cursor.getString(cursor.getColumnIndex("section_name"));
			ticket.section_start = cursor.getString(cursor.getColumnIndex("section_start"));
			ticket.section_end = cursor.getString(cursor.getColumnIndex("section_end"));
			ticket.range_name = cursor.getString(cursor.getColumnIndex("range_name"));
			ticket.last_ticket = cursor.getString(cursor.getColumnIndex("last_ticket"));
			ticket.current_check_in_ticket = cursor.getString(cursor.getColumnIndex("current_check_in_ticket"));
			ticket.next_ticket = cursor.getString(cursor.getColumnIndex("next_ticket"));
			ticket.server_dt = cursor.getString(cursor.getColumnIndex("server_dt"));
			break;
		}
		db.close();
		cursor.close();
		return ticket;
		
	}
	
	/**
	 * Finds a ticket by shop instead of by ticket id, matching the row's mid column against
	 * shop.shop_location_id. Several tickets can share a mid, and the loop keeps only the first
	 * row SQLite returns; the query has no ORDER BY, so it does not fix which row that is. With no
	 * match the RemoteTicket holds only the shop.
	 */
	public static synchronized RemoteTicket getTicketByShopId(ShopLocation shop) throws SQLiteException {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppManager.DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("SELECT * FROM ticket WHERE mid = ?", new String[] { String.valueOf(shop.shop_location_id) });
		RemoteTicket ticket = new RemoteTicket(shop);
		while (cursor.moveToNext()) {
			ticket.remote_ticket_user_id = cursor.getString(cursor.getColumnIndex("remote_ticket_user_id"));
			ticket.get_ticket_dt = cursor.getString(cursor.getColumnIndex("get_ticket_dt"));
			ticket.no_of_ppl = cursor.getString(cursor.getColumnIndex("no_of_ppl"));
			ticket.contact = cursor.getString(cursor.getColumnIndex("contact"));
			ticket.contact_person = cursor.getString(cursor.getColumnIndex("contact_person"));
			ticket.ticket = cursor.getString(cursor.getColumnIndex("ticket"));
			ticket.section_name = cursor.getString(cursor.getColumnIndex("section_name"));
			ticket.section_start = cursor.getString(cursor.getColumnIndex("section_start"));
			ticket.section_end = cursor.getString(cursor.getColumnIndex("section_end"));
			ticket.range_name = cursor.getString(cursor.getColumnIndex("range_name"));
			ticket.last_ticket = cursor.getString(cursor.getColumnIndex("last_ticket"));
			ticket.current_check_in_ticket = cursor.getString(cursor.getColumnIndex("current_check_in_ticket"));
			ticket.next_ticket = cursor.getString(cursor.getColumnIndex("next_ticket"));
			ticket.server_dt = cursor.getString(cursor.getColumnIndex("server_dt"));
			break;
		}
		db.close();
		cursor.close();
		return ticket;
		
	}
	
	// Bounding box of +/- 0.0092 degrees around the target location
	public static String getIsNearByWhereString(LatLng targetLocation,boolean isNearby){
		// Builds a WHERE fragment rather than a full query, with the coordinates written straight
		// into the SQL text. For a target at latitude 22.3000, longitude 114.1700 the box runs
		// from about 22.2908 to 22.3092 in latitude and 114.1608 to 114.1792 in longitude. It
		// touches no database and is not synchronized.
		double upLat = targetLocation.latitude + 0.0092;
		double upLng = targetLocation.longitude + 0.0092;
		double downLat = targetLocation.latitude - 0.0092;
		double downLng = targetLocation.longitude - 0.0092;
		String sql = "";
		// The nearby branch keeps rows inside the box on both axes. The other branch is its exact
		// negation by De Morgan's law, a point outside on either axis, so no row can appear in
		// both lists. The fragment is padded with spaces so callers can append it after WHERE or
		// AND.
		if (isNearby) {
			sql = " (latitude between "+downLat+" and "+upLat+") AND (longitude between "+downLng+" and "+upLng+") ";
		}else{
			sql = " ((latitude not between "+downLat+" and "+upLat+") OR (longitude not between "+downLng+" and "+upLng+")) ";
		}
		
		return sql;
	}
	
	/**
	 * Returns every allshop row inside the bounding box around targetLocation (isNearby true) or
	 * outside it (false), in table order. Each row is built by ShopLocation.newInstance with the
	 * same isNearby flag. No match gives an empty list, never null, and an SQLiteException is
	 * rethrown with only its message.
	 */
	public static synchronized ArrayList<ShopLocation> getNearbyShop(LatLng targetLocation,boolean isNearby) throws SQLiteException {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<ShopLocation> shopList = new ArrayList<>();
		String sql = "SELECT *  FROM allshop WHERE "+ getIsNearByWhereString(targetLocation, isNearby);
		try{
			db = SQLiteDatabase.openDatabase(AppManager.DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
			cursor = db.rawQuery(sql, null);
			// moveToFirst guards the do-while, so the body never reads from an empty cursor.
			if (cursor.moveToFirst()) {
				do {
					ShopLocation shopLocation = ShopLocation.newInstance(cursor,isNearby);
					shopList.add(shopLocation);
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException se) {
			throw new SQLiteException(se.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}

			if (cursor != null) {
				cursor.close();
			}
		}
		return shopList;
	}
	
	/**
	 * Makes the same split as getNearbyShop, but on the stored distance column instead of on
	 * coordinates. Because < 1 and >= 1 are complements, each row with a distance lands in exactly
	 * one of the two lists. The value compared is whatever insertShopToDb saved into distance, and
	 * no location is taken here.
	 */
	public static synchronized ArrayList<ShopLocation> getNearbyShopByMeter(boolean isNearby) throws SQLiteException {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String distanceString;
		if(isNearby)
			distanceString = " distance < 1 ";
		else 
			distanceString = " distance >= 1 ";
		ArrayList<ShopLocation> shopList = new ArrayList<>();
		String sql = "SELECT * FROM allshop  WHERE  "+distanceString;
		try{
			db = SQLiteDatabase.openDatabase(AppManager.DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				do {
					ShopLocation shopLocation = ShopLocation.newInstance(cursor,isNearby);
					shopList.add(shopLocation);
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException se) {
			throw new SQLiteException(se.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}

			if (cursor != null) {
				cursor.close();
			}
		}
		return shopList;
	
	}
	

	/**
	 * Writes back only next_ticket and server_dt for the row that matches remote_ticket_user_id,
	 * and every other column keeps its stored value. String.valueOf turns a null field into the
	 * text "null" rather than SQL NULL. If no row matches, nothing changes and no error is raised,
	 * and the same object is returned either way.
	 */
	public static synchronized RemoteTicket updateTicket(RemoteTicket ticket) throws SQLiteException {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppManager.DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		String sql = "UPDATE ticket SET next_ticket = ? , server_dt = ? WHERE remote_ticket_user_id = ?";
		db.execSQL(sql, new Object[] { String.valueOf(ticket.next_ticket), String.valueOf(ticket.server_dt), String.valueOf(ticket.remote_ticket_user_id) });
		db.close();
		return ticket;
	}

	/**
	 * Returns all tickets sorted descending by remote_ticket_user_id. Each ticket gets its shop by
	 * looking up the row's mid column in allshop.
	 */
	public static synchronized ArrayList<RemoteTicket> getAllTicket() throws SQLiteException {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppManager.DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("SELECT * FROM ticket ORDER BY remote_ticket_user_id DESC", null);
		ArrayList<RemoteTicket> ticketList = new ArrayList<>();
		while (cursor.moveToNext()) {
			String shopId = cursor.getString(cursor.getColumnIndex("mid"));
			// getShopLocationById is itself static synchronized, and this call works because the
			// thread already holds the class lock and Java monitors are reentrant. It opens a
			// second read-only connection while this cursor is still open. When the shop is no
			// longer in allshop, null goes into the constructor.
			RemoteTicket ticket = new RemoteTicket(getShopLocationById(shopId));
			ticket.remote_ticket_user_id = cursor.getString(cursor.getColumnIndex("remote_ticket_user_id"));
			ticket.get_ticket_dt = cursor.getString(cursor.getColumnIndex("get_ticket_dt"));
			ticket.no_of_ppl = cursor.getString(cursor.getColumnIndex("no_of_ppl"));
			ticket.contact = cursor.getString(cursor.getColumnIndex("contact"));
			ticket.contact_person = cursor.getString(cursor.getColumnIndex("contact_person"));
			ticket.ticket = cursor.getString(cursor.getColumnIndex("ticket"));
			ticket.section_name = cursor.getString(cursor.getColumnIndex("section_name"));
			ticket.section_start = cursor.getString(cursor.getColumnIndex("section_start"));
			ticket.section_end = cursor.getString(cursor.getColumnIndex("section_end"));
			ticket.range_name = cursor.getString(cursor.getColumnIndex("range_name"));
			ticket.last_ticket = cursor.getString(cursor.getColumnIndex("last_ticket"));
			ticket.current_check_in_ticket = cursor.getString(cursor.getColumnIndex("current_check_in_ticket"));
			ticket.next_ticket = cursor.getString(cursor.getColumnIndex("next_ticket"));
			ticket.server_dt = cursor.getString(cursor.getColumnIndex("server_dt"));
			ticketList.add(ticket);
		}
		db.close();
		cursor.close();
		return ticketList;
		
	}

	/**
	 * Mirrors getAllTicket for the reservation table: all rows, sorted descending by
	 * reservation_user_record_id, each paired with its shop through the same reentrant lookup by
	 * mid.
	 */
	public static synchronized ArrayList<Reservation> getAllReservation() throws SQLiteException {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppManager.DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("SELECT * FROM reservation ORDER BY reservation_user_record_id DESC", null);
		ArrayList<Reservation> reservationList = new ArrayList<>();
		while (cursor.moveToNext()) {
			String shopId = cursor.getString(cursor.getColumnIndex("mid"));
			Reservation reservation = new Reservation(getShopLocationById(shopId));
			reservation.reservation_user_record_id = cursor.getString(cursor.getColumnIndex("reservation_user_record_id"));
			reservation.restaurant_id = cursor.getString(cursor.getColumnIndex("restaurant_id"));
			reservation.no_of_ppl = cursor.getString(cursor.getColumnIndex("no_of_ppl"));
			reservation.contact = cursor.getString(cursor.getColumnIndex("contact"));
			reservation.contact_person = cursor.getString(cursor.getColumnIndex("contact_person"));
			reservation.booking_date = cursor.getString(cursor.getColumnIndex("booking_date"));
			reservation.booking_time = cursor.getString(cursor.getColumnIndex("booking_time"));
			reservation.submit_dt = cursor.getString(cursor.getColumnIndex("submit_dt"));
			reservation.reject_dt = cursor.getString(cursor.getColumnIndex("reject_dt"));
			reservation.accept_dt = cursor.getString(cursor.getColumnIndex("accept_dt"));
			reservation.reservation_status = cursor.getString(cursor.getColumnIndex("reservation_status"));
			reservation.server_dt = cursor.getString(cursor.getColumnIndex("server_dt"));
			reservationList.add(reservation);
		}
		db.close();
		cursor.close();
		return reservationList;
		
	}	

	/**
	 * Adds one shop to the favorite table or removes it. Adding copies the whole allshop row with
	 * INSERT ... SELECT *, which depends on allshop and favorite having the same columns in the
	 * same order, as createLocalDB builds them. If the shop is not in allshop nothing is inserted,
	 * and if it is already a favorite the primary key on ID makes execSQL throw. Removing a shop
	 * that is not there changes nothing.
	 */
	public static synchronized void setToFavorite(boolean isFavorite,String shopId) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppManager.DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		if (isFavorite) {
			db.execSQL("INSERT INTO favorite SELECT * FROM allshop WHERE ID = ?", new Object[] { String.valueOf(shopId) });
		} else {
			db.execSQL("DELETE FROM favorite WHERE ID = ?", new Object[] { String.valueOf(shopId) });
		}
		
		db.close();
	
	}	
	
	/**
	 * Tells whether shopId has a row in favorite, the table that setToFavorite and
	 * updateFavoriteDB maintain.
	 */
	public static synchronized boolean isMyFavorite(String shopId) throws SQLiteException {
		boolean isMyFavorite = true;
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppManager.DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("SELECT count(*) AS haveshop FROM favorite WHERE ID = ?", new String[] { String.valueOf(shopId) });
		// count(*) always yields one row, so the moveToNext check only guards against an empty
		// cursor. The count is read as text, and any value but "0" means the shop is a favorite;
		// for example a count of 1 reads as "1" and the method returns true.
		if (!cursor.moveToNext() || cursor.getString(cursor.getColumnIndex("haveshop")).equals("0")) {
			isMyFavorite = false;
		}
		db.close();
		cursor.close();
		return isMyFavorite;
	}
	
	/**
	 * Lists the shops of one cuisine inside or outside the bounding box by adding the fragment
	 * from getIsNearByWhereString to a cuisine_id match. Unlike getNearbyShop it does not call
	 * ShopLocation.newInstance and fills only the id, names, addresses and coordinates itself.
	 * Every exception is logged and swallowed, so an error returns the rows gathered so far,
	 * possibly an empty list but never null.
	 */
	public synchronized static ArrayList<ShopLocation> getCuisineListFromDb(String cuisine_id, LatLng targetLocation,boolean isNearby){
		ArrayList<ShopLocation> shopLocationList = new ArrayList<ShopLocation>();
		SQLiteDatabase db = null;
		Cursor cursorAll = null;
		
		try{
			db = SQLiteDatabase.openDatabase(AppManager.DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
			// cuisine_id is bound as an argument, while the location fragment is plain text after
			// AND; the spaces around the fragment keep the statement well formed.
			cursorAll = db.rawQuery("SELECT * FROM allshop WHERE cuisine_id = ? AND "+getIsNearByWhereString(targetLocation, isNearby), new String[] { String.valueOf(cuisine_id) });
			while (cursorAll.moveToNext()) {
				ShopLocation shopLocation = new ShopLocation();
				shopLocation.shop_location_id = cursorAll.getString(cursorAll.getColumnIndex("ID")); 
				shopLocation.name_cht = cursorAll.getString(cursorAll.getColumnIndex("name_cht"));
				shopLocation.shop_name = cursorAll.getString(cursorAll.getColumnIndex("shop_name"));
				shopLocation.shop_name_eng = cursorAll.getString(cursorAll.getColumnIndex("shop_name_eng"));
				shopLocation.shop_address_eng = cursorAll.getString(cursorAll.getColumnIndex("shop_address_eng"));
				shopLocation.shop_address = cursorAll.getString(cursorAll.getColumnIndex("shop_address"));
				shopLocation.latitude = cursorAll.getDouble(cursorAll.getColumnIndex("latitude"));
				shopLocation.longitude = cursorAll.getDouble(cursorAll.getColumnIndex("longitude"));
				// Records on each item which side of the box it was selected from.
				shopLocation.isNearby = isNearby;
				shopLocationList.add(shopLocation);
			}
		}catch (Exception e) {
			Log.e("Exception", e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
			if (cursorAll != null) {
				cursorAll.close();
			}
		}
		return shopLocationList;
	}

	/**
	 * Returns the id of the first User row with this username, or an empty string when there is
	 * none, so callers detect "not found" by checking for the empty result.
	 */
	public static synchronized String getIdByUserName(String username) throws SQLiteException {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppManager.DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
		String sql = "SELECT id FROM User WHERE username = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(username) });
		String id = "";
		if (cursor.moveToFirst()) {
			id = cursor.getString(cursor.getColumnIndex("id"));
		}
		db.close();
		cursor.close();
		return id;
	}	

	/**
	 * Maps one ShopLocation to a row of tablename, which has to be allshop or favorite because
	 * only those tables have these columns. It uses the caller's open connection and takes no lock
	 * of its own, so it runs under the callers' class lock and, in insertShopsToDB, inside their
	 * transaction. Null strings become "" because those columns are declared not null. Flags are
	 * stored as "1" or "0", and isActive as "active" or "inactive".
	 */
	private static void insertShopToDb(SQLiteDatabase db,String tablename,ShopLocation shop){
		ContentValues values = new ContentValues();
		values.put("ID", shop.shop_location_id);//1
		values.put("cuisine_id", shop.cuisine_id);
		values.put("cuisine_secondary", shop.cuisine_secondary == null?"":shop.cuisine_secondary);
		values.put("distance", shop.distance);
		values.put("latitude", shop.latitude);
		values.put("longitude", shop.longitude);//6
		values.put("name_cht", shop.name_cht == null?"":shop.name_cht);
		values.put("rank", shop.rank == null?"":shop.rank);
		values.put("shop_address", shop.shop_address == null?"":shop.shop_address);
		values.put("shop_address_eng", shop.shop_address_eng == null?"":shop.shop_address_eng);
		values.put("shop_contact", shop.shop_contact == null?"":shop.shop_contact);//11
		values.put("shop_food", shop.shop_food == null?"":shop.shop_food);
		values.put("shop_description", shop.shop_description == null?"":shop.shop_description);
		values.put("shop_description_cht", shop.shop_description_cht == null?"":shop.shop_description_cht);
		values.put("shop_description_eng", shop.shop_description_eng == null?"":shop.shop_description_eng);
		values.put("shop_name", shop.shop_name == null?"":shop.shop_name);//16
		values.put("shop_name_eng", shop.shop_name_eng == null?"":shop.shop_name_eng);
		values.put("shop_open", shop.shop_open == null?"":shop.shop_open);
		values.put("shop_seat", shop.shop_seat == null?"":shop.shop_seat);
		values.put("shop_price", shop.shop_price == null?"":shop.shop_price);
		values.put("have_coupon", shop.have_coupon == true ? "1":"0");//21
		values.put("have_luckydraw", shop.have_luckydraw == true ? "1":"0");
		values.put("can_takeaway", shop.can_takeaway == true ? "1":"0");
		values.put("can_earn_point", shop.can_earn_point == true ? "1":"0");
		values.put("can_remote_ticket", shop.can_remote_ticket == true ? "1":"0");
		values.put("can_reservation", shop.can_reservation == true ? "1":"0");//26
		values.put("status", shop.isActive == true ? "active":"inactive");
		// image1 to image4 take shop.image[0] to shop.image[3], so the array needs at least four
		// entries. Null entries are allowed because the image columns have no not null constraint.
		for (int i = 1; i <= 4; i++) {
			values.put("image" + i, shop.image[i-1]);
		}	
		
		// SQLiteDatabase.insert reports a failed row, such as a duplicate ID, by returning -1
		// instead of throwing. The result is not checked, so the rest of a batch still goes in.
		db.insert(tablename, null, values);
	}
	
	/**
	 * Replaces the whole allshop table with the shops in the "location" array of json, but only
	 * when "result" is "0". optString returns "" when result is missing, so a missing result,
	 * "500" or any other value leaves the table as it was.
	 */
	public static synchronized void insertShopsToDB(JSONObject json) throws SQLiteException,JSONException {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(AppManager.DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
			
			String result = json.optString("result");
			if (result.compareTo("0") == 0) {
				// The delete and every insert share one transaction. If a JSONException hits
				// partway, setTransactionSuccessful is never reached, endTransaction in finally
				// rolls back, and the old shop list survives. A missing location array still
				// commits and leaves allshop empty.
				db.beginTransaction();
				
				String sql = "delete from allshop";
				db.execSQL(sql);
		
				JSONArray jArrayNear = json.optJSONArray("location");
				if (jArrayNear != null) {
					for (int i = 0; i < jArrayNear.length(); i++) {
						JSONObject json_data = jArrayNear.getJSONObject(i);
						ShopLocation shop = ShopLocation.newInstance(json_data);
						insertShopToDb(db, "allshop", shop);
					}
				}
				
				db.setTransactionSuccessful();

			} else if (result.compareTo("500") == 0) {

			}
			
			
		} catch (JSONException e) {			
			// JSON errors are logged and not rethrown despite the throws clause. SQLite errors
			// reach the caller after finally has closed the connection.
			Log.e("JSONException : ",e.getMessage());
		} finally {
			if (db != null){
				// No transaction is open when result was not "0", and checking inTransaction first
				// means endTransaction is only called after a matching beginTransaction.
				if (db.inTransaction()) {
					db.endTransaction();
				}
				db.close();
			}
		}

	}	
	

	/**
	 * Stores one ticket as a new row. The mid column takes ticket.shop_location_id, and that is
	 * how getAllTicket and getTicketByShopId find the shop later. Every ticket column is declared
	 * not null, so a null field or an id that is already stored makes insert return -1, and the
	 * row is skipped without an exception.
	 */
	public static synchronized void insertTicketToDB(RemoteTicket ticket) throws SQLiteException,JSONException {			
			SQLiteDatabase db = SQLiteDatabase.openDatabase(AppManager.DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
			ContentValues values = new ContentValues();
			
			values.put("remote_ticket_user_id", ticket.remote_ticket_user_id);
			values.put("mid", ticket.shop_location_id);
			values.put("get_ticket_dt", ticket.get_ticket_dt);		
			values.put("no_of_ppl", ticket.no_of_ppl);
			values.put("contact", ticket.contact);
			values.put("contact_person", ticket.contact_person);
			values.put("ticket", ticket.ticket);
			values.put("section_name", ticket.section_name);
			values.put("section_start", ticket.section_start);
			values.put("section_end", ticket.section_end);
			values.put("range_name", ticket.range_name);
			values.put("last_ticket", ticket.last_ticket);
			values.put("current_check_in_ticket", ticket.current_check_in_ticket);
			values.put("next_ticket", ticket.next_ticket);
			values.put("server_dt", ticket.server_dt);
			db.insert("ticket", null, values);	
			db.close();
	}
	
	/**
	 * Stores one reservation as a new row, with mid taken from reservation.shop_location_id so
	 * that getAllReservation can rebuild the shop link. A duplicate reservation_user_record_id or
	 * a null field makes the insert return -1 without throwing.
	 */
	public static synchronized void insertReservationToDB(Reservation reservation) throws SQLiteException,JSONException {			
			SQLiteDatabase db = SQLiteDatabase.openDatabase(AppManager.DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
			ContentValues values = new ContentValues();
			
			values.put("reservation_user_record_id", reservation.reservation_user_record_id);
			values.put("restaurant_id", reservation.restaurant_id);
			values.put("no_of_ppl", reservation.no_of_ppl);		
			values.put("contact", reservation.contact);
			values.put("contact_person", reservation.contact_person);
			values.put("booking_date", reservation.booking_date);
			values.put("booking_time", reservation.booking_time);
			values.put("submit_dt", reservation.submit_dt);
			values.put("reject_dt", reservation.reject_dt);
			values.put("accept_dt", reservation.accept_dt);
			values.put("reservation_status", reservation.reservation_status);
			values.put("server_dt", reservation.server_dt);
			values.put("mid", reservation.shop_location_id);
			db.insert("reservation", null, values);	
			db.close();
	}

	
	
	/**
	 * Replaces the favorite table with the shops in the "favorite" array of json, but only when
	 * that key is present: a missing key leaves favorites untouched and an empty array clears
	 * them. No transaction wraps this, so the delete and each insert commit separately.
	 * getJSONArray and getJSONObject throw JSONException on a malformed entry, and that exception
	 * reaches the caller after the earlier rows are already written.
	 */
	public static synchronized void updateFavoriteDB(JSONObject json) throws SQLiteException,JSONException {

		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppManager.DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);

		if (json.has("favorite")) {

			String sql = "delete from favorite";
			db.execSQL(sql);
			
			JSONArray favoriteJSONArray = json.getJSONArray("favorite");
			for (int i = 0; i < favoriteJSONArray.length(); i++) {
				JSONObject json_data = favoriteJSONArray.getJSONObject(i);
				ShopLocation shop = ShopLocation.newInstance(json_data);
				insertShopToDb(db, "favorite", shop);
			}
					
		}
		db.close();
	}	
	
	/**
	 * Drops allshop and favorite only; ticket and reservation stay. createLocalDB has to run again
	 * before the dropped tables are used. Dropping a table that does not exist throws
	 * SQLiteException, and if the first drop fails the second is not attempted.
	 */
	public static synchronized void dropAllDB() throws SQLiteException{
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppManager.DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		String sql = "drop table allshop";
		db.execSQL(sql);
		sql = "drop table favorite";
		db.execSQL(sql);
		db.close();
	}
	
	/**
	 * Empties allshop and favorite but keeps their definitions, unlike dropAllDB, so createLocalDB
	 * is not needed afterwards.
	 */
	public static synchronized void deleteAllDB() throws SQLiteException{
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppManager.DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		String sql = "delete from allshop";
		db.execSQL(sql);
		sql = "delete from favorite";
		db.execSQL(sql);
		db.close();
	}
	
	public static synchronized void deleteFavoriteDB() throws SQLiteException{
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppManager.DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		String sql = "delete from favorite";
		db.execSQL(sql);
		db.close();
	}	
	
	/**
	 * Removes every stored ticket and leaves shops, favorites and reservations alone.
	 */
	public static synchronized void deleteTicketDB() throws SQLiteException{
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppManager.DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		String sql = "delete from ticket";
		db.execSQL(sql);
		db.close();
	}		

	/**
	 * Removes every stored reservation and leaves the other tables alone.
	 */
	public static synchronized void deleteReservationDB() throws SQLiteException{
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppManager.DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		String sql = "delete from reservation";
		db.execSQL(sql);
		db.close();
	}	
	
	/**
	 * Checks credentials by counting User rows that match both username and password exactly, with
	 * both passed as bound arguments. Any count above 0 returns true.
	 */
	public static synchronized boolean login(String username, String password) throws SQLiteException {
		boolean have = true;
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppManager.DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("SELECT count(*) AS haveuser FROM User WHERE username = ? AND password = ?", new String[] { String.valueOf(username), String.valueOf(password) });
		if (!cursor.moveToNext() || cursor.getInt(cursor.getColumnIndex("haveuser")) <= 0) {
			have = false;
		}
		db.close();
		cursor.close();
		return have;
	}

	/**
	 * Returns the highest id in tablename, read from the first row of a descending sort, or 0 when
	 * the table is empty or that id is not positive. tablename goes into the SQL text itself
	 * rather than as a bound value, so it has to name an existing table with an id column. For
	 * example, integer ids 3, 7 and 5 sort as 7, 5, 3 and the method returns 7.
	 */
	public static synchronized int getLastestId(String tablename) throws SQLiteException {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppManager.DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("SELECT id FROM "+tablename+" ORDER BY id DESC", null);
		int id = 0;
		while (cursor.moveToNext()) {
			if (cursor.getInt(cursor.getColumnIndex("id")) > 0) {
				id = cursor.getInt(cursor.getColumnIndex("id"));
			}
			// break keeps only the first row, which the descending order makes the highest.
			break;
		}
		db.close();
		cursor.close();
		return id;
	}

	/**
	 * Creates the database file if needed, then the allshop, favorite, ticket and reservation
	 * tables, each with "if not exists". Calling it again on an existing database changes nothing
	 * and keeps stored rows. An SQLiteException ends the method without any signal to the caller.
	 */
	public static synchronized void createLocalDB() {
		SQLiteDatabase db;
		try {

			db = SQLiteDatabase.openDatabase(AppManager.DB_PATH, null,SQLiteDatabase.CREATE_IF_NECESSARY);
			
			final String[] SHOP_TABLES = { "allshop","favorite"};
			for (String tableName : SHOP_TABLES) {
				// One statement in a loop builds both allshop and favorite, so they get identical
				// columns in this order, and INSERT INTO favorite SELECT * FROM allshop in
				// setToFavorite pairs them by position. insertShopToDb puts shop_seat earlier, but
				// ContentValues inserts by column name, so its order does not matter there.
				String sql = "create table if not exists " + tableName + "(" + "ID uniqueidentifier not null primary key," 
																		+ "cuisine_id\tnvarchar(100) not null," 
																		+ "cuisine_secondary\tnvarchar(100) not null,"
																		+ "distance\tnvarchar(100) not null,"
																		+ "latitude\tdouble not null," 
																		+ "longitude\tdouble not null," 
																		+ "name_cht\tnvarchar(100) not null," 
																		+ "rank\tnvarchar(100) not null,"
																		+ "shop_address\tnvarchar(100) not null," 
																		+ "shop_address_eng\tnvarchar(100) not null," 
																		+ "shop_contact\tnvarchar(100) not null,"
																		+ "shop_food\tnvarchar(100) not null," 
																		+ "shop_description\tnvarchar(100) not null,"
																		+ "shop_description_cht\tnvarchar(100) not null,"
																		+ "shop_description_eng\tnvarchar(100) not null,"
																		+ "shop_name\tnvarchar(100) not null," 
																		+ "shop_name_eng\tnvarchar(100) not null,"
																		+ "shop_open\tnvarchar(100) not null," 
																		+ "shop_price\tnvarchar(100) not null,"
																		+ "have_coupon\tnvarchar(100) not null,"
																		+ "have_luckydraw\tnvarchar(100) not null," 
																		+ "can_takeaway\tnvarchar(100) not null,"
																		+ "can_earn_point\tnvarchar(100) not null,"
																		+ "can_remote_ticket\tnvarchar(100) not null,"
																		+ "can_reservation\tnvarchar(100) not null,"
																		+ "status\tnvarchar(100) not null,"
																		+ "image1\tnvarchar(200) ,"
																		+ "image2\tnvarchar(200) ,"
																		+ "image3\tnvarchar(200) ,"
																		+ "image4\tnvarchar(200) ,"
																		+ "shop_seat nvarchar(100) not null)";
				db.execSQL(sql);
			}
			
			// The ticket table is keyed on remote_ticket_user_id and links to a shop through mid.
			// Its columns are the ones insertTicketToDB writes and the ticket readers copy back.
			String sql = "create table if not exists ticket(" 
					+ "\tremote_ticket_user_id\tnvarchar(100) not null primary key," //0
					+ "\tmid\tnvarchar(100) not null," //1
					+ "\tget_ticket_dt\tnvarchar(100) not null," //2
					+ "\tno_of_ppl\tnvarchar(100) not null," //3
					+ "\tcontact\tnvarchar(100) not null," //4
					+ "\tcontact_person\tnvarchar(100) not null," //5
					+ "\tticket\tnvarchar(100) not null," //6
					+ "\tsection_name\tnvarchar(100) not null," //7
					+ "\tsection_start\tnvarchar(100) not null," //8
					+ "\tsection_end\tnvarchar(100) not null," //9
					+ "\trange_name\tnvarchar(100) not null," //10
					+ "\tlast_ticket\tnvarchar(100) not null," //11
					+ "\tcurrent_check_in_ticket\tnvarchar(100) not null," //12
					+ "\tnext_ticket\tnvarchar(100) not null," //13
					+ "\tserver_dt\tnvarchar(100) not null)"; //14
			db.execSQL(sql);

			// The reservation table has the same shape: reservation_user_record_id as the key, mid
			// as the shop link, and the columns insertReservationToDB writes.
			sql = "create table if not exists reservation(" 
					+ "\treservation_user_record_id\tnvarchar(100) not null primary key," //0
					+ "\tmid\tnvarchar(100) not null," //1
					+ "\trestaurant_id\tnvarchar(100) not null," //2
					+ "\tno_of_ppl\tnvarchar(100) not null," //3
					+ "\tcontact\tnvarchar(100) not null," //4
					+ "\tcontact_person\tnvarchar(100) not null," //5
					+ "\tbooking_date\tnvarchar(100) not null," //6
					+ "\tbooking_time\tnvarchar(100) not null," //7
					+ "\tsubmit_dt\tnvarchar(100) not null," //8
					+ "\treject_dt\tnvarchar(100) not null," //9
					+ "\taccept_dt\tnvarchar(100) not null," //10
					+ "\treservation_status\tnvarchar(100) not null," //11
					+ "\tserver_dt\tnvarchar(100) not null)"; //12
			db.execSQL(sql);
			db.close();
		
			
		} catch (SQLiteException se) {
		}

	}	
}
