/*
 * Keeps the selected index and the colour sources. On each draw it walks the child tabs, paints
 * the bar under the selected one and a divider at the left edge of every tab but the first.
 */
package com.melverix.wifimouse.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row that holds SlidingTabLayout's tabs. It draws a bar under the selected tab and a divider
 * between tabs, in the given colours (used in turn) or a TabColorizer's.
 */
class TabStrip extends LinearLayout {

	private final Paint paint = new Paint();
	private final float density;
	private SlidingTabLayout.TabColorizer colorizer;
	private int[] indicatorColors = { 0 };
	private int[] dividerColors = { 0 };
	private int selectedPosition;

	TabStrip(Context context) {
		super(context);
		// A LinearLayout skips onDraw by default, so without this the bar and dividers would never
		// be painted.
		setWillNotDraw(false);
		density = getResources().getDisplayMetrics().density;
	}

	void setCustomTabColorizer(SlidingTabLayout.TabColorizer tabColorizer) {
		colorizer = tabColorizer;
		invalidate();
	}

	void setSelectedIndicatorColors(int... colors) {
		colorizer = null;
		// Setting explicit colours drops any colorizer. The array needs at least one entry,
		// because onDraw indexes it modulo its length.
		indicatorColors = colors;
		invalidate();
	}

	void setDividerColors(int... colors) {
		colorizer = null;
		dividerColors = colors;
		invalidate();
	}

	/** The offset toward the next tab is not drawn: the pages here change without swiping. */
	void setSelectedPosition(int position, float offset) {
		selectedPosition = position;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		for (int i = 0; i < getChildCount(); i++) {
			View tab = getChildAt(i);
			if (i == selectedPosition) {
				paint.setColor(colorizer != null ? colorizer.getIndicatorColor(i) : indicatorColors[i % indicatorColors.length]);
				// Draws a strip 3 dp high at the bottom; at density 2 it covers the last 6 px.
				canvas.drawRect(tab.getLeft(), height - 3 * density, tab.getRight(), height, paint);
			}
			if (i > 0) {
				paint.setColor(colorizer != null ? colorizer.getDividerColor(i - 1) : dividerColors[(i - 1) % dividerColors.length]);
				// The divider is 1 dp wide and runs from a quarter to three quarters of the
				// height. With colours A and B, the divider left of tab index 2 uses B, since (2 -
				// 1) % 2 = 1.
				canvas.drawRect(tab.getLeft(), height / 4f, tab.getLeft() + density, height * 3 / 4f, paint);
			}
		}
	}
}
