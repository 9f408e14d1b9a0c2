/*
 * Publishes itself as mContext, then puts MainFragment into the window's content area.
 */
package com.melverix.wifimouse.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.melverix.wifimouse.fragment.MainFragment;

/**
 * Host of the older tabbed remote: shows MainFragment. Its pages start their screens with this
 * activity's transitions through mContext.
 */
public class MainActivity extends FragmentActivity {

	public static Activity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// After a rotation the fragment manager restores MainFragment itself, so adding it only on
		// a fresh start keeps a second copy from being stacked.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainFragment()).commit();
	}
}
