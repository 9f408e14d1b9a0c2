/*
 * Runs FullMouseActivity on a 1920 by 1080 landscape screen against a connected Windows desktop.
 * It checks that the on-screen keyboard asks for a purchase first, then sends key press and
 * release lines once the purchase is recorded. It also checks that the touch area sends pointer
 * motion and that the hide button hides the keyboard. The billing bind intent is mapped to a plain
 * Binder so the activity can bind during setup, and IInAppBillingService.Stub.lastRequestedSku
 * shows which item it asked for.
 */
package com.melverix.wifimouse.activity;

import static com.melverix.wifimouse.Desktop.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.PurchaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi") // 1920 x 1080 px: the keyboard's design size
public class FullMouseActivityTest extends DesktopTest {

    @Test
    public void keyboardAsksForThePurchaseThenTypesOnceBought() throws Exception {
        connect("windows");
        // Registered before the activity is built, so a bind made during setup already finds the
        // mapping.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
            new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
            new ComponentName("com.android.vending", "billing"), new Binder());
        ActivityController<FullMouseActivity> screen = Robolectric.buildActivity(FullMouseActivity.class).setup();
        // Runs the main-looper work queued during setup so that the views are ready before the
        // first touch.
        shadowOf(Looper.getMainLooper()).idle();
        View keyboard = screen.get().findViewById(R.id.iv_touch_keyboard);
        // Cleared so the assertion below can only see a request made by the following touch.
        IInAppBillingService.Stub.lastRequestedSku = null;
        touch(keyboard, MotionEvent.ACTION_DOWN, 100, 180); // esc, not bought yet
        assertEquals("fullkeyboard", IInAppBillingService.Stub.lastRequestedSku);

        // Recording the purchase alone is not enough, because the activity is paused and resumed
        // before the next touch so that it reads the new state.
        new PurchaseManager(screen.get()).setFullKeyboardPurchased();
        screen.pause().resume();
        touch(keyboard, MotionEvent.ACTION_DOWN, 100, 180);
        touch(keyboard, MotionEvent.ACTION_UP, 100, 180);
        // Each line is awaited for up to 5000 ms because commands reach the desktop
        // asynchronously.
        assertTrue(desktop.await("key  9[R] ESC d", 5000));
        assertTrue(desktop.await("key  9[R] ESC u", 5000));

        View pad = screen.get().findViewById(R.id.al_vtouch);
        touch(pad, MotionEvent.ACTION_DOWN, 500, 500);
        // The pointer goes down at (500, 500) and moves to (508, 504), so the expected line
        // carries the deltas 8 and 4.
        expect("mos  5m 8 4", () -> touch(pad, MotionEvent.ACTION_MOVE, 508, 504));

        screen.get().findViewById(R.id.bt_hide).performClick();
        // The hidden keyboard is expected to be INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, keyboard.getVisibility());
    }
}
