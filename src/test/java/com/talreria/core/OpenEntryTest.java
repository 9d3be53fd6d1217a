/*
 * Drives the app through the shared harness: it starts the main screen, clicks a list entry by its
 * CID, takes the intent the main screen starts and builds that screen from it in Robolectric. Each
 * test then waits for a visible result: HTML loaded into a web view, a list swapped in, a file
 * handed to a viewer, or a ping reaching the test server. Several tests first rewrite or delete
 * the served XML and files under content before startApp, so the app reads the changed data. Each
 * next() takes one started intent off the main screen's record.
 */
package com.talreria.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;
import com.talreria.core.model.ContentHeader;
import com.talreria.core.ui.adapter.CategoriesContentHorizontalListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OpenEntryTest extends DfmpTestCase {

	/**
	 * Holds the intent found by next(); it is a field because the waiting lambda cannot assign a
	 * local variable.
	 */
	private Intent started;

	/** Waits for the next screen the main screen starts. */
	private Intent next() throws Exception {
		// getNextStartedActivity removes the intent it returns, so a later call sees only screens
		// started after this one.
		waitFor(() -> (started = shadowOf(pager).getNextStartedActivity()) != null);
		return started;
	}

	/** Waits until the screen's web view shows HTML holding the text. */
	private static WebView waitForHtml(SherlockBaseAppActivity screen, final String text) throws Exception {
		// Assumes the screen's root content view holds a group whose first child is the web view.
		final WebView web = (WebView) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// Only content given to loadDataWithBaseURL counts; the wait ends once that data holds the
		// text.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null && shadowOf(web).getLastLoadDataWithBaseURL().data.contains(text));
		return web;
	}

	private static boolean widgetsUpdated() {
		// Looks through every broadcast the application has sent during the test for a widget
		// update.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction()));
	}

	@Test
	public void htmlEntryShowsItsHtml() throws Exception {
		click(startApp(), "story1");
		Intent intent = next();
		assertEquals("story1", intent.getStringExtra("entryId"));
		// The entry screen is built from the same intent, as the system would do when starting it.
		waitForHtml(Robolectric.buildActivity(EntryViewFragmentActivity.class, intent).setup().get(), "doors this weekend");
		// Not a notification list, and not a type the server is told of.
		assertFalse(widgetsUpdated());
		assertTrue(server.getPings().stream().noneMatch(p -> p.startsWith("/notify")));
	}

	@Test
	public void htmlEntryKeepsTheCopiesThatItsPageNames() throws Exception {
		// In the served page the marker text is replaced with two images and an embedded-video
		// link, all pointing at the test server; none.png is never written there.
		replace("content/story1.xml", "&lt;/p&gt;", "&lt;img src=\"${server}files/photo1.png\"&gt;&lt;img src=\"${server}files/none.png\"&gt;"
				+ "&lt;a href=\"dfmp://EmbeddedVideo/${server}files/intro.mp4\"&gt;");
		File photo = new File(content, "files/photo1.png");
		// The served bytes before any open; both passes compare the local copy against these.
		byte[] served = Files.readAllBytes(photo.toPath());
		Files.write(new File(content, "files/intro.mp4").toPath(), "movie".getBytes());
		CursorLoaderListFragment list = startApp();
		// The page names each copy under file:///data/data/<package>/files/, the files folder.
		String kept = "http/" + server.getUrl().substring("http://".length()) + "files/";
		String page = "file:///data/data/com.talreria.core/files/" + kept;
		// Opens the entry twice. At the end of the first pass the served photo changes while
		// served still holds the old bytes, so the second pass fails if the copy was fetched
		// again.
		for (int open = 0; open < 2; open++) {
			click(list, "story1");
			EntryViewFragmentActivity entry = Robolectric.buildActivity(EntryViewFragmentActivity.class, next()).setup().get();
			// The image source must already point at the local copy when the page is loaded.
			WebView web = waitForHtml(entry, "src=\"" + page + "photo1.png\"");
			assertArrayEquals(served, Files.readAllBytes(new File(pager.getFilesDir(), kept + "photo1.png").toPath()));
			assertEquals("movie", new String(Files.readAllBytes(new File(pager.getFilesDir(), kept + "intro.mp4").toPath())));
			// Feeds the rewritten video link to the page's WebViewClient as a tap would; the entry
			// must then start a screen whose data is the local file URL without the dfmp prefix.
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "dfmp://EmbeddedVideo/" + page + "intro.mp4");
			assertEquals(page + "intro.mp4", shadowOf(entry).getNextStartedActivity().getData().toString());
			// A second open keeps the first copy.
			Files.write(photo.toPath(), "new".getBytes());
		}
		// An image the server does not have leaves no file behind.
		assertFalse(new File(pager.getFilesDir(), kept + "none.png").exists());
	}

	@Test
	public void backFromAnEntryOfAnotherTypeOpensTheMainScreenThatWasClosedForIt() throws Exception {
		// Replaces the QR type string in the news category with Image before the app reads it.
		replace("category/news.xml", "<string>QR</string>", "<string>Image</string>");
		CursorLoaderListFragment list = startApp();
		click(list, "scan");
		// The main screen finishes itself when it opens this entry.
		assertTrue(pager.isFinishing());
		EntryViewFragmentActivity entry = Robolectric.buildActivity(EntryViewFragmentActivity.class, next()).setup().get();
		entry.onBackPressed();
		// Back must start the main screen again with an intent matching
		// FragmentTabsPager.currentIntent; filterEquals compares action, data, type, class and
		// categories but not extras.
		assertTrue(FragmentTabsPager.currentIntent.filterEquals(shadowOf(entry).getNextStartedActivity()));

		// An HTML entry leaves the main screen below it.
		click(list, "story1");
		entry = Robolectric.buildActivity(EntryViewFragmentActivity.class, next()).setup().get();
		// With the shadow reporting a screen below this one, back must start nothing.
		shadowOf(entry).setIsTaskRoot(false);
		entry.onBackPressed();
		assertNull(shadowOf(entry).getNextStartedActivity());
	}

	@Test
	public void postcardShows() throws Exception {
		click(startApp(), "card1");
		Intent intent = next();
		// Postcards use a postcardId extra and open in TemplateActivity.
		assertEquals("card1", intent.getStringExtra("postcardId"));
		waitForHtml(Robolectric.buildActivity(TemplateActivity.class, intent).setup().get(), "Greetings from the casino");
	}

	@Test
	public void listEntryShowsItsSubListAndListMetroItsHorizontalList() throws Exception {
		final CursorLoaderListFragment list = startApp();
		click(list, "promos");
		Intent intent = next();
		assertEquals("promos", intent.getStringExtra("category"));
		// The promos entry opens a separate list screen, whose adapter must be the horizontal one.
		CursorLoaderListFragment metro = shownList(Robolectric.buildActivity(LoaderCursorSupport.class, intent).setup().get());
		assertTrue(metro.getExpandableListView().getExpandableListAdapter() instanceof CategoriesContentHorizontalListAdapter);

		// The events entry starts no screen; the main list itself must switch to show concert as
		// its first child.
		click(list, "events");
		waitFor(() -> "concert".equals(((ContentHeader) list.getExpandableListView().getExpandableListAdapter().getChild(0, 0)).getCid()));
	}

	@Test
	public void groupListShowsTheListItsContentItemNames() throws Exception {
		final CursorLoaderListFragment list = startApp();
		// As with events, the list changes in place and shows concert first.
		click(list, "groups");
		waitFor(() -> "concert".equals(((ContentHeader) list.getExpandableListView().getExpandableListAdapter().getChild(0, 0)).getCid()));
	}

	@Test
	public void documentIsDownloadedOnceUnlessTheServerHasANewerOne() throws Exception {
		CursorLoaderListFragment list = startApp();
		File served = new File(content, "files/menu.pdf");
		byte[] first = Files.readAllBytes(served.toPath());
		click(list, "menu");
		Intent viewer = next();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		// The viewer gets a path to the local copy, whose bytes must match the served file.
		File kept = new File(viewer.getData().getPath());
		assertEquals(new String(first), new String(Files.readAllBytes(kept.toPath())));

		// The served file gets new content but keeps its old modification time, so a second click
		// must still show the first copy: the check goes by time, not by content.
		long modified = served.lastModified();
		Files.write(served.toPath(), "v2".getBytes());
		served.setLastModified(modified);
		click(list, "menu");
		assertEquals(new String(first), new String(Files.readAllBytes(new File(next().getData().getPath()).toPath())));

		// 3,600,000 ms makes the served file one hour newer than the copy, so v2 must now be
		// fetched.
		served.setLastModified(modified + 3600000);
		click(list, "menu");
		assertEquals("v2", new String(Files.readAllBytes(new File(next().getData().getPath()).toPath())));
	}

	/** Opens the Inbox tab and returns its list once shown. */
	private CursorLoaderListFragment inbox() throws Exception {
		// Tab index 5 is the sixth tab, which StartTest shows is Inbox.
		pager.getSupportActionBar().selectTab(pager.getSupportActionBar().getTabAt(5));
		// Waits until the container holds the fragment tagged tab:inbox, so the list returned
		// belongs to the Inbox and not to the tab shown before.
		waitFor(() -> pager.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getTag().equals("tab:inbox"));
		return shownList(pager);
	}

	@Test
	public void notificationEntryStaysViewedAfterTheListIsLoadedAgain() throws Exception {
		startApp();
		click(inbox(), "msg1");
		// Opening a notification entry sends a widget update broadcast.
		assertTrue(widgetsUpdated());

		// Switching to the first tab and back loads the Inbox list again; the clicked entry,
		// expected at child (0, 0), must still be viewed and the next one must not.
		pager.getSupportActionBar().selectTab(pager.getSupportActionBar().getTabAt(0));
		CursorLoaderListFragment inbox = inbox();
		assertTrue(((ContentHeader) inbox.getExpandableListView().getExpandableListAdapter().getChild(0, 0)).isViewed());
		assertFalse(((ContentHeader) inbox.getExpandableListView().getExpandableListAdapter().getChild(0, 1)).isViewed());
	}

	@Test
	public void phoneEntryTellsTheServer() throws Exception {
		click(startApp(), "call");
		// The ping path starts with /notify? and ends with the cid of the clicked entry.
		waitFor(() -> server.getPings().stream().anyMatch(p -> p.startsWith("/notify?") && p.endsWith("&cid=call")));
	}

	@Test
	public void entryWhoseContentItemIsMissingLeavesTheAppRunning() throws Exception {
		// Deletes the content items of four entries of different kinds: HTML, document, group list
		// and postcard.
		for (String cid : new String[] {"story1", "menu", "groups", "card1"}) {
			new File(content, "content/" + cid + ".xml").delete();
		}
		CursorLoaderListFragment list = startApp();
		click(list, "menu");
		click(list, "groups");
		click(list, "story1");
		// The screens started for story1 and card1 are built, so their own loading also meets the
		// missing item.
		Robolectric.buildActivity(EntryViewFragmentActivity.class, next()).setup();
		click(list, "card1");
		Robolectric.buildActivity(TemplateActivity.class, next()).setup();
		// Gives work started by the clicks time to run and fail before the checks; the test passes
		// only if the main screen is still open and nothing more was started.
		Thread.sleep(500);
		waitFor(() -> true);
		assertFalse(pager.isFinishing());
		assertNull(shadowOf(pager).getNextStartedActivity());
	}
}
