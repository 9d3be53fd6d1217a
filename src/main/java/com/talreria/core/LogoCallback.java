/*
 * Receives a loaded Drawable through FragmentUiCallback's onLoaded and sets it as the action bar
 * logo of the fragment's SherlockBaseAppActivity.
 */
package com.talreria.core;

import android.graphics.drawable.Drawable;

import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;

/**
 * Shows the loaded logo in the action bar.
 */
class LogoCallback extends FragmentUiCallback<Drawable> {

	LogoCallback(CursorLoaderListFragment fragment) {
		super(fragment);
	}

	@Override
	void onLoaded(Drawable drawable) {
		((SherlockBaseAppActivity) fragment.getActivity()).getSupportActionBar().setLogo(drawable);
	}
}
