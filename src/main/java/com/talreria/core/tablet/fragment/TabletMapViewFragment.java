package com.talreria.core.tablet.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talreria.core.BaseAppHelper;
import com.talreria.core.SherlockBaseAppActivity;
import com.talreria.core.model.CategoryContent;
import com.talreria.core.model.CategoryContentList;
import com.talreria.core.model.ContentHeader;
import com.talreria.core.model.ContentItem;
import com.talreria.core.resources.XmlResourceLoadedCallback;
import com.talreria.map.MarkerMapView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows entries on a map: a marker for each entry that has a position. initializeMap names them:
 * "category" an entry's cid, "map_list_category" the key of a category whose entries are shown.
 */
public class TabletMapViewFragment extends Fragment {

	private static final String TAG = "TabletMapViewFragment";

	/**
	 * The map's width in pixels; the parent's width when 0.
	 */
	public int fragmentWidth;

	private Bundle mapBundle;
	private MarkerMapView mapView;

	/**
	 * A rebuilt map shows what it was given before.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && mapBundle == null) {
			mapBundle = savedInstanceState.getBundle("map");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle("map", mapBundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mapView = new MarkerMapView(getActivity());
		mapView.setLayoutParams(new ViewGroup.LayoutParams(fragmentWidth > 0 ? fragmentWidth : ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return mapView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mapBundle != null) {
			loadMarkers(mapBundle);
		}
	}

	/**
	 * Shows the entries the bundle names, now if the map is shown, else once it is.
	 */
	public void initializeMap(Bundle bundle) {
		mapBundle = bundle;
		if (mapView != null && getActivity() != null) {
			loadMarkers(bundle);
		}
	}

	private void loadMarkers(final Bundle bundle) {
		mapView.clearMarkers();
		SherlockBaseAppActivity activity = (SherlockBaseAppActivity) getActivity();
		String cid = bundle.getString("category");
		String listCategory = bundle.getString("map_list_category");
		try {
			if (cid != null) {
				BaseAppHelper.getResourceManager().getContentItem(activity.getSessionId(false), cid, new XmlResourceLoadedCallback<ContentItem>() {
					@Override
					public void xmlResourceLoaded(ContentItem item) {
						showMarkers(bundle, Collections.singletonList(item.getContentHeader()));
					}
				});
			}
			if (listCategory != null) {
				BaseAppHelper.getResourceManager().getCategoryContentList(activity.getApplicationConfiguration(), activity.getSessionId(false),
						listCategory, false, null, new XmlResourceLoadedCallback<CategoryContentList>() {
					@Override
					public void xmlResourceLoaded(CategoryContentList list) {
						List<ContentHeader> headers = new ArrayList<ContentHeader>();
						for (CategoryContent group : list.getCategoryContent()) {
							headers.addAll(group.getHeaders());
						}
						showMarkers(bundle, headers);
					}
				});
			}
		} catch (Exception e) {
			Log.e(TAG, "loadMarkers", e);
		}
	}

	/**
	 * Adds the markers on the UI thread, unless the map has been given other entries meanwhile.
	 */
	private void showMarkers(final Bundle bundle, final List<ContentHeader> headers) {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bundle != mapBundle) {
					return;
				}
				for (ContentHeader header : headers) {
					if (header.getLatitude() != 0 || header.getLongitude() != 0) {
						mapView.addMarker(header.getLatitude(), header.getLongitude(), header.getTitle(), header.getSummary());
					}
				}
			}
		});
	}
}
