/*
 * Gives a tablet an empty FrameLayout as its view. On each updateEntryView it clears that layout
 * and has the SherlockBaseAppActivity load the entry's HTML page into it.
 */
package com.talreria.core.tablet.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talreria.core.SherlockBaseAppActivity;

/**
 * Shows an entry's content beside the category list on a tablet.
 */
public class TabletEntryViewFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}

	public void updateEntryView(String cid, FragmentActivity activity, boolean isSearch, boolean isMap, boolean isHtmlActiveLocation) {
		// getView is null until onCreateView has run, so this needs the fragment's view to exist,
		// and the activity passed must be a SherlockBaseAppActivity.
		ViewGroup layout = (ViewGroup) getView();
		layout.removeAllViews();
		((SherlockBaseAppActivity) activity).loadHTMLPage(cid, layout, activity);
	}
}
