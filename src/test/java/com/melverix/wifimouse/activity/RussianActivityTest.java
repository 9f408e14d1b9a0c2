/*
 * Tests the on-screen keyboard screen against a Mac desktop. Keys are hit by touching the keyboard
 * view at picture coordinates scaled to the display, and a second pointer pressed while the first
 * is held shows that keys go down and up independently. The same screen swaps its keyboard picture
 * between languages, and with the keyboard hidden it passes touches on al_vtouch to the mouse.
 */
package com.melverix.wifimouse.activity;

import static com.melverix.wifimouse.Desktop.touch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import com.melverix.wifimouse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RussianActivityTest extends DesktopTest {

    @Test
    public void keysGoDownAndUpLanguagesSwitchAndTheTouchpadWorks() throws Exception {
        connect("mac");
        RussianActivity screen = Robolectric.setupActivity(RussianActivity.class);
        View keyboard = screen.findViewById(R.id.iv_touch_keyboard);
        Display display = screen.getWindowManager().getDefaultDisplay();
        // centres of WIN and q on the 1920x1080 keyboard picture, scaled to the display
        float winX = display.getWidth() * 306 / 1920f, winY = display.getHeight() * 936 / 1080f;
        float qX = display.getWidth() * 365 / 1920f, qY = display.getHeight() * 504 / 1080f;

        touch(keyboard, MotionEvent.ACTION_DOWN, winX, winY);
        // q goes down and comes back up while WIN is still held, so WIN's release comes last.
        touch(keyboard, MotionEvent.ACTION_POINTER_2_DOWN, winX, winY, qX, qY);
        touch(keyboard, MotionEvent.ACTION_POINTER_2_UP, winX, winY, qX, qY);
        touch(keyboard, MotionEvent.ACTION_UP, winX, winY);
        // on a Mac the WIN position is sent as ALT, down and up alike
        expectAll("key  9[R] ALT d", "key  7[R] q d", "key  7[R] q u", "key  9[R] ALT u");

        screen.findViewById(R.id.bt_russian).performClick();
        // The picture is checked by the mipmap the background was made from; on a Mac desktop the
        // mac pictures are shown.
        assertEquals(R.mipmap.keyboard_russian_mac, shadowOf(keyboard.getBackground()).getCreatedFromResId());
        screen.findViewById(R.id.bt_english).performClick();
        assertEquals(R.mipmap.keyboard_english_mac, shadowOf(keyboard.getBackground()).getCreatedFromResId());

        screen.findViewById(R.id.bt_hide).performClick();
        assertEquals(View.INVISIBLE, keyboard.getVisibility());
        View touchpad = screen.findViewById(R.id.al_vtouch);
        // A down followed by a move of 5,3, with no up, so only the move frame is expected.
        touch(touchpad, MotionEvent.ACTION_DOWN, 100, 100);
        touch(touchpad, MotionEvent.ACTION_MOVE, 105, 103);
        expectAll("mos  5m 5 3");
        screen.findViewById(R.id.bt_hide).performClick();
        assertEquals(View.VISIBLE, keyboard.getVisibility());
    }
}
