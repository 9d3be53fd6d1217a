/*
 * Background thread that pings the service's notify URL for one header, with the session id and
 * the header's cid both encoded; any failure is only logged, under the cid.
 */
package com.talreria.core;

import android.util.Log;

import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;
import com.talreria.core.model.ContentHeader;
import com.talreria.core.resources.ResourceManager;

/**
 * Tells the DFMP that an entry was used.
 */
class NotifyThread extends Thread {

	private final SherlockBaseAppActivity activity;
	private final ContentHeader header;

	NotifyThread(CursorLoaderListFragment fragment, ContentHeader header) {
		// Captured here, on the creating thread, so run() never has to ask the fragment.
		this.activity = (SherlockBaseAppActivity) fragment.getActivity();
		this.header = header;
	}

	@Override
	public void run() {
		try {
			BaseAppHelper.getResourceManager().pingCallbackUrl(activity.getServiceUrl() + "notify?sid="
					+ ResourceManager.encode(activity.getSessionId(false)) + "&cid=" + ResourceManager.encode(header.getCid()));
		} catch (Exception e) {
			Log.e("NotifyThread", header.getCid(), e);
		}
	}
}
