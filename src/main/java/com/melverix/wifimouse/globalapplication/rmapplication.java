/*
 * Holds the state that screens share for the whole app process: the desktop connection details and
 * the DLNA selections handed from one screen to the next. Values go in through setters and come
 * back unchanged through getters. Only the two stream getters do any work: they ask the stored
 * socket for its streams and turn an IOException into null.
 */
package com.melverix.wifimouse.globalapplication;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.controller.MediaController;
import org.cybergarage.upnp.std.av.server.object.ContentNode;

/**
 * Application-wide holder for the current connection: socket, server address, the desktop's
 * system name, device name and a connected flag. Every field starts null (connected starts false)
 * until its setter is called, and nothing here synchronizes access.
 */
public class rmapplication extends Application {


	private String systemName;
	private Socket socket;
	private String deviceName;
	private String serverAddress;

	private boolean connected = false;

	// DLNA hand-over from the browse screens to the render screens.
	private Device mediaServer;
	private Device renderDevice;
	private List<ContentNode> contentNodes;
	private List<File> fileList;
	private int currentIndex;
	private boolean browseTop;

	/**
	 * Returns the library's process-wide default controller on each call; this class keeps no
	 * controller of its own.
	 */
	public MediaController getMediaController() {
		return MediaController.getDefault();
	}

	public Device getMediaServer() {
		return mediaServer;
	}

	public void setMediaServer(Device mediaServer) {
		this.mediaServer = mediaServer;
	}

	public Device getRenderDevice() {
		return renderDevice;
	}

	public void setRenderDevice(Device renderDevice) {
		this.renderDevice = renderDevice;
	}

	public List<ContentNode> getContentNodes() {
		return contentNodes;
	}

	public void setContentNodes(List<ContentNode> contentNodes) {
		this.contentNodes = contentNodes;
	}

	public List<File> getFileList() {
		return fileList;
	}

	public void setFileList(List<File> fileList) {
		this.fileList = fileList;
	}

	/**
	 * Position within the stored content or file list; nothing here checks it against either
	 * list's size, and it starts at 0.
	 */
	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public void setBrowseTop(boolean browseTop) {
		this.browseTop = browseTop;
	}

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

	/**
	 * setSocket must have stored a socket first, since the call goes straight to it. A null result
	 * means the socket could not supply its stream, for example because it was already closed.
	 */
	public OutputStream getOutputStream() {
		try {
			return socket.getOutputStream();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Same contract as getOutputStream: a socket must be set, and null stands for an IOException
	 * from the socket.
	 */
	public InputStream getInputStream() {
		try {
			return socket.getInputStream();
		} catch (IOException e) {
			return null;
		}
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public String getSystemName() {
		return systemName;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("WiFi Mouse application ", "started");

	}

}
