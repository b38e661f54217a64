/*
 * Shows reservations as list rows with shop name, booking date and time, party size and a status
 * label. setContentList stores the list and its size and triggers a redraw. getView then builds or
 * reuses a row through a view holder kept in the row's tag, and fills it from the item at that
 * position.
 */
package Adapter;

import Abs.AbsBaseAdapter;

import Item.Reservation;

import ViewHolder.ReservationAdapterViewHolder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratanor.foodchain.R;
import com.dratanor.foodchain.manager.StevenImageLoader;

import java.util.ArrayList;

public class ReserveRecordAdapter extends AbsBaseAdapter {

	
	ReservationAdapterViewHolder holder;
	ArrayList<Reservation> contentList;
	public ReserveRecordAdapter(Context context) {
		super(context);
	}
	public ReserveRecordAdapter(Context context,StevenImageLoader imageLoader) {
		super(context);
	}
	/**
	 * The list must not be null, since its size is read at once. It is kept by reference, so later
	 * changes to it show only after another redraw.
	 */
	public void setContentList(ArrayList<Reservation> contentList){
		this.contentList = contentList;
		adapterListCount = this.contentList.size();
		this.notifyDataSetChanged();
		
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
        // A new row is inflated and its views are looked up once. A recycled row already carries
        // its holder in the tag, so the lookups are skipped.
        if(convertView==null){
            vi = layoutInflater.inflate(R.layout.viewholder_reservation, null);
            holder =  new ReservationAdapterViewHolder();
            holder.background=(RelativeLayout)vi.findViewById(R.id.rl_container);
            holder.name=(TextView)vi.findViewById(R.id.reserveAdapterViewHolderName);
            holder.datetime=(TextView)vi.findViewById(R.id.reserveAdapterViewHolderDate);
            holder.numberOfPpl=(TextView)vi.findViewById(R.id.reserveAdapterViewHolderNoOfPPL);
            holder.status=(TextView)vi.findViewById(R.id.reserveAdapterViewHolderStatus);
            
           
            vi.setTag(holder);
        }else{
        	holder=(ReservationAdapterViewHolder)convertView.getTag();
        }
        
        // Even positions get the first background colour and odd ones the second, so rows 0, 1 and
        // 2 use colours 1, 2 and 1.
        holder.background.setBackgroundResource(position%2==0?R.color.foodchain_list_background1:R.color.foodchain_list_background2);
        holder.name.setText(contentList.get(position).shop_name);
        holder.datetime.setText(contentList.get(position).booking_date+" "+contentList.get(position).booking_time);
        holder.numberOfPpl.setText(contentList.get(position).no_of_ppl+context.getResources().getString(R.string.person));
        // The status string must parse as an integer, or parseInt throws NumberFormatException.
        // Values other than 1, 2 and 3 leave the status text as it was before.
        switch(Integer.parseInt(contentList.get(position).reservation_status)){
        	case 1:
        		 holder.status.setText(context.getResources().getString(R.string.reserve_detail_status_1));
        	break;
        	case 2:
        		holder.status.setText(context.getResources().getString(R.string.reserve_detail_status_2));
        	break;
        	case 3:
        		holder.status.setText(context.getResources().getString(R.string.reserve_detail_status_3));
        	break;	
        }
        
        return vi;
	}

}
