package com.talreria.core;

import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;
import com.talreria.core.model.ContentItem;

/**
 * Opens a loaded content item as a tap on its entry does.
 */
class ContentItemCallback extends FragmentUiCallback<ContentItem> {

	ContentItemCallback(CursorLoaderListFragment fragment) {
		super(fragment);
	}

	@Override
	void onLoaded(ContentItem resource) {
		fragment.contentHeaderClick(resource.getContentHeader());
	}
}
