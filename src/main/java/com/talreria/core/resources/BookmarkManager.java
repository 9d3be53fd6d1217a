/*
 * Keeps the user's bookmarks in memory and in bookmarks.ser under the app's files folder. The list
 * is read once when the instance is built and rewritten whole after each save. All access goes
 * through synchronized methods of one shared instance, tied to App.mAppContext.
 */
package com.talreria.core.resources;

import android.content.Context;

import com.talreria.core.App;
import com.talreria.core.model.Bookmark;

import java.io.File;
import java.util.ArrayList;

/**
 * The entries the user bookmarked, kept across restarts.
 */
public class BookmarkManager {

	private static BookmarkManager instance;

	private final Context context;
	private final ArrayList<Bookmark> bookmarks;

	@SuppressWarnings("unchecked")
	private BookmarkManager(Context context) {
		this.context = context;
		// readObject gives null when the file is missing or unreadable, so a first start or an
		// unreadable file begins with an empty list.
		ArrayList<Bookmark> stored = (ArrayList<Bookmark>) ResourceManager.readObject(getFile());
		bookmarks = (stored == null) ? new ArrayList<Bookmark>() : stored;
	}

	/**
	 * The instance of the running application (App.mAppContext).
	 */
	public static synchronized BookmarkManager getInstance(Context context) {
		// The context argument is not used; a new instance, which reads the file again, is built
		// whenever App.mAppContext is no longer the context the current instance holds.
		if (instance == null || instance.context != App.mAppContext) {
			instance = new BookmarkManager(App.mAppContext);
		}
		return instance;
	}

	public synchronized boolean isBookmarked(String id) {
		for (Bookmark bookmark : bookmarks) {
			// Every stored bookmark needs a non-null id for this comparison.
			if (bookmark.getId().equals(id)) {
				return true;
			}
		}
		return false;
	}

	public synchronized ArrayList<Bookmark> getBookmarks() {
		// Returns a copy, so callers can iterate while saves go on.
		return new ArrayList<Bookmark>(bookmarks);
	}

	public synchronized void saveBookmark(Bookmark bookmark) {
		// Adds without looking for an existing bookmark with the same id, so saving twice stores
		// two entries.
		bookmarks.add(bookmark);
		ResourceManager.writeObject(getFile(), bookmarks);
	}

	private File getFile() {
		return new File(context.getFilesDir(), "bookmarks.ser");
	}
}
