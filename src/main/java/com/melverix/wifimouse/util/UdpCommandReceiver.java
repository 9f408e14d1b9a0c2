/*
 * Listens on UDP port 2008 on a background thread and passes each well-formed text command, with
 * the sender's address, to a ReceiveListener. A packet must start with two marker bytes, then a
 * three-character decimal length, then that many UTF-8 bytes. Set the listener before
 * startReceiving. stopReceiving only raises a flag, so the loop ends within about one receive
 * timeout.
 */
package com.melverix.wifimouse.util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class UdpCommandReceiver {
	
	private ReceiveThread receiveThread;
	private ReceiveListener listener=null;
	
	public interface ReceiveListener{
		void onFailure();
		void onCommand(String remoteAddr,String text);
	}
	
	class ReceiveThread extends Thread {
		private volatile boolean stopped=false;

		public void requestStop(){
			stopped=true;
		}
		
		public void run() {
			
			DatagramSocket udp =null;
			DatagramPacket recPacket;
			try {
				udp = new DatagramSocket(null);
				byte[] buf = new byte[1024];
				udp.setReuseAddress(true);
				udp.bind(new InetSocketAddress(2008));
				recPacket = new DatagramPacket(buf, buf.length);
				// The one-second timeout makes receive throw regularly, which loops back to check
				// the stop flag.
				udp.setSoTimeout(1000);
			} 
			catch (Exception e) {
				e.printStackTrace();
				if(udp!=null)
					udp.close();
				// Setup failures, such as the port already being bound, are reported once through
				// onFailure, and then the thread ends.
				if(listener!=null)
					listener.onFailure();
				return;
			}
			
			while(true) {
				try{
					if(stopped)
						break;
					udp.receive(recPacket);
				}
				catch (Exception e) {
					continue;
				}
				
				byte[] buffer = new byte[recPacket.getData().length];
				System.arraycopy(recPacket.getData(), 0, buffer, 0,
						recPacket.getData().length);
				if (buffer.length <5) {
					continue;
				}
				
				//开头必须是BC
				if (buffer[0] != 66 || buffer[1] != 67) {
					continue;
				}
				int len = 0;
				// 接着紧跟一个3字节的10进制数，表示文本长度
				if (buffer[2] != 32) {
					int n0 = buffer[2] & 0xCF;// 0x31~0x39->0x1~0x9
					len += n0 * 100;
				}
				if (buffer[3] != 32) {
					int n1 = buffer[3] & 0xCF;
					len += n1 * 10;
				}
				if (buffer[4] != 32) {
					int n2 = buffer[4] & 0xCF;
					len += n2;
				}
				
				if (len > buffer.length - 5) {
					continue;
				}
				
				String text="";
				//如果该包带有文本数据
				if(len>0){
					byte[] bytes=new byte[len];
					//取出字节数组
					System.arraycopy(buffer, 5, bytes, 0, len);
					
					//解码字符串，用UTF-8编码
					try{
						text=new String(bytes,0,bytes.length , "UTF-8");
					}
					catch (Exception e) {
						
					}
				}
				String remote=recPacket.getAddress().getHostAddress();
				if(listener!=null && !stopped && text.length()>0){
					listener.onCommand(remote,text);
				}
				
				try{
					// Pauses 300 to 399 ms after each packet that passes the header checks,
					// including packets whose text is empty.
					Thread.sleep(300 + (int)(Math.random() * 100));
					
				}
				catch (Exception e) {
				}
				
			}
			if(udp!=null)
				udp.close();
		}
	}
	
	public void startReceiving(){
		receiveThread=new ReceiveThread();
		receiveThread.start();
	}
	
	public void setListener(ReceiveListener listener){
		this.listener=listener;
	}
	
	public void stopReceiving(){
		receiveThread.requestStop();
	}
	
	public void clearListener(){
		listener=null;
	}
	
}
