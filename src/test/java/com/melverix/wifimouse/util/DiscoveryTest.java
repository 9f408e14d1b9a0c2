package com.melverix.wifimouse.util;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import standin.DesktopStandIn;

public class DiscoveryTest {

    @Test
    public void searchFindsTheDesktopStandIn() throws Exception {
        System.setProperty("discovery.address", "127.0.0.1");
        DesktopStandIn desktop = new DesktopStandIn("windows", null, 0);
        desktop.start();
        final BlockingQueue<String> found = new ArrayBlockingQueue<>(10);
        UdpCommandReceiver receiver = new UdpCommandReceiver();
        receiver.setListener(new UdpCommandReceiver.ReceiveListener() {
            public void onFailure() {
            }

            public void onCommand(String remoteAddr, String text) {
                found.add(remoteAddr + " " + text);
            }
        });
        receiver.startReceiving();
        ServerSearchThread search = new ServerSearchThread();
        search.start();
        try {
            assertEquals("127.0.0.1 " + DesktopStandIn.NAME, found.poll(10, TimeUnit.SECONDS));
        } finally {
            search.requestStop();
            receiver.stopReceiving();
            desktop.stop();
        }
    }
}
