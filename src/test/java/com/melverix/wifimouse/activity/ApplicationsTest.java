package com.melverix.wifimouse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.TestState;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.DesktopStandIn;

@RunWith(RobolectricTestRunner.class)
public class ApplicationsTest {

    private ActivityController<Applications> screen;

    @Before
    public void setUp() {
        TestState.reset();
    }

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
    }

    /** Idles the main looper until the grid holds n items (the dock thread fills it). */
    private RecyclerView gridWith(int n) throws InterruptedException {
        RecyclerView grid = screen.get().findViewById(R.id.rv_app_grid);
        for (int i = 0; i < 100 && grid.getAdapter().getItemCount() < n; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(n, grid.getAdapter().getItemCount());
        return grid;
    }

    @Test
    public void dockAppsFillTheGridWithIconsAndATapLaunchesOne() throws Exception {
        Path folder = Files.createTempDirectory("desktop");
        Files.createDirectories(folder.resolve("apps"));
        Files.createFile(folder.resolve("apps/com.example.mail"));
        Files.createFile(folder.resolve("apps/com.example.notes"));
        DesktopStandIn desktop = Desktop.connect("windows", folder);
        try {
            screen = Robolectric.buildActivity(Applications.class).setup();
            RecyclerView grid = gridWith(2);
            grid.measure(0, 0);
            grid.layout(0, 0, 1000, 1000);
            ImageView icon = grid.getChildAt(1).findViewById(R.id.iv_app_icon);
            assertEquals(16, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
            grid.getChildAt(1).performClick();
            assertTrue(desktop.await("launch com.example.notes", 5000));

            View pad = screen.get().findViewById(R.id.mac_touchpad_view);
            long t = SystemClock.uptimeMillis();
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 108, 104, 0));
            assertNotNull(desktop.await(c -> c.startsWith("mos  5m "), 5000));

            screen.get().findViewById(R.id.bt_show_gesture).performClick();
            View overlay = screen.get().findViewById(R.id.gesture_overlay_view_test);
            int[][] w = {{0, 0}, {25, 100}, {50, 30}, {75, 100}, {100, 0}};
            for (int i = 0; i < 5; i++) {
                int[] p = w[i];
                overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, i == 0 ? MotionEvent.ACTION_DOWN
                        : MotionEvent.ACTION_MOVE, 100 + 3 * p[0], 100 + 3 * p[1], 0));
            }
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 400, 100, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(desktop.await("window close", 5000));
        } finally {
            desktop.stop();
        }
    }

    @Test
    public void anUnansweredIconStillLeavesTheAppInTheGrid() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket phone = new Socket(server.getInetAddress(), server.getLocalPort());
             Socket desktop = server.accept()) {
            ((rmapplication) RuntimeEnvironment.getApplication()).setSocket(phone);
            screen = Robolectric.buildActivity(Applications.class).setup();
            InputStream in = desktop.getInputStream();
            OutputStream out = desktop.getOutputStream();
            assertEquals("get_dock_info\n", new String(in.readNBytes(14)));
            out.write("dock_info[{\"Name\":\"Mail\",\"BundleID\":\"mail\",\"Running\":true}]\n".getBytes());
            assertEquals("get_icon mail\n", new String(in.readNBytes(14)));
            // no answer: after the 3 s read timeout the app keeps no icon
            RecyclerView grid = gridWith(1);
            grid.measure(0, 0);
            grid.layout(0, 0, 1000, 1000);
            grid.getChildAt(0).performClick();
            assertEquals("launch mail\n", new String(in.readNBytes(12)));
        }
    }
}
