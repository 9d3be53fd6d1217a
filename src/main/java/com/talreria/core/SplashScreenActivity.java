package com.talreria.core;

import android.content.Intent;
import android.os.Bundle;

import com.talreria.core.model.ApplicationConfiguration;

/**
 * The launcher: loads the application configuration from the DFMP, then opens the main screen
 * (TabletFragmentTabsPager on a tablet, FragmentTabsPager otherwise).
 */
public class SplashScreenActivity extends SherlockBaseAppActivity {

	/**
	 * Extra of the main screen's intent when the user comes back from the Play4Fun game.
	 */
	public static String IS_RETURNING_FROM_P4F = "isReturningFromP4F";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.disableThreadPolicy();
		getApplicationConfiguration(true);
	}

	@Override
	public void initUI(ApplicationConfiguration applicationConfiguration) {
		startActivity(new Intent(this, App.isTablet ? TabletFragmentTabsPager.class : FragmentTabsPager.class));
		finish();
	}
}
