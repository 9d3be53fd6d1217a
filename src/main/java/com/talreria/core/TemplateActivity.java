/*
 * Sets an empty FrameLayout as the content view, then has the base activity's loadHTMLPage fill it
 * with the page for the postcardId extra.
 */
package com.talreria.core;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.talreria.core.model.ApplicationConfiguration;

/**
 * Shows a virtual postcard: the content of the "postcardId" entry.
 */
public class TemplateActivity extends SherlockBaseAppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout layout = new FrameLayout(this);
		setContentView(layout);
		loadHTMLPage(getIntent().getStringExtra("postcardId"), layout, this);
	}

	/**
	 * Empty: all setup happens in onCreate.
	 */
	@Override
	public void initUI(ApplicationConfiguration applicationConfiguration) {
	}
}
