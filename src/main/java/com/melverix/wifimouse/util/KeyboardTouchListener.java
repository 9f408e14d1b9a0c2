/*
 * Touch handler for an on-screen keyboard with up to two fingers, working like the key pad handler
 * but gated by an enabled flag. Until enable is called, each touch is reported to the optional
 * callback and returned unhandled. Once enabled, finger positions map to key indices through the
 * layout built by setPosition, pressed keys get a highlight image, and presses and releases go to
 * the RemoteController. setPosition, setKeyViews and setKeyListener must run before the first
 * enabled touch.
 */
package com.melverix.wifimouse.util;

import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.melverix.wifimouse.R;

public class KeyboardTouchListener implements View.OnTouchListener {

	public int x = 0, y = 0;
	private int primaryKey = -1;
	private int secondaryKey = -1;
	private int touchState = 0;
	private int mode = 0;

	private boolean primaryPressed = false;
	private boolean secondaryPressed = false;

	/**
	 * Starts false and nothing here sets it back to false, so enabling is one-way.
	 */
	private boolean enabled = false;

	private ImageView primaryKeyView, secondaryKeyView;
	private RemoteController keyListener;
	private TouchCallback callback = null;

	private RussiakeysLayout layout;
	private Context context;

	public interface TouchCallback {
		/**
		 * Called for every touch that arrives while the listener is disabled.
		 */
		public void onDisabledTouch();
	}

	public KeyboardTouchListener(Context context, int mode) {
		this.context = context;
		this.mode = mode;
	}

	public void enable() {
		enabled = true;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		layout = new RussiakeysLayout(context, this.x, this.y, mode);
	}

	public void setKeyViews(ImageView view1, ImageView view2) {
		primaryKeyView = view1;
		secondaryKeyView = view2;
	}

	public void setCallback(TouchCallback c) {
		callback = c;
	}

	public void setKeyListener(RemoteController listener) {
		keyListener = listener;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (!enabled) {
			if (callback != null)
				callback.onDisabledTouch();
			// Returning false leaves the event unconsumed, so the view may still handle it.
			return false;
		}
		if (event.getPointerCount() > 2) {
			return true;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:

			if (primaryPressed)
				primaryKeyView.setVisibility(View.GONE);
			if (secondaryPressed)
				secondaryKeyView.setVisibility(View.GONE);
			String key = null;

			if (primaryKey >= 0)
				key = layout.getKeyValue(primaryKey);

			if (key != null)
				keyListener.releaseKey(key);

			// Unlike the key pad handler, this releases a second key only if its press was sent.
			if (touchState == 2 && secondaryKey >= 0 && secondaryPressed) {
				key = layout.getKeyValue(secondaryKey);
				keyListener.releaseKey(key);
			}

			// Clearing secondaryPressed here stops a leftover flag from releasing a key during the
			// next touch.
			secondaryPressed = false;
			touchState = 0;
			primaryKey = -1;
			secondaryKey = -1;

			break;

		case MotionEvent.ACTION_DOWN:
			int x = (int) event.getX(0);
			int y = (int) event.getY(0);

			primaryKey = layout.whichKey(x, y);
			// A touch outside every key is consumed with no press, buzz or highlight.
			if (primaryKey < 0)
				return true;

			Vibrator vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(30);
			touchState = 1;

			// All three branches pick the same rectangle image, so every key gets the same
			// highlight.
			if (primaryKey == RussiakeysLayout.RC1)
				primaryKeyView.setBackgroundResource(R.drawable.ic_rectangle_key);
			else if (primaryKey == RussiakeysLayout.DELETE || primaryKey == RussiakeysLayout.UP || primaryKey == RussiakeysLayout.RC3
					|| primaryKey == RussiakeysLayout.PGUP||primaryKey == RussiakeysLayout.LEFT||primaryKey == RussiakeysLayout.CTRL||primaryKey == RussiakeysLayout.CAPS)
				primaryKeyView
						.setBackgroundResource(R.drawable.ic_rectangle_key);
			else
				primaryKeyView.setBackgroundResource(R.drawable.ic_rectangle_key);

			primaryKeyView.setVisibility(View.VISIBLE);
			// The highlight is one pixel taller than the key and shifted one pixel right: a key at
			// (0, 100) sized 60 by 70 gets an image 60 by 71 at (1, 100).
			primaryKeyView.setLayoutParams(new AbsoluteLayout.LayoutParams(
					layout.getKeyWidth(primaryKey),
					layout.getKeyHeight(primaryKey) + 1,
					layout.getKeyPosX(primaryKey) + 1, layout.getKeyPosY(primaryKey)));
			String label = layout.getKeyValue(primaryKey);

			primaryPressed = true;
			keyListener.pressKey(label);

			break;

		// second finger down
		case MotionEvent.ACTION_POINTER_2_DOWN:
			touchState = 2;
			int primaryX = (int) event.getX(0);
			int primaryY = (int) event.getY(0);

			int secondaryX = (int) event.getX(1);
			int secondaryY = (int) event.getY(1);

			int firstKey = layout.whichKey(primaryX, primaryY);
			secondaryKey = layout.whichKey(secondaryX, secondaryY);

			if (secondaryKey < 0)
				return true;

			Vibrator secondVibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			secondVibrator.vibrate(30);

			if (secondaryKey == RussiakeysLayout.RC1)
				secondaryKeyView.setBackgroundResource(R.drawable.ic_rectangle_key);
			else if (secondaryKey == RussiakeysLayout.DELETE || secondaryKey == RussiakeysLayout.UP
					|| secondaryKey == RussiakeysLayout.RC3 || secondaryKey == RussiakeysLayout.PGUP||secondaryKey == RussiakeysLayout.LEFT||secondaryKey == RussiakeysLayout.CAPS||secondaryKey == RussiakeysLayout.CTRL)
				secondaryKeyView.setBackgroundResource(R.drawable.ic_rectangle_key);
			else
				secondaryKeyView.setBackgroundResource(R.drawable.ic_rectangle_key);

			secondaryKeyView.setLayoutParams(new AbsoluteLayout.LayoutParams(
					layout.getKeyWidth(secondaryKey),
					layout.getKeyHeight(secondaryKey) + 1, layout
							.getKeyPosX(secondaryKey) + 1, layout.getKeyPosY(secondaryKey)));
			secondaryKeyView.setVisibility(View.VISIBLE);

			// firstKey is looked up again from the first finger, and the second key's press goes
			// out only if firstKey still matches primaryKey, so sliding the first finger off its
			// key suppresses the chord.
			if (firstKey == primaryKey) {
				secondaryPressed = true;
				keyListener.pressKey(layout.getKeyValue(secondaryKey));
			}

			break;

		// second finger up
		case MotionEvent.ACTION_POINTER_2_UP:
			secondaryKeyView.setVisibility(View.GONE);
			// Only a second key that went down is released.
			if (secondaryKey >= 0 && secondaryPressed)
				keyListener.releaseKey(layout.getKeyValue(secondaryKey));
			secondaryPressed = false;

			secondaryKey = -1;
			break;
		}
		return true;
	}
}
