/*
 * Extends the shared application object: setSystemName also derives systemType, and onCreate
 * publishes instance.
 */
package com.melverix.wifimousefree.globalapplication;

import com.melverix.wifimouse.util.SendThread;

/**
 * The connection holder of the newer screens: the older one, plus the server's system as a number
 * (0 Windows, 1 Mac, 2 Linux) and raw writes to the connected desktop.
 */
public class rmapplication extends com.melverix.wifimouse.globalapplication.rmapplication {

	public byte systemType;

	/** For the helpers that are given no context (CommandThread). */
	public static rmapplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public void setSystemName(String systemName) {
		super.setSystemName(systemName);
		// Anything other than mac or linux, including windows or null, maps to 0.
		systemType = (byte) ("mac".equals(systemName) ? 1 : "linux".equals(systemName) ? 2 : 0);
	}

	public void sendBytes(byte[] bytes) {
		try {
			// Each call starts its own SendThread on the socket's output. A failure to get the
			// stream is dropped and nothing is sent.
			new SendThread(getSocket().getOutputStream(), new String(bytes)).start();
		} catch (Exception e) {
		}
	}
}
