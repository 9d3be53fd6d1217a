package com.talreria.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page at an entry's external reference (an HTML5 game); back returns to the screen
 * named by the "ActivityName" extra.
 */
public class MobileWageringActivity extends Activity {

	public static String EXTERNAL_REFERENCE = "externalReference";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra(EXTERNAL_REFERENCE));
	}

	@Override
	public void onBackPressed() {
		Class<?> returnTo = Utils.stringToClass(String.valueOf(getIntent().getStringExtra("ActivityName")));
		if (returnTo != null) {
			startActivity(new Intent(this, returnTo));
		}
		super.onBackPressed();
	}
}
