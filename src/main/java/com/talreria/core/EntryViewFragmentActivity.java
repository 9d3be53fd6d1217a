package com.talreria.core;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.talreria.core.model.ApplicationConfiguration;

/**
 * Shows an entry: the content of the "entryId" entry, or the page at the "url" extra.
 */
public class EntryViewFragmentActivity extends SherlockBaseAppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout layout = new FrameLayout(this);
		setContentView(layout);
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			WebView webView = new WebView(this);
			layout.addView(webView);
			webView.loadUrl(url);
		} else {
			loadHTMLPage(getIntent().getStringExtra("entryId"), layout, this);
		}
	}

	/**
	 * When the main screen was closed for this entry (the entry is the task's last screen), back
	 * opens it again.
	 */
	@Override
	public void onBackPressed() {
		if (isTaskRoot() && FragmentTabsPager.currentIntent != null) {
			startActivity(FragmentTabsPager.currentIntent);
		}
		super.onBackPressed();
	}

	@Override
	public void initUI(ApplicationConfiguration applicationConfiguration) {
	}
}
