package com.melverix.wifimouse.activity;

import android.app.Activity;

/**
 * The touchpad page names this screen for its bt_redragon button, which never shows; nothing more
 * of it is known.
 */
public class RedragonActivity extends Activity {
}
