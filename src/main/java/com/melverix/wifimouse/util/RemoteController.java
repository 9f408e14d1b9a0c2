/*
 * Turns gestures and key presses into text commands and writes them to the desktop connection's
 * output stream. Most commands each start a new SendThread, so their order on the wire is not
 * fixed. Drag, button press and release, and window-close go through the single WriteQueueThread,
 * so paired messages arrive in the order they were called. Until setOutput or refresh supplies a
 * stream, os is null and each send fails inside its thread. Failures are swallowed, and most
 * methods return true regardless.
 */
package com.melverix.wifimouse.util;

import android.app.Activity;

import com.melverix.wifimouse.globalapplication.rmapplication;

import java.io.OutputStream;

public class RemoteController {

	private OutputStream os;
	private Activity context;
	/**
	 * Selects the wire format: mode 1 sends one signed scroll amount and swaps ALT with WIN, while
	 * mode 0 sends one fixed wheel step per unit. Any other value sends an empty scroll command.
	 */
	private int mode=-1;
	private boolean invertScroll;
	
	private int progressSpeed =60;
	/**
	 * loadSettings replaces this with 1.5 times the saved "scroll" value, so the default 60
	 * becomes 90.
	 */
	private int scrollSpeed=60;
	
	public RemoteController(Activity context,int mode){
		this.context=context;
		this.mode=mode;
		loadSettings();
	}
	
	public int getMode(){
		return mode;
	}
	
	public void setOutput(OutputStream os){
		this.os=os;
	}
	
	/** Reloads the settings and takes the application's current connection. */
	public void refresh(){
		loadSettings();
		try{
			// If this throws, for example because there is no socket yet, the previous stream
			// stays in place.
			setOutput(((rmapplication)context.getApplication()).getSocket().getOutputStream());
		}
		catch (Exception e) {
		}
	}
	
	public boolean moveCursor(int x,int y){
		// A zero move sends nothing but still reports success.
		if(x==0&&y==0)
			return true;
		
		int absX=Math.abs(x);
		int absY=Math.abs(y);
		
		int max=Math.max(absX, absY);
		// Acceleration is piecewise, chosen by the larger axis. For x=15, y=-4 the larger axis is
		// 15, so x=round(16.5-1)=16 and y=round(-5.4)=-5, and the message becomes "mos  7m 16 -5".
		if(max<=10){
			x=Math.round(1.0f*x);
			y=Math.round(1.0f*y);
		}
		else if(max<=20){
			x=Math.round(1.1f*x-1);
			y=Math.round(1.1f*y-1);
		}
		else if(max<=30){
			x=Math.round(1.3f*x-5);
			y=Math.round(1.3f*y-5);
		}
		else{
			x=Math.round(1.5f*x-11);
			y=Math.round(1.5f*y-11);
		}
		
		//移动需要指明速度
		String params="m " + String.valueOf(x) + " " + String.valueOf(y);
		
		try{
			String text = "";
			// For one- and two-digit lengths the header stays six characters wide: two spaces
			// before a one-digit length, one space before a two-digit length.
			if (params.length() < 10) {
				text += "mos  ";
			} else if (params.length() >= 10) {
				text += "mos ";
			}
			text += params.length();
			text += params;
			
			SendThread thread=new SendThread(os,text);
			thread.start();
		}
		catch (Exception e) {
		}
		return true;
	}
	
	public boolean pressKey(String key){
		// In mode 1 the ALT and WIN names are exchanged before sending. releaseKey applies the
		// same swap, so a press and its release name the same key.
		if(key.equals("ALT")&&mode==1)
			key="WIN";
		else if(key.equals("WIN")&&mode==1)
			key="ALT";
		String params="[R] "+key+" d";
		
		try{
			String text = "";
			if (params.length() < 10) {
				text += "key  ";
			} else {
				// A payload of 100 or more characters would need a three-digit length, so the key
				// is not sent and false is returned.
				if(params.length()>=100)
					return false;
				text += "key ";
			}
			text += params.length();
			text += params;
			
			SendThread thread=new SendThread(os,text);
			
			thread.start();
		}
		catch (Exception e) {
		}
		return true;
	}
	
