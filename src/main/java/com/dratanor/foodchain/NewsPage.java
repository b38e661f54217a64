/*
 * Shows a list of news items fetched from the server and opens NewsDetail for the tapped one. The
 * first onResume creates newsListArray and starts the request. HttpManager reports back through
 * OnHttpResponse, which parses the JSON into News objects and fills newsListArray. It then,
 * through handlerUI, hands that same list to NewsAdapter and attaches the adapter to the list
 * view. Because the adapter holds the same list object, a tapped row's position indexes
 * newsListArray directly.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;
import Abs.AbsBaseAdapter;

import Item.News;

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
import com.dratanor.foodchain.manager.StevenImageLoader;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists news items from get_news_dratanor.php and opens NewsDetail with the tapped item.
 */
public class NewsPage extends AbsActivity implements AdapterView.OnItemClickListener, HttpManager.OnHttpResponseListener
{
	private ListView				listview_news_chain;
	private NewsAdapter				newsAdapter;
	/**
	 * Stays null until the first onResume; once set it stops later resumes from fetching again,
	 * even if the first fetch produced nothing.
	 */
	private ArrayList<News>			newsListArray;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// listview_news_chain must already be assigned by findViewByID at this point, otherwise
		// this call throws.
		listview_news_chain.setOnItemClickListener(this);

		newsAdapter = new NewsAdapter(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		if (newsListArray == null)
		{
			newsListArray = new ArrayList<News>();
			
			http_get_news_dratanor();
		}
	}

	@Override
	protected void findViewByID()
	{
		setContentView(R.layout.activity_news_page);

		listview_news_chain = (ListView) findViewById(R.id.listview_news_chain);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		Intent intent = new Intent(this, NewsDetail.class);
		
		Bundle bundle = new Bundle();
		
		// position comes from rows built from this same list, so the index matches; News must be
		// Serializable to travel in the bundle.
		bundle.putSerializable("news", newsListArray.get(position));
		
		intent.putExtras(bundle);
		
		startActivity(intent);
	}

	private void http_get_news_dratanor()
	{
		if (AppManager.checkNetwork(NewsPage.this) == true)
		{
			final ProgressDialog pd = ProgressDialog.show(NewsPage.this, "", "Loading...", true, false);

			final HttpManager httpManager = new HttpManager(NewsPage.this);

			httpManager.setOnHttpResponseListener(this);

			// Building the request, the connection and the dialog dismissal are posted to
			// handlerBG; the dialog is closed right after startConnection returns.
			handlerBG.post(new Runnable()
			{
				public void run()
				{
					ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();

					// Login ID and token come from the MEMBER preferences and are sent as the
					// loginid and token POST fields.
					String token = AppManager.getPrefString(NewsPage.this, AppManager.Prefs_Folder.MEMBER, "TOKEN");
					
					String loginID = AppManager.getPrefString(NewsPage.this, AppManager.Prefs_Folder.MEMBER, "LOGINID");
					
					postArrayList.add(new BasicNameValuePair("loginid", loginID));
					
					postArrayList.add(new BasicNameValuePair("token", token));
					
					httpManager.startConnection(AppManager.API.get_news_dratanor, postArrayList);

					pd.dismiss();
				}
			});
		}
		else
		{
			// Only a toast here; newsListArray is already non-null, so onResume will not retry the
			// request.
			setToast(getResources().getString(R.string.noNetWork_favorite), true);
		}
	}

	@Override
	public void OnHttpResponse(String response, String apiType)
	{
		// Nothing is parsed once handlerUI is null, since the list update has to be posted through
		// it.
		if (handlerUI != null)
		{
			if (apiType.equals(AppManager.API.get_news_dratanor))
			{
				Log.i("response", "response = " + response);
				
				try
				{
					JSONObject json = new JSONObject(response);

					String result = json.getString("result");

					// Only a result of "0" counts as success; any other value is just logged and
					// the list is left as it was.
					if (result.compareTo("0") == 0)
					{
						// Cleared first so a repeated response replaces the items instead of
						// appending to them.
						newsListArray.clear();
						
						JSONArray jArrayNews = json.optJSONArray("news");

						if (jArrayNews != null)
						{
							JSONObject jItem;
							for (int i = 0; i < jArrayNews.length(); i++)
							{
								jItem = jArrayNews.getJSONObject(i);

								News newsItem = News.newInstance(jItem);

								newsListArray.add(newsItem);
							}

							if (newsListArray.size() > 0)
							{
								handlerUI.post(new Runnable()
								{
									public void run()
									{
										newsAdapter.setContentList(newsListArray);
										
										listview_news_chain.setAdapter(newsAdapter);
									}
								});
							}
							else
							{
								setToast(getString(R.string.please_check_again_later), true);
							}
						}
						else
						{
							// A missing news array and an empty one both end in the same toast.
							setToast(getString(R.string.please_check_again_later), true);
						}
					}
					else
					{
						Log.e(AppManager.API.get_news_dratanor, "result = " + result);
					}
				}
				catch (JSONException e)
				{
					// A parse error is only logged; newsListArray may then hold the items added
					// before the failure, and the adapter is not updated.
					Log.e("JSONException", "JSONException = " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Renders each News row; setContentList must run before the list view uses it, because getView
	 * reads contentList directly.
	 */
	public class NewsAdapter extends AbsBaseAdapter
	{
		ArrayList<News>			contentList;
		/**
		 * Reassigned on every getView call, so it only holds meaning within one call.
		 */
		NewsViewHolder			holder;
		StevenImageLoader		stevenImageLoader;

		public NewsAdapter(Context context)
		{
			super(context);

			stevenImageLoader = new StevenImageLoader(context);
		}

		public void setContentList(ArrayList<News> contentList)
		{
			this.contentList = contentList;

			// Keeps the inherited adapterListCount equal to the list size before the change is
			// announced.
			adapterListCount = this.contentList.size();

			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View vi = convertView;

			// A new row is inflated and its views are looked up once, then stored as the view's
			// tag; recycled rows read that tag instead.
			if (convertView == null)
			{
				vi = layoutInflater.inflate(R.layout.viewholder_news, null);

				holder = new NewsViewHolder();

				holder.background = (RelativeLayout) vi.findViewById(R.id.rl_news_container);
				
				holder.title = (TextView) vi.findViewById(R.id.newsAdapterViewHolderTitle);

				holder.content = (TextView) vi.findViewById(R.id.newsAdapterViewHolderContent);

				holder.image = (ImageView) vi.findViewById(R.id.newsAdapterViewHolderImage);

				vi.setTag(holder);
			}
			else
			{
				holder = (NewsViewHolder) convertView.getTag();
			}

			// Rows alternate colour by position parity: positions 0 and 2 get background1,
			// position 1 gets background2.
			holder.background.setBackgroundResource(position % 2 == 0 ? R.color.foodchain_list_background1 : R.color.foodchain_list_background2);
			
			holder.title.setText(contentList.get(position).title);
			
			holder.content.setText(contentList.get(position).content);

			stevenImageLoader.DisplayImage(AppManager.NEWS_IMAGE_PATH + contentList.get(position).image, holder.image, "thumb");

			return vi;
		}
	}

	private class NewsViewHolder
	{
		RelativeLayout	background;
		TextView		title;
		TextView		content;
		ImageView		image;
	}
}
