/*
 * Checks ListPreApps against a local HTTP server that serves src/test/resources/net. The
 * apps.list.url system property points the fetch at that server, and the listener receives the
 * list on the fetching thread. The list is then shown through ImageAdapter, and taps on its rows
 * are checked to start a view of a direct download link or of a market page.
 */
package com.melverix.wifimouse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melverix.wifimouse.util.TestState;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.HttpFileStandIn;

@RunWith(RobolectricTestRunner.class)
public class ListPreAppsTest {

    @Before
    public void setUp() {
        TestState.reset();
    }

    @Test
    public void fetchesTheAppsAndATapOpensTheDownloadOrTheStorePage() throws Exception {
        // Port 0 lets the system pick a free port, which port() reads back.
        HttpFileStandIn server = new HttpFileStandIn(Paths.get("src/test/resources/net"), 0);
        server.start();
        try {
            System.setProperty("apps.list.url", "http://127.0.0.1:" + server.port() + "/apps.json");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // A queue of capacity 1 carries the list from the fetching thread to the test thread.
            final BlockingQueue<ArrayList<NetAppItem>> got = new ArrayBlockingQueue<>(1);
            ListPreApps apps = new ListPreApps(activity);
            apps.registerListener(got::add);
            apps.start();
            // poll gives null if nothing arrives within 10 s, and the steps below then fail.
            ArrayList<NetAppItem> list = got.poll(10, TimeUnit.SECONDS);

            ImageAdapter adapter = new ImageAdapter(activity, R.layout.appitem, list);
            ListView parent = new ListView(activity);
            View direct = adapter.getView(0, null, parent);
            assertEquals("Direct App", ((TextView) direct.findViewById(R.id.tv_appname)).getText().toString());
            assertEquals("A file manager", ((TextView) direct.findViewById(R.id.tv_introduce)).getText().toString());
            direct.findViewById(R.id.ll_app_item).performClick();
            // The first entry carries a download URL, which is opened as given.
            assertEquals("http://127.0.0.1:1/direct.apk", shadowOf(activity).getNextStartedActivity().getDataString());
            adapter.getView(1, null, parent).findViewById(R.id.ll_app_item).performClick();
            // The second entry opens the market page for its package id.
            assertEquals("market://details?id=com.example.store", shadowOf(activity).getNextStartedActivity().getDataString());
        } finally {
            // In finally, so the server is stopped even when an assertion fails.
            server.stop();
        }
    }
}
