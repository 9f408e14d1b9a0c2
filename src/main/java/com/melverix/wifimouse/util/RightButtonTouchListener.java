/*
 * Reuses the left listener's logic with the right flag set, which flips the button choice in both
 * modes.
 */
package com.melverix.wifimouse.util;

import android.content.Context;

/**
 * The right mouse button under the touchpad; the left button when the left-handed setting is on.
 */
public class RightButtonTouchListener extends LeftButtonTouchListener {

	public RightButtonTouchListener(Context context, int mode) {
		super(context, mode);
		right = true;
	}
}
