/*
 * Presses the presentation screen's five buttons against a Windows desktop and a Mac desktop and
 * checks the lines they send, in button order. Windows gets ppt commands and a plain window close.
 * On a Mac, Keynote is chosen first and saved as defaultppt, and every command, close included,
 * becomes a wppt command ending in 0.
 */
package com.melverix.wifimouse.activity;

import static org.junit.Assert.assertEquals;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.ConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PresentationTest extends DesktopTest {
    private static final int[] BUTTONS = { R.id.bt_prev, R.id.bt_next, R.id.bt_play, R.id.bt_stop, R.id.bt_close };
    private void pressAll(String system, String... sent) throws Exception {
        connect(system);
        Presentation screen = Robolectric.setupActivity(Presentation.class);
        // Only the Mac screen offers a program choice, and it is made before the buttons are
        // pressed.
        if (system.equals("mac")) {
            screen.findViewById(R.id.bt_keynote).findViewById(R.id.btn_function).performClick();
            assertEquals("Keynote", ConfigStore.getInstance(screen).getString("defaultppt", ""));
        }
        clickAll(screen, BUTTONS, sent);
    }

    @Test
    public void windowsGetsPptCommands() throws Exception {
        pressAll("windows", "ppt pgup", "ppt pgdn", "ppt play", "ppt stop", "window close");
    }

    @Test
    public void macGetsWpptCommandsForTheChosenProgram() throws Exception {
        pressAll("mac", "wppt prev 0", "wppt next 0", "wppt play 0", "wppt stop 0", "wppt close 0");
    }
}
