package com.talreria.core;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;

/**
 * Shows the fragment's progress dialog for a message with what == SHOW and dismisses it for any
 * other.
 */
class ProgressHandler extends Handler {

	static final int SHOW = 1;

	private final CursorLoaderListFragment fragment;
	private final ProgressDialog progressDialog;

	ProgressHandler(CursorLoaderListFragment fragment, ProgressDialog progressDialog) {
		this.fragment = fragment;
		this.progressDialog = progressDialog;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == SHOW && fragment.getActivity() != null) {
			progressDialog.show();
		} else {
			progressDialog.dismiss();
		}
	}
}
