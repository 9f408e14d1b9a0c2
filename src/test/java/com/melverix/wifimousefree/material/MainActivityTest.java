/*
 * Robolectric tests of how MainActivity reacts to the intent or settings it starts with. A
 * notification.click intent carrying an ip and a name must connect to a DesktopStandIn, set
 * systemType to 1 for a mac desktop and forward the volume keys as VOLUMEUP and VOLUMEDN. An
 * auto_connect intent with mtype 1 must set setautoconnect, open its mvalue link and start
 * ClipboardService, and the bottom navigation must then reach the settings page. A stored
 * autoconnectlast on its own must also set setautoconnect.
 */
package com.melverix.wifimousefree.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.TestState;
import com.melverix.wifimousefree.globalapplication.rmapplication;
import com.melverix.wifimousefree.util.ClipboardService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DesktopStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestState.reset();
    }

    @Test
    public void notificationConnectsAndVolumeKeysReachTheDesktop() throws Exception {
        // A fixed port, not 0 as in the other tests, because the intent gives only an ip, so the
        // desktop must listen where the app connects on its own.
        DesktopStandIn desktop = new DesktopStandIn("mac", null, 1978);
        desktop.start();
        try {
            Intent intent = new Intent("notification.click").putExtra("ip", "127.0.0.1").putExtra("name", DesktopStandIn.NAME);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            rmapplication app = (rmapplication) main.getApplication();
            // The connection is made asynchronously, so the test polls up to 100 times, every 50
            // ms, for about 5 s in all, until the socket is set.
            for (int i = 0; i < 100 && app.getSocket() == null; i++) Thread.sleep(50);
            assertEquals(1, app.systemType);
            main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            assertTrue(desktop.await("VOLUMEUP", 5000));
            main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            assertTrue(desktop.await("VOLUMEDN", 5000));
        } finally {
            desktop.stop();
        }
    }

    @Test
    public void startIntentsSettingsAndPages() {
        ConfigStore store = ConfigStore.getInstance(RuntimeEnvironment.getApplication());
        // This setting and the granted notification permission are both in place before the build;
        // together they are the condition under which the test expects ClipboardService to start.
        store.putBoolean("switch_remote_toolbar", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        Intent intent = new Intent("android.intent.action.auto_connect").putExtra("mtype", "1").putExtra("mvalue", "https://example.org/news");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(store.getBoolean("setautoconnect", false));
        assertEquals(Uri.parse("https://example.org/news"), shadowOf(main).getNextStartedActivity().getData());
        assertEquals(ClipboardService.class.getName(), shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());

        BottomNavigationView navigation = main.findViewById(R.id.bnv_bottom);
        navigation.setSelectedItemId(R.id.nav_settings);
        // Runs the main-looper work queued by the selection before the pager is read; settings is
        // page 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, main.viewPager.getCurrentItem());
        assertNotNull(main.viewPager.getAdapter());
    }

    @Test
    public void autoConnectLastAsksForAutoConnect() {
        ConfigStore store = ConfigStore.getInstance(RuntimeEnvironment.getApplication());
        store.putBoolean("autoconnectlast", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(store.getBoolean("setautoconnect", false));
    }
}
