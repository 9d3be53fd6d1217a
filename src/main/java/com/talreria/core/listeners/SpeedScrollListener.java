package com.talreria.core.listeners;

import android.widget.AbsListView;

/**
 * Scroll listener of a category's list; the list's adapters are handed the same instance.
 */
public class SpeedScrollListener implements AbsListView.OnScrollListener {

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
