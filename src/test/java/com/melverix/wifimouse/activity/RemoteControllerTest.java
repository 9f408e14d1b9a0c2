/*
 * Tests how RemoteController frames commands and how writes are queued. A controller is built on a
 * plain Activity with a mode (0 for Windows and 1 for Mac in these tests). It writes either to the
 * socket that connect left on the application object or to a stream built in the test. Each frame
 * is a command word, then its payload length in two characters, then the payload.
 */
package com.melverix.wifimouse.activity;

import static com.melverix.wifimouse.util.DlnaStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.RemoteController;
import com.melverix.wifimouse.util.WriteQueueThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RemoteControllerTest extends DesktopTest {

    private RemoteController controller(int mode) throws Exception {
        RemoteController controller = new RemoteController(Robolectric.setupActivity(Activity.class), mode);
        // Output is set here from the application's socket, without going through any of the app's
        // screens.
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
        // The move 100,-100 goes out as "m 139 -161", ten characters, so the length field is "10".
        // SHIFT becomes "[R] SHIFT d", eleven characters. A hundred-character key would need a
        // three-character length, and sendKey returns false for it.
        expectAll("mos 10m 139 -161", "key 11[R] SHIFT d", "mos  1c");
    }

    @Test
    public void altAndWinSwapOnlyForAMac() throws Exception {
        connect("mac");
        RemoteController mac = controller(1);
        mac.pressKey("ALT");
        mac.releaseKey("ALT");
        controller(0).pressKey("ALT");
        // Mode 1 sends ALT as WIN for both press and release; mode 0 sends ALT unchanged.
        expectAll("key  9[R] WIN d", "key  9[R] WIN u", "key  9[R] ALT d");
    }

    @Test
    public void aRightClickPressesBeforeItReleasesWhenTheLinkIsSlow() throws Exception {
        List<String> sent = new CopyOnWriteArrayList<>();
        RemoteController controller = new RemoteController(Robolectric.setupActivity(Activity.class), 0);
        // Each press frame, which ends in d, is held for 300 ms before it is recorded, so a
        // release written without waiting would be recorded first.
        controller.setOutput(new OutputStream() {
            public void write(int b) {
            }

            public void write(byte[] b, int off, int len) {
                String frame = new String(b, off, len);
                if (frame.endsWith("d"))
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                    }
                // The list is copy-on-write because frames are added on the writing thread while
                // the test thread reads it.
                sent.add(frame);
            }
        });
        controller.clickRightButton();
        waitFor(() -> sent.size() >= 2);
        assertEquals(List.of("mos  5R r d", "mos  5R r u"), sent);
    }

    @Test
    public void textQueuedBeforeTheWriterRunsIsAllWritten() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        WriteQueueThread writer = new WriteQueueThread();
        // 11 and 9 are the byte counts of the two strings. Both are queued before the thread
        // starts, and both must come out in order once it runs.
        writer.writeAsync(out, "drag start\n", 11);
        writer.writeAsync(out, "drag end\n", 9);
        writer.start();
        waitFor(() -> out.size() >= 20);
        assertEquals("drag start\ndrag end\n", out.toString());
    }
}
