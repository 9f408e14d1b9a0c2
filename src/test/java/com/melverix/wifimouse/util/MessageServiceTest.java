/*
 * Serves canned responses from src/test/resources/net, points promotion.url and message.url at
 * them, then creates messageService and checks what it writes to ConfigStore and posts as a
 * notification. The second test checks that a fetch happens only when lastmessagetime, kept in
 * whole hours, is at least 12 hours old, and that a screen-on broadcast triggers a new check. The
 * service writes from another thread, so values are polled.
 */
package com.melverix.wifimouse.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.HttpFileStandIn;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

    private HttpFileStandIn server;
    private ConfigStore store;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        server = new HttpFileStandIn(Paths.get("src/test/resources/net"), 0);
        server.start();
        String host = "http://127.0.0.1:" + server.port() + "/";
        System.setProperty("promotion.url", host + "promotead.php");
        System.setProperty("message.url", host + "getmessage_pro.php?");
        store = ConfigStore.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String awaitPref(String key) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s, and returns null on timeout, which makes the
        // caller's assertEquals fail.
        for (int i = 0; i < 100 && store.getString(key, null) == null; i++) Thread.sleep(50);
        return store.getString(key, null);
    }

    @Test
    public void firstStartFetchesPromotionAndPostsMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(messageService.class).create();

        assertEquals("true", awaitPref("enable"));
        assertEquals("http://127.0.0.1:1/ad.png", store.getString("adimgurl", null));
        assertEquals("com.example.launcher", store.getString("adpackage", null));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits up to about 5 s for the first notification before the checks below.
        for (int i = 0; i < 100 && shadowOf(nm).size() == 0; i++) Thread.sleep(50);
        // Only the leading pipe-separated fields are checked, with startsWith.
        assertTrue(store.getString("newmessage", "").startsWith("New version|http://127.0.0.1:1/news|Version 2 adds a touchpad.|"));
        assertTrue(store.getBoolean("unreadmessage", false));
        // The message notification is expected under id 1.
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("New version", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(com.melverix.wifimouse.R.layout.notification, n.contentView.getLayoutId());
    }

    @Test
    public void fetchesAgainOnlyTwelveHoursAfterTheLastMessage() throws Exception {
        // The current time in whole hours since the epoch, the unit lastmessagetime is stored in;
        // hours - 11 means the last message was 11 hours ago.
        long hours = System.currentTimeMillis() / 1000 / 60 / 60;
        store.putLong("lastmessagetime", hours - 11);
        Robolectric.buildService(messageService.class).create();
        // One second with nothing written under enable shows that no fetch happened at 11 hours.
        Thread.sleep(1000);
        assertNull(store.getString("enable", null));

        // Moving the stored time back to 12 hours reaches the threshold.
        store.putLong("lastmessagetime", hours - 12);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Idling runs the screen-on receiver on the main looper, which must start the fetch that
        // awaitPref then sees.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true", awaitPref("enable"));
    }
}
