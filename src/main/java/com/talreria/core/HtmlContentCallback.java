/*
 * Writes a loaded content item's detail, as HTML, into a web view; the base class moves the call
 * to the UI thread.
 */
package com.talreria.core;

import android.webkit.WebView;

import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;
import com.talreria.core.model.ContentItem;

/**
 * Shows a loaded HTML page in the fragment's web view.
 */
class HtmlContentCallback extends FragmentUiCallback<ContentItem> {

	private final WebView webView;

	HtmlContentCallback(CursorLoaderListFragment fragment, WebView webView) {
		super(fragment);
		this.webView = webView;
	}

	@Override
	void onLoaded(ContentItem resource) {
		// With a null base URL, relative links in the page have nothing to resolve against.
		webView.loadDataWithBaseURL(null, resource.getContentDetail(), "text/html", "UTF-8", null);
	}
}
