/*
 * Plain holder for a row's background layout, its title, price and qty text views, and its add and
 * drop buttons.
 */
package ViewHolder;

import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TakeAwayAdapterViewHolder extends BaseViewHolder {
    public RelativeLayout background;
    public TextView title, price, qty;
    public Button add, drop;
}
