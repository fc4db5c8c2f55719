/*
 * A mutable holder for one list row. It has a getter and a setter per field and no logic, so every
 * field keeps exactly what was last set. type is a String, so callers compare it to text such as
 * "1", not to an int, and a row built without setType has a null type. The numeric fields default
 * to 0 when unset.
 */
package com.brivolio.mobilegamedata.pojo;

/**
 * One row of a floating list: an article, an image article (type "1") or a database entry.
 */
public class Strategy {
	/**
	 * Text, not a number: "1" and " 1" are different values, and setType accepts null.
	 */
	private String type;
	private String informationBankAction;
	private String id;
	private String con;
	private String appName;
	private String cateName;
	private String subTitle;
	private int commentCount;
	/**
	 * An int, unlike historyTime below. The two are separate fields, and neither is derived from
	 * the other here.
	 */
	private int time;
	/**
	 * The only long field in the row, stored and returned unchanged.
	 */
	private long historyTime;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getInformationBankAction() {
		return informationBankAction;
	}

	public void setInformationBankAction(String informationBankAction) {
		this.informationBankAction = informationBankAction;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCon() {
		return con;
	}

	public void setCon(String con) {
		this.con = con;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public long getHistoryTime() {
		return historyTime;
	}

	public void setHistoryTime(long historyTime) {
		this.historyTime = historyTime;
	}
}
