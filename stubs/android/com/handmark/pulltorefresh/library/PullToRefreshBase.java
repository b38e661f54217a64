/* Stand-in for the pull-to-refresh list library (a UI control no registry serves): a view wrapping a refreshable view. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<V extends View> extends LinearLayout {
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final V refreshableView;
	private OnRefreshListener<V> listener;
	private boolean refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract V createRefreshableView(Context context, AttributeSet attrs);

	public V getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<V> listener) {
		this.listener = listener;
	}

	/** A pull past the header, as the user makes it. */
	public void setRefreshing() {
		refreshing = true;
		if (listener != null) {
			listener.onRefresh(this);
		}
	}

	/** Whether the refresh indicator still shows. */
	public boolean isRefreshing() {
		return refreshing;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}
}
