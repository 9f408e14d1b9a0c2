/*
 * Tests the DLNA server browser. A fresh server is started before each test, and
 * MediaServerActivity is opened with a device name in the devicename extra. Rows are read back by
 * asking the list's adapter for a new view, so title and icon checks do not depend on what the
 * ListView laid out. Taps go through performItemClick, and their results are checked through the
 * chooser dialog, the started intent and the application object that hands items to the render
 * screen.
 */
package com.melverix.wifimouse.activity;

import static com.melverix.wifimouse.util.DlnaStandIns.server;
import static com.melverix.wifimouse.util.DlnaStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.DlnaStandIns;
import com.melverix.wifimouse.util.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MediaServerActivityTest {
    private ActivityController<MediaServerActivity> controller;
    private MediaServerActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        DlnaStandIns.start();
    }

    private void open(String deviceName) {
        controller = Robolectric.buildActivity(MediaServerActivity.class,
                new Intent().putExtra("devicename", deviceName)).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.lv_files);
    }

    private String row(int i) {
        // Builds a new row view for position i, with no recycled view, and reads its title.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString();
    }

    private int icon(int i) {
        ImageView img = list.getAdapter().getView(i, null, list).findViewById(R.id.img);
        // Gives the drawable resource the row's icon was created from, which tells folder, audio,
        // video and image icons apart.
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    private void tap(int i) {
        // Position and id are both i, and no row view is passed.
        list.performItemClick(null, i, i);
    }

    @Test
    public void browsesFoldersAndGoesBackToClose() throws Exception {
        open(server.getFriendlyName());
        // Browsing runs in the background; the adapter is null or short until the root's five
        // entries arrive.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertEquals("Sub", row(0));
        assertEquals(R.drawable.ic_folder_black_24dp, icon(0));
        assertEquals(R.drawable.ic_audiotrack_black_24dp, icon(1));
        assertEquals(R.drawable.ic_movie_black_24dp, icon(2));
        assertEquals(R.drawable.ic_panorama_black_24dp, icon(3));
        // A long title is shortened by cutting out its middle and keeping the end, which holds the
        // extension.
        assertEquals("the very long title of a so... on.mp3", row(4));

        tap(0);
        waitFor(() -> list.getAdapter().getCount() == 1 && row(0).equals("inner.mp3"));
        TextView path = activity.findViewById(R.id.tv_path);
        // The path line shows the localized label followed by the folder that was entered.
        assertEquals(activity.getString(R.string.dlna_path) + ": Sub", path.getText().toString());
        activity.onBackPressed();
        waitFor(() -> list.getAdapter().getCount() == 5);
        // At the root, back closes the screen instead of going up a level.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changesItsListOnTheMainThreadOnly() throws Exception {
        open(server.getFriendlyName());
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        tap(0);
        Thread.sleep(500); // the browse thread has its answer; the main thread has not run since
        // A layout pass with a changed height makes ListView compare the adapter's count with the
        // count it last saw. Android throws if the data changed without the list being told on the
        // main thread.
        list.layout(0, 0, list.getWidth(), list.getHeight() + 1);
        waitFor(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void playsAnItemOnThePhoneOrHandsItToTheRenderer() throws Exception {
        open(server.getFriendlyName());
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        tap(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("audio/*", view.getType());
        assertTrue(view.getDataString().endsWith("/media/a.mp3"));

        tap(2);
        // Chooser item 1 hands b.mp4 to the render screen. The application object gets the
        // renderer device and an index into the node list that points at b.mp4.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent render = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaRenderActivity.class.getName(), render.getComponent().getClassName());
        rmapplication app = (rmapplication) activity.getApplication();
        assertSame(DlnaStandIns.rendererDevice(), app.getRenderDevice());
        assertEquals("b.mp4", app.getContentNodes().get(app.getCurrentIndex()).getTitle());
    }

    @Test
    public void withNoServerFoundBackAndTapDoNotCrash() {
        // No server has this name, so the list stays empty. Tapping row 0 and pressing back must
        // not throw, and back still closes the screen.
        open("no such server");
        tap(0);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
