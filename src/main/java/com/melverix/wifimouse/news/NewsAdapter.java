/*
 * Binds news entries to list rows and makes each row open its entry's link. getView reuses
 * recycled rows through a holder kept in the view's tag, refills the title, and sets a fresh click
 * listener that sends a view intent for the link to whatever app handles it.
 */
package com.melverix.wifimouse.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melverix.wifimouse.R;

import java.util.List;

public class NewsAdapter extends ArrayAdapter<NewsItem> {

	private LayoutInflater inflater;
	private List<NewsItem> items;
	private Context context;

	/**
	 * The context must be an Activity, because its layout inflater is taken by a cast; the
	 * caller's list is kept, so rows read entries added to it later.
	 */
	public NewsAdapter(Context context, int textViewId, List<NewsItem> items) {
		super(context, textViewId, items);
		this.context = context;
		this.inflater = ((Activity) context).getLayoutInflater();
		this.items = items;
	}

	private static class ViewHolder {
		TextView title;
		ImageView thumb;
		boolean opened = false;
		String link;
		LinearLayout container;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Log.i("getview ", "pos=" + position);
		final NewsItem item = items.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.news_item, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_news_title);
			holder.thumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.ll_news_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(item.getTitle());
		holder.link = item.getLink();

		// A new listener is set on every bind, so a recycled row opens the item it now shows, not
		// the one it showed before.
		holder.container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String urlString = item.getLink();
				try {

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(urlString));
					context.startActivity(intent);

				} catch (Exception e) {
					// A malformed link, or no app able to open it, is printed and otherwise
					// ignored.
					e.printStackTrace();
				}

			}
		});
		return convertView;
	}

}
