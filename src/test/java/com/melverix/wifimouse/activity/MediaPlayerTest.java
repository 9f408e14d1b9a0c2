/*
 * Checks the media player screen. On Windows the buttons, paired in order with the lines the
 * desktop must receive, and the touchpad send their commands; on a Mac the player chosen on screen
 * is saved and appears in each command.
 */
package com.melverix.wifimouse.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.ConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest extends DesktopTest {
    @Test
    public void buttonsAndTouchpadDriveTheWindowsDesktop() throws Exception {
        connect("windows");
        MediaPlayer screen = Robolectric.setupActivity(MediaPlayer.class);
        clickAll(screen, new int[] { R.id.bt_pre, R.id.bt_play, R.id.bt_next, R.id.bt_max, R.id.bt_mute,
                R.id.bt_min, R.id.bt_inc, R.id.bt_close }, "media prev", "media play", "media next",
                "player max 0", "MUTE", "VOLUMEDN", "VOLUMEUP", "window close");
        View pad = screen.findViewById(R.id.mac_touchpad_view);
        // Drawing from 100,100 to 110,105 sends the move 10,5. The payload "m 10 5" is six
        // characters, hence the length " 6".
        expect("mos  6m 10 5", () -> draw(pad, 100, 100, 110, 105));
    }

    @Test
    public void onMacTheChosenPlayerIsNamedAndSaved() throws Exception {
        connect("mac");
        MediaPlayer screen = Robolectric.setupActivity(MediaPlayer.class);
        // VLC's button is found inside its own btn_vlc include. After it is chosen, the player
        // commands end in 1 rather than the 0 of the Windows max command.
        screen.findViewById(R.id.btn_vlc).findViewById(R.id.btn_function).performClick();
        assertEquals("VLC", ConfigStore.getInstance(screen).getString("defaultplayer", ""));
        clickAll(screen, new int[] { R.id.bt_pre, R.id.bt_play, R.id.bt_next }, "player prev 1", "player play 1",
                "player next 1");
    }
}
