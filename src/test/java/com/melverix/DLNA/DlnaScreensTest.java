/*
 * Runs the DLNA browse and render screens under Robolectric against the DlnaStandIns server and
 * renderer, with the rmapplication fields set first as a host screen would set them. Each test
 * resets TestState and starts DlnaStandIns, then either hosts a fragment in a bare
 * FragmentActivity or builds an activity directly. It then waits for background browse threads
 * with waitFor and checks what landed in rmapplication, which activity was started, or which
 * actions the server or renderer recorded. Local-file tests point the sdcard.path system property
 * at a new temporary folder before the fragment is created.
 */
package com.melverix.DLNA;

import static com.melverix.wifimouse.util.DlnaStandIns.actionsSince;
import static com.melverix.wifimouse.util.DlnaStandIns.renderer;
import static com.melverix.wifimouse.util.DlnaStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.melverix.DLNA.activity.MediaRenderActivity;
import com.melverix.DLNA.activity.MediaServerActivity;
import com.melverix.DLNA.fragment.LocalServerFragment;
import com.melverix.DLNA.fragment.MediaServerFragment;
import com.melverix.wifimouse.R;
import com.melverix.wifimouse.activity.LocalRenderActivity;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.DlnaStandIns;
import com.melverix.wifimouse.util.TestState;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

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
    /**
     * The application object the screens read their hand-over from, so tests set and check data
     * through it.
     */
    private rmapplication app;

    @Before
    public void setUp() throws Exception {
        // Reset runs before the DLNA services start, so every test begins from the same shared
        // state.
        TestState.reset();
        DlnaStandIns.start();
        app = (rmapplication) RuntimeEnvironment.getApplication();
    }

    /**
     * commitNow adds the fragment synchronously, so its views can be found as soon as this
     * returns.
     */
    private FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** Picks the renderer in the fragment's "Choice renderer:" header dialog (slot 0 is local play). */
    private void chooseRenderer(FragmentActivity activity) {
        activity.findViewById(R.id.ll_renderer).performClick();
        // Item 1 is the entry right after local play; the assertion checks the choice was stored
        // on the application.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertSame(DlnaStandIns.rendererDevice(), app.getRenderDevice());
    }

    @Test
    public void mediaServerFragmentHandsTheItemToTheRenderScreen() throws Exception {
        app.setMediaServer(DlnaStandIns.serverDevice());
        FragmentActivity activity = host(new MediaServerFragment());
        ListView list = activity.findViewById(R.id.lv_files);
        // Browsing runs off the main thread; the list is ready once it holds the 5 root entries.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        chooseRenderer(activity);
        // Position 2 must be b.mp4, which the render screen finds through the content list and
        // getCurrentIndex.
        list.performItemClick(null, 2, 2);
        // Robolectric records the intent passed to startActivity instead of launching it, and this
        // reads it back.
        Intent render = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaRenderActivity.class.getName(), render.getComponent().getClassName());
        assertEquals("b.mp4", app.getContentNodes().get(app.getCurrentIndex()).getTitle());
    }

    @Test
    public void localServerFragmentHandsTheFileToTheRenderScreen() throws Exception {
        // A new temporary folder serves as the sdcard, so no earlier test's files show up; Music
        // gives the root a folder beside y.mp4.
        File sdcard = Files.createTempDirectory("sdcard").toFile();
        new File(sdcard, "Music").mkdir();
        new File(sdcard, "y.mp4").createNewFile();
        System.setProperty("sdcard.path", sdcard.getPath());
        FragmentActivity activity = host(new LocalServerFragment());
        chooseRenderer(activity);
        ((ListView) activity.findViewById(R.id.lv_files)).performItemClick(null, 1, 1);
        // Row 1 must be y.mp4 according to the assertion below, and its click hands over to
        // LocalRenderActivity.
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
        // Row 3 is c.jpg; with no renderer chosen, option 0 of the dialog that follows opens it on
        // the phone.
        list.performItemClick(null, 3, 3);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("image/*", view.getType());
        assertTrue(view.getDataString().endsWith("/media/c.jpg"));
    }

    @Test
    public void mediaServerActivityWithNoServerClosesOnBack() {
        // No media server is set, so a click on row 0 and then back must not fail, and back must
        // close the screen.
        MediaServerActivity activity = Robolectric.buildActivity(MediaServerActivity.class).setup().get();
        ((ListView) activity.findViewById(R.id.lv_files)).performItemClick(null, 0, 0);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mediaRenderActivityPlaysTheHandedItem() throws Exception {
        // Builds the hand-over as a browse screen would: a one-node list taken from entry 1 of the
        // root, index 0 into it, and the renderer.
        app.setContentNodes(Collections.singletonList(app.getMediaController()
                .browse(DlnaStandIns.serverDevice(), "0", false).getContentNode(1)));
        app.setCurrentIndex(0);
        app.setRenderDevice(DlnaStandIns.rendererDevice());
        // Only renderer actions recorded after this mark count, so a Play from an earlier test
        // can't pass this one.
        int mark = renderer.getActions().size();
        ActivityController<MediaRenderActivity> controller = Robolectric.buildActivity(MediaRenderActivity.class).setup();
        try {
            // The finally tears the screen down even on a timeout, so its playback threads do not
            // outlive the test.
            waitFor(() -> actionsSince(mark).contains("Play") && renderer.getURI().endsWith("/media/a.mp3"));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void mediaRenderActivityClosesWhenNoListWasHandedOver() {
        ActivityController<MediaRenderActivity> controller = Robolectric.buildActivity(MediaRenderActivity.class).setup();
        // With no content list handed over, the screen finishes already during setup.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void mediaRenderActivitySeeksNowhereWhileTheLengthIsUnknown() throws Exception {
        app.setContentNodes(Collections.singletonList(app.getMediaController()
                .browse(DlnaStandIns.serverDevice(), "0", false).getContentNode(1)));
        app.setRenderDevice(DlnaStandIns.silentRenderer());
        // The mark is on the server's actions, which is where a Seek would be recorded.
        int mark = DlnaStandIns.server.getActions().size();
        ActivityController<MediaRenderActivity> controller = Robolectric.buildActivity(MediaRenderActivity.class).setup();
        SeekBar bar = controller.get().findViewById(R.id.sb_play);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // A full drag from start to progress 50 to release, marked as coming from the user.
        listener.onStartTrackingTouch(bar);
        listener.onProgressChanged(bar, 50, true);
        listener.onStopTrackingTouch(bar);
        Thread.sleep(500); // a seek would have reached the server by now
        controller.pause().stop().destroy();
        List<String> actions = DlnaStandIns.server.getActions();
        // Only actions after the mark are checked, so a Seek from another test can't count.
        assertFalse(actions.subList(mark, actions.size()).stream().anyMatch(a -> a.startsWith("Seek")));
    }

    /** Opens the folder Sub (row 0) and lays the list view out before the main thread runs again. */
    private static void layOutWhileBrowsingSub(ListView list) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        // Row 0 is the folder Sub; its browse answer arrives on a background thread.
        list.performItemClick(null, 0, 0);
        Thread.sleep(500); // the browse thread has its answer
        // The extra pixel of height forces a real layout pass; ListView throws when its adapter's
        // count changed without a notification on the main thread, so this fails if the browse
        // thread swapped the list itself.
        list.layout(0, 0, list.getWidth(), list.getHeight() + 1);
        // Afterwards the sub folder's single entry must be listed.
        waitFor(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void mediaServerActivityChangesItsListOnTheMainThread() throws Exception {
        app.setMediaServer(DlnaStandIns.serverDevice());
        MediaServerActivity activity = Robolectric.buildActivity(MediaServerActivity.class).setup().get();
        layOutWhileBrowsingSub(activity.findViewById(R.id.lv_files));
    }

    @Test
    public void mediaServerFragmentChangesItsListOnTheMainThread() throws Exception {
        app.setMediaServer(DlnaStandIns.serverDevice());
        layOutWhileBrowsingSub(host(new MediaServerFragment()).findViewById(R.id.lv_files));
    }

    @Test
    public void localServerFragmentShowsAFolderThatCannotBeListedAsEmpty() throws Exception {
        File sdcard = Files.createTempDirectory("sdcard").toFile();
        new File(sdcard, "Music/Sub").mkdirs();
        new File(sdcard, "Music/Sub/x.mp3").createNewFile();
        System.setProperty("sdcard.path", sdcard.getPath());
        LocalServerFragment fragment = new LocalServerFragment();
        ListView list = host(fragment).findViewById(R.id.lv_files);
        // Two clicks on row 0 go into Music and then into Sub.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 0, 0);
        // Going back now has to list a folder that no longer exists under its old path.
        new File(sdcard, "Music").renameTo(new File(sdcard, "Moved")); // Music can no longer be listed
        fragment.onBackPressed();
        // The layout pass throws if the adapter changed without notice; a count of 0 shows the
        // unlistable folder as empty.
        list.layout(0, 0, list.getWidth(), list.getHeight() + 1);
        assertEquals(0, list.getCount());
    }

    /**
     * Returns the resource id the row's icon drawable was created from, or 0 with no drawable;
     * thumbnailShown treats -1 as a drawable not made from a resource, that is, a loaded image.
     */
    private static int iconOf(View row) {
        Drawable d = ((ImageView) row.findViewById(R.id.img)).getDrawable();
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /** Whether the row shows a loaded image; Picasso hands its results over 200 ms apart. */
    private static boolean thumbnailShown(View row) {
        // Each call advances the main looper by 200 ms so that a batched delivery can land.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return iconOf(row) == -1;
    }

    @Test
    public void localServerFragmentThumbnailsStayOnTheirImageRows() throws Exception {
        File sdcard = Files.createTempDirectory("sdcard").toFile();
        new File(sdcard, "Music").mkdir();
        for (String name : new String[] {"y.png", "z.png"}) {
            try (OutputStream out = new FileOutputStream(new File(sdcard, name))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        System.setProperty("sdcard.path", sdcard.getPath());
        ListView list = host(new LocalServerFragment()).findViewById(R.id.lv_files);
        // Row 1 is a PNG, after Music at row 0; this first getView starts its load.
        View first = list.getAdapter().getView(1, null, list);
        waitFor(() -> thumbnailShown(first));
        // Asked again for the same file, the row gets the image at once, without waiting.
        View again = list.getAdapter().getView(1, null, list); // from the memory cache
        assertEquals(-1, iconOf(again));

        // Evicting z.png makes its next load asynchronous, so the row below is still loading when
        // it is reused.
        Picasso.with(app).invalidate(new File(sdcard, "z.png")); // the list view's rows loaded it
        View reused = list.getAdapter().getView(2, null, list); // z.png, loading
        // Rebinding the same view to the folder must drop the pending z.png thumbnail.
        list.getAdapter().getView(0, reused, list); // the row now shows the folder Music
        View other = list.getAdapter().getView(2, null, list);
        waitFor(() -> thumbnailShown(other));
        // An extra wait so that any late delivery for the reused row would have happened.
        Thread.sleep(200);
        thumbnailShown(reused); // a late thumbnail would land now
        // The reused row must still show the folder icon, not the thumbnail of z.png.
        assertEquals(R.drawable.ic_folder_black_24dp, iconOf(reused));
    }
}
