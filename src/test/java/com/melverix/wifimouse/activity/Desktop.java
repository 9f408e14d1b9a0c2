package com.melverix.wifimouse.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.ConnectTask;

import java.net.BindException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.DesktopStandIn;

/** Starts the desktop stand-in on 1978 and connects the app to it the way the scan screen does. */
final class Desktop {

    static DesktopStandIn connect(String system, Path folder) throws Exception {
        DesktopStandIn desktop = new DesktopStandIn(system, folder, 1978);
        // other worktrees' tests on this machine may hold port 1978 for a while
        for (int i = 0; ; i++) {
            try {
                desktop.start();
                break;
            } catch (BindException e) {
                if (i == 1200) throw e;
                Thread.sleep(100);
            }
        }
        final rmapplication app = (rmapplication) RuntimeEnvironment.getApplication();
        final BlockingQueue<Boolean> done = new ArrayBlockingQueue<>(1);
        ConnectTask task = new ConnectTask("127.0.0.1");
        task.setCallback(new ConnectTask.ConnectCallback() {
            public void onConnectResult(boolean success, Socket s, String connectedText) {
                app.setIpAddress(connectedText);
                app.setSocket(s);
                done.add(success);
            }
        });
        task.start();
        if (!Boolean.TRUE.equals(done.poll(10, TimeUnit.SECONDS))) {
            desktop.stop();
            throw new AssertionError("no connection to the desktop stand-in");
        }
        return desktop;
    }

    /** A new folder holding empty files at these paths, for the stand-in to serve. */
    static Path folder(String... files) throws Exception {
        Path folder = Files.createTempDirectory("desktop");
        for (String f : files) {
            Files.createDirectories(folder.resolve(f).getParent());
            Files.createFile(folder.resolve(f));
        }
        return folder;
    }

    /** Idles the main looper until done holds (work on the app's threads), for up to 10 s. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
