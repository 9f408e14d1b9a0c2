/*
 * Turns a drawn gesture into remote commands. The gesture is matched against a library loaded once
 * from a raw resource; only the best prediction counts, and only with a score above 1.0. Each
 * screen-specific handler first offers the gesture to handleGlobalGesture and returns if that
 * acted. Otherwise it matches again and maps the name to a browser, presentation or media command
 * on the given RemoteController, often as a text command in mode 1 and a direct call in other
 * modes.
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

public class GestureRecognizer {

	private GestureLibrary library;
	private Context context;
	/**
	 * Volatile so that the double-checked null test in getInstance sees a fully built instance
	 * created on another thread.
	 */
	static volatile GestureRecognizer instance;

	public GestureRecognizer(Context context) {
		this.context = context;
		library = GestureLibraries.fromRawResource(context, R.raw.gesture);
		if (!library.load()) {
		}
	}

	/**
	 * The first caller's context builds the shared instance; contexts passed on later calls are
	 * ignored.
	 */
	public static GestureRecognizer getInstance(Context context) {
		if (instance == null) {
			synchronized (ConfigStore.class) {
				if (instance == null)
					instance = new GestureRecognizer(context);
			}
		}
		return instance;
	}

	public void handleBrowserGesture(Gesture gesture, RemoteController listener) {
		if (handleGlobalGesture(gesture, listener))
			return;
		// Recognition runs a second time here because handleGlobalGesture returns only a flag, not
		// its predictions.
		ArrayList<Prediction> predictions = library.recognize(gesture);

		// We want at least one prediction

		if (predictions.size() > 0) {
			Prediction prediction = predictions.get(0);

			// We want at least some confidence in the result
			if (prediction.score > 1.0) {

				// A prediction named "left" scoring 2.5 sends "browser back"; the same name
				// scoring 0.9, or a name not in this chain, sends nothing.
				if (prediction.name.equals("3")) {
					listener.sendText("browser home");
				} else if (prediction.name.equals("6")) {
					listener.sendText("browser refresh");
				} else if (prediction.name.equals("left")) {
					listener.sendText("browser back");
				} else if (prediction.name.equals("right")) {
					listener.sendText("browser forward");
				} else if (prediction.name.equals("b")
						|| prediction.name.equals("n")) {
					listener.zoomIn();
				} else if (prediction.name.equals("s")) {
					listener.zoomOut();
				} else if (prediction.name.equals("dui")) {
					listener.sendText("browser newtab");
				}
			}
		}
	}

	public void handlePresentationGesture(Gesture gesture,
			RemoteController listener, int id) { // ppt

		Log.i("recognizePresentation", "ppt");
		if (handleGlobalGesture(gesture, listener))
			return;

		ArrayList<Prediction> predictions = library.recognize(gesture);

		// We want at least one prediction
		if (predictions.size() > 0) {
			Prediction prediction = predictions.get(0);

			// We want at least some confidence in the result
			if (prediction.score > 1.0) {

				// In mode 1 the id is appended to a text command, so with id 7 this sends "wppt
				// play 7"; in any other mode the play state is sent instead.
				if (prediction.name.equals("3")) {

					if (listener.getMode() == 1)
						listener.sendText("wppt play " + id);
					else
						listener.sendPlayState(true);
				} else if (prediction.name.equals("e")) {

					if (listener.getMode() == 1)
						listener.sendText("wppt stop " + id);
					else
						listener.sendPlayState(false);
				} else if (prediction.name.equals("left")) {

					if (listener.getMode() == 1)
						listener.sendText("wppt prev " + id);
					else
						listener.sendPageTurn(true);

				} else if (prediction.name.equals("right")) {

					if (listener.getMode() == 1)
						listener.sendText("wppt next " + id);
					else
						listener.sendPageTurn(false);
				} else if (prediction.name.equals("d")) {

					if (listener.getMode() == 1)
						listener.sendText("wppt close " + id);
					else
						listener.closeWindow();
				}
			}
		}
	}

	public void handleMediaGesture(Gesture gesture, RemoteController listener,
			int number) {

		if (handleGlobalGesture(gesture, listener))
			return;

		ArrayList<Prediction> predictions = library.recognize(gesture);
		// We want at least one prediction
		if (predictions.size() > 0) {
			Prediction prediction = predictions.get(0);

			// We want at least some confidence in the result
			if (prediction.score > 1.0) {

				if (prediction.name.equals("3")) {

					if (listener.getMode() == 1) {
						listener.sendText("player play " + number);
					}

					else
						listener.sendText("media play");
				} else if (prediction.name.equals("left")) {

					if (listener.getMode() == 1)
						listener.sendText("player prev " + number);
					else
						listener.sendText("media prev");

				} else if (prediction.name.equals("right")) {
					if (listener.getMode() == 1)
						listener.sendText("player next " + number);
					else
						listener.sendText("media next");
				} else if (prediction.name.equals("6")) {
					// Mute is sent the same way in every mode, without the number.
					listener.sendText("MUTE");
				}
			}
		}
	}

	/**
	 * Returns true when the top prediction is "o", "w" or "q" with a score above 1.0, even if the
	 * mode led to nothing being sent; callers then skip their own mappings.
	 */
	public boolean handleGlobalGesture(Gesture gesture, RemoteController listener) {
		ArrayList<Prediction> predictions = library.recognize(gesture);
		// We want at least one prediction
		if (predictions.size() > 0) {
			Prediction prediction = predictions.get(0);

			// We want at least some confidence in the result
			if (prediction.score > 1.0) {

				if (prediction.name.equals("o")) {
					if (listener.getMode() == 1) {
						// F11 is pressed and released as two separate calls, which together make
						// one complete key stroke.
						listener.pressKey("F11");
						listener.releaseKey("F11");
					} else if (listener.getMode() == 0)
						listener.sendSlideUpDown(false);

					return true;
				} else if (prediction.name.equals("w")) {
					listener.closeWindow();
					return true;
				} else if (prediction.name.equals("q")) {
					listener.sendKey("WIN[+]q");
					return true;
				}
			}
		}
		return false;
	}
}
