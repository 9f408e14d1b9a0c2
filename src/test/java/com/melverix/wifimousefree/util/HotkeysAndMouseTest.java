/*
 * Robolectric test of the hotkey and mouse path to a desktop connected as windows. A
 * QWERTY_keyboard sends through a RemoteController. Until it is paid for, it refuses presses and
 * reports each refusal to its listener; after payment it sends the press and release of q. A
 * MouseProcessor fed two touches must then send a move. A plain Activity is enough to host the
 * controller and the views.
 */
package com.melverix.wifimousefree.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.melverix.wifimouse.Desktop;
import com.melverix.wifimouse.util.PurchaseManager;
import com.melverix.wifimouse.util.RemoteController;
import com.melverix.wifimouse.util.TestState;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.DesktopStandIn;

@RunWith(RobolectricTestRunner.class)
public class HotkeysAndMouseTest {

    @Before
    public void setUp() {
        TestState.reset();
    }

    @Test
    public void hotkeysWaitForThePurchaseAndMouseMovesGoOut() throws Exception {
        DesktopStandIn desktop = Desktop.connect("windows", null);
        try {
            Activity activity = Robolectric.setupActivity(Activity.class);
            RemoteController controller = new RemoteController(activity, 0);
            controller.refresh();
            QWERTY_keyboard keyboard = new QWERTY_keyboard(activity, 0);
            // Given the picture's own 1920x1080, so the raw 365, 504 below need no scaling, unlike
            // the activity test, which scales by display size.
            keyboard.screenParams(1920, 1080);
            keyboard.setSelect(new ImageView(activity), new ImageView(activity));
            keyboard.setSender(controller);
            AtomicInteger refused = new AtomicInteger();
            keyboard.registerListener(refused::incrementAndGet);
            // the q key's centre on the 1920x1080 keyboard picture
            assertFalse(keyboard.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 365, 504, 0)));
            // The unpaid press must make onTouch return false and call the listener exactly once.
            assertEquals(1, refused.get());

            PurchaseManager purchases = new PurchaseManager(activity);
            purchases.setFullKeyboardPurchased();
            // setPaid only follows a positive purchase check, so the unlock depends on
            // PurchaseManager recording the purchase.
            if (purchases.isFullKeyboardPurchased()) keyboard.setPaid();
            keyboard.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 365, 504, 0));
            keyboard.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 365, 504, 0));
            assertTrue(desktop.await("key  7[R] q d", 5000));
            assertTrue(desktop.await("key  7[R] q u", 5000));

            MouseProcessor mouse = new MouseProcessor(controller);
            // Touches land at 0,0 and then at 30,40, with the third value going from 1000 to 1100.
            // Any mos command that contains m counts as the move.
            mouse.onTouch(0, 0, 1000);
            mouse.onTouch(30, 40, 1100);
            assertNotNull(desktop.await(c -> c.startsWith("mos ") && c.contains("m "), 5000));
        } finally {
            desktop.stop();
        }
    }
}
