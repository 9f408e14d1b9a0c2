/*
 * Drives MainActivity page by page and tab by tab. It covers the scan page, touchpad, keyboard,
 * media, presentation, web and apps pages, plus the tabs beyond them that open other screens. show
 * maps the billing bind intent to a plain Binder and clears the last requested item before
 * building the activity, so purchase gates can be checked. page and fragment find pager pages by
 * the tag FragmentPagerAdapter gives them. waitFor advances the main looper in steps while real
 * time also passes for background threads, and close tears the activity down after each test that
 * built one.
 */
package com.melverix.wifimouse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.os.Binder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.melverix.wifimouse.Desktop;
import com.melverix.wifimouse.R;
import com.melverix.wifimouse.fragment.MainFragment;
import com.melverix.wifimouse.fragment.ScanDeviceFragment;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.PurchaseManager;
import com.melverix.wifimouse.util.checkService;
import com.melverix.wifimouse.widget.MyTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.DesktopStandIn;
import standin.WatchEvents;

/** The older tabbed remote (MainActivity with MainFragment and its seven pages) against the desktop stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends DesktopTest {
    /**
     * Stays null until show runs; close checks for that.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity screen;

    @After
    public void close() {
        if (controller != null)
            controller.pause().stop().destroy();
    }

    /** Shows the tabbed remote, billing bound. */
    private void show() {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
            new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
            new ComponentName("com.android.vending", "billing"), new Binder());
        // Cleared so that any lastRequestedSku seen later comes from this test.
        IInAppBillingService.Stub.lastRequestedSku = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        screen = controller.get();
        // The condition is already true, so this runs just one 50 ms looper step for the work
        // setup queued.
        waitFor(() -> true);
    }

    private void open(String system) throws Exception {
        connect(system);
        show();
    }

    /** Lets the main looper run (frames included) until the condition holds, for at most 10 s. */
    private static void waitFor(BooleanSupplier condition) {
        // Each round advances the looper 50 ms and sleeps 50 ms of real time so that socket and
        // worker threads can answer; 200 rounds give the 10 s limit.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // On interrupt it returns at once without failing, and the caller carries on as if
                // the condition held.
                return;
            }
        }
        assertTrue("timed out", false);
    }

    private void tab(int index) {
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(index).performClick();
        waitFor(() -> true);
    }

    private View page(int index) {
        return fragment(index).getView();
    }

    private Fragment fragment(int index) {
        // The tag is "android:switcher:", then the pager id, then ":" and the position; it gives
        // null for a page that has not been created yet.
        return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
    }

    private int current() {
        return ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem();
    }

    private String started() {
        // Each call takes the next recorded start, so consecutive calls see consecutive launches.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    private void clickAll(View page, int[] ids, String... sent) throws Exception {
        // ids and sent are matched by index; each click is paired with the command it must send.
        for (int i = 0; i < ids.length; i++)
            expect(sent[i], page.findViewById(ids[i])::performClick);
    }

    @Test
    public void tabsSwitchPagesTheGameTabOpensTheGamePadAndSettingsOpen() throws Exception {
        open("windows");
        tab(5);
        assertEquals(5, current());
        tab(7);
        // Tab 7 is not a page, and clicking it launches GameActivity.
        assertEquals(GameActivity.class.getName(), started());
        screen.findViewById(R.id.iv_tab_settings).performClick();
        assertEquals(GeneralActivity.class.getName(), started());
    }

    @Test
    public void scanPageListsTheDesktopConnectsByTapAndSendsPowerCommands() throws Exception {
        // The desktop is built and started here instead of through connect, so the scan page has
        // to find it and connect itself.
        desktop = new DesktopStandIn("mac", null, 1978);
        desktop.start();
        ConfigStore.getInstance(RuntimeEnvironment.getApplication()).putBoolean("automouse", true);
        show();
        RecyclerView list = page(0).findViewById(R.id.recycler_device_list);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // After the tap on the listed desktop, the pager moves to page 1.
        waitFor(() -> current() == 1);
        TextView status = page(0).findViewById(R.id.tv_scanning);
        // The status starts with the scan_connected_to text, followed by the desktop's name.
        assertTrue(status.getText().toString().startsWith(screen.getString(R.string.scan_connected_to) + " Stand"));
        clickAll(page(0), new int[] { R.id.iv_mac_logout, R.id.iv_mac_restart, R.id.iv_mac_sleep,
                R.id.iv_mac_shutdown }, "logoff", "reboot", "sleep", "poweroff");
        page(0).findViewById(R.id.bt_scan_faqs).performClick();
        // The FAQ button starts a SetupActivity under another package name.
        assertEquals("com.melverix.wifimousefree.activity.SetupActivity", started());
    }

    @Test
    public void aDesktopFoundByTheScanIsInsertedOnce() throws Exception {
        show();
        RecyclerView list = page(0).findViewById(R.id.recycler_device_list);
        int[] inserted = new int[1];
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] += count;
            }
        });
        ((ScanDeviceFragment) fragment(0)).onCommand("127.0.0.2", "Desk");
        waitFor(() -> list.getChildCount() == 1);
        // Exactly one insertion means the row was not added twice.
        assertEquals(1, inserted[0]);
    }

    @Test
    public void aDeviceNameTakesTheExactSizeItsRowGivesPaddingIncluded() {
        MyTextView name = new MyTextView(RuntimeEnvironment.getApplication());
        name.setText("StandInDesktop");
        name.setPadding(8, 8, 8, 8);
        // With 8 px padding on every side and exact specs, the measured size must still equal the
        // specs, 300 by 96.
        name.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY));
        assertEquals(300, name.getMeasuredWidth());
        assertEquals(96, name.getMeasuredHeight());
    }

    @Test
    public void touchpadPageTourOnceThenMouseButtonsForTheLeftHandDesktopWindowsAndGestures() throws Exception {
        open("windows");
        View touchpad = page(1);
        ViewPager tour = touchpad.findViewById(R.id.viewPager);
        // Jumps without animation to the fourth and last tour page, where the exit button is
        // built.
        tour.setCurrentItem(3, false);
        waitFor(() -> tour.findViewById(R.id.bt_exit) != null);
        tour.findViewById(R.id.bt_exit).performClick();
        // Exiting stores isgestureexplain as false, and the read uses true as its default so that
        // a missing key fails.
        assertFalse(ConfigStore.getInstance(screen).getBoolean("isgestureexplain", true));
        assertEquals(View.GONE, touchpad.findViewById(R.id.ll_gesture_explain).getVisibility());
        tab(1);
        View pad = touchpad.findViewById(R.id.mac_touchpad_view);
        // The drag goes from (100, 100) to (110, 105), so the line carries the deltas 10 and 5.
        expect("mos  6m 10 5", () -> draw(pad, 100, 100, 110, 105));
        // Turned on after the drag; with it set, the left button is expected to send the "R"
        // button line.
        ConfigStore.getInstance(screen).putBoolean("lefthand", true);
        clickAll(touchpad, new int[] { R.id.iv_mouse_left, R.id.iv_mac_show_desktop, R.id.iv_mac_multi_window },
                "mos  5R r d", "slidedown", "slideright");
        // The multi-window slide is followed by a separate end line.
        assertTrue(desktop.await("slide end", 5000));
        touchpad.findViewById(R.id.bt_show_gesture).performClick();
        GestureLibrary stored = GestureLibraries.fromRawResource(screen, R.raw.gesture);
        stored.load();
        float[] w = stored.getGestures("w").get(0).getStrokes().get(0).points.clone();
        for (int k = 0; k < w.length; k++)
            w[k] = (k % 2 == 0 ? 40 : 90) + 3 * w[k];
        expect("window close", () -> draw(touchpad.findViewById(R.id.gesture_overlay_view_test), w));
    }

    @Test
    public void theTouchpadTourKeepsItsFourPagesWhenThePageIsBuiltAgain() throws Exception {
        show();
        Fragment touchpad = fragment(1);
        screen.getSupportFragmentManager().beginTransaction().detach(touchpad).commitNow();
        // Detaching and reattaching rebuilds the page's view, and the dot row must still hold four
        // dots, not more.
        screen.getSupportFragmentManager().beginTransaction().attach(touchpad).commitNow();
        waitFor(() -> true);
        assertEquals(4, ((ViewGroup) page(1).findViewById(R.id.ll_pager_num)).getChildCount());
    }

    @Test
    public void keyboardPageTypesDeletesEntersAndOpensTheFullKeyboard() throws Exception {
        open("windows");
        tab(2);
        EditText input = page(2).findViewById(R.id.et_input);
        // Each edit is its own expectation, so the backspace is checked apart from the text.
        expect("utf8 hi", () -> input.setText("hi"));
        expect("key  3BAS", () -> input.setText("h"));
        expect("key  3RTN", () -> input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)));
        page(2).findViewById(R.id.bt_show_fullkeyboard).performClick();
        assertEquals(FullMouseActivity.class.getName(), started());
    }

    @Test
    public void mediaPageAsksBillingUntilBoughtThenSendsTheMediaKeys() throws Exception {
        open("windows");
        tab(3);
        page(3).findViewById(R.id.bt_play).performClick();
        // Play before purchase asks billing for "mediacontroller" and sends nothing.
        assertEquals("mediacontroller", IInAppBillingService.Stub.lastRequestedSku);
        new PurchaseManager(screen).setMediaControllerPurchased();
        // The pause and resume cycle lets the page see the recorded purchase.
        controller.pause().resume();
        clickAll(page(3), new int[] { R.id.bt_play, R.id.bt_mute }, "media play", "MUTE");
    }

    @Test
    public void presentationPageDrivesPowerPointOnAMac() throws Exception {
        open("mac");
        tab(4);
        clickAll(page(4), new int[] { R.id.bt_prev, R.id.bt_play, R.id.bt_next, R.id.bt_stop, R.id.bt_close },
                "wppt prev 1", "wppt play 1", "wppt next 1", "wppt stop 1", "wppt close 1");
    }

    @Test
    public void webPageOpensABookmarkAndSendsBrowserKeys() throws Exception {
        open("windows");
        tab(5);
        RecyclerView grid = page(5).findViewById(R.id.rv_web_grid);
        waitFor(() -> grid.getChildCount() == 4);
        // The first of the four bookmark tiles opens its URL on the desktop.
        expect("browser openurl http://www.youtube.com", grid.getChildAt(0).findViewById(R.id.btn_function)::performClick);
        clickAll(page(5), new int[] { R.id.bt_back, R.id.bt_zoomin }, "browser back", "zoomin");
    }

    @Test
    public void appsPageAsksBillingUntilBoughtThenListsTheDockAndLaunches() throws Exception {
        Path folder = Files.createTempDirectory("desktop");
        Files.createDirectories(folder.resolve("apps"));
        Files.createFile(folder.resolve("apps/com.example.mail"));
        // The desktop is connected with a folder whose apps entry holds one file, which becomes
        // the single listed app.
        desktop = Desktop.connect("mac", folder);
        show();
        RecyclerView grid = page(6).findViewById(R.id.rv_app_grid);
        // A tap on the first tile before purchase asks for "remoteapplications".
        grid.getChildAt(0).performClick();
        assertEquals("remoteapplications", IInAppBillingService.Stub.lastRequestedSku);
        new PurchaseManager(screen).setRemoteApplicationsPurchased();
        controller.pause().resume();
        tab(6);
        // Both the adapter count and the laid-out children must reach 1, so the tile can be
        // clicked.
        waitFor(() -> grid.getAdapter().getItemCount() == 1 && grid.getChildCount() == 1);
        expect("launch com.example.mail", grid.getChildAt(0)::performClick);
    }

    /** Shows the remote on a bare socket, apps bought, opens the apps tab and lists one app; returns at its icon request. */
    private RecyclerView appsTabAtTheIconRequest(Socket phone, Socket desk) throws Exception {
        ((rmapplication) RuntimeEnvironment.getApplication()).setSocket(phone);
        // Bought before show, so the apps tab asks for the dock as soon as it opens.
        new PurchaseManager(RuntimeEnvironment.getApplication()).setRemoteApplicationsPurchased();
        show();
        tab(6);
        InputStream in = desk.getInputStream();
        // Both request lines are exactly 14 bytes, so readNBytes(14) reads one whole line and
        // blocks until it arrives.
        assertEquals("get_dock_info\n", new String(in.readNBytes(14)));
        // The reply lists one running app, Mail, with bundle id "mail", which triggers the icon
        // request.
        desk.getOutputStream().write("dock_info[{\"Name\":\"Mail\",\"BundleID\":\"mail\",\"Running\":true}]\n".getBytes());
        assertEquals("get_icon mail\n", new String(in.readNBytes(14)));
        return page(6).findViewById(R.id.rv_app_grid);
    }

    @Test
    public void aTileTappedWhileTheDockListLoadsIsStillInTheList() throws Exception {
        // A loopback server with backlog 1 on a free port; try-with-resources closes all three
        // sockets.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket phone = new Socket(server.getInetAddress(), server.getLocalPort());
             Socket desk = server.accept()) {
            RecyclerView grid = appsTabAtTheIconRequest(phone, desk);
            // The tap lands while the icon request is still unanswered.
            grid.getChildAt(0).performClick();
            assertEquals(24, grid.getAdapter().getItemCount());
        }
    }

    @Test
    public void anAppWhoseIconNeverComesIsStillListed() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket phone = new Socket(server.getInetAddress(), server.getLocalPort());
             Socket desk = server.accept()) {
            RecyclerView grid = appsTabAtTheIconRequest(phone, desk);
            // Ending the desk end's output means the icon never comes, yet the app must still be
            // listed.
            desk.shutdownOutput();
            waitFor(() -> grid.getAdapter().getItemCount() == 1);
        }
    }

    @Test
    public void aLostConnectionBringsBackTheScanPage() throws Exception {
        open("windows");
        // Opening the remote starts checkService, which Robolectric only records; the service is
        // then built by hand.
        assertEquals(checkService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
        ServiceController<checkService> service = Robolectric.buildService(checkService.class).create();
        ((rmapplication) screen.getApplication()).setServerAddress("127.0.0.1");
        // The service pings the address just set; up to 15 s is allowed for the first ping.
        assertTrue(desktop.await("ping", 15000));
        tab(3);
        desktop.stop();
        // Stopping the desktop must bring the pager back to the scan page.
        waitFor(() -> current() == 0);
        service.destroy();
    }

    @Test
    public void watchPlayGoesToTheMediaPageAndShutdownToTheDesktop() throws Exception {
        connect("windows");
        new PurchaseManager(RuntimeEnvironment.getApplication()).setMediaControllerPurchased();
        show();
        tab(3);
        // The MainFragment sits in the content container, and watch events are handed to its
        // onDataChanged directly.
        MainFragment main = (MainFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        expect("media play", () -> main.onDataChanged(new WatchEvents("/wearevent", "wnotify", "play")));
        // A shutdown event sends shutdown to the desktop, whichever page is showing.
        expect("shutdown", () -> main.onDataChanged(new WatchEvents("/wearevent", "wnotify", "shutdown")));
    }
}
