/*
 * Plain holder for a row's background layout and its date, name, ticket and nextTicket text views.
 */
package ViewHolder;

import android.widget.RelativeLayout;
import android.widget.TextView;

public class TicketAdapterViewHolder extends BaseViewHolder {
    public RelativeLayout background;
    public TextView date, name, ticket, nextTicket;

}
