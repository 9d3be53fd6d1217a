/*
 * Binds one action bar item to a function URL: the constructor installs a click listener at once,
 * and onLoaded later sets the item's icon from the loaded image. A click first offers the URL to
 * the activity helper's doAction with the fragment's category key; only when that returns false is
 * the URL shown as an entry.
 */
package com.talreria.core;

import android.graphics.drawable.Drawable;

import com.actionbarsherlock.view.MenuItem;
import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;
import com.talreria.core.model.ApplicationConfiguration;

/**
 * Shows the loaded primary function image in its action bar item; a tap on the item runs the
 * primary function URL.
 */
class PrimaryIconCallback extends FragmentUiCallback<Drawable> {

	private final MenuItem item;

	PrimaryIconCallback(CursorLoaderListFragment fragment, MenuItem item, ApplicationConfiguration applicationConfiguration) {
		this(fragment, item, applicationConfiguration.getPrimaryFunctionUrl());
	}

	PrimaryIconCallback(final CursorLoaderListFragment fragment, MenuItem item, final String functionUrl) {
		super(fragment);
		this.item = item;
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				SherlockBaseAppActivity activity = (SherlockBaseAppActivity) fragment.getActivity();
				if (!activity.getBaseAppActivityHelper().doAction(null, fragment.categoryKey, functionUrl)) {
					activity.showEntry(functionUrl, false);
				}
				// Returning true consumes the click.
				return true;
			}
		});
	}

	@Override
	void onLoaded(Drawable drawable) {
		item.setIcon(drawable);
	}
}
