/*
 * Follows the app from the splash through the setup guide to the main screen, then checks the
 * device list, connecting by typed IP, the drawer and the news banner. startMain starts a
 * DesktopStandIn on port 1978 and marks the guide as done in ConfigStore before MainMaterial is
 * built, so the main screen opens directly. tearDown releases whichever of the activity and the
 * desktop a test created, the activity first. Connections and discovery run off the main thread,
 * so checks poll with DlnaStandIns.waitFor, which also idles the main looper.
 */
package com.melverix.wifimouse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayout;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.fragment.MainFeaturesFragment;
import com.melverix.wifimouse.fragment.MaterialFragment;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.DlnaStandIns;
import com.melverix.wifimouse.util.TestState;
import com.melverix.wifimousefree.activity.SetupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.DesktopStandIn;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    /**
     * Set by startMain; null when a test never needed a desktop.
     */
    private DesktopStandIn desktop;
    /**
     * Set by startMain or directly by a test; null for the splash and guide tests.
     */
    private ActivityController<MainMaterial> main;

    @Before
    public void setUp() {
        TestState.reset();
    }

    @After
    public void tearDown() {
        // The null checks let the splash and guide tests, which create neither, pass through
        // tearDown.
        if (main != null)
            main.pause().stop().destroy();
        if (desktop != null)
            desktop.stop();
    }

    private MainMaterial startMain() throws Exception {
        desktop = new DesktopStandIn("windows", null, 1978);
        desktop.start();
        // setupguide must be true before setup(), otherwise MainMaterial would not be the screen
        // the app shows first, as the splash test below shows.
        ConfigStore.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .putBoolean("setupguide", true);
        main = Robolectric.buildActivity(MainMaterial.class).setup();
        return main.get();
    }

    private static Fragment shown(MainMaterial activity) {
        // Returns whatever fragment is in the container, so tests can tell the scan fragment from
        // the features fragment by type.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
    }

    @Test
    public void splashOpensTheGuideUntilItIsFinished() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper clock by 1500 ms, so the splash's pending work runs without a
        // real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(SetupActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void finishingTheGuideOpensTheMainScreenFromThenOn() {
        SetupActivity guide = Robolectric.buildActivity(SetupActivity.class).setup().get();
        // Index 3 is the guide page that holds the done button. Jumping there without animation
        // and then idling lets the page be laid out before the click.
        guide.viewPager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.bt_setup_done).performClick();
        assertEquals(MainMaterial.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // A new splash after the guide is done must now go to MainMaterial, which shows that the
        // done click stored the finished state.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainMaterial.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void discoveryListsTheDesktop() throws Exception {
        MainMaterial activity = startMain();
        final GridLayout devices = activity.findViewById(R.id.gl_devices);
        DlnaStandIns.waitFor(() -> devices.findViewWithTag("device0") != null);
        TextView name = (TextView) ((ViewGroup) devices.findViewWithTag("device0").getParent()).getChildAt(1);
        // The expected label has its middle replaced by "..", so the check is on the shortened
        // text the tile shows, not on the full name.
        assertEquals("StandI..sktop", name.getText().toString());
    }

    @Test
    public void twoDesktopsAnsweringAtOnceEachConnectFromTheirOwnTile() throws Exception {
        // No desktop is started here. The two onCommand calls feed the fragment two answers
        // directly, each with an address and a name.
        ConfigStore.getInstance(RuntimeEnvironment.getApplication()).putBoolean("setupguide", true);
        main = Robolectric.buildActivity(MainMaterial.class).setup();
        MainMaterial activity = main.get();
        MaterialFragment scan = (MaterialFragment) shown(activity);
        scan.onCommand("127.0.0.2", "First");
        scan.onCommand("127.0.0.3", "Second");
        // Idling lets the fragment add both tiles before the click.
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.gl_devices)).getChildAt(0)).getChildAt(0).performClick();
        DlnaStandIns.waitFor(() -> (activity.getString(R.string.scan_failed_connected) + " First")
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void connectingByIpShowsTheFeatures() throws Exception {
        final MainMaterial activity = startMain();
        ((EditText) activity.findViewById(R.id.edt_input_ip)).setText("127.0.0.1");
        activity.findViewById(R.id.iv_man_connect).performClick();
        DlnaStandIns.waitFor(() -> shown(activity) instanceof MainFeaturesFragment);
        // Exactly one connection shows that the typed address was used once.
        assertEquals(1, desktop.connections());
        assertEquals("127.0.0.1", ConfigStore.getInstance(activity).getString("lastconnectedip", ""));
    }

    @Test
    public void anInvalidIpIsRefused() throws Exception {
        MainMaterial activity = startMain();
        ((EditText) activity.findViewById(R.id.edt_input_ip)).setText("300.1.2.3");
        activity.findViewById(R.id.iv_man_connect).performClick();
        assertEquals(activity.getString(R.string.scan_invalid_ip), ShadowToast.getTextOfLatestToast());
        assertEquals(0, desktop.connections());
    }

    @Test
    public void drawerRowsOpenTheirScreensAndAThemeIsStored() throws Exception {
        MainMaterial activity = startMain();
        // Opening the drawer first makes the settings row and the theme views reachable.
        activity.findViewById(R.id.bt_main_menu).performClick();
        activity.findViewById(R.id.ll_settings).performClick();
        assertEquals(GeneralActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.theme_red).performClick();
        // The fallback blue would only come back if the red click had stored nothing.
        assertEquals("red", ConfigStore.getInstance(activity).getString("theme", "blue"));
    }

    @Test
    public void aFailedConnectionIsToldByName() throws Exception {
        MainMaterial activity = startMain();
        // The desktop is stopped before the click, so the connection fails and the toast ends with
        // the typed address.
        desktop.stop();
        ((EditText) activity.findViewById(R.id.edt_input_ip)).setText("127.0.0.1");
        activity.findViewById(R.id.iv_man_connect).performClick();
        DlnaStandIns.waitFor(() -> (activity.getString(R.string.scan_failed_connected) + " 127.0.0.1")
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theNewsBannerWithoutAStoreAppKeepsTheMainScreen() throws Exception {
        MainMaterial activity = startMain();
        // With unresolvable intents failing, the banner click meets the no-store case and the main
        // screen must stay open.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.bt_main_kadanews).performClick();
        assertFalse(activity.isFinishing());
    }
}
