/*
 * Lists queue tickets, each row showing the shop name, the date the ticket was taken, the ticket
 * value and a next-ticket line. setContentList stores the RemoteTicket list and its size and
 * triggers a redraw. getView reuses rows through a holder in the tag and fills them from the item
 * at that position.
 */
package Adapter;

import Abs.AbsBaseAdapter;

import Item.RemoteTicket;

import ViewHolder.TicketAdapterViewHolder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratanor.foodchain.R;
import com.dratanor.foodchain.manager.StevenImageLoader;

import java.util.ArrayList;

public class TicketRecordAdapter extends AbsBaseAdapter {

	
	TicketAdapterViewHolder holder;
	ArrayList<RemoteTicket> contentList;
	public TicketRecordAdapter(Context context) {
		super(context);
	}
	public TicketRecordAdapter(Context context,StevenImageLoader imageLoader) {
		super(context);
	}
	public void setContentList(ArrayList<RemoteTicket> contentList){
		this.contentList = contentList;
		adapterListCount = this.contentList.size();
		this.notifyDataSetChanged();
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
        
        if(convertView==null){
            vi = layoutInflater.inflate(R.layout.viewholder_ticket, null);
            holder =  new TicketAdapterViewHolder();
            holder.background=(RelativeLayout)vi.findViewById(R.id.rl_ticket_container);
            holder.name=(TextView)vi.findViewById(R.id.ticketAdapterViewHolderName);
            holder.date=(TextView)vi.findViewById(R.id.ticketAdapterViewHolderDate);
            holder.ticket=(TextView)vi.findViewById(R.id.ticketAdapterViewHolderTicket);
            holder.nextTicket=(TextView)vi.findViewById(R.id.ticketAdapterViewHolderNextTicket);
            vi.setTag(holder);
        }else{
        	holder=(TicketAdapterViewHolder)convertView.getTag();
        }
        holder.background.setBackgroundResource(position%2==0?R.color.foodchain_list_background1:R.color.foodchain_list_background2);
        holder.name.setText(contentList.get(position).shop_name);
        // Keeps the first ten characters of get_ticket_dt. A shorter string makes substring throw
        // StringIndexOutOfBoundsException, and a null one throws NullPointerException.
        holder.date.setText(contentList.get(position).get_ticket_dt.substring(0, 10));
        holder.ticket.setText(contentList.get(position).ticket);
        
        // When next_ticket holds the literal text null, last_ticket is shown after the label
        // instead. next_ticket itself must not be a Java null, or equals throws.
        holder.nextTicket.setText(context.getResources().getString(R.string.listview_next_ticket)+(contentList.get(position).next_ticket.equals("null")?contentList.get(position).last_ticket:contentList.get(position).next_ticket));
        return vi;
	}

}