	public boolean sendSlideUpDown(boolean up){
		try{
			String text="slidedown"+"\n";
			if(up){
				text="slideup"+"\n";
			}
			SendThread thread=new SendThread(os,text);
			thread.start();
		}
		catch (Exception e) {
		}
		return true;
	}
	
	public boolean scrollHorizontal(boolean scrollLeft, int clicks){
		Boolean left=scrollLeft;
		if(invertScroll)
			left=!left;
		
		try{
			String cmd="",params="";
			//滚动格数越多加速越快
			if(clicks>4){
				// Counts above 4 are boosted in steps; for example, 10 clicks becomes 10*4-20=20.
				if(clicks<=8)
					clicks=clicks*2-4;
				else if(clicks<=12)
					clicks=clicks*4-20;
				else if(clicks<=16)
					clicks=clicks*6-44;
				else
					clicks=clicks*8-76;
			}
			if (mode==1) {
				if(left){
					// With the default scrollSpeed of 90, 20 clicks gives (90+50)*20/100=28, sent
					// as "mos  4h 28". The opposite direction sends the negated amount.
					params="h "+String.valueOf((scrollSpeed+50)*clicks/100);
				}
				else
					params="h "+String.valueOf(-(scrollSpeed+50)*clicks/100);
				
				if (params.length() < 10) {
					cmd += "mos  ";
				} else {
					// A payload of ten or more characters would widen the header, so the scroll is
					// dropped and false is returned.
					return false;
				}
				cmd += params.length();
				cmd += params;
			} else if (mode==0) {// mouseWheel mode
				// Mode 0 repeats a fixed wheel-step command once per computed unit and joins them
				// into a single write. A result of 0 sends an empty string.
				for(int i=1;i<=(scrollSpeed+50)*clicks/100;i++){
					if(left){
						cmd+="mos  3h 1";
					}
					else
						cmd+="mos  3h 0";
				}
			}
			SendThread thread = new SendThread(os, cmd);
			thread.start();
		} catch (Exception e) {

		}
		return true;
	}
	
	public void loadSettings(){
		// Both speeds are scaled by 1.5 and truncated to int; a saved value of 60 becomes 90.
		progressSpeed=(int)(ConfigStore.getInstance(context).getInt("progress", 60)*1.5);
		scrollSpeed=(int)(ConfigStore.getInstance(context).getInt("scroll", 60)*1.5);
		
		// When true, every vertical and horizontal scroll direction is flipped before it is
		// encoded.
		invertScroll=ConfigStore.getInstance(context).getBoolean("scrolldirection", false);
	}
	
	public boolean dragCursor(int xOffset, int yOffset){
		if(xOffset==0&&yOffset==0)
			return true;
		
		int absX=Math.abs(xOffset);
		int absY=Math.abs(yOffset);
		int max;
		// On a tie, the y axis is treated as the dominant one.
		if(absX>absY)
			max=absX;
		else
			max=absY;
		
		//主方向加速，另一方向按原比例缩放
		if(max<=5){
			// Small moves of at most 5 on both axes are simply doubled.
			xOffset=xOffset*2;
			yOffset=yOffset*2;
		}
		else if(max<=10){
			// The dominant axis is accelerated and the other is scaled by the same ratio with
			// integer division. For x=8, y=4: newX=8*3-5=19 and y=19*4/8=9, sent as "drag 19 9".
			if(absX>absY){
				int newX=xOffset*3-5;
				yOffset=newX*yOffset/xOffset;
				xOffset=newX;
			}
			else{
				int newY=yOffset*3-5;
				xOffset=newY*xOffset/yOffset;
				yOffset=newY;
			}
		}
		else if(max<=15){
			if(absX>absY){
				int newX=xOffset*4-15;
				yOffset=newX*yOffset/xOffset;
				xOffset=newX;
			}
			else{
				int newY=yOffset*4-15;
				xOffset=newY*xOffset/yOffset;
				yOffset=newY;
			}
		}
		else{
			if(absX>absY){
				int newX=xOffset*5-30;
				yOffset=newX*yOffset/xOffset;
				xOffset=newX;
			}
			else{
				int newY=yOffset*5-30;
				xOffset=newY*xOffset/yOffset;
				yOffset=newY;
			}
		}
		
		try{
			// Drag messages have no length header, only a newline, and their full character count
			// is passed as the write length.
			String text="drag "+xOffset+" "+yOffset+"\n";
			
			//与drag start、drag end经同一写线程，按序到达
			WriteQueueThread.getInstance().writeAsync(os,text,text.length());
		}
		catch (Exception e) {
		}
		
		return true;
	}
	
