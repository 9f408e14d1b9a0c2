/*
 * Serves src/test/resources/net over HTTP and points news.feed.url at its feed.rss, then checks
 * that the news screen lists both feed items and that tapping a row opens the item's link. The
 * loop waits for the list to become visible, since the feed is fetched off the main thread.
 */
package com.melverix.wifimouse.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.TestState;

import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.HttpFileStandIn;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void setUp() {
        TestState.reset();
    }

    @Test
    public void listsTheFeedTitlesAndATapOpensTheLink() throws Exception {
        HttpFileStandIn feedHost = new HttpFileStandIn(Paths.get("src/test/resources/net"), 0);
        feedHost.start();
        try {
            // The URL uses the port the file server was given and is set before the activity is
            // built, so the screen fetches from it.
            System.setProperty("news.feed.url", "http://127.0.0.1:" + feedHost.port() + "/feed.rss");
            news activity = Robolectric.buildActivity(news.class).setup().get();
            ListView list = activity.findViewById(R.id.lv_news);
            // Up to 100 rounds of 50 ms, about 5 s, each idling the main looper so that work
            // posted after the download can show the list.
            for (int i = 0; i < 100 && list.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Two rows, matching the two items RssFeedTest parses from the same file.
            assertEquals(2, list.getAdapter().getCount());
            // A null convertView makes the adapter build a fresh row, which can be checked and
            // clicked outside the list's own layout.
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("First & best", ((TextView) row.findViewById(R.id.tv_news_title)).getText().toString());
            row.findViewById(R.id.ll_news_item).performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("http://127.0.0.1:1/first", opened.getDataString());
        } finally {
            feedHost.stop();
        }
    }
}
