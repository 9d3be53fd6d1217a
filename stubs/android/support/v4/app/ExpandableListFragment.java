/*
 * Stand-in written for this project: support-v4 r7 has no ExpandableListFragment. A fragment
 * that shows an ExpandableListView, with a text shown while the list is empty; written from
 * what LoaderCursorSupport.CursorLoaderListFragment uses.
 */
package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

public class ExpandableListFragment extends SherlockFragment implements ExpandableListView.OnChildClickListener {

	private ExpandableListView mList;
	private TextView mEmptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		mList = new ExpandableListView(getActivity());
		mList.setId(android.R.id.list);
		mEmptyView = new TextView(getActivity());
		mEmptyView.setId(android.R.id.empty);
		root.addView(mList, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		root.addView(mEmptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mList.setEmptyView(mEmptyView);
		return root;
	}

	public ExpandableListView getExpandableListView() {
		return mList;
	}

	public void setEmptyText(CharSequence text) {
		mEmptyView.setText(text);
	}

	/**
	 * Subclasses override it; the expandable list reports its clicks through onChildClick.
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		return false;
	}
}
