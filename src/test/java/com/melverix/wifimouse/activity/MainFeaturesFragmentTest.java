package com.melverix.wifimouse.activity;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_2_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static com.melverix.wifimouse.Desktop.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.android.vending.billing.IInAppBillingService;
import com.melverix.wifimouse.R;
import com.melverix.wifimouse.fragment.MainFeaturesFragment;
import com.melverix.wifimouse.fragment.MaterialFragment;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.DlnaStandIns;
import com.melverix.wifimouse.util.PurchaseManager;
import com.melverix.wifimouse.widget.PurchaseDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainFeaturesFragmentTest extends DesktopTest {
    private MainMaterial host;
    /**
     * Stays null if open fails before the activity is built, which is why closeScreen checks it.
     */
    private ActivityController<MainMaterial> main;

    /**
     * Starts a stand-in of that system and reaches the features screen the app's way: the scan
     * screen, the typed IP and connect. Billing is bound.
     */
    private void open(String system) throws Exception {
        connect(system);
        // Makes binding to the Play billing service succeed with a bare Binder, so the host can
        // bind billing during setup.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
            new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
            new ComponentName("com.android.vending", "billing"), new Binder());
        // Written before the activity is built, so the flag is already stored when the activity
        // starts up.
        ConfigStore.getInstance(RuntimeEnvironment.getApplication()).putBoolean("setupguide", true);
        main = Robolectric.buildActivity(MainMaterial.class).setup();
        host = main.get();
        ((EditText) host.findViewById(R.id.edt_input_ip)).setText("127.0.0.1");
        host.findViewById(R.id.iv_man_connect).performClick();
        // Connecting finishes asynchronously; this blocks until the features fragment has replaced
        // the scan screen in the container.
        DlnaStandIns.waitFor(() -> shown() instanceof MainFeaturesFragment);
    }

    private Object shown() {
        // Returns whatever fragment currently fills the container, or null if there is none.
        return host.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
    }

    @After
    public void closeScreen() {
        if (main != null)
            main.pause().stop().destroy();
    }

    private String started() {
        // Robolectric's getNextStartedActivity removes the intent it returns, so each call sees
        // only starts made since the previous call; null means nothing was started.
        Intent next = shadowOf(host).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void touchpadButtonsAndScreenTileSendMouseCommands() throws Exception {
        open("windows");
        View pad = host.findViewById(R.id.mac_touchpad_view);
        // A one-finger tap with a small move. Frames carry a two-character payload length, so the
        // move 5,3 goes out as "mos  5m 5 3" (the payload "m 5 3" is five characters), and the
        // lift goes out as a click, "mos  1c".
        touch(pad, ACTION_DOWN, 100, 100);
        touch(pad, ACTION_MOVE, 105, 103);
        touch(pad, ACTION_UP, 105, 103);
        expectAll("mos  5m 5 3", "mos  1c");

        touch(pad, ACTION_DOWN, 100, 100);
        // Two fingers moved down 30 pixels together give one scroll frame with the payload "w 1".
        touch(pad, ACTION_POINTER_2_DOWN, 100, 100, 200, 100);
        touch(pad, ACTION_MOVE, 100, 130, 200, 130);
        touch(pad, ACTION_UP, 100, 130);
        expectAll("mos  3w 1");

        touch(pad, ACTION_DOWN, 100, 100);
        touch(pad, ACTION_POINTER_2_DOWN, 100, 100, 200, 100);
        // Three fingers moved by 10,5 give one drag frame between drag start and drag end.
        touch(pad, ACTION_MOVE, 100, 100, 200, 100, 300, 100);
        touch(pad, ACTION_MOVE, 110, 105, 210, 105, 310, 105);
        touch(pad, ACTION_UP, 110, 105);
        expectAll("drag start", "drag 25 12", "drag end");

        touch(pad, ACTION_DOWN, 100, 100);
        touch(pad, ACTION_POINTER_2_DOWN, 100, 100, 200, 100);
        // Four fingers moved 100 pixels to the right give a rightward slide.
        touch(pad, ACTION_MOVE, 100, 100, 200, 100, 300, 100, 400, 100);
        touch(pad, ACTION_MOVE, 200, 100, 300, 100, 400, 100, 500, 100);
        touch(pad, ACTION_UP, 200, 100);
        expectAll("slide begin", "slideright", "slide end");

        // Each mouse button sends a press on down and a release on up, named l, m and r in the
        // frame.
        for (int id : new int[] {R.id.iv_mouse_left, R.id.iv_mouse_middle, R.id.iv_mouse_right}) {
            touch(host.findViewById(id), ACTION_DOWN, 1, 1);
            touch(host.findViewById(id), ACTION_UP, 1, 1);
        }
        expectAll("mos  5R l d", "mos  5R l u", "mos  5R m d", "mos  5R m u", "mos  5R r d", "mos  5R r u");

        // The screen tile is checked only by the screenCapture line it sends.
        host.findViewById(R.id.ll_screen).performClick();
        expectAll("screenCapture");
    }

    @Test
    public void aFourFingerSlideDownIsSentOnlyForTheSlideThatMovedDown() throws Exception {
        open("windows");
        View pad = host.findViewById(R.id.mac_touchpad_view);
        // The first pass moves all four fingers 100 pixels down. The second ends where it began,
        // so it still ends a slide but must not add a second slidedown.
        for (int y : new int[] {200, 100}) {
            touch(pad, ACTION_DOWN, 100, 100);
            touch(pad, ACTION_MOVE, 100, 100, 200, 100, 300, 100, 400, 100);
            touch(pad, ACTION_MOVE, 100, y, 200, y, 300, y, 400, y);
            touch(pad, ACTION_UP, 100, y);
        }
        // Waiting for both slide ends and then sleeping gives any late slidedown from the second
        // pass time to arrive before the count is taken.
        DlnaStandIns.waitFor(() -> desktop.received().stream().filter("slide end"::equals).count() >= 2);
        Thread.sleep(300);
        assertEquals(1, desktop.received().stream().filter("slidedown"::equals).count());
    }

    @Test
    public void onAMacATapPressesAndReleasesTheLeftButton() throws Exception {
        open("mac");
        View pad = host.findViewById(R.id.mac_touchpad_view);
        touch(pad, ACTION_DOWN, 100, 100);
        touch(pad, ACTION_UP, 100, 100);
        // On a Mac a tap is a left press and release, not the click frame that Windows gets.
        expectAll("mos  5R l d", "mos  5R l u");
        assertFalse(desktop.received().contains("mos  1c"));
    }

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        open("windows");
        host.findViewById(R.id.ll_keyboard1).performClick();
        // The first keyboard tile opens without any purchase.
        assertEquals(KeyBoard.class.getName(), started());
        host.findViewById(R.id.ll_power).performClick();
        assertEquals(Shutdown.class.getName(), started());
    }

    @Test
    public void paidTilesOpenOnlyOnceTheirPurchaseIsRecorded() throws Exception {
        open("windows");
        host.findViewById(R.id.ll_keyboard1).performClick();
        assertEquals(KeyBoard.class.getName(), started());
        // Brings the host back through restart and resume, as after returning from KeyBoard, and
        // runs the main looper's queued tasks before the paid tiles are tapped.
        main.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared so that the SKU assertion can only pass on a request made by this test's dialog.
        IInAppBillingService.Stub.lastRequestedSku = null;
        PurchaseManager purchases = new PurchaseManager(host);
        int[] tiles = {R.id.ll_keyboard2, R.id.ll_media, R.id.ll_game};
        String[] skus = {"fullkeyboard", "mediacontroller", "joystick"};
        Runnable[] records = {purchases::setFullKeyboardPurchased, purchases::setMediaControllerPurchased,
            purchases::setJoystickPurchased};
        Class<?>[] screens = {RussianActivity.class, MediaPlayer.class, GameActivity.class};
        // For each paid tile, a tap shows the purchase dialog and OK asks billing for that tile's
        // SKU. A second tap still starts nothing, and only once the purchase is recorded through
        // PurchaseManager does a tap open the tile's screen.
        for (int i = 0; i < tiles.length; i++) {
            host.findViewById(tiles[i]).performClick();
            PurchaseDialog dialog = (PurchaseDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.btn_dialog_ok).performClick();
            assertEquals(skus[i], IInAppBillingService.Stub.lastRequestedSku);
            host.findViewById(tiles[i]).performClick();
            assertNull(started());

            records[i].run();
            host.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), started());
        }
    }

    @Test
    public void backReturnsToTheScanScreenWhichFindsDesktopsAgain() throws Exception {
        open("windows");
        // Back must bring the scan fragment in again, and its device grid must refill, with the
        // first desktop found tagged device0.
        host.findViewById(R.id.bt_main_back).performClick();
        DlnaStandIns.waitFor(() -> shown() instanceof MaterialFragment);
        android.view.ViewGroup devices = host.findViewById(R.id.gl_devices);
        DlnaStandIns.waitFor(() -> devices.findViewWithTag("device0") != null);
    }
}
