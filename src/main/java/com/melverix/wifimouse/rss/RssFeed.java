package com.melverix.wifimouse.rss;

import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class RssFeed {
	
	 // RSS feed url
	 private String url;

	 // Constructor
	 public RssFeed(String urlToRssFeed) {
		 // Stored only; nothing is fetched until parseItems is called.
		 url = urlToRssFeed;
	 }

	 // Parse
	 public List<RssItem> parseItems() throws Exception {
		 // Create RSS parser
		 SAXParserFactory saxPF = SAXParserFactory.newInstance();
		 SAXParser saxP = saxPF.newSAXParser();

		 // Keep external entities in the feed from being resolved
		 try {
			 XMLReader xmlR = saxP.getXMLReader();
			 xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
			 xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		 } catch (SAXException e) {
			 // the parser does not support these features
		 }

		 // Create handler to handle XML Tags ( extends DefaultHandler )
		 RssHandler handler = new RssHandler();
		 // The parser loads the URL itself; a feed with no item elements gives an empty list.
		 saxP.parse(url, handler);
		 return handler.getItems();
	 }
}
