/*
 * Runs FileActivity against a desktop serving a temporary folder. Created but not yet started, the
 * screen shows its loading overlay; once started, the list fills from fileexplorer requests. A
 * folder click browses into it, a file click sends openfile, and back goes up a level and then
 * closes the screen. A socket closed before start ends loading with an empty list.
 */
package com.melverix.wifimouse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melverix.wifimouse.Desktop;
import com.melverix.wifimouse.R;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.DlnaStandIns;
import com.melverix.wifimouse.widget.LoadingOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FileActivityTest extends DesktopTest {

    /** Idles the main looper until the list shows the given names (the load thread fills it). */
    private static ListView listing(FileActivity files, String... names) throws InterruptedException {
        ListView list = files.findViewById(R.id.lv_files);
        // Waits only on the row count, then compares each row's title in order.
        DlnaStandIns.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == names.length);
        for (int i = 0; i < names.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return list;
    }

    @Test
    public void browsesFoldersOpensAFileAndGoesBackUp() throws Exception {
        desktop = Desktop.connect("windows", Desktop.folder("docs/readme.txt", "a.txt"));
        // The base extra "/" starts the browse at the folder's root.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FileActivity.class).putExtra("base", "/");
        // Only created, so the overlay can be checked before loading starts.
        ActivityController<FileActivity> screen = Robolectric.buildActivity(FileActivity.class, start).create();
        FileActivity files = screen.get();
        assertEquals(View.VISIBLE, LoadingOverlay.attach(files).getVisibility());
        screen.start().resume().visible();
        // Rows are a.txt at 0 and docs at 1, per these names.
        ListView list = listing(files, "a.txt", "docs");
        assertEquals(View.GONE, LoadingOverlay.attach(files).getVisibility());
        list.performItemClick(null, 1, 1);
        // Inside docs the single row is readme.txt, and clicking it opens the file on the desktop.
        listing(files, "readme.txt").performItemClick(null, 0, 0);
        assertTrue(desktop.await("openfile /docs/readme.txt", 5000));
        files.onBackPressed();
        listing(files, "a.txt", "docs");
        files.onBackPressed();
        assertTrue(files.isFinishing());
        // The root is requested twice, at start and again after coming back from docs, so going
        // back reloads the listing.
        assertEquals(2, desktop.received().stream().filter("fileexplorer /"::equals).count());
        assertTrue(desktop.received().contains("fileexplorer /docs"));
    }

    @Test
    public void aClosedConnectionEndsTheLoadingWithAnEmptyList() throws Exception {
        connect("windows");
        ((rmapplication) RuntimeEnvironment.getApplication()).getSocket().close();
        FileActivity files = Robolectric.setupActivity(FileActivity.class);
        // With no names this waits for an empty adapter.
        listing(files);
        assertEquals(View.GONE, LoadingOverlay.attach(files).getVisibility());
    }
}
