package ViewHolder;

import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Caches one ticket row's views, including ticket and nextTicket labels.
 */
public class TicketAdapterViewHolder extends ViewHolder_2 {
    public RelativeLayout background;
    public TextView date, name, ticket, nextTicket;

}
