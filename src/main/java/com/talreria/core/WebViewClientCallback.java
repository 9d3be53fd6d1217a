package com.talreria.core;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;

/**
 * Hands the links of the fragment's page to the screen's HTML page links (.pdf, DFMP actions,
 * redirects, YouTube).
 */
class WebViewClientCallback extends WebViewClient {

	private final WebViewClient pageClient;

	WebViewClientCallback(CursorLoaderListFragment fragment, String categoryKey) {
		this.pageClient = ((SherlockBaseAppActivity) fragment.getActivity()).getHTMLPageClient(categoryKey);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return pageClient.shouldOverrideUrlLoading(view, url);
	}
}
