/*
 * Connects to a Windows desktop through DesktopTest, clicks each power row of the Shutdown screen,
 * and expects logout, restart, shutdown and sleep to arrive in that order; after the clicks the
 * screen must be finishing.
 */
package com.melverix.wifimouse.activity;

import static org.junit.Assert.assertTrue;

import com.melverix.wifimouse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShutdownTest extends DesktopTest {

    @Test
    public void eachPowerChoiceSendsItsCommand() throws Exception {
        connect("windows");
        Shutdown screen = Robolectric.setupActivity(Shutdown.class);
        clickAll(screen, new int[] {R.id.ll_logout, R.id.ll_restart, R.id.ll_shutdown, R.id.ll_sleep},
            "logout", "restart", "shutdown", "sleep");
        assertTrue(screen.isFinishing());
    }
}
