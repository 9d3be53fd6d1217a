package com.talreria.core;

import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;
import com.talreria.core.model.ContentItem;

/**
 * Opens the file a Document, Audio or Video entry names (its content detail), downloading it
 * first unless a current copy is kept.
 */
class DownloadCallback extends FragmentUiCallback<ContentItem> {

	DownloadCallback(CursorLoaderListFragment fragment, String cid) {
		super(fragment);
	}

	@Override
	void onLoaded(ContentItem resource) {
		LoaderCursorSupport.downloadURL = resource.getContentDetail();
		((SherlockBaseAppActivity) fragment.getActivity()).openDocument(resource.getContentDetail(), false);
	}
}
