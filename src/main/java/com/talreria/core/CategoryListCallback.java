/*
 * Once a category's content list has loaded, starts the fragment's multi-view screen for the
 * category key kept at construction.
 */
package com.talreria.core;

import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;
import com.talreria.core.model.CategoryContentList;
import com.talreria.core.resources.XmlResourceLoadedCallback;

/**
 * A multi-view category (ListMultiView) that the DFMP has is shown in its own HTML screen.
 */
class CategoryListCallback implements XmlResourceLoadedCallback<CategoryContentList> {

	private final CursorLoaderListFragment fragment;
	private final String categoryKey;

	CategoryListCallback(CursorLoaderListFragment fragment, String categoryKey, boolean isSubGroup) {
		this.fragment = fragment;
		this.categoryKey = categoryKey;
	}

	@Override
	public void xmlResourceLoaded(CategoryContentList resource) {
		// A fragment that left its activity during the load can't start a screen, so nothing
		// happens then.
		if (fragment.getActivity() != null) {
			fragment.startActivity(fragment.getShowMultiViewIntent(null, categoryKey));
		}
	}
}
