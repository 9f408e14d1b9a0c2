/*
 * Shows that a media server discovered during MaterialFragment's scan becomes a device-grid tile
 * tagged dlna0, and that clicking the tile starts MediaServerActivity with the server's friendly
 * name as devicename. The fragment is hosted in a plain FragmentActivity using the
 * activity_material layout. DlnaStandIns.start brings up the shared server before the fragment is
 * added.
 */
package com.melverix.wifimouse.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.activity.MediaServerActivity;
import com.melverix.wifimouse.util.DlnaStandIns;
import com.melverix.wifimouse.util.TestState;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MaterialFragmentDlnaTest {

    @Test
    public void aMediaServerFoundWhileScanningIsATileThatOpensIt() throws Exception {
        TestState.reset();
        // The discovery address is set before the fragment exists, so its scan uses loopback from
        // the start.
        System.setProperty("discovery.address", "127.0.0.1");
        DlnaStandIns.start();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = controller.get();
        try {
            host.setContentView(R.layout.activity_material);
            host.getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_fragment_container, new MaterialFragment()).commitNow();
            // Three seconds of main looper time let discovery results be posted as tiles before
            // the tag lookup.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            host.findViewById(R.id.gl_devices).findViewWithTag("dlna0").performClick();
            Intent open = shadowOf(host).getNextStartedActivity();
            assertEquals(MediaServerActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(DlnaStandIns.server.getFriendlyName(), open.getStringExtra("devicename"));
        } finally {
            // The activity is torn down in finally, so it goes away even when an assertion fails.
            controller.pause().stop().destroy();
        }
    }
}
