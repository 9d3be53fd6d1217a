package com.talreria.core.resources;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talreria.core.BaseAppHelper;
import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.CategoryContent;
import com.talreria.core.model.CategoryContentList;
import com.talreria.core.model.ContentHeader;
import com.talreria.core.model.ContentItem;
import com.talreria.core.model.TransferrableObjectFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads the DFMP's resources (category content lists, content items, search results) and keeps
 * the category lists the app saves. Each load runs on its own thread; the callback is called on
 * that thread, and is not called when the load fails.
 */
public class ResourceManager {

	private static final String TAG = "ResourceManager";

	private final Context context;

	public ResourceManager(Context context) {
		this.context = context;
	}

	/**
	 * Unless forceLoad is set, the entries viewed in the list saved with saveCategoryContentList
	 * stay viewed in the DFMP's list.
	 */
	public void getCategoryContentList(ApplicationConfiguration applicationConfiguration, String sessionId, String key, boolean forceLoad,
			Handler handler, final XmlResourceLoadedCallback<CategoryContentList> callback) {
		final CategoryContentList saved = forceLoad ? null : (CategoryContentList) readObject(savedListFile(key));
		load("category/" + encode(key) + "?sid=" + encode(sessionId), CategoryContentList.FACTORY,
				new XmlResourceLoadedCallback<CategoryContentList>() {
					@Override
					public void xmlResourceLoaded(CategoryContentList resource) {
						if (saved != null) {
							HashSet<String> viewed = new HashSet<String>();
							for (CategoryContent group : saved.getCategoryContent()) {
								for (ContentHeader header : group.getHeaders()) {
									if (header.isViewed()) {
										viewed.add(header.getCid());
									}
								}
							}
							for (CategoryContent group : resource.getCategoryContent()) {
								for (ContentHeader header : group.getHeaders()) {
									header.setViewed(header.isViewed() || viewed.contains(header.getCid()));
								}
							}
						}
						callback.xmlResourceLoaded(resource);
					}
				});
	}

	public void loadCategoryContentList(ApplicationConfiguration applicationConfiguration, String sessionId, String key, boolean forceLoad,
			Handler handler, XmlResourceLoadedCallback<CategoryContentList> callback) {
		getCategoryContentList(applicationConfiguration, sessionId, key, forceLoad, handler, callback);
	}

	public void search(String sessionId, String query, XmlResourceLoadedCallback<CategoryContentList> callback) {
		load("search?q=" + encode(query) + "&sid=" + encode(sessionId), CategoryContentList.FACTORY, callback);
	}

	/**
	 * Keeps a copy of each http:// resource that the item's detail names, before the item is
	 * handed on: pages show the detail with "http://" turned into the app's files/http/ folder.
	 */
	public void getContentItem(String sessionId, String cid, final XmlResourceLoadedCallback<ContentItem> callback) {
		load("content/" + encode(cid) + "?sid=" + encode(sessionId), ContentItem.FACTORY, new XmlResourceLoadedCallback<ContentItem>() {
			@Override
			public void xmlResourceLoaded(ContentItem item) {
				keepCopies(item.getContentDetail());
				callback.xmlResourceLoaded(item);
			}
		});
	}

	/**
	 * Downloads each http:// URL of the text (it ends at a quote, space or '>') into
	 * &lt;filesDir&gt;/http/&lt;the URL without "http://"&gt;, unless that copy is kept already.
	 */
	private void keepCopies(String detail) {
		Matcher urls = Pattern.compile("http://[^\"' >]+").matcher(String.valueOf(detail));
		while (urls.find()) {
			File copy = new File(context.getFilesDir(), "http/" + urls.group().substring("http://".length()));
			if (copy.exists()) {
				continue;
			}
			try {
				InputStream in = new URL(urls.group()).openStream();
				try {
					copy.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(copy);
					try {
						byte[] buffer = new byte[8192];
						for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
							out.write(buffer, 0, n);
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "keepCopies " + urls.group(), e);
			}
		}
	}

	public void saveCategoryContentList(String key, CategoryContentList categoryContentList) {
		writeObject(savedListFile(key), categoryContentList);
	}

	/**
	 * Requests the URL and drops the answer.
	 */
	public void pingCallbackUrl(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			Log.i(TAG, "ping " + url + " " + connection.getResponseCode());
		} finally {
			connection.disconnect();
		}
	}

	private <T> void load(final String path, final TransferrableObjectFactory<T> factory, final XmlResourceLoadedCallback<T> callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					callback.xmlResourceLoaded(factory.createObject(fetch(path)));
				} catch (Exception e) {
					Log.e(TAG, path, e);
				}
			}
		}.start();
	}

	/**
	 * Reads a DFMP document synchronously.
	 *
	 * @param path the document's path below the server address, with its query
	 */
	public HashMap<String, ?> fetch(String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(BaseAppHelper.getInstance(context).getServiceUrl() + path).openConnection();
		try {
			InputStream in = connection.getInputStream();
			return PlistParser.parse(in);
		} finally {
			connection.disconnect();
		}
	}

	public static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private File savedListFile(String key) {
		return new File(context.getFilesDir(), "category_" + encode(key) + ".ser");
	}

	/**
	 * Reads an object kept with writeObject; null when there is none.
	 */
	static Object readObject(File file) {
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "readObject " + file, e);
			return null;
		}
	}

	static void writeObject(File file, Serializable object) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(object);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "writeObject " + file, e);
		}
	}
}
