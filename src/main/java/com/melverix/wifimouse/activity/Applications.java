/*
 * Shows a grid of the applications reported by the connected computer, plus a touchpad and a
 * gesture overlay for controlling it over the socket held by the application object. onCreate
 * builds the views and a UI-thread Handler, wires the touchpad to a RemoteController that writes
 * to that socket, and then starts DockInfoThread. The thread sends "get_dock_info", parses the
 * JSON list that comes back, requests each app's icon with "get_icon", and posts each finished
 * AppItem to the handler, which appends it to AppAdapter. Tapping a grid cell sends "launch" with
 * that app's bundle id through the same controller.
 */
package com.melverix.wifimouse.activity;

import android.app.Activity;
import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.GestureRecognizer;
import com.melverix.wifimouse.util.RemoteController;
import com.melverix.wifimouse.util.TouchController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class Applications extends Activity{
	private RemoteController sender;
	private TouchController touchpadListener;
	private View touchpadView;
	/**
	 * Platform code passed to both RemoteController and TouchController: 0 for windows, 1 for mac,
	 * 2 for linux.
	 */
	private int platform = 0;
	private FrameLayout adContainer;
	 
	private DockInfoThread dockThread;
	
	private boolean destroyed = false;
	
	/**
	 * Set to true while DockInfoThread runs, and set back to false when the load finishes or
	 * fails.
	 */
	private boolean loading = false;
	
	private AppAdapter adapter;
	
	private RecyclerView appGrid;
	private Button showGestureButton;
	private GestureOverlayView gestureOverlay;
	
	private void applyTheme(){
		// Here the theme defaults to "red", which maps to the gold drawable; an unknown value
		// leaves the layout's own background.
		String theme = ConfigStore.getInstance(this).getString("theme", "red");
		
		View mainView = findViewById(R.id.ll_general); 
		
		if(theme.equals("blue")){
			mainView.setBackgroundResource(R.drawable.blue_bg);
		}else if(theme.equals("red")){
			mainView.setBackgroundResource(R.drawable.gold_bg);
		}
		else if(theme.equals("dark")){
			mainView.setBackgroundColor(Color.parseColor("#000000")); 
		}else if(theme.equals("green")){
			mainView.setBackgroundResource(R.drawable.green_bg);
		}
	}
	
	public void initHandler() {
			// Created during onCreate, so messages run on the UI thread. What 1 rebuilds the
			// touchpad; what 2 adds the item in obj to the grid (or empties it when obj is null)
			// and refreshes it.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
						if (msg.what == 1) {
								setupTouchpad();
						}else if(msg.what==2){
								if(msg.obj!=null) adapter.addItem((AppItem)msg.obj, adapter.getItemCount());
								else adapter.clearItems();
								adapter.notifyDataSetChanged();
						}
				}
			};
	}
	
	private Handler handler;
	
	public void setupTouchpad() {
		rmapplication app = (rmapplication) this.getApplication();
		// A null or unrecognised system name leaves platform unchanged, which is 0 on the first
		// call.
		if(app.getSystemName()!= null){
			if(app.getSystemName().equals("windows")){
				platform = 0;
			}
			else if(app.getSystemName().equals("mac")){
				platform = 1;
			}else if(app.getSystemName().equals("linux")){
				platform = 2;
			}
		}
		sender = new RemoteController(this, platform);
		// If the socket or its stream cannot be obtained, the exception is swallowed and the new
		// controller is left without an output stream.
		try {
			OutputStream stream = app.getSocket().getOutputStream();
			sender.setOutput(stream);
		} catch (Exception e) {
		}
		touchpadListener = new TouchController(platform);
		touchpadListener.setController(sender);
		touchpadView.setOnTouchListener(touchpadListener);
	}
	
	public void initViews(){
		touchpadView = findViewById(R.id.mac_touchpad_view);
		// The handler is created here, on the UI thread and before onCreate starts DockInfoThread,
		// which posts its items to it.
		initHandler();
		
		appGrid = (RecyclerView)findViewById(R.id.rv_app_grid);
		// The grid shows six icons per row.
		appGrid.setLayoutManager(new GridLayoutManager(Applications.this, 6));
		adapter = new AppAdapter(Applications.this);
		appGrid.setAdapter(adapter);
		
		gestureOverlay = (GestureOverlayView)findViewById(R.id.gesture_overlay_view_test);
		showGestureButton = (Button)findViewById(R.id.bt_show_gesture);
		showGestureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Any state other than GONE, including INVISIBLE, hides the overlay on tap.
				if(gestureOverlay.getVisibility()==View.GONE) gestureOverlay.setVisibility(View.VISIBLE);
				else gestureOverlay.setVisibility(View.GONE);
			}
		});
		gestureOverlay.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
			@Override
			public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
				// A performed gesture is sent through the current sender, which setupTouchpad
				// replaces each time it runs.
				GestureRecognizer.getInstance(Applications.this).handleGlobalGesture(gesture, sender);
			}
		}); 
		
		findViewById(R.id.bt_media_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		adContainer = (FrameLayout)findViewById(R.id.fl_adplaceholder);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		// requestFeature has to come before setContentView below, because the window rejects it
		// once content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
		// The screen stays on unless the stored "keepscreen" setting is false.
		boolean keepScreenOn = ConfigStore.getInstance(this).getBoolean("keepscreen", true);
		if(keepScreenOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		
		setContentView(R.layout.fragment_application);	 
		
	 
		initViews();
		// setupTouchpad uses touchpadView, which initViews sets, so these two calls must run in
		// this order.
		setupTouchpad();
		
		dockThread = new DockInfoThread();
		dockThread.start();
	}
	
	/**
	 * Runs the whole dock exchange on one background thread with blocking socket I/O, and reaches
	 * the UI only through what-2 messages to handler.
	 */
	private class DockInfoThread extends Thread{
		
		/**
		 * The flag is volatile so that the value set by onDestroy on the UI thread is seen by this
		 * thread's loops.
		 */
		private volatile boolean stopRequested = false;
		
		public void requestStop(){
			stopRequested = true;
		}
		
		@Override
		public void run() {
			loading = true;
			InputStream stream = null;
			OutputStream output = null;
			Socket socket = ((rmapplication)getApplication()).getSocket();
			// With no socket the thread ends without sending any request.
			if(socket==null)return;
			try {
				stream = socket.getInputStream();
				// Each read blocks for up to 3000 ms. A timeout in the icon loop is caught there
				// and that app keeps no icon.
				socket.setSoTimeout(3 * 1000);
				output = socket.getOutputStream();
			} catch (Exception e) {
				 loading = false;
				return;
			}
			try {
				output.write("get_dock_info\n".getBytes());
				output.flush();
			 
				String dockinfo = "";
				byte[] buffer = null;
				// read until a line break arrives or the thread is stopped
				while(!stopRequested){
					// Polls available() instead of blocking, so stopRequested is checked again at
					// least every 200 ms while no data arrives.
					if (stream.available() > 0) {
						buffer = new byte[stream.available()];
						stream.read(buffer, 0, buffer.length);
						dockinfo += new String(buffer, "UTF-8");
						boolean found = false;
						// Only the latest chunk is scanned, which is enough because earlier chunks
						// were already checked and held no line break.
						for(int i = 0; i < buffer.length; i++) {
							if(buffer[i] == '\n') {
								found = true;
							}
						}
						if(found) {
							break;
						}
					}else{
						Thread.sleep(200);
					}
				}
			 
				// buffer stays null when the thread was stopped before any byte arrived, and in
				// that case nothing is parsed.
				if(buffer!=null){
					// "dock_info" is 9 characters long, so for a reply such as dock_info[...] the
					// JSON text starts at the opening bracket right after the word.
					JSONArray array = new JSONArray(dockinfo.substring(dockinfo.indexOf("dock_info")+9));
					if(array.length()>0){
						// A what-2 message with no object clears the grid, so the new list
						// replaces any earlier one. It is sent only when the list has at least one
						// entry.
						handler.sendEmptyMessage(2); 
						// Each entry must have string keys Name and BundleID and a boolean key
						// Running. A missing key throws a JSONException, which is caught below and
						// ends the whole load.
						for(int i=0;i<array.length() && !stopRequested;i++){
							AppItem item = new AppItem();
							item.setName(array.getJSONObject(i).getString("Name")); 
							String bundleID = array.getJSONObject(i).getString("BundleID");
							item.setBundleId(bundleID);
							item.setRunning(array.getJSONObject(i).getBoolean("Running"));
							
							// Each icon is requested and its reply read before the next app is
							// handled, so replies pair with requests by order.
							output.write(("get_icon "+bundleID + "\n").getBytes());
							output.flush();
							
							String iconReply = "";
							
							// Reads in 2048-byte chunks until a chunk ends in, or the text
							// contains, a line break, the stream ends or no answer comes.
							while(!stopRequested){
								buffer = new byte[2048];
								int n;
								try {
									// A read timeout goes to the catch below and ends this loop
									// with whatever text has been gathered so far.
									n = stream.read(buffer);
							       if (n < 0) {
										break;
									}
									iconReply += new String(buffer, 0, n);
									if(buffer[n-1] == '\n') {
										break;
									}
								} catch (Exception e) {
									e.printStackTrace();
									break;
								}
								if (iconReply.contains("\n")) break;
							}
							
							// the reply is "icon <bundle id> png " followed by the base64 image
							String iconPrefix = "icon " + bundleID + " png ";
							// For the bundle id com.app the prefix is 17 characters long (5 + 7 +
							// 5), so decoding starts at byte 17 of the reply and covers the rest
							// of it.
							int header = iconPrefix.length();
	 
							byte[] result = iconReply.getBytes();
							int len = result.length;
							// A reply no longer than the prefix, such as an empty one after a
							// timeout, leaves the item without an icon, and the item is still
							// posted below.
							if (len > iconPrefix.length()) {
								result = Base64.decode(result, header, len - header, Base64.DEFAULT);
								
								BitmapFactory.Options op = new BitmapFactory.Options();
								op.inDither = false;
								Bitmap bmp = BitmapFactory.decodeByteArray(result, 0, result.length,
										op);
								
								item.setIcon(bmp);
							}
							
							// Each item is appended at the current end of the adapter on the UI
							// thread, so the grid fills in one icon at a time.
							handler.obtainMessage(2, item).sendToTarget();
						}
					}
				}
				
	 
			} catch (Exception e) {
				e.printStackTrace();
				loading = false;
				return;
			} 
			loading = false;
		}
	}
	
	 
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// This only sets the flag; the thread ends after its current read.
		dockThread.requestStop();
		 
		destroyed = true;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		applyTheme();
	}
	
	/**
	 * Holds the AppItem list shown in the grid. The list changes only through addItem and
	 * clearItems, and both are called from the handler on the UI thread.
	 */
	class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder>{

		private Context context;
		private List<AppItem> items;
		
		private OnItemClickListener listener;
		 
		class AppViewHolder extends RecyclerView.ViewHolder{
			ImageView iconView;
			 
			public AppViewHolder(View itemView) {
				super(itemView);
				iconView = (ImageView)itemView.findViewById(R.id.iv_app_icon);
			}
		}
		
		private AppAdapter(Context context)
		{
			this.context = context;
			this.items = new ArrayList<AppItem>();
		}
		
		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public void onBindViewHolder(AppViewHolder holder, int position) {
			bindHolder(holder, position);
		}
		
		public void addItem(AppItem item, int position){
			items.add(position, item);
		}
		
		public void clearItems(){
			items.clear();
		}
		
		/**
		 * The click listener reads items.get(position) when the cell is tapped, not when it is
		 * bound, and sends the launch command for that entry through sender.
		 */
		public void bindHolder(final AppViewHolder holder, final int position){
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String bundleID = items.get(position).getBundleId();
					sender.sendText("launch "+bundleID);	
					if(listener!=null){
						listener.onItemClick(holder.itemView, position);
					}
				}
			});
			// Exceptions while binding, such as an index that is no longer in the list, are
			// printed and the cell is left as it was.
			try{
				holder.iconView.setImageBitmap(items.get(position).getIcon());
				holder.itemView.setTag(items.get(position));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		@Override
		public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}
		
		public AppViewHolder createHolder(ViewGroup parent, int viewType){
			View view = LayoutInflater.from(Applications.this).inflate(R.layout.app_grid_item, parent, false);
			AppViewHolder holder = new AppViewHolder(view);
			return holder;
		}
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}
	
	/**
	 * One grid entry, holding a name, a bundle id, a running flag and a decoded icon, all filled
	 * in by DockInfoThread before it is posted. The icon stays null when the reply carried no
	 * image data.
	 */
	class AppItem{
		String name;
		String bundleId;
		boolean running;
		Bitmap icon;
		
		public String getBundleId() {
			return bundleId;
		}
		
		public void setIcon(Bitmap icon) {
			this.icon = icon;
		}
		
		public void setBundleId(String bundleId) {
			this.bundleId = bundleId;
		}
		public void setRunning(boolean running) {
			this.running = running;
		}
		public Bitmap getIcon() {
			return icon;
		}
		public void setName(String name) {
			this.name = name;
		}
	}
}
