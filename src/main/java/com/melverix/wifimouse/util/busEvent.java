/*
 * An immutable string payload whose text alone carries the message.
 */
package com.melverix.wifimouse.util;

/**
 * The message the older tabbed remote's fragments post to one another over EventBus.
 */
public class busEvent {

	private final String msg;

	public busEvent(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
