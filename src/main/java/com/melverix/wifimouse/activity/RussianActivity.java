/*
 * Shows a full-screen touchpad above a picture keyboard whose image can switch between Russian,
 * French and English layouts. onCreate reads the peer's system name into osType, binds the views
 * and language buttons, then calls setupKeyboard. setupKeyboard creates one RemoteController on
 * the application's socket and hands it to both the touchpad TouchController and the
 * KeyPadTouchListener on the keyboard image. osType picks Mac or Windows keyboard images and is
 * passed to every controller, so it must be set before setupKeyboard runs.
 */
package com.melverix.wifimouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.KeyPadTouchListener;
import com.melverix.wifimouse.util.RemoteController;
import com.melverix.wifimouse.util.TouchController;

import java.io.OutputStream;

public class RussianActivity extends Activity {
	private View touchpadView;
	private ImageView keyboardView;
	private View hideButton;
	private Button russianButton;
	private Button frenchButton;
	private Button englishButton;
	private ImageView select1Image;
	private ImageView select2Image;
	private RemoteController commandSender;
	private TouchController touchpadListener;
	private KeyPadTouchListener keyboardListener;

	private int osType = 0;

	/**
	 * Called from onCreate after setContentView, since the root view exists only once the layout
	 * is loaded. Unknown theme values leave the background unchanged.
	 */
	private void applyTheme() {
		String theme = ConfigStore.getInstance(this).getString("theme", "blue");
		View root = findViewById(R.id.ll_general);

		if (theme.equals("blue")) {
			root.setBackgroundResource(R.drawable.blue_bg);
		} else if (theme.equals("red")) {
			root.setBackgroundResource(R.drawable.gold_bg);
		} else if (theme.equals("dark")) {
			root.setBackgroundColor(Color.parseColor("#000000"));
		} else if (theme.equals("green")) {
			root.setBackgroundResource(R.drawable.green_bg);
		}
	}

	public void setupKeyboard() {
		rmapplication app = (rmapplication) this.getApplication();

		// 模拟按键
		commandSender = new RemoteController(this,osType);
		// An exception while getting the stream is swallowed, leaving the sender without an output
		// set.
		try {
			OutputStream os = app.getSocket().getOutputStream();
			commandSender.setOutput(os);
		} catch (Exception e) {
		}

		// The full display size is passed to the keyboard listener through setPosition.
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		int height = this.getWindowManager().getDefaultDisplay().getHeight();

		// 触摸板
		touchpadListener = new TouchController(osType);
		touchpadListener.setController(commandSender);
		touchpadView.setOnTouchListener(touchpadListener);

		// 虚拟键盘
		keyboardListener = new KeyPadTouchListener(this,osType);
		// select1Image and select2Image are looked up in onCreate just before setupKeyboard is
		// called; calling setupKeyboard any earlier would pass nulls here.
		keyboardListener.setKeyViews(select1Image, select2Image);
		keyboardListener.setKeyListener(commandSender);
		keyboardListener.setPosition(width, height);
		keyboardView.setOnTouchListener(keyboardListener);
		
		// Only the Mac case swaps the image here. Other systems keep whatever keyboard image the
		// layout supplies.
		if (osType==1){
			keyboardView.setBackgroundResource(R.mipmap.keyboard_english_mac);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏显示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 保持屏幕常亮
		if (ConfigStore.getInstance(this).getBoolean("keepscreen", true)) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_russian);
		applyTheme();
		rmapplication app = (rmapplication) this.getApplication();
		Log.i("onviewcreated","system info " + app.getSystemName());
		// A null or unknown name keeps osType at 0, so the Windows images and controller behaviour
		// apply.
		if (app.getSystemName() != null) {
			if (app.getSystemName().equals("windows")) {
				osType = 0;
			} else if (app.getSystemName().equals("mac")) {
				osType = 1;
			} else if (app.getSystemName().equals("linux")) {
				osType = 2;
			}
		}

		touchpadView = findViewById(R.id.al_vtouch);
		keyboardView = (ImageView) findViewById(R.id.iv_touch_keyboard);
		hideButton = findViewById(R.id.bt_hide);
		russianButton = (Button) findViewById(R.id.bt_russian);
		frenchButton = (Button) findViewById(R.id.bt_french);
		englishButton = (Button) findViewById(R.id.bt_english);
		// The French button is hidden, so its handler below is reachable only if the button is
		// made visible again.
		frenchButton.setVisibility(View.GONE);
		// The "up" drawable matches the keyboard starting out visible, and the click handler keeps
		// the two in step.
		hideButton.setBackgroundResource(R.drawable.selector_fullkeyboard_up);
		hideButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// INVISIBLE rather than GONE keeps the keyboard's space in the layout while it is
				// hidden.
				if (keyboardView.getVisibility() == View.INVISIBLE) {
					keyboardView.setVisibility(View.VISIBLE);
					hideButton.setBackgroundResource(R.drawable.selector_fullkeyboard_up);
				} else {
					keyboardView.setVisibility(View.INVISIBLE);
					hideButton.setBackgroundResource(R.drawable.selector_fullkeyboard_down);
				}
			}
		});
		russianButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each language handler marks its own icon selected, resets the other two and
				// swaps the keyboard image according to osType. These handlers do not change
				// keyboardListener itself.
				russianButton.setBackgroundResource(R.mipmap.ic_russian_sel);
				frenchButton.setBackgroundResource(R.mipmap.ic_french_nor);
				englishButton.setBackgroundResource(R.mipmap.ic_english_nor);
				if (osType==1){
					keyboardView.setBackgroundResource(R.mipmap.keyboard_russian_mac);
				} else {
					keyboardView.setBackgroundResource(R.mipmap.keyboard_russian_win);
				}
			}
		});
		frenchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				russianButton.setBackgroundResource(R.mipmap.ic_russian_nor);
				frenchButton.setBackgroundResource(R.mipmap.ic_french_sel);
				englishButton.setBackgroundResource(R.mipmap.ic_english_nor);
				if (osType==1){
					keyboardView.setBackgroundResource(R.mipmap.keyboard_french_mac);
				} else {
					keyboardView.setBackgroundResource(R.mipmap.keyboard_french_win);
				}
			}
		});
		englishButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				russianButton.setBackgroundResource(R.mipmap.ic_russian_nor);
				frenchButton.setBackgroundResource(R.mipmap.ic_french_nor);
				englishButton.setBackgroundResource(R.mipmap.ic_english_sel);
				if (osType==1){
					keyboardView.setBackgroundResource(R.mipmap.keyboard_english_mac);
				} else {
					keyboardView.setBackgroundResource(R.mipmap.keyboard_english_win);
				}
			}
		});
		select1Image = (ImageView) findViewById(R.id.iv_select1);
		select2Image = (ImageView) findViewById(R.id.iv_select2);
		// 构建服务的 Intent（未使用）
		Intent i = new Intent();

		i.setAction("com.melverix.sendService.AIDL_SERVICE");

		i.setPackage(getPackageName());

		setupKeyboard();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
