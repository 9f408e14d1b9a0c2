/*
 * Turns a drawn gesture into a remote command by matching it against a gesture library loaded once
 * from a raw resource and shared through a lazily created instance. Each public recognize method
 * looks only at the best prediction and ignores it unless its score exceeds 1.0. The web,
 * presentation and media methods first offer the gesture to recognizeTouchpad, and use their own
 * name table only when that returns false, so the names it handles ("o", "w", "q") win in every
 * context. Most actions depend on sender.getMode(): mode 1 sends text commands, and other modes
 * use dedicated RemoteController calls.
 */
package com.melverix.wifimousefree.util;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.Prediction;
import android.util.Log;

import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.RemoteController;
import com.melverix.wifimousefree.R;

import java.util.ArrayList;

/**
 * Maps gestures drawn on the phone to commands sent through a RemoteController, matching them against the
 * library loaded from R.raw.gesture.
 */
public class MoreGestures {

	private GestureLibrary mGestureLib;
	private Context mContext;
	static volatile MoreGestures defaultInstance;
	
	public MoreGestures(Context context){
		mContext = context;
		// The library is read here, once per instance, so every later recognize call reuses the
		// loaded gestures.
		mGestureLib = GestureLibraries.fromRawResource(context, R.raw.gesture);
		mGestureLib.load();
	}
	
	/**
	 * Lazy singleton with double-checked locking; the volatile field keeps a half-built instance
	 * from being seen by another thread. The context only matters on the first call, and later
	 * calls return the existing instance whatever context they pass.
	 */
	public static MoreGestures instance(Context mContext) {
        if (defaultInstance == null) {
            synchronized (ConfigStore.class) {
                if (defaultInstance == null) {
                    defaultInstance = new MoreGestures(mContext);
                }
            }
        }
        return defaultInstance;
    }
	

	
	public void recognizeWeb(final Gesture gesture, final RemoteController sender){

		// Runs recognition a second time when the touchpad names do not match, because
		// recognizeTouchpad keeps its predictions to itself.
		if(!recognizeTouchpad(gesture, sender)){
			ArrayList<Prediction> predictions = mGestureLib.recognize(gesture);
			if(predictions.size() > 0){
				Prediction prediction = predictions.get(0);
				// A top prediction scoring 1.0 or less, or an empty list, sends nothing.
				if(prediction.score > 1.0){
					String action = prediction.name;
					if(action.equals("3")){
						sender.sendText("browser home");
					}else if (action.equals("6")) {
						sender.sendText("browser refresh");
					}else if (action.equals("left")) {
						sender.sendText("browser back");
					}else if (action.equals("right")) {
						sender.sendText("browser forward");
					}else if (action.equals("b") || action.equals("n")) {					
						sender.zoomIn();
					}else if (action.equals("s")) {						
						sender.zoomOut();
					}else if (action.equals("dui")) {							
						sender.sendText("browser newtab");
					}
				}
			}
		}

	}
	
	/**
	 * isYouTube is only appended to the text command in mode 1, for example a "right" gesture with
	 * isYouTube 1 sends "wppt next 1"; in any other mode it is ignored.
	 */
	public void recognizePresentation(final Gesture gesture, final RemoteController sender, int isYouTube){
		Log.i("recognizePresentation", "ppt");
		if(!recognizeTouchpad(gesture, sender)){
			
			ArrayList<Prediction> predictions = mGestureLib.recognize(gesture);
			if(predictions.size() > 0){
				Prediction prediction = predictions.get(0);
				if(prediction.score > 1.0){
					String action = prediction.name;			
					if(action.equals("3")){
						if(sender.getMode()==1){
							sender.sendText("wppt play "+isYouTube);
						}else{
							sender.sendPlayState(true);
						}
					}else if (action.equals("e")) {
						if(sender.getMode()==1){
							sender.sendText("wppt stop "+isYouTube);
						}else{
							sender.sendPlayState(false);
						}
					}else if (action.equals("left")) {
						if(sender.getMode()==1){
							sender.sendText("wppt prev "+isYouTube);
						}else{
							sender.sendPageTurn(true);
						}
					}else if (action.equals("right")) {
						if(sender.getMode()==1){
							sender.sendText("wppt next "+isYouTube);
						}else{
							sender.sendPageTurn(false);
						}
					}else if (action.equals("d")) {
						if(sender.getMode()==1){
							sender.sendText("wppt close "+isYouTube);
						}else{
							sender.closeWindow();
						}
					}
				}
			}
		}

	}
	
	/**
	 * "6" sends "MUTE" in every mode, while play, prev and next send "player …" text with
	 * isYouTube appended in mode 1 and plain "media …" text otherwise.
	 */
	public void recognizeMedia(final Gesture gesture, final RemoteController sender, int isYouTube){
		if(!recognizeTouchpad(gesture, sender)){
			
			ArrayList<Prediction> predictions = mGestureLib.recognize(gesture);
			if(predictions.size() > 0){
				Prediction prediction = predictions.get(0);
				if(prediction.score > 1.0){
					String action = prediction.name;			
					if(action.equals("3")){
						if(sender.getMode()==1){
							sender.sendText("player play "+isYouTube);
						}else{
							sender.sendText("media play");
						}
					}else if (action.equals("left")) {
						if(sender.getMode()==1){
							sender.sendText("player prev "+isYouTube);
						}else{
							sender.sendText("media prev");
						}
					}else if (action.equals("right")) {
						if(sender.getMode()==1){
							sender.sendText("player next "+isYouTube);
						}else{
							sender.sendText("media next");
						}
					}else if (action.equals("6")) {
						sender.sendText("MUTE");
					}
				}
			}
		}
	}
	

	/**
	 * Returns true when it took the gesture, which tells the caller to skip its own table.
	 */
	public boolean recognizeTouchpad(final Gesture gesture, final RemoteController sender){
		ArrayList<Prediction> predictions = mGestureLib.recognize(gesture);
		if(predictions.size() > 0){
			Prediction prediction = predictions.get(0);
			if(prediction.score > 1.0){
				String action = prediction.name;			
				// "o" returns true in every mode, even one other than 0 or 1 where nothing is
				// sent, so the caller's table never sees it.
				if(action.equals("o")){
					if(sender.getMode()==1){
						// F11 is pressed and released at once, so it acts as a single tap.
						sender.pressKey("F11");
						sender.releaseKey("F11");
					}else if (sender.getMode()==0) {
						sender.sendSlideUpDown(false);
					}
					return true;
				}else if (action.equals("w")) {
					sender.closeWindow();
					return true;
				}else if (action.equals("q")) {
					sender.sendKey("WIN[+]q");
					return true;
				}
			}
		}
		return false;
	}


}
