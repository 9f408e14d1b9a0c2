/*
 * Holds one app entry as plain properties that are filled by setters while the list is parsed and
 * read by getters when it is shown. Only the download flag is converted on the way in; every other
 * setter stores its value unchanged.
 */
package com.melverix.wifimouse;

/**
 * One recommended app from the apps list that ListPreApps fetches; ImageAdapter shows it.
 */
public class NetAppItem {

	private String packageName;
	private String iconurl;
	private String url;
	private int type;
	private String details;
	private String name;
	private boolean directdownload;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDirectdownload() {
		return directdownload;
	}

	// The list sends the flag as the string "true" or "false".
	public void setDirectdownload(String directdownload) {
		// Calling equals on the literal makes a null value give false instead of throwing, and any
		// other text, including "TRUE", also gives false.
		this.directdownload = "true".equals(directdownload);
	}
}
