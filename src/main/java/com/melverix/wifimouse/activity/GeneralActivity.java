/*
 * Shows the general settings and keeps each one in ConfigStore. onCreate loads the stored values,
 * with their defaults, into five checkboxes and a scroll seek bar. It then wires the row views to
 * onClick, which flips the matching checkbox and stores the flipped value under its key. The seek
 * bar listener stores each progress change as "scroll". Turning on the floating-button option on
 * Android M or later opens the system overlay permission screen with request code 100.
 * onActivityResult then sets "showfloat" from whether that permission was granted. The background
 * theme is reapplied on every resume.
 */
package com.melverix.wifimouse.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.ConfigStore;

public class GeneralActivity extends android.support.v7.app.AppCompatActivity implements OnClickListener{

	private CheckBox lefthandCB,scrollDirectionCB,showFloatCB,pushCB,keepScreenCB;
	private View lefthandRL,scrollDirectionRL,showFloatRL,pushRL,keepScreenRL;
	private Button backButton;
	private SeekBar scrollSeekBar;
	private SeekBar.OnSeekBarChangeListener scrollChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar sb) {
		}
		@Override
		public void onStartTrackingTouch(SeekBar sb) {
		}
		@Override
		public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
			
			if(sb==scrollSeekBar){
				// Every change is written, including each step while the thumb is dragged, and
				// fromUser is not checked.
				ConfigStore.getInstance(getApplication()).putInt("scroll", progress);
			}
			
		}
	};
	private void applyTheme() {
		// The stored theme name picks the background and defaults to "blue". A name that matches
		// none of the four branches leaves the background unchanged.
		String theme = ConfigStore.getInstance(this).getString("theme", "blue");
		View ll = findViewById(R.id.ll_general);
		if(theme.equals("red")){
			ll.setBackgroundResource(R.drawable.gold_bg);
		}else if(theme.equals("green")){
			ll.setBackgroundResource(R.drawable.green_bg);
		}else if(theme.equals("dark")){
			ll.setBackgroundColor(Color.parseColor("#000000"));
		}else if(theme.equals("blue")){
			ll.setBackgroundResource(R.drawable.blue_bg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("onActivityResult", "purchased result");
		switch (requestCode) {
		// return from the overlay permission screen
		case 100:
				// Before this screen opened, onClick had already checked the box and stored true.
				// On M or later, the stored value goes back to false and the box is unchecked if
				// overlay permission is still not granted. Older versions need no runtime grant
				// and keep true.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
					if(!Settings.canDrawOverlays(this)){
						ConfigStore.getInstance(this).putBoolean("showfloat", false);
						showFloatCB.setChecked(false);
					}else{
						ConfigStore.getInstance(this).putBoolean("showfloat", true);
					}
				}else{
					ConfigStore.getInstance(this).putBoolean("showfloat", true);
				}
			break;
		default:
			break;
		}
	}
		
	@Override
	public void onResume(){
		super.onResume();
		applyTheme();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes with the right-slide transition and consumes the key. Other keys go to the
		// default handling.
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if(v==lefthandRL){
			// Each row toggles the same way: read the checkbox, set the opposite, and store that
			// opposite value, so the checkbox and the stored flag stay equal. For example, a
			// checked left-hand box becomes unchecked and "lefthand" becomes false.
			boolean lefthanded = lefthandCB.isChecked();
			lefthandCB.setChecked(!lefthanded);
			ConfigStore.getInstance(this).putBoolean("lefthand", !lefthanded);
		}else if(v==scrollDirectionRL){
			boolean scrolldirection = scrollDirectionCB.isChecked();
			scrollDirectionCB.setChecked(!scrolldirection);
			ConfigStore.getInstance(this).putBoolean("scrolldirection", !scrolldirection);
		}else if(v==showFloatRL){
			boolean showfloat = showFloatCB.isChecked();
			showFloatCB.setChecked(!showfloat);
			ConfigStore.getInstance(this).putBoolean("showfloat", !showfloat);
			// The permission screen opens only when the option is being switched on and overlay
			// drawing is not yet allowed. Switching it off needs no check.
			if(!showfloat&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
				if(!Settings.canDrawOverlays(this)){
					// The package URI opens the overlay setting for this app directly, and code
					// 100 routes the result to the matching case in onActivityResult.
					Intent i = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",Uri.parse("package:"+getPackageName()));
					startActivityForResult(i, 100);
				}
			}
		}else if(v==pushRL){
			boolean showPush = pushCB.isChecked();
			pushCB.setChecked(!showPush);
			ConfigStore.getInstance(this).putBoolean("showpush", !showPush);
		}else if(v==keepScreenRL){
			boolean keepscreen = keepScreenCB.isChecked();
			keepScreenCB.setChecked(!keepscreen);
			ConfigStore.getInstance(this).putBoolean("keepscreen", !keepscreen);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general);
		backButton = (Button)findViewById(R.id.bt_media_back);
		scrollSeekBar = (SeekBar)findViewById(R.id.sb_scroll);
		scrollDirectionCB = (CheckBox)findViewById(R.id.cb_general_scrolldirection);
		lefthandCB = (CheckBox)findViewById(R.id.cb_general_lefthanded);
		showFloatCB = (CheckBox)findViewById(R.id.cb_general_showfloat);
		pushCB = (CheckBox)findViewById(R.id.cb_general_push);
		keepScreenCB = (CheckBox)findViewById(R.id.cb_general_keepscreen);
		lefthandRL = findViewById(R.id.rl_lefthanded);
		scrollDirectionRL = findViewById(R.id.rl_scrolldirection);
		showFloatRL = findViewById(R.id.rl_showfloatbutton);
		pushRL = findViewById(R.id.rl_push);
		keepScreenRL = findViewById(R.id.rl_keepscreen);
		lefthandRL.setOnClickListener(this);
		scrollDirectionRL.setOnClickListener(this);
		showFloatRL.setOnClickListener(this);
		pushRL.setOnClickListener(this);
		keepScreenRL.setOnClickListener(this);
		
		// Unlike the back key, this button finishes without the custom slide transition.
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		// Defaults when nothing is stored: scroll 60; scroll direction, left-hand and floating
		// button off; push and keep-screen on.
		int scroll = ConfigStore.getInstance(this).getInt("scroll", 60);
		scrollSeekBar.setProgress(scroll);
		scrollDirectionCB.setChecked(ConfigStore.getInstance(this).getBoolean("scrolldirection", false));
		lefthandCB.setChecked(ConfigStore.getInstance(this).getBoolean("lefthand", false));
		showFloatCB.setChecked(ConfigStore.getInstance(this).getBoolean("showfloat",false));
		pushCB.setChecked(ConfigStore.getInstance(this).getBoolean("showpush", true));
		keepScreenCB.setChecked(ConfigStore.getInstance(this).getBoolean("keepscreen", true));
		// The listener is attached after setProgress, so loading the saved value does not write it
		// straight back.
		scrollSeekBar.setOnSeekBarChangeListener(scrollChangeListener);
	
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
	}

}
