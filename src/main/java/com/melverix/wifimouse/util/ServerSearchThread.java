/*
 * Broadcasts a fixed UDP search message to port 2007 about once a second, with a new socket each
 * round, until requestStop sets the flag checked at the loop's top.
 */
package com.melverix.wifimouse.util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class ServerSearchThread extends Thread {
	
	private boolean stopped=false;
	
	public void requestStop(){
		stopped=true;
	}
	
	public void run() {
		
		byte[] buf=new byte[128];
		
		while(true){
			if(stopped)
				break;
			
			DatagramSocket udp = null;
			try{
				udp = new DatagramSocket();
				udp.setBroadcast(true);
			
				// The destination comes from the discovery.address system property and defaults to
				// the limited broadcast address.
				DatagramPacket packet = new DatagramPacket(buf, buf.length, InetAddress.getByName(System.getProperty("discovery.address", "255.255.255.255")), 2007);  
				// setData replaces the 128-byte buffer, so only the message bytes are sent.
				packet.setData("mouse server search".getBytes());
				udp.send(packet);
				
				Thread.sleep(1000);
			}
			catch(Exception er){
			}
			if(udp!=null)
				udp.close();
		}
	}
}
