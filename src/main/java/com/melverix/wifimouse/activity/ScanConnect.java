/*
 * Shows a scan screen that starts a UDP command receiver and a server search thread on creation
 * and stops both when the screen is left. Replies from servers reach only onCommand, which logs
 * them. Leaving by back or by the main-menu button returns result code 1022 to the caller, with a
 * "connection" extra of false, before the exit transition plays.
 */
package com.melverix.wifimouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.transition.ChangeBounds;
import android.transition.Slide;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.ServerSearchThread;
import com.melverix.wifimouse.util.UdpCommandReceiver;

public class ScanConnect extends Activity implements OnClickListener, UdpCommandReceiver.ReceiveListener {

	private Activity activity;
	private Button mainMenuButton;
	private ServerSearchThread scanThread;
	private UdpCommandReceiver serverScanner;
	private Handler handler;

	/**
	 * The listener is cleared before receiving stops, so no callback arrives during shutdown.
	 */
	private void stopScan() {
		serverScanner.clearListener();
		serverScanner.stopReceiving();
		scanThread.requestStop();
	}

	/**
	 * On API 21 and up, finishAfterTransition plays the exit slide.
	 */
	private void stopAndFinish() {
		stopScan();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			this.finishAfterTransition();
		} else {
			this.finish();
		}
	}

	private void cancelAndFinish() {
		Intent i = new Intent();
		i.putExtra("connection", false);
		this.setResult(1022, i);
		stopAndFinish();
	}

	/**
	 * Sets the same result code with connection true and a fixed "servername" extra, then stops
	 * scanning and finishes.
	 */
	private void connectAndFinish() {
		Intent i = new Intent();
		i.putExtra("connection", true);
		i.putExtra("servername", "sample-server");
		this.setResult(1022, i);
		stopAndFinish();
	}

	public void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {

				default:
					break;
				}
			}
		};
	}

	@Override
	public void onCommand(String serverName, String returnString) {
		Log.i("scan one mouse server", returnString + " " + serverName);
	}

	@Override
	public void onFailure() {
	}

	/**
	 * Back and the menu button both report connection=false: this screen connects to nothing.
	 */
	@Override
	public void onBackPressed() {
		Log.i("onBackPressed", "aadddddkk-------------");
		// The result is set and scanning stopped before super.onBackPressed finishes the activity,
		// so the caller receives the false result.
		cancelAndFinish();
		super.onBackPressed();
	}

	public void onClick(View v) {
		if (v == mainMenuButton) {
			cancelAndFinish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		initHandler();
		setContentView(R.layout.activity_scanconnect);

		// On API 21 and up, the enter transition lasts 500 ms, and a 500 ms slide from the left
		// serves as both the exit and the reenter transition.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			this.getWindow().getEnterTransition().setDuration(500);

			Slide slide = new Slide(Gravity.LEFT);
			slide.setDuration(500);

			this.getWindow().setReenterTransition(slide);
			this.getWindow().setExitTransition(slide);
			this.getWindow().setSharedElementEnterTransition(new ChangeBounds());
		}

		mainMenuButton = (Button) findViewById(R.id.bt_main_menu);
		mainMenuButton.setOnClickListener(this);

		serverScanner = new UdpCommandReceiver();
		// The listener is attached before receiving starts, so the first reply already has a
		// receiver.
		serverScanner.setListener(this);
		serverScanner.startReceiving();
		scanThread = new ServerSearchThread();
		scanThread.start();
	}

	@Override
	protected void onDestroy() {
		// This is also reached after stopAndFinish, so on the back and menu-button paths stopScan
		// runs twice.
		stopScan();
		super.onDestroy();
	}
}
