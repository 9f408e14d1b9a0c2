/*
 * Lists the contents of a UPnP media server and lets the user walk its folders and open its media.
 * onCreate takes the controller and the chosen server from the application object and, when a
 * server is set, builds a MediaBrowser that starts a BrowseThread for the root container. That
 * thread browses off the UI thread, posts the new children into the shared contentNodeList, then
 * sends message 1 so the handler rebuilds the ContentAdapter over the same list. MediaBrowser
 * keeps the current container ID in bookmark, with stacks of earlier IDs and titles, so back steps
 * up one level at a time.
 */
package com.melverix.DLNA.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.widget.ListPickerDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.std.av.controller.MediaController;
import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.upnp.std.av.server.object.item.ResourceNode;

public class MediaServerActivity extends Activity implements OnClickListener
{
	
	private MediaController mMediaController = null;
	private Device device = null;
	private ListView listView = null;

	private Handler handler;
	private static AlertDialog dialog = null;
	private Activity activity = null;
	
	private TextView title;
	private TextView pathTextView;
	private MediaBrowser browser;
	
	/**
	 * Every ContentAdapter holds this same object, and loadContent clears and refills it in place
	 * rather than replacing it, so the adapter built in the MediaBrowser constructor already
	 * points at it.
	 */
	private List<ContentNode> contentNodeList = new ArrayList<ContentNode>();
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		boolean keepScreen = ConfigStore.getInstance(this).getBoolean("keepscreen", true);
		if(keepScreen)
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_mediaserver);
		activity = this;

		title = (TextView)findViewById(R.id.tv_main_title);
		pathTextView = (TextView) findViewById(R.id.tv_path);
		listView = (ListView) findViewById(R.id.lv_files);

		listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// browser stays null when the application has no server, so taps are ignored then.
				if (browser != null)
					browser.openItem(position);
			}
		});
		
		findViewById(R.id.bt_media_back).setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		

		// The handler must exist before the browse thread starts, since that thread sends to it at
		// once.
		initHandler();
		applyTheme();	
		rmapplication app = (rmapplication)getApplication();
		mMediaController = app.getMediaController();
		device = app.getMediaServer();
		
		if(device != null)
			title.setText(device.getFriendlyName());

		if (device != null)
		{
			browser = new MediaBrowser(this, device);
			browser.startBrowseThread();
		}

	}
	
	/**
	 * bookmark is the container ID being shown, starting at the root ID "0"; stack holds the IDs
	 * above it and pathStack their titles, so both stacks grow and shrink together.
	 */
	public class MediaBrowser
	{
		private Device device = null;
		private String bookmark = "0";
		Stack<String> stack = new Stack<String>();
		Stack<String> pathStack = new Stack<String>();
		

		private Context context = null;
		/**
		 * Resource URL of the last item opened; the pick listener reads this field when the user
		 * chooses.
		 */
		String url = null;
		
		public MediaBrowser(Context context, Device device)
		{
			bookmark = "0";
			this.device = device;
			this.context = context;
			// This attaches an adapter over the still-empty shared list, and the browse fills it
			// afterwards.
			refreshList();
			stack.clear();
			pathStack.clear();
			updatePath();
		}
		
		/**
		 * Rebuilds the label from scratch: the dlna_path text and a colon, then the titles joined
		 * by "/", so titles Music then Rock give "Music/Rock" and an empty stack gives the label
		 * alone.
		 */
		private void updatePath(){
			pathTextView.setText(getString(R.string.dlna_path) + ": ");
			for(int i = 0; i < pathStack.size(); i++){
				pathTextView.append(pathStack.get(i));
				if(i != pathStack.size()-1)
					pathTextView.append("/");
			}
		}
		

		/**
		 * A fresh adapter over the same list makes the ListView redraw every row with the current
		 * contents.
		 */
		public void refreshList()
		{
			listView.setAdapter(new ContentAdapter(context, contentNodeList));
		}
		
		public void openItem(int index)
		{
			if (contentNodeList == null)
				return;
			if (index >= contentNodeList.size())
				return;
			if (contentNodeList.get(index).isContainerNode())
			{
				// The old ID is saved before bookmark is overwritten, so goBack can restore it.
				stack.push(bookmark);
				bookmark = contentNodeList.get(index).getID();
				pathStack.push(contentNodeList.get(index).getTitle());
				startBrowseThread();
				updatePath();
			}
			else if (contentNodeList.get(index).isItemNode())
			{

				final ItemNode item = (ItemNode) contentNodeList.get(index);
				final ResourceNode res = item.getFirstResource();
				if (res == null) {
					return;
				}
				url = res.getURL();

				if (url != null && url.length() > 0)
				{	
					final String upnpClass = contentNodeList.get(index).getUPnPClass();
					res.setResType(upnpClass);
					res.setResTitle(contentNodeList.get(index).getTitle());
					final ListPickerDialog dialog = new ListPickerDialog(context);
					ArrayList<String> items = new ArrayList<String>();
					
					
					DeviceList rendererList = mMediaController.getRendererDeviceList();
			        for (int i = 0; i<rendererList.size(); i++) {
						Device rDev = rendererList.getDevice(i);
			        	items.add(rDev.getFriendlyName());
					}
					dialog.setItems(items);
					dialog.setOnPickListener(new ListPickerDialog.OnPickListener(){
						public void onPick(String which, int index) {
							dialog.dismiss();
							if(which.equals("localplay")){
								try {
									Intent it = new Intent();
									it.setDataAndType(Uri.parse(url), 
											res.isAudioClass(upnpClass)?"audio/*":
											res.isImageClass(upnpClass)?"image/*":
											res.isVideoClass(upnpClass)?"video/*":"*/*");
									it.setAction(Intent.ACTION_VIEW);
									startActivity(it);}
								catch (Exception e) {
									Toast.makeText(context, getString(R.string.dlna_no_app_play), Toast.LENGTH_SHORT).show();
								}
							}
							else if(which.equals("render")){
								// playing on a renderer is not handled here
							}
						}

				});
					
					dialog.show();
				}
			}
		}

		/**
		 * Runs on the browse thread and blocks on the network. Nodes with ID "0" are skipped so
		 * the root is never listed as its own child. The shared list is refilled on the UI thread,
		 * before message 1, and is left as it was if browse fails or returns null.
		 */
		public void loadContent()
		{
			ContainerNode cn = mMediaController.browse(device, bookmark, false);
			final List<ContentNode> nodes = new ArrayList<ContentNode>();
			for (int i = 0; i < cn.getNContentNodes(); i++)
			{
				ContentNode node = cn.getContentNode(i);
				if (!node.getID().equals("0"))
					nodes.add(node);
			}
			// Posting puts this refill in the UI queue ahead of message 1, which BrowseThread
			// sends only after this method returns, so the refresh sees the new list.
			handler.post(new Runnable() {
				public void run() {
					contentNodeList.clear();
					contentNodeList.addAll(nodes);
				}
			});
		}

		public void startBrowseThread()
		{
			new BrowseThread().start();
		}

		/**
		 * At the root, back closes the screen; below it, the previous ID and title are popped and
		 * that level is browsed again. An empty stack off the root changes nothing.
		 */
		public void goBack()
		{
			if (bookmark.equals("0"))
			{
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			else
			{
				if(!stack.empty()) {
					bookmark = stack.pop();
					pathStack.pop();
					startBrowseThread();
					updatePath();
				}
			}
		}

	}

	/**
	 * If loadContent throws, message 1 is never sent and the list keeps showing the previous
	 * level.
	 */
	public class BrowseThread extends Thread
	{
		public void run()
		{
			try { 
				handler.sendEmptyMessage(0);
				browser.loadContent();
				handler.sendEmptyMessage(1);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	private void initHandler(){
		handler = new Handler(){
			public void handleMessage(Message msg) {
				// Message 0 from BrowseThread matches no case.
				switch(msg.what){
					case 1:
						browser.refreshList();
						break;
				}
			}
		}; 
	}
	
	/**
	 * Unknown theme names leave the layout's own background; blue is used when none is stored.
	 */
	private void applyTheme() {
		String theme = ConfigStore.getInstance(this).getString("theme", "blue");
		View general = findViewById(R.id.ll_general);	
		if(theme.equals("blue"))
			general.setBackgroundResource(R.drawable.blue_bg);	
		else if(theme.equals("red"))
			general.setBackgroundColor(Color.parseColor("#960001"));	
		else if(theme.equals("dark"))
			general.setBackgroundColor(Color.parseColor("#000000"));	
		else if(theme.equals("green"))
			general.setBackgroundResource(R.drawable.green_bg);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onBackPressed() {
		// With no server set there is no browser, and back just closes the screen.
		if (browser == null) {
			finish();
			return;
		}
		browser.goBack();
	}

	public class ContentAdapter extends BaseAdapter
	{
		private List<ContentNode> list;
		private LayoutInflater mInflater;
		private Context context;
		
		
		public ContentAdapter(Context context, List<ContentNode> list)
		{
			this.list = list;
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
		
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.vlist_files, null);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.img);
			// A recycled row may still wait for the thumbnail of the row it showed before.
			Picasso.with(context).cancelRequest(imageView);
			TextView titleTxt = (TextView) convertView.findViewById(R.id.title);
			
			String nodeTitle = (list.get(position)).getTitle();
			int length = nodeTitle.length();
			// Titles over 35 characters keep the first 27 and last 7 around "...": a 40-character
			// title shows characters 0 to 26, the dots, then 33 to 39.
			if(length > 35){
				nodeTitle = nodeTitle.substring(0,27) + "..." + nodeTitle.substring(length-7,length);
			}
			titleTxt.setText(nodeTitle);
			
			if (list.get(position).isContainerNode()){
				imageView.setImageResource(R.drawable.ic_folder_black_24dp);
			}
			else{
				// contentNodeList and list name the same object, because refreshList always builds
				// the adapter over contentNodeList.
				ItemNode itemNode = (ItemNode) contentNodeList.get(position);
				final ResourceNode res = itemNode.getFirstResource();
				final String upnpClass = contentNodeList.get(position).getUPnPClass();
				if(res != null){
					if(res.isImageClass(upnpClass)){
		
						String url = res.getURL();
						int imageViewWidth = 168;
						int imageViewHeight = 128;
						// Image items get a thumbnail from the resource URL, scaled and
						// center-cropped to 168 by 128; other kinds get an icon by class, and
						// items without a resource the generic one.
						Picasso.with(context).load(url).resize(imageViewWidth, imageViewHeight).centerCrop().into(imageView);
						
						
					}
					else if(res.isAudioClass(upnpClass)){
						imageView.setImageResource(R.drawable.ic_audiotrack_black_24dp);
					}
					else if(res.isVideoClass(upnpClass)){
						imageView.setImageResource(R.drawable.ic_movie_black_24dp);
					}
					else{
						imageView.setImageResource(R.drawable.ic_content_paste_black_24dp);
					}
				}
				else{
					imageView.setImageResource(R.drawable.ic_content_paste_black_24dp);
				}
				
				
			}

			return convertView;
		}
		
	}



}
