/*
 * Checks the browser remote screen. Each button must send its browser command, and the bookmark
 * grid must open, add and delete bookmarks and keep them for a new screen. The helpers read the
 * grid's children directly, so settle gives the main looper 200 ms before each read, letting
 * RecyclerView changes be laid out first.
 */
package com.melverix.wifimouse.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.widget.CombineButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebTest extends DesktopTest {
    @Test
    public void buttonsSendBrowserCommands() throws Exception {
        connect("windows");
        Web screen = Robolectric.setupActivity(Web.class);
        // The button ids and the command strings line up by position, from back through closetab.
        clickAll(screen, new int[] { R.id.bt_back, R.id.bt_home, R.id.bt_forward, R.id.bt_refresh, R.id.bt_zoomin,
                R.id.bt_zoomout, R.id.bt_newpage, R.id.bt_close }, "browser back", "browser home", "browser forward",
                "browser refresh", "zoomin", "zoomout", "browser newtab", "browser closetab");
    }

    @Test
    public void bookmarksOpenAddDeleteAndPersist() throws Exception {
        connect("windows");
        Web screen = Robolectric.setupActivity(Web.class);
        RecyclerView grid = screen.findViewById(R.id.rv_web_grid);
        // A new screen starts with these three bookmarks in this order.
        assertEquals(List.of("Youtube", "Facebook", "Netflix"), names(grid));
        expect("browser openurl http://www.youtube.com", () -> tile(grid, "Youtube").performClick());

        add(grid, "", "http://example.org"); // an empty name is refused
        add(grid, "Example", "http://example.org");
        // The accepted bookmark is placed before the defaults, and the empty-named one left no
        // tile.
        assertEquals(List.of("Example", "Youtube", "Facebook", "Netflix"), names(grid));
        expect("browser openurl http://example.org", () -> tile(grid, "Example").performClick());

        // The parent cell is taken first, because the delete icon lives in the tile's cell rather
        // than in the button itself.
        View facebook = (View) tile(grid, "Facebook").getParent();
        tile(grid, "Facebook").performLongClick();
        facebook.findViewById(R.id.iv_function_delete).performClick();
        settle();
        assertEquals(List.of("Example", "Youtube", "Netflix"), names(grid));
        // After deletion the Facebook key reads as the empty fallback, so the stored entry is gone
        // or emptied.
        assertEquals("", ConfigStore.getInstance(screen).getString("Facebook", ""));

        // A second Web screen is built from the stored bookmarks, so the same list there shows
        // that the add and the delete were saved.
        Web again = Robolectric.setupActivity(Web.class);
        assertEquals(List.of("Example", "Youtube", "Netflix"), names(again.findViewById(R.id.rv_web_grid)));
    }

    private static void add(RecyclerView grid, String name, String url) {
        // Opens the add dialog, fills the name and URL fields, confirms with ok, then settles so
        // the grid shows any new tile.
        grid.findViewById(R.id.iv_add_item).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edt_dialog_input_name)).setText(name);
        ((TextView) dialog.findViewById(R.id.edt_dialog_input)).setText(url);
        dialog.findViewById(R.id.btn_dialog_ok).performClick();
        settle();
    }

    private static Button tile(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            Button b = grid.getChildAt(i).findViewById(R.id.btn_function);
            if (b != null && b.getText().toString().equals(name))
                return b;
        }
        // Returns null when no tile shows the name, so a caller's performClick would fail with a
        // NullPointerException.
        return null;
    }

    private static List<String> names(RecyclerView grid) {
        settle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++)
            if (grid.getChildAt(i) instanceof CombineButton)
                names.add(((Button) grid.getChildAt(i).findViewById(R.id.btn_function)).getText().toString());
        return names;
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
