package com.melverix.wifimouse.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.melverix.wifimouse.globalapplication.rmapplication;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.greenrobot.eventbus.EventBus;

/**
 * onBind returns null, so the service can only be started, not bound.
 */
public class checkService extends Service {

	private PingThread pingThread = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		pingThread = new PingThread();
		pingThread.host = ((rmapplication) getApplication()).getServerAddress();
		pingThread.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		pingThread.stopped = true;
	}

	/**
	 * Connects to host on port 1978 (6 s connect timeout, 5 s read timeout), then sends "ping"
	 * every 1.5 s. A write error, a read error or timeout, or a reply not starting with "echo"
	 * ends the loop and posts "disconnect".
	 */
	private class PingThread extends Thread {

		private String host;
		private Socket socket;

		private boolean stopped;
		private boolean firstRun = true;

		public void run() {
			// The tabbed remote starts this service before a desktop is chosen: wait for one.
			while (host == null && !stopped) {
				try {
					Thread.sleep(500);
				} catch (Exception e) {
				}
				host = ((rmapplication) getApplication()).getServerAddress();
			}
			try {
				InetSocketAddress sockaddr = new InetSocketAddress(host, 1978);
				socket = new Socket();
				try {
					socket.connect(sockaddr, 6000);
				} catch (SocketTimeoutException exp) {
					socket.close();
					return;
				}
				socket.setKeepAlive(true);
				socket.setTcpNoDelay(true);
				socket.setSoTimeout(5000);
			} catch (Exception e) {
				// Any other connect failure ends the thread silently.
				return;
			}
			try {
				InputStream iStream = socket.getInputStream();
				// On the first run it reads and discards up to 128 bytes twice, 2 s apart, before
				// pinging starts.
				if (firstRun) {
					firstRun = false;
					byte[] b = new byte[128];
					iStream.read(b);
					Thread.sleep(2000);
					iStream.read(b);
				}
			} catch (Exception e) {
			}
			while (true) {
				try {
					OutputStream out = socket.getOutputStream();
					byte[] data = "ping\n".getBytes();
					out.write(data);
					out.flush();
				} catch (Exception e) {
					e.printStackTrace();
					stopped = true;
					break;
				}
				try {
					InputStream iStream = socket.getInputStream();
					byte[] b = new byte[12];
					iStream.read(b);
					String reply = new String(b);

					if (!reply.startsWith("echo")) {
						stopped = true;
						break;
					}
				} catch (Exception e) {
					stopped = true;
					break;
				}

				try {
					Thread.sleep(1500);
				} catch (Exception e) {
				}

				if (stopped)
					return;
			}
			// Only a failed ping gets here: the connection is lost.
			try {
				socket.close();
			} catch (Exception e) {
			}
			EventBus.getDefault().post(new busEvent("disconnect"));
			Log.i("checkService", "Stopped");
		}
	}

}
