/*
 * Handles touches from up to two fingers on an on-screen key pad, turning each finger's position
 * into a key index through the layout built by setPosition. A pressed key gets a highlight image
 * placed over it and a press sent through the RemoteController; lifting the fingers hides the
 * images and sends the releases. setPosition, setKeyViews and setKeyListener must all run before
 * the first touch, since onTouch uses their results without checks. State carries from one event
 * to the next in primaryKey, secondaryKey and touchState.
 */
package com.melverix.wifimouse.util;

import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.melverix.wifimouse.R;

public class KeyPadTouchListener implements View.OnTouchListener {

	public int x = 0, y = 0;
	/**
	 * Key indices, where -1 or any other negative value means no key is under the finger.
	 */
	private int primaryKey = -1;
	private int secondaryKey = -1;
	/**
	 * 0 means no finger on a key, 1 means one finger on a key, and 2 means a second finger has
	 * gone down.
	 */
	private int touchState = 0;
	private int mode = 0;

	private boolean primaryPressed = false;
	private boolean secondaryPressed = false;

	private ImageView primaryKeyView, secondaryKeyView;
	private RemoteController keyListener;

	private RussiakeysLayout layout;
	private Context context;

	public KeyPadTouchListener(Context context, int mode) {
		this.context = context;
		this.mode = mode;

	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		// A new origin takes effect only through this rebuild of the layout.
		layout = new RussiakeysLayout(context, this.x, this.y, mode);
	}

	public void setKeyViews(ImageView view1, ImageView view2) {
		primaryKeyView = view1;
		secondaryKeyView = view2;
	}

	public void setKeyListener(RemoteController listener) {
		keyListener = listener;
	}

	public boolean onTouch(View v, MotionEvent event) {

		// Touches with three or more fingers are consumed and do nothing.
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

			// The second key is released whenever the second finger landed on one, whether or not
			// its press was sent.
			if (touchState == 2 && secondaryKey >= 0) {
				key = layout.getKeyValue(secondaryKey);
				keyListener.releaseKey(key);
			}

			touchState = 0;
			primaryKey = -1;
			secondaryKey = -1;

			break;

		case MotionEvent.ACTION_DOWN:
			int x = (int) event.getX(0);
			int y = (int) event.getY(0);

			primaryKey = layout.whichKey(x, y);

			if (primaryKey < 0) {
				break;
			} else {
				Vibrator vibrator = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
				// A 30 ms buzz confirms a hit; a touch outside every key gives none.
				vibrator.vibrate(30);
				touchState = 1;

				if (primaryKey == RussiakeysLayout.ENTER)
					primaryKeyView
							.setBackgroundResource(R.drawable.ic_russia_enter);
				else if (primaryKey == RussiakeysLayout.DELETE || primaryKey == RussiakeysLayout.PGUP|| primaryKey == RussiakeysLayout.LEFT|| primaryKey == RussiakeysLayout.CAPS|| primaryKey == RussiakeysLayout.CTRL )
					primaryKeyView
							.setBackgroundResource(R.drawable.ic_rectangle_key);
				else if (primaryKey == RussiakeysLayout.SPACE || primaryKey == RussiakeysLayout.SHIFT)
					primaryKeyView
							.setBackgroundResource(R.drawable.ic_rectangle_key);
				else
					primaryKeyView
							.setBackgroundResource(R.drawable.ic_rectangle_key);

				primaryKeyView.setVisibility(View.VISIBLE);
				// The highlight covers the key box, one pixel taller and one pixel further right:
				// a key at (10, 20) sized 40 by 50 gets an image 40 by 51 at (11, 20).
				primaryKeyView.setLayoutParams(new AbsoluteLayout.LayoutParams(
						layout.getKeyWidth(primaryKey),
						layout.getKeyHeight(primaryKey) + 1,
						layout.getKeyPosX(primaryKey) + 1, layout.getKeyPosY(primaryKey)));
				String label = layout.getKeyValue(primaryKey);

				primaryPressed = true;
				keyListener.pressKey(label);
			}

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

			if (secondaryKey < 0) {
				break;
			} else {

				Vibrator secondVibrator = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
				secondVibrator.vibrate(30);

				if (secondaryKey == RussiakeysLayout.ENTER)
					secondaryKeyView
							.setBackgroundResource(R.drawable.ic_russia_enter);
				else if (secondaryKey == RussiakeysLayout.DELETE || secondaryKey == RussiakeysLayout.PGUP||secondaryKey == RussiakeysLayout.LEFT||secondaryKey == RussiakeysLayout.CAPS||secondaryKey == RussiakeysLayout.CTRL)
					secondaryKeyView
							.setBackgroundResource(R.drawable.ic_rectangle_key);
				else if (secondaryKey == RussiakeysLayout.SPACE || secondaryKey == RussiakeysLayout.SHIFT)
					secondaryKeyView
							.setBackgroundResource(R.drawable.ic_rectangle_key);
				else
					secondaryKeyView
							.setBackgroundResource(R.drawable.ic_rectangle_key);

				secondaryKeyView
						.setLayoutParams(new AbsoluteLayout.LayoutParams(layout
								.getKeyWidth(secondaryKey), layout
								.getKeyHeight(secondaryKey) + 1, layout
								.getKeyPosX(secondaryKey) + 1, layout
								.getKeyPosY(secondaryKey)));
				secondaryKeyView.setVisibility(View.VISIBLE);

				// The second key is pressed only while the first finger is still over the primary
				// key, so holding one key and tapping another sends both presses together.
				if (firstKey == primaryKey) {
					secondaryPressed = true;
					keyListener.pressKey(layout.getKeyValue(secondaryKey));
				}
			}

			break;

		// second finger up
		case MotionEvent.ACTION_POINTER_2_UP:
			secondaryKeyView.setVisibility(View.GONE);
			secondaryPressed = false;
			if (secondaryKey >= 0)
				keyListener.releaseKey(layout.getKeyValue(secondaryKey));

			secondaryKey = -1;
			break;
		}
		return true;
	}
}
