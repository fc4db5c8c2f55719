/*
 * A flat bean that serves both kinds of hit. type says which fields matter, but nothing here
 * enforces that, so every field can be set whatever the type is. Fields never set stay null or 0.
 */
package com.brivolio.mobilegamedata.pojo;

/**
 * One search hit: an article (id, title, brief, comment count) or a database entry (name and
 * one of id, action or suitDetaileId).
 */
public class SearchResult {
	/**
	 * The two values for type. setType still accepts any other int, and a new object starts at 0,
	 * which equals TYPE_ARTICLE, until setType runs.
	 */
	public static final int TYPE_ARTICLE = 0;
	public static final int TYPE_DATABASE = 1;

	private int type;
	private String id;
	private String title;
	private String brief;
	/**
	 * Defaults to 0 for rows that never call setCommentCount, such as database hits.
	 */
	private int commentCount;
	private String action;
	/**
	 * The name stays as spelled in its accessors, getSuitDetaileId and setSuitDetaileId.
	 */
	private String suitDetaileId;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getSuitDetaileId() {
		return suitDetaileId;
	}

	public void setSuitDetaileId(String suitDetaileId) {
		this.suitDetaileId = suitDetaileId;
	}
}
