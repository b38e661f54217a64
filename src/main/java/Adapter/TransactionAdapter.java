/*
 * Lists point transactions, each row showing a name, a point value, a time line and an item line.
 * setContentList stores the Transaction list and its size and triggers a redraw. getView reuses
 * rows through a holder in the tag and builds each label from a string resource, a colon and the
 * item's field.
 */
package Adapter;

import Abs.AbsBaseAdapter;

import Item.Transaction;

import ViewHolder.TransactionAdapterViewHolder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratanor.foodchain.R;
import com.dratanor.foodchain.manager.StevenImageLoader;

import java.util.ArrayList;

public class TransactionAdapter extends AbsBaseAdapter {
	
	TransactionAdapterViewHolder holder;
	ArrayList<Transaction> contentList;
	
	public TransactionAdapter(Context context) {
		super(context);
	}
	public TransactionAdapter(Context context,StevenImageLoader imageLoader) {
		super(context);
	}
	/**
	 * The list must not be null, since its size is read at once.
	 */
	public void setContentList(ArrayList<Transaction> contentList){
		this.contentList = contentList;
		adapterListCount = this.contentList.size();
		this.notifyDataSetChanged();
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
        
		if(convertView==null){
            vi = layoutInflater.inflate(R.layout.viewholder_transaction, null);
            holder =  new TransactionAdapterViewHolder();
            holder.background=(RelativeLayout)vi.findViewById(R.id.transactionAdapterViewHolderContainer);
            holder.name=(TextView)vi.findViewById(R.id.transactionAdapterViewHolderName);
            holder.point=(TextView)vi.findViewById(R.id.transactionAdapterViewHolderPoint);
            holder.item=(TextView)vi.findViewById(R.id.transactionAdapterViewHolderItem);
            holder.create_dt=(TextView)vi.findViewById(R.id.transactionAdapterViewHolderCreatedt);
            vi.setTag(holder);
        }else{
        	holder=(TransactionAdapterViewHolder)convertView.getTag();
        }
        holder.background.setBackgroundResource(position%2==0?R.color.foodchain_list_background1:R.color.foodchain_list_background2);
        // The name is shown with a trailing colon, and the point value is shown as given.
        holder.name.setText(contentList.get(position).name+":");
        holder.point.setText(contentList.get(position).point);
        
        holder.create_dt.setText(context.getResources().getString(R.string.time)+":"+contentList.get(position).create_dt);
        // An item of null in any letter case, such as NULL, shows the add-credit label. Any other
        // item shows the redemption label, a colon and the item text. The field itself must not be
        // a Java null, or equalsIgnoreCase throws.
        if(contentList.get(position).item.equalsIgnoreCase("null")){
        	holder.item.setText(context.getResources().getString(R.string.add_credit));
        }else{
        	holder.item.setText(context.getResources().getString(R.string.redempted)+":"+contentList.get(position).item);
        }
        return vi;
	}

}
