/*
 * Lets the user bind each of ten on-screen custom game keys to a keyboard key, and saves each
 * binding in ConfigStore. onCreate reads the display width and inflates the layout. bindViews then
 * places the keys absolutely on a 1920-wide design grid scaled to that width and routes their taps
 * to onClick, and applyTheme sets the background. In onClick, tapping a custom key makes it the
 * current selection, marks it, and reads its stored binding, which findKeyButton turns back into a
 * keyboard button to mark as well. Tapping a keyboard key afterwards writes that key's value under
 * the selected custom key's setting, and a one-time notice overlay stays up until it is tapped.
 */
package com.melverix.wifimouse.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.ConfigStore;

public class GameKeys extends Activity implements OnClickListener {
	private Context context;
	/**
	 * Keys are held as fields so onClick can tell which button was tapped by comparing references,
	 * and so findKeyButton can map a stored value back to its button.
	 */
	private Button keyW, keyX, keyY, keyZ;
	private Button keyEsc, keyShift, keyEnter, keyCtrl;
	/**
	 * keyCus1 to keyCus4, keyBig1, keyBig2 and the four keyCus direction buttons are the bindable
	 * custom keys; every other key field is a keyboard key they can be bound to.
	 */
	private Button keyAlt, keyCus1, keyCus2, keyCus3;
	private Button keyCus4, keyBig1, keyBig2, keyCusUp;
	private Button keyCusDown, keyCusLeft, keyCusRight, keySpace;
	private Button keyUp, keyLeft, keyRight, keyDown;

	/**
	 * Derived from the application's system name: 0 for "windows", 1 for "mac", 2 for "linux"; it
	 * stays 0 when the name is null or matches none of these.
	 */
	private int platform = 0;
	/**
	 * Pixel width read once in onCreate; every size and offset in bindViews and onClick is scaled
	 * by it, vertical ones included.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * The custom key chosen by the last tap on one, or null until any custom key has been tapped;
	 * a keyboard tap is saved only while this is set, and it is never cleared, so later keyboard
	 * taps keep rebinding the same custom key.
	 */
	private Button selectedKey = null;
	private ImageView dividerImage;
	/**
	 * Small buttons used as markers: the first sits on the selected custom key, the second on the
	 * keyboard key it is bound to.
	 */
	private Button firstSelectedMarker, secondSelectedMarker;
	/**
	 * Notice overlay pair; on first launch the background one fills the screen, so a tap anywhere
	 * on the overlay dismisses it.
	 */
	private Button showNoticeButton, showNoticeBgButton;
    private Button keyA,keyB,keyC,keyD,keyE,keyF,keyG,keyH,keyI,keyJ,keyK,keyL,keyM,keyN,keyO,keyP,keyQ,keyR,keyS,keyT,keyU,keyV;

