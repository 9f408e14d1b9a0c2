package com.melverix.wifimouse.globalapplication;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Application-wide holder for the current connection: socket, server and IP addresses, device name
 * and a connected flag. Every field starts null (connected starts false) until its setter is
 * called, and nothing here synchronizes access.
 */
public class rmapplication extends Application {


	private String ipAddress;
	private Socket socket;
	private String deviceName;
	private String serverAddress;

	private boolean connected = false;

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setSocket(Socket socket) {
		this.socket = socket;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String address) {
		this.serverAddress = address;
	}

	public Socket getSocket() {
		return socket;
	}

	public OutputStream getOutputStream() {
		try {
			return socket.getOutputStream();
		} catch (IOException e) {
			return null;
		}
	}

	public InputStream getInputStream() {
		try {
			return socket.getInputStream();
		} catch (IOException e) {
			return null;
		}
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("WiFi Mouse application ", "started");

	}

}
