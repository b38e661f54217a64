/*
 * List adapter for favorites. setContentList swaps in a new list, records its size in the
 * inherited adapterListCount and notifies observers. getView then fills a recycled row with the
 * entry's title and content on alternating backgrounds.
 */
package Adapter;

import Abs.AbsBaseAdapter;

import Item.FavoriteList;

import ViewHolder.FavoriteAdapterViewHolder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratanor.foodchain.R;
import com.dratanor.foodchain.manager.StevenImageLoader;

import java.util.ArrayList;

public class FavoriteAdapter extends AbsBaseAdapter{

	ArrayList<FavoriteList> contentList;
	/**
	 * A single holder field shared across getView calls. It holds only the holder of the row
	 * currently being filled.
	 */
	FavoriteAdapterViewHolder holder ;
	
	public FavoriteAdapter(Context context) {
		super(context);

	}
	
	public FavoriteAdapter(Context context,StevenImageLoader stevenImageLoader){
		super(context);
		

	}
	
	public void setContentList(ArrayList<FavoriteList> contentList){
		this.contentList=contentList;
		
		// A null list throws here, before the count or the observers are touched.
		adapterListCount=this.contentList.size();
		
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		
		if(convertView==null){
			vi=layoutInflater.inflate(R.layout.viewholder_favorite, null);
			
			holder=new FavoriteAdapterViewHolder();
			
			holder.background=(RelativeLayout)vi.findViewById(R.id.rl_favorite_container);
			holder.title=(TextView)vi.findViewById(R.id.favoriteAdapterViewHolderTitle);
			holder.address=(TextView)vi.findViewById(R.id.favoriteAdapterViewHolderAddress);
			
			vi.setTag(holder);
		}else{  
			holder=(FavoriteAdapterViewHolder) convertView.getTag();
		}
		// Even positions get background1 and odd ones get background2, e.g. row 3 is background2.
		holder.background.setBackgroundResource(position%2==0?R.color.foodchain_list_background1:R.color.foodchain_list_background2);
		holder.title.setText(contentList.get(position).title);
		// The address line shows the entry's content field.
		holder.address.setText(contentList.get(position).content);
		
		return vi;
	}

}
