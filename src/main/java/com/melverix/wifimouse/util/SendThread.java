/*
 * A one-shot thread that writes a string's default-charset bytes to the given stream, flushes, and
 * prints any failure.
 */
package com.melverix.wifimouse.util;

import java.io.OutputStream;

public class SendThread extends Thread {
	
	private OutputStream os;
	private String text;
	
	public SendThread(OutputStream os,String text){
		this.text=text;
		this.os=os;
	}
	
	public void run() {
		try {
			os.write(text.getBytes());
			os.flush();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
