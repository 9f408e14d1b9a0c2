/*
 * Collects RSS items as SAX callbacks arrive. startElement opens a new RssItem at each item tag
 * and raises a flag for title, link, description or pubDate. characters appends text while a flag
 * is raised inside an item, and endElement copies the gathered text into the item and lowers the
 * flag. Each item is added to the list only when its closing tag arrives, so getItems is complete
 * only after parsing ends.
 */
package com.melverix.wifimouse.rss;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RssHandler extends DefaultHandler {

	 // List of items parsed
	 private List<RssItem> items;
	
	 // Holds the item currently being parsed
	 private RssItem currentItem;
	
	 // Boolean flag
	 private boolean inTitle = false;
	 private boolean inLink = false;
	 private boolean inDescription = false;
	 private boolean inPubDate = false;
	 
	 // Holds text parsed from xml
	 private StringBuilder text;

	 public RssHandler() {
		 items = new ArrayList<RssItem>();
	 }

	 // Accessor
	 public List<RssItem> getItems() {
		 return items;
	 }

	 //===========================================================
	 // SAX Parsing Events
	 //===========================================================
	 @Override
	 public void characters(char[] ch, int start, int length) throws SAXException {
		
		 // Text outside an item, such as the channel's own title, is dropped because currentItem
		 // is null there.
		 if (currentItem != null) {
			 if (inTitle) {
				 text.append(ch, start, length);
			 } else if (inLink) {
				 text.append(ch, start, length);
			 } else if (inDescription) {
				 text.append(ch, start, length);
			 } else if (inPubDate) {
				 text.append(ch, start, length);
			 }
		 }
	 }

	 @Override
	 public void endElement(String namespaceUri, String localName, String qName) throws SAXException {
		 if (currentItem != null) {
			 // The text is stored under whichever flag is raised, checked in the order title,
			 // link, description, pubDate, before the tag name is examined. For example, a closing
			 // title tag stores the text as the title and only then lowers inTitle.
			 if (inTitle) {
				 currentItem.setTitle(text.toString());
			 } else if (inLink) {
				 currentItem.setLink(text.toString());
			 } else if (inDescription) {
				 currentItem.setDescription(text.toString());
			 } else if (inPubDate) {
				 currentItem.setPubDate(text.toString());
			 }
		 }
		 
		 // The item is added and currentItem is reset, so later text is ignored until the next
		 // item opens.
		 if (qName.equals("item")) {
			 items.add(currentItem);
			 currentItem = null;
		 } else if (qName.equals("title")) {
			 inTitle = false;
		 } else if (qName.equals("link")) {
			 inLink = false;
		 } else if (qName.equals("description")) {
			 inDescription = false;
		 } else if (qName.equals("pubDate")) {
			 inPubDate = false;
		 }
	 }

	 @Override
	 public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
		
		 	Log.i("startElement","qName=" + qName);
		 	// Each of these tags starts a fresh StringBuilder, so text from an earlier element
		 	// never carries over into the next one.
		 	if(qName.equals("item")) {
			 		currentItem = new RssItem();
			 		text = new StringBuilder();
		 	} else if (qName.equals("title")) {
			 		inTitle = true;
			 		text = new StringBuilder();
		 	} else if (qName.equals("link")) {
			 		inLink = true;
			 		text = new StringBuilder();
		 	} else if (qName.equals("description")) {
			 		inDescription = true;
			 		text = new StringBuilder();
		 	} else if (qName.equals("pubDate")) {
			 		inPubDate = true;
			 		text = new StringBuilder();
		 	} else if (qName.equals("media:thumbnail") || qName.equals("image")) {
		 			// The image link comes from the url attribute, not from element text.
		 			if(attr.getValue("url")!=null){
		 				currentItem.setImageUrl(attr.getValue("url"));
		 			}
		 	}
		 	Log.i("startElement end","qName=" + qName);
	 }
}
