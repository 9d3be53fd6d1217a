package com.talreria.core;

import com.talreria.core.model.ApplicationConfiguration;

/**
 * Shows the images of the briefcase's Photos item.
 */
public class ImageThumbnailsActivity extends SherlockBaseAppActivity {

	@Override
	public void initUI(ApplicationConfiguration applicationConfiguration) {
	}
}
