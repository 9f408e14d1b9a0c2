/*
 * Shows a list of headlines read from an RSS feed. onCreate must build the views and adapter
 * before the handler, and both before loading starts, because the loader thread and the handler
 * use them. A background thread fetches and parses the feed into the list the adapter already
 * holds. It then always messages the handler on the main thread, which stops the spinner, swaps it
 * for the list and tells the adapter the data changed.
 */
package com.melverix.wifimouse.news;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.rss.RssFeed;
import com.melverix.wifimouse.rss.RssItem;

import java.util.ArrayList;
import java.util.List;

public class news extends Activity implements View.OnClickListener {

	private RelativeLayout container;
	private Context context;
	private ListView newsList;
	private ImageView progressImage;
	private Handler handler;
	private NewsAdapter adapter;
	private List<NewsItem> newsItems;

	private void startLoading() {
		progressImage.setVisibility(View.VISIBLE);
		newsList.setVisibility(View.GONE);

		// Pivots at the image's centre and makes one full turn every 2000 ms at constant speed.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		// The spinner turns until the handler clears it.
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setDuration(2000);
		progressImage.startAnimation(rotateAnimation);
		new NewsLoader().start();
	}

	public class NewsLoader extends Thread {

		public void run() {
			try {
				// The news.feed.url system property can override the feed address; without it a
				// fixed feed is used.
				RssFeed feed = new RssFeed(
						System.getProperty("news.feed.url", "http://www.pcworld.com/video/index.rss"));
				List<RssItem> items = feed.parseItems();
				// If fetching or parsing throws before this point, the list keeps its old entries;
				// an error inside the loop leaves only the entries added so far.
				newsItems.clear();
				for (int i = 0; i < items.size(); i++) {
					RssItem item = items.get(i);
					NewsItem newsItem = new NewsItem();
					// An item without a title keeps a null title instead of ending the list.
					newsItem.setTitle(item.getTitle() == null ? null : item.getTitle().replace("&quot;", ""));
					newsItem.setLink(item.getLink());
					// The description field receives the item's image URL, not its text
					// description.
					newsItem.setDescription(item.getImageUrl());
					newsItems.add(newsItem);
					Log.i("RSS.............", item.getPubDate() + "/////"
							+ item.getTitle() + "///////" + item.getLink()
							+ "////////" + item.getDescription() + "//////////"
							+ item.getImageUrl());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Sent after success and failure alike, so the spinner always stops; the handler
			// ignores what and reacts to any message.
			Message message = handler.obtainMessage();
			message.what = 1;
			handler.sendMessage(message);
		}
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				progressImage.clearAnimation();
				progressImage.setVisibility(View.GONE);
				newsList.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			}
		};
	}

	private void initViews() {
		container = (RelativeLayout) findViewById(R.id.news_layout_container);
		progressImage = (ImageView) findViewById(R.id.iv_progress);
		newsList = (ListView) findViewById(R.id.lv_news);
		adapter = new NewsAdapter(context, R.layout.news_item, newsItems);
		newsList.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_layout);
		context = this;
		newsItems = new ArrayList<NewsItem>();
		initViews();
		initHandler();
		startLoading();
	}
}
