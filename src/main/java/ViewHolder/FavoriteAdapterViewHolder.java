/*
 * Plain holder for a row's background layout and its title and address text views.
 */
package ViewHolder;

import android.widget.RelativeLayout;
import android.widget.TextView;

public class FavoriteAdapterViewHolder extends BaseViewHolder {
    public RelativeLayout background;
    public TextView title, address;
}
