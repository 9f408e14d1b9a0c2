/*
 * Runs the media remote screen: transport, window and volume buttons send text commands through a
 * RemoteController, and the touchpad view feeds a TouchController that sends through the same
 * controller. The chosen player is kept both as the checked CombineButton, which sets the index
 * sent in "player" commands, and as the "defaultplayer" setting that MainMaterial reads for
 * wearable commands. A gesture overlay, toggled by a button, passes drawn gestures to
 * GestureRecognizer with the current controller and player index.
 */
package com.melverix.wifimouse.activity;

import android.app.Activity;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.GestureRecognizer;
import com.melverix.wifimouse.util.RemoteController;
import com.melverix.wifimouse.util.TouchController;
import com.melverix.wifimouse.widget.CombineButton;

import java.io.OutputStream;

public class MediaPlayer extends Activity implements View.OnClickListener{
	private Handler handler;
	private View touchpadView;
	private ImageView prevButton;
	private ImageView playButton;
	private ImageView nextButton;
	private ImageView maxButton;
	private ImageView muteButton;
	private ImageView minButton;
	private ImageView incButton;
	private ImageView closeButton;
	
	private CombineButton quickTimeButton;
	private CombineButton vlcButton;
	private CombineButton spotifyButton;
	private CombineButton mplayerButton;
	private CombineButton windowButton;
	private CombineButton itunesButton;
	
	private Button showGestureButton;
	
	private GestureOverlayView gestureOverlay;	
	
	private RemoteController remoteController;
	private TouchController touchController;
	/**
	 * Set to 0, 1 or 2 by setupRemote, and stays 0 when the system name is null or unknown. Only 1
	 * switches prev, play and next to the indexed "player" form.
	 */
	private int platform = 0;
	private boolean destroyed = false;
	
	/**
	 * Shared by all six player buttons. The name passed to onSelected is saved as "defaultplayer",
	 * the key MainMaterial.getDefaultPlayerIndex reads, and onDelete does nothing.
	 */
	private CombineButton.CombineButtonListener playerListener = new CombineButton.CombineButtonListener() {
		@Override
		public void onSelected(String name) {
			ConfigStore.getInstance(MediaPlayer.this).putString("defaultplayer", name);
		}
		
		@Override
		public void onDelete(String name) {
			
		}
	};
	
	/**
	 * Uses the same "theme" values as MainMaterial but sets only the ll_general background; an
	 * unknown value leaves it unchanged. Running from onResume reapplies the stored theme whenever
	 * the screen returns.
	 */
	private void applyTheme() {
		String theme = ConfigStore.getInstance(this).getString("theme", "blue");
		View content = findViewById(R.id.ll_general);
		if (theme.equals("blue")) {
			content.setBackgroundResource(R.drawable.blue_bg);			
		}
		else if (theme.equals("red")) {
			content.setBackgroundResource(R.drawable.gold_bg);
		}
		else if (theme.equals("dark")) {
			content.setBackgroundColor(Color.parseColor("#000000"));
		}	
		else if (theme.equals("green")) {
			content.setBackgroundResource(R.drawable.green_bg);
		}
	}
	
	/**
	 * Reads the live checked state of the buttons, not the stored setting, in the same 0 to 5
	 * order as MainMaterial.getDefaultPlayerIndex. Example: the third button checked alone gives
	 * 2; if none is checked the result is still 0.
	 */
	private int getSelectedPlayerIndex()
	{
		int defIndex = 0;
		if (!quickTimeButton.isChecked()) {
			if (vlcButton.isChecked()) defIndex = 1;
			else if (spotifyButton.isChecked()) defIndex = 2;
			else if (mplayerButton.isChecked()) defIndex = 3;
			else if (windowButton.isChecked()) defIndex = 4;
			else if (itunesButton.isChecked()) defIndex = 5;
		}
		return defIndex;
	}
	
