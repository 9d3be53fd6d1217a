/*
 * Puts a loaded background drawable onto a category's expandable list. The base class runs
 * onLoaded on the UI thread, and it drops the drawable if the fragment has left its activity.
 */
package com.talreria.core;

import android.graphics.drawable.Drawable;
import android.view.Display;
import android.widget.ExpandableListView;

import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;

/**
 * Sets the loaded background image of a category's list.
 */
class BackgroundCallback extends FragmentUiCallback<Drawable> {

	private final ExpandableListView listView;

	BackgroundCallback(CursorLoaderListFragment fragment, Display display, ExpandableListView listView) {
		super(fragment);
		this.listView = listView;
	}

	@SuppressWarnings("deprecation")
	@Override
	void onLoaded(Drawable drawable) {
		listView.setBackgroundDrawable(drawable);
	}
}
