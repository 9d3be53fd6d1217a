package com.talreria.core;

import android.support.v4.widget.SearchViewCompat;
import android.util.Log;

import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;

/**
 * A submitted query shows the DFMP's search results in the fragment's list; an empty one
 * leaves the category shown.
 */
class SearchQueryListener extends SearchViewCompat.OnQueryTextListenerCompat {

	private final CursorLoaderListFragment fragment;

	SearchQueryListener(CursorLoaderListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		if (Utils.isEmpty(query.trim())) {
			return false;
		}
		try {
			fragment.initSearchContent(query, fragment.getActivity());
		} catch (Exception e) {
			Log.e("SearchQueryListener", "initSearchContent", e);
		}
		return true;
	}
}
