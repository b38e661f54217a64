/*
 * Plain holder for a banner's id, name, disable and create dates, link URL and image.
 */
package Item;

public class Banner {
	public String id;
	public String name;
	public String disable_dt;
	public String create_dt;
	public String url;
	public String image;

}
