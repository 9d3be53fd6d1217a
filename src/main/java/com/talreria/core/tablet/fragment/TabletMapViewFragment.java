package com.talreria.core.tablet.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Shows entries on a map.
 */
public class TabletMapViewFragment extends Fragment {

	public int fragmentWidth;

	public void initializeMap(Bundle bundle) {
	}
}
