/*
 * A plain serializable record of a bookmarked entry's id, title and summary, filled through
 * setters; BookmarkManager compares ids with equals, so the id must be set before a bookmark is
 * saved.
 */
package com.talreria.core.model;

import java.io.Serializable;

/**
 * An entry the user bookmarked, kept by the BookmarkManager.
 */
public class Bookmark implements Serializable {

	private static final long serialVersionUID = 7354094412826405127L;

	private String id;
	private String title;
	private String summary;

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

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
