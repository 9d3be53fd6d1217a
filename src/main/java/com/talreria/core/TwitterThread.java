/*
 * Worker thread that walks every group and header of the fragment's adapter list. For each
 * TwitterFeed header it downloads a plist from the external reference and copies the first tweet's
 * User and Message onto the header. A failing feed is logged and skipped, so the other feeds still
 * load. At the end an empty message to the update handler has the list redrawn.
 */
package com.talreria.core;

import android.util.Log;

import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;
import com.talreria.core.model.CategoryContent;
import com.talreria.core.model.CategoryContentList;
import com.talreria.core.model.ContentHeader;
import com.talreria.core.resources.PlistParser;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Fetches the latest tweet of each Twitter feed entry in the fragment's list (the feed's URL is
 * the entry's external reference) and has the list redrawn.
 */
class TwitterThread extends Thread {

	private final CursorLoaderListFragment fragment;

	TwitterThread(CursorLoaderListFragment fragment) {
		this.fragment = fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		CategoryContentList list = fragment.mCategoriesContentListAdapter.getCategoryContentList();
		for (CategoryContent group : list.getCategoryContent()) {
			for (ContentHeader header : group.getHeaders()) {
				if (!"TwitterFeed".equals(header.getContentType())) {
					continue;
				}
				try {
					InputStream in = new URL(header.getExternalReference()).openStream();
					List<Map<String, ?>> tweets;
					try {
						tweets = (List<Map<String, ?>>) PlistParser.parse(in).get("Tweets");
					} finally {
						// Closes the stream even when parsing throws.
						in.close();
					}
					// A missing or empty Tweets list leaves the header's tweet fields unchanged.
					if (tweets != null && !tweets.isEmpty()) {
						header.setFirstTweetUser((String) tweets.get(0).get("User"));
						header.setFirstTweetMessage((String) tweets.get(0).get("Message"));
					}
				} catch (Exception e) {
					Log.e("TwitterThread", header.getExternalReference(), e);
				}
			}
		}
		fragment.mUpdateHandler.sendEmptyMessage(0);
	}
}
