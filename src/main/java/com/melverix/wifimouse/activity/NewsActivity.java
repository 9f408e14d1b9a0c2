/*
 * Shows the news message layout and hides the floating icon when created. On back it finishes, and
 * first reopens MainMaterial when the "startmode" extra is "notification", which is also the value
 * used when the extra is absent.
 */
package com.melverix.wifimouse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.PurchaseManager;
import com.melverix.wifimouse.widget.FloatingIcon;

public class NewsActivity extends Activity{
	private PurchaseManager purchaseManager;
	private Context context;
	private String startMode = "notification";
	
	/**
	 * Only the "notification" mode starts MainMaterial before finishing, so leaving this screen
	 * lands on the main screen; other modes simply finish with the slide-out transition.
	 */
	private void exitActivity() {		
		if (startMode.equals("notification")) {
			Intent intent = new Intent(context, MainMaterial.class);
			startActivity(intent);
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newmessage);
		context = this;
		startMode = getIntent().getStringExtra("startmode");
		if (startMode == null) startMode = "notification";
		Log.i("NewsActivity", "startmode "+startMode);
		
		purchaseManager = new PurchaseManager(this);
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_native);		
		
		FloatingIcon.getInstance(this).hide();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
	    // Back is handled here and consumed, and other keys get the default handling.
	    switch(keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	    	exitActivity();
	    	return true;
	    default:
	    	return super.onKeyDown(keyCode, keyEvent);
	    }
	}
}
