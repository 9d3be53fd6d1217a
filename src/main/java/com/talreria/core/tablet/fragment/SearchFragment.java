package com.talreria.core.tablet.fragment;

import android.support.v4.app.Fragment;

/**
 * Shows search results on a tablet.
 */
public class SearchFragment extends Fragment {
}
