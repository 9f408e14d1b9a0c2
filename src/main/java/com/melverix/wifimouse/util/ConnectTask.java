/*
 * Runs on its own thread: it connects with a 6 s limit, waits up to 5 s for one greeting read,
 * then lifts the read timeout. It reports through the callback on this same worker thread, passing
 * a null socket and system on failure.
 */
package com.melverix.wifimouse.util;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens the control connection to a desktop server on TCP port 1978. The server greets with the
 * name of its system ("windows", "mac" or "linux"), which is handed back with the socket.
 */
public class ConnectTask extends Thread {

	public interface ConnectCallback {
		void onConnectResult(boolean success, Socket s, String connectedText);
	}

	private final String ip;
	private ConnectCallback callback;

	public ConnectTask(String ip) {
		this.ip = ip;
	}

	public void setCallback(ConnectCallback callback) {
		this.callback = callback;
	}

	public void run() {
		Socket socket = new Socket();
		String system = null;
		boolean success = false;
		try {
			socket.connect(new InetSocketAddress(ip, 1978), 6000);
			socket.setTcpNoDelay(true);
			socket.setSoTimeout(5000);
			InputStream in = socket.getInputStream();
			byte[] greeting = new byte[128];
			// A single read of at most 128 bytes, so a greeting that arrives in pieces yields only
			// its first piece.
			int n = in.read(greeting);
			if (n > 0) {
				system = new String(greeting, 0, n, "UTF-8").trim();
				success = true;
			}
			// Zero means no timeout, so later reads on the handed-over socket block until data
			// arrives.
			socket.setSoTimeout(0);
		} catch (Exception e) {
			try {
				socket.close();
			} catch (Exception ignored) {
			}
		}
		if (callback != null)
			callback.onConnectResult(success, success ? socket : null, system);
	}
}
