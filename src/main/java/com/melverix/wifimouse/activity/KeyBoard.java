/*
 * Remote keyboard and touchpad screen that sends input to a computer through a RemoteController
 * writing to the application's socket. onCreate sets window flags and the layout, then initViews
 * wires the views and creates the message handler. setupConnection then builds the controller for
 * the remote operating system and a TouchController that shares it on the touchpad view; it needs
 * touchpadView, so it runs after initViews. A text watcher mirrors typing in the edit text by
 * comparing the text before and after each change and sending backspaces and new characters. A
 * gesture overlay passes drawn gestures to GestureRecognizer, and each resume shows the soft
 * keyboard after a short delay.
 */
package com.melverix.wifimouse.activity;

import android.app.Activity;
import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GestureOverlayView.OnGesturePerformedListener;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.GestureRecognizer;
import com.melverix.wifimouse.util.RemoteController;
import com.melverix.wifimouse.util.TouchController;
import com.melverix.wifimouse.util.TypeEditText;

import java.io.OutputStream;

public class KeyBoard extends Activity {
	private RemoteController keyboardSender;
	private InputMethodManager inputMethodManager;
	private TypeEditText inputEditText;
	private Handler messageHandler;
	private Button popupButton;
	private GestureOverlayView gestureOverlay;
	private Button gestureToggleButton;
	private TouchController touchpadListener;
	private View touchpadView;
	private boolean pendingFlag = false;
	/** 上一次输入框里面的文字 **/
	private String lastText = "";
	/**
	 * Turns each edit into keystrokes. Characters after the common prefix of the old and new text
	 * are erased with "BAS" keys, then the new text after that prefix is sent as UTF-8. For
	 * example, "cat" to "cart" shares a prefix of 2, so one backspace removes "t" and "rt" is
	 * sent. "hello" to "help" shares 3, so two backspaces are sent and then "p". Both branches
	 * compute the same thing, because the prefix length does not depend on argument order.
	 */
	final TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable editable) {
			String text = editable.toString();
			int textLen = text.length();

			int lastTextLen = lastText.length();
			if (!text.equals(lastText)) {
				if (textLen >= lastTextLen) {// 输入文字或不变
					// 要给电脑发的文字
					int index = commonPrefixLength(text, lastText);
					// 发送退格
					for (int i = index; i < lastTextLen; i++) {
						keyboardSender.sendKey("BAS");
					}
					// 计算新的文字
					text = text.substring(index);
					// 发送文字
					if (text != null && keyboardSender != null) {
						keyboardSender.sendUtf8(text);
					}
				} else {// 删除
						// 要给电脑发的文字
					int index = commonPrefixLength(lastText, text);
					// 发送退格
					for (int i = index; i < lastTextLen; i++) {
						keyboardSender.sendKey("BAS");
					}

					// 计算新的文字
					text = text.substring(index);
					// 发送文字
					if (text != null && keyboardSender != null) {
						keyboardSender.sendUtf8(text);
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Captures the whole text just before each change, so afterTextChanged has the old
			// value to compare against.
			lastText = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};

	/**
	 * 计算两个字符串前缀的相同长度 从零开始
	 */
	private int commonPrefixLength(String newStr, String oldStr) {
		// Compares character by character up to the shorter length and returns how many leading
		// characters match. "abc" and "abd" give 2, and an empty string gives 0.
		int oldLen = oldStr.length();
		int newLen = newStr.length();
		int len = oldLen > newLen ? newLen : oldLen;
		int index = 0;
		while (len > index) {
			if (newStr.charAt(index) != oldStr.charAt(index)) {
				break;
			}
			index++;
		}
		return index;
	}

	private void applyTheme() {
		String theme = ConfigStore.getInstance(this).getString("theme",
				"blue");
		View ll = findViewById(R.id.ll_general);
		Log.i("setTheme", "theme=" + theme);
		if (theme.equals("red")) {
			ll.setBackgroundResource(R.drawable.gold_bg);
		} else if (theme.equals("green")) {
			ll.setBackgroundResource(R.drawable.green_bg);
		} else if (theme.equals("dark")) {
			ll.setBackgroundColor(Color.parseColor("#000000"));
		} else if (theme.equals("blue")) {
			ll.setBackgroundResource(R.drawable.blue_bg);
		}
	}

	public void initHandler() {
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 1 rebuilds the connection, 2 shows the soft keyboard and stops any
				// touchpad movement, and 3 hides the keyboard.
				if (msg.what == 1) {
					setupConnection();
				} else if (msg.what == 2) {
					showKeyboard();
					touchpadListener.stopMove();
				} else if (msg.what == 3) {
					hideKeyboard();
				}
			}
		};
	}

	public void showKeyboard() {
		inputMethodManager.showSoftInput(inputEditText, 0);
	}

	public void hideKeyboard() {
		// The edit text's window token identifies which window's soft input to hide.
		inputMethodManager.hideSoftInputFromWindow(
				inputEditText.getWindowToken(), 0);
	}

	public void setupConnection() {
		rmapplication application = (rmapplication) getApplication();
		// 0 = windows, 1 = mac, 2 = linux
		int operationSystem = 0;
		// The value returned by getSystemName selects the key mapping: "mac" gives 1, "linux" gives
		// 2, and anything else, including null, gives 0.
		if (application.getSystemName() != null
				&& !application.getSystemName().equals("windows")) {
			if (application.getSystemName().equals("mac")) {
				operationSystem = 1;
			} else if (application.getSystemName().equals("linux")) {
				operationSystem = 2;
			}
		}
		// A new controller replaces any previous one. The text watcher, key listener and gesture
		// listener read the field when they fire, so they use the latest controller.
		keyboardSender = new RemoteController(this, operationSystem);
		// If the socket or its stream cannot be obtained, the exception is dropped and no output
		// is set on the controller here.
		try {
			OutputStream outputStream = application.getSocket()
					.getOutputStream();
			keyboardSender.setOutput(outputStream);
		} catch (Exception e) {
		}

		// The touch controller gets the same sender, so touchpad and keyboard input share one
		// output stream. It also replaces any earlier touch listener on the touchpad.
		touchpadListener = new TouchController(operationSystem);
		touchpadListener.setController(keyboardSender);
		touchpadView.setOnTouchListener(touchpadListener);
	}

	public void initViews() {
		findViewById(R.id.bt_media_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// mouse
		touchpadView = findViewById(R.id.mac_touchpad_view);
		initHandler();
		//keyboard
		inputEditText = (TypeEditText) findViewById(R.id.et_input);
		inputEditText.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Enter and Delete are consumed on both press and release so the edit text does
				// not act on them. Each is sent once, on release, as "RTN" or "BAS".
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						keyboardSender.sendKey("RTN");
					}

					return true;
				}

				if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						keyboardSender.sendKey("BAS");
					}

					return true;
				}

				return false;
			}
		});

		inputEditText.setActivity(this);
		
		inputEditText.addTextChangedListener(textWatcher);
		
		//gesture
		gestureOverlay = (GestureOverlayView) findViewById(R.id.gesture_overlay_view_test);
		gestureToggleButton = (Button) findViewById(R.id.bt_show_gesture);
		gestureToggleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Any state other than GONE, including INVISIBLE, switches the overlay to GONE.
				if (gestureOverlay.getVisibility() == View.GONE) {
					gestureOverlay.setVisibility(View.VISIBLE);
				} else {
					gestureOverlay.setVisibility(View.GONE);
				}
			}
		});
		gestureOverlay
				.addOnGesturePerformedListener(new OnGesturePerformedListener() {
					public void onGesturePerformed(GestureOverlayView overlay,
							Gesture gesture) {
						GestureRecognizer.getInstance(KeyBoard.this)
								.handleGlobalGesture(gesture, keyboardSender);
					}
				});
		
		popupButton = (Button) findViewById(R.id.bt_popup);
		popupButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showKeyboard();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		// Keep-screen-on defaults to true, the same default the settings screen shows.
		if (ConfigStore.getInstance(this).getBoolean("keepscreen", true)) {
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.fragment_keyboard);
		inputMethodManager = (InputMethodManager) getApplication()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		initViews();
		setupConnection();
	}

	@Override
	public void onResume() {
		super.onResume();
		applyTheme();
		// Each resume posts message 2 with a 150 ms delay instead of showing the keyboard
		// directly.
		messageHandler.sendEmptyMessageDelayed(2, 150);
	}
}