	public void initHandler() {
		// Built without a looper argument, so it binds to the thread that calls initHandler, the
		// main thread from onCreate. A message with what 1 rebuilds both controllers on that
		// thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				if (msg.what == 1) {
					setupRemote();
				}
			}    
    	};
    }
	
	/**
	 * Uses the same system mapping as MainMaterial: windows 0, mac 1, linux 2. An unmatched value
	 * keeps the previous platform.
	 */
	public void setupRemote()
	{
		rmapplication appState = (rmapplication) getApplication();
		if(appState.getSystemName() != null)
    	{
		    if(appState.getSystemName().equals("windows"))
		    {
		    	platform = 0;
		    }
		    else if(appState.getSystemName().equals("mac"))
		    {
		    	platform = 1;
		    }
		    else if(appState.getSystemName().equals("linux"))
		    {
		    	platform = 2;
		    }
    	}
		
		// Each call replaces any earlier controller. If the socket or its stream is unavailable,
		// the exception is swallowed and setOutput is never called on the new controller.
		remoteController = new RemoteController(this, platform);
		try {
			OutputStream output = appState.getSocket().getOutputStream();
			remoteController.setOutput(output);
		} catch(Exception e) {
			
		}
		
		// The touch controller sends through the same remote controller, and setting the touch
		// listener replaces the previous one.
		touchController = new TouchController(platform);
		touchController.setController(remoteController);
		touchpadView.setOnTouchListener(touchController);
	}
	
	public void initViews()
	{
		//title bar
		findViewById(R.id.bt_media_back).setOnClickListener(this);
		
		//center
		prevButton = (ImageView)findViewById(R.id.bt_pre);
		playButton = (ImageView)findViewById(R.id.bt_play);
		nextButton = (ImageView)findViewById(R.id.bt_next);
		maxButton = (ImageView)findViewById(R.id.bt_max);
		muteButton = (ImageView)findViewById(R.id.bt_mute);
		minButton = (ImageView)findViewById(R.id.bt_min);
		incButton = (ImageView)findViewById(R.id.bt_inc);
		closeButton = (ImageView)findViewById(R.id.bt_close);
		
		prevButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		maxButton.setOnClickListener(this);
		muteButton.setOnClickListener(this);
		minButton.setOnClickListener(this);
		incButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		
		touchpadView = findViewById(R.id.mac_touchpad_view);
		
		initHandler();
		
		// bottom 
		quickTimeButton = (CombineButton) findViewById(R.id.btn_quicktime);
		vlcButton = (CombineButton) findViewById(R.id.btn_vlc);
		spotifyButton = (CombineButton) findViewById(R.id.btn_spotify);
		mplayerButton = (CombineButton) findViewById(R.id.btn_mplayer);
		windowButton = (CombineButton) findViewById(R.id.btn_window);
		itunesButton = (CombineButton) findViewById(R.id.btn_itunes);
		
		quickTimeButton.setCombineBtnClickListener(playerListener);
		vlcButton.setCombineBtnClickListener(playerListener);
		spotifyButton.setCombineBtnClickListener(playerListener);
		mplayerButton.setCombineBtnClickListener(playerListener);
		windowButton.setCombineBtnClickListener(playerListener);
		itunesButton.setCombineBtnClickListener(playerListener);
		
		// Checks the button whose name matches the stored value. An unknown name checks none here,
		// and if no button ends up checked getSelectedPlayerIndex returns 0.
		String defaultPlayer = ConfigStore.getInstance(this).getString("defaultplayer", "QuickTime");
		if (defaultPlayer.equals("QuickTime")) quickTimeButton.setCombineBtnChecked(true);
		else if (defaultPlayer.equals("VLC")) vlcButton.setCombineBtnChecked(true);
		else if (defaultPlayer.equals("Spotify")) spotifyButton.setCombineBtnChecked(true);
		else if (defaultPlayer.equals("MPlayerX")) mplayerButton.setCombineBtnChecked(true);
		else if (defaultPlayer.equals("Windows MP")) windowButton.setCombineBtnChecked(true);
		else if (defaultPlayer.equals("Itunes")) itunesButton.setCombineBtnChecked(true);
		
		gestureOverlay = (GestureOverlayView) findViewById(R.id.gesture_overlay_view_test);
		showGestureButton = (Button) findViewById(R.id.bt_show_gesture);
		showGestureButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap flips the overlay between GONE and VISIBLE; any other state, such as
				// INVISIBLE, becomes GONE.
				if (gestureOverlay.getVisibility() == View.GONE) 
					gestureOverlay.setVisibility(View.VISIBLE);
				else 
					gestureOverlay.setVisibility(View.GONE);
			}
		});
		
		gestureOverlay.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
			@Override
			public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
				// The controller and index are read when the gesture happens, so a later
				// setupRemote or player change is picked up.
				GestureRecognizer.getInstance(MediaPlayer.this).handleMediaGesture(gesture, remoteController, getSelectedPlayerIndex());
			}
		});
	}
	
	@Override
	public void onClick(View btnView) {
		switch (btnView.getId()) {
		case R.id.bt_media_back:
			finish();
			break;
		case R.id.bt_close:
			remoteController.closeWindow();
			break;
		case R.id.bt_pre:
			// Only prev, play and next depend on platform. Max always sends the "player" form,
			// and mute and volume are the same on every system.
			if(platform == 1) {
				// Example: on platform 1 with the third player button checked this sends "player
				// prev 2"; on 0 or 2 it sends "media prev".
				remoteController.sendText("player prev "+getSelectedPlayerIndex());
			}
			else
				remoteController.sendText("media prev");
			break;
		case R.id.bt_play:
			if(platform == 1)
				remoteController.sendText("player play "+getSelectedPlayerIndex());
			else
				remoteController.sendText("media play");
			break;
		case R.id.bt_next:
			if(platform == 1)
				remoteController.sendText("player next "+getSelectedPlayerIndex());
			else
				remoteController.sendText("media next");
			break;
		case R.id.bt_max:
			remoteController.sendText("player max "+getSelectedPlayerIndex());
			break;
		case R.id.bt_mute:
			remoteController.sendText("MUTE");
			break;
		case R.id.bt_min:
			remoteController.sendText("VOLUMEDN");
			break;
		case R.id.bt_inc:
			remoteController.sendText("VOLUMEUP");
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// get screen light config and set window feature
		
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		boolean keepScreenOn = ConfigStore.getInstance(this).getBoolean("keepscreen", true);
		if (keepScreenOn == true) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		setContentView(R.layout.fragment_mediaplayer);
		initViews();
		// Must follow initViews, because it attaches the touch listener to touchpadView.
		this.setupRemote();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		applyTheme();
	}

}
