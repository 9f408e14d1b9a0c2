/*
 * Turns touches on the on-screen keyboard into key press and release calls on a RemoteController.
 * Up to two pointers are tracked, so a held key can combine with a second one. Before touches
 * arrive, screenParams must build the RussiakeysLayout that maps coordinates to key indices,
 * setSelect must supply the two highlight views, and setSender must supply the controller. Until
 * setPaid is called, onTouch only notifies the Listener. The key indices, press flags and pointer
 * count persist between events and are reset when the last pointer lifts.
 */
package com.melverix.wifimouse.util;

import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.melverix.wifimouse.R;

/******************************************************************************
 * Touch handling for the on-screen PC keyboard.
 ******************************************************************************/
public class QWERTY_keyboard implements
		android.view.View.OnTouchListener {

	private Context mContext;
	public int width = 0;
	public int height = 0;
	private RussiakeysLayout hklayout;
	private RemoteController senderImp;
	private ImageView iv_select1, iv_select2;
	private int hotkey1 = -1; // Key touched by the first pointer.
	private int hotkey2 = -1; // Key touched by the second pointer.
	/**
	 * Pointers currently on keys: 0 idle, 1 after ACTION_DOWN, 2 after the second pointer goes
	 * down.
	 */
	private int hotkeynum = 0;
	private int isystem = 0;
	private boolean key1press = false;
	private boolean key2press = false;
	private boolean hasPaid = false;
	private Listener mListener = null;

	public QWERTY_keyboard(Context context, int system) {
		mContext = context;
		isystem = system;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Not paid: notify the listener and ignore the touch.
		if (!hasPaid) {
			if (mListener != null)
				mListener.isNotPaid();
			// Returning false leaves the touch unconsumed, so the view does not get the rest of
			// this gesture through this listener.
			return false;
		}

		// Three or more pointers are ignored.
		if (event.getPointerCount() > 2)
			return true;

		// getAction() is compared unmasked, so pointer events match only through the index-encoded
		// ACTION_POINTER_2 constants. Other pointer events, such as the first pointer lifting
		// while the second stays down, fall through unhandled.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			int posX1 = (int) event.getX(0); // One hand first position X1.
			int posY1 = (int) event.getY(0); // One hand first position Y1.
			// whichKey returns a negative index when the coordinate is on no key.
			hotkey1 = hklayout.whichKey(posX1, posY1);
			if (hotkey1 < 0) // No key under the pointer.
				return true;
			
			Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(30);

			hotkeynum = 1; // hotkey number:1.

			// Highlight the pressed key:
			if (hotkey1 == RussiakeysLayout.RC1) {
				iv_select1.setBackgroundResource(R.drawable.ic_rectangle_key);
			} else if (hotkey1 == RussiakeysLayout.DELETE || hotkey1 == RussiakeysLayout.UP
					|| hotkey1 == RussiakeysLayout.RC3 || hotkey1 == RussiakeysLayout.PGUP 
					|| hotkey1 == RussiakeysLayout.LEFT || hotkey1 == RussiakeysLayout.CTRL 
					|| hotkey1 == RussiakeysLayout.CAPS) {
				iv_select1.setBackgroundResource(R.drawable.ic_rectangle_key);
			} else
				iv_select1.setBackgroundResource(R.drawable.ic_rectangle_key);

			iv_select1.setVisibility(View.VISIBLE);
			// The highlight is sized and placed from the key's rectangle, one pixel taller and one
			// pixel to the right.
			iv_select1.setLayoutParams(new AbsoluteLayout.LayoutParams(
					hklayout.getKeyWidth(hotkey1), hklayout
							.getKeyHeight(hotkey1) + 1, hklayout
							.getKeyPosX(hotkey1) + 1, hklayout
							.getKeyPosY(hotkey1)));

			String str_key = hklayout.getKeyValue(hotkey1);
			key1press = true;
			// Keys are pressed on down and released on up, so the remote side sees the key held
			// for as long as the finger stays.
			senderImp.pressKey(str_key);
			break;
		}

		case MotionEvent.ACTION_POINTER_2_DOWN: {
			hotkeynum = 2;
			int posX1 = (int) event.getX(0);
			int posY1 = (int) event.getY(0);
			int posX2 = (int) event.getX(1);
			int posY2 = (int) event.getY(1);
			// The first pointer's key is read again at its current position to check that it has
			// not slid off the key it pressed.
			int key1 = hklayout.whichKey(posX1, posY1);
			hotkey2 = hklayout.whichKey(posX2, posY2);
			if (hotkey2 < 0) // No key under the second pointer.
				return true;
			
			Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(30);

			if (hotkey2 == RussiakeysLayout.RC1) {
				iv_select2.setBackgroundResource(R.drawable.ic_rectangle_key);
			} else if (hotkey2 == RussiakeysLayout.DELETE || hotkey2 == RussiakeysLayout.UP
					|| hotkey2 == RussiakeysLayout.RC3 || hotkey2 == RussiakeysLayout.PGUP
					|| hotkey2 == RussiakeysLayout.LEFT || hotkey2 == RussiakeysLayout.CAPS
					|| hotkey2 == RussiakeysLayout.CTRL) {
				iv_select2.setBackgroundResource(R.drawable.ic_rectangle_key);
			} else
				iv_select2.setBackgroundResource(R.drawable.ic_rectangle_key);

			// show select2 key
			iv_select2.setLayoutParams(new AbsoluteLayout.LayoutParams(
					hklayout.getKeyWidth(hotkey2), hklayout
							.getKeyHeight(hotkey2) + 1, hklayout
							.getKeyPosX(hotkey2) + 1, hklayout
							.getKeyPosY(hotkey2)));
			iv_select2.setVisibility(View.VISIBLE);
			
			// First pointer still on the same key:
			if (key1 == hotkey1) {
				// If the first pointer moved to another key, the second key is highlighted but not
				// pressed, and key2press stays false, so no release is sent for it later.
				key2press = true;
				senderImp.pressKey(hklayout.getKeyValue(hotkey2));
			}
			break;
		}
			
		case MotionEvent.ACTION_POINTER_2_UP: // Second pointer released.
			iv_select2.setVisibility(View.GONE);
			// Only a second key that went down is released.
			if (hotkey2 >= 0 && key2press) {
				senderImp.releaseKey(hklayout.getKeyValue(hotkey2));
			}
			// Clearing the second key here keeps the final ACTION_UP from releasing it again. For
			// example, holding SHIFT then tapping A gives press SHIFT, press A, release A here,
			// and release SHIFT on ACTION_UP.
			key2press = false;
			hotkey2 = -1;
			break;
			
		case MotionEvent.ACTION_UP: {
			if (key1press) {
				iv_select1.setVisibility(View.GONE);
			}
			if (key2press) {
				iv_select2.setVisibility(View.GONE);
			}
			String value = null;
			// The first key is released whenever its index is valid, without checking key1press.
			if (hotkey1 >= 0) {
				value = hklayout.getKeyValue(hotkey1);
			}
			if (value != null)
				senderImp.releaseKey(value);
			// The second key is released here only when it is still held at the final lift and was
			// actually pressed.
			if (hotkeynum == 2 && hotkey2 >= 0 && key2press) {
				String value2 = hklayout.getKeyValue(hotkey2);
				senderImp.releaseKey(value2);
			}
			key2press = false;
			hotkeynum = 0;
			hotkey1 = -1;
			hotkey2 = -1;
			break;
		}
		}
		return true;
	}

	public void registerListener(Listener listener) {
		mListener = listener;
	}

	public void screenParams(int w, int h) {
		width = w;
		height = h;
		// A new layout is built on each call, so calling this again after a size change remaps all
		// key positions.
		hklayout = new RussiakeysLayout(mContext, width, height, isystem);
	}

	public void setPaid() {
		hasPaid = true;
	}

	public void setSelect(ImageView iv_select1, ImageView iv_select2) {
		this.iv_select1 = iv_select1;
		this.iv_select2 = iv_select2;
	}

	public void setSender(RemoteController sender) {
		senderImp = sender;
	}

	/**
	 * Lets the owner react when a touch arrives before setPaid has been called.
	 */
	public static abstract interface Listener {
		public abstract void isNotPaid();
	}
}
