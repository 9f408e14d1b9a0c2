/*
 * Robolectric tests of ClipboardProxyActivity against a DesktopStandIn on a local port. Before
 * each test the rmapplication gets an open socket to it and its device name, and after each test
 * the server is stopped. One test follows the ClipboardService foreground notification's content
 * intent into the proxy, taps shutdown in its dialog menu and expects both the command and the
 * activity finishing. The other test starts the proxy with an EXTRA_CMD and drives the main looper
 * clock to see the command sent and the proxy closed.
 */
package com.melverix.wifimousefree.material;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.TestState;
import com.melverix.wifimousefree.globalapplication.rmapplication;
import com.melverix.wifimousefree.util.ClipboardService;

import java.net.Socket;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.DesktopStandIn;

@RunWith(RobolectricTestRunner.class)
public class ClipboardProxyTest {

    private DesktopStandIn desktop;

    @Before
    public void connect() throws Exception {
        TestState.reset();
        desktop = new DesktopStandIn("windows", null, 0);
        desktop.start();
        rmapplication app = (rmapplication) RuntimeEnvironment.getApplication();
        app.setSocket(new Socket("127.0.0.1", desktop.port()));
        app.setDeviceName(DesktopStandIn.NAME);
    }

    @After
    public void stop() {
        desktop.stop();
    }

    @Test
    public void toolbarPowerMenuShutsTheDesktopDown() throws Exception {
        ClipboardService service = Robolectric.buildService(ClipboardService.class).create().startCommand(0, 1).get();
        // The notification's PendingIntent is unwrapped to its saved Intent, so the proxy starts
        // just as a tap on the notification would start it.
        Intent proxy = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        ClipboardProxyActivity activity = Robolectric.buildActivity(ClipboardProxyActivity.class, proxy).setup().get();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        menu.findViewById(R.id.ll_shutdown).performClick();
        assertTrue(desktop.await("shutdown", 5000));
        // Runs queued main-looper work so the finish can take place before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherCommandIsSentAfterItsDelayAndTheProxyCloses() throws Exception {
        Intent intent = new Intent().putExtra("EXTRA_CMD", "MUTE");
        ClipboardProxyActivity activity = Robolectric.buildActivity(ClipboardProxyActivity.class, intent).setup().get();
        // Looper time advances 350 ms before MUTE is expected, then 1150 ms more, 1500 ms in all,
        // before the finish is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertTrue(desktop.await("MUTE", 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1150));
        assertTrue(activity.isFinishing());
    }
}
