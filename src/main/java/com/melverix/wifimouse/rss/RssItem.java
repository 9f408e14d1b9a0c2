/*
 * Holds the title, link, description, publication date and image link of one feed entry as plain
 * strings. RssHandler sets them while parsing, and the getters read them back. A field stays null
 * when its tag was missing from the entry.
 */
package com.melverix.wifimouse.rss;

public class RssItem {

	 // Package level members
	 String title;
	 String link;
	 String description;
	 String pubDate;
	 String imageUrl;

	 public String getPubDate() {
		 return pubDate;
	 }
	 
	 public void setPubDate(String pubDate) {
		 this.pubDate = pubDate;
	 }

	 public String getDescription() {
		 return description;
	 }
	 
	 public void setImageUrl(String imgUrl){
		 this.imageUrl = imgUrl;
	 }
	 
	 public String getImageUrl() {
		 return imageUrl;
	 }
	
	 public void setLink(String link) {
		 this.link = link;
	 }

	 public String getTitle() {
		 return title;
	 }

	 public void setDescription(String description) {
		 this.description = description;
	 }

	 public String getLink() {
		 return link;
	 }

	 public void setTitle(String title) {
		 this.title = title;
	 }
}
