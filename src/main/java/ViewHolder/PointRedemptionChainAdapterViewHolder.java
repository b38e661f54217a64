/*
 * Plain holder for a row's title, content and point text views plus its background layout and
 * image.
 */
package ViewHolder;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PointRedemptionChainAdapterViewHolder extends BaseViewHolder{
	public TextView title;
	public TextView content;
	public TextView point;
	public RelativeLayout background;
	public ImageView image;
}
