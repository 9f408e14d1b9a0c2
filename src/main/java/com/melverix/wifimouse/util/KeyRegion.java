package com.melverix.wifimouse.util;

/**
 * A rectangular hit box on the game pad or a keyboard picture (x, y, width, height) and the key
 * name it sends.
 */
public class KeyRegion {

	private int x, y, width, height;
	private String key = "";

	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public boolean contains(int px, int py) {
		return px >= x && px < x + width && py >= y && py < y + height;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
