/*
 * Shows a read-only preview of a takeaway order, with one row per TakeAwayList item giving its
 * food name and, for items with a quantity above 0, the count. It shares the takeaway view holder
 * type but looks up only the background, title and quantity views, so the holder's price and
 * button fields stay unset here. Rows are reused through the holder kept in each view's tag, and
 * getContentList returns the list last passed in.
 */
package Adapter;

import Abs.AbsBaseAdapter;

import Item.TakeAwayList;

import ViewHolder.TakeAwayAdapterViewHolder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratanor.foodchain.R;
import com.dratanor.foodchain.manager.StevenImageLoader;

import java.util.ArrayList;

public class TakeAwayPreviewAdapter extends AbsBaseAdapter {

	
	TakeAwayAdapterViewHolder holder;
	ArrayList<TakeAwayList> contentList;
	public TakeAwayPreviewAdapter(Context context) {
		super(context);
	}
	public TakeAwayPreviewAdapter(Context context,StevenImageLoader imageLoader) {
		super(context);
	}
	/**
	 * The list must not be null, since its size is read at once.
	 */
	public void setContentList(ArrayList<TakeAwayList> contentList){
		this.contentList = contentList;
		adapterListCount = this.contentList.size();
		this.notifyDataSetChanged();
		
	}
	public ArrayList<TakeAwayList> getContentList(){
		return this.contentList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
	
        
        if(convertView==null){
            vi = layoutInflater.inflate(R.layout.viewholder_takeawaypreview, null);
            holder =  new TakeAwayAdapterViewHolder();
            holder.background=(RelativeLayout)vi.findViewById(R.id.rl_takeawaypreview_container);
            holder.title=(TextView)vi.findViewById(R.id.takeawayAdapterViewHolderTitle);
            holder.qty=(TextView)vi.findViewById(R.id.takeawayAdapterViewHolder_qty);
            vi.setTag(holder);
        }else{
        	holder=(TakeAwayAdapterViewHolder)convertView.getTag();
        }
        
        // The title text is set for every item, ordered or not. Only its colour and the row
        // background depend on the quantity.
        holder.title.setText(contentList.get(position).foodName);
       	
        
        // Ordered items get the alternating background, the list font colour and a label built from
        // the Qty string, a colon and the count. Items at 0 get the tile-bar background, a white
        // title and no quantity.
        if(contentList.get(position).orderQty >0){
        	holder.title.setTextColor(context.getResources().getColor(R.color.foodchain_list_fontcolor));
        	holder.background.setBackgroundResource(position%2==0?R.color.foodchain_list_background1:R.color.foodchain_list_background2);
        	holder.qty.setText(context.getResources().getString(R.string.Qty)+":"+contentList.get(position).orderQty +"");
        }else{
        	// Clearing the label is needed because a recycled row may still show another item's
        	// count.
        	holder.qty.setText("");
        	holder.title.setTextColor(Color.WHITE);
        	holder.background.setBackgroundResource(R.drawable.foodchain_tile_bar);
        }
        
        
        return vi;
	}

}
