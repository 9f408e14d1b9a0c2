/*
 * Tests LocalRenderActivity, which plays files from the phone on a DLNA renderer from
 * DlnaStandIns. The file list, current index and render device are set on rmapplication before the
 * activity is built, and ServerThread serves the files so the renderer can fetch the URL it is
 * given. Renderer actions form one shared, growing log, so each test records its length as a mark
 * and looks only at actions after it. The tests cover handing over the URL, mute, next file,
 * closing without a file list, and the polling rate against a renderer that never answers.
 */
package com.melverix.wifimouse.activity;

import static com.melverix.wifimouse.util.DlnaStandIns.actionsSince;
import static com.melverix.wifimouse.util.DlnaStandIns.renderer;
import static com.melverix.wifimouse.util.DlnaStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.DlnaStandIns;
import com.melverix.wifimouse.util.ServerThread;
import com.melverix.wifimouse.util.TestState;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LocalRenderActivityTest {

    @Test
    public void sendsThePhoneFileServerAddressToTheRenderer() throws Exception {
        // Resets shared state first, because the application object and the renderers outlive a
        // single test.
        TestState.reset();
        DlnaStandIns.start();
        File dir = Files.createTempDirectory("sdcard").toFile();
        File song = new File(dir, "x.mp3");
        // The content "song" is what the URL fetch below must return.
        Files.write(song.toPath(), "song".getBytes());
        File film = new File(dir, "y.mp4");
        // The second file stays empty; only its name is checked after next.
        film.createNewFile();
        rmapplication app = (rmapplication) RuntimeEnvironment.getApplication();
        app.setFileList(Arrays.asList(song, film));
        app.setCurrentIndex(0);
        app.setRenderDevice(DlnaStandIns.rendererDevice());
        // Started on the application so that the URL sent to the renderer can actually be fetched.
        new ServerThread(app).start();
        int mark = renderer.getActions().size();
        ActivityController<LocalRenderActivity> controller = Robolectric.buildActivity(LocalRenderActivity.class).setup();
        try {
            // Waits until a SetAVTransportURI action is logged after the mark.
            waitFor(() -> actionsSince(mark).stream().anyMatch(a -> a.startsWith("SetAVTransportURI ")));
            String url = renderer.getURI();
            // Opening the renderer's URL proves it serves the bytes of x.mp3, not just a name.
            try (InputStream in = new URL(url).openStream()) {
                assertEquals("song", new String(in.readAllBytes()));
            }
            TextView time = controller.get().findViewById(R.id.tv_curtime);
            waitFor(() -> time.getText().length() > 0); // polled once
            String toggle = renderer.isMute() ? "SetMute 0" : "SetMute 1"; // the renderer is shared
            controller.get().findViewById(R.id.iv_mute).performClick();
            waitFor(() -> actionsSince(mark).contains(toggle));
            controller.get().findViewById(R.id.iv_next).performClick();
            // Next moves from index 0 to 1, so the renderer's URI must end with y.mp4.
            waitFor(() -> renderer.getURI().endsWith("y.mp4"));
        } finally {
            // Teardown sits in finally so the activity stops, and with it any polling, even when
            // an assertion fails.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void closesWhenNoFileListWasHandedOver() {
        TestState.reset();
        ActivityController<LocalRenderActivity> controller = Robolectric.buildActivity(LocalRenderActivity.class).setup();
        // With no file list handed over, the activity is already finishing when setup returns.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void pollsARendererThatAnswersNothingOnceASecond() throws Exception {
        TestState.reset();
        DlnaStandIns.start();
        rmapplication app = (rmapplication) RuntimeEnvironment.getApplication();
        // The file need not exist, because only the polling is observed.
        app.setFileList(Arrays.asList(new File("x.mp3")));
        app.setRenderDevice(DlnaStandIns.silentRenderer());
        int mark = DlnaStandIns.server.getActions().size();
        ActivityController<LocalRenderActivity> controller = Robolectric.buildActivity(LocalRenderActivity.class).setup();
        // Over 1.5 s, polling once a second allows about two GetPositionInfo requests, and the
        // bound of 3 leaves one request of slack.
        Thread.sleep(1500);
        controller.pause().stop().destroy();
        List<String> actions = DlnaStandIns.server.getActions();
        assertTrue(actions.subList(mark, actions.size()).stream().filter(a -> a.startsWith("GetPositionInfo")).count() <= 3);
    }
}
