package com.melverix.wifimousefree.util;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.Prediction;
import android.util.Log;

import com.melverix.wifimousefree.R;

import java.util.ArrayList;

/**
 * Maps gestures drawn on the phone to commands sent through a sender, matching them against the
 * library loaded from R.raw.gesture.
 */
public class MoreGestures {

	private GestureLibrary mGestureLib;
	private Context mContext;
	/**
	 * Volatile so the double-checked creation in instance() hands other threads a fully built
	 * object.
	 */
	static volatile MoreGestures defaultInstance;
	
	public MoreGestures(Context c){
		mContext = c;
		mGestureLib = GestureLibraries.fromRawResource(c, R.raw.gesture);
		mGestureLib.load();
	}
	
	/**
	 * Builds the shared instance once. The context from the first call is kept and later ones are
	 * ignored.
	 */
	public static MoreGestures instance(Context mContext) {
        if (defaultInstance == null) {
            synchronized (sharedData.class) {
                if (defaultInstance == null) {
                    defaultInstance = new MoreGestures(mContext);
                }
            }
        }
        return defaultInstance;
    }
	

	
	public void recognizeWeb(final Gesture g, final sender sender_){

		// Touchpad gestures win in every mode. If one matched and was sent, the web actions below
		// are skipped.
		if(!recognizeTouchpad(g, sender_)){
			ArrayList<Prediction> predictions = mGestureLib.recognize(g);
			if(predictions.size() > 0){
				Prediction prediction = predictions.get(0);
				// Only the best prediction counts, and only when its score is above 1.0. Weaker or
				// empty results send nothing.
				if(prediction.score > 1.0){
					String action = prediction.name;
					if(action.equals("3")){
						sender_.send_string_message("browser home");
					}else if (action.equals("6")) {
						sender_.send_string_message("browser refresh");
					}else if (action.equals("left")) {
						sender_.send_string_message("browser back");
					}else if (action.equals("right")) {
						sender_.send_string_message("browser forward");
					}else if (action.equals("b") || action.equals("n")) {					
						sender_.send_zoomin();
					}else if (action.equals("s")) {						
						sender_.send_zoomout();
					}else if (action.equals("dui")) {							
						sender_.send_string_message("browser newtab");
					}
				}
			}
		}

	}
	
	/**
	 * On system 1, isYouTube is appended to the text command. Other systems use dedicated sender
	 * calls and ignore it.
	 */
	public void recognizePresentation(final Gesture g, final sender sender_, int isYouTube){
		Log.i("recognizePresentation", "ppt");
		if(!recognizeTouchpad(g, sender_)){
			
			ArrayList<Prediction> predictions = mGestureLib.recognize(g);
			if(predictions.size() > 0){
				Prediction prediction = predictions.get(0);
				if(prediction.score > 1.0){
					String action = prediction.name;			
					if(action.equals("3")){
						if(sender_.getSystem()==1){
							sender_.send_string_message("wppt play "+isYouTube);
						}else{
							sender_.send_ppt_play(true);
						}
					}else if (action.equals("e")) {
						if(sender_.getSystem()==1){
							sender_.send_string_message("wppt stop "+isYouTube);
						}else{
							sender_.send_ppt_play(false);
						}
					}else if (action.equals("left")) {
						if(sender_.getSystem()==1){
							sender_.send_string_message("wppt prev "+isYouTube);
						}else{
							sender_.send_ppt_page(true);
						}
					}else if (action.equals("right")) {
						if(sender_.getSystem()==1){
							sender_.send_string_message("wppt next "+isYouTube);
						}else{
							sender_.send_ppt_page(false);
						}
					}else if (action.equals("d")) {
						if(sender_.getSystem()==1){
							sender_.send_string_message("wppt close "+isYouTube);
						}else{
							sender_.send_window_close();
						}
					}
				}
			}
		}

	}
	
	public void recognizeMedia(final Gesture g, final sender sender_, int isYouTube){
		if(!recognizeTouchpad(g, sender_)){
			
			ArrayList<Prediction> predictions = mGestureLib.recognize(g);
			if(predictions.size() > 0){
				Prediction prediction = predictions.get(0);
				if(prediction.score > 1.0){
					String action = prediction.name;			
					if(action.equals("3")){
						if(sender_.getSystem()==1){
							sender_.send_string_message("player play "+isYouTube);
						}else{
							sender_.send_string_message("media play");
						}
					}else if (action.equals("left")) {
						if(sender_.getSystem()==1){
							sender_.send_string_message("player prev "+isYouTube);
						}else{
							sender_.send_string_message("media prev");
						}
					}else if (action.equals("right")) {
						if(sender_.getSystem()==1){
							sender_.send_string_message("player next "+isYouTube);
						}else{
							sender_.send_string_message("media next");
						}
					}else if (action.equals("6")) {
						// Mute is sent the same way whatever the system.
						sender_.send_string_message("MUTE");
					}
				}
			}
		}
	}
	

	/**
	 * Returns true only for "o", "w" or "q" scoring above 1.0, which tells the mode-specific
	 * methods to stop. "o" returns true even when the system is neither 0 nor 1 and nothing is
	 * sent.
	 */
	public boolean recognizeTouchpad(final Gesture g, final sender sender_){
		ArrayList<Prediction> predictions = mGestureLib.recognize(g);
		if(predictions.size() > 0){
			Prediction prediction = predictions.get(0);
			if(prediction.score > 1.0){
				String action = prediction.name;			
				if(action.equals("o")){
					if(sender_.getSystem()==1){
						sender_.send_key_down("F11");
						sender_.send_key_up("F11");
					}else if (sender_.getSystem()==0) {
						sender_.send_sliderup(false);
					}
					return true;
				}else if (action.equals("w")) {
					sender_.send_window_close();
					return true;
				}else if (action.equals("q")) {
					sender_.send_key("WIN[+]q");
					return true;
				}
			}
		}
		return false;
	}


}
