/*
 * Robolectric test of MaterialFullKeyboardActivity with a desktop reached through Desktop.connect
 * as a mac. Gestures go in through Desktop.touch, and the commands the desktop receives are
 * awaited as text. The test checks the mac keyboard picture, a q press and release, the left and
 * middle mouse buttons, switching to the German picture, and that the touchpad sends moves once
 * the keyboard is hidden. The finally block stops the desktop even when an assertion fails.
 */
package com.melverix.wifimousefree.material;

import static com.melverix.wifimouse.Desktop.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import com.melverix.wifimouse.Desktop;
import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.DesktopStandIn;

@RunWith(RobolectricTestRunner.class)
public class MaterialFullKeyboardActivityTest {

    @Before
    public void setUp() {
        TestState.reset();
    }

    @Test
    public void keysMouseButtonsLanguagesAndHideOnAMac() throws Exception {
        DesktopStandIn desktop = Desktop.connect("mac", null);
        try {
            MaterialFullKeyboardActivity screen = Robolectric.setupActivity(MaterialFullKeyboardActivity.class);
            View keyboard = screen.findViewById(R.id.iv_touch_keyboard);
            assertEquals(R.mipmap.keyboard_english_mac, shadowOf(keyboard.getBackground()).getCreatedFromResId());
            Display display = screen.getWindowManager().getDefaultDisplay();
            // the q key's centre on the 1920x1080 keyboard picture, scaled to the display
            float qX = display.getWidth() * 365 / 1920f, qY = display.getHeight() * 504 / 1080f;
            touch(keyboard, MotionEvent.ACTION_DOWN, qX, qY);
            touch(keyboard, MotionEvent.ACTION_UP, qX, qY);
            assertTrue(desktop.await("key  7[R] q d", 5000));
            assertTrue(desktop.await("key  7[R] q u", 5000));

            touch(screen.findViewById(R.id.iv_mouse_left), MotionEvent.ACTION_DOWN, 1, 1);
            touch(screen.findViewById(R.id.iv_mouse_left), MotionEvent.ACTION_UP, 1, 1);
            assertTrue(desktop.await("mos  5R l u", 5000));
            touch(screen.findViewById(R.id.iv_mouse_middle), MotionEvent.ACTION_DOWN, 1, 1);
            assertTrue(desktop.await("mos  5R m u", 5000));

            screen.findViewById(R.id.bt_german).performClick();
            // The German picture replaces the English one on the same view, and only the German
            // button stays selected.
            assertEquals(R.mipmap.keyboard_german_mac, shadowOf(keyboard.getBackground()).getCreatedFromResId());
            assertTrue(screen.germanButton.isSelected() && !screen.englishButton.isSelected());

            screen.findViewById(R.id.bt_hide).performClick();
            assertEquals(View.INVISIBLE, keyboard.getVisibility());
            View touchpad = screen.findViewById(R.id.al_vtouch);
            touch(touchpad, MotionEvent.ACTION_DOWN, 100, 100);
            touch(touchpad, MotionEvent.ACTION_MOVE, 105, 103);
            // A move from 100,100 to 105,103 is a step of 5, 3, and those are the numbers the
            // expected command carries.
            assertTrue(desktop.await("mos  5m 5 3", 5000));
        } finally {
            desktop.stop();
        }
    }
}
