/*
 * Holds the app's shared configuration and session state in static members: server addresses built
 * from getDbHost, key names for JSON fields and stored preferences, server script names, and
 * in-memory login data. Alongside these are helpers for screen scaling, location, connectivity,
 * locale, dialogs, version lookup, and preference reads and writes. Everything is static, so every
 * screen shares one copy. The image paths and serverLink are fixed once, when the class first
 * loads. The SMS and push listener slots each hold a single receiver, so registering a new one
 * replaces the old.
 */
package com.dratanor.foodchain.manager;

import Item.Banner;
import Item.HkPartTime;
import Item.TNC;
import Item.TakeAwayList;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.LatLng;
import com.dratanor.foodchain.LoginSelectEntryPage;
import com.dratanor.foodchain.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppManager {
	public static final int STANDARD_WIDTH = 720;
	public static final int STANDARD_HEIGHT = 1280;
	public static final String DB_PATH = "data/data/com.dratanor.foodchain/LocalDB.db";
	/**
	 * getDbHost runs during class initialization, before the devMode field below is initialized.
	 * Its default is false either way, so these paths use the non-dev host unless the
	 * foodchain.server property is already set at load time. Changing devMode later leaves them
	 * unchanged.
	 */
	public static final String NEWS_IMAGE_PATH = getDbHost() + "/newsImage/";
	public static final String SHOP_IMAGE_PATH = getDbHost() + "/shopImage/";
	public static final String COUPON_IMAGE_PATH = getDbHost() + "/couponImage/";
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * getDbHost reads this on every call and it can be switched at runtime. The constants computed
	 * above it already hold their values and do not follow it.
	 */
	public static boolean devMode=false;
	/**
	 * Like the image paths, this is built once at class load. Later changes to devMode or the
	 * system property affect only fresh getDbHost calls, not this constant.
	 */
	public static final String serverLink = getDbHost()+"/api/interface.php"; 
	
	/**
	 * Digits only, at least one. With String.matches the whole input must fit, so "852 1234" fails
	 * on the space and an empty string fails because of the plus quantifier.
	 */
	public static final String PHONE_REGEX = "[0-9]+";
	public static final String EMAIL_REGEX = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";
	/**
	 * Public and non-final, so any caller can replace these values at runtime.
	 */
	public static String serverUserName = "YOUR_SERVER_USERNAME";
	public static String serverPassword = "YOUR_SERVER_PASSWORD";

	/**
	 * Separate from lastKnownLocation; getMyLocation does not read this one.
	 */
	public static final LatLng defaultLatLng = new LatLng(22.2792, 114.182);
	
	/**
	 * Shared mutable lists. Nothing in this class fills or clears them, so their contents persist
	 * across screens until a caller resets them.
	 */
	public static ArrayList<TakeAwayList> tempTakeAwayFoodList = new ArrayList<TakeAwayList>();
	public static ArrayList<TakeAwayList> tempTakeAwayDrinkList = new ArrayList<TakeAwayList>();
	
	/**
	 * getMyLocation returns this when no provider has a cached fix. getMyLocation never writes it,
	 * so it keeps this value unless a caller assigns a new one.
	 */
	public static LatLng lastKnownLocation = new LatLng(22.2849494,114.1792919);//default user location
	
	public static String searchCuisine = "";
	public static String userRecordAction = "";
	/**
	 * Created eagerly, so readers see an empty object or list rather than null unless someone
	 * assigns null.
	 */
	public static TNC tnc = new TNC();
	public static ArrayList<Banner> bannerList = new ArrayList<Banner>();
	
	/**
	 * These formatters take the default locale current at class load. Later calls to changeLang do
	 * not alter the locale of these existing instances.
	 */
	public static final SimpleDateFormat dateSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * 12-hour clock with the AM/PM marker and no space, so 13:05 formats as 1:05PM in an English
	 * locale.
	 */
	public static final SimpleDateFormat timeSimpleDateFormat = new SimpleDateFormat("h:mmaa");
	/**
	 * 24-hour fields, so 1:05:09 in the afternoon appears as 13:05:09 after the date and a space.
	 */
	public static final SimpleDateFormat dateTimeSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Starts at 1 by 1, so scaled sizes equal their base values until getScreenScale replaces this
	 * instance.
	 */
	public static ScreenScale screenScale = new ScreenScale();
	
	/**
	 * Starts null and no method in this class assigns it, so callers must check it before use.
	 */
	public static AES aes=null; 
	
	
	/**
	 * The foodchain.server setting when it is given, so the app can be pointed at another server.
	 */
	public static String getDbHost(){
		// Checked first, so a property set before this class loads also redirects the image paths
		// and serverLink. If it is set later, only direct getDbHost callers see it.
		String server = System.getProperty("foodchain.server");
		if(server != null) return server;
		// Reached only when the property is absent; devMode then chooses between the two built-in
		// hosts.
		if(devMode) return "http://staging.dining.example";
		else return "http://api.dining.example";
	}
	
	/**
	 * String keys grouped by purpose. Lookups use the values, not the constant names, so renaming
	 * a constant is harmless. Changing a string breaks every read of data stored or received under
	 * the old one.
	 */
	public static final class KEY{
		/**
		 * The stored string is spelled differently from the constant name. Keep the value as it
		 * is, or entries already written under it will no longer be found.
		 */
		public static final String TICKET_REFRESH_TIME = "TICKET_REFLESH_TIME";
		
		public static final class getPointRecord{
			public static final String name = "name";
			/**
			 * Reads the coupon_name field even though the constant is called item.
			 */
			public static final String item = "coupon_name";
			public static final String create_dt = "create_dt";
			public static final String point = "point";
		}
		
		public static final class MEMBER{
			/**
			 * NAME resolves to MEMBER_NAME, not NAME, so that is the key actually stored.
			 */
			public static final String IS_LOGIN = "IS_LOGIN";
			
			public static final String LOGINID = "LOGINID";
			public static final String TOKEN = "TOKEN";
			public static final String NAME = "MEMBER_NAME";
			public static final String EMAIL = "EMAIL";
			
			public static final String HIDDENMGM = "HIDDENMGM";
			public static final String MGM_INVITATION_CODE = "MGM_INVITATION_CODE";
			public static final String UOK = "UOK";
			public static final String HKPARTTIME = "HKPARTTIME";
		}
		
		public static final class TAKEAWAY_ADDRESS{
			public static final String ADDRESS = "ADDRESS";
		}
		
		public static final class SETTING{
			public static final String LANG = "LANG";
			public static final String TUTOR_PRE_MAIN = "TUTOR_PRE_MAIN";
			/**
			 * As with TICKET_REFRESH_TIME, the value's spelling differs from the constant name,
			 * and existing entries depend on the value.
			 */
			public static final String TUTOR_REFRESH = "TUTOR_REFLESH";
			public static final String TUTOR_UOK_INVITE = "TUTOR_UOK_INVITE";
			
			public static final String DB_VERSION = "DB_VERSION";
		}
		
		public static final class ID {
			public static final String transaction_id = "transaction_id";
			public static final String coupon_user_id = "coupon_user_id";
			public static final String news_id = "news_id";
		}
		public static final class menuItem{
			public static final String id = "id";
			public static final String content = "content";
			public static final String imageName = "image";
			public static final String image_thumb = "image_thumb";
			public static final String video = "video";
			public static final String title = "title";
		}
		
		public static final class getRemoteTicket{
			public static final String remote_ticket_user_id = "remote_ticket_user_id";
			public static final String ticket = "ticket";
			public static final String get_ticket_dt = "get_ticket_dt";
			public static final String no_of_ppl = "no_of_ppl";
			public static final String contact = "contact";
			public static final String contact_person = "contact_person";
			public static final String range_name = "range_name";
			public static final String section_name = "section_name";
			public static final String section_start = "section_start";
			public static final String section_end = "section_end";
			/**
			 * The value has no underscore between check and in, unlike the constant name; the same
			 * holds in checkRemoteAvailable.
			 */
			public static final String current_check_in_ticket = "current_checkin_ticket";
			public static final String last_ticket = "last_ticket";
			public static final String next_ticket = "next_ticket";
			
			public static final String server_dt = "server_dt";
		}
		
		public static final class doLogin{
			public static final String token = "token";
			public static final String email = "email";
			public static final String card_no = "card_no";
			public static final String name = "name";
			public static final String mobile = "mobile";
			public static final String point = "point";
			public static final String firstlogin = "firstlogin";
		}
		
		public static final class doReservation{
			public static final String reservation_user_record_id = "reservation_user_record_id";
			public static final String submit_dt = "submit_dt";
			public static final String no_of_ppl = "no_of_ppl";
			public static final String booking_date = "booking_date";
			public static final String booking_time = "booking_time";
			public static final String contact = "contact";
			public static final String contact_person = "contact_person";
			public static final String reject_dt = "reject_dt";
			public static final String reservation_status = "reservation_status";
			public static final String server_dt = "server_dt";
			public static final String accept_dt = "accept_dt";
			public static final String restaurant_id = "restaurant_id";
			public static final String shop_detail = "shop_detail";
		}
		
		public static final class checkRemoteAvailable{
			public static final String range_name = "range_name";
			public static final String section_name = "section_name";
			public static final String section_start = "section_start";
			public static final String section_end = "section_end";
			public static final String ticket_status = "ticket_status";
			public static final String current_check_in_ticket = "current_checkin_ticket";
			public static final String last_ticket = "last_ticket";
			public static final String next_ticket = "next_ticket";
			public static final String need_contact = "need_contact";
			public static final String max_reserve = "max_reserve";
			public static final String quick_key = "quick_key";
		}
		
		public static final class checkReservationAvailable{
			public static final String max_reserve = "max_reserve";
			public static final String restaurant_id = "restaurant_id";
			public static final String day_prior = "day_prior";
			public static final String start_time = "start_time";
			public static final String end_time = "end_time";
		}
		
		public static final class get_shop_location_dratanor{
			/**
			 * shop_location_id and restaurant_id both resolve to restaurant_id, so reading either
			 * returns the same field.
			 */
			public static final String shop_location_id = "restaurant_id";
			public static final String shop_name = "shop_name";
			public static final String shop_name_eng = "shop_name_eng";
			public static final String restaurant_id = "restaurant_id";
			public static final String shop_address = "shop_address";
			public static final String shop_address_eng = "shop_address_eng";
			public static final String shop_description = "shop_description";
			public static final String shop_description_eng = "shop_description_eng";
			public static final String shop_description_cht = "shop_description_cht";
			public static final String shop_contact = "shop_contact";
			public static final String shop_open = "shop_open";
			public static final String shop_seat = "shop_seat";
			
			public static final String shop_price = "shop_price";
			public static final String shop_food = "shop_food";
			public static final String name_cht = "name_cht";
			public static final String image = "image";
			public static final String cuisine_id = "cuisine_id";
			public static final String cuisine_secondary = "cuisine_secondary";
			
			public static final String have_luckydraw = "have_luckydraw";
			public static final String have_coupon = "have_coupon";
			
			public static final String latitude = "latitude";
			public static final String longitude = "longitude";
			public static final String distance = "distance";
			
			public static final String can_reservation = "can_reservation";
			public static final String can_takeaway = "can_takeaway";
			public static final String can_remote_ticket = "can_remote_ticket";
			public static final String can_earn_point = "can_earn_point";
			
			public static final String rank = "rank";
		}
		
		/**
		 * Shares the shop fields of get_shop_location_dratanor and adds coupon fields. The coupon
		 * key here is coupon_id, while getLuckyDrawCoupon and getMyCoupon use user_coupon_id.
		 */
		public static final class getDiscountChain{
			public static final String restaurant_id = "restaurant_id";

			public static final String title = "title";
			public static final String terms_n_conds = "terms_n_conds";
			public static final String valid_date = "valid_date";
			public static final String expire_date = "expire_date";
			public static final String image = "image";
			public static final String image_thumb = "image_thumb";
			public static final String video = "video";
			public static final String content = "content";
			public static final String coupon_id = "coupon_id";
			public static final String need_show_qrcode = "need_show_qrcode";
			
			public static final String shop_name = "shop_name";
			public static final String shop_address = "shop_address";
			public static final String shop_description_cht = "shop_description_cht";
			public static final String shop_description = "shop_description";
			public static final String shop_contact = "shop_contact";
			public static final String shop_open = "shop_open";
			public static final String shop_seat = "shop_seat";
			
			public static final String cuisine_id = "cuisine_id";
			public static final String cuisine_secondary = "cuisine_secondary";
			public static final String have_coupon = "have_coupon";
			public static final String have_luckydraw = "have_luckydraw";
			public static final String latitude = "latitude";
			public static final String longitude = "longitude";
			public static final String distance = "distance";
			
			public static final String name_cht = "name_cht";
			public static final String rank = "rank";
		}
		
		public static final class getLuckyDrawCoupon{
			
			public static final String restaurant_id = "restaurant_id";

			public static final String title = "title";
			public static final String terms_n_conds = "terms_n_conds";
			public static final String valid_date = "valid_date";
			/**
			 * Lucky-draw entries use expire_time and valid_time, where the other coupon groups use
			 * expire_date.
			 */
			public static final String expire_time = "expire_time";
			public static final String image = "image";
			public static final String image_thumb = "image_thumb";
			public static final String video = "video";
			public static final String content = "content";
			public static final String user_coupon_id = "user_coupon_id";
			public static final String valid_time = "valid_time";
			public static final String need_show_qrcode = "need_show_qrcode";
			
			public static final String shop_name = "shop_name";
			public static final String shop_address = "shop_address";
			public static final String shop_description_cht = "shop_description_cht";
			public static final String shop_description = "shop_description";
			public static final String shop_contact = "shop_contact";
			public static final String shop_open = "shop_open";
			public static final String shop_seat = "shop_seat";
			
			public static final String cuisine_id = "cuisine_id";
			public static final String cuisine_secondary = "cuisine_secondary";
			public static final String have_coupon = "have_coupon";
			public static final String have_luckydraw = "have_luckydraw";
			public static final String latitude = "latitude";
			public static final String longitude = "longitude";
			public static final String distance = "distance";
			
			public static final String name_cht = "name_cht";
			public static final String rank = "rank";
		}
		
		public static final class getMyCoupon{
			
			public static final String restaurant_id = "restaurant_id";

			public static final String title = "title";
			public static final String terms_n_conds = "terms_n_conds";
			public static final String valid_date = "valid_date";
			public static final String expire_date = "expire_date";
			public static final String image = "image";
			public static final String image_thumb = "image_thumb";
			public static final String video = "video";
			public static final String content = "content";
			public static final String user_coupon_id = "user_coupon_id";
			public static final String need_show_qrcode = "need_show_qrcode";
			
			public static final String shop_name = "shop_name";
			public static final String shop_address = "shop_address";
			public static final String shop_description_cht = "shop_description_cht";
			public static final String shop_description = "shop_description";
			public static final String shop_contact = "shop_contact";
			public static final String shop_open = "shop_open";
			public static final String shop_seat = "shop_seat";
			
			public static final String cuisine_id = "cuisine_id";
			public static final String cuisine_secondary = "cuisine_secondary";
			public static final String have_coupon = "have_coupon";
			public static final String have_luckydraw = "have_luckydraw";
			public static final String latitude = "latitude";
			public static final String longitude = "longitude";
			public static final String distance = "distance";
			
			public static final String name_cht = "name_cht";
			public static final String rank = "rank";
		}
		
		/**
		 * Mixes service type names, terms-and-conditions identifiers and update-check response
		 * fields in one class. termsID reads the field tcid.
		 */
		public static final class TC{
			//type list
			public static final String service_Qolala = "qolala";
			public static final String service_dct = "dct";
			
			
			public static final String TC_Qolala = "qolala_tc";
			public static final String TC_dreamComeTrue = "dct_tc";
			public static final String TC_product = "product_tc";
			public static final String TC_member = "member_tc";
			
			
			
			public static final String result_update = "result_update";
			public static final String must_update = "must_update";
			public static final String alert_msg = "alert_msg";
			public static final String link = "link";
			public static final String termsID = "tcid";
			
			public static final String qolalareg ="qolalareg";
		}
	}

	/**
	 * Constant names do not always match their values: doRegistration and doActivation end in 2,
	 * and get_shop_location_dratanor becomes get_shop_location_dratanor2.php. Callers should use
	 * the constant rather than build the name themselves.
	 */
	public static final class API{
		public static final String get_shop_location_dratanor = "get_shop_location_dratanor2.php";
		
		public static final String getMyCoupon = "getMyCoupon.php";
		public static final String useCoupon = "useCoupon.php";
		
		public static final String downloadCoupon = "downloadCoupon.php";
		public static final String getDiscountById = "getDiscountById.php";
		public static final String getDiscountByQRcode = "getDiscountByQRcode.php";
		public static final String getDiscountChain = "getDiscountChain.php";
		public static final String getRedemptionChain = "getRedemptionChain.php";
		public static final String getPointRecord = "getPointRecord.php";
		public static final String getEarnPointRedemption = "getEarnPointRedemption.php";
		public static final String getEarnPointRedemptionCenter = "getEarnPointRedemptionCenter.php";
		public static final String getSingleNews = "getSingleNews.php";

		public static final String getLuckyDrawCoupon = "getLuckyDrawCoupon.php";
		public static final String downloadLuckyDrawCoupon = "downloadLuckyDrawCoupon.php";
		
		public static final String updateFavorite = "updateFavorite.php";
		
		
		public static final String doLogin = "doLogin.php";
		public static final String fbLogin = "fbLogin.php";
		public static final String doRegistration = "doRegistration2.php";
		public static final String doActivation = "doActivation2.php";
		
		public static final String changePassword = "changePassword.php";
		public static final String forgotpassword = "forgotpassword.php";
		
		
		//取號
		public static final String getRemoteTicket = "getRemoteTicket.php";
		public static final String checkRemoteAvailable = "checkRemoteAvailable.php";
		public static final String updateUserTicket = "updateUserTicket.php";//取消號碼
		
		
		//訂位
		public static final String doReservation = "doReservation.php";
		public static final String checkReservationAvailable = "checkReservationAvailable.php";
		public static final String requestResendSMS = "requestResendSMS.php";
		
		//外賣自取
		public static final String getTakeawayItem = "getTakeawayItem.php";
		public static final String makeTakeAwayOrder = "makeTakeAwayOrder.php";
		public static final String getTakeawayRecord = "getTakeawayRecord.php";
		
		
		public static final String get_shop_by_cuisine = "get_shop_by_cuisine.php";
		public static final String get_news_dratanor = "get_news_dratanor.php";
		
		//app checking
		public static final String appChecking = "appChecking.php";
		
		public static final String userRecord = "userRecord.php";
		
		public static final String memberRedeemCoupon="memberRedeemCoupon.php";
		
		//rating
		public static final String doRating = "doRating.php";
		public static final String getRatingRecord = "getRatingRecord.php";
		
		//update email
		public static final String updateEmail = "updateEmail.php";
		public static final String getInvitationCode = "getInvitationCode.php";
		
		public static final String doLoginByToken = "doLoginByToken.php";
		
		public static final String getLuckyDrawStatus = "getLuckyDrawStatus.php";
		
		
	}
	
	/**
	 * File names passed as stringFolder or folderString to the preference helpers below. Each
	 * names a separate private preferences file, so a key written under one folder is not visible
	 * under another. ID carries no prefix. REFRESH_TIME's value is spelled differently from its
	 * name, which matters the same way as in KEY.
	 */
	public static final class Prefs_Folder{
		public static final String MEMBER = "dratanor.foodchain.prefs_member";
		public static final String SETTING = "dratanor.foodchain.setting";
		public static final String TAKEAWAY_ADDRESS = "dratanor.foodchain.takeaway_address";
		public static final String ID = "ID";
		public static final String REFRESH_TIME = "dratanor.foodchain.refleshtime";
	}
	
	/**
	 * Per-axis ratios of the real screen to the 720 by 1280 reference. Sizes designed at the
	 * reference can be multiplied by width or height.
	 */
	public static class ScreenScale {
		public double width = 1;
		public double height = 1;
		/**
		 * Product of both ratios, for values that scale in two dimensions. At 1080 by 1920 each
		 * ratio is 1.5 and this returns 2.25.
		 */
		public double getAreaScale(){
			return width*height;
		}
	}
	
	public interface ReceiveSmsListener {
        public abstract void onReceive(String message);
    }
	
	/**
	 * Unlike the SMS listener, this one returns a boolean, which noticeReceiveMessagePush hands
	 * back to its caller.
	 */
	public interface ReceiveMessagePushListener {
        public abstract boolean onReceive(String message);
    }

	/**
	 * Returns true when superset.contains accepts every element of subset, and false at the first
	 * miss. An empty subset gives true. Each element costs one contains call, so a hashed superset
	 * is faster than a list.
	 */
	public static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Measures act's default display and divides by 720 and 1280. 1080 by 1920 pixels gives 1.5 on
	 * each axis and 540 by 960 gives 0.75. A screen with another aspect ratio gets unequal values.
	 */
	public static ScreenScale getScreenScale(Activity act){
		ScreenScale screenScale = new ScreenScale();
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels; 
		int width = displaymetrics.widthPixels;
		screenScale.width = width*1.0/STANDARD_WIDTH;
		screenScale.height = height*1.0/STANDARD_HEIGHT;
		
		// Also writes the shared field, so code reading AppManager.screenScale sees the new ratios
		// after this call.
		AppManager.screenScale = screenScale;
		return screenScale;
	}
	
	/**
	 * Reads the comma-separated list of allowed location providers. "gps,network" gives true,
	 * "gps" alone gives false, and a null or empty setting gives false.
	 */
	public static boolean isWifiLocationEnabled(Context context){
		String locationProviders = Settings.Secure.
				getString(context.getContentResolver(), 
						Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (!TextUtils.isEmpty(locationProviders)) {   
		   for (String str : TextUtils.split(locationProviders, ",")) {   
		       if ("network".equals(str)) {   
		           return true;  
		       }   
		   }   
		   return false;   
		}    
		return false; 
	}

	public static void setAPItarget(String lang){
	}

	/**
	 * Sets the process-wide default Locale and updates the resources of context. The fresh
	 * Configuration carries only the locale, so other fields of the current configuration are not
	 * copied into it. Text already shown on screen is not refreshed by this call.
	 */
	public static void changeLang(Context context, String lang) {
	    Locale locale = new Locale(lang);
	    Locale.setDefault(locale);
	    Configuration config = new Configuration();
	    config.locale = locale;
	    context.getResources().updateConfiguration(config,
	            context.getResources().getDisplayMetrics());
	}

	/**
	 * Straight-line distance in raw coordinate degrees, treating latitude and longitude as flat
	 * axes. The result is not in metres or kilometres. Example: (0,0) to (3,4) gives sqrt(9 + 16)
	 * = 5.
	 */
	public static double calculateDistance(double lat_a, double lng_a, double lat_b, double lng_b) {
		return Math.abs(Math.sqrt(Math.pow((lat_a - lat_b), 2)+Math.pow((lng_a - lng_b), 2)));
	}
	
	/**
	 * Returns true as soon as any network the system lists is CONNECTED. States such as
	 * CONNECTING, a null service or a null array all lead to false.
	 */
	public static boolean checkNetwork(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		if(cm != null){
	        NetworkInfo[] allNetInfo = cm.getAllNetworkInfo();  
	        if(allNetInfo != null){  
	            for(int i=0; i<allNetInfo.length; i++){  
	                if(allNetInfo[i].getState() == NetworkInfo.State.CONNECTED){  
	                    return true;  
	                }  
	            }  
	        }
		}
        return false;  
	}

	/**
	 * Confirm opens LoginSelectEntryPage. Back has no listener, so it only dismisses the dialog.
	 * The dialog is cancelable and cancels on outside touch, so the back key or a tap outside also
	 * closes it. context must be able to host a dialog, which on Android generally means an
	 * Activity.
	 */
	public static void showNeedLoginDialog(final Context context) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		Dialog d = alertDialog
				.setTitle(context.getString(R.string.login_or_register))
				.setCancelable(true)
				.setMessage(context.getString(R.string.please_login_or_register_first))
				.setPositiveButton(context.getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// No new-task flag is added, so this start also relies on context
								// being an Activity.
								context.startActivity(new Intent(context,
										LoginSelectEntryPage.class));
							}
						})
				.setNegativeButton(context.getString(R.string.back), null).show();
		d.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Returns versionName of the app's own installed package. Callers must still handle the
	 * checked NameNotFoundException.
	 */
	public static String getAppsVersion(Context context) throws android.content.pm.PackageManager.NameNotFoundException {

        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        
        return pInfo.versionName;
    }
	
	/**
	 * Same lookup as getAppsVersion, but returns the integer versionCode.
	 */
	public static int getAppsVersionCode(Context context) throws android.content.pm.PackageManager.NameNotFoundException {

        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        
        return pInfo.versionCode;
    }
	
	/**
	 * Opens the named private preferences file on each call. A missing key returns 0, so a stored
	 * 0 and an absent key look the same.
	 */
	public static int getPrefInt(Context context, String stringFolder, String keyString)
	{
		SharedPreferences settings = context.getSharedPreferences(stringFolder,
				Context.MODE_PRIVATE);
		return settings.getInt(keyString, 0);
	}
	
	public static String getPrefString(Context context, String stringFolder,
			String keyString, String defaultString) {
		SharedPreferences settings = context.getSharedPreferences(stringFolder,
				Context.MODE_PRIVATE);
		return settings.getString(keyString, defaultString);
	}
	
	/**
	 * Same as the four-argument form with an empty string as the default, so absence and a stored
	 * empty string cannot be told apart.
	 */
	public static String getPrefString(Context context, String stringFolder,
			String keyString) {
		SharedPreferences settings = context.getSharedPreferences(stringFolder,
				Context.MODE_PRIVATE);
		return settings.getString(keyString, "");
	}
	
	/**
	 * Nothing is written until the caller commits or applies the returned editor.
	 */
	public static SharedPreferences.Editor getSharedPreferencesEditor(Context context,
			String stringFolder) {
		SharedPreferences settings = context.getSharedPreferences(stringFolder,
				Context.MODE_PRIVATE);
		return settings.edit();
	}

	/**
	 * commit writes synchronously; its boolean result is discarded here.
	 */
	public static void removeFromPref(Context context, String folderString,
			String keyString) {
		getSharedPreferencesEditor(context, folderString).remove(keyString)
				.commit();
	}
	
	/**
	 * The value comes before the key in the parameter list, the reverse of
	 * SharedPreferences.Editor.putInt.
	 */
	public static void putIntToPref(Context context, String folderString,
			int value, String keyString) {
		getSharedPreferencesEditor(context, folderString)
				.putInt(keyString, value).commit();
		
	}
	
	public static void putStringToPref(Context context, String folderString,
			String value, String keyString) {
		getSharedPreferencesEditor(context, folderString)
				.putString(keyString, value).commit();
	}
	
	/**
	 * Copies one field: with keyString "token" it stores value's "token" entry under "token". If
	 * the field is missing, getString throws JSONException before anything is written. Non-string
	 * values are converted to text by getString.
	 */
	public static void putStringToPref(Context context, String folderString,
			JSONObject value, String keyString) throws JSONException {
		getSharedPreferencesEditor(context, folderString)
				.putString(keyString, value.getString(keyString)).commit();
	}
	
	/**
	 * Keeps at most one decimal place. 3.14159 formats as "3.1" and parses back to 3.1, and 2.0
	 * formats as "2" and parses to 2.0. DecimalFormat rounds half-even by default, so 0.25 becomes
	 * 0.2.
	 */
	public static double roundDecimals(double d) {
	    DecimalFormat twoDForm = new DecimalFormat("#.#");
	    return Double.valueOf(twoDForm.format(d));
	}
	
	/**
	 * Linear scan of installed applications for an exact package name match. Returns false when
	 * nothing matches.
	 */
	public static boolean isPackageExisted(Context context, String targetPackage){
		PackageManager pm = context.getPackageManager();
	    List<ApplicationInfo> packages = pm.getInstalledApplications(0);
	    for (ApplicationInfo packageInfo : packages) {
	        if(packageInfo.packageName.equals(targetPackage)){
	        	return true;
	        }
	    }
		return false;
	}
	
	/**
	 * Asks each enabled provider for its cached fix and stops at the first non-null one; no new
	 * fix is requested. If none has a fix, the shared lastKnownLocation is returned as is.
	 */
	public static LatLng getMyLocation(Context context){
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locationManager.getProviders(true);
		Location l = null;
		// Walks the provider list from the end, so later providers in the list take precedence
		// over earlier ones.
		for (int i=providers.size()-1; i>=0; i--) {
			l = locationManager.getLastKnownLocation(providers.get(i));
			if (l != null) break;
		}
		if(l != null){
			return new LatLng(l.getLatitude(), l.getLongitude());
		}else{
			return lastKnownLocation;
		}
	}
	
	/**
	 * Single listener slot: setting a new listener replaces the old, and setting null stops
	 * delivery. With no listener, noticeReceiveSms drops the message.
	 */
	private static ReceiveSmsListener receiveSmsListener;
	public static void noticeReceiveSms(String message){
		if(receiveSmsListener != null){
			receiveSmsListener.onReceive(message);
		}
	}
	public static void setReceiveSmsListener(ReceiveSmsListener listener){
		receiveSmsListener = listener;
	}
	
	/**
	 * The session values below live only in static memory and return to these defaults when the
	 * process restarts. Nothing in this class writes them to preferences.
	 */
	private static boolean isLogin = false;
	public static void setLogin(boolean isLogin) {
		AppManager.isLogin = isLogin;
	}
	public static boolean isLogin() {
		return isLogin;
	}
	
	private static String loginID="";
	// IDs longer than 8 characters are reported as empty
	public static String getLoginID() {
		if(loginID.length()>8) return "";
		else
		return loginID;
	}
	/**
	 * Stores the value unchanged; only the getter applies the length limit. A 9-character ID is
	 * kept but read back as empty.
	 */
	public static void setLoginID(String loginID) {
		AppManager.loginID = loginID;
	}
	
	private static String password="";
	public static String getPassword() {
		return password;
	}
	public static void setPassword(String password) {
		AppManager.password = password;
	}
	
	private static String name = "";
	public static String getName() {
		return name;
	}
	public static void setName(String name) {
		AppManager.name = name;
	}
	
	private static String email = "";
	public static String getEmail() {
		return email;
	}
	public static void setEmail(String email) {
		AppManager.email = email;
	}
	
	/**
	 * These three ids stay 0 until their setters run, so 0 also means never set.
	 */
	private static int transaction_id = 0;
	public static int getTransaction_id() {
		return transaction_id;
	}

	public static void setTransaction_id(int transaction_id) {
		AppManager.transaction_id = transaction_id;
	}
	
	private static int coupon_user_id = 0;
	public static int getCoupon_user_id() {
		return coupon_user_id;
	}

	public static void setCoupon_user_id(int coupon_user_id) {
		AppManager.coupon_user_id = coupon_user_id;
	}
	
	private static int news_id = 0;
	public static int getNews_id() {
		return news_id;
	}

	public static void setNews_id(int news_id) {
		AppManager.news_id = news_id;
	}
	
	/**
	 * Starts true, so isHiddenMGM reports hidden until setHiddenMGM(false) is called.
	 */
	private static boolean isHiddenMGM = true;
	public static boolean isHiddenMGM() {
		return isHiddenMGM;
	}

	public static void setHiddenMGM(boolean isHiddenMGM) {
		AppManager.isHiddenMGM = isHiddenMGM;
	}
	
	public static boolean isFacebookLogin = false;

	/**
	 * Null until setHkPartTime runs, so callers must check before use.
	 */
	private static HkPartTime hkPartTime;
	public static HkPartTime getHkPartTime() {
		return hkPartTime;
	}

	public static void setHkPartTime(HkPartTime hkPartTime) {
		AppManager.hkPartTime = hkPartTime;
	}
	
	private static String mgm_invitation_code = "";
	/**
	 * Starts false until setHasUOK(true) is called.
	 */
	private static boolean hasUOK = false;
	public static boolean hasUOK() {
		return hasUOK;
	}

	public static void setHasUOK(boolean hasUOK) {
		AppManager.hasUOK = hasUOK;
	}

	public static String getMgm_invitation_code() {
		return mgm_invitation_code;
	}

	public static void setMgm_invitation_code(String mgm_invitation_code) {
		AppManager.mgm_invitation_code = mgm_invitation_code;
	}
	
	private static ReceiveMessagePushListener receiveMessagePushListener;
	/**
	 * Returns the listener's answer, or false when none is registered. A false result therefore
	 * does not show whether a listener exists; getReceiveMessagePushListener answers that.
	 */
	public static boolean noticeReceiveMessagePush(String pushType){
		if(receiveMessagePushListener != null){
			return receiveMessagePushListener.onReceive(pushType);
		}
		return false;
	}
	public static void setReceiveMessagePushListener(ReceiveMessagePushListener listener){
		receiveMessagePushListener = listener;
	}
	public static ReceiveMessagePushListener getReceiveMessagePushListener() {
		return receiveMessagePushListener;
	}
	
}
