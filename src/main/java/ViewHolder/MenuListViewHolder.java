/*
 * Plain holder for a row's title text view and its LinearLayout background.
 */
package ViewHolder;

import android.widget.LinearLayout;
import android.widget.TextView;

public class MenuListViewHolder extends BaseViewHolder {
    public TextView title;
    public LinearLayout background;
}
