/*
 * Robolectric tests of ScanActivity. connect starts a DesktopStandIn for the given system, gives
 * the app a socket to it and the system name, and grants the camera permission; tests that skip
 * connect run without the permission and without a desktop. The text a scan should yield is set in
 * the barcode.standin.code system property. The tests cover typing a scan on windows with the
 * saved number of Enter keys, cycling and saving that number, a refused camera, and the torch,
 * history, back button and one-time notice on a mac.
 */
package com.melverix.wifimousefree.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.TestState;
import com.melverix.wifimousefree.globalapplication.rmapplication;

import java.net.Socket;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.DesktopStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    private DesktopStandIn desktop;

    @Before
    public void setUp() {
        TestState.reset();
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide and outlive the test, so without this a later test would
        // see this test's code.
        System.clearProperty("barcode.standin.code");
        // desktop stays null in tests that never call connect.
        if (desktop != null) desktop.stop();
    }

    private void connect(String system) throws Exception {
        desktop = new DesktopStandIn(system, null, 0);
        desktop.start();
        rmapplication app = (rmapplication) RuntimeEnvironment.getApplication();
        app.setSocket(new Socket("127.0.0.1", desktop.port()));
        app.setSystemName(system);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void scannedCodeIsTypedEscapedOnWindowsWithTheChosenEnters() throws Exception {
        connect("windows");
        // Saved before the build so that the scan sends two Enters instead of the default one.
        ConfigStore.getInstance(RuntimeEnvironment.getApplication()).putInt("enter_key_count", 2);
        System.setProperty("barcode.standin.code", "A-1\nB");
        Robolectric.buildActivity(ScanActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The Java literal holds a backslash followed by n, so the newline is expected written out
        // as those two characters inside one utf8 command.
        assertTrue(desktop.await("utf8 A-1\\nB", 5000));
        // The Enters may arrive after the text, so this waits until two have arrived. The counts
        // below then require exactly two Enters and a single utf8 command.
        desktop.await(c -> desktop.received().stream().filter("key  3RTN"::equals).count() == 2, 5000);
        assertEquals(2, desktop.received().stream().filter("key  3RTN"::equals).count());
        assertEquals(1, desktop.received().stream().filter(c -> c.startsWith("utf8")).count());
    }

    @Test
    public void enterCountCyclesAndIsSaved() {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        assertEquals("\u21b5x1", scan.enterCountText.getText().toString());
        scan.enterCountText.performClick();
        assertEquals("\u21b5x2", scan.enterCountText.getText().toString());
        scan.enterCountText.performClick();
        assertEquals("\u21b5x0", scan.enterCountText.getText().toString());
        // Starting from 1, the clicks go 1, 2, 0, 1. Checking for 0 against the default of 1
        // proves the value was stored.
        assertEquals(0, ConfigStore.getInstance(scan).getInt("enter_key_count", 1));
        scan.enterCountText.performClick();
        assertEquals(1, ConfigStore.getInstance(scan).getInt("enter_key_count", 1));
    }

    @Test
    public void refusedCameraShowsToastAndCloses() {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // No connect here, so CAMERA is not granted and a notice comes first; its positive button
        // leads to the permission request.
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1001, shadowOf(scan).getLastRequestedPermission().requestCode);
        // The denial is delivered by hand because Robolectric records the request but never
        // answers it; 1001 matches the request code checked just above.
        scan.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(scan.getString(R.string.scan_camera_need), ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void torchHistoryBackAndTheOneTimeNotice() throws Exception {
        connect("mac");
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // first_scan defaults to true, so reading false proves the one-time notice was marked as
        // shown.
        assertTrue(!scan.getSharedPreferences("guide", 0).getBoolean("first_scan", true));
        scan.flashButton.performClick();
        assertTrue(((ProcessCameraProvider.StandInCamera) scan.camera).torch);
        // scannedText is set directly because the delivered frames carry no image to decode.
        scan.scannedText = "4006381333931";
        scan.findViewById(R.id.historyBtn).performClick();
        assertEquals("4006381333931", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        scan.findViewById(R.id.backBtn).performClick();
        assertTrue(scan.isFinishing());
    }
}
