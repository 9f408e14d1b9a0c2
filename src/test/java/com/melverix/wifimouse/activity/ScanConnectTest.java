/*
 * Checks that the ScanConnect screen finds a DesktopStandIn by discovery on the loopback address,
 * and that leaving the screen by back or by the menu button reports that no connection was made.
 * The second test checks that destroying the screen stops the scan. Both tests use the "scan one
 * mouse server" log tag to tell that a reply was seen. Each test stops its desktop in a finally
 * block, so a failed assertion does not leave it running for later tests.
 */
package com.melverix.wifimouse.activity;

import static com.melverix.wifimouse.util.DlnaStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.DesktopStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScanConnectTest {

    @Before
    public void setUp() {
        TestState.reset();
    }

    @Test
    public void findsTheStandInAndReturnsItsResults() throws Exception {
        // The property is set before the activity is built, so the scan started in setup already
        // sees the loopback address.
        System.setProperty("discovery.address", "127.0.0.1");
        DesktopStandIn desktop = new DesktopStandIn("windows", null, 0);
        desktop.start();
        try {
            ScanConnect back = Robolectric.buildActivity(ScanConnect.class).setup().get();
            // waitFor idles the main looper and polls for up to 10 s, so the assertion below runs
            // only once the first scan log line exists.
            waitFor(() -> !ShadowLog.getLogsForTag("scan one mouse server").isEmpty());
            assertTrue(ShadowLog.getLogsForTag("scan one mouse server").get(0).msg.contains(DesktopStandIn.NAME));
            // After back, the result must carry code 1022, connection false and no servername. The
            // default of true in getBooleanExtra makes the check fail if the extra was never put.
            back.onBackPressed();
            Intent result = shadowOf(back).getResultIntent();
            assertEquals(1022, shadowOf(back).getResultCode());
            assertFalse(result.getBooleanExtra("connection", true));
            assertNull(result.getStringExtra("servername"));

            // A fresh activity is needed because the first one has already finished through back.
            ScanConnect menu = Robolectric.buildActivity(ScanConnect.class).setup().get();
            menu.findViewById(R.id.bt_main_menu).performClick();
            assertFalse(shadowOf(menu).getResultIntent().getBooleanExtra("connection", true));
            assertTrue(menu.isFinishing());
        } finally {
            desktop.stop();
        }
    }

    @Test
    public void destroyingTheScreenStopsTheScan() throws Exception {
        System.setProperty("discovery.address", "127.0.0.1");
        DesktopStandIn desktop = new DesktopStandIn("windows", null, 0);
        desktop.start();
        try {
            ActivityController<ScanConnect> scan = Robolectric.buildActivity(ScanConnect.class).setup();
            waitFor(() -> !ShadowLog.getLogsForTag("scan one mouse server").isEmpty());
            // The controller is walked through pause, stop and destroy in lifecycle order. The log
            // is cleared only afterwards, so lines written before destruction do not count.
            scan.pause().stop().destroy();
            ShadowLog.clear();
            // The 2.5 s sleep gives a scan that was still running time to log again; an empty tag
            // afterwards shows it stopped.
            Thread.sleep(2500);
            assertTrue(ShadowLog.getLogsForTag("scan one mouse server").isEmpty());
        } finally {
            desktop.stop();
        }
    }
}
