/*
 * Replays named strokes from R.raw.gesture on the gesture overlay of the Web, Presentation and
 * MediaPlayer screens, with each screen connected to a chosen desktop system. drawAll takes
 * alternating gesture names and expected commands. For each pair it copies the first stroke, moves
 * and scales it into the overlay, and pairs the drawing with the command that must arrive.
 */
package com.melverix.wifimouse.activity;

import android.app.Activity;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.view.View;

import com.melverix.wifimouse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Strokes like those of raw/gesture, drawn on each screen's gesture area, send their commands. */
@RunWith(RobolectricTestRunner.class)
public class GestureTest extends DesktopTest {
    /** Draws the stored stroke of each name, stretched and moved, and expects the paired command. */
    private void drawAll(Class<? extends Activity> screenClass, String system, String... nameAndCommand)
            throws Exception {
        connect(system);
        Activity screen = Robolectric.setupActivity(screenClass);
        // The gesture area is shown first so that the overlay receives the drawn points.
        screen.findViewById(R.id.bt_show_gesture).performClick();
        View overlay = screen.findViewById(R.id.gesture_overlay_view_test);
        GestureLibrary stored = GestureLibraries.fromRawResource(screen, R.raw.gesture);
        // load() must run before getGestures, or the library has no entries to look up.
        stored.load();
        for (int i = 0; i < nameAndCommand.length; i += 2) {
            // Only the first stroke of the first gesture stored under each name is used, and it is
            // cloned so the scaling below leaves the library's own array untouched.
            float[] points = stored.getGestures(nameAndCommand[i]).get(0).getStrokes().get(0).points.clone();
            for (int k = 0; k < points.length; k += 2) {
                // x becomes 40 + 3.2x and y becomes 90 + 2.4y, so a stored point (10, 20) is drawn
                // at (72, 138).
                points[k] = 40 + 3.2f * points[k];
                points[k + 1] = 90 + 2.4f * points[k + 1];
            }
            expect(nameAndCommand[i + 1], () -> draw(overlay, points));
        }
    }

    @Test
    public void browserGesturesOnWindows() throws Exception {
        // Arguments alternate between a gesture name and its command; several names can share one
        // command, as "b" and "n" both give zoomin.
        drawAll(Web.class, "windows", "3", "browser home", "6", "browser refresh", "left", "browser back",
                "right", "browser forward", "b", "zoomin", "n", "zoomin", "s", "zoomout", "dui", "browser newtab",
                "o", "slidedown", "w", "window close", "q", "key  7WIN[+]q");
    }

    @Test
    public void presentationGesturesOnMac() throws Exception {
        drawAll(Presentation.class, "mac", "3", "wppt play 1", "e", "wppt stop 1", "left", "wppt prev 1",
                "right", "wppt next 1", "d", "wppt close 1");
    }

    @Test
    public void mediaGesturesOnMac() throws Exception {
        drawAll(MediaPlayer.class, "mac", "3", "player play 0", "left", "player prev 0", "right",
                "player next 0", "6", "MUTE", "o", "key  9[R] F11 u");
    }
}
