/*
 * Plain holder for one row's background layout plus its count and title text views.
 */
package ViewHolder;

import android.widget.RelativeLayout;
import android.widget.TextView;

public class CuisineCountAdapterViewHolder extends BaseViewHolder{
	public RelativeLayout background;
	public TextView count;
	public TextView title;
}
