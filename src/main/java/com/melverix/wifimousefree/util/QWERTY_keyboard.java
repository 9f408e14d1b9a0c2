/*
 * Turns touches on an on-screen keyboard image into key press and release commands, for at most
 * two fingers at once. screenParams builds the layout that maps a touch point to a key id, and
 * setSender and setSelect supply the RemoteController and the two highlight views; all three must
 * run before the first touch. The first finger's key goes down on ACTION_DOWN and the second
 * finger's key on the second-pointer down. Both are released when their finger lifts or when every
 * finger lifts. Until setPaid is called, touches are handed to the listener and nothing is sent.
 */
package com.melverix.wifimousefree.util;

import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.melverix.wifimouse.util.RemoteController;
import com.melverix.wifimouse.util.RussiakeysLayout;
import com.melverix.wifimousefree.R;

public class QWERTY_keyboard implements View.OnTouchListener {

	private Context mContext;
	private RussiakeysLayout hklayout;
	private RemoteController senderImp;
	public int width = 0, height = 0;
	private ImageView iv_select1;
	private ImageView iv_select2;
	
	/**
	 * -1 means no key under that finger; hotkeynum counts the fingers on keys.
	 */
	private int hotkey1 = -1;
	private int hotkey2 = -1;
	private int hotkeynum = 0;
	private boolean key1press = false;
	private boolean key2press = false;
	private boolean hasPaid = false;
	private int isystem;
	
	public QWERTY_keyboard(Context mContext, int system){
		this.mContext = mContext;
		this.isystem = system;
	}
	
	/**
	 * One-way: nothing in this class clears the flag again.
	 */
	public void setPaid(){
		this.hasPaid = true;
	}
	
	/**
	 * Replaces the layout every time it is called, so the key geometry always follows the latest
	 * size.
	 */
	public void screenParams(int w, int h){
		this.width = w;
		this.height = h;
		hklayout = new RussiakeysLayout(mContext, this.width, this.height, isystem);

	}
	
	public void setSelect(ImageView iv_select1, ImageView iv_select2){	
		this.iv_select1 = iv_select1;
		this.iv_select2 = iv_select2;
	} 
	
	public void setSender(RemoteController sender){
		this.senderImp = sender;
		
	}	
	public interface Listener {
        void isNotPaid(); 
    }
	private Listener mListener = null;
    public void registerListener(Listener listener) {
    	this.mListener = listener;
    }
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(!hasPaid){
			if (mListener != null){
				mListener.isNotPaid();
			}		
			// Returning false leaves the event unconsumed, so Android stops sending the rest of
			// this touch sequence to this listener.
			return false;
		}

		// Three or more fingers are consumed and ignored.
		if(event.getPointerCount()>2){
			return true;
		}
    	// getAction() is compared without masking, so the pointer-specific cases below match only
    	// when the pointer at index 1 goes down or up.
    	int action = event.getAction();
    	Vibrator vib;
		switch(action){
		case MotionEvent.ACTION_DOWN:
			int pos_x1 = (int) event.getX(0);
			int pos_y1 = (int) event.getY(0);  

			this.hotkey1 = hklayout.whichKey(pos_x1, pos_y1);
			// A touch outside every key is consumed, but no key is pressed or highlighted.
			if(hotkey1 < 0)
				return true;
			vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);  
			vib.vibrate(30);
			hotkeynum = 1;

			if(hotkey1 == 314){
				iv_select1.setBackgroundResource(R.drawable.ic_rectangle_key);
			}else if(hotkey1 == 214 || hotkey1 == 512 || hotkey1 == 510 ||
					hotkey1 == 607 || hotkey1 == 609 || hotkey1 == 601 ||
					hotkey1 == 401){
				iv_select1.setBackgroundResource(R.drawable.ic_rectangle_key);

			}else
				iv_select1.setBackgroundResource(R.drawable.ic_rectangle_key);
			
