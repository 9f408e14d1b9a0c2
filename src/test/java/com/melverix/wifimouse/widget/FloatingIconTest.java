/*
 * Robolectric tests of the floating icon's entry points. A boot broadcast to actionReceiver must
 * start messageService, and a user-present broadcast must attach the icon once the showfloat
 * setting is on. A short tap on the shown icon must set autoconnectlast and open MainMaterial.
 * setUp clears the ConfigStore and FloatingIcon singletons so that no earlier test's context or
 * icon carries over, and it lets the app draw overlays through ShadowSettings.
 */
package com.melverix.wifimouse.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.melverix.wifimouse.activity.MainMaterial;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.TestState;
import com.melverix.wifimouse.util.actionReceiver;
import com.melverix.wifimouse.util.messageService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class FloatingIconTest {

    private Application app;

    @Before
    public void setUp() {
        TestState.reset();
        // Cleared like ConfigStore, so the attached check below cannot pass on an icon left over
        // from an earlier test.
        FloatingIcon.instance = null;
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void bootStartsTheMessageServiceAndUnlockShowsTheIconWhenSet() {
        new actionReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(messageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Stored before the unlock broadcast, which is expected to read it.
        ConfigStore.getInstance(app).putBoolean("showfloat", true);
        new actionReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        assertTrue(FloatingIcon.getInstance(app).attached);
    }

    @Test
    public void aTapAsksToReconnectAndOpensTheMainScreen() {
        FloatingIcon icon = FloatingIcon.getInstance(app);
        icon.show();
        long t = SystemClock.uptimeMillis();
        // Down and up come 50 ms apart and move only 2 px across and 1 px down, so the gesture
        // counts as a tap rather than a drag.
        icon.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        icon.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 102, 201, 0));

        assertTrue(ConfigStore.getInstance(app).getBoolean("autoconnectlast", false));
        assertEquals(MainMaterial.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
