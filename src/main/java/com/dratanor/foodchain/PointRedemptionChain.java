/*
 * Shows point-redemption offers in an expandable list split into a nearby group and a far group,
 * together with the member's point balance. On start and on pull-to-refresh it sends two HTTP
 * requests from the background handler: a token login that returns the balance, and a redemption
 * query that sends the current location. Both replies arrive in OnHttpResponse and are told apart
 * by API type; UI changes are posted to the UI handler. Each successful load builds a fresh
 * adapter over new lists, and tapping a child opens PointRedemptionDetail with that item.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Item.PointRedemptionItem;

import ViewHolder.PointRedemptionChainAdapterViewHolder;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.HttpManager;
import com.dratanor.foodchain.manager.StevenImageLoader;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointRedemptionChain extends AbsActivity implements
		HttpManager.OnHttpResponseListener,
		PullToRefreshBase.OnRefreshListener<ExpandableListView>,
		ExpandableListView.OnChildClickListener {

	private ProgressBar pointRedemptionProgressBar;
	private TextView textview_point_redemption_yourpoint;
	private ExpandableListView listview_point_redemption;
	private PointRedemptionChainAdapter pointRedemptionChainAdapter;

	/**
	 * Hold the rows behind the adapter's group 0 and group 1; onChildClick reads them, so they are
	 * replaced only together with a new adapter in setupListItem.
	 */
	private ArrayList<PointRedemptionItem> close_pointItemList = new ArrayList<PointRedemptionItem>();
	private ArrayList<PointRedemptionItem> far_pointItemList = new ArrayList<PointRedemptionItem>();

	/**
	 * Balance text shown after a successful login; a JSON null arrives as "null" and is stored as
	 * "0".
	 */
	private String point = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list field must already be bound here; within this class only findViewByID assigns
		// it.
		listview_point_redemption.setOnChildClickListener(this);

		// groups stay expanded: swallow group clicks
		listview_point_redemption
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						return true;
					}
				});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning from the detail screen reloads the balance and the
		// list. Both calls show the progress bar, but only the redemption reply or a missing
		// network hides it.
		http_doLoginByToken();
		http_getEarnPointRedemption();
	}

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_point_redemption_chain);
		textview_point_redemption_yourpoint = (TextView) findViewById(R.id.textview_point_redemption_yourpoint);
		pointRedemptionProgressBar = (ProgressBar) findViewById(R.id.pointRedemptionProgressBar);
		listview_point_redemption = (ExpandableListView) findViewById(R.id.listview_point_redemption);
	}

	private void setupListItem(ArrayList<PointRedemptionItem> nearList,
			ArrayList<PointRedemptionItem> farawayList) {
		// Group order sets the meaning of the positions: index 0 is the near list and index 1 the
		// far list, which onChildClick and getGroupView rely on.
		ArrayList<ArrayList<PointRedemptionItem>> contentList = new ArrayList<ArrayList<PointRedemptionItem>>();

		// ArrayList.clone is a shallow copy, so the adapter holds its own lists. The items
		// themselves are shared.
		contentList.add((ArrayList<PointRedemptionItem>) nearList.clone());
		contentList.add((ArrayList<PointRedemptionItem>) farawayList.clone());

		pointRedemptionChainAdapter = new PointRedemptionChainAdapter(this,
				listview_point_redemption, contentList);

		// The adapter must be set before expandGroup, because the group count comes from it.
		listview_point_redemption.setAdapter(pointRedemptionChainAdapter);

		// Each expandGroup fires the expand listener the adapter registered in its constructor, so
		// groupStatus ends as {1, 1} for the two groups.
		for (int i = 0; i < pointRedemptionChainAdapter.getGroupCount(); i++)
			listview_point_redemption.expandGroup(i);

		// Asks the list to redraw once more, 100 ms after the groups were expanded.
		handlerUI.postDelayed(new Runnable() {
			@Override
			public void run() {
				pointRedemptionChainAdapter.notifyDataSetChanged();
			}
		}, 100);
	}

	private synchronized void http_doLoginByToken() {

		setChangeViewVisibility(pointRedemptionProgressBar, true);
		final HttpManager httpManager = new HttpManager(this);
		httpManager.setOnHttpResponseListener(this);
		// The push registration id is read on the calling thread; the stored token and login id
		// are read later, inside the background task.
		final String regId = GCMRegistrarCompat
				.getRegistrationId(PointRedemptionChain.this);
		final Abs.AbsActivity chain = this;
		handlerBG.post(new Runnable() {
			@Override
			public void run() {
				// Fallback sent when the package version lookup throws NameNotFoundException.
				String version="0.01";
				try {
					version = AppManager.getAppsVersion(chain);
				} catch (PackageManager.NameNotFoundException e) {
				}
				String token = AppManager.getPrefString(chain,
						AppManager.Prefs_Folder.MEMBER, "TOKEN");
				String loginID = AppManager.getPrefString(chain,
						AppManager.Prefs_Folder.MEMBER, "LOGINID");
				ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
				postArrayList.add(new BasicNameValuePair("loginid", loginID));
				postArrayList.add(new BasicNameValuePair("token", token));
				postArrayList.add(new BasicNameValuePair("pushkey", regId));
				postArrayList.add(new BasicNameValuePair("platform", "android"));
				postArrayList.add(new BasicNameValuePair("version", version));
				// The reply comes back to OnHttpResponse under the doLoginByToken API type.
				httpManager
						.startConnection(AppManager.API.doLoginByToken, postArrayList);
			}
		});

	}

	private synchronized void http_getEarnPointRedemption() {
		// Without a network only a toast is shown, no request is started, and the progress bar
		// that the login request showed is hidden.
		if (!AppManager.checkNetwork(this)) {
			setToast(getString(R.string.noNetWork), true);
			setChangeViewVisibility(pointRedemptionProgressBar, false);
		} else {
			setChangeViewVisibility(pointRedemptionProgressBar, true);

			final HttpManager httpManager = new HttpManager(this);
			httpManager.setOnHttpResponseListener(this);
			// With no background handler the progress bar stays visible and no request is sent.
			if (handlerBG != null) {
				final Abs.AbsActivity chain = this;
				handlerBG.post(new Runnable() {
					@Override
					public void run() {

						String token = AppManager.getPrefString(chain,
								AppManager.Prefs_Folder.MEMBER, "TOKEN");
						String loginID = AppManager.getPrefString(chain,
								AppManager.Prefs_Folder.MEMBER, "LOGINID");
						ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
						// Location is read when the task runs, and its coordinates are sent as
						// decimal strings under "lat" and "log".
						LatLng currentlyLocation = AppManager
								.getMyLocation(chain);
						postArrayList.add(new BasicNameValuePair("lat",
								currentlyLocation.latitude + ""));
						postArrayList.add(new BasicNameValuePair("log",
								currentlyLocation.longitude + ""));
						postArrayList.add(new BasicNameValuePair("loginid",
								loginID));
						postArrayList.add(new BasicNameValuePair("token", token));
						// Unlike the login call, this request passes the server link explicitly.
						httpManager.startConnection(AppManager.serverLink,
								AppManager.API.getEarnPointRedemptionCenter,
								postArrayList);
					}
				});
			}
		}
	}

	@Override
	public void OnHttpResponse(String response, String apiType) {
		int result = 0;
		// The redemption reply always hides the progress bar first, even if the JSON then fails to
		// parse or carries an error code.
		if (apiType.equals(AppManager.API.getEarnPointRedemptionCenter)) {
			setChangeViewVisibility(pointRedemptionProgressBar, false);
			Log.e(apiType, response);
			try {
				JSONObject json = new JSONObject(response);
				result = json.getInt("result");

				// Parsed into new lists, which replace the field lists on the UI thread for result 0
				// only. Any other result keeps the lists and the adapter the rows came from.
				final ArrayList<PointRedemptionItem> close = new ArrayList<PointRedemptionItem>();
				final ArrayList<PointRedemptionItem> far = new ArrayList<PointRedemptionItem>();
				// Codes 100, 200 and 500 show a toast with the code and raw reply; any other
				// non-zero code does nothing visible.
				switch (result) {
				case 100:
					setToast(result + ":" + response, true);
					break;
				case 0:
					JSONArray jArrayPoint = json
							.optJSONArray("earn_point_redemption");
					// A missing or non-array "earn_point_redemption" yields two empty lists, which
					// still rebuild the adapter with empty groups.
					if (jArrayPoint != null) {
						for (int i = 0; i < jArrayPoint.length(); i++) {
							PointRedemptionItem pointRedemptionItem = new PointRedemptionItem();
							// getString and getDouble throw JSONException when a key is missing.
							// One bad entry ends the whole parse, and setupListItem is not posted.
							JSONObject json_data = jArrayPoint.getJSONObject(i);
							pointRedemptionItem.earn_point_redemption_id = json_data
									.getString("earn_point_redemption_id");
							pointRedemptionItem.title = json_data
									.getString("title");
							pointRedemptionItem.content = json_data
									.getString("content");
							pointRedemptionItem.terms_n_conds = json_data
									.getString("terms_n_conds");
							pointRedemptionItem.image = json_data
									.getString("image");
							pointRedemptionItem.point_need = json_data
									.getString("point_need");
							pointRedemptionItem.effective_start_dt = json_data
									.getString("effective_start_dt");
							pointRedemptionItem.effective_end_dt = json_data
									.getString("effective_end_dt");
							pointRedemptionItem.restaurant_id = json_data
									.getString("restaurant_id");
							pointRedemptionItem.distance = json_data
									.getDouble("distance");
							pointRedemptionItem.shop_name = json_data
									.getString("shop_name");
							pointRedemptionItem.shop_name_eng = json_data
									.getString("shop_name_eng");

							// Split at a distance of 1000: 999.5 goes to the near group, while
							// 1000 or more goes to the far group.
							if (pointRedemptionItem.distance < 1000)
								close.add(pointRedemptionItem);
							else
								far.add(pointRedemptionItem);
						}
					}

					if (handlerUI != null) {
						handlerUI.post(new Runnable() {
							@Override
							public void run() {
								// Fields and adapter are swapped in the same UI task, so the lists
								// onChildClick reads match the rows shown.
								close_pointItemList = close;
								far_pointItemList = far;
								setupListItem(close_pointItemList,
										far_pointItemList);
							}
						});
					}
					break;
				case 200:
					setToast(result + ":" + response, true);
					break;
				case 500:
					setToast(result + ":" + response, true);
					break;
				}
			} catch (JSONException e1) {
				Log.e(apiType, e1.getMessage());
			}
		} else if (apiType.equals(AppManager.API.doLoginByToken)) {
			try {
				JSONObject json = new JSONObject(response);
				// The result is compared as a string, so a reply with result "0" updates the
				// balance and any other value shows the login-failure toast.
				if (json.getString("result").compareTo("0") == 0) {
					point = json.getString("point");
					// Example: {"result":"0","point":null} gives "null" from getString, so the
					// label shows the points text followed by ":0".
					point = point.equals("null") ? "0" : point;
					if (handlerUI != null) {
						handlerUI.post(new Runnable() {
							@Override
							public void run() {
								// The balance label becomes visible only after a successful login.
								textview_point_redemption_yourpoint
										.setVisibility(View.VISIBLE);
								textview_point_redemption_yourpoint
										.setText(getString(R.string.point_redemption_points)
												+ ":" + point);
							}
						});
					}
				} else
					setToast(getString(R.string.login_fail), true);
			} catch (JSONException e) {
				Log.e(apiType, e.getMessage());
			}
		}
	}

	/*
	 * onRefresh
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		// Same two requests as onStart; each call makes its own HttpManager, so both replies are
		// handled independently.
		http_doLoginByToken();
		http_getEarnPointRedemption();
	}

	/*
	 * onChildClick
	 * 
	 * @see android.widget.ExpandableListView.OnChildClickListener#onChildClick(
	 * android.widget.ExpandableListView, android.view.View, int, int, long)
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View view,
			int groupPosition, int childPosition, long id) {
		ArrayList<PointRedemptionItem> itemList;
		// Group 0 is the near list, matching the order in which setupListItem added the groups.
		if (groupPosition == 0)
			itemList = close_pointItemList;
		else
			itemList = far_pointItemList;
		// childPosition indexes the field list, which holds the same items in the same order as
		// the adapter's copy.
		PointRedemptionItem pointRedemptionItem = itemList.get(childPosition);

		Log.e("onChildClick", "position = " + groupPosition + " "
				+ childPosition + " image = " + pointRedemptionItem.image);
		Intent intent = new Intent(this, PointRedemptionDetail.class);
		Bundle bundle = new Bundle();
		// The item goes to the detail screen as a Serializable extra under the key
		// "PointRedemptionItem".
		bundle.putSerializable("PointRedemptionItem", pointRedemptionItem);
		intent.putExtras(bundle);
		startActivity(intent);
		// Returning false reports the click as unhandled to the list.
		return false;
	}

	/**
	 * Binds a list of groups, each a list of items, to the expandable list; child rows show title,
	 * content, needed points and an image, and group rows show a label chosen by position.
	 */
	private class PointRedemptionChainAdapter extends BaseExpandableListAdapter {

		private Context context;
		private ArrayList<ArrayList<PointRedemptionItem>> mGroupCollection;
		private ExpandableListView mExpandableListView;
		/**
		 * One entry per group, set to 1 on expand and 0 on collapse by the listeners from
		 * setListEvent.
		 */
		private int[] groupStatus;
		private StevenImageLoader stevenImageLoader;

		public PointRedemptionChainAdapter(Context context,
				ExpandableListView pExpandableListView,
				ArrayList<ArrayList<PointRedemptionItem>> pGroupCollection) {
			this.context = context;

			// A second shallow copy of the outer list; the inner lists and the items are still the
			// ones setupListItem passed in.
			this.mGroupCollection = (ArrayList<ArrayList<PointRedemptionItem>>) pGroupCollection
					.clone();
			this.mExpandableListView = pExpandableListView;
			this.groupStatus = new int[mGroupCollection.size()];
			stevenImageLoader = new StevenImageLoader(this.context);
			// Registers expand and collapse listeners on the list, replacing those of any earlier
			// adapter on the same view.
			setListEvent();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mGroupCollection.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids repeat across groups, because only the child position is used.
			return childPosition;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			PointRedemptionChainAdapterViewHolder childHolder;
			// A recycled row keeps its holder in the view tag, so the lookups run only when a row
			// is inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.viewholder_point_redemption_chain_child_row,
						null);
				childHolder = new PointRedemptionChainAdapterViewHolder();
				childHolder.background = (RelativeLayout) convertView
						.findViewById(R.id.rl_childrow);
				childHolder.title = (TextView) convertView
						.findViewById(R.id.pointRedemptionChainAdapterViewHolderTitle);
				childHolder.content = (TextView) convertView
						.findViewById(R.id.pointRedemptionChainAdapterViewHolderChildContent);
				childHolder.point = (TextView) convertView
						.findViewById(R.id.pointRedemptionChainAdapterViewHolderChildPoint);
				childHolder.image = (ImageView) convertView
						.findViewById(R.id.pointRedemptionChainAdapterViewHolderChildImage);
				convertView.setTag(childHolder);
			} else {
				childHolder = (PointRedemptionChainAdapterViewHolder) convertView
						.getTag();
			}

			// For a child position past the end of its group, the row is returned with the
			// contents it already showed.
			if (mGroupCollection.get(groupPosition).size() > childPosition) {
				PointRedemptionItem item = mGroupCollection.get(groupPosition)
						.get(childPosition);
				// Alternates shading by child index: children 0 and 2 get background1, children 1
				// and 3 get background2.
				childHolder.background
						.setBackgroundResource(childPosition % 2 == 0 ? R.color.foodchain_list_background1
								: R.color.foodchain_list_background2);
				childHolder.title.setText(item.title);
				childHolder.content.setText(item.content);
				childHolder.point.setText(item.point_need
						+ getString(R.string.food_chatin_point));
				Log.e("onChildClick", "position = " + groupPosition + " "
						+ childPosition + " image = " + item.image);
				// An empty image name or the text "null" shows the launcher icon; any other name
				// is loaded from the coupon image path as a thumbnail.
				if (item.image.length() == 0
						|| item.image.equalsIgnoreCase("null"))
					childHolder.image.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_launcher));
				else if (item.image.length() > 0
						&& !item.image.equalsIgnoreCase("null")) {
					stevenImageLoader.DisplayImage(AppManager.COUPON_IMAGE_PATH
							+ item.image, childHolder.image, "thumb");
				}
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mGroupCollection.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mGroupCollection.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mGroupCollection.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			PointRedemptionChainAdapterViewHolder groupHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.viewholder_point_redemption_chain_group_row,
						null);
				groupHolder = new PointRedemptionChainAdapterViewHolder();
				groupHolder.title = (TextView) convertView
						.findViewById(R.id.pointRedemptionChainAdapterViewHolderGroupTitle);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (PointRedemptionChainAdapterViewHolder) convertView
						.getTag();
			}

			// The label follows parity, so group 0 reads as nearby restaurants and group 1 as all
			// restaurants.
			groupHolder.title.setText(groupPosition % 2 == 0 ? getString(R.string.nearby_restaurant)
					: getString(R.string.all_restaurant));
			return convertView;
		}

		/**
		 * Both listeners write into groupStatus by group position, so it must be sized to the
		 * group count before any group is expanded.
		 */
		private void setListEvent() {
			mExpandableListView
					.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
						@Override
						public void onGroupExpand(int groupPosition) {
							groupStatus[groupPosition] = 1;
						}
					});

			mExpandableListView
					.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
						@Override
						public void onGroupCollapse(int groupPosition) {
							groupStatus[groupPosition] = 0;
						}
					});
		}
	}
}
