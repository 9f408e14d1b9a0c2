/*
 * Binds RssItem objects to news_item rows, showing each title and opening the item's link in a
 * viewer app when the row is tapped. Rows are recycled through a ViewHolder stored as the view's
 * tag, so child views are looked up only when a row is first inflated.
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
import com.melverix.wifimouse.rss.RssItem;

import java.util.List;

public class RssAdapter extends ArrayAdapter<RssItem> {
	private List<RssItem> items;
	private Context mContext;
	private LayoutInflater inflater;

	public RssAdapter(Context context, int resourceId,
			List<RssItem> items) {
		super(context, resourceId, items);
		this.mContext = context;
		// The context is cast to Activity to get its inflater, so any other Context type fails
		// here with a ClassCastException.
		inflater = ((Activity) mContext).getLayoutInflater();
		this.items = items;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.i("getview ", "pos=" + position);

		final RssItem item = items.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.news_item, null);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.tv_news_title);
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.iv_thumb);
			holder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_news_item);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.titleText.setText(item.getTitle());
		holder.link = item.getLink();
		// A new listener is set on every bind and captures this position's item, so a recycled row
		// opens the link of the item it now shows, not the one it showed before.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String link = item.getLink();
				// Any exception while building or starting the intent, such as
				// ActivityNotFoundException when no app can view the link, is printed and the tap
				// is dropped.
				try {
					// Open the news link in a browser.
					Intent intent = new Intent(
							android.content.Intent.ACTION_VIEW);
					Uri uri = Uri.parse(link);
					intent.setData(uri);
					mContext.startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		TextView titleText;
		LinearLayout itemLayout;
		ImageView thumbnail;
		String link;
		boolean highlighted = false;
	}
}
