/*
 * WebChromeClient that calls finishLoading on the fragment's SherlockBaseAppActivity once page
 * progress reaches 100.
 */
package com.talreria.core;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;

/**
 * Ends the screen's loading indicator once the fragment's page has loaded.
 */
class WebChromeClientCallback extends WebChromeClient {

	private final CursorLoaderListFragment fragment;

	WebChromeClientCallback(CursorLoaderListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Progress below 100 is ignored, and so is a fragment already detached from its activity.
		if (newProgress == 100 && fragment.getActivity() != null) {
			((SherlockBaseAppActivity) fragment.getActivity()).finishLoading();
		}
	}
}
