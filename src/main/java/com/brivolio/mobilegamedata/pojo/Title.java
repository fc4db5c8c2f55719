package com.brivolio.mobilegamedata.pojo;

/**
 * The head of one section of the floating panel: title, subtitle and image URL.
 */
public class Title {
	private String title;
	private String subTitle;
	private String img;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
