package com.melverix.wifimouse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.TestState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.DesktopStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class GameActivityTest {

    private DesktopStandIn desktop;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        desktop = Desktop.connect("windows", null);
    }

    @After
    public void tearDown() {
        desktop.stop();
    }

    /** Sends one touch event to the pad; points are design-canvas (1920 wide) coordinates. */
    private static void touch(View pad, int action, int... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        int scale = pad.getRootView().getWidth();
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i] * scale / 1920;
            coords[i].y = xy[2 * i + 1] * scale / 1920;
        }
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void padPressesAndReleasesTwoKeysAtOnce() throws Exception {
        ConfigStore.getInstance(RuntimeEnvironment.getApplication()).putString2("game_cus1", "a");
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        View pad = game.findViewById(R.id.iv_touch);
        touch(pad, MotionEvent.ACTION_DOWN, 470, 340); // up
        touch(pad, MotionEvent.ACTION_POINTER_2_DOWN, 470, 340, 1460, 290); // + blue button
        touch(pad, MotionEvent.ACTION_POINTER_2_UP, 470, 340, 1460, 290);
        touch(pad, MotionEvent.ACTION_UP, 470, 340);
        for (String c : new String[] {"key  8[R] UP d", "key  7[R] a d", "key  7[R] a u", "key  8[R] UP u"})
            assertTrue(c, desktop.await(c, 5000));
    }

    @Test
    public void keyConfigBindsASlotAndThePadUsesItOnReturn() throws Exception {
        ActivityController<GameActivity> pad = Robolectric.buildActivity(GameActivity.class).setup();
        pad.get().findViewById(R.id.bt_keyconfig).performClick();
        Intent next = shadowOf(pad.get()).getNextStartedActivity();
        pad.pause();
        ActivityController<GameKeys> config = Robolectric.buildActivity(GameKeys.class, next).setup();
        GameKeys keys = config.get();
        View notice = keys.findViewById(R.id.bt_show_notice);
        assertEquals(View.VISIBLE, notice.getVisibility());
        notice.performClick();
        keys.findViewById(R.id.bt_big2).performClick();
        keys.findViewById(R.id.bt_space).performClick();
        config.pause().stop().destroy();
        pad.resume();
        touch(pad.get().findViewById(R.id.iv_touch), MotionEvent.ACTION_DOWN, 1110, 957); // big button 2
        assertTrue(desktop.await("key  9[R] SPC d", 5000));
        // the notice was dismissed once: it stays hidden from now on
        GameKeys again = Robolectric.buildActivity(GameKeys.class).setup().get();
        assertEquals(View.INVISIBLE, again.findViewById(R.id.bt_show_notice).getVisibility());
    }
}
