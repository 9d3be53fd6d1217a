/*
 * A serializable notification record filled through setters; NotificationManager stores these,
 * counts those whose read flag is false and sets the flag through setRead(true).
 */
package com.talreria.core.model;

import java.io.Serializable;

/**
 * A notification kept for the notification center.
 */
public class Notification implements Serializable {

	private static final long serialVersionUID = -2218757470437946263L;

	private String id;
	private String title;
	private String timestamp;
	private String summary;
	/**
	 * Starts false, so a newly saved notification counts as unread until
	 * NotificationManager.setRead is called on it.
	 */
	private boolean read;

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

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
