/*
 * Reloads the fragment's own category through initContent(categoryKey, false) when the search view
 * closes.
 */
package com.talreria.core;

import android.widget.SearchView;

import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;

/**
 * Closing the search view shows the fragment's category again.
 */
class SearchCloseListener implements SearchView.OnCloseListener {

	private final CursorLoaderListFragment fragment;

	SearchCloseListener(CursorLoaderListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onClose() {
		fragment.initContent(fragment.categoryKey, false);
		// False leaves the search view to do its default close handling.
		return false;
	}
}
