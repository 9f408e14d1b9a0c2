/*
 * Fetches a JSON list of suggested apps over HTTP on a background thread and hands it to a
 * registered listener. start queues a ListAppsThread on a single-thread pool. The thread downloads
 * the text with getAppsInfo and parses each JSON object into a NetAppItem. It then calls the
 * listener with the full list, or with null if anything fails. The listener must be registered
 * before the fetch completes.
 */
package com.melverix.wifimouse;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListPreApps {

	/**
	 * Taken from the system property apps.list.url when it is set, otherwise from the default
	 * address.
	 */
	public static String listAppsURL = System.getProperty("apps.list.url", "https://www.vendor.example/re_wifimouse_pre.php");

	private Context context;
	private String country;
	private String language;
	private String lang;

	/**
	 * Runs one fetch at a time with room for one more in the queue. If start is called while one
	 * fetch is running and another is waiting, the waiting one is dropped in favour of the newest.
	 */
	private ThreadPoolExecutor mThreadPool = new ThreadPoolExecutor(1, 1, 60,
			TimeUnit.SECONDS, new ArrayBlockingQueue(1),
			new ThreadPoolExecutor.DiscardOldestPolicy());

	public interface Listener {
		void onAppsGet(ArrayList<NetAppItem> netApps);
	}

	ListPreApps(Context c) {
		context = c;
		country = Locale.getDefault().getCountry();
		language = Locale.getDefault().getLanguage();
		// Joins language and country with an underscore. For example, English in the US gives
		// en_US.
		lang = language + "_" + country;
	}

	public void start() {
		mThreadPool.execute(new ListAppsThread());
	}

	private Listener mListener = null;

	public void registerListener(Listener listener) {
		mListener = listener;
	}

	/**
	 * Uses a fresh client with a 6000 ms connect timeout and a 5000 ms read timeout. It reads the
	 * body as UTF-8 line by line, adding a newline after each line. With no entity it returns an
	 * empty string. Network errors are thrown to the caller.
	 */
	private static String getAppsInfo(String url) throws Exception {

		StringBuilder sb = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);

		HttpGet request = new HttpGet(url);

		HttpResponse response = client.execute(request);

		HttpEntity entity = response.getEntity();
		if (entity != null) {

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(entity.getContent(), "UTF-8"), 8192);

			String line = null;

			while ((line = reader.readLine()) != null) {

				sb.append(line + "\n");

			}

			reader.close();

		}
		// Each fetch has its own client: its connection is released here.
		client.getConnectionManager().shutdown();

		return sb.toString();

	}

	class ListAppsThread extends Thread {

		String newVersion;

		boolean isMust = false;

		/**
		 * Any missing key, non-numeric type or malformed JSON aborts the whole list, and the
		 * listener then receives null instead of a partial result.
		 */
		public void run() {
			ArrayList<NetAppItem> nList = new ArrayList<NetAppItem>();

			try {

				String listappinfo = getAppsInfo(listAppsURL);
				
				JSONArray apps = new JSONArray(listappinfo.trim());

				for (int i = 0; i < apps.length(); i++) {

					NetAppItem item = new NetAppItem();

					JSONObject object = (JSONObject) apps.get(i);

					item.setPackageName(object.getString("package"));
					// The one-argument decode turns percent escapes back into characters and plus
					// signs into spaces.
					item.setIconurl(URLDecoder.decode(object.getString("photourl")));
					item.setUrl(URLDecoder.decode(object.getString("url")));
					item.setType(Integer.parseInt(object.getString("type")));
					// Details are read only for type 1 items. For other types they are left unset.
					if (item.getType() == 1) {
						item.setDetails(object.getString("details"));
					}
					item.setName(object.getString("name"));

					item.setDirectdownload(object.getString("directdownload"));

					nList.add(item);

					Log.i("ListApps", "iconurl = " + item.getIconurl());

				}
				// Called on the pool's worker thread, not the UI thread, so a listener that
				// touches views must post back to it.
				mListener.onAppsGet(nList);
			} catch (Exception e) {
				mListener.onAppsGet(null);
				e.printStackTrace();
			}
		}
	}
}
