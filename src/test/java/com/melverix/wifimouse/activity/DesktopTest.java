/*
 * Base for the screen tests. Each test starts from reset TestState, may set desktop through
 * connect or Desktop.connect, and tearDown stops it. expect counts only commands received after
 * its action, while expectAll accepts them at any time. draw feeds one finger stroke and then lets
 * a second of looper time pass.
 */
package com.melverix.wifimouse.activity;

import com.melverix.wifimouse.Desktop;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melverix.wifimouse.util.TestState;

import org.junit.After;
import org.junit.Before;

import java.time.Duration;
import java.util.List;

import standin.DesktopStandIn;

/** Base of the screen tests: the desktop stand-in the screen talks to, and a finger on the screen. */
abstract class DesktopTest {
    /**
     * Null until a test connects; tearDown skips stopping it then.
     */
    DesktopStandIn desktop;

    @Before
    public void setUp() {
        TestState.reset();
    }

    @After
    public void tearDown() {
        if (desktop != null)
            desktop.stop();
    }

    /** Starts a stand-in of that system on 1978 and connects the app to it. */
    void connect(String system) throws Exception {
        desktop = Desktop.connect(system, null);
    }

    /** Runs the action and asserts that the stand-in then receives the command. */
    void expect(String command, Runnable action) throws Exception {
        // Counting first means an identical command sent earlier can't satisfy this check.
        int before = desktop.received().size();
        action.run();
        // Runs the work the action posted to the main looper, so that any send it queued gets to
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        // 250 tries of 20 ms give about 5 s before failing.
        for (int i = 0; i < 250; i++) {
            List<String> all = desktop.received();
            if (all.subList(before, all.size()).contains(command))
                return;
            Thread.sleep(20);
        }
        // Fails with every received command listed in the message.
        assertTrue("not received: " + command + " in " + desktop.received(), false);
    }

    /** Clicks each view of the screen and expects the command of the same place. */
    void clickAll(Activity screen, int[] ids, String... sent) throws Exception {
        // ids and sent pair by index; a shorter sent throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < ids.length; i++)
            expect(sent[i], screen.findViewById(ids[i])::performClick);
    }

    /** Draws one stroke through the given corners (x, y pairs) on the view, as a finger would. */
    static void draw(View view, float... corners) {
        long down = SystemClock.uptimeMillis(), t = down;
        float x = corners[0], y = corners[1];
        view.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 2; i < corners.length; i += 2) {
            float dx = corners[i] - corners[i - 2], dy = corners[i + 1] - corners[i - 1];
            // Each segment is cut into steps of about 10 px, at least one: a 35 px segment gives 3
            // moves of about 11.7 px.
            int n = Math.max(1, (int) (Math.hypot(dx, dy) / 10));
            for (int k = 1; k <= n; k++) {
                // At k equal to n the point lands exactly on the corner, so the next segment
                // starts where this one ends.
                x = corners[i - 2] + dx * k / n;
                y = corners[i - 1] + dy * k / n;
                // Moves are 10 ms apart and all share the same down time, so they form one stroke.
                t += 10;
                view.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        // A second of looper time lets delayed work, such as gesture recognition, finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Asserts that the stand-in receives each command (at any time, in any order). */
    void expectAll(String... commands) throws Exception {
        for (String command : commands)
            assertTrue("not received: " + command + " in " + desktop.received(), desktop.await(command, 5000));
    }
}
