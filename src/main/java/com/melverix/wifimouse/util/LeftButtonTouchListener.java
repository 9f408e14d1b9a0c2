/*
 * Decides on every touch which button it stands for, rereading the left-handed setting so a change
 * applies at once. The controller must be set before the first touch.
 */
package com.melverix.wifimouse.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * The left mouse button under the touchpad: pressed while the finger is down, released when it
 * lifts. With the left-handed setting it acts as the right button, which clicks on touch.
 */
public class LeftButtonTouchListener implements View.OnTouchListener {
	private RemoteController controller;
	private Context context;
	boolean right = false;

	public LeftButtonTouchListener(Context context, int mode) {
		this.context = context;
	}

	public void setRemoteController(RemoteController controller) {
		this.controller = controller;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The right button is chosen when exactly one of right or lefthand is true, so the left
		// listener in left-handed mode clicks right.
		boolean rightButton = right != ConfigStore.getInstance(context).getBoolean("lefthand", false);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (rightButton)
				controller.clickRightButton();
			else
				controller.pressLeftButton();
		} else if (event.getAction() == MotionEvent.ACTION_UP && !rightButton) {
			controller.releaseLeftButton();
		}
		// Consuming the down event is what keeps the matching up event coming to this listener.
		return true;
	}
}
