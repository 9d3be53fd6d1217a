/*
 * Runnable that reloads the fragment's category through initContent(categoryKey, false);
 * categoryKey is read when run() executes, not when the runnable is built.
 */
package com.talreria.core;

import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;

/**
 * Starts showing the fragment's category.
 */
class UiThreadRunnable implements Runnable {

	private final CursorLoaderListFragment fragment;

	UiThreadRunnable(CursorLoaderListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.initContent(fragment.categoryKey, false);
	}
}
