/*
 * Downloads files over HTTP into files/downloads and records each one, keyed by URL, in a map
 * serialized to downloads.ser. downloadAndSave streams the body on a new thread and reports to the
 * listeners, then adds the record and rewrites the map. The getters return only records whose file
 * still exists on disk. isUpdatedVersionExists compares the server's Last-Modified time with the
 * recorded one. A single shared instance, tied to App.mAppContext, guards the map with its
 * monitor.
 */
package com.talreria.core.resources;

import android.content.Context;

import com.talreria.core.App;import android.util.Log;

import com.talreria.core.model.DownloadedFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads files (documents, audio, video) from the DFMP and keeps them on the device, with
 * the server's Last-Modified time of each kept copy.
 */
public class DownloadManager {

	private static final String TAG = "DownloadManager";

	/**
	 * All callbacks run on the download thread, not the UI thread.
	 */
	public interface DownloadListener {
		void onDownloadStarted(String url);

		void onDownloadFinished(DownloadedFile df);

		void onDownloadProgress(DownloadedFile df, long contentLength, long totalDownloaded);
	}

	private static DownloadManager instance;

	private final Context context;
	private final HashMap<String, DownloadedFile> files;
	/**
	 * Copy-on-write lets listeners be added or removed from any thread while a download thread
	 * iterates over them.
	 */
	private final CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();

	@SuppressWarnings("unchecked")
	private DownloadManager(Context context) {
		this.context = context;
		// readObject gives null for a missing or unreadable file, which starts an empty map.
		HashMap<String, DownloadedFile> stored = (HashMap<String, DownloadedFile>) ResourceManager.readObject(getFile());
		files = (stored == null) ? new HashMap<String, DownloadedFile>() : stored;
	}

	/**
	 * The instance of the running application (App.mAppContext).
	 */
	public static synchronized DownloadManager getInstance(Context context) {
		// The context argument is not used; the instance is rebuilt, and downloads.ser read again,
		// whenever App.mAppContext changes.
		if (instance == null || instance.context != App.mAppContext) {
			instance = new DownloadManager(App.mAppContext);
		}
		return instance;
	}

	/**
	 * @return the kept copy of the URL's file, or null when there is none
	 */
	public synchronized DownloadedFile getDownloadedFile(String url) {
		DownloadedFile df = files.get(url);
		// A record whose file was deleted outside removeFile is reported as absent but stays in
		// the map.
		return (df != null && new File(df.getPath()).exists()) ? df : null;
	}

	/**
	 * @return the kept copies of all downloaded files
	 */
	public synchronized ArrayList<DownloadedFile> getDownloadedFiles() {
		ArrayList<DownloadedFile> kept = new ArrayList<DownloadedFile>();
		for (DownloadedFile df : files.values()) {
			if (new File(df.getPath()).exists()) {
				kept.add(df);
			}
		}
		return kept;
	}

	/**
	 * Asks the server whether its file is newer than the kept copy.
	 */
	public boolean isUpdatedVersionExists(DownloadedFile df) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(df.getUrl()).openConnection();
			connection.setRequestMethod("HEAD");
			try {
				// getLastModified gives 0 when the server sends no Last-Modified header, so such a
				// server never reports a newer version; any failure also gives false.
				return connection.getLastModified() > df.getLastModified();
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.e(TAG, "isUpdatedVersionExists", e);
			return false;
		}
	}

	public synchronized void removeFile(DownloadedFile df) {
		// The delete result is not checked; the record is dropped and the map rewritten either
		// way.
		new File(df.getPath()).delete();
		files.remove(df.getUrl());
		ResourceManager.writeObject(getFile(), files);
	}

	public void addDownloadListener(DownloadListener listener) {
		listeners.add(listener);
	}

	public void removeDownloadListener(DownloadListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Downloads the URL's file on a worker thread and tells the listeners.
	 */
	public void downloadAndSave(final String url) {
		new Thread() {
			@Override
			public void run() {
				try {
					for (DownloadListener listener : listeners) {
						listener.onDownloadStarted(url);
					}
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					// Keeps the MIME type before any parameters, e.g. "text/html; charset=UTF-8"
					// gives "text/html"; with no content type, String.valueOf yields the text
					// "null".
					String mimeType = String.valueOf(connection.getContentType()).split(";")[0];
					File dir = new File(context.getFilesDir(), "downloads");
					dir.mkdirs();
					// The name joins the hex hash of the whole URL and the file name of its path,
					// e.g. .../docs/a.pdf gives <hash>-a.pdf, so equal names from different URLs
					// rarely share a file; an existing file of that name is overwritten.
					File file = new File(dir, Integer.toHexString(url.hashCode()) + "-" + new File(new URL(url).getPath()).getName());
					// Last-Modified comes from the response headers before the body is read; it is
					// 0 when the server sends none.
					DownloadedFile df = new DownloadedFile(url, file.getPath(), mimeType, connection.getLastModified());
					long total = 0;
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						// Loops until read returns -1 at the end of the stream.
						for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
							out.write(buffer, 0, n);
							total += n;
							for (DownloadListener listener : listeners) {
								// getContentLength is -1 when the server sends no Content-Length,
								// so listeners must allow for an unknown total.
								listener.onDownloadProgress(df, connection.getContentLength(), total);
							}
						}
					} finally {
						out.close();
						in.close();
						connection.disconnect();
					}
					// Runs on the worker thread, so the map is changed under the same monitor the
					// synchronized methods use.
					synchronized (DownloadManager.this) {
						files.put(url, df);
						ResourceManager.writeObject(getFile(), files);
					}
					// Listeners hear of the finish only after the record is saved; on any
					// exception the error is only logged, so a listener told of the start may hear
					// nothing more.
					for (DownloadListener listener : listeners) {
						listener.onDownloadFinished(df);
					}
				} catch (Exception e) {
					Log.e(TAG, "downloadAndSave " + url, e);
				}
			}
		}.start();
	}

	private File getFile() {
		return new File(context.getFilesDir(), "downloads.ser");
	}
}
