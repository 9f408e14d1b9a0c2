/*
 * Feeds a watch event to MainMaterial and checks which command the connected desktop receives. On
 * mac it must be the player command for the stored default player, and on Windows a media key.
 * relay connects a desktop of the given system and stores setupguide and defaultplayer before
 * building the activity. It then delivers a wnotify event on the /wearevent path and returns the
 * first command received within 5 s.
 */
package com.melverix.wifimouse.activity;

import static org.junit.Assert.assertEquals;

import com.melverix.wifimouse.Desktop;
import com.melverix.wifimouse.util.ConfigStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.DesktopStandIn;
import standin.WatchEvents;

@RunWith(RobolectricTestRunner.class)
public class WatchRelayTest {

    private DesktopStandIn desktop;
    private ActivityController<MainMaterial> controller;

    @After
    public void tearDown() {
        // tearDown assumes relay ran, since both fields are only set there.
        controller.pause().stop().destroy();
        desktop.stop();
    }

    private String relay(String system, String wnotify) throws Exception {
        desktop = Desktop.connect(system, null);
        ConfigStore config = ConfigStore.getInstance(RuntimeEnvironment.getApplication());
        config.putBoolean("setupguide", true);
        // The mac expectation "player next 1" depends on this stored player.
        config.putString("defaultplayer", "VLC");
        controller = Robolectric.buildActivity(MainMaterial.class).setup();
        controller.get().onDataChanged(new WatchEvents("/wearevent", "wnotify", wnotify));
        // The predicate accepts any command, so the result is the first one the desktop receives
        // after the event.
        return desktop.await(c -> true, 5000);
    }

    @Test
    public void macGetsThePlayerCommandOfTheDefaultPlayer() throws Exception {
        assertEquals("player next 1", relay("mac", "next"));
    }

    @Test
    public void windowsGetsTheMediaKey() throws Exception {
        assertEquals("media next", relay("windows", "next"));
    }
}
