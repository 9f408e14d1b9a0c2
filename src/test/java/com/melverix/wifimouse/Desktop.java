package com.melverix.wifimouse;

import android.view.MotionEvent;
import android.view.View;

import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.ConnectTask;
import com.melverix.wifimouse.util.TestState;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.DesktopStandIn;

/** Test helpers: the desktop stand-in with the app connected to it, and touches with several fingers. */
public final class Desktop {

    /** Starts the stand-in on the app's port and connects to it as the scan screen does. */
    public static DesktopStandIn connect(String system) throws Exception {
        TestState.reset();
        DesktopStandIn desktop = new DesktopStandIn(system, null, 1978);
        desktop.start();
        final rmapplication app = (rmapplication) RuntimeEnvironment.getApplication();
        final CountDownLatch done = new CountDownLatch(1);
        ConnectTask task = new ConnectTask("127.0.0.1");
        task.setCallback((success, socket, connectedText) -> {
            app.setSocket(socket);
            app.setIpAddress(connectedText);
            done.countDown();
        });
        task.start();
        done.await(10, TimeUnit.SECONDS);
        return desktop;
    }

    /** Dispatches one touch event to the view, one finger for each x, y pair. */
    public static void touch(View view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
