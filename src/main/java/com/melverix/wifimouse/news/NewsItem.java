/*
 * Plain holder for one news entry's title and link, plus a description that starts as an empty
 * string.
 */
package com.melverix.wifimouse.news;

public class NewsItem {

	private String title;
	private String link;
	private String description = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
