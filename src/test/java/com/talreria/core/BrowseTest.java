/*
 * Drives the tabbed main screen under Robolectric against the content server that DfmpTestCase
 * starts. It checks which adapter each tab's category gets, that entry images arrive with the
 * right colour and pixel size, that a tab's fragment survives a switch away and back, that a
 * pushed category shows in the first tab, and that tab 3 starts an HTML screen instead of a list.
 * Tests edit the served category documents before startApp, so the app loads the edited copies.
 * selectTab and shownList then poll the main looper through waitFor until the fragment has its
 * adapter.
 */
package com.talreria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;
import com.talreria.core.model.ContentHeader;
import com.talreria.core.ui.adapter.CategoriesContentHorizontalListAdapter;
import com.talreria.core.ui.adapter.CategoriesContentListGridAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * J3: each tab shows its category through the adapter its type asks for, and keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends DfmpTestCase {

	/**
	 * Waits until the fragment in fragment_container has been given this tab's first category key
	 * and has an adapter. Without the category check, the wait could end on the fragment of the
	 * tab shown before.
	 */
	private ExpandableListAdapter selectTab(int position) throws Exception {
		ActionBar bar = pager.getSupportActionBar();
		bar.selectTab(bar.getTabAt(position));
		waitFor(() -> {
			CursorLoaderListFragment list = (CursorLoaderListFragment) pager.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			return list.getArguments().getString("category").equals(pager.getApplicationConfiguration().getTabs().get(position).getCategories().get(0).getKey())
					&& list.getExpandableListView().getExpandableListAdapter() != null;
		});
		// On a phone, shownList reads the same container, so this is the adapter the wait above
		// saw.
		return shownList(pager).getExpandableListView().getExpandableListAdapter();
	}

	/**
	 * Descends one child per index of path and reads the text of the view reached. For example,
	 * path 0, 2 means child 0 of row, then that view's child 2. Every view on the way but the last
	 * must be a ViewGroup and the last a TextView, or a cast throws.
	 */
	private static String cellText(View row, int... path) {
		for (int index : path) {
			row = ((ViewGroup) row).getChildAt(index);
		}
		return ((TextView) row).getText().toString();
	}

	/**
	 * Gives the category's first two entries images: photo1 at 24 x 24 dp, photo2 at 40 x 20 dp.
	 */
	private void withImages(String category) throws Exception {
		// Each pass rewrites the first remaining zero height and zero width, so pass one edits the
		// first entry and pass two the next. The array order is name, height, width, so photo2
		// gets height 20 and width 40, which assertImages reads back as 40x20.
		for (String[] image : new String[][] {{"photo1", "24", "24"}, {"photo2", "20", "40"}}) {
			replace("category/" + category + ".xml", "<key>ImageHeight</key><string>0</string>",
					"<key>ImageSrc</key><string>${server}files/" + image[0] + ".png</string><key>ImageHeight</key><string>" + image[1] + "</string>");
			replace("category/" + category + ".xml", "<key>ImageWidth</key><string>0</string>", "<key>ImageWidth</key><string>" + image[2] + "</string>");
		}
	}

	/**
	 * The image shown before the text: its colour and size in pixels, "" when none.
	 */
	private static String image(View view) {
		// Index 0 of getCompoundDrawables is the left drawable. The result is the top-left pixel
		// in hex, alpha first, then the bounds, e.g. "fff57c00 24x24".
		Drawable image = ((TextView) view).getCompoundDrawables()[0];
		return image == null ? "" : Integer.toHexString(((BitmapDrawable) image).getBitmap().getPixel(0, 0)) + " "
				+ image.getBounds().width() + "x" + image.getBounds().height();
	}

	/**
	 * Once the images have arrived, the first two views show them and the third its text alone.
	 */
	private static void assertImages(Callable<View[]> views) throws Exception {
		// views is called afresh on each check, so every check sees views built from the adapter's
		// current state rather than ones made before the images arrived.
		waitFor(() -> !image(views.call()[0]).isEmpty() && !image(views.call()[1]).isEmpty());
		assertEquals("fff57c00 24x24", image(views.call()[0]));
		assertEquals("ff7b1fa2 40x20", image(views.call()[1]));
		// withImages gave the third entry no image, so it shows its text alone.
		assertEquals("", image(views.call()[2]));
	}

	@Test
	public void categoriesShowThroughTheirAdaptersWithTheirEntriesImages() throws Exception {
		// All three categories are edited before the app starts.
		for (String category : new String[] {"news", "games", "promos"}) {
			withImages(category);
		}
		// In the first tab's list, each child view holds its text view under text1, one entry per
		// child.
		final ExpandableListAdapter list = startApp().getExpandableListView().getExpandableListAdapter();
		assertImages(() -> new View[] {list.getChildView(0, 0, false, null, null).findViewById(android.R.id.text1),
				list.getChildView(0, 1, false, null, null).findViewById(android.R.id.text1), list.getChildView(0, 2, false, null, null).findViewById(android.R.id.text1)});

		// Tab 1's category comes as a grid whose second row holds a single cell, "Fruit Fiesta".
		final ExpandableListAdapter grid = selectTab(1);
		assertTrue(grid instanceof CategoriesContentListGridAdapter);
		assertEquals(2, grid.getChildrenCount(0));
		View secondRow = grid.getChildView(0, 1, true, null, null);
		assertEquals(1, ((ViewGroup) secondRow).getChildCount());
		assertEquals("Fruit Fiesta", cellText(secondRow, 0));
		// Images are checked in the first row's first three cells, so that row must hold at least
		// three.
		assertImages(() -> cells(grid.getChildView(0, 0, false, null, null)));

		// In the horizontal adapter, the one child view wraps the cells in an inner group (child
		// 0). Path 0, 2 therefore reads the third cell's text.
		final ExpandableListAdapter metro = selectTab(2);
		assertTrue(metro instanceof CategoriesContentHorizontalListAdapter);
		assertEquals(1, metro.getChildrenCount(0));
		assertEquals("Spa discount", cellText(metro.getChildView(0, 0, true, null, null), 0, 2));
		assertImages(() -> cells(((ViewGroup) metro.getChildView(0, 0, false, null, null)).getChildAt(0)));
	}

	private static View[] cells(View row) {
		return new View[] {((ViewGroup) row).getChildAt(0), ((ViewGroup) row).getChildAt(1), ((ViewGroup) row).getChildAt(2)};
	}

	/**
	 * Switching away and back must give the very fragment instance shown at start, and pausing,
	 * saving and stopping the screen afterwards must not throw.
	 */
	@Test
	public void aTabKeepsItsFragmentSoTheScreenCanBeLeftAfterASwitch() throws Exception {
		CursorLoaderListFragment home = startApp();
		ActionBar bar = pager.getSupportActionBar();
		// Tab 4 shows the map fragment rather than a list, so selectTab's wait does not fit it.
		bar.selectTab(bar.getTabAt(4));
		selectTab(0);
		assertSame(home, shownList(pager));
		controller.pause().saveInstanceState(new Bundle()).stop();
	}

	@Test
	public void aPushedCategoryShowsOnceInTheFirstTabAlone() throws Exception {
		startApp();
		// The screen started again as a push starts it.
		pager = Robolectric.buildActivity(FragmentTabsPager.class, new Intent(pager.getIntent()).putExtra("category_push", "events")).setup().get();
		// The first tab's list now carries the pushed category, whose first child is the "concert"
		// entry.
		final CursorLoaderListFragment pushed = shownList(pager);
		waitFor(() -> "concert".equals(((ContentHeader) pushed.getExpandableListView().getExpandableListAdapter().getChild(0, 0)).getCid()));
		// Tab 1 still gets its own grid, so the push stays in the first tab.
		assertTrue(selectTab(1) instanceof CategoriesContentListGridAdapter);
	}

	@Test
	public void multiViewCategoryOpensItsHtmlScreenOnPhones() throws Exception {
		startApp();
		ActionBar bar = pager.getSupportActionBar();
		bar.selectTab(bar.getTabAt(3));
		// peekNextStartedActivity looks without consuming, so getNextStartedActivity below returns
		// that same intent.
		waitFor(() -> shadowOf(pager).peekNextStartedActivity() != null);
		Intent intent = shadowOf(pager).getNextStartedActivity();
		assertEquals(HTMLViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("about", intent.getStringExtra("category"));
	}
}
