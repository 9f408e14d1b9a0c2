/*
 * Text field that always reports itself as focused and takes the back key away from the input
 * method, closing its activity when back is released.
 */
package com.melverix.wifimouse.util;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class TypeEditText extends EditText {

	private Context context;
	private Activity activity;

	private boolean show = true;

	public TypeEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public TypeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public TypeEditText(Context context) {
		super(context);
		this.context = context;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean isFocused() {
		
		return true;
	}

	/**
	 * setActivity must be called first. Both the press and the release of back return true, so the
	 * input method never sees either; only the release finishes the activity.
	 */
	public boolean dispatchKeyEventPreIme(KeyEvent event) {

		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_UP)) {
			activity.finish();
		}

		return (event.getKeyCode() == KeyEvent.KEYCODE_BACK) ? true : super
		.dispatchKeyEventPreIme(event);
	}

	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		return super.onCreateInputConnection(outAttrs);
	}

	public void setShow(boolean flag) {
		show = flag;
	}
}
