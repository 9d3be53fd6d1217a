/*
 * Runs the app in an extra-large portrait configuration, for which it opens its tablet main
 * screen: a drawer holding the list beside an entry fragment and, for geo entries, a map fragment.
 * Tests click entries as on a phone, then wait inside the same screen, because entries show in
 * fragments rather than in started screens. Two landscape tests check that the map and entry
 * fragments hide each other, and that both come back after the screen is recreated twice.
 * Fragments are looked up by id or tag on each poll, as they may not exist yet when a wait begins.
 */
package com.talreria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.scientificgames.sgp4f.UnityPlayerNativeActivity;
import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;
import com.talreria.core.model.ContentHeader;
import com.talreria.core.tablet.fragment.TabletEntryViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-port")
public class TabletTest extends DfmpTestCase {

	@Before
	public void resetStatics() {
		// The flag is static, so without this reset its value from one test would carry into the
		// next.
		App.isFragmentInitiated = false;
	}

	@Test
	public void launcherOpensTheTabletScreenWithTheListInTheDrawer() throws Exception {
		final CursorLoaderListFragment list = startApp();
		assertTrue(pager instanceof TabletFragmentTabsPager);
		// The entry fragment is in place before any entry is opened.
		assertTrue(entry() instanceof TabletEntryViewFragment);
		// The category buttons reach the drawer's list.
		((ViewGroup) ((ViewGroup) pager.getSupportActionBar().getCustomView()).getChildAt(0)).getChildAt(1).performClick();
		waitFor(() -> "concert".equals(((ContentHeader) list.getExpandableListView().getExpandableListAdapter().getChild(0, 0)).getCid()));
	}

