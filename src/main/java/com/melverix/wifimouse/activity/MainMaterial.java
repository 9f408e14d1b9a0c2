/*
 * Runs the app's main screen: it hosts a MaterialFragment, a right-side drawer menu whose rows
 * open other screens or send share and email intents, four theme icons, and an optional banner
 * that opens a store page. Theme, banner settings, keep-screen-on and the default player are read
 * from ConfigStore, and a theme icon click writes the "theme" key and then reapplies it. It also
 * joins the wearable data layer: once the GoogleApiClient connects, onDataChanged turns each
 * "/wearevent" item into a newline-ended text command and writes it to the socket held by the
 * application object. onStart hides the floating icon, and onStop shows it again when "showfloat"
 * is set.
 */
package com.melverix.wifimouse.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.melverix.wifimouse.R;
import com.melverix.wifimouse.fragment.MaterialFragment;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.DisplayUtil;
import com.melverix.wifimouse.util.ServerThread;
import com.melverix.wifimouse.util.messageService;
import com.melverix.wifimouse.widget.FloatingIcon;
import com.melverix.wifimousefree.activity.SetupActivity;
import com.squareup.picasso.Picasso;

import java.io.OutputStream;

public class MainMaterial extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener{

	private Button menuButton;
	//drawer menu
	private LinearLayout settingsRow;
	private LinearLayout guideRow;
	private LinearLayout shareRow;
	private LinearLayout sendServerRow;
	private LinearLayout feedbackRow;
	private LinearLayout handwritingRow;
	private View themeLayout;
	private View contentView;
	private ImageView blueThemeIcon;
	private ImageView darkThemeIcon;
	private ImageView redThemeIcon;
	private ImageView greenThemeIcon;
	/**
	 * Set from the application's system name in onDataChanged and kept between events. It is -1
	 * until a known name arrives, and any value other than 1 picks the "media" command forms.
	 */
	private int osType = -1;
	private GoogleApiClient googleApiClient;
	/**
	 * Static, and assigned in onCreate right after setContentView. The banner, banner click and
	 * auto-connect code read ConfigStore through it, so those reads must come after that
	 * assignment.
	 */
	private static Context activityContext;

	/**
	 * Clears all four icons first, so after a call with one of the four fields exactly one icon
	 * shows the mood mark.
	 */
	private void selectThemeIcon(ImageView selectedIcon) {
		blueThemeIcon.setImageResource(R.drawable.ic_transparent);
		darkThemeIcon.setImageResource(R.drawable.ic_transparent);
		greenThemeIcon.setImageResource(R.drawable.ic_transparent);
		redThemeIcon.setImageResource(R.drawable.ic_transparent);

		selectedIcon.setImageResource(R.drawable.ic_mood_black_24px);
	}

	/**
	 * Reads "theme" (default "blue") and colors both the theme strip and the main content. A
	 * stored value other than the four names leaves both backgrounds and the icon marks unchanged.
	 * It needs the icon fields set in onCreate, which is why it first runs from onStart.
	 */
	private void applyTheme() {
		String theme = ConfigStore.getInstance(this).getString("theme", "blue");
		View content = findViewById(R.id.content_main);
		if (theme.equals("blue")) {
			themeLayout.setBackgroundColor(Color.parseColor("#304ffe"));
			content.setBackgroundResource(R.drawable.blue_bg);			
			selectThemeIcon(blueThemeIcon);
		}
		else if (theme.equals("red")) {
			themeLayout.setBackgroundColor(Color.parseColor("#bf8c2b"));
			content.setBackgroundResource(R.drawable.gold_bg);
			selectThemeIcon(redThemeIcon);
		}
		else if (theme.equals("dark")) {
			themeLayout.setBackgroundColor(Color.parseColor("#1f1f1f"));
			content.setBackgroundColor(Color.parseColor("#000000"));
			selectThemeIcon(darkThemeIcon);
		}
		else if (theme.equals("green")) {
			themeLayout.setBackgroundColor(Color.parseColor("#0d5302"));
			content.setBackgroundResource(R.drawable.green_bg);	
			selectThemeIcon(greenThemeIcon);
		}
	}
	
