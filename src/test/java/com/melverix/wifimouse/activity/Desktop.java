package com.melverix.wifimouse.activity;

import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.ConnectTask;

import java.net.Socket;
import java.nio.file.Path;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

import standin.DesktopStandIn;

/** Starts the desktop stand-in on 1978 and connects the app to it the way the scan screen does. */
final class Desktop {

    static DesktopStandIn connect(String system, Path folder) throws Exception {
        DesktopStandIn desktop = new DesktopStandIn(system, folder, 1978);
        desktop.start();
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
}
