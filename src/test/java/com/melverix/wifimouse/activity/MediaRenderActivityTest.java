/*
 * Tests the screen that plays a DLNA server's item on a renderer. open browses the server's root
 * list and hands it, with an index and the renderer device, to the application object, then builds
 * MediaRenderActivity. Checks look at the renderer's recorded actions, counted only from mark
 * onward because the renderer outlives a single test. drag feeds a SeekBar's listener what a
 * user's drag would give, and tearDown shuts the activity down after every test. By index, the
 * root entries are 0 the folder Sub, 1 a.mp3, 2 b.mp4 and 3 c.jpg.
 */
package com.melverix.wifimouse.activity;

import static com.melverix.wifimouse.util.DlnaStandIns.actionsSince;
import static com.melverix.wifimouse.util.DlnaStandIns.renderer;
import static com.melverix.wifimouse.util.DlnaStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.DlnaStandIns;
import com.melverix.wifimouse.util.TestState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cybergarage.upnp.std.av.controller.MediaController;
import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.upnp.std.av.server.object.item.ResourceNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class MediaRenderActivityTest {
    private ActivityController<MediaRenderActivity> controller;
    private MediaRenderActivity activity;
    /**
     * The number of renderer actions recorded before this test's screen was built; waitForAction
     * looks only past it.
     */
    private int mark;

    /** Hands the server's root list over as MediaServerActivity does and opens the render screen at index. */
    private void open(int index) throws Exception {
        // Reset and start come first, so the browse below runs against a freshly started server.
        TestState.reset();
        DlnaStandIns.start();
        ContainerNode root = MediaController.getDefault().browse(DlnaStandIns.serverDevice(), "0", false);
        List<ContentNode> nodes = new ArrayList<>();
        for (int i = 0; i < root.getNContentNodes(); i++) {
            nodes.add(root.getContentNode(i));
        }
        open(nodes, index);
    }

    private void open(List<ContentNode> nodes, int index) {
        rmapplication app = (rmapplication) RuntimeEnvironment.getApplication();
        app.setContentNodes(nodes);
        app.setCurrentIndex(index);
        app.setRenderDevice(DlnaStandIns.rendererDevice());
        // Taken before setup, because setup already starts playback and those actions must count.
        mark = renderer.getActions().size();
        controller = Robolectric.buildActivity(MediaRenderActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private void waitForAction(String action) throws InterruptedException {
        waitFor(() -> actionsSince(mark).contains(action));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void drag(int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener is called directly, in the order a real drag gives: start, one change
        // marked as coming from the user, then stop.
        listener.onStartTrackingTouch(bar);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void playsOnTheRendererAndControlsIt() throws Exception {
        open(1);
        String url = DlnaStandIns.server.getLocation().replace("description.xml", "media/");
        // Opening at index 1 loads a.mp3 and starts playing. Its URL is the server's description
        // location with description.xml swapped for media/.
        waitForAction("SetAVTransportURI " + url + "a.mp3");
        waitForAction("Play");
        ImageView play = activity.findViewById(R.id.iv_play);
        // The play icon turns into pause once playback is under way; a tap then sends Pause.
        waitFor(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.ic_pause_black_24dp);
        click(R.id.iv_play);
        waitForAction("Pause");

        // Track length 01:02:03 = 3723 s; half of it is 1861 s.
        drag(R.id.sb_play, 50);
        // Dragging to 50 seeks to 1861 s, sent as 00:31:01. The bar then shows 49, because 1861 of
        // 3723 s is 49.98 percent and only the whole percent is kept.
        waitForAction("Seek 00:31:01");
        TextView time = activity.findViewById(R.id.tv_curtime);
        waitFor(() -> time.getText().toString().equals("00:31:01"));
        assertEquals(49, ((SeekBar) activity.findViewById(R.id.sb_play)).getProgress());
        // Volume is sent as the bar's value, 30.
        drag(R.id.sb_volume, 30);
        waitForAction("SetVolume 30");
        String toggle = renderer.isMute() ? "SetMute 0" : "SetMute 1"; // the renderer is shared
        click(R.id.iv_mute);
        waitForAction(toggle);

        click(R.id.iv_previous); // onto the folder "Sub": nothing to play
        // Two taps on next go from Sub past a.mp3 to b.mp4.
        click(R.id.iv_next);
        click(R.id.iv_next);
        waitForAction("SetAVTransportURI " + url + "b.mp4");
        click(R.id.iv_next);
        waitForAction("SetAVTransportURI " + url + "c.jpg");
        // An image is shown in the image view, and the playing time is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_image).getVisibility());
        assertEquals(View.INVISIBLE, time.getVisibility());
    }

    @Test
    public void downloadsAfterTheNoticeAndSharesTheDownloadsList() throws Exception {
        // Index 2 is b.mp4; storage permission is granted before the download tap.
        open(2);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.bt_download);
        // The first download shows a notice. Accepting it stores DLNA_DOWNLOAD_NOTICE and queues
        // exactly one request.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ConfigStore.getInstance(activity).getBoolean("DLNA_DOWNLOAD_NOTICE", false));
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(0));
        // The expected title is the item's title followed by its extension, even though the title
        // already ends with that extension.
        assertEquals("b.mp4.mp4", request.getTitle());
        assertTrue(request.getUri().toString().endsWith("/media/b.mp4"));

        // Share opens the system downloads list.
        click(R.id.bt_share);
        assertEquals("android.intent.action.VIEW_DOWNLOADS",
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void downloadsAnItemTitledWithASlashIntoTheDownloadsFolder() throws Exception {
        TestState.reset();
        DlnaStandIns.start();
        // A one-item list built by hand, pointing at a.mp3, whose title holds a slash.
        ItemNode item = new ItemNode("1", "AC/DC", "object.item.audioItem.musicTrack");
        item.addResource(new ResourceNode(DlnaStandIns.server.getLocation().replace("description.xml", "media/a.mp3"), "http-get:*:audio/mpeg:*"));
        open(Collections.singletonList(item), 0);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the notice marked as seen, the tap queues the download straight away, with no
        // dialog.
        ConfigStore.getInstance(activity).putBoolean("DLNA_DOWNLOAD_NOTICE", true);
        click(R.id.bt_download);
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        String destination = shadowOf(shadowOf(dm).getRequest(0)).getDestination().getPath();
        // The slash becomes an underscore, so the file lands directly in the Downloads folder
        // rather than in a subfolder named AC.
        assertTrue(destination, destination.endsWith("/" + Environment.DIRECTORY_DOWNLOADS + "/AC_DC.mp3"));
    }

    @Test
    public void closesWhenNoListWasHandedOver() {
        TestState.reset();
        // No list was handed over after the reset, so the screen finishes during setup.
        controller = Robolectric.buildActivity(MediaRenderActivity.class).setup();
        assertTrue(controller.get().isFinishing());
    }
}
