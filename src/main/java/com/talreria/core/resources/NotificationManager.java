/*
 * Stores received notifications in memory and in notifications.ser, newest at index 0, and
 * rewrites the whole list after each change. There is one shared instance, tied to
 * App.mAppContext, and every public method is synchronized, so counts, copies and writes each see
 * the list as a whole.
 */
package com.talreria.core.resources;

import android.content.Context;

import com.talreria.core.App;
import com.talreria.core.model.Notification;

import java.io.File;
import java.util.ArrayList;

/**
 * The notification center's store: the notifications the app received, newest first, kept
 * across restarts.
 */
public class NotificationManager {

	private static NotificationManager instance;

	private final Context context;
	private final ArrayList<Notification> notifications;

	@SuppressWarnings("unchecked")
	private NotificationManager(Context context) {
		this.context = context;
		ArrayList<Notification> stored = (ArrayList<Notification>) ResourceManager.readObject(getFile());
		notifications = (stored == null) ? new ArrayList<Notification>() : stored;
	}

	/**
	 * The instance of the running application (App.mAppContext).
	 */
	public static synchronized NotificationManager getInstance(Context context) {
		// The context argument is not used; the instance is rebuilt, and the file read again,
		// whenever App.mAppContext changes.
		if (instance == null || instance.context != App.mAppContext) {
			instance = new NotificationManager(App.mAppContext);
		}
		return instance;
	}

	public synchronized int getUnreadCount() {
		int count = 0;
		// Counts by a full scan, giving 0 for an empty store.
		for (Notification notification : notifications) {
			if (!notification.isRead()) {
				count++;
			}
		}
		return count;
	}

	public synchronized ArrayList<Notification> getNotifications() {
		return new ArrayList<Notification>(notifications);
	}

	/**
	 * Marks one of the stored notifications read and keeps the change.
	 */
	public synchronized void setRead(Notification notification) {
		// The change is kept only when the argument is an object held in the list, such as one
		// from getNotifications, whose copy shares its elements; an equal but separate object is
		// flagged but not written.
		notification.setRead(true);
		ResourceManager.writeObject(getFile(), notifications);
	}

	public synchronized void saveNotification(Notification notification) {
		// Inserting at index 0 keeps the newest first; notifications are not checked for duplicate
		// ids.
		notifications.add(0, notification);
		ResourceManager.writeObject(getFile(), notifications);
	}

	private File getFile() {
		return new File(context.getFilesDir(), "notifications.ser");
	}
}
