/*
 * A ViewPager whose paging can be switched off with setCanScroll. While paging is off, it neither
 * intercepts nor handles touches and reports that it cannot scroll horizontally, so swipes go to
 * other views. Paging is on by default.
 */
package com.melverix.wifimouse.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BaseViewPager extends ViewPager {

	private boolean scrollEnabled = true;

	public BaseViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseViewPager(Context context) {
		super(context);
	}

	/**
	 * Suppressed because canScrollHorizontally is a View method from API 14.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean canScrollHorizontally(int direction) {
		return scrollEnabled ? super.canScrollHorizontally(direction) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrollEnabled ? super.onInterceptTouchEvent(ev) : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scrollEnabled ? super.onTouchEvent(ev) : false;
	}

	public void setCanScroll(boolean scrollEnabled) {
		this.scrollEnabled = scrollEnabled;
	}

}
