/*
 * Plain holder for one row's image, title and content text views and its background layout.
 */
package ViewHolder;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CouponAdapterViewHolder extends BaseViewHolder{
	public ImageView image;
	public TextView title;
	public TextView content;
	public RelativeLayout background;
}
