/*
 * Serializable news entry whose id, shop id, text, video and image fields are filled from a JSON
 * object by newInstance.
 */
package Item;

import java.io.Serializable;

import org.json.JSONObject;

public class News implements Serializable {

	public String id;
	public String restaurant_id;
	public String title;
	public String content;
	public String video;
	public String image;
	public String image_thumb;

	/**
	 * Each field comes from the key of the same name. optString turns missing keys into "", so no
	 * field is null after this call.
	 */
	public static News newInstance(JSONObject jItem) {
		News newsItem = new News();
		newsItem.id = jItem.optString("id");
		newsItem.restaurant_id = jItem.optString("restaurant_id");
		newsItem.title = jItem.optString("title");
		newsItem.content = jItem.optString("content");
		newsItem.video = jItem.optString("video");
		newsItem.image = jItem.optString("image");
		newsItem.image_thumb = jItem.optString("image_thumb");

		return newsItem;

	}

}
