/*
 * Plain holder for a row's date, title and content text views and its background layout.
 */
package ViewHolder;

import android.widget.RelativeLayout;
import android.widget.TextView;

public class TakeAwayRecordAdapterViewHolder extends BaseViewHolder {
	public TextView date;
	public TextView title;
	public TextView content;
	public RelativeLayout background;
}
