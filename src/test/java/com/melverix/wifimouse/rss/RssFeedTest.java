/*
 * Parses the shared feed.rss through a file URI and checks the fields of both items. Only the two
 * item elements become items, and fields that the second item lacks come back as null rather than
 * as empty strings.
 */
package com.melverix.wifimouse.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RssFeedTest {

    @Test
    public void parsesOneItemPerItemElementAndSkipsChannelText() throws Exception {
        List<RssItem> items = new RssFeed(new File("src/test/resources/net/feed.rss").toURI().toString()).parseItems();

        assertEquals(2, items.size());
        RssItem first = items.get(0);
        assertEquals("First & best", first.getTitle());
        assertEquals("http://127.0.0.1:1/first", first.getLink());
        // The bold tags stay in the description as literal text.
        assertEquals("Some <b>bold</b> text", first.getDescription());
        assertEquals("Mon, 01 Jan 2024 10:00:00 GMT", first.getPubDate());
        assertEquals("http://127.0.0.1:1/first.jpg", first.getImageUrl());
        RssItem second = items.get(1);
        assertEquals("Second", second.getTitle());
        assertNull(second.getDescription());
        assertNull(second.getImageUrl());
    }
}
