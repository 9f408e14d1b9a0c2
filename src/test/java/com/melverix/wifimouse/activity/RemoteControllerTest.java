package com.melverix.wifimouse.activity;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.RemoteController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteControllerTest extends DesktopTest {

    private RemoteController controller(int mode) throws Exception {
        RemoteController controller = new RemoteController(Robolectric.setupActivity(Activity.class), mode);
        controller.setOutput(((rmapplication) RuntimeEnvironment.getApplication()).getSocket().getOutputStream());
        return controller;
    }

    @Test
    public void framesCarryTheirPayloadLengthInTwoCharacters() throws Exception {
        connect("windows");
        RemoteController controller = controller(0);
        controller.moveCursor(100, -100);
        controller.pressKey("SHIFT");
        controller.clickButton();
        assertFalse(controller.sendKey(new String(new char[100]).replace('\0', 'a')));
        expectAll("mos 10m 139 -161", "key 11[R] SHIFT d", "mos  1c");
    }

    @Test
    public void altAndWinSwapOnlyForAMac() throws Exception {
        connect("mac");
        RemoteController mac = controller(1);
        mac.pressKey("ALT");
        mac.releaseKey("ALT");
        controller(0).pressKey("ALT");
        expectAll("key  9[R] WIN d", "key  9[R] WIN u", "key  9[R] ALT d");
    }
}
