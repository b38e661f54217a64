/*
 * Plain holder for a row's background layout, its title, content and point_need text views, and
 * its image; every field starts null.
 */
package ViewHolder;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PointRedemptionAdapterViewHolder extends BaseViewHolder {
	public RelativeLayout background;
	public TextView title;
	public TextView content;
	public TextView point_need;
	public ImageView image;
}
