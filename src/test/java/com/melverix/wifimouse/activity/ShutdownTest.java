package com.melverix.wifimouse.activity;

import static org.junit.Assert.assertTrue;

import com.melverix.wifimouse.Desktop;
import com.melverix.wifimouse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.DesktopStandIn;

@RunWith(RobolectricTestRunner.class)
public class ShutdownTest {

    @Test
    public void eachPowerChoiceSendsItsCommand() throws Exception {
        DesktopStandIn desktop = Desktop.connect("windows");
        try {
            Shutdown screen = Robolectric.setupActivity(Shutdown.class);
            for (int id : new int[] {R.id.ll_logout, R.id.ll_restart, R.id.ll_shutdown, R.id.ll_sleep})
                screen.findViewById(id).performClick();
            for (String command : new String[] {"logout", "restart", "shutdown", "sleep"})
                assertTrue(command, desktop.await(command, 5000));
            assertTrue(screen.isFinishing());
        } finally {
            desktop.stop();
        }
    }
}
