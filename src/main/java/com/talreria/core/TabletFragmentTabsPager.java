package com.talreria.core;

/**
 * The main screen on a tablet.
 */
public class TabletFragmentTabsPager extends FragmentTabsPager {

	/**
	 * The screen's current orientation (Configuration.ORIENTATION_*).
	 */
	public int orientation;

	public void closeDrawer() {
	}
}
