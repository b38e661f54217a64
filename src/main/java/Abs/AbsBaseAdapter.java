/*
 * Base list adapter that keeps a context, its resources and an inflater for subclasses. The item
 * count is whatever the public adapterListCount holds. getItem and getItemId both return the
 * position itself, so subclasses look up their own data by index.
 */
package Abs;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * 以子類別提供一些基本方法實作。
 */
public abstract class AbsBaseAdapter extends BaseAdapter {//取得傳入的主要context及resources
	protected Context context;
	protected Resources resources;
	/**
	 * 由LayoutInflater.from(Context context)建立
	 */
	protected LayoutInflater layoutInflater;
	/**
	 * 列表項目數量，由getCount()回傳
	 */
	public int adapterListCount;
	
	public AbsBaseAdapter(Context context) {
		super();
		this.context = context;
		resources = this.context.getResources();
		layoutInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return adapterListCount;
	}

	/**
	 * return position
	 */
	@Override
	public Object getItem(int position) {
		// The int position is boxed to an Integer.
		return position;
	}

	/**
	 * return position
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
}
