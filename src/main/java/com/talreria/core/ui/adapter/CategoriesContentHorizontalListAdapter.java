/*
 * Reshapes the base expandable list so each group has one child row: that row is a
 * sideways-scrolling strip holding a cell for every entry of the group, and a tap on any cell goes
 * to the listener given at construction.
 */
package com.talreria.core.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.CategoryConfiguration;
import com.talreria.core.model.ContentHeader;

/**
 * Shows each group's entries side by side in one row that scrolls sideways (the metro style).
 */
public class CategoriesContentHorizontalListAdapter extends CategoriesContentListAdapter {

	public interface HorizontalContentHeaderClick {
		void onHorizontalContentHeaderClick(ContentHeader cch);
	}

	private final HorizontalContentHeaderClick listener;

	public CategoriesContentHorizontalListAdapter(Context context, HorizontalContentHeaderClick listener,
			ApplicationConfiguration applicationConfiguration, CategoryConfiguration categoryConfiguration) {
		super(context, applicationConfiguration, categoryConfiguration, null);
		this.listener = listener;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// At most one child: a group of 5 entries gives 1, and an empty group gives 0, so no empty
		// strip is drawn.
		return Math.min(1, super.getChildrenCount(groupPosition));
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// convertView is not reused; the strip and its row are rebuilt on every call.
		HorizontalScrollView scroller = new HorizontalScrollView(context);
		LinearLayout row = new LinearLayout(context);
		for (ContentHeader header : getGroup(groupPosition).getHeaders()) {
			row.addView(newCell(header));
		}
		scroller.addView(row);
		return scroller;
	}

	@Override
	protected void onCellClick(ContentHeader header) {
		listener.onHorizontalContentHeaderClick(header);
	}
}
