package com.talreria.core;

import android.os.Handler;
import android.os.Message;

import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;

/**
 * Redraws the fragment's list after its entries changed (the latest tweets arrived).
 */
class UpdateHandler extends Handler {

	private final CursorLoaderListFragment fragment;

	UpdateHandler(CursorLoaderListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		if (fragment.mCategoriesContentListAdapter != null) {
			fragment.mCategoriesContentListAdapter.notifyDataSetChanged();
		}
	}
}
