/*
 * Starts one DLNA media server and one renderer per JVM, and exposes the devices the shared
 * MediaController found, plus a polling helper used by many tests. start is idempotent and
 * synchronized, so concurrent or repeated callers share one set. The first call creates a temp
 * media folder, starts both devices, lists their SSDP addresses in a system property, searches,
 * and blocks until both device lists are non-empty. serverDevice, rendererDevice and
 * silentRenderer depend on start having run.
 */
package com.melverix.wifimouse.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.controller.MediaController;

import standin.MediaServerStandIn;
import standin.RendererStandIn;

/**
 * One media server stand-in (a folder: Sub/inner.mp3, a.mp3, b.mp4, c.jpg and a long-named mp3)
 * and one renderer stand-in (track length 01:02:03) for the DLNA tests, started once: the app's
 * control point (MediaController.getDefault()) lives as long as the test JVM and keeps the devices
 * it found. The phone's Wi-Fi address is set to 127.0.0.1.
 */
public final class DlnaStandIns {
    /**
     * Public so that tests can look for the entry this file produces.
     */
    public static final String LONG_NAME = "the very long title of a song that goes on and on.mp3";
    /**
     * A non-null server marks start as already done.
     */
    public static MediaServerStandIn server;
    public static RendererStandIn renderer;

    public static synchronized void start() throws Exception {
        // Set on every call, even when the devices already exist, so each caller leaves the
        // property in place.
        System.setProperty("upnp.wifi.address", "127.0.0.1");
        if (server != null) {
            return;
        }
        File media = Files.createTempDirectory("dlna").toFile();
        // Sub is created before the loop because one of the files lives inside it.
        new File(media, "Sub").mkdir();
        for (String name : new String[] {"Sub/inner.mp3", "a.mp3", "b.mp4", "c.jpg", LONG_NAME}) {
            new File(media, name).createNewFile();
        }
        server = new MediaServerStandIn(media, "127.0.0.1:0", 0);
        server.start();
        // 3723 seconds is the 01:02:03 track length: 1×3600 + 2×60 + 3.
        renderer = new RendererStandIn("127.0.0.1:0", 0, 3723);
        renderer.start();
        // Both addresses are joined with a comma only after both devices have started.
        System.setProperty("upnp.ssdp.address", server.getSsdpAddress() + "," + renderer.getSsdpAddress());
        // The search goes through the JVM-wide controller; the wait fails with "timed out" after
        // 10 s if either list stays empty.
        MediaController.getDefault().search();
        waitFor(() -> MediaController.getDefault().getServerDeviceList().size() > 0
                && MediaController.getDefault().getRendererDeviceList().size() > 0);
    }

    public static Device serverDevice() {
        // Index 0 is the first server found; with only one started, this is the server.
        return MediaController.getDefault().getServerDeviceList().getDevice(0);
    }

    public static Device rendererDevice() {
        return MediaController.getDefault().getRendererDeviceList().getDevice(0);
    }

    /**
     * A renderer that answers no action: its AVTransport and RenderingControl are the server's
     * ContentDirectory, which refuses them and logs each one.
     */
    public static Device silentRenderer() {
        // Reusing the server's ContentDirectory control URL for both renderer services means every
        // renderer action goes to a service that does not handle it.
        String url = serverDevice().getControlURL("urn:schemas-upnp-org:service:ContentDirectory:");
        return new Device(RendererStandIn.DEVICE_TYPE, "Silent", "uuid:silent", url,
                Map.of(RendererStandIn.AV_TRANSPORT, url, RendererStandIn.RENDERING_CONTROL, url));
    }

    /** The renderer's actions after the first `from` ones. */
    public static List<String> actionsSince(int from) {
        List<String> all = renderer.getActions();
        // A sublist of whatever getActions returns; a from value larger than its size throws
        // IndexOutOfBoundsException.
        return all.subList(from, all.size());
    }

    /** Runs the main looper until the condition holds (work done on threads), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is computed once, and the condition is polled every 20 ms after idling the
        // main looper.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // One last check after the deadline, so a condition that became true during the final
        // sleep still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
