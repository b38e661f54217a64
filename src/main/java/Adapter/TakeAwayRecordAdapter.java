/*
 * Lists past takeaway records, each row showing a title and a date on an alternating background.
 * setContentList stores the TakeAwayRecord list and its size and triggers a redraw. getView builds
 * or reuses a row through a holder in its tag and fills it from the item at that position.
 */
package Adapter;

import Abs.AbsBaseAdapter;

import Item.TakeAwayRecord;

import ViewHolder.TakeAwayRecordAdapterViewHolder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratanor.foodchain.R;
import com.dratanor.foodchain.manager.StevenImageLoader;

import java.util.ArrayList;

public class TakeAwayRecordAdapter extends AbsBaseAdapter {

	
	TakeAwayRecordAdapterViewHolder holder;
	ArrayList<TakeAwayRecord> contentList;
	public TakeAwayRecordAdapter(Context context) {
		super(context);
	}
	public TakeAwayRecordAdapter(Context context,StevenImageLoader imageLoader) {
		super(context);
	}
	/**
	 * The list must not be null, since its size is read at once.
	 */
	public void setContentList(ArrayList<TakeAwayRecord> contentList){
		this.contentList = contentList;
		adapterListCount = this.contentList.size();
		this.notifyDataSetChanged();
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
	
        
        // Views are looked up only for newly inflated rows. Recycled rows bring their holder in
        // the tag.
        if(convertView==null){
            vi = layoutInflater.inflate(R.layout.viewholder_takeawayrecord, null);
            holder =  new TakeAwayRecordAdapterViewHolder();
            holder.background=(RelativeLayout)vi.findViewById(R.id.rl_takeaway_container);
            holder.title=(TextView)vi.findViewById(R.id.takeawayrecordAdapterViewHolderTitle);
            holder.date=(TextView)vi.findViewById(R.id.takeawayrecordAdapterViewHolderDate);
            vi.setTag(holder);
        }else{
        	holder=(TakeAwayRecordAdapterViewHolder)convertView.getTag();
        }
        // Even positions take the first background and odd ones the second.
        holder.background.setBackgroundResource(position%2==0?R.color.foodchain_list_background1:R.color.foodchain_list_background2);
        holder.title.setText(contentList.get(position).title);
        holder.date.setText(contentList.get(position).date);
        return vi;
	}

}
