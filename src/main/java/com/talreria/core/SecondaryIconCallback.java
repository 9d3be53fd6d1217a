package com.talreria.core;

import com.actionbarsherlock.view.MenuItem;
import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;
import com.talreria.core.model.ApplicationConfiguration;

/**
 * Shows the loaded secondary function image in its action bar item; a tap on the item runs the
 * secondary function URL.
 */
class SecondaryIconCallback extends PrimaryIconCallback {

	SecondaryIconCallback(CursorLoaderListFragment fragment, MenuItem item, ApplicationConfiguration applicationConfiguration) {
		super(fragment, item, applicationConfiguration.getSecondaryFunctionUrl());
	}
}
