/*
 * Tests LocalServerActivity's file browser over a fresh temporary folder, passed in through the
 * "sdcard.path" system property. It covers entering folders, stepping back up and closing, showing
 * a folder that can no longer be listed as empty, and the two choices offered for a file. One
 * choice views the file on the phone through a local HTTP URL; the other hands the file list, the
 * index and the renderer to LocalRenderActivity. tap finds rows by title because the listing order
 * is not fixed.
 */
package com.melverix.wifimouse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.DlnaStandIns;
import com.melverix.wifimouse.util.TestState;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LocalServerActivityTest {
    /**
     * A new root per test, holding Music/x.mp3 and y.mp4.
     */
    private File sdcard;
    private LocalServerActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        DlnaStandIns.start();
        sdcard = Files.createTempDirectory("sdcard").toFile();
        new File(sdcard, "Music").mkdir();
        new File(sdcard, "Music/x.mp3").createNewFile();
        new File(sdcard, "y.mp4").createNewFile();
        // Set before the activity is built so that its first listing shows this folder.
        System.setProperty("sdcard.path", sdcard.getPath());
        activity = Robolectric.buildActivity(LocalServerActivity.class).setup().get();
        list = activity.findViewById(R.id.lv_files);
    }

    /** Taps the row of that file (listFiles gives no fixed order). */
    private void tap(String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh from the adapter, with no view to reuse, only to read
            // its title.
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.title);
            if (title.getText().toString().equals(name)) {
                // Clicked with a null view, passing the row index as both position and id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // A name that no row shows fails the test instead of passing silently.
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void browsesThePhoneFoldersAndGoesBackToClose() {
        tap("Music");
        TextView path = activity.findViewById(R.id.tv_path);
        // The path label is the dlna_path string, then ": ", then the full path of the folder.
        assertEquals(activity.getString(R.string.dlna_path) + ": " + sdcard.getPath() + "/Music", path.getText().toString());
        tap("x.mp3");
        // After the file tap the screen still shows Music, so one back press returns to the root.
        activity.onBackPressed();
        // The root lists just Music and y.mp4.
        assertEquals(2, list.getAdapter().getCount());
        activity.onBackPressed();
        // A back press at the root closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsAFolderThatCannotBeListedAsEmpty() throws Exception {
        new File(sdcard, "Music/Sub").mkdir();
        new File(sdcard, "Music/Sub/z.mp3").createNewFile();
        tap("Music");
        tap("Sub");
        // Music is renamed while Sub is open, so going back must show its parent without being
        // able to list it.
        new File(sdcard, "Music").renameTo(new File(sdcard, "Moved")); // Music can no longer be listed
        activity.onBackPressed();
        // ListView updates the count it reports only on layout, and a changed bound forces that
        // layout pass.
        list.layout(0, 0, list.getWidth(), list.getHeight() + 1);
        assertEquals(0, list.getCount());
    }

    @Test
    public void playsAPhoneFileOnThePhoneOrHandsItToTheRenderer() throws Exception {
        tap("y.mp4");
        // Item 0 of the dialog plays the file on the phone.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        // The file's full path is URL-encoded as UTF-8 after "filename=".
        assertEquals("http://127.0.0.1:38520/filename=" + URLEncoder.encode(sdcard.getPath() + "/y.mp4", "UTF-8"),
                view.getDataString());

        tap("y.mp4");
        // Item 1 of the dialog hands the file to the renderer.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent render = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalRenderActivity.class.getName(), render.getComponent().getClassName());
        rmapplication app = (rmapplication) activity.getApplication();
        assertSame(DlnaStandIns.rendererDevice(), app.getRenderDevice());
        // The current index must point at y.mp4 inside the list that was handed over.
        assertEquals("y.mp4", app.getFileList().get(app.getCurrentIndex()).getName());
    }
}
