package com.talreria.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from a local notification: opens the screen named by the CLASS_NAME extra with the
 * notification's extras ("entryId"), then closes.
 */
public class RedirectActivity extends Activity {

	public static String CLASS_NAME = "className";
	public static String ENTRY_VIEW_ACTIVITY = EntryViewActivity.class.getName();
	public static String ENTRY_VIEW_FRAGMENT_ACTIVITY = EntryViewFragmentActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, Utils.stringToClass(getIntent().getStringExtra(CLASS_NAME)));
		intent.putExtras(getIntent());
		startActivity(intent);
		finish();
	}
}
