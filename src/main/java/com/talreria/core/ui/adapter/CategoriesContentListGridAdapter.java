/*
 * Reshapes the base expandable list into a grid: each child row of a group holds up to COLUMNS of
 * its entries as cells built by the base class, and a tap on any cell goes to the listener given
 * at construction.
 */
package com.talreria.core.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.CategoryConfiguration;
import com.talreria.core.model.ContentHeader;

import java.util.List;

/**
 * Shows each group's entries as a grid, COLUMNS cells a row.
 */
public class CategoriesContentListGridAdapter extends CategoriesContentListAdapter {

	public interface ContentHeaderClickListener {
		void onContentHeaderClick(ContentHeader cch);
	}

	static final int COLUMNS = 3;

	private final ContentHeaderClickListener listener;

	public CategoriesContentListGridAdapter(Context context, ContentHeaderClickListener listener,
			ApplicationConfiguration applicationConfiguration, CategoryConfiguration categoryConfiguration) {
		super(context, applicationConfiguration, categoryConfiguration, null);
		this.listener = listener;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Rounds up so a partly filled last row still counts: with 7 entries, (7 + 2) / 3 = 3
		// rows, and 0 entries give 0 rows.
		return (super.getChildrenCount(groupPosition) + COLUMNS - 1) / COLUMNS;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		LinearLayout row = new LinearLayout(context);
		List<ContentHeader> headers = getGroup(groupPosition).getHeaders();
		// Row n covers entries n*COLUMNS up to (n+1)*COLUMNS, clipped at the list's end: row 2 of
		// 7 entries holds only entry 6.
		for (int i = childPosition * COLUMNS; i < Math.min(headers.size(), (childPosition + 1) * COLUMNS); i++) {
			row.addView(newCell(headers.get(i)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		return row;
	}

	@Override
	protected void onCellClick(ContentHeader header) {
		listener.onContentHeaderClick(header);
	}
}
