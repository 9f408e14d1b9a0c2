/*
 * Loads a gesture library from a raw resource and shares it through a lazily created singleton. It
 * maps the top prediction for a drawn gesture to commands sent through a sender. The media,
 * presentation and web methods first try the touchpad gestures, and use their own gesture names
 * only when recognizeTouchpad returns false. A gesture counts only when the first prediction
 * scores above 1.0. Output depends on sender.getSystem(): system 1 mostly gets text commands with
 * the volume appended, and other values get dedicated sender calls or different text.
 */
package com.melverix.wifimouse.util;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.Prediction;
import android.util.Log;

import com.melverix.wifimouse.R;

import java.util.ArrayList;

/*****************************************************************************
 * Gesture recognition for touchpad, media, presentation and web gestures.
 ******************************************************************************/
public class MoreGestures {

	/**
	 * Volatile so the double-checked locking in instance never hands out a reference before
	 * construction has finished.
	 */
	static volatile MoreGestures sInstance;
	private GestureLibrary mGestureLib;
	private Context mContext;

	public MoreGestures(Context context) {
		mContext = context;
		// If load() fails, the instance is still created and kept as the singleton.
		mGestureLib = GestureLibraries
				.fromRawResource(mContext, R.raw.gesture);
		if (!mGestureLib.load()) {
			// a failed load is ignored
		}
	}

	/**
	 * The context is used only by the first call that builds the instance. Later calls return that
	 * same instance whatever context they pass. The lock is on sharedData.class, not on this
	 * class.
	 */
	public static MoreGestures instance(Context context) {
		if (sInstance == null) {
			synchronized (sharedData.class) {
				if (sInstance == null) {
					sInstance = new MoreGestures(context);
				}
			}
		}
		return sInstance;
	}

	/*
	 * recognize Media gestures
	 */
	public void recognizeMedia(Gesture gesture, sender sender, int volume) {

		// Touchpad gestures take priority. When one is consumed, no media command is sent;
		// otherwise the gesture is recognized a second time below.
		boolean str_result = recognizeTouchpad(gesture, sender);
		if (!str_result)
		{
			ArrayList<Prediction> predictionList = mGestureLib
					.recognize(gesture);
			if (predictionList.size() > 0) {
				Prediction prediction = predictionList.get(0);
				// Only the first prediction is checked. For example, a top prediction "left" with
				// score 0.8 sends nothing, even if a later prediction scores higher.
				if (prediction.score > 1.0) {
					String action = prediction.name;
					if (action.equals("3")) {
						// With system 1 and volume 50, this sends "player play 50"; any other
						// system gets "media play" with no volume.
						if (sender.getSystem() == 1)
							sender.send_string_message("player play " + volume);
						else
							sender.send_string_message("media play");
					} else if (action.equals("left")) {
						if (sender.getSystem() == 1)
							sender.send_string_message("player prev " + volume);
						else
							sender.send_string_message("media prev");
					} else if (action.equals("right")) {
						if (sender.getSystem() == 1)
							sender.send_string_message("player next " + volume);
						else
							sender.send_string_message("media next");
					} else if (action.equals("6"))
						sender.send_string_message("MUTE");
				}
			}
		}
	}

	/*
	 * recognize PPT gestures
	 */
	public void recognizePresentation(Gesture gesture, sender sender,
			int volume) {
		Log.i("recognizePresentation", "ppt");
		boolean str_result = recognizeTouchpad(gesture, sender);
		if (!str_result)
		{
			ArrayList<Prediction> predictionList = mGestureLib
					.recognize(gesture);
			if (predictionList.size() > 0) {
				Prediction prediction = predictionList.get(0);
				if (prediction.score > 1.0) {
					String action = prediction.name;
					if (action.equals("3")) {
						// The branch order is reversed from recognizeMedia. Systems other than 1
						// get the dedicated presentation calls, and system 1 gets "wppt" text
						// commands with the volume.
						if (sender.getSystem() != 1)
							sender.send_ppt_play(true);
						else
							sender.send_string_message("wppt play " + volume);
					} else if (action.equals("e")) {
						if (sender.getSystem() != 1)
							sender.send_ppt_play(false);
						else
							sender.send_string_message("wppt stop " + volume);
					} else if (action.equals("left")) {
						if (sender.getSystem() != 1)
							sender.send_ppt_page(true);
						else
							sender.send_string_message("wppt prev " + volume);
					} else if (action.equals("right")) {
						if (sender.getSystem() != 1)
							sender.send_ppt_page(false);
						else
							sender.send_string_message("wppt next " + volume);
					} else if (action.equals("d")) {
						if (sender.getSystem() != 1)
							sender.send_window_close();
						else
							sender.send_string_message("wppt close " + volume);
					}
				}
			}
		}
	}

	/*
	 * recognize Touch pad gestures
	 */
	public boolean recognizeTouchpad(Gesture gesture, sender sender) {
		// Returns true when the gesture was one of "o", "w" or "q" and a command was sent, which
		// tells the callers to stop.
		ArrayList<Prediction> predictionList = mGestureLib
				.recognize(gesture);
		if (predictionList.size() > 0) {
			Prediction prediction = predictionList.get(0);
			if (prediction.score > 1.0) {
				String action = prediction.name;
				if (action.equals("o")) {
					// For system 1, F11 is pressed and released. For system 0, the slider call is
					// sent. Any other system sends nothing, but the method still returns true, so
					// the caller's fallback is skipped.
					if (sender.getSystem() == 1) {
						sender.send_key_down("F11");
						sender.send_key_up("F11");
					} else if (sender.getSystem() == 0)
						sender.send_sliderup(false);
					return true;
				} else if (action.equals("w")) {
					sender.send_window_close();
					return true;
				} else if (action.equals("q")) {
					// This key string is sent for every system value.
					sender.send_key("WIN[+]q");
					return true;
				}
			}
		}
		return false;
	}

	/*
	 * recognize Web gestures
	 */
	public void recognizeWeb(Gesture gesture, sender sender) {
		boolean str_result = recognizeTouchpad(gesture, sender);
		if (!str_result)
		{
			ArrayList<Prediction> predictionList = mGestureLib
					.recognize(gesture);
			if (predictionList.size() > 0) {
				Prediction prediction = predictionList.get(0);
				if (prediction.score > 1.0) {
					String action = prediction.name;
					// The web gestures check no system value; "b" and "n" both zoom in.
					if (action.equals("3"))
						sender.send_string_message("browser home");
					else if (action.equals("6"))
						sender.send_string_message("browser refresh");
					else if (action.equals("left"))
						sender.send_string_message("browser back");
					else if (action.equals("right"))
						sender.send_string_message("browser forward");
					else if (action.equals("b")||action.equals("n"))
						sender.send_zoomin();
					else if (action.equals("s"))
						sender.send_zoomout();
					else if (action.equals("dui"))
						sender.send_string_message("browser newtab");
				}
			}
		}
	}

}
