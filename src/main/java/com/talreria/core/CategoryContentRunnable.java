package com.talreria.core;

import android.widget.ExpandableListView;

import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;
import com.talreria.core.model.CategoryContent;
import com.talreria.core.model.CategoryContentList;
import com.talreria.core.model.ContentHeader;

/**
 * Shows a category content list in the fragment's list, on the UI thread: the groups and
 * entries, the background image and, when the list holds Twitter feeds, their latest tweets.
 */
class CategoryContentRunnable implements Runnable {

	private final CursorLoaderListFragment fragment;
	private final CategoryContentList resource;
	private final ExpandableListView listView;

	CategoryContentRunnable(CursorLoaderListFragment fragment, CategoryContentList resource, ExpandableListView listView) {
		this.fragment = fragment;
		this.resource = resource;
		this.listView = listView;
	}

	@Override
	public void run() {
		if (fragment.getActivity() == null) {
			return;
		}
		fragment.mCategoriesContentListAdapter.setCategoryContentList(resource);
		fragment.mCategoriesContentListAdapter.resume(listView);
		fragment.setEmptyText("");
		fragment.initListBackground(resource, listView);
		if (hasTwitterFeed()) {
			fragment.startTwitterThread();
		}
		fragment.mHandler.sendEmptyMessage(0);
		((SherlockBaseAppActivity) fragment.getActivity()).finishLoading();
	}

	private boolean hasTwitterFeed() {
		for (CategoryContent group : resource.getCategoryContent()) {
			for (ContentHeader header : group.getHeaders()) {
				if ("TwitterFeed".equals(header.getContentType())) {
					return true;
				}
			}
		}
		return false;
	}
}
