/*
 * Plain holder for a row's background layout and its create_dt, name, point and item text views.
 */
package ViewHolder;

import android.widget.RelativeLayout;
import android.widget.TextView;

public class TransactionAdapterViewHolder extends BaseViewHolder {
    public RelativeLayout background;
    public TextView create_dt, name, point, item;
}
