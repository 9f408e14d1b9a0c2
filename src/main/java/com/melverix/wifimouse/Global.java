/*
 * Process-wide singleton for shared connection state: the open socket, the connected server's
 * system and version strings, and a flag for whether the main screen is showing. The getters and
 * setters read and write these fields directly.
 */
package com.melverix.wifimouse;

import java.net.Socket;

/*
 * 全局状态
 */

public class Global {
	
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every caller
	 * sees the same object.
	 */
	private static Global instance = new Global();  
	private boolean isMainScreen = false;
	/**
	 * Stays null until setSocket is called, so callers of getSocket must handle a null socket.
	 */
	private Socket socket;
	private String serverSystem;
	private String serverVersion;
	
	private Global(){};  
	
	public static Global getInstance(){  
	    return instance;  
	}  
	
	
	
	public void setMainScreen(boolean b){
		isMainScreen = b;
	}
	
	public boolean getMainScreen(){
		return isMainScreen;
	}
	
	public Socket getSocket() {  
	    return socket;  
	}
	
	public void setSocket(Socket s) {
		socket = s;
	}
	
/*
 *  存储已连接的服务器信息
 */	
	public void setServerSystem(String s) {
		serverSystem = s;
	}
	
	public String getServerSystem() {
		return serverSystem;
	}
	
/*
 *  服务器版本号
 */	
	public void setServerVersion(String s) {
		serverVersion = s;
	}
	
	public String getServerVersion() {
		return serverVersion;
	}
}
