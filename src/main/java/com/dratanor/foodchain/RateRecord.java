/*
 * Shows the signed-in member's rating records in a list and opens RatePage for a tapped record.
 * Each onStart starts a worker thread that posts the stored login ID and token through
 * HttpManager. The JSON reply comes back to OnHttpResponse, which builds Rate objects off the UI
 * thread. It then hands them, on the UI thread, to rateListArray and RateAdapter together. Taps
 * index into rateListArray, so it and the adapter's list must stay the same list for positions to
 * match.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;
import Abs.AbsBaseAdapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.HttpManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RateRecord extends AbsActivity implements AdapterView.OnItemClickListener, HttpManager.OnHttpResponseListener
{
	private ListView listview_rate_record;
	private RateAdapter rateAdapter;
	/**
	 * Replaced as a whole by each successful response rather than cleared; onItemClick reads from
	 * it by list position.
	 */
	private ArrayList<Rate> rateListArray = new ArrayList<Rate>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// listview_rate_record is only assigned in findViewByID, so that must have run before this
		// line or the call throws a NullPointerException.
		listview_rate_record.setOnItemClickListener(this);
		rateAdapter = new RateAdapter(this);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Runs on every onStart, not only in onCreate, so coming back from RatePage loads the
		// records again.
		http_getRatingRecord();
	}

	@Override
	protected void findViewByID()
	{
		setContentView(R.layout.activity_rate_record);

		listview_rate_record = (ListView)findViewById(R.id.listview_rate_record);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		Intent intent = new Intent(this, RatePage.class);
		// The position comes straight from the ListView and indexes rateListArray, which matches
		// the rows because the same list was given to the adapter.
		intent.putExtras(rateListArray.get(position).getBundle());
		startActivity(intent);
	}

	private void http_getRatingRecord()
	{
		// Offline, only a toast is shown and the list on screen stays as it is.
		if (AppManager.checkNetwork(this))
		{
			ProgressDialog pd;
			pd = ProgressDialog.show(this, "", "Loading...", true, false);

			HttpManager httpManager = new HttpManager(this);
			httpManager.setOnHttpResponseListener(this);
			final RateRecord record = this;

			Thread thread = new Thread(new Runnable() {

				@Override
				public void run()
				{
					ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
					String token = AppManager.getPrefString(record, AppManager.Prefs_Folder.MEMBER, "TOKEN");
					String loginID = AppManager.getPrefString(record, AppManager.Prefs_Folder.MEMBER, "LOGINID");

					postArrayList.add(new BasicNameValuePair("loginid", loginID));
					postArrayList.add(new BasicNameValuePair("token", token));

					// Runs off the UI thread. The reply arrives through OnHttpResponse with
					// apiType AppManager.API.getRatingRecord.
					httpManager.startConnection(AppManager.API.getRatingRecord, postArrayList);
					pd.dismiss();
				}
			});

			thread.start();
		}
		else
		{
			setToast(getResources().getString(R.string.noNetWork_favorite), true);
		}

	}

	@Override
	public void OnHttpResponse(String response, String apiType)
	{
		if (apiType.equals(AppManager.API.getRatingRecord))
		{
			Log.i("response", "response = " + response);

			try
			{
				JSONObject json = new JSONObject(response);
				// Any result other than "0" is passed over without a message, and the list on
				// screen stays as it was.
				if (json.getString("result").compareTo("0") == 0)
				{
					// Filled off the UI thread into a new list, which replaces the shown one on the
					// UI thread, so a reload from onStart neither appends duplicate rows nor changes
					// the rows on screen under the adapter.
					final ArrayList<Rate> rates = new ArrayList<Rate>();
					JSONArray jArrayNews = json.getJSONArray("rating");

					// A record missing any of these six keys makes getString throw, which ends the
					// loop and skips the post below, so a half-filled list never reaches the
					// screen.
					for (int i = 0; i < jArrayNews.length(); i++)
					{
						JSONObject jItem = jArrayNews.getJSONObject(i);
						Rate rateItem = new Rate();
						rateItem.id = jItem.getString("membership_rating_record_id");
						rateItem.name = jItem.getString("name");
						rateItem.rating_dt = jItem.getString("rating_dt");

						// date holds create_dt, which the adapter shows as the buy time; rating_dt
						// is kept apart and only decides whether the record counts as rated.
						rateItem.date = jItem.getString("create_dt");
						rateItem.rate = jItem.getString("rating");
						rateItem.point = jItem.getString("point");
						rates.add(rateItem);
					}

					handlerUI.post(new Runnable() {
						@Override
						public void run()
						{
							rateListArray = rates;
							rateAdapter.setContentList(rateListArray);
							listview_rate_record.setAdapter(rateAdapter);
						}
					});
				}
			}
			catch (JSONException e)
			{
				Log.i("JSONException", "JSONException = " + e.getMessage());
			}
		}
	}

	private class Rate
	{
		String id;
		String name;
		String rating_dt;
		String rate;
		String point;
		String date;

		/**
		 * Carries five fields to RatePage under the keys id, name, date, rate and point; rating_dt
		 * is not included.
		 */
		public Bundle getBundle()
		{
			Bundle bundle = new Bundle();
			bundle.putString("id", id);
			bundle.putString("name", name);
			bundle.putString("date", date);
			bundle.putString("rate", rate);
			bundle.putString("point", point);
			return bundle;
		}
	}

	public class RateAdapter extends AbsBaseAdapter
	{
		ArrayList<Rate> contentList;
		/**
		 * Reused across getView calls; it only points at the holder of the row being bound at that
		 * moment.
		 */
		RateViewHolder holder;

		public RateAdapter(Context context)
		{
			super(context);
		}

		public void setContentList(ArrayList<Rate> contentList)
		{
			this.contentList = contentList;
			// adapterListCount is kept equal to the list size before notifyDataSetChanged; a null
			// list here throws.
			adapterListCount = this.contentList.size();
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View vi = convertView;
			// Inflates and caches the child views once per new row; recycled rows take them from
			// the tag instead.
			if (convertView == null)
			{
				vi = layoutInflater.inflate(R.layout.viewholder_rate, null);
				holder = new RateViewHolder();
				holder.background = (RelativeLayout)vi.findViewById(R.id.rl_rate_container);
				holder.title = (TextView)vi.findViewById(R.id.rateAdapterViewHolderTitle);
				holder.content = (TextView)vi.findViewById(R.id.rateAdapterViewHolderContent);
				holder.arrow = (ImageView)vi.findViewById(R.id.rateAdapterViewHolderArrow);
				holder.date = (TextView)vi.findViewById(R.id.rateAdapterViewHolderDate);
				vi.setTag(holder);
			}
			else
			{
				holder = (RateViewHolder)convertView.getTag();
			}

			// Even positions use background1 and odd ones background2, so rows 0, 1 and 2 get 1, 2
			// and 1.
			holder.background.setBackgroundResource((position % 2 == 0) ? R.color.foodchain_list_background1 : R.color.foodchain_list_background2);
			// Joins name and point with a colon, e.g. a name of Noodle House and a point of 20
			// show as Noodle House:20.
			holder.title.setText(contentList.get(position).name + ":" + contentList.get(position).point);
			// A rating_dt equal to the text "null" in any case marks an unrated record, which
			// shows not_rated; otherwise the row shows the rated label and the rate, e.g. rated:4.
			holder.content.setText(contentList.get(position).rating_dt.equalsIgnoreCase("null") ? context.getString(R.string.not_rated) : (context.getString(R.string.rated) + ":" + contentList.get(position).rate));
			holder.date.setText(context.getString(R.string.buy_time) + ":" + contentList.get(position).date);
			// The arrow follows the same test: visible only for unrated records, hidden for rated
			// ones.
			holder.arrow.setVisibility(contentList.get(position).rating_dt.equalsIgnoreCase("null") ? View.VISIBLE : View.GONE);

			return vi;
		}
	}

	private class RateViewHolder
	{
		RelativeLayout background;
		TextView title;
		TextView content;
		ImageView arrow;
		TextView date;
	}
}
