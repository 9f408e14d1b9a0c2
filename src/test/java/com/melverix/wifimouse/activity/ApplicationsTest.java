/*
 * Runs the Applications screen against a desktop. The first test serves two dock apps from a
 * folder through DesktopStandIn and checks the icon grid, a launch, a touchpad move and a drawn
 * gesture. The second plays the desktop by hand over a raw loopback socket, so it can check the
 * exact byte sequence the screen sends. It also checks that an app whose icon request gets no
 * answer still shows in the grid and launches.
 */
package com.melverix.wifimouse.activity;

import static org.junit.Assert.assertEquals;

import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.melverix.wifimouse.Desktop;
import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.DlnaStandIns;
import com.melverix.wifimouse.globalapplication.rmapplication;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


@RunWith(RobolectricTestRunner.class)
public class ApplicationsTest extends DesktopTest {

    /**
     * Torn down in closeScreen after every test, failed ones included.
     */
    private ActivityController<Applications> screen;

    @After
    public void closeScreen() {
        if (screen != null) screen.pause().stop().destroy();
    }

    /** Idles until the grid holds n items (the dock thread fills it), then lays them out. */
    private RecyclerView gridWith(int n) throws InterruptedException {
        RecyclerView grid = screen.get().findViewById(R.id.rv_app_grid);
        // The wait uses at least n, and the assertion then demands exactly n, so surplus items
        // fail the test instead of being waited past.
        DlnaStandIns.waitFor(() -> grid.getAdapter().getItemCount() >= n);
        assertEquals(n, grid.getAdapter().getItemCount());
        // No window lays the grid out, so the fixed 1000 by 1000 layout here creates the child
        // views that getChildAt reads.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        return grid;
    }

    @Test
    public void dockAppsFillTheGridWithIconsAndATapLaunchesOne() throws Exception {
        desktop = Desktop.connect("windows", Desktop.folder("apps/com.example.mail", "apps/com.example.notes"));
        screen = Robolectric.buildActivity(Applications.class).setup();
        RecyclerView grid = gridWith(2);
        ImageView icon = grid.getChildAt(1).findViewById(R.id.iv_app_icon);
        assertEquals(16, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        // Child 1 is the second dock app, com.example.notes.
        expect("launch com.example.notes", grid.getChildAt(1)::performClick);

        View pad = screen.get().findViewById(R.id.mac_touchpad_view);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at (100, 100); the move 20 ms later to (108, 104) is what must
        // produce the command.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        expect("mos  5m 8 4", () -> pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 108, 104, 0)));

        screen.get().findViewById(R.id.bt_show_gesture).performClick();
        View overlay = screen.get().findViewById(R.id.gesture_overlay_view_test);
        GestureLibrary stored = GestureLibraries.fromRawResource(screen.get(), R.raw.gesture);
        stored.load();
        // The points are cloned so that scaling them does not change the loaded gesture.
        float[] w = stored.getGestures("w").get(0).getStrokes().get(0).points.clone();
        for (int k = 0; k < w.length; k++)
            w[k] = k % 2 == 0 ? 40 + 3.2f * w[k] : 90 + 2.4f * w[k];
        expect("window close", () -> draw(overlay, w));
    }

    @Test
    public void anUnansweredIconStillLeavesTheAppInTheGrid() throws Exception {
        // The phone connects on loopback and accept returns the desktop's end; all three close
        // when the block ends.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket phone = new Socket(server.getInetAddress(), server.getLocalPort());
             Socket desktop = server.accept()) {
            ((rmapplication) RuntimeEnvironment.getApplication()).setSocket(phone);
            screen = Robolectric.buildActivity(Applications.class).setup();
            InputStream in = desktop.getInputStream();
            OutputStream out = desktop.getOutputStream();
            // readNBytes blocks until exactly 14 bytes arrive, the length of "get_dock_info\n".
            assertEquals("get_dock_info\n", new String(in.readNBytes(14)));
            // One running app whose BundleID mail is then used in get_icon and launch.
            out.write("dock_info[{\"Name\":\"Mail\",\"BundleID\":\"mail\",\"Running\":true}]\n".getBytes());
            assertEquals("get_icon mail\n", new String(in.readNBytes(14)));
            // no answer: after the 3 s read timeout the app keeps no icon
            gridWith(1).getChildAt(0).performClick();
            // 12 bytes are exactly "launch mail\n".
            assertEquals("launch mail\n", new String(in.readNBytes(12)));
        }
    }
}