	/**
	 * Sets up a title-less, full-screen, keep-screen-on window, reads the display size, inflates
	 * the layout, then binds and themes it. The window feature is requested before setContentView
	 * because Android rejects feature requests once content has been added, and screenWidth must
	 * be set before bindViews since all of its layout math scales by it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		setContentView(R.layout.activity_gamekeys);
		Log.i("full mouse", "with = " + screenWidth + " " + screenHeight);

		// The null check comes first so equals is never called on a null name; any unlisted name
		// leaves the default 0.
		rmapplication app = (rmapplication) getApplication();
		if (app.getSystemName() != null) {
			if (app.getSystemName().equals("windows")) {
				platform = 0;
			} else if (app.getSystemName().equals("mac")) {
				platform = 1;
			} else if (app.getSystemName().equals("linux")) {
				platform = 2;
			}
		}
		// bindViews must run after setContentView, since it looks up views in that layout.
		bindViews();
		applyTheme();
	}
	
	/**
	 * Turns a stored binding value back into its keyboard button by exact, case-sensitive match:
	 * "a" to "z", "esc", "space", "enter", "shift", "alt", "ctrl", and the arrow codes "^", "<",
	 * "v." and ">". Anything else, including the empty default of an unbound custom key, yields
	 * null. The down code is "v." so it does not clash with the letter: "v" gives keyV while "v."
	 * gives keyDown.
	 */
	private Button findKeyButton(String key) {
		return key.equals("a") ? keyA : key.equals("b") ? keyB : key.equals("c") ? keyC
				 : key.equals("d") ? keyD : key.equals("e") ? keyE : key.equals("f") ? keyF
				: key.equals("g") ? keyG : key.equals("h") ? keyH : key.equals("i") ?keyI
				 : key.equals("j") ? keyJ : key.equals("k") ? keyK : key.equals("l") ? keyL
				: key.equals("m") ? keyM : key.equals("n") ? keyN : key.equals("o") ? keyO
				: key.equals("p") ? keyP : key.equals("q") ? keyQ : key.equals("r") ? keyR
			    : key.equals("s") ? keyS : key.equals("t") ? keyT : key.equals("u") ? keyU
				: key.equals("v") ? keyV : key.equals("w") ? keyW : key.equals("x") ? keyX
			    : key.equals("y") ? keyY : key.equals("z") ? keyZ : key.equals("esc") ? keyEsc
				: key.equals("space") ? keySpace : key.equals("^") ? keyUp : key.equals("enter") ? keyEnter
				: key.equals("shift") ? keyShift : key.equals("alt") ? keyAlt : key.equals("ctrl") ? keyCtrl
				: key.equals("<") ? keyLeft : key.equals("v.") ? keyDown : key.equals(">") ? keyRight : null;
	}
	/**
	 * Reads the "theme" setting (default "blue") and paints the root view: "blue", "red" and
	 * "green" use drawables, with "red" mapped to gold_bg, "dark" uses solid black, and any other
	 * value leaves the layout's own background untouched.
	 */
	private void applyTheme() {
		ConfigStore configStore = ConfigStore
				.getInstance(GameKeys.this);
		String theme = configStore.getString("theme", "blue");
		View view = findViewById(R.id.ll_general);
		if (theme.equals("blue")) {
			view.setBackgroundResource(R.drawable.blue_bg);
		} else if (theme.equals("red")) {
			view.setBackgroundResource(R.drawable.gold_bg);
		} else if (theme.equals("dark")) {
			view.setBackgroundColor(Color.parseColor("#000000"));
		} else if (theme.equals("green")) {
			view.setBackgroundResource(R.drawable.green_bg);
		}
	}

