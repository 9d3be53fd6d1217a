package com.talreria.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;
import com.talreria.core.model.ContentHeader;

/**
 * Composes an e-mail to an Email entry's address (its external reference), with the entry's
 * title as subject and its summary as body.
 */
class EmailThread extends Thread {

	private final Activity activity;
	private final ContentHeader header;

	EmailThread(CursorLoaderListFragment fragment, ContentHeader header) {
		this.activity = fragment.getActivity();
		this.header = header;
	}

	@Override
	public void run() {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + header.getExternalReference().replace("mailto:", "")));
		intent.putExtra(Intent.EXTRA_SUBJECT, header.getTitle());
		intent.putExtra(Intent.EXTRA_TEXT, header.getSummary());
		activity.startActivity(intent);
	}
}