			iv_select1.setVisibility(View.VISIBLE);
			// The highlight is sized to the key's rectangle, one pixel taller and shifted one
			// pixel right.
			iv_select1.setLayoutParams(new AbsoluteLayout.LayoutParams(
					hklayout.getKeyWidth(hotkey1), hklayout.getKeyHeight(hotkey1)+1,
					hklayout.getKeyPosX(hotkey1) + 1, hklayout.getKeyPosY(hotkey1)));
			// RemoteController swaps ALT and WIN on system 1, for key down and key up alike
			String keyStr = hklayout.getKeyValue(hotkey1);
			key1press = true;
			senderImp.pressKey(keyStr);
			break;
		case MotionEvent.ACTION_UP:
			if (key1press)
				iv_select1.setVisibility(View.GONE);
			if (key2press)
				iv_select2.setVisibility(View.GONE);
		
			String keyString = null;
			// hotkey1 stays -1 when the first touch missed every key, and then no release is sent
			// for it.
			if( hotkey1 >= 0)
				keyString = hklayout.getKeyValue(hotkey1);
			if(keyString != null)
				senderImp.releaseKey(keyString);	

			if(hotkeynum == 2 && hotkey2 >= 0 && key2press){
				keyString = hklayout.getKeyValue(hotkey2);
				senderImp.releaseKey(keyString);
			}
			key2press = false;
			hotkeynum = 0;
			this.hotkey1 = -1;
			this.hotkey2 = -1;
			break;
		case MotionEvent.ACTION_POINTER_2_DOWN:
			hotkeynum = 2;
			int pos_x1_1 = (int) event.getX(0);
			int pos_y1_1 = (int) event.getY(0);
			int pos_x2_1 = (int) event.getX(1);
			int pos_y2_1 = (int) event.getY(1);
		    // The first finger's key is looked up again, because it may have slid since
		    // ACTION_DOWN.
		    int hotkeypos1 = hklayout.whichKey(pos_x1_1, pos_y1_1);
		    this.hotkey2 = hklayout.whichKey(pos_x2_1, pos_y2_1);
		    
			if(this.hotkey2 < 0)
				return true;
			vib = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);  
			vib.vibrate(30);
			if (this.hotkey2 == 314){
				iv_select2.setBackgroundResource(R.drawable.ic_rectangle_key);				
			}else if(hotkey2 == 214 || hotkey2 == 512 || hotkey2 == 510 ||
					hotkey2 == 607 || hotkey2 == 609 || hotkey2 == 401 ||
					hotkey2 == 601){
				iv_select2.setBackgroundResource(R.drawable.ic_rectangle_key);
			}else
				iv_select2.setBackgroundResource(R.drawable.ic_rectangle_key);
			iv_select2.setLayoutParams(new AbsoluteLayout.LayoutParams(
					hklayout.getKeyWidth(hotkey2), hklayout.getKeyHeight(hotkey2)+1,
					hklayout.getKeyPosX(hotkey2) + 1, hklayout.getKeyPosY(hotkey2)));
			iv_select2.setVisibility(View.VISIBLE);
			// The second key is pressed only if the first finger is still on the key it pressed.
			// If it has slid away, the second key is highlighted but never pressed, and key2press
			// stays false so no release follows.
			if (hotkeypos1 == hotkey1){
				key2press = true;
				senderImp.pressKey(hklayout.getKeyValue(hotkey2));	
				
			}
			break;
		// Clears hotkey2 while leaving hotkey1, so the first key stays held until ACTION_UP.
		case MotionEvent.ACTION_POINTER_2_UP:
				iv_select2.setVisibility(View.GONE);
				// release the second key, if it went down
				if(hotkey2 >= 0 && key2press){
					keyString = hklayout.getKeyValue(hotkey2);
					senderImp.releaseKey(keyString);
				}
				key2press = false;
			this.hotkey2 = -1;
			break;
		}
		return true;
	}
	
}
