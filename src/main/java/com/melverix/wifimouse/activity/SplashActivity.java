/*
 * Shows a full-screen splash layout, starts messageService, and 1.5 seconds later opens
 * MainMaterial if the stored "setupguide" flag is true or SetupActivity otherwise, finishing
 * itself either way. The delayed message drives the switch, so initHandler must run before the
 * message is posted.
 */
package com.melverix.wifimouse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.messageService;
import com.melverix.wifimousefree.activity.SetupActivity;

public class SplashActivity extends Activity {

	private Handler handler;
	private Context mContext;

	public void initHandler() {

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only message code 1, the one posted from onCreate, triggers navigation. The flag
				// defaults to false, so a first launch with nothing stored goes to SetupActivity.
				if (msg.what == 1) {
					// Show the setup guide until it has been completed once.
					if (ConfigStore.getInstance(mContext).getBoolean("setupguide", false)) {
						startActivity(new Intent(getApplicationContext(),
								MainMaterial.class));
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						finish();
					} else {
						startActivity(new Intent(mContext,
								SetupActivity.class));
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						finish();
					}
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = SplashActivity.this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		initHandler();
		// The handler must already exist here. The service is started right after posting, while
		// the splash is still on screen.
		handler.sendEmptyMessageDelayed(1, 1500);
		startService(new Intent(this, messageService.class));
	}
}
