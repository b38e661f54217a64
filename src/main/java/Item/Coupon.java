/*
 * Groups coupon entries under one label string. Each entry is parsed from a JSON object by
 * CouponChild.newInstance. Both constructors start with an empty list, so callers can append
 * entries straight away. The group and its entries both implement Serializable, so a whole group
 * can be serialized together.
 */
package Item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Coupon implements Serializable {
	public String item;
	public List<CouponChild> groupItemCollection;

	public Coupon() {
		groupItemCollection = new ArrayList<CouponChild>();
	}

	public Coupon(String s) {

		this.item = s;
		groupItemCollection = new ArrayList<CouponChild>();
	}

	public static class CouponChild implements Serializable {

		public String id;
		public String title;
		public String expire_date;
		public String valid_date;
		public String terms_n_conds;
		public String content;

		public String image;
		public String videoLink;
		/**
		 * Defaults to true, but newInstance always replaces it, so a parsed coupon that lacks the
		 * key ends up false.
		 */
		public boolean need_show_qrcode = true;

		public String shop_id;

		/**
		 * Private, so entries can only be created through newInstance.
		 */
		private CouponChild() {
		}

		/**
		 * Lists only the id, title and QR flag, not the dates or content.
		 */
		@Override
		public String toString() {
			return "CouponChild [id=" + id + ", title=" + title
					+ ", need_show_qrcode=" + need_show_qrcode + "]";
		}

		public static CouponChild newInstance(JSONObject json_data) {

			CouponChild couponChild = new CouponChild();

			// optString returns "" for a missing key, and the length check below relies on that.
			couponChild.id = json_data.optString("user_coupon_id");
			// fall back to "coupon_id" when "user_coupon_id" is empty
			if (couponChild.id.length() == 0) {
				couponChild.id = json_data.optString("coupon_id");
			}

			// shop_id is read from the "restaurant_id" key.
			couponChild.shop_id = json_data.optString("restaurant_id");
			couponChild.title = json_data.optString("title");
			couponChild.content = json_data.optString("content");
			couponChild.image = json_data.optString("image");
			couponChild.videoLink = json_data.optString("video");

			couponChild.terms_n_conds = json_data.optString("terms_n_conds");
			couponChild.valid_date = json_data.optString("valid_date");
			couponChild.expire_date = json_data.optString("expire_date");

			// True only when the value is 1 or the numeric string "1". A missing key, 0 or 2 gives
			// false.
			couponChild.need_show_qrcode = 1 == json_data
					.optInt("need_show_qrcode");

			return couponChild;

		}
	}
}
