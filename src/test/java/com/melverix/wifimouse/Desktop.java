/*
 * Helpers for the screen tests. connect starts a DesktopStandIn of the given system on port 1978,
 * runs ConnectTask against loopback, and stores the socket and system name from its callback in
 * rmapplication. touch builds one MotionEvent with a finger for each x, y pair. folder builds a
 * temporary tree of empty files for the desktop to serve.
 */
package com.melverix.wifimouse;

import android.view.MotionEvent;
import android.view.View;

import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.ConnectTask;
import com.melverix.wifimouse.util.TestState;

import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.DesktopStandIn;

/** Test helpers: the desktop stand-in with the app connected to it, and touches with several fingers. */
public final class Desktop {

    /** Starts the stand-in on the app's port and connects to it as the scan screen does. */
    public static DesktopStandIn connect(String system, Path folder) throws Exception {
        TestState.reset();
        // folder may be null, as DesktopTest.connect passes it.
        DesktopStandIn desktop = new DesktopStandIn(system, folder, 1978);
        desktop.start();
        final rmapplication app = (rmapplication) RuntimeEnvironment.getApplication();
        final CountDownLatch done = new CountDownLatch(1);
        ConnectTask task = new ConnectTask("127.0.0.1");
        // The latch lets the test thread wait for the callback, whichever thread runs it.
        task.setCallback((success, socket, connectedText) -> {
            app.setSocket(socket);
            app.setSystemName(connectedText);
            done.countDown();
        });
        task.start();
        // Fails after 10 s, or when the callback stored no socket; the desktop is stopped first so
        // its port is free again.
        if (!done.await(10, TimeUnit.SECONDS) || app.getSocket() == null) {
            desktop.stop();
            throw new AssertionError("no connection to the desktop stand-in");
        }
        return desktop;
    }

    /** Dispatches one touch event to the view, one finger for each x, y pair. */
    public static void touch(View view, int action, float... xy) {
        // A trailing odd value is ignored: 5 values give 2 fingers.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Fingers get ids 0 to count-1 in argument order.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event time are 0, precision is 1, and meta state, buttons, device, edge flags,
        // source and flags are all 0; for a second finger the caller must encode the pointer index
        // in action.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A new folder holding empty files at these paths, for the stand-in to serve. */
    public static Path folder(String... files) throws Exception {
        Path folder = Files.createTempDirectory("desktop");
        for (String f : files) {
            // Parents are created first so that nested paths such as apps/com.example.mail work;
            // Files.createFile throws if a path is given twice.
            Files.createDirectories(folder.resolve(f).getParent());
            Files.createFile(folder.resolve(f));
        }
        return folder;
    }
}
