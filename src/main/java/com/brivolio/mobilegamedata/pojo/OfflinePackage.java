/*
 * A plain mutable holder with one private field and one getter/setter pair per field, and no
 * checks. state can hold any int, not only the listed codes. A new object has state 0, which
 * matches none of those codes, and fSize 0, until the setters run.
 */
package com.brivolio.mobilegamedata.pojo;

/**
 * An offline data package as FileDownLoader stores it. State: 1 finished, 2 paused, 3 waiting,
 * 4 downloading, -1 unzip error, -2 network error.
 */
public class OfflinePackage {
	private String mgName;
	private String appName;
	private String url;
	private String imageUrl;
	private int state;
	/**
	 * The only long field. Its accessors are spelled getfSize and setfSize, and anything that maps
	 * properties by accessor name sees those exact names.
	 */
	private long fSize;
	/**
	 * Kept as text. Nothing here parses it or checks its format.
	 */
	private String completeDate;

	public String getMgName() {
		return mgName;
	}

	public void setMgName(String mgName) {
		this.mgName = mgName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getfSize() {
		return fSize;
	}

	public void setfSize(long fSize) {
		this.fSize = fSize;
	}

	public String getCompleteDate() {
		return completeDate;
	}

	public void setCompleteDate(String completeDate) {
		this.completeDate = completeDate;
	}
}
