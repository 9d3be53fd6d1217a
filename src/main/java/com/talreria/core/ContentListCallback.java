/*
 * Hands a loaded category content list to the fragment, which fills its expandable list with the
 * groups and entries.
 */
package com.talreria.core;

import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;
import com.talreria.core.model.CategoryContentList;
import com.talreria.core.resources.XmlResourceLoadedCallback;

/**
 * Shows a loaded category content list in the fragment's list.
 */
class ContentListCallback implements XmlResourceLoadedCallback<CategoryContentList> {

	private final CursorLoaderListFragment fragment;

	ContentListCallback(CursorLoaderListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void xmlResourceLoaded(CategoryContentList resource) {
		// If the fragment left its activity while the list was loading, the result is dropped and
		// is never shown.
		if (fragment.getActivity() != null) {
			fragment.loadCategoryContentList(resource, fragment.getExpandableListView());
		}
	}
}
