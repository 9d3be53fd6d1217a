/*
 * Stand-in for a map renderer, which is not rebuilt here: a plain view that takes the map's
 * markers and shows each as a labelled row (title, snippet, position) instead of a map.
 */
package com.talreria.map;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MarkerMapView extends LinearLayout {

	public MarkerMapView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void addMarker(double latitude, double longitude, String title, String snippet) {
		TextView marker = new TextView(getContext());
		marker.setText(title + " (" + latitude + ", " + longitude + ")\n" + snippet);
		marker.setPadding(16, 16, 16, 16);
		addView(marker);
	}

	public void clearMarkers() {
		removeAllViews();
	}
}
