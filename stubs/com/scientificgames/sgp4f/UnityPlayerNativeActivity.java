/*
 * Stand-in for the Play4Fun game's Unity player activity, which is not part of this project: a
 * plain screen whose back key returns to the app through ReturnToNativeHandlerBase.
 */
package com.scientificgames.sgp4f;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.talreria.p4f.ReturnToNativeHandlerBase;

public class UnityPlayerNativeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText("Play4Fun");
		setContentView(view);
	}

	@Override
	public void onBackPressed() {
		ReturnToNativeHandlerBase.returnToNative();
		finish();
	}
}
