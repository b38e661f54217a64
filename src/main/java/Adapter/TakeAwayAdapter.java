/*
 * Shows a takeaway menu in which each row has a food name, a price and a quantity with add and
 * drop buttons. Quantities live in each TakeAwayList item's orderQty and stay between 0 and 20.
 * getView hides drop at 0 and add at 20, and the click listeners change the count by one and write
 * it back into the list, which getContentList hands back to the caller.
 */
package Adapter;

import Abs.AbsBaseAdapter;

import Item.TakeAwayList;

import ViewHolder.TakeAwayAdapterViewHolder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratanor.foodchain.R;
import com.dratanor.foodchain.manager.StevenImageLoader;

import java.util.ArrayList;

public class TakeAwayAdapter extends AbsBaseAdapter {

	private TakeAwayAdapterViewHolder holder;
	private ArrayList<TakeAwayList> contentList;
	public TakeAwayAdapter(Context context) {
		super(context);
	}
	public TakeAwayAdapter(Context context,StevenImageLoader imageLoader) {
		super(context);
	}
	public void setContentList(ArrayList<TakeAwayList> contentList){
		this.contentList = contentList;
		adapterListCount = this.contentList.size();
		this.notifyDataSetChanged();
		
	}
	/**
	 * Returns the same list passed to setContentList, including the quantities the buttons have
	 * changed.
	 */
	public ArrayList<TakeAwayList> getContentList(){
		return this.contentList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;

        if(convertView==null){
            vi = layoutInflater.inflate(R.layout.viewholder_takeaway, null);
            holder =  new TakeAwayAdapterViewHolder();
            holder.background=(RelativeLayout)vi.findViewById(R.id.rl_container);
            holder.title=(TextView)vi.findViewById(R.id.takeawayAdapterViewHolderTitle);
            holder.price=(TextView)vi.findViewById(R.id.takeawayAdapterViewHolderPrice);
            holder.add=(Button)vi.findViewById(R.id.takeawayAdapterViewHolder_addqty);
            holder.qty=(TextView)vi.findViewById(R.id.takeawayAdapterViewHolder_qty);
            holder.drop=(Button)vi.findViewById(R.id.takeawayAdapterViewHolder_dropqty);
            vi.setTag(holder);
        }else{
        	holder=(TakeAwayAdapterViewHolder)convertView.getTag();
        }
        
        holder.background.setBackgroundResource(position%2==0?R.color.foodchain_list_background1:R.color.foodchain_list_background2);
        holder.title.setText(contentList.get(position).foodName);
        holder.price.setText("$"+contentList.get(position).foodPrice);
        holder.qty.setText(contentList.get(position).orderQty+"");
    
        // the buttons carry their row's holder so the click listeners can update it
        holder.add.setTag(holder);
        holder.drop.setTag(holder);
        
  		// Button visibility is worked out again on every bind, because a recycled row may still
  		// show the buttons of another item.
  		if(contentList.get(position).orderQty<=0){
  			holder.drop.setVisibility(View.INVISIBLE);
  		}else{
  			holder.drop.setVisibility(View.VISIBLE);
  		}
  	
  		if(contentList.get(position).orderQty>= 20){
  			holder.add.setVisibility(View.INVISIBLE);
  		}else{
  			holder.add.setVisibility(View.VISIBLE);
  		}
        
        // A new listener is set on each bind and captures the final position, so a recycled button
        // acts on the item now shown. The quantity check reads the adapter's holder field, which
        // points at the row bound most recently. The updates go to the holder taken from the
        // clicked button's tag.
        holder.add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TakeAwayAdapterViewHolder thisHolder=(TakeAwayAdapterViewHolder)v.getTag();
				if(holder.qty.getText().toString().length()>0){
					thisHolder.qty.setText((contentList.get(position).orderQty+1)+"");
					// For example, an orderQty of 5 becomes 6 in the view and in the item. At 19
					// it becomes 20 and the add button is hidden.
					int currentQty=contentList.get(position).orderQty;
					if(currentQty<=20){
						thisHolder.qty.setText((++currentQty)+"");
					}else{
						thisHolder.add.setVisibility(View.INVISIBLE);
					}
					if(currentQty>0){
						thisHolder.drop.setVisibility(View.VISIBLE);
					}
					if(currentQty>=20){
						thisHolder.add.setVisibility(View.INVISIBLE);
					}
					// Writing orderQty back into the item keeps the count when the row is redrawn
					// or recycled.
					TakeAwayList item=contentList.get(position);
					item.orderQty=currentQty;
					contentList.set(position, item);
				}else{
					holder.qty.setText("0");
				}
				
			}
		});
        
        holder.drop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TakeAwayAdapterViewHolder thisHolder=(TakeAwayAdapterViewHolder)v.getTag();
				if(holder.qty.getText().toString().length()>0){
					int currentQty=contentList.get(position).orderQty;
					// For example, at 1 the count drops to 0 and drop is hidden. At 0 the count
					// stays 0, drop is hidden and add is shown.
					if(currentQty>0){
						thisHolder.qty.setText((--currentQty)+"");
						thisHolder.add.setVisibility(View.VISIBLE);
					}
					
					if(currentQty==0){
						thisHolder.drop.setVisibility(View.INVISIBLE);
					}
					if(currentQty<=20){
						thisHolder.add.setVisibility(View.VISIBLE);
					}
					TakeAwayList item=contentList.get(position);
					item.orderQty=currentQty;
					contentList.set(position, item);
				}else{
					holder.qty.setText("0");
				}
			}
		});
       
        return vi;
	}

}