	public boolean releaseKey(String key){
		if(key.equals("ALT")&&mode==1)
			key="WIN";
		else if(key.equals("WIN")&&mode==1)
			key="ALT";
		String params="[R] "+key+" u";
		
		try{
			String text = "";
			if (params.length() < 10) {
				text += "key  ";
			} else {
				if(params.length()>=100)
					return false;
				text += "key ";
			}
			text += params.length();
			text += params;
			
			SendThread thread=new SendThread(os,text);
			thread.start();
		}
		catch (Exception e) {
		}
		return true;
	}
	
	public boolean sendSlideBeginEnd(boolean begin){
		try{
			String text="slide end\n";
			if(begin)
				text="slide begin\n";
			
			SendThread thread=new SendThread(os,text);
			thread.start();
		}
		catch (Exception e) {
		}
		return true;
	}
	
	public boolean scrollVertical(boolean scrollUp, int clicks){
		Boolean up=scrollUp;
		if(invertScroll)
			up=!up;
		
		try{
			String cmd="",params="";
			//滚动格数越多加速越快
			if(clicks>4){
				if(clicks<=8)
					clicks=clicks*2-4;
				else if(clicks<=12)
					clicks=clicks*4-20;
				else if(clicks<=16)
					clicks=clicks*6-44;
				else
					clicks=clicks*8-76;
			}
			
			if (mode==1) {
				if(up){
					params="w "+String.valueOf((scrollSpeed+50)*clicks/100);
				}
				else
					params="w "+String.valueOf(-(scrollSpeed+50)*clicks/100);
				
				if (params.length() < 10) {
					cmd += "mos  ";
				} else {
					return false;
				}
				cmd += params.length();
				cmd += params;
			}  
			else if (mode==0) {// mouseWheel mode
				for(int i=1;i<=(scrollSpeed+50)*clicks/100;i++){
					if(up){
						cmd+="mos  3w 1";
					}
					else
						cmd+="mos  3w 0";
				}
			}
			SendThread thread = new SendThread(os, cmd);
			thread.start();
		} catch (Exception e) {

		}
		return true;
	}
	
	public boolean clickRightButton(){
		try{
			//按下和抬起经同一写线程，按序到达
			String message="mos  5R r d";
			WriteQueueThread.getInstance().writeAsync(os,message,message.length());
			message="mos  5R r u";
			WriteQueueThread.getInstance().writeAsync(os,message,message.length());
		}
		catch (Exception e) {
		}
		return true;
	}
	
	//输入键盘键
	public boolean sendKey(String params){
		// Uses the same six-character key header as pressKey but sends the caller's payload
		// unchanged, without the ALT/WIN swap.
		try{
			String text = "";
			if (params.length() < 10) {
				text += "key  ";
			} else {
				if(params.length()>=100)
					return false;
				text += "key ";
			}
			text += params.length();
			text += params;
			
			SendThread thread=new SendThread(os,text);
			
			thread.start();
		}
		catch (Exception e) {
		}
		return true;
	}
	
