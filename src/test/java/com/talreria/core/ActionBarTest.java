/*
 * Robolectric tests of the main screen's action bar and the screens its briefcase opens: search,
 * the list's rows, icons and backgrounds loaded from configured URLs, and the briefcase's items
 * with their notification badge. Each test may first rewrite the served configuration with
 * replace, then starts the app with startApp and reads views, adapters and pixels out of the
 * running activities through the static helpers at the end. Anything that arrives later, such as
 * images, search results or downloads, is awaited with waitFor before it is checked.
 */
package com.talreria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;
import com.talreria.core.model.Bookmark;
import com.talreria.core.model.CategoryContent;
import com.talreria.core.model.ContentHeader;
import com.talreria.core.model.Notification;
import com.talreria.core.resources.BookmarkManager;
import com.talreria.core.resources.DownloadManager;
import com.talreria.core.resources.NotificationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActionBarTest extends DfmpTestCase {

	/**
	 * Serves the sample configuration without its app-start popup, whose timer would outlive the
	 * test and reach the next one's screens.
	 */
	@Before
	public void withoutAppStartPopup() throws Exception {
		// Runs before every test, so tests that make their own replace calls start from a
		// configuration already without the popup.
		replace("configuration.xml", "AppStartPopups", "None");
	}

	@Test
	public void searchListsEntriesHoldingTheWordAndClosingBringsTheCategoryBack() throws Exception {
		final CursorLoaderListFragment list = startApp();
		SearchView search = find(pager.getWindow().getDecorView(), SearchView.class);
		search.setIconified(false);
		// A blank query must leave the category's own first group in place, so whitespace alone
		// does not switch to search results.
		search.setQuery(" ", true);
		assertEquals("Today", group(list));

		search.setQuery("OPENING", true);
		// Results come back later under one group titled "Search"; both expected titles hold the
		// word in lower or mixed case, so the upper-case query matches regardless of case.
		waitFor(() -> "Search".equals(group(list)));
		assertEquals(2, list.getExpandableListView().getExpandableListAdapter().getChildrenCount(0));
		assertEquals("Grand opening", header(list, 0).getTitle());
		assertEquals("Opening hours", header(list, 1).getTitle());

		View close = search.findViewById(Resources.getSystem().getIdentifier("search_close_btn", "id", "android"));
		// Two clicks: the first clears the query text and the second closes the search, which is
		// what brings the category's groups back.
		close.performClick();
		close.performClick();
		waitFor(() -> "Today".equals(group(list)));
	}

	@Test
	public void twitterFeedEntryShowsItsLatestTweet() throws Exception {
		final CursorLoaderListFragment list = startApp();
		// The latest tweet is filled in after the list shows, so the row is built only once entry
		// 6 of the first group carries a message.
		waitFor(() -> header(list, 6).getFirstTweetMessage() != null);
		// getChildView is called directly with no view to reuse; when a tweet is present the base
		// adapter puts "@user: message" in text2 in place of the summary.
		View row = list.getExpandableListView().getExpandableListAdapter().getChildView(0, 6, false, null, list.getExpandableListView());
		assertEquals("@talreria: Doors open at 6pm tonight!", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
	}

	@Test
	public void configuredIconsLogoAndBackgroundLoadFromTheirUrls() throws Exception {
		// Rewrites the configured actions so the first bar button leads to a served page and the
		// second to an embedded video, which the clicks below check.
		replace("configuration.xml", "dfmp://Search", "${server}files/loyalty.html");
		replace("configuration.xml", "dfmp://Briefcase", "dfmp://EmbeddedVideo/intro.mp4");
		final CursorLoaderListFragment list = startApp();
		final Menu menu = find(pager.getWindow().getDecorView(), ActionMenuView.class).getMenu();
		// The two icons and the list background load separately from their URLs, so all three are
		// awaited together before any pixel is read.
		waitFor(() -> menu.getItem(0).getIcon() != null && menu.getItem(1).getIcon() != null
				&& list.getExpandableListView().getBackground() != null);
		// Each colour check reads only the top-left pixel of the loaded bitmap.
		assertEquals(0xff1565c0, pixel(menu.getItem(0).getIcon()));
		assertEquals(0xff757575, pixel(menu.getItem(1).getIcon()));
		// The expected width is 90 dp converted with Utils.fromDipToPixels, so it follows the test
		// screen's density.
		assertEquals(Utils.fromDipToPixels(pager, 90), ((BitmapDrawable) menu.getItem(1).getIcon()).getBitmap().getWidth());
		assertEquals(0xff1b5e20, pixel(list.getExpandableListView().getBackground()));

		ActionMenuView bar = find(pager.getWindow().getDecorView(), ActionMenuView.class);
		bar.getChildAt(0).performClick();
		// The page action opens a screen that gets the full page URL, server address included, in
		// its "url" extra.
		assertEquals(server.getUrl() + "files/loyalty.html", shadowOf(pager).getNextStartedActivity().getStringExtra("url"));
		bar.getChildAt(1).performClick();
		Intent video = shadowOf(pager).getNextStartedActivity();
		assertEquals("intro.mp4", video.getData().toString());

		// A second main screen started with the OPEN_BRIEFCASE extra; once its list is shown, its
		// second bar item must hold a five-item submenu.
		FragmentTabsPager withBriefcase = Robolectric.buildActivity(FragmentTabsPager.class,
				new Intent().putExtra(BaseAppActivityFragmentHelper.OPEN_BRIEFCASE, true)).setup().get();
		shownList(withBriefcase);
		assertEquals(5, find(withBriefcase.getWindow().getDecorView(), ActionMenuView.class).getMenu().getItem(1).getSubMenu().size());

		// Opening the events category changes the home icon; the wait passes only once it is a
		// bitmap with the expected top-left pixel.
		click(list, "events");
		final ImageView home = (ImageView) pager.findViewById(android.R.id.home);
		waitFor(() -> home.getDrawable() instanceof BitmapDrawable && pixel(home.getDrawable()) == 0xffd32f2f);
	}

	/**
	 * Native graphics mode makes bitmaps hold real drawn pixels, which badge needs because it
	 * compares the icon with a freshly drawn badge pixel for pixel.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void briefcaseListsConfiguredItemsAndBadgesUnreadNotifications() throws Exception {
		// Two unread notifications are saved before the app starts, so the Notifications item's
		// badge is expected to show 2.
		notify("story1", false);
		notify("menu", false);
		startApp();
		SubMenu briefcase = briefcase();
		String titles = "";
		for (int i = 0; i < briefcase.size(); i++) {
			titles += briefcase.getItem(i).getTitle() + ";";
		}
		// A ";" follows each title, so one string checks both the order and the number of items.
		assertEquals("Bookmarks;Notes;Documents;Photos;Notifications;", titles);
		assertTrue(badge(briefcase.getItem(4), 2));

		// The main screen is paused and stopped while the notification screen is open; restart and
		// resume below bring it back so its menu is drawn again.
		controller.pause().stop();
		Activity center = open(briefcase.getItem(4));
		ListView rows = shown(center, ListView.class);
		assertEquals(2, rows.getCount());
		// Clicking row 1 opens its entry, "story1", through the entryId extra; the badge
		// afterwards shows 1, so opening a notification marks it read.
		rows.performItemClick(null, 1, 1);
		assertEquals("story1", shadowOf(center).getNextStartedActivity().getStringExtra("entryId"));
		// Back to the main screen.
		controller.restart().resume();
		// Runs one second of main-looper work so what resume posted is done before the badge is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(badge(briefcase().getItem(4), 1));
	}

	@Test
	public void briefcaseItemsShowTheirEntries() throws Exception {
		startApp();
		// Seeds one bookmark and one downloaded file so the Bookmarks and Documents screens each
		// have a row to click.
		Bookmark bookmark = new Bookmark();
		bookmark.setId("story1");
		bookmark.setTitle("Grand opening");
		BookmarkManager.getInstance(pager).saveBookmark(bookmark);
		DownloadManager.getInstance(pager).downloadAndSave(server.getUrl() + "files/menu.pdf");
		// The download finishes asynchronously; the briefcase is read only after the file is
		// listed.
		waitFor(() -> !DownloadManager.getInstance(pager).getDownloadedFiles().isEmpty());
		SubMenu briefcase = briefcase();

		Activity bookmarks = open(briefcase.getItem(0));
		shown(bookmarks, ListView.class).performItemClick(null, 0, 0);
		assertEquals("story1", shadowOf(bookmarks).getNextStartedActivity().getStringExtra("entryId"));

		Activity notes = open(briefcase.getItem(1));
		shown(notes, ExpandableListView.class);
		assertEquals("Opening hours", header(shownList((FragmentActivity) notes), 0).getTitle());

		Activity documents = open(briefcase.getItem(2));
		shown(documents, ListView.class).performItemClick(null, 0, 0);
		assertEquals("application/pdf", shadowOf(documents).getNextStartedActivity().getType());

		Activity photos = open(briefcase.getItem(3));
		final GridView grid = shown(photos, GridView.class);
		// The grid fills and its images load later, so the wait needs two cells and a drawable on
		// the second before its pixel is read.
		waitFor(() -> grid.getCount() == 2 && ((ImageView) grid.getAdapter().getView(1, null, grid)).getDrawable() != null);
		assertEquals(0xff7b1fa2, pixel(((ImageView) grid.getAdapter().getView(1, null, grid)).getDrawable()));
		grid.performItemClick(null, 1, 1);
		assertEquals(server.getUrl() + "files/photo2.png", shadowOf(photos).getNextStartedActivity().getStringExtra("url"));
	}

	/**
	 * Saves a notification with the given id and read flag through the NotificationManager that
	 * getInstance returns for the test application.
	 */
	static void notify(String cid, boolean read) {
		Notification notification = new Notification();
		notification.setId(cid);
		notification.setRead(read);
		NotificationManager.getInstance(RuntimeEnvironment.getApplication()).saveNotification(notification);
	}

	/**
	 * Starts the screen a briefcase item opens.
	 */
	@SuppressWarnings("unchecked")
	static Activity open(MenuItem item) throws Exception {
		// The item's intent names the screen class; it is loaded by that name and built with the
		// same intent, so the screen receives the item's extras.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(item.getIntent().getComponent().getClassName());
		return Robolectric.buildActivity(type, item.getIntent()).setup().get();
	}

	static <T extends View> T shown(final Activity activity, final Class<T> type) throws Exception {
		// Waits until a view of that type appears anywhere under the activity's window, then
		// searches again to return it.
		waitFor(() -> find(activity.getWindow().getDecorView(), type) != null);
		return find(activity.getWindow().getDecorView(), type);
	}

	SubMenu briefcase() {
		// The briefcase is the submenu of the bar's second item; each call looks it up again
		// instead of holding an earlier menu.
		return find(pager.getWindow().getDecorView(), ActionMenuView.class).getMenu().getItem(1).getSubMenu();
	}

	/**
	 * Whether the item's icon shows the badge with that count.
	 */
	static boolean badge(MenuItem item, int count) {
		// Draws the expected badge with Utils.drawBadge and compares bitmaps with sameAs; an icon
		// that is not a bitmap counts as no badge.
		return item.getIcon() instanceof BitmapDrawable && ((BitmapDrawable) item.getIcon()).getBitmap()
				.sameAs(((BitmapDrawable) Utils.drawBadge(RuntimeEnvironment.getApplication(), R.drawable.ic_menu_recent_history, count)).getBitmap());
	}

	static int pixel(Drawable drawable) {
		// Reads the top-left pixel; the drawable must be a BitmapDrawable or the cast throws.
		return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
	}

	static String group(CursorLoaderListFragment list) {
		ExpandableListAdapter adapter = list.getExpandableListView().getExpandableListAdapter();
		// Gives null while the list has no groups, so waitFor conditions written as
		// "Title".equals(group(list)) just stay false.
		return adapter.getGroupCount() == 0 ? null : ((CategoryContent) adapter.getGroup(0)).getTitle();
	}

	static ContentHeader header(CursorLoaderListFragment list, int child) {
		return (ContentHeader) list.getExpandableListView().getExpandableListAdapter().getChild(0, child);
	}

	/**
	 * Depth-first search that checks the view itself before its children and returns the first
	 * match in that order, or null; for a view that is not a ViewGroup the loop never runs.
	 */
	static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
