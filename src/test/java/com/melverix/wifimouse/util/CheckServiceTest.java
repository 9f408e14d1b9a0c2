/*
 * Starts checkService against a DesktopStandIn at the server address stored in the application,
 * and checks that the service sends "ping" and then keeps pinging. It allows 15 s for the first
 * ping and up to 5 s more for a second one.
 */
package com.melverix.wifimouse.util;

import static org.junit.Assert.assertTrue;

import com.melverix.wifimouse.globalapplication.rmapplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.DesktopStandIn;

@RunWith(RobolectricTestRunner.class)
public class CheckServiceTest {

    @Before
    public void setUp() {
        TestState.reset();
    }

    @Test
    public void pingsTheConnectedDesktopWhileRunning() throws Exception {
        DesktopStandIn desktop = new DesktopStandIn("windows", null, 1978);
        desktop.start();
        ((rmapplication) RuntimeEnvironment.getApplication()).setServerAddress("127.0.0.1");
        ServiceController<checkService> service = Robolectric.buildService(checkService.class).create();
        try {
            assertTrue(desktop.await("ping", 15000));
            // the echo to the first ping keeps the thread pinging
            for (int i = 0; i < 50 && desktop.received().lastIndexOf("ping") == desktop.received().indexOf("ping"); i++) Thread.sleep(100);
            assertTrue(desktop.received().lastIndexOf("ping") > desktop.received().indexOf("ping"));
        } finally {
            // The service is destroyed before the desktop stops, so its pinging ends first.
            service.destroy();
            desktop.stop();
        }
    }
}
