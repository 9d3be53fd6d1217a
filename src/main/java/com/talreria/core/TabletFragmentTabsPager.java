package com.talreria.core;

import android.os.Bundle;
import android.view.View;

/**
 * The main screen on a tablet: the tabs' category lists in a drawer (R.id.drawer) beside
 * R.id.fragment_container, which shows the entry view fragment, the map fragment and the search
 * fragment.
 */
public class TabletFragmentTabsPager extends FragmentTabsPager {

	/**
	 * The screen's current orientation (Configuration.ORIENTATION_*).
	 */
	public int orientation;

	{
		layout = R.layout.tablet_main;
		tabContainer = R.id.drawer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		orientation = getResources().getConfiguration().orientation;
		super.onCreate(savedInstanceState);
	}

	public void closeDrawer() {
		findViewById(R.id.drawer).setVisibility(View.GONE);
	}

	/**
	 * Back opens a closed drawer again.
	 */
	@Override
	public void onBackPressed() {
		if (findViewById(R.id.drawer).getVisibility() != View.VISIBLE) {
			findViewById(R.id.drawer).setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}
	}
}
