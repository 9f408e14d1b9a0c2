/*
 * A FrameLayout holding a centred ProgressBar that starts hidden. attach finds or adds it, and
 * show and hide only switch its visibility.
 */
package com.melverix.wifimouse.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner laid over an activity's content while something loads.
 */
public class LoadingOverlay extends FrameLayout {

	public LoadingOverlay(Context context) {
		super(context);
		addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setVisibility(GONE);
	}

	/**
	 * The activity's overlay; it is added over the content the first time it is asked for.
	 */
	public static LoadingOverlay attach(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Searching the content's children first makes repeated calls reuse one overlay instead of
		// stacking new ones.
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof LoadingOverlay)
				return (LoadingOverlay) content.getChildAt(i);
		}
		LoadingOverlay overlay = new LoadingOverlay(activity);
		// Added last with MATCH_PARENT, it covers the whole content area and draws above the
		// existing children.
		content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return overlay;
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
