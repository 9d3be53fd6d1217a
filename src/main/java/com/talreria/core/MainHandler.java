package com.talreria.core;

import android.os.Handler;
import android.os.Message;

import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;

/**
 * Slides the fragment's list in (slideInAnimation) when new content is shown, unless it is already
 * sliding.
 */
class MainHandler extends Handler {

	private final CursorLoaderListFragment fragment;

	MainHandler(CursorLoaderListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		if (!fragment.isAnimationRunning && fragment.getView() != null) {
			fragment.getExpandableListView().startAnimation(fragment.slideInAnimation);
		}
	}
}