	@Test
	public void htmlEntryShowsInTheEntryFragmentAndClosesTheDrawerInPortrait() throws Exception {
		click(startApp(), "story1");
		waitForEntry("doors this weekend");
		View drawer = pager.findViewById(R.id.drawer);
		// In portrait the drawer hides while the entry shows; back brings the drawer back instead
		// of closing the screen.
		assertEquals(View.GONE, drawer.getVisibility());
		assertNull(shadowOf(pager).getNextStartedActivity());
		pager.onBackPressed();
		assertEquals(View.VISIBLE, drawer.getVisibility());
		assertFalse(pager.isFinishing());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void geoEntriesShowTheMapFragmentWhichHtmlEntriesHide() throws Exception {
		CursorLoaderListFragment list = startApp();
		// An Amazon device shows the entry instead of a map.
		App.manufacturer = "Amazon";
		click(list, "casino");
		waitForEntry("The casino on the Strip");
		// With that manufacturer no map fragment exists at all.
		assertNull(map());
		// Any other manufacturer gets the map for the same entry.
		App.manufacturer = "robolectric";
		click(list, "casino");
		assertMarkers("Find us");
		Fragment map = map();
		// The entry fragment is hidden while the map shows.
		assertTrue(entry().isHidden());
		click(list, "places");
		assertMarkers("Find us", "Lakeside marina");
		// A second geo entry reuses the same map fragment and adds its own marker.
		assertSame(map, map());
		click(list, "story1");
		waitForEntry("doors this weekend");
		assertTrue(map.isHidden());
		assertFalse(entry().isHidden());
		// Unlike portrait, landscape keeps the drawer visible beside the entry.
		assertEquals(View.VISIBLE, pager.findViewById(R.id.drawer).getVisibility());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void turningTheTabletTwiceShowsTheListAndTheMapAgain() throws Exception {
		click(startApp(), "casino");
		assertMarkers("Find us");
		for (String turn : new String[] {"+port", "+land"}) {
			// A leading + adds the qualifier to the current ones instead of replacing them;
			// recreate returns a new activity, so pager is updated on each turn.
			RuntimeEnvironment.setQualifiers(turn);
			pager = controller.recreate().get();
		}
		// After both turns the list is back on its first category, whose first entry is story1,
		// and the map shows the casino marker again.
		assertEquals("story1", ((ContentHeader) shownList(pager).getExpandableListView().getExpandableListAdapter().getChild(0, 0)).getCid());
		assertMarkers("Find us");
	}

	@Test
	public void entriesOfAHorizontalListScreenShowInPlaceOfItsList() throws Exception {
		// Writes a promos category with one row of two cells: an HTML entry and a geo entry.
		write("category/promos.xml", "<key>CategoryContent</key><array><dict><key>Title</key><string>Promotions</string><key>Headers</key><array>"
				+ "<dict><key>CID</key><string>story1</string><key>ContentDataType</key><string>HTML</string></dict>"
				+ "<dict><key>CID</key><string>casino</string><key>ContentDataType</key><string>HTMLActiveLocation</string></dict></array></dict></array>");
		click(startApp(), "promos");
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		String[] pages = {"doors this weekend", "The casino on the Strip"};
		for (int cell = 0; cell < pages.length; cell++) {
			// A fresh list screen is built for each cell, so one cell's entry does not affect the
			// other's.
			LoaderCursorSupport screen = Robolectric.buildActivity(LoaderCursorSupport.class, intent).setup().get();
			// getChildView with no recycled view and no parent builds the row on its own; the
			// row's first child holds one view per cell.
			View row = shownList(screen).getExpandableListView().getExpandableListAdapter().getChildView(0, 0, false, null, null);
			((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(cell).performClick();
			// The entry replaces the list in this screen's fragment_container, so the lookup runs
			// against this screen and not pager.
			waitForEntry(() -> screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container), pages[cell]);
		}
	}

	@Test
	public void play4FunReturnsToTheTabletScreen() throws Exception {
		click(startApp(), "p4f");
		Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Back from the game screen must start the tablet main screen flagged as returning from
		// the game, and building that screen from the intent must show a list.
		Robolectric.buildActivity(UnityPlayerNativeActivity.class, game).setup().get().onBackPressed();
		Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TabletFragmentTabsPager.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra(SplashScreenActivity.IS_RETURNING_FROM_P4F, false));
		shownList(Robolectric.buildActivity(TabletFragmentTabsPager.class, back).setup().get());
	}

	private Fragment entry() {
		return pager.getSupportFragmentManager().findFragmentById(R.id.entry_view_fragment);
	}

	private Fragment map() {
		return pager.getSupportFragmentManager().findFragmentByTag("MAP_FRAGMENT");
	}

	/** Waits until the entry fragment's web view shows HTML holding the text. */
	private void waitForEntry(final String text) throws Exception {
		waitForEntry(this::entry, text);
	}

	/**
	 * Takes a Callable so the fragment is looked up again on each poll; the web view is the last
	 * child of the fragment's view and may not be there yet.
	 */
	private static void waitForEntry(final Callable<Fragment> entry, final String text) throws Exception {
		waitFor(() -> {
			ViewGroup view = (ViewGroup) entry.call().getView();
			View web = view.getChildAt(view.getChildCount() - 1);
			return web instanceof WebView && shadowOf((WebView) web).getLastLoadDataWithBaseURL() != null
					&& shadowOf((WebView) web).getLastLoadDataWithBaseURL().data.contains(text);
		});
	}

	/** The map fragment is shown with a marker for each title, in order. */
	private void assertMarkers(final String... titles) throws Exception {
		// support-v4 wraps the fragment's own view (the map) in a frame.
		waitFor(() -> map() != null && !map().isHidden() && map().getView() != null
				&& ((ViewGroup) ((ViewGroup) map().getView()).getChildAt(0)).getChildCount() == titles.length);
		// Marker views sit in the map's frame in the same order as the titles, and each text
		// starts with its title followed by " (".
		ViewGroup markers = (ViewGroup) ((ViewGroup) map().getView()).getChildAt(0);
		for (int i = 0; i < titles.length; i++) {
			assertTrue(((TextView) markers.getChildAt(i)).getText().toString().startsWith(titles[i] + " ("));
		}
	}
}
