/*
 * Plain holder for a row's background layout and its datetime, name, numberOfPpl and status text
 * views.
 */
package ViewHolder;

import android.widget.RelativeLayout;
import android.widget.TextView;

public class ReservationAdapterViewHolder extends BaseViewHolder {
    public RelativeLayout background;
    public TextView datetime, name, numberOfPpl, status;
}
