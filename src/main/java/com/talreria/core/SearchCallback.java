/*
 * Receives the search result list from the XML resource loader and hands it to
 * loadCategoryContentList, along with the list view chosen when the search started.
 */
package com.talreria.core;

import android.widget.ExpandableListView;

import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;
import com.talreria.core.model.CategoryContentList;
import com.talreria.core.resources.XmlResourceLoadedCallback;

/**
 * Shows the DFMP's search results in the list the search was started from.
 */
class SearchCallback implements XmlResourceLoadedCallback<CategoryContentList> {

	private final CursorLoaderListFragment fragment;
	private final ExpandableListView listView;

	SearchCallback(CursorLoaderListFragment fragment, ExpandableListView listView) {
		this.fragment = fragment;
		this.listView = listView;
	}

	@Override
	public void xmlResourceLoaded(CategoryContentList resource) {
		// Drops the result when the fragment is no longer attached to an activity.
		if (fragment.getActivity() != null) {
			fragment.loadCategoryContentList(resource, listView);
		}
	}
}
