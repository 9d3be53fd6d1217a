package com.talreria.core;

import android.app.Activity;

import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;
import com.talreria.core.resources.XmlResourceLoadedCallback;

/**
 * Moves a resource loaded for a category's list fragment to the UI thread; dropped when the
 * fragment has left its activity meanwhile.
 */
abstract class FragmentUiCallback<T> implements XmlResourceLoadedCallback<T> {

	final CursorLoaderListFragment fragment;

	FragmentUiCallback(CursorLoaderListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void xmlResourceLoaded(final T resource) {
		Activity activity = fragment.getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onLoaded(resource);
				}
			});
		}
	}

	abstract void onLoaded(T resource);
}
