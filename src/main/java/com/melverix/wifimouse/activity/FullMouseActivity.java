/*
 * Full-screen touchpad and touch keyboard that drive a remote computer and sell the full keyboard
 * as an in-app purchase. onCreate finds the views, builds one RemoteController for the host's
 * platform, and hands it to a TouchController on the touch area and a KeyboardTouchListener on the
 * keyboard image. Touches on the keyboard while it is locked reach onDisabledTouch, which starts a
 * purchase through the bound billing service. A finished purchase, whether reported in
 * onActivityResult or found again in onResume, is recorded by PurchaseManager and re-enables the
 * keyboard handler.
 */
package com.melverix.wifimouse.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.android.vending.billing.IInAppBillingService;
import com.melverix.wifimouse.R;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.KeyboardTouchListener;
import com.melverix.wifimouse.util.PurchaseManager;
import com.melverix.wifimouse.util.RemoteController;
import com.melverix.wifimouse.util.TouchController;
import com.melverix.wifimouse.widget.FloatingIcon;

import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FullMouseActivity extends Activity implements KeyboardTouchListener.TouchCallback {

	private TouchController mouseTouchListener;
	private ImageView keyboardTouchImage;
	private Button hideKeyboardButton;
	private View touchArea;
	private ImageView[] circleImages = new ImageView[4];
	private RemoteController commandSender;
	private ImageView selectImage1, selectImage2;
	private KeyboardTouchListener keyboardTouchHandler;
	private IInAppBillingService billingService;

	/**
	 * Needs the views found in onCreate to be in place already, because it attaches listeners to
	 * touchArea and keyboardTouchImage and passes on circleImages and the select images.
	 */
	public void setupControls() {
		rmapplication app = (rmapplication)getApplication();
		int platform = 0;

		Log.i("onviewcreated","system info "+app.getSystemName());

		if(app.getSystemName()!=null){

			if(app.getSystemName().equals("windows")){
				platform = 0;
			}else if(app.getSystemName().equals("mac")){
				platform = 1;
			}else if(app.getSystemName().equals("linux")){
				platform = 2;
			}
		}
		commandSender = new RemoteController(this, platform);
		try{
			// If the application's socket or its stream can't be obtained, the exception is
			// swallowed and commandSender is left without an output.
			OutputStream output =app.getSocket().getOutputStream();
			commandSender.setOutput(output);
		}catch (Exception ex){
		}

		// setup mousepad
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();

		// The mousepad and the keyboard share the same commandSender and screen size, so both send
		// their events through one stream.
		mouseTouchListener = new TouchController(platform);
		mouseTouchListener.setIndicators(circleImages);
		mouseTouchListener.setSize(width, height);
		mouseTouchListener.setController(commandSender);
		touchArea.setOnTouchListener(mouseTouchListener);
		
		// setup keyboard
		keyboardTouchHandler = new KeyboardTouchListener(this, platform);
		keyboardTouchHandler.setKeyViews(selectImage1, selectImage2);
		keyboardTouchHandler.setKeyListener(commandSender);
		keyboardTouchHandler.setPosition(width, height);
		keyboardTouchHandler.setCallback(this);
		keyboardTouchImage.setOnTouchListener(keyboardTouchHandler);

		if(platform== 1){
			keyboardTouchImage.setBackgroundResource(R.mipmap.keyboard_english_mac);
		}
	}

	/**
	 * Called when a locked keyboard is touched, and asks the billing service (API version 3) for a
	 * buy intent for the "fullkeyboard" item. Any failure ends in the catch below, including a
	 * call made before the service connects while billingService is still null.
	 */
	@Override
	public void onDisabledTouch() {


		try{
			Bundle bf = billingService.getBuyIntent(3, this.getPackageName()
					, "fullkeyboard", "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
			int response = bf.getInt("RESPONSE_CODE");
			// Code 0 launches the purchase screen, and its result comes back to onActivityResult
			// with request code 1001. Code 7 is treated as the item already being owned, so the
			// keyboard is unlocked at once with no purchase screen.
			if (response==0){
				PendingIntent pendingIntent = bf.getParcelable("BUY_INTENT");
				startIntentSenderForResult(pendingIntent.getIntentSender(),
						1001, new Intent(), Integer.valueOf(0), Integer
								.valueOf(0), Integer.valueOf(0));
			}else if(response ==7){
				(new PurchaseManager(this)).setFullKeyboardPurchased();
				keyboardTouchHandler.enable();
			}

		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Keeps billingService set only while the Play billing service is connected.
	 */
	ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			billingService = IInAppBillingService.Stub.asInterface(service);
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			billingService = null;
		}
	};

	/**
	 * Only request 1001 is handled here, and only an OK result whose JSON productId is
	 * "fullkeyboard" unlocks the keyboard. Other products are only logged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001){
			if (data!=null) {
				int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

				if (resultCode==Activity.RESULT_OK){
					try {
						JSONObject jo = new JSONObject(purchaseData);
						String sku = jo.getString("productId");
						Log.i("purchase result","You have bought the " + sku + ". Excellent choice, adventurer!");

						if(sku.equals("fullkeyboard")){
							//mark full keyboard as purchased
							(new PurchaseManager(this)).setFullKeyboardPurchased();
							keyboardTouchHandler.enable();
						}

					}
					catch (JSONException e) {
						e.printStackTrace();
					}

				}else {
					Log.i("onactivityresult", "purchase failed");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_fullmouse);


		circleImages[0] = (ImageView) findViewById(R.id.iv_circle0);
		circleImages[1] = (ImageView) findViewById(R.id.iv_circle1);
		circleImages[2] = (ImageView) findViewById(R.id.iv_circle2);
		circleImages[3] = (ImageView) findViewById(R.id.iv_circle3);
		touchArea = findViewById(R.id.al_vtouch);
		keyboardTouchImage = (ImageView) findViewById(R.id.iv_touch_keyboard);
		
		hideKeyboardButton = (Button) findViewById(R.id.bt_hide);
		hideKeyboardButton.setBackgroundResource(R.drawable.selector_fullkeyboard_up);
		hideKeyboardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the keyboard image between visible and invisible and swaps the button's
				// drawable to match.
				if (keyboardTouchImage.getVisibility() == View.INVISIBLE) {
					keyboardTouchImage.setVisibility(View.VISIBLE);
					hideKeyboardButton
							.setBackgroundResource(R.drawable.selector_fullkeyboard_up);
				} else {
					keyboardTouchImage.setVisibility(View.INVISIBLE);
					hideKeyboardButton
							.setBackgroundResource(R.drawable.selector_fullkeyboard_down);
				}
			}
		});

		selectImage1 = (ImageView) findViewById(R.id.iv_select1);
		selectImage2 = (ImageView) findViewById(R.id.iv_select2);

		// Runs after every findViewById, because setupControls uses those views.
		setupControls();

		// Binds explicitly to the Play Store package's billing service, and serviceConnection
		// fills in billingService once the bind succeeds.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

		(FloatingIcon.getInstance(this)).hide();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Be sure to unbind from the IAB service when done with the activity:
		if (billingService != null){
			unbindService(serviceConnection);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back closes the activity with a slide-right animation, while other keys keep the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onResume(){
		super.onResume();
		// Runs after onCreate on every resume, so it also unlocks the keyboard after a purchase
		// recorded elsewhere or for the full version.
		PurchaseManager pm = new PurchaseManager(this);
		if(pm.isFullKeyboardPurchased() ||pm.isFullVersion()){
			keyboardTouchHandler.enable();
		}

	}


}
