/*
 * Plain holder for a favorite entry that starts inactive, with a title, id, content and rank.
 */
package Item;

public class FavoriteList {
	public boolean isActive;
	public String title;
	public String id;
	public String content;
	public int rank;
	
	public FavoriteList(){
		isActive = false;
	}
}
