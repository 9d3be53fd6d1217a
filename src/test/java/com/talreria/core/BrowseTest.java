package com.talreria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;
import com.talreria.core.ui.adapter.CategoriesContentHorizontalListAdapter;
import com.talreria.core.ui.adapter.CategoriesContentListGridAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J3: each tab shows its category through the adapter its type asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends DfmpTestCase {

	private ExpandableListAdapter selectTab(int position) throws Exception {
		ActionBar bar = pager.getSupportActionBar();
		bar.selectTab(bar.getTabAt(position));
		waitFor(() -> {
			CursorLoaderListFragment list = (CursorLoaderListFragment) pager.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			return list.getArguments().getString("category").equals(pager.getApplicationConfiguration().getTabs().get(position).getCategories().get(0).getKey())
					&& list.getExpandableListView().getExpandableListAdapter() != null;
		});
		return shownList(pager).getExpandableListView().getExpandableListAdapter();
	}

	private static String cellText(View row, int... path) {
		for (int index : path) {
			row = ((ViewGroup) row).getChildAt(index);
		}
		return ((TextView) row).getText().toString();
	}

	@Test
	public void gridAndMetroCategoriesShowThroughTheirAdapters() throws Exception {
		startApp();
		ExpandableListAdapter grid = selectTab(1);
		assertTrue(grid instanceof CategoriesContentListGridAdapter);
		assertEquals(2, grid.getChildrenCount(0));
		View secondRow = grid.getChildView(0, 1, true, null, null);
		assertEquals(1, ((ViewGroup) secondRow).getChildCount());
		assertEquals("Fruit Fiesta", cellText(secondRow, 0));

		ExpandableListAdapter metro = selectTab(2);
		assertTrue(metro instanceof CategoriesContentHorizontalListAdapter);
		assertEquals(1, metro.getChildrenCount(0));
		assertEquals("Spa discount", cellText(metro.getChildView(0, 0, true, null, null), 0, 2));
	}

	@Test
	public void multiViewCategoryOpensItsHtmlScreenOnPhones() throws Exception {
		startApp();
		ActionBar bar = pager.getSupportActionBar();
		bar.selectTab(bar.getTabAt(3));
		waitFor(() -> shadowOf(pager).peekNextStartedActivity() != null);
		Intent intent = shadowOf(pager).getNextStartedActivity();
		assertEquals(HTMLViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("about", intent.getStringExtra("category"));
	}
}
