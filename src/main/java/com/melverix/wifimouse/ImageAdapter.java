/*
 * Builds list rows for downloadable apps from a list of NetAppItem objects. Each row shows the
 * app's icon, name and description. Tapping a row opens either the app's own download link or its
 * store page. Rows are recycled through a ViewHolder kept in each view's tag, so the layout
 * lookups run only once per inflated view.
 */
package com.melverix.wifimouse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;

public class ImageAdapter extends ArrayAdapter<NetAppItem> {
	private LayoutInflater inflater;
	private List<NetAppItem> apps;

	/**
	 * Holds the row's child views so a recycled row skips findViewById. The extra fields copy the
	 * bound item's data.
	 */
	private static class ViewHolder {
		LinearLayout ll_app_item;
		ImageView iv_appicon;
		TextView tv_appname;
		TextView tv_introduce;
		TextView tv_free;
		String iconurl;
		boolean isDirect;
		String packagename;
		String surl;
		Bitmap bitmap;
	}

	/**
	 * The context is cast to Activity to get its inflater, so passing a non-Activity context
	 * throws ClassCastException. The list is kept to look up items by position.
	 */
	public ImageAdapter(Context context, int textViewResourceId,
			List<NetAppItem> apps) {
		super(context, textViewResourceId, apps);
		mContext = context;
		inflater = ((Activity) (context)).getLayoutInflater();
		this.apps = apps;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		Log.i("getView", "position=" + position);
		final NetAppItem app = apps.get(position);
		// A new row is inflated and its views are looked up only when there is no recycled view to
		// reuse. Otherwise the holder stored with setTag is read back.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.appitem, null);

			viewHolder = new ViewHolder();
			viewHolder.iv_appicon = (ImageView) convertView
					.findViewById(R.id.iv_appicon);
			viewHolder.tv_appname = (TextView) convertView
					.findViewById(R.id.tv_appname);
			viewHolder.tv_introduce = (TextView) convertView
					.findViewById(R.id.tv_introduce);
			viewHolder.ll_app_item = (LinearLayout) convertView
					.findViewById(R.id.ll_app_item);
			viewHolder.tv_free = (TextView) convertView
					.findViewById(R.id.tv_free);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// recycled rows must show the icon of their current item
		UrlImageViewHelper.setUrlDrawable(viewHolder.iv_appicon, app.getIconurl(), R.drawable.list_icon_default);

		// The listener is set again on every bind. It captures the final app, so a recycled row
		// opens its current item and not the one it showed before.
		viewHolder.ll_app_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent versionIntent = new Intent("android.intent.action.VIEW");
				if (app.isDirectdownload()) {
					versionIntent.setData(Uri.parse(app.getUrl()));
				} else {
					versionIntent.setData(Uri.parse("market://details?id=" + app.getPackageName()));
				}
				mContext.startActivity(versionIntent);
			}
		});

		viewHolder.tv_appname.setText(app.getName());

		viewHolder.tv_introduce.setText(app.getDetails());

		viewHolder.iconurl = app.getIconurl();
		viewHolder.packagename = app.getPackageName();
		viewHolder.surl = app.getUrl();
		viewHolder.isDirect = app.isDirectdownload();

		return convertView;
	}

	/**
	 * Set in the constructor and used to start the view intent from the click listener.
	 */
	private Context mContext;
}
