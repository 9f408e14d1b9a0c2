/*
 * Sends one middle click per touch-down through the controller set by setRemoteController, which
 * must be called before the first touch.
 */
package com.melverix.wifimouse.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * The middle mouse button under the touchpad: a touch clicks it.
 */
public class MiddleButtonTouchListener implements View.OnTouchListener {
	private RemoteController controller;

	public MiddleButtonTouchListener(int mode) {
	}

	public void setRemoteController(RemoteController controller) {
		this.controller = controller;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			controller.clickMiddleButton();
		// Every event is consumed, so a release or move reaches no other handler.
		return true;
	}
}
