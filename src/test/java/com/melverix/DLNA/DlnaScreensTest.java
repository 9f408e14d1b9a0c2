package com.melverix.DLNA;

import static com.melverix.wifimouse.util.DlnaStandIns.actionsSince;
import static com.melverix.wifimouse.util.DlnaStandIns.renderer;
import static com.melverix.wifimouse.util.DlnaStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.melverix.DLNA.activity.MediaRenderActivity;
import com.melverix.DLNA.activity.MediaServerActivity;
import com.melverix.DLNA.fragment.LocalServerFragment;
import com.melverix.DLNA.fragment.MediaServerFragment;
import com.melverix.wifimouse.R;
import com.melverix.wifimouse.activity.LocalRenderActivity;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.DlnaStandIns;
import com.melverix.wifimouse.util.TestState;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The com.melverix.DLNA screens, started as their host would start them, with the hand-over set. */
@RunWith(RobolectricTestRunner.class)
public class DlnaScreensTest {
    private rmapplication app;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        DlnaStandIns.start();
        app = (rmapplication) RuntimeEnvironment.getApplication();
    }

    private FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** Picks the renderer in the fragment's "Choice renderer:" header dialog (slot 0 is local play). */
    private void chooseRenderer(FragmentActivity activity) {
        activity.findViewById(R.id.ll_renderer).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertSame(DlnaStandIns.rendererDevice(), app.getRenderDevice());
    }

    @Test
    public void mediaServerFragmentHandsTheItemToTheRenderScreen() throws Exception {
        app.setMediaServer(DlnaStandIns.serverDevice());
        FragmentActivity activity = host(new MediaServerFragment());
        ListView list = activity.findViewById(R.id.lv_files);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        chooseRenderer(activity);
        list.performItemClick(null, 2, 2);
        Intent render = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaRenderActivity.class.getName(), render.getComponent().getClassName());
        assertEquals("b.mp4", app.getContentNodes().get(app.getCurrentIndex()).getTitle());
    }

    @Test
    public void localServerFragmentHandsTheFileToTheRenderScreen() throws Exception {
        File sdcard = Files.createTempDirectory("sdcard").toFile();
        new File(sdcard, "Music").mkdir();
        new File(sdcard, "y.mp4").createNewFile();
        System.setProperty("sdcard.path", sdcard.getPath());
        FragmentActivity activity = host(new LocalServerFragment());
        chooseRenderer(activity);
        ((ListView) activity.findViewById(R.id.lv_files)).performItemClick(null, 1, 1);
        Intent render = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalRenderActivity.class.getName(), render.getComponent().getClassName());
        assertEquals("y.mp4", app.getFileList().get(app.getCurrentIndex()).getName());
    }

    @Test
    public void mediaServerActivityBrowsesTheHeldServerAndPlaysOnThePhone() throws Exception {
        app.setMediaServer(DlnaStandIns.serverDevice());
        MediaServerActivity activity = Robolectric.buildActivity(MediaServerActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_files);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        list.performItemClick(null, 3, 3);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("image/*", view.getType());
        assertTrue(view.getDataString().endsWith("/media/c.jpg"));
    }

    @Test
    public void mediaServerActivityWithNoServerClosesOnBack() {
        MediaServerActivity activity = Robolectric.buildActivity(MediaServerActivity.class).setup().get();
        ((ListView) activity.findViewById(R.id.lv_files)).performItemClick(null, 0, 0);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mediaRenderActivityPlaysTheHandedItem() throws Exception {
        app.setContentNodes(Collections.singletonList(app.getMediaController()
                .browse(DlnaStandIns.serverDevice(), "0", false).getContentNode(1)));
        app.setCurrentIndex(0);
        app.setRenderDevice(DlnaStandIns.rendererDevice());
        int mark = renderer.getActions().size();
        ActivityController<MediaRenderActivity> controller = Robolectric.buildActivity(MediaRenderActivity.class).setup();
        try {
            waitFor(() -> actionsSince(mark).contains("Play") && renderer.getURI().endsWith("/media/a.mp3"));
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
