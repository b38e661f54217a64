/*
 * Plain holder for a row's sortKey, title and distance text views and its background layout.
 */
package ViewHolder;

import android.widget.RelativeLayout;
import android.widget.TextView;

public class SearchListViewHolder extends BaseViewHolder{
	public TextView sortKey;
	public TextView title;
	public TextView distance;
	public RelativeLayout background;
}