	/**
	 * Maps the stored "defaultplayer" name to the index sent in "player" commands. The default
	 * name gives 0, the next five names in the chain give 1 through 5, and an unknown name also
	 * gives 0. The order matches MediaPlayer.getSelectedPlayerIndex, and MediaPlayer saves this
	 * key when a player is picked, so both screens send the same index.
	 */
	private int getDefaultPlayerIndex()
	{
		int defIndex = 0;
		String defaultPlayer = ConfigStore.getInstance(this).getString("defaultplayer", "QuickTime");
		if (!defaultPlayer.equals("QuickTime")) {
			if (defaultPlayer.equals("VLC")) defIndex = 1;
			else if (defaultPlayer.equals("Spotify")) defIndex = 2;
			else if (defaultPlayer.equals("MPlayerX")) defIndex = 3;
			else if (defaultPlayer.equals("Windows MP")) defIndex = 4;
			else if (defaultPlayer.equals("Itunes")) defIndex = 5;
		}
		return defIndex;
	}
	
	/**
	 * onDataChanged receives events only once this registration runs after the client has
	 * connected.
	 */
	public void onConnected(Bundle connectionHint) {
		Wearable.DataApi.addListener(googleApiClient, this);
	}
	public void onConnectionFailed(ConnectionResult result) {

	}
	public void onConnectionSuspended(int cause) {
	}
	/**
	 * Handles each event in turn. A failed socket lookup returns and drops the rest of the buffer,
	 * and a failed write stops the loop the same way.
	 */
	public void onDataChanged(DataEventBuffer dataEvents) {
		for (DataEvent event : dataEvents) {
			// Only changed items are handled.
			if (event.getType() != DataEvent.TYPE_CHANGED) continue;

			DataItem item = event.getDataItem();

			// Items on any other path are skipped; a compareTo result of 0 means an exact path
			// match.
			if (item.getUri().getPath().compareTo("/wearevent") != 0) continue;

			String data = DataMapItem.fromDataItem(item).getDataMap().getString("wnotify");
			
			// Concatenating with "" lets a missing "wnotify" value log as "null".
			Log.i("phone wear r data",data+"");

			rmapplication appState = (rmapplication) getApplication();
			// The system name is read again for every event, so osType follows the current
			// connection; a null or unknown name keeps the previous value.
			if(appState.getSystemName() != null)
	    	{
			    if(appState.getSystemName().equals("windows"))
			    {
			    	osType = 0;
			    }
			    else if(appState.getSystemName().equals("mac"))
			    {
			    	osType = 1;
			    }
			    else if(appState.getSystemName().equals("linux"))
			    {
			    	osType = 2;
			    }
	    	}
									
			// If getSocket() throws or returns null, the catch ends this call without sending
			// anything for this event or for later ones.
			OutputStream output = null;
			try {
				output = appState.getSocket().getOutputStream();
			} catch(Exception e) {
				return;
			}


			// Stays empty when data matches no prefix, so only the newline is written.
			String command = "";
			// Matching is by prefix and in this order, so any text starting with "play" counts as
			// play. Example: with osType 1 and a stored default giving index 2, "play" becomes
			// "player play 2"; with osType 0, 2 or -1 it becomes "media play".
			if (data.startsWith("play")) {
				command = (osType == 1? ("player play "+getDefaultPlayerIndex()) : "media play");
			}
			else if (data.startsWith("prev")) {
				command = (osType == 1? ("player prev "+getDefaultPlayerIndex()) : "media prev");
			}
			else if (data.startsWith("next")) {
				command = (osType == 1? ("player next "+getDefaultPlayerIndex()) : "media next");
			}
			else if (data.startsWith("mute")) {
				// The "player" form of mute carries no player index.
				command = (osType == 1? "player mute" : "MUTE");
			}
			else if (data.startsWith("max")) {
				command = "window maximize";
			}
			else if (data.startsWith("close")) {
				command = "window close";
			}
			else if (data.startsWith("logout")) {
				command = "logout";
			}
			else if (data.startsWith("restart")) {
				command = "restart";
			}
			else if (data.startsWith("sleep")) {
				command = "sleep";
			}
			else if (data.startsWith("shutdown")) {
				command = "shutdown";
			}

			command += "\n";
			
			try {
				// getBytes uses the platform default charset, and flush sends each command out as
				// its event is handled.
				output.write(command.getBytes());
				output.flush();
			} catch(Exception e) {
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		//close drawer menu first
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Back is used up when the drawer is open. Otherwise the default back handling runs.
		if(drawerLayout.isDrawerOpen(Gravity.RIGHT))
		{
			drawerLayout.closeDrawer(Gravity.RIGHT);
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		// The drawer is looked up on every click. Rows that start another screen close it, while
		// the send-server row leaves it as it is.
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		switch (v.getId()) {
		case R.id.bt_main_menu:
			// The drawer sits on the right edge, the same side onBackPressed checks.
			drawerLayout.openDrawer(Gravity.RIGHT);
			break;
		case R.id.ll_settings:
			drawerLayout.closeDrawers();
			Intent intent = new Intent(MainMaterial.this, GeneralActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.ll_share:
			drawerLayout.closeDrawers();
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.setting_invite_subject));
			sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content)+" http://app.example");
			// createChooser makes the system show an app picker each time instead of using a saved
			// default.
			startActivity(Intent.createChooser(sendIntent, getString(R.string.setting_invite_friends)));
			break;
		case R.id.bt_main_kadanews:
			final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			// The package id comes from the "adpackage" setting, with a built-in default when it
			// is unset.
			final String marketPackage = ConfigStore.getInstance(MainMaterial.activityContext).getString("adpackage", "com.melverix.launcher");
			marketIntent.setData(Uri.parse("market://details?id=" + marketPackage));
			// With no app for store links the banner does nothing.
			try {
				startActivity(marketIntent);
				this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} catch (ActivityNotFoundException ex) {
			}
			break;
		case R.id.ll_guide:
			Intent intentSetup = new Intent(MainMaterial.this, SetupActivity.class);
			startActivity(intentSetup);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			drawerLayout.closeDrawers();
			break;
		case R.id.ll_handwriting:
			drawerLayout.closeDrawers();
			Intent handwritingIntent = new Intent(MainMaterial.this, HandwritingActivity.class);
			startActivity(handwritingIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.ll_sendserver:
			Intent sendServerIntent=new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type limits the chooser to mail-capable apps. The toast is shown
			// only if starting the chooser throws ActivityNotFoundException.
			sendServerIntent.setType("message/rfc822") ;
			sendServerIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"recipient@example.com"});
			sendServerIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.server_email_subject));
			sendServerIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.server_email_content));
			try {  
			 startActivity(Intent.createChooser(sendServerIntent, getString(R.string.server_email_select_app)));
			} catch ( ActivityNotFoundException ex ) {  
			 Toast.makeText(this, getString(R.string.server_email_no_app), Toast.LENGTH_SHORT).show();
			} 
			break;
		case R.id.ll_feedback:
			drawerLayout.closeDrawers();
			Intent feedbackIntent = new Intent(MainMaterial.this, AboutActivity.class);
			startActivity(feedbackIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// get screen light config and set window feature
		boolean keepScreenOn = ConfigStore.getInstance(this)
				.getBoolean("keepscreen",true);
		if (keepScreenOn == true) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_material);
		activityContext = this;
		
		menuButton = (Button)findViewById(R.id.bt_main_menu);
		menuButton.setOnClickListener(this);
		
		settingsRow = (LinearLayout) findViewById(R.id.ll_settings);
		guideRow = (LinearLayout) findViewById(R.id.ll_guide);
		shareRow = (LinearLayout) findViewById(R.id.ll_share);
		sendServerRow = (LinearLayout) findViewById(R.id.ll_sendserver);
		feedbackRow = (LinearLayout) findViewById(R.id.ll_feedback);
		handwritingRow = (LinearLayout) findViewById(R.id.ll_handwriting);

		settingsRow.setOnClickListener(this);
		guideRow.setOnClickListener(this);
		shareRow.setOnClickListener(this);
		sendServerRow.setOnClickListener(this);
		feedbackRow.setOnClickListener(this);
		handwritingRow.setOnClickListener(this);

		// Hosts MaterialFragment in fl_fragment_container; commit queues the transaction and does
		// not run it at once.
		getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_container,
				new MaterialFragment()).commit();
		new ServerThread(MainMaterial.this).start();

	
		View listHeader = findViewById(R.id.rl_main_head);

		// On API 19 only, the header's top margin is set in raw pixels: 70, or 40 when the integer
		// from DisplayUtil.getScreenDensity is 480 or less. Example: 320 gives 40, while 640 keeps
		// 70.
		if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listHeader.getLayoutParams();
			params.topMargin = 70;
			int screenDensity = (int)DisplayUtil.getScreenDensity(this);
			if (screenDensity <= 480)
				params.topMargin = 40;
			listHeader.setLayoutParams(params);
		}
		
		// check the action which start this activity
		if (getIntent() != null && getIntent().getAction() != null
				&& getIntent().getAction().equals("android.intent.action.auto_connect")) {
			// The auto-connect launch only ever sets "autoconnectlast" to true; other launches
			// leave the stored value alone.
			ConfigStore.getInstance(MainMaterial.activityContext).putBoolean("autoconnectlast", true);
		}	
		
		themeLayout = findViewById(R.id.ll_theme);
		contentView = findViewById(R.id.content_main);
		blueThemeIcon = (ImageView) findViewById(R.id.theme_blue);
		darkThemeIcon = (ImageView) findViewById(R.id.theme_dark);
		redThemeIcon = (ImageView) findViewById(R.id.theme_red);
		greenThemeIcon = (ImageView) findViewById(R.id.theme_green);
	
		// Each theme icon stores its name first and then calls applyTheme, which reads the setting
		// back, so the two calls must stay in this order.
		blueThemeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfigStore.getInstance(MainMaterial.this).putString("theme", "blue");
				applyTheme();
			}
		});
		
		darkThemeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfigStore.getInstance(MainMaterial.this).putString("theme", "dark");
				applyTheme();
			}
		});
		
		redThemeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfigStore.getInstance(MainMaterial.this).putString("theme", "red");
				applyTheme();
			}
		});
		
		greenThemeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfigStore.getInstance(MainMaterial.this).putString("theme", "green");
				applyTheme();
			}
		});
		
		ImageView bottomNews = (ImageView) findViewById(R.id.bt_main_kadanews);	
		// The banner is hidden when the url is empty or "enable" is "false". Otherwise the url and
		// view are handed to Picasso. The click listener is set even when the banner is hidden.
		String bottomNewsUrl = ConfigStore.getInstance(activityContext).getString("adimgurl", "");
		// Any "enable" value other than exactly "false" loads the image, and Picasso fetches it
		// asynchronously into the view.
		String visible = ConfigStore.getInstance(activityContext).getString("enable", "false");
		Log.i("adimgurl",bottomNewsUrl);
		if (bottomNewsUrl != null && bottomNewsUrl.length() != 0) {
			if (visible.equals("false")) bottomNews.setVisibility(View.GONE);
			else Picasso.with(activityContext).load(bottomNewsUrl).into(bottomNews);
		}
		else {
			bottomNews.setVisibility(View.GONE);
		}
		bottomNews.setOnClickListener(this);
		
		// Connect, suspend and failure callbacks all come back to this activity, and only
		// onConnected acts on them.
		googleApiClient = new GoogleApiClient.Builder(this)
        .addApi(Wearable.API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();
		// onDestroy removes the listener from this same client and then disconnects it.
		googleApiClient.connect();
		
		// SetupActivity opens on each creation while "setupguide" is false or unset, and this
		// screen stays beneath it.
		if (ConfigStore.getInstance(this).getBoolean("setupguide", false) == false) {
			Intent intentSetup = new Intent(MainMaterial.this, SetupActivity.class);
			startActivity(intentSetup);
		}
		
		Intent intentMsg = new Intent(this, messageService.class);
		// If messageService is already running, startService delivers the intent again and does
		// not create a second instance.
		startService(intentMsg);
		
		 // Above Gingerbread the calling thread, here the main thread, gets a policy that permits
		 // everything, so from this point StrictMode applies no penalties for disk or network work
		 // on it.
		 if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD)
		    {
		      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		      StrictMode.setThreadPolicy(policy);
		    } 
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Wearable.DataApi.removeListener(googleApiClient, this);
		googleApiClient.disconnect();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible, so the stored theme is reapplied on every
		// return.
		applyTheme();
		FloatingIcon.getInstance(this).hide();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Paired with the hide in onStart. "showfloat" defaults to false, so the icon is shown
		// only when that setting was stored as true.
		if (ConfigStore.getInstance(this).getBoolean("showfloat", false))
			FloatingIcon.getInstance(this).show();
	}
}
