/*
 * Picks a briefcase view from the toolsActionParam extra. Three keys fill a two-line ListView from
 * a local manager; any other key looks up the briefcase item in the configuration and adds a list
 * fragment for its category. In the list case, entries keeps the objects the rows were built from,
 * in the same order, so a click position maps back to its object.
 */
package com.talreria.core;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;
import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.Bookmark;
import com.talreria.core.model.DownloadedFile;
import com.talreria.core.model.Notification;
import com.talreria.core.resources.BookmarkManager;
import com.talreria.core.resources.DownloadManager;
import com.talreria.core.resources.NotificationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the briefcase item whose key is the "toolsActionParam" extra: the saved bookmarks, the
 * kept documents, the stored notifications or, for an item with no local store (Notes,
 * Passkeys), the content of the item's category on the DFMP. A tapped entry opens as an entry
 * does; a tapped notification is marked read.
 */
public class ToolsFragmentActivity extends SherlockBaseAppActivity implements AdapterView.OnItemClickListener {

	private String toolsActionParam;
	/**
	 * Same order as the adapter's rows; each element's type tells onItemClick what kind of row was
	 * tapped.
	 */
	private List<?> entries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toolsActionParam = getIntent().getStringExtra("toolsActionParam");
		// The list branches later replace this layout with their ListView; the category branch
		// keeps it.
		setContentView(R.layout.fragment_retain_instance);
		ApplicationConfiguration applicationConfiguration = getApplicationConfiguration();
		// onCreate calls initUI itself only when a configuration is already available.
		if (applicationConfiguration != null) {
			initUI(applicationConfiguration);
		}
	}

	@Override
	public void initUI(ApplicationConfiguration applicationConfiguration) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if ("Bookmarks".equals(toolsActionParam)) {
			ArrayList<Bookmark> bookmarks = BookmarkManager.getInstance(this).getBookmarks();
			for (Bookmark bookmark : bookmarks) {
				rows.add(row(bookmark.getTitle(), bookmark.getSummary()));
			}
			entries = bookmarks;
		} else if ("Documents".equals(toolsActionParam)) {
			ArrayList<DownloadedFile> files = DownloadManager.getInstance(this).getDownloadedFiles();
			for (DownloadedFile df : files) {
				// Documents show the file name without its directory, with the MIME type as the
				// second line.
				rows.add(row(new File(df.getPath()).getName(), df.getMimeType()));
			}
			entries = files;
		} else if ("NotificationCenter".equals(toolsActionParam)) {
			ArrayList<Notification> notifications = NotificationManager.getInstance(this).getNotifications();
			for (Notification notification : notifications) {
				rows.add(row(notification.getTitle(), notification.getSummary()));
			}
			entries = notifications;
		} else {
			// Any other key must name a briefcase item, whose cid selects the category; entries
			// stays unset because no list is shown.
			showCategory(applicationConfiguration.getBriefcaseItems().get(toolsActionParam).getCid());
			return;
		}
		ListView listView = new ListView(this);
		listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[]{"title", "summary"}, new int[]{android.R.id.text1, android.R.id.text2}));
		listView.setOnItemClickListener(this);
		setContentView(listView);
	}

	/**
	 * Shows the category in a list fragment, unless the screen already holds one.
	 */
	private void showCategory(String cid) {
		// Skips the add when the container already holds a fragment, so a second initUI call, or a
		// recreated activity whose fragment was restored, does not stack two lists.
		if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
			CursorLoaderListFragment fragment = new CursorLoaderListFragment();
			Bundle arguments = new Bundle();
			arguments.putString("category", cid);
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
		}
	}

	/**
	 * Builds one SimpleAdapter row; the keys title and summary match the from array mapped to
	 * text1 and text2.
	 */
	private static Map<String, String> row(String title, String summary) {
		Map<String, String> row = new HashMap<String, String>();
		row.put("title", title);
		row.put("summary", summary);
		return row;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes entries directly because rows and entries were filled in the same
		// loop.
		Object entry = entries.get(position);
		if (entry instanceof Bookmark) {
			showEntry(false, ((Bookmark) entry).getId());
		} else if (entry instanceof DownloadedFile) {
			Utils.viewDownloadedFile(this, (DownloadedFile) entry);
		} else {
			// Anything else came from the notification list: it is marked read before its entry
			// opens.
			NotificationManager.getInstance(this).setRead((Notification) entry);
			showEntry(false, ((Notification) entry).getId());
		}
	}
}
