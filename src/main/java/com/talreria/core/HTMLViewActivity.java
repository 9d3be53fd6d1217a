package com.talreria.core;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.talreria.core.model.ApplicationConfiguration;

/**
 * Shows the HTML page of a category ("category" extra), such as a multi-view category on a
 * phone.
 */
public class HTMLViewActivity extends SherlockBaseAppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout layout = new FrameLayout(this);
		setContentView(layout);
		loadHTMLPage(getIntent().getStringExtra("category"), layout, this);
	}

	@Override
	public void initUI(ApplicationConfiguration applicationConfiguration) {
	}
}