	/**
	 * Back closes the screen with a slide-right animation; overridePendingTransition is called
	 * right after finish so it replaces the default exit animation, and returning true stops the
	 * default back handling. Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Looks up every view, gives each key an absolute size and position, shows the first-run
	 * notice if needed, and registers this activity as the click listener. Design values assume a
	 * 1920-pixel width and are scaled as value * screenWidth / 1920; multiplying first keeps
	 * precision in integer math, where 134 / 1920 alone would already be 0.
	 */
	public void bindViews() {

		keyA = (Button) findViewById(R.id.bt_a);
		keyB = (Button) findViewById(R.id.bt_b);
		keyC = (Button) findViewById(R.id.bt_c);
		keyD = (Button) findViewById(R.id.bt_d);
		keyE = (Button) findViewById(R.id.bt_e);


		keyF = (Button) findViewById(R.id.bt_f);
		keyG = (Button) findViewById(R.id.bt_g);
		keyH = (Button) findViewById(R.id.bt_h);
		keyI = (Button) findViewById(R.id.bt_i);
		keyJ = (Button) findViewById(R.id.bt_j);


		keyK = (Button) findViewById(R.id.bt_k);
		keyL = (Button) findViewById(R.id.bt_l);
		keyM = (Button) findViewById(R.id.bt_m);

		keyN = (Button) findViewById(R.id.bt_n);
		keyO = (Button) findViewById(R.id.bt_o);

		keyP = (Button) findViewById(R.id.bt_p);
		keyQ = (Button) findViewById(R.id.bt_q);
		keyR = (Button) findViewById(R.id.bt_r);
		keyS = (Button) findViewById(R.id.bt_s);
		keyT = (Button) findViewById(R.id.bt_t);


		keyU = (Button) findViewById(R.id.bt_u);
		keyV = (Button) findViewById(R.id.bt_v);
		keyW = (Button) findViewById(R.id.bt_w);
		keyX = (Button) findViewById(R.id.bt_x);
		keyY = (Button) findViewById(R.id.bt_y);

		keyZ = (Button) findViewById(R.id.bt_z);
		keyEsc = (Button) findViewById(R.id.bt_esc);
		keyShift = (Button) findViewById(R.id.bt_shift);
		keyCtrl = (Button) findViewById(R.id.bt_ctrl);

		keyAlt = (Button) findViewById(R.id.bt_alt);
		keyEnter = (Button) findViewById(R.id.bt_enter);
		keyCus1 = (Button) findViewById(R.id.bt_cus1);
		keyCus2 = (Button) findViewById(R.id.bt_cus2);
		keyCus3 = (Button) findViewById(R.id.bt_cus3);


		keyCus4 = (Button) findViewById(R.id.bt_cus4);
		keyBig1 = (Button) findViewById(R.id.bt_big1);
		keyBig2 = (Button) findViewById(R.id.bt_big2);
		keyCusUp = (Button) findViewById(R.id.bt_cus_up);
		keyCusDown = (Button) findViewById(R.id.bt_cus_down);
		keyCusLeft = (Button) findViewById(R.id.bt_cus_left);

		keyCusRight = (Button) findViewById(R.id.bt_cus_right);
		keySpace = (Button) findViewById(R.id.bt_space);
		keyUp = (Button) findViewById(R.id.bt_up);
		keyLeft = (Button) findViewById(R.id.bt_left);
		keyRight = (Button) findViewById(R.id.bt_right);
		keyDown = (Button) findViewById(R.id.bt_down);
		
		// The markers are looked up here but positioned only in onClick, relative to the tapped
		// button.
		dividerImage = (ImageView) findViewById(R.id.iv_divide);
		firstSelectedMarker = (Button) findViewById(R.id.iv_first_selected);
		secondSelectedMarker = (Button) findViewById(R.id.iv_second_selected);

		showNoticeButton = (Button) findViewById(R.id.bt_show_notice);
		showNoticeBgButton = (Button) findViewById(R.id.bt_show_notice_bg);

		// Both notice views dismiss the notice in onClick.
		showNoticeButton.setOnClickListener(this);
		showNoticeBgButton.setOnClickListener(this);

		// AbsoluteLayout.LayoutParams take width, height, x, y. At screenWidth 1280, keyCusUp is
		// 134*1280/1920 = 89 wide and 188*1280/1920 = 125 high, at x 253*1280/1920 = 168 and y
		// 40*1280/1920 = 26, with fractions truncated. Heights and y offsets are scaled by width
		// too, so the grid keeps the design's aspect ratio whatever the screen height.
		keyCusUp.setLayoutParams(new LayoutParams(134 * screenWidth / 1920,
				188 * screenWidth / 1920, 253 * screenWidth / 1920,
				(40) * screenWidth / 1920));

		// The left and right pad keys swap width and height (188 by 134) relative to up and down,
		// forming a cross.
		keyCusLeft.setLayoutParams(new LayoutParams(188 * screenWidth / 1920,
				134 * screenWidth / 1920, 120 * screenWidth / 1920,
				(170) * screenWidth / 1920));

		keyCusRight.setLayoutParams(new LayoutParams(188 * screenWidth / 1920,
				134 * screenWidth / 1920, 340 * screenWidth / 1920,
				(167) * screenWidth / 1920));

		keyCusDown.setLayoutParams(new LayoutParams(134 * screenWidth / 1920,
				188 * screenWidth / 1920, 260 * screenWidth / 1920,
				(240) * screenWidth / 1920));

		keyCusUp.setOnClickListener(this);
		keyCusDown.setOnClickListener(this);
		keyCusLeft.setOnClickListener(this);
		keyCusRight.setOnClickListener(this);

		// Custom keys 1 to 4 are 140 square and form a diamond: cus1 on top at y 478, cus2 and
		// cus3 side by side at y 594, cus4 below at y 734, in design units.
		keyCus1.setLayoutParams(new LayoutParams(140 * screenWidth / 1920,
				140 * screenWidth / 1920, 260 * screenWidth / 1920,
				(478) * screenWidth / 1920));
		keyCus2.setLayoutParams(new LayoutParams(140 * screenWidth / 1920,
				140 * screenWidth / 1920, 122 * screenWidth / 1920,
				594 * screenWidth / 1920));
		keyCus3.setLayoutParams(new LayoutParams(140 * screenWidth / 1920,
				140 * screenWidth / 1920, 378 * screenWidth / 1920,
				594 * screenWidth / 1920));
		keyCus4.setLayoutParams(new LayoutParams(140 * screenWidth / 1920,
				140 * screenWidth / 1920, 260 * screenWidth / 1920,
				734 * screenWidth / 1920));

		// The two big keys share y 914 and sit side by side at x 116 and 364.
		keyBig1.setLayoutParams(new LayoutParams(160 * screenWidth / 1920,
				84 * screenWidth / 1920, 116 * screenWidth / 1920,
				914 * screenWidth / 1920));

		keyBig2.setLayoutParams(new LayoutParams(160 * screenWidth / 1920,
				84 * screenWidth / 1920, 364 * screenWidth / 1920,
				914 * screenWidth / 1920));

		// Divider at design x 640 separates the custom keys on the left from the keyboard grid on
		// the right, spanning the full height.
		dividerImage.setLayoutParams(new LayoutParams(
				2 * screenWidth / 1920,
				LayoutParams.FILL_PARENT, 640 * screenWidth / 1920, 0));

		// Keyboard grid: letter keys are 110 by 124 design units on a 140-unit column pitch from x
		// 720 to 1700, eight per row, with rows at y 110, 284, 458, 632 and 805.
		keyA.setLayoutParams(new LayoutParams(110 * screenWidth / 1920,
				124 * screenWidth / 1920, 720 * screenWidth / 1920,
				110 * screenWidth / 1920));
		keyB.setLayoutParams(new LayoutParams(110 * screenWidth / 1920,
				124 * screenWidth / 1920, 860 * screenWidth / 1920,
				110 * screenWidth / 1920));
		keyC.setLayoutParams(new LayoutParams(110 * screenWidth / 1920,
				124 * screenWidth / 1920, 1000 * screenWidth / 1920,
				110 * screenWidth / 1920));
		keyD.setLayoutParams(new LayoutParams(110 * screenWidth / 1920,
				124 * screenWidth / 1920, 1140 * screenWidth / 1920,
				110 * screenWidth / 1920));
		keyE.setLayoutParams(new LayoutParams(110 * screenWidth / 1920,
				124 * screenWidth / 1920, 1280 * screenWidth / 1920,
				110 * screenWidth / 1920));
		keyF.setLayoutParams(new LayoutParams(110 * screenWidth / 1920,
				124 * screenWidth / 1920, 1420 * screenWidth / 1920,
				110 * screenWidth / 1920));
		keyG.setLayoutParams(new LayoutParams(110 * screenWidth / 1920,
				124 * screenWidth / 1920, 1560 * screenWidth / 1920,
				110 * screenWidth / 1920));
		keyH.setLayoutParams(new LayoutParams(110 * screenWidth / 1920,
				124 * screenWidth / 1920, 1700 * screenWidth / 1920,
				110 * screenWidth / 1920));

		keyI.setLayoutParams(new LayoutParams(110 * screenWidth / 1920,
				124 * screenWidth / 1920, 720 * screenWidth / 1920,
				284 * screenWidth / 1920));
		keyJ.setLayoutParams(new LayoutParams(110 * screenWidth / 1920,
				124 * screenWidth / 1920, 860 * screenWidth / 1920,
				284 * screenWidth / 1920));
		keyK.setLayoutParams(new LayoutParams(110 * screenWidth / 1920,
				124 * screenWidth / 1920, 1000 * screenWidth / 1920,
				284 * screenWidth / 1920));
		keyL.setLayoutParams(new LayoutParams(110 * screenWidth / 1920,
				124 * screenWidth / 1920, 1140 * screenWidth / 1920,
				284 * screenWidth / 1920));
		keyM.setLayoutParams(new LayoutParams(110 * screenWidth / 1920,
				124 * screenWidth / 1920, 1280 * screenWidth / 1920,
				284 * screenWidth / 1920));
		keyN.setLayoutParams(new LayoutParams(110 * screenWidth / 1920,
				124 * screenWidth / 1920, 1420 * screenWidth / 1920,
				284 * screenWidth / 1920));
		keyO.setLayoutParams(new LayoutParams(110 * screenWidth / 1920,
				124 * screenWidth / 1920, 1560 * screenWidth / 1920,
				284 * screenWidth / 1920));
		keyP.setLayoutParams(new LayoutParams(110 * screenWidth / 1920,
				124 * screenWidth / 1920, 1700 * screenWidth / 1920,
				284 * screenWidth / 1920));

		keyQ.setLayoutParams(new LayoutParams(110 * screenWidth / 1920,
				124 * screenWidth / 1920, 720 * screenWidth / 1920,
				458 * screenWidth / 1920));
		keyR.setLayoutParams(new LayoutParams(110 * screenWidth / 1920,
				124 * screenWidth / 1920, 860 * screenWidth / 1920,
				458 * screenWidth / 1920));
		keyS.setLayoutParams(new LayoutParams(110 * screenWidth / 1920,
				124 * screenWidth / 1920, 1000 * screenWidth / 1920,
				458 * screenWidth / 1920));
		keyT.setLayoutParams(new LayoutParams(110 * screenWidth / 1920,
				124 * screenWidth / 1920, 1140 * screenWidth / 1920,
				458 * screenWidth / 1920));
		keyU.setLayoutParams(new LayoutParams(110 * screenWidth / 1920,
				124 * screenWidth / 1920, 1280 * screenWidth / 1920,
				458 * screenWidth / 1920));
		keyV.setLayoutParams(new LayoutParams(110 * screenWidth / 1920,
				124 * screenWidth / 1920, 1420 * screenWidth / 1920,
				458 * screenWidth / 1920));
		keyW.setLayoutParams(new LayoutParams(110 * screenWidth / 1920,
				124 * screenWidth / 1920, 1560 * screenWidth / 1920,
				458 * screenWidth / 1920));
		keyX.setLayoutParams(new LayoutParams(110 * screenWidth / 1920,
				124 * screenWidth / 1920, 1700 * screenWidth / 1920,
				458 * screenWidth / 1920));

		keyY.setLayoutParams(new LayoutParams(110 * screenWidth / 1920,
				124 * screenWidth / 1920, 720 * screenWidth / 1920,
				632 * screenWidth / 1920));
		keyZ.setLayoutParams(new LayoutParams(110 * screenWidth / 1920,
				124 * screenWidth / 1920, 860 * screenWidth / 1920,
				632 * screenWidth / 1920));
		// Wider keys in the last two rows break the 140 pitch, so each of their x values is set on
		// its own.
		keyEsc.setLayoutParams(new LayoutParams(150 * screenWidth / 1920,
				124 * screenWidth / 1920, 1000 * screenWidth / 1920,
				632 * screenWidth / 1920));
		keySpace.setLayoutParams(new LayoutParams(243 * screenWidth / 1920,
				124 * screenWidth / 1920, 1180 * screenWidth / 1920,
				632 * screenWidth / 1920));
		// keyUp sits in the row above the other arrows, almost directly over keyDown (x 1453
		// versus 1454).
		keyUp.setLayoutParams(new LayoutParams(164 * screenWidth / 1920,
				124 * screenWidth / 1920, 1453 * screenWidth / 1920,
				632 * screenWidth / 1920));
		keyEnter.setLayoutParams(new LayoutParams(164 * screenWidth / 1920,
				124 * screenWidth / 1920, 1647 * screenWidth / 1920,
				632 * screenWidth / 1920));

		keyShift.setLayoutParams(new LayoutParams(150 * screenWidth / 1920,
				124 * screenWidth / 1920, 720 * screenWidth / 1920,
				805 * screenWidth / 1920));
		keyAlt.setLayoutParams(new LayoutParams(150 * screenWidth / 1920,
				124 * screenWidth / 1920, 900 * screenWidth / 1920,
				805 * screenWidth / 1920));
		keyCtrl.setLayoutParams(new LayoutParams(150 * screenWidth / 1920,
				124 * screenWidth / 1920, 1080 * screenWidth / 1920,
				805 * screenWidth / 1920));
		keyLeft.setLayoutParams(new LayoutParams(164 * screenWidth / 1920,
				124 * screenWidth / 1920, 1260 * screenWidth / 1920,
				805 * screenWidth / 1920));
		keyDown.setLayoutParams(new LayoutParams(164 * screenWidth / 1920,
				124 * screenWidth / 1920, 1454 * screenWidth / 1920,
				805 * screenWidth / 1920));
		keyRight.setLayoutParams(new LayoutParams(164 * screenWidth / 1920,
				124 * screenWidth / 1920, 1648 * screenWidth / 1920,
				805 * screenWidth / 1920));

		// The "gamekeyfirst" flag defaults to true, so the notice shows until onClick stores false
		// after a tap on it.
		boolean firstTime = ConfigStore.getInstance(
				this).getBoolean("gamekeyfirst", true);
		if (firstTime) {
			showNoticeButton.setVisibility(View.VISIBLE);
			showNoticeBgButton.setVisibility(View.VISIBLE);
			showNoticeBgButton.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0));
			showNoticeButton.setLayoutParams(new LayoutParams(724
					* screenWidth / 1920, 544 * screenWidth / 1920, 340
					* screenWidth / 1920, (167) * screenWidth / 1920));
			// The background is brought to front before the notice button so the notice ends up
			// above its own backdrop; reversing these calls would cover the notice.
			showNoticeBgButton.bringToFront();
			showNoticeButton.bringToFront();
		}
		
		// Every key, keyboard and custom, goes to the same onClick, which tells them apart by
		// reference.
		keyA.setOnClickListener(this);
		keyB.setOnClickListener(this);
		keyC.setOnClickListener(this);
		keyD.setOnClickListener(this);
		keyE.setOnClickListener(this);
		keyF.setOnClickListener(this);
		keyG.setOnClickListener(this);
		keyH.setOnClickListener(this);
		keyI.setOnClickListener(this);
		keyJ.setOnClickListener(this);
		keyK.setOnClickListener(this);
		keyL.setOnClickListener(this);
		keyM.setOnClickListener(this);
		keyN.setOnClickListener(this);
		keyO.setOnClickListener(this);
		keyP.setOnClickListener(this);
		keyQ.setOnClickListener(this);
		keyR.setOnClickListener(this);
		keyS.setOnClickListener(this);
		keyT.setOnClickListener(this);
		keyU.setOnClickListener(this);
		keyV.setOnClickListener(this);
		keyW.setOnClickListener(this);
		keyX.setOnClickListener(this);
		keyY.setOnClickListener(this);
		keyZ.setOnClickListener(this);

		keyEsc.setOnClickListener(this);
		keyShift.setOnClickListener(this);
		keyCtrl.setOnClickListener(this);
		keyAlt.setOnClickListener(this);
		keyEnter.setOnClickListener(this);

		keyCus1.setOnClickListener(this);
		keyCus2.setOnClickListener(this);
		keyCus3.setOnClickListener(this);
		keyCus4.setOnClickListener(this);

		keyBig1.setOnClickListener(this);
		keyBig2.setOnClickListener(this);

		keySpace.setOnClickListener(this);
		keyUp.setOnClickListener(this);
		keyLeft.setOnClickListener(this);
		keyRight.setOnClickListener(this);
		keyDown.setOnClickListener(this);

	}

	/**
	 * Handles three kinds of tap in order: notice dismissal, custom-key selection, and
	 * keyboard-key binding. The tapped view's position and size are read first because both marker
	 * placements are computed from them; getX and getY give the view's position within its parent
	 * at click time, so they reflect the scaled layout from bindViews.
	 */
	@Override
	public void onClick(View v) {
		int buttonX = (int) v.getX(); // 默认的xy是按钮左上角的xy坐标
		int buttonY = (int) v.getY();
		int buttonWidth = v.getWidth();
		int buttonHeight = v.getHeight();

		// Hides both notice views and persists the flag so bindViews skips the notice on later
		// launches; returning keeps the tap from also being handled as a key.
		if (v == showNoticeButton || v == showNoticeBgButton) {
			showNoticeButton.setVisibility(View.INVISIBLE);
			showNoticeBgButton.setVisibility(View.INVISIBLE);
			ConfigStore.getInstance(this).putBoolean("gamekeyfirst", false);
			return;
		}
		

		//如果是自定义按键，则显示，同时得到当前需要查询的按键的值，如"a","b","enter"等
		if (v == keyCus1 || v == keyCus2 || v == keyCus3 || v == keyCus4
				|| v == keyBig1 || v == keyBig2 || v == keyCusUp
				|| v == keyCusDown || v == keyCusLeft || v == keyCusRight) {

			// Selecting a custom key replaces any earlier selection. The first marker goes near a
			// corner chosen per key: top-right inset 30 pixels for cus1 to cus4, top-left inset 15
			// for the left pad key, bottom-right inset 25 for the down pad key, and top-right with
			// a scaled 15-unit drop for the rest. These pixel insets are not scaled by screen
			// width, while the marker's 25-unit size is.
			selectedKey = (Button) v;
			firstSelectedMarker.setVisibility(View.VISIBLE);
			if (v == keyCus1 || v == keyCus2 || v == keyCus3 || v == keyCus4) {
				firstSelectedMarker
						.setLayoutParams(new LayoutParams(25 * screenWidth / 1920,
								25 * screenWidth / 1920, buttonX + buttonWidth
										- 30, buttonY + 30));
			} else if (v == keyCusLeft) {		
				firstSelectedMarker
						.setLayoutParams(new LayoutParams(25 * screenWidth / 1920,
								25 * screenWidth / 1920, buttonX + 15,
								buttonY + 15));
			}else if (v == keyCusDown) {		
				firstSelectedMarker
						.setLayoutParams(new LayoutParams(25 * screenWidth / 1920,
								25 * screenWidth / 1920, buttonX + buttonWidth
										- 25, buttonY + buttonHeight - 25));
			} else {
				firstSelectedMarker
						.setLayoutParams(new LayoutParams(25 * screenWidth / 1920,
								25 * screenWidth / 1920, buttonX + buttonWidth
										- 25, buttonY + 15 * screenWidth / 1920));
			}
			firstSelectedMarker.bringToFront();
			
			
			// Reads the stored binding for the selected key. The four pad keys default to the
			// arrow codes, so before any change they already point at the keyboard arrows; the
			// others default to the empty string, which findKeyButton does not match.
			String value = "";
			if (keyCus1 == v) {
				ConfigStore configStore = ConfigStore.getInstance(GameKeys.this);
				value = configStore.getString("game_cus1", "");

			} else if (keyCus2 == v) {
				ConfigStore configStore = ConfigStore.getInstance(GameKeys.this);
				value = configStore.getString("game_cus2", "");
			} else if (keyCus3 == v) {
				ConfigStore configStore = ConfigStore.getInstance(GameKeys.this);
				value = configStore.getString("game_cus3", "");
			} else if (keyCus4 == v) {
				ConfigStore configStore = ConfigStore.getInstance(GameKeys.this);
				value = configStore.getString("game_cus4", "");
			} else if (keyCusUp == v) {
				ConfigStore configStore = ConfigStore.getInstance(GameKeys.this);
				value = configStore.getString("cus_up", "^");
			} else if (keyCusLeft == v) {
				ConfigStore configStore = ConfigStore.getInstance(GameKeys.this);
				value = configStore.getString("cus_left", "<");
			} else if (keyCusRight == v) {
				ConfigStore configStore = ConfigStore.getInstance(GameKeys.this);
				value = configStore.getString("cus_right", ">");
			} else if (keyCusDown == v) {
				ConfigStore configStore = ConfigStore.getInstance(GameKeys.this);
				value = configStore.getString("cus_down", "v.");
			} else if (keyBig1 == v) {
				ConfigStore configStore = ConfigStore.getInstance(GameKeys.this);
				value = configStore.getString("game_big1", "");
			} else if (keyBig2 == v) {
				ConfigStore configStore = ConfigStore.getInstance(GameKeys.this);
				value = configStore.getString("game_big2", "");
			}
			Log.i("get paired value", value);

			
			// Shows the second marker at the top-right of the keyboard key the stored value names,
			// the same spot a keyboard tap would use; an unbound or unmatched value hides it, so
			// no marker left from a previous selection remains.
			Button pairedButton = findKeyButton(value);
			if (pairedButton != null) {
				int buttonX2 = (int) pairedButton.getX(); // 默认的xy是按钮左上角的xy坐标
				int buttonY2 = (int) pairedButton.getY();
				int buttonWidth2 = pairedButton.getWidth();
				secondSelectedMarker.setVisibility(View.VISIBLE);
				secondSelectedMarker.setLayoutParams(new LayoutParams(25 * screenWidth / 1920,
						25 * screenWidth / 1920, buttonX2 + buttonWidth2
								- 25, buttonY2 + 15 * screenWidth / 1920));	
				secondSelectedMarker.bringToFront();	
			}else{
				secondSelectedMarker.setVisibility(View.INVISIBLE);

			}

			
			// Returning here keeps a custom key from falling into the binding code below, which
			// would treat it as a keyboard key.
			return;
		}

		// A plain key was tapped: bind it to the currently selected custom key
		Button button = (Button) v;
		// With no custom key selected yet, a keyboard tap does nothing. Otherwise the second
		// marker moves to the tapped key and its value is saved, overwriting that custom key's
		// earlier binding; several custom keys may end up with the same value.
		if (selectedKey != null) {
			secondSelectedMarker.setVisibility(View.VISIBLE);
			secondSelectedMarker.setLayoutParams(new LayoutParams(25 * screenWidth / 1920,
					25 * screenWidth / 1920, buttonX + buttonWidth - 25, buttonY + 15 * screenWidth / 1920));
			secondSelectedMarker.bringToFront();
			// Letter and modifier keys store their visible text, so that text must equal a string
			// in findKeyButton for the marker to reappear later; the arrow keys store fixed codes
			// instead of their text, matching the codes findKeyButton expects.
			String value = button.getText().toString();
			if (button == keyUp) {
				value = "^";
			} else if (button == keyLeft) {
				value = "<";
			} else if (button == keyDown) {
				value = "v.";
			} else if (button == keyRight) {
				value = ">";
			}

			// Setting names here must match those read in the selection branch above, or a binding
			// would be saved but never shown on the next selection.
			if (selectedKey == keyCus1) {
				ConfigStore configStore = ConfigStore.getInstance(GameKeys.this);
				configStore.putString("game_cus1", value);
			} else if (selectedKey == keyCus2) {
				ConfigStore configStore = ConfigStore.getInstance(GameKeys.this);
				configStore.putString("game_cus2", value);
			} else if (selectedKey == keyCus3) {
				ConfigStore configStore = ConfigStore.getInstance(GameKeys.this);
				configStore.putString("game_cus3", value);
			} else if (selectedKey == keyCus4) {
				ConfigStore configStore = ConfigStore.getInstance(GameKeys.this);
				configStore.putString("game_cus4", value);
			} else if (selectedKey == keyBig1) {
				ConfigStore configStore = ConfigStore.getInstance(GameKeys.this);
				configStore.putString("game_big1", value);
			} else if (selectedKey == keyBig2) {
				ConfigStore configStore = ConfigStore.getInstance(GameKeys.this);
				configStore.putString("game_big2", value);
			} else if(selectedKey==keyCusUp){
				ConfigStore configStore = ConfigStore.getInstance(GameKeys.this);
				configStore.putString("cus_up", value);
			}else if(selectedKey==keyCusLeft){
				ConfigStore configStore = ConfigStore.getInstance(GameKeys.this);
				configStore.putString("cus_left", value);
			}else if(selectedKey==keyCusRight){
				ConfigStore configStore = ConfigStore.getInstance(GameKeys.this);
				configStore.putString("cus_right", value);
			}else if(selectedKey==keyCusDown){
				ConfigStore configStore = ConfigStore.getInstance(GameKeys.this);
				configStore.putString("cus_down", value);
			}
		}

	}
}
