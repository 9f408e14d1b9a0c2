/*
 * Callers set a box and a value, then test touch points with isThisKey.
 */
package com.melverix.wifimouse.util;

/**
 * A rectangular hit box on a keyboard picture or the game pad (x, y, width, height) and the key
 * name it sends.
 */
public class hotkeys {

	private int posx, posy, width, height;
	private String value = "";

	public void setPosition(int x, int y, int width, int height) {
		this.posx = x;
		this.posy = y;
		this.width = width;
		this.height = height;
	}

	public boolean isThisKey(int x, int y) {
		// The box is half-open on the right and bottom: with posx 10 and width 20, x from 10 to 29
		// hits and 30 does not.
		return x >= posx && x < posx + width && y >= posy && y < posy + height;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public int getposx() {
		return posx;
	}

	public int getposy() {
		return posy;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