	public boolean sendPageTurn(boolean upwards){
		try{
			String text="ppt pgdn\n";
			if(upwards)
				text="ppt pgup\n";
			
			SendThread thread=new SendThread(os,text);
			thread.start();
		}
		catch (Exception e) {
		}
		return true;
	}
	public boolean sendSlideHorizontal(boolean left,int times){
		// Starts one thread per repetition, so each command is a separate write. A times value of
		// 0 or less sends nothing.
		for(int i=0;i<times;i++){
			try{
				String text="slideright\n";
				if(!left)
					text="slideleft\n";
				
				SendThread thread=new SendThread(os,text);
				thread.start();
			}
			catch (Exception e) {
			}
		}
		return true;
	}
	
	//发送UTF-8文本
	public void sendUtf8(String text){
		try {
			// The text is encoded to UTF-8 and rebuilt as a String with the platform default
			// charset. SendThread then encodes it again with the default charset before writing.
			byte[] b= ("utf8 "+text+"\n").getBytes("UTf8");
			text=new String(b);
			SendThread thread=new SendThread(os,text);
			thread.start();
		}
		catch (Exception e) {
		}
	}
	
	public boolean clickMiddleButton(){
		boolean value=true;
		try{
			//按下和抬起经同一写线程，按序到达
			String message="mos  5R m d";
			WriteQueueThread.getInstance().writeAsync(os,message,message.length());
			message="mos  5R m u";
			WriteQueueThread.getInstance().writeAsync(os,message,message.length());
		}
		catch (Exception e) {
			// This is the only method whose return value changes when queueing fails.
			value=false;
		}
		return value;
	}
	
	public boolean sendPlayState(boolean continuePlay){
		try{
			String text="ppt stop\n";
			if(continuePlay)
				text="ppt play\n";
			
			SendThread thread=new SendThread(os,text);
			thread.start();
		}
		catch (Exception e) {
		}
		return true;
	}
	
	
	public void sendText(String text){
		try {
			byte[] b= (text+"\n").getBytes("UTf8");
			text=new String(b);
			SendThread thread=new SendThread(os,text);
			thread.start();
		}
		catch (Exception e) {
		}
	}
	
	public boolean clickButton(){
		
		try{
			// A click is a single command here, unlike the separate press and release messages
			// used for the right and middle buttons.
			SendThread thread=new SendThread(os,"mos  1c");
			thread.start();
		}
		catch (Exception e) {
		}
		return true;
	}
	
	public boolean pressLeftButton(){
		
		try{
			//与抬起经同一写线程，按序到达
			String message="mos  5R l d";
			// Nothing here releases the button; callers must follow this with releaseLeftButton.
			WriteQueueThread.getInstance().writeAsync(os,message,message.length());
		}
		catch (Exception e) {
		}
		return true;
	}
	
	public boolean releaseLeftButton(){
		try{
			//与按下经同一写线程，按序到达
			String message="mos  5R l u";
			WriteQueueThread.getInstance().writeAsync(os,message,message.length());
		}
		catch (Exception e) {
		}
		return true;
	}
	
	public boolean zoomOut(){
		try{
			SendThread thread=new SendThread(os,"zoomout\n");
			thread.start();
		}
		catch (Exception e) {
		}
		return true;
	}
	
	public boolean zoomIn(){
		try{
			SendThread thread=new SendThread(os,"zoomin\n");
			thread.start();
		}
		catch (Exception e) {
		}
		return true;
	}
	
	public boolean startDrag(){
		try{
			//通过单一写线程发送，不为每条消息新开线程
			String message="drag start\n";
			WriteQueueThread.getInstance().writeAsync(os,message,message.length());
		}
		catch (Exception e) {
		}
		return true;
	}
	
	public boolean endDrag(){
		try{
			//与drag start和拖动经同一写线程，按序到达
			String message="drag end\n";
			WriteQueueThread.getInstance().writeAsync(os,message,message.length());
		}
		catch (Exception e) {
		}
		return true;
	}
	
	public boolean closeWindow(){
		try{
			//通过单一写线程发送，不为每条消息新开线程
			String message="window close\n";
			WriteQueueThread.getInstance().writeAsync(os,message,message.length());


		}
		catch (Exception e) {
		}
		return true;
	}
	
}
