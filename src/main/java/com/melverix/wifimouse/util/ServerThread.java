/*
 * Binds the server socket once, then accepts connections in a loop and hands each one to a fresh
 * thread. That thread reads the request line, maps the path after the prefix to a file and streams
 * it back in one response.
 */
package com.melverix.wifimouse.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;

/**
 * The phone's HTTP file server on port 38520. The DLNA screens hand a renderer the address
 * http://<wifi-ip>:38520/filename=<URLEncoder-encoded path>, and this serves that file.
 */
public class ServerThread extends Thread {

	public static final int PORT = 38520;
	private static final String PREFIX = "/filename=";

	public ServerThread(Context context) {
		setDaemon(true);
	}

	public void run() {
		ServerSocket server;
		try {
			server = new ServerSocket(PORT);
		} catch (Exception e) {
			// Already serving from an earlier start.
			return;
		}
		while (true) {
			try {
				final Socket client = server.accept();
				new Thread() {
					public void run() {
						// Each client gets its own thread, so one long media transfer does not
						// hold up the next request.
						serve(client);
					}
				}.start();
			} catch (Exception e) {
				return;
			}
		}
	}

	private void serve(Socket client) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
			// Only the request line is read; for "GET /filename=%2Fsdcard%2Fa.mp3 HTTP/1.1" the
			// path is element 1 and decodes to /sdcard/a.mp3. A closed connection gives null here,
			// and the catch below ends the exchange.
			String[] request = reader.readLine().split(" ");
			OutputStream out = client.getOutputStream();
			File file = null;
			if (request.length > 1 && request[1].startsWith(PREFIX))
				file = new File(URLDecoder.decode(request[1].substring(PREFIX.length()), "UTF-8"));
			if (file == null || !file.isFile()) {
				out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
			} else {
				// The type is guessed from the file name's extension, and an unknown extension
				// falls back to application/octet-stream.
				String type = URLConnection.guessContentTypeFromName(file.getName());
				out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
						+ "\r\nContent-Length: " + file.length() + "\r\nConnection: close\r\n\r\n").getBytes());
				InputStream in = new FileInputStream(file);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0)
					out.write(buffer, 0, n);
				in.close();
			}
			out.flush();
		} catch (Exception e) {
		} finally {
			// Closing in finally ends every exchange, which matches the Connection: close header
			// sent before.
			try {
				client.close();
			} catch (Exception e) {
			}
		}
	}
}
