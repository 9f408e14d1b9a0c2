/*
 * Shows a presentation remote where five image buttons, a touchpad area and a gesture overlay all
 * send commands through one RemoteController that writes to the application's socket. onCreate
 * loads the layout, and initViews binds the views and preselects PowerPoint or Keynote from
 * ConfigStore. setupConnection then picks the OS type and wires the sender into the touchpad and
 * gesture listeners. Each button tap goes to onClick, which sends a "wppt" text command when the
 * peer is a Mac and a dedicated RemoteController call otherwise. Handler messages 2 to 5 replay
 * those taps through performClick.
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
import android.view.View.OnClickListener;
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

public class Presentation extends Activity implements OnClickListener {
	private ImageView prevButton;
	private ImageView playButton;
	private ImageView nextButton;
	private ImageView closeButton;
	private ImageView stopButton;
	private RemoteController commandSender;
	private TouchController touchpadListener;
	private View macTouchpadView;
	private Handler handler;
	private int osType = 0;
	private boolean destroyed = false;
	private CombineButton pptButton;
	private CombineButton keynoteButton;
	private GestureOverlayView gestureOverlayView;
	private Button showGestureButton;

	/**
	 * Both presenter buttons share this listener. The chosen name is saved as "defaultppt", which
	 * initViews reads back on the next launch to preselect a button.
	 */
	private CombineButton.CombineButtonListener pptListener = new CombineButton.CombineButtonListener() {
		@Override
		public void onSelected(String name) {
			ConfigStore.getInstance(Presentation.this).putString("defaultppt", name);
		}

		@Override
		public void onDelete(String name) {
		}
	};

	/**
	 * Runs from onResume, so a theme changed elsewhere shows on return. A theme value other than
	 * the four listed leaves the layout's background as it is.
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

	public void initHandler() {
		handler = new Handler() {
			// Codes 2 to 5 go through performClick, so they follow the same onClick path as a real
			// tap, including the Mac check. Code 1 reruns setupConnection.
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					setupConnection();
				} else if (msg.what == 2) {
					playButton.performClick();
				} else if (msg.what == 3) {
					prevButton.performClick();
				} else if (msg.what == 4) {
					nextButton.performClick();
				} else if (msg.what == 5) {
					closeButton.performClick();
				}

			}
		};
	}

	public void setupConnection() {
		rmapplication app = (rmapplication) this.getApplication();

		// A null or unrecognised system name leaves osType at its current value, which is 0 on the
		// first run, so such peers get the Windows-style commands.
		if (app.getSystemName() != null) {
			if (app.getSystemName().equals("windows")) {
				osType = 0;
			} else if (app.getSystemName().equals("mac")) {
				osType = 1;
			} else if (app.getSystemName().equals("linux")) {
				osType = 2;
			}
		}

		// 模拟按键
		commandSender = new RemoteController(this, osType);
		// If obtaining the output stream throws, the exception is dropped and the sender is used
		// without setOutput having been called.
		try {
			OutputStream os = app.getSocket().getOutputStream();
			commandSender.setOutput(os);
		} catch (Exception e) {
		}

		// 触摸板
		touchpadListener = new TouchController(osType);
		touchpadListener.setController(commandSender);
		macTouchpadView.setOnTouchListener(touchpadListener);

		// The presenter mode is read at gesture time, so switching between PowerPoint and Keynote
		// takes effect on the next gesture without rewiring.
		gestureOverlayView.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
			@Override
			public void onGesturePerformed(GestureOverlayView view, Gesture gesture) {
				GestureRecognizer.getInstance(Presentation.this).handlePresentationGesture(gesture, commandSender, getPresenterMode());
			}
		});
	}

	/**
	 * Returns 1 only when PowerPoint is checked and Keynote is not; any other mix, such as both
	 * checked, gives 0. The value becomes the last word of the Mac commands, e.g. "wppt next 1".
	 */
	int getPresenterMode() {
		if (!keynoteButton.isChecked() && pptButton.isChecked()) {
			return 1;
		}
		return 0;

	}

	public void initViews() {
		this.findViewById(R.id.bt_media_back).setOnClickListener(this);
		prevButton = (ImageView) findViewById(R.id.bt_prev);
		playButton = (ImageView) findViewById(R.id.bt_play);
		nextButton = (ImageView) findViewById(R.id.bt_next);
		closeButton = (ImageView) findViewById(R.id.bt_close);
		stopButton = (ImageView) findViewById(R.id.bt_stop);
		prevButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);

		macTouchpadView = findViewById(R.id.mac_touchpad_view);

		initHandler();

		// 选择ppt和keynote
		pptButton = (CombineButton) findViewById(R.id.bt_ppt);
		keynoteButton = (CombineButton) findViewById(R.id.bt_keynote);
		pptButton.setCombineBtnClickListener(pptListener);
		keynoteButton.setCombineBtnClickListener(pptListener);

		// Any stored value other than "Keynote", including a missing one, preselects PowerPoint.
		String defaultPpt = ConfigStore.getInstance(this).getString("defaultppt", "PowerPoint");

		if (defaultPpt.equals("Keynote")) {
			keynoteButton.setCombineBtnChecked(true);
		} else if (defaultPpt.equals("PowerPoint")) {
			pptButton.setCombineBtnChecked(true);
		} else {
			pptButton.setCombineBtnChecked(true);
		}

		// gestureOverlayView 手势
		gestureOverlayView = (GestureOverlayView) findViewById(R.id.gesture_overlay_view_test);
		showGestureButton = (Button) findViewById(R.id.bt_show_gesture);

		showGestureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles only between GONE and VISIBLE, so from INVISIBLE the first tap hides the
				// overlay fully.
				if (gestureOverlayView.getVisibility() == View.GONE) {
					gestureOverlayView.setVisibility(View.VISIBLE);

				} else {
					gestureOverlayView.setVisibility(View.GONE);

				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_media_back:
			this.finish();
			break;
		// Prev and next share sendPageTurn, with true for previous and false for next. Play and
		// stop likewise share sendPlayState with true and false.
		case R.id.bt_prev:{
			if (osType == 1) {
				commandSender.sendText("wppt prev " + getPresenterMode());
			} else {
				commandSender.sendPageTurn(true);
			}
		}
			break;
		case R.id.bt_play:{
			if (osType == 1) {
				commandSender.sendText("wppt play " + getPresenterMode());
			} else {
				commandSender.sendPlayState(true);
			}
		}
			break;

		case R.id.bt_next:
		{
			if (osType == 1) {
				commandSender.sendText("wppt next " + getPresenterMode());
			} else {
				commandSender.sendPageTurn(false);
			}
		}
			break;

		case R.id.bt_stop:{
			if (osType == 1) {
				commandSender.sendText("wppt stop " + getPresenterMode());
			} else {
				commandSender.sendPlayState(false);
			}
		}
			break;

		case R.id.bt_close:{
			if (osType == 1) {
				commandSender.sendText("wppt close " + getPresenterMode());
			} else {
				commandSender.closeWindow();
			}
		}
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to come before setContentView; Android throws otherwise.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// 保持屏幕常亮
		if (ConfigStore.getInstance(this).getBoolean("keepscreen", true)) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.fragment_presentation);
		// initViews must run first because setupConnection attaches listeners to macTouchpadView
		// and gestureOverlayView, which stay null until initViews has run.
		initViews();
		setupConnection();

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
