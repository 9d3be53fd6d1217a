package com.talreria.core;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;

/**
 * Hands the links of the fragment's page to the screen's DFMP actions.
 */
class WebViewClientCallback extends WebViewClient {

	private final CursorLoaderListFragment fragment;
	private final String categoryKey;

	WebViewClientCallback(CursorLoaderListFragment fragment, String categoryKey) {
		this.fragment = fragment;
		this.categoryKey = categoryKey;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return ((SherlockBaseAppActivity) fragment.getActivity()).getBaseAppActivityHelper().doAction(view, categoryKey, url);
	}
}
