package com.talreria.core;

import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;
import com.talreria.core.model.ContentItem;

/**
 * Shows, in the fragment, the group list that a GroupList entry's content item names.
 */
class GroupListCallback extends FragmentUiCallback<ContentItem> {

	GroupListCallback(CursorLoaderListFragment fragment) {
		super(fragment);
	}

	@Override
	void onLoaded(ContentItem resource) {
		fragment.initContent(resource.getContentDetail(), true);
	}
}
