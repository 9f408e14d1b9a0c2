package com.melverix.wifimouse.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melverix.wifimouse.Desktop;
import com.melverix.wifimouse.globalapplication.rmapplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DesktopStandIn;

@RunWith(RobolectricTestRunner.class)
public class RemoteControllerTest {
    private DesktopStandIn desktop;

    private RemoteController controller(int mode) throws Exception {
        RemoteController controller = new RemoteController(Robolectric.setupActivity(Activity.class), mode);
        controller.setOutput(((rmapplication) RuntimeEnvironment.getApplication()).getSocket().getOutputStream());
        return controller;
    }

    @After
    public void stopDesktop() {
        desktop.stop();
    }

    @Test
    public void framesCarryTheirPayloadLengthInTwoCharacters() throws Exception {
        desktop = Desktop.connect("windows");
        RemoteController controller = controller(0);
        controller.moveCursor(100, -100);
        controller.pressKey("SHIFT");
        controller.clickButton();
        assertFalse(controller.sendKey(new String(new char[100]).replace('\0', 'a')));
        for (String frame : new String[] {"mos 10m 139 -161", "key 11[R] SHIFT d", "mos  1c"})
            assertTrue(frame, desktop.await(frame, 5000));
    }

    @Test
    public void altAndWinSwapOnlyForAMac() throws Exception {
        desktop = Desktop.connect("mac");
        RemoteController mac = controller(1);
        mac.pressKey("ALT");
        mac.releaseKey("ALT");
        RemoteController windows = controller(0);
        windows.pressKey("ALT");
        for (String frame : new String[] {"key  9[R] WIN d", "key  9[R] WIN u", "key  9[R] ALT d"})
            assertTrue(frame, desktop.await(frame, 5000));
    }
}
