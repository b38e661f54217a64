package ViewHolder;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Caches one menu row's views; its background is a LinearLayout.
 */
public class MenuListViewHolder extends ViewHolder_2 {
    public TextView title;
    public LinearLayout background;
}
