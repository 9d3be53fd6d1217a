/*
 * Robolectric tests of what the base screen gives every screen: category pages in web views and
 * how their links are handled, timed popups, the update dialog, video tag rewriting, Wi-Fi scan
 * results, bar colours and category buttons. Each test rewrites the served configuration with
 * replace where needed, starts the app with startApp, then drives the screens through Robolectric
 * shadows. The private helpers find shown popups, progress dialogs and started activities, and
 * idle runs the main looper in wall time so delayed popups fire. cleanUp resets shared state after
 * each test so it does not reach the next.
 */
package com.talreria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;
import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.CategoryContent;
import com.talreria.core.resources.BookmarkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Locale;

/** What the base screen offers every screen: pages, popups, documents, updates, Wi-Fi, bars. */
@RunWith(RobolectricTestRunner.class)
public class BaseScreenTest extends DfmpTestCase {

	@After
	public void cleanUp() {
		// A static flag, so it would otherwise carry from one test into the next.
		App.isNewVersionChecked = false;
		// The screen's popup timers outlive the test: their later messages go nowhere.
		if (pager != null) {
			// pager is null when a test never started the app.
			pager.mHandler = new Handler(Looper.getMainLooper());
		}
	}

	@Test
	public void multiViewCategoryShowsItsPageWhoseLinksDoWhatTheySay() throws Exception {
		startApp();
		// Tab 3 of the sample configuration is the ListMultiView category, whose page opens as a
		// separate HTMLViewActivity.
		pager.getSupportActionBar().selectTab(pager.getSupportActionBar().getTabAt(3));
		Intent intent = next(pager);
		assertEquals(HTMLViewActivity.class.getName(), intent.getComponent().getClassName());
		HTMLViewActivity screen = Robolectric.buildActivity(HTMLViewActivity.class, intent).setup().get();
		// The progress dialog shows while the page loads and must be gone once onPageFinished
		// reaches the client.
		ProgressDialog loading = progress();
		assertTrue(loading.isShowing());
		WebView page = (WebView) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>About us</h1>"));
		WebViewClient links = shadowOf(page).getWebViewClient();
		links.onPageFinished(page, null);
		assertFalse(loading.isShowing());
		String files = files();
		// A PDF link is taken over and loaded through an embedded viewer URL that wraps the file's
		// address.
		assertTrue(links.shouldOverrideUrlLoading(page, files + "menu.pdf"));
		assertEquals("https://docs.google.com/gview?embedded=true&url=" + files + "menu.pdf", shadowOf(page).getLastLoadedUrl());
		// Both redirect schemes drop their prefix and load the rest in the same web view, sending
		// the device language and App.userAgent as extra headers.
		for (String redirect : new String[]{"dfmp://Redirect/", "dfmp://InBrowserUrlRedirect/"}) {
			assertTrue(links.shouldOverrideUrlLoading(page, redirect + files + "wager.html"));
			assertEquals(files + "wager.html", shadowOf(page).getLastLoadedUrl());
			assertEquals(Locale.getDefault().getLanguage(), shadowOf(page).getLastAdditionalHttpHeaders().get("Accept-Language"));
			assertEquals(App.userAgent, shadowOf(page).getLastAdditionalHttpHeaders().get("x-bally-useragent"));
		}
		assertTrue(links.shouldOverrideUrlLoading(page, "dfmp://EmbeddedVideo/" + files + "clip.mp4"));
		Intent video = next(screen);
		assertEquals("video/*", video.getType());
		assertEquals(Uri.parse(files + "clip.mp4"), video.getData());
		assertTrue(links.shouldOverrideUrlLoading(page, "vnd.youtube:abc"));
		assertEquals(Uri.parse("vnd.youtube:abc"), next(screen).getData());
		assertFalse(links.shouldOverrideUrlLoading(page, files + "loyalty.html"));
	}

	@Test
	public void htmlCategoryTabShowsItsPageInTheListFragment() throws Exception {
		// Changes the category's type from ListMultiView to HTML, so its page shows in a web view
		// beside the list instead of in a screen of its own.
		replace("configuration.xml", "<string>ListMultiView</string>", "<string>HTML</string>");
		startApp();
		pager.getSupportActionBar().selectTab(pager.getSupportActionBar().getTabAt(3));
		// page() is null until the web view is added, so it is checked before its shadow is read.
		waitFor(() -> page() != null && shadowOf(page()).getLastLoadDataWithBaseURL() != null);
		WebView page = page();
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>About us</h1>"));
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "dfmp://Redirect/" + files() + "wager.html"));
		assertEquals(files() + "wager.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void appStartPopupShowsOnceStyledAndBookmarksItsEntry() throws Exception {
		// Inserts an app start popup for the "about" entry with a delay of 2, so it shows along
		// with the sample's own welcome popup.
		replace("configuration.xml", "<key>AppStartPopups</key>\n  <array>", "<key>AppStartPopups</key><array><dict><key>CID</key><string>about</string>"
				+ "<key>TimeIntervalBeforeDisplay</key><string>2</string></dict>");
		startApp();
		waitFor(() -> popup("Glad to see you.") != null && popup("About us") != null);
		Dialog popup = popup("Glad to see you.");
		assertEquals(View.VISIBLE, popup.findViewById(R.id.ivClose).getVisibility());
		assertEquals(R.style.DialogFadeAnimation, popup.getWindow().getAttributes().windowAnimations);
		// Two thirds of the screen height with integer division: a 800 px screen gives 800 * 2 / 3
		// = 533.
		assertEquals(Utils.getScreenHeight(pager) * 2 / 3, popup.getWindow().getAttributes().height);
		WebView web = (WebView) popup.findViewById(R.id.popupWebview);
		WebViewClient links = shadowOf(web).getWebViewClient();
		assertTrue(links.shouldOverrideUrlLoading(web, "dfmp://bookmark"));
		assertEquals(pager.getString(R.string.bookmarkAdded), ShadowToast.getTextOfLatestToast());
		assertTrue(BookmarkManager.getInstance(pager).isBookmarked("welcome"));
		assertTrue(links.shouldOverrideUrlLoading(web, "dfmp://bookmark"));
		assertEquals("This page is already bookmarked.", ShadowToast.getTextOfLatestToast());

		assertTrue(links.shouldOverrideUrlLoading(web, files() + "clip.mp4"));
		assertEquals(Uri.parse(files() + "clip.mp4"), next(pager).getData());
		assertTrue(links.shouldOverrideUrlLoading(web, files() + "menu.pdf"));
		assertEquals("application/pdf", next(pager).getType());
		assertTrue(links.shouldOverrideUrlLoading(web, "dfmp://dismiss"));
		assertFalse(popup.isShowing());
		assertFalse(pager.isFinishing());

		// A second start after 2500 ms of idling, past the popup's delay, must not show the
		// welcome popup again.
		startApp();
		idle(2500);
		assertNull(popup("Glad to see you."));
	}

	@Test
	public void aClosedScreenShowsNoMorePopups() throws Exception {
		// Lengthens the welcome popup's delay to 3, then destroys the screen before it fires;
		// after 3500 ms nothing shows and nothing is stored under its id in the macroview
		// preferences.
		replace("configuration.xml", "<key>TimeIntervalBeforeDisplay</key><string>1</string>", "<key>TimeIntervalBeforeDisplay</key><string>3</string>");
		startApp();
		controller.pause().stop().destroy();
		idle(3500);
		assertNull(popup("Glad to see you."));
		assertEquals("", pager.getSharedPreferences("macroview", Context.MODE_PRIVATE).getString("welcome", ""));
	}

	@Test
	public void scheduledPopupShowsAgainAfterItsInterval() throws Exception {
		// Adds a scheduled popup for "about" with no initial delay and an interval of 1.
		replace("configuration.xml", "<key>ScheduledPopups</key>\n  <array/>", "<key>ScheduledPopups</key><array><dict><key>CID</key><string>about</string>"
				+ "<key>TimeIntervalBeforeDisplay</key><string>0</string><key>TimeInterval</key><string>1</string></dict></array>");
		startApp();
		waitFor(() -> popup("About us") != null);
		// Closed with the back key.
		popup("About us").onBackPressed();
		assertNull(popup("About us"));
		long closed = System.currentTimeMillis();
		// Runs the looper until the popup returns, failing after 75 s; the check below then
		// requires more than 45 s to have passed, so the interval is checked within that window.
		while (popup("About us") == null) {
			assertTrue("not shown again", System.currentTimeMillis() - closed < 75000);
			idle(200);
		}
		assertTrue(System.currentTimeMillis() - closed > 45000);
		assertEquals("", pager.getSharedPreferences("macroview", Context.MODE_PRIVATE).getString("about", ""));
	}

	@Test
	public void newerVersionInTheConfigurationShowsTheUpdateDialogOnce() throws Exception {
		startApp();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Raising LatestAppVersion makes the next start show the update dialog, which the first
		// start above did not.
		replace("configuration.xml", "<key>LatestAppVersion</key><string>1</string>", "<key>LatestAppVersion</key><string>2</string>");
		startApp();
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(pager.getString(R.string.new_version_available), shadowOf(update).getMessage());
		// The positive button opens the served app.apk.
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Uri.parse(files() + "app.apk"), next(pager).getData());
		startApp();
		// A third start shows no new dialog: the latest one is still the same instance.
		assertSame(update, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void videoTagsBecomeWellFormedEmbeddedVideoLinks() throws Exception {
		startApp();
		String movie = files() + "clip.mp4";
		String preview = files() + "photo1.png";
		String html = SherlockBaseAppActivity.handleVideoTags(pager, "<p>a</p><object width=\"320\" height=\"240\">"
				+ "<param name=\"movie\" value=\"" + movie + "\"></param><param name=\"preview\" value=\"" + preview + "\"></param></object><p>b</p>");
		assertEquals("<p>a</p><a href=\"dfmp://EmbeddedVideo/" + movie + "\"><table background=\"" + preview + "\" width=320 height=240>"
				+ "<tr><td align=\"center\" valign=\"center\"><img src=\"file:///android_asset/default_video_poster.png\" /></td></tr></table></a><p>b</p>", html);
	}

	@Test
	public void startScanListsTheSsidsOfTheLastScan() throws Exception {
		startApp();
		WifiManager wifi = (WifiManager) pager.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Lobby", "1", "", 0, 0),
				ShadowScanResult.newInstance("Casino", "2", "", 0, 0)));
		// The SSIDs come back sorted, "Casino" before "Lobby", not in scan order.
		assertEquals(Arrays.asList("Casino", "Lobby"), pager.startScan());
	}

	@Test
	public void barsCarryTheTintColourAndCategoryButtonsShowTheirCategory() throws Exception {
		// Closes the Events dictionary and opens a new List category titled Messages, giving the
		// bar three category buttons.
		replace("configuration.xml", "<string>Events</string>", "<string>Events</string></dict><dict><key>Key</key><string>inbox</string>"
				+ "<key>Type</key><string>List</string><key>Title</key><string>Messages</string>");
		CursorLoaderListFragment list = startApp();
		ApplicationConfiguration ac = pager.getApplicationConfiguration();
		// Every bar drawable is a gradient; hasColour passes when any of its colours is this tint.
		int tint = Utils.getColorValue("#1565C0");
		assertTrue(hasColour(pager.getNavigationBarDrawable(ac), tint));
		assertTrue(hasColour(pager.getBottomNavigationBarDrawable(ac), tint));
		assertTrue(hasColour((GradientDrawable) pager.getNavigationButtonsDrawable(ac).getCurrent(), tint));
		View bar = pager.getWindow().getDecorView().findViewById(Resources.getSystem().getIdentifier("action_bar_container", "id", "android"));
		// The platform action bar's background is read by reflection from its mBackground field.
		assertTrue(hasColour((GradientDrawable) ReflectionHelpers.getField(bar, "mBackground"), tint));

		// Three categories on a 320 dp phone: each button shows whole.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) pager.getSupportActionBar().getCustomView()).getChildAt(0);
		assertEquals(3, buttons.getChildCount());
		String[] groups = {"Today", "This week", "Messages"};
		// Buttons are clicked in the order 1, 2, 0; after each click only that button is selected
		// and the list shows that category's first group.
		for (int i : new int[] {1, 2, 0}) {
			View button = buttons.getChildAt(i);
			int width = button.getWidth();
			button.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			// A button laid out at least as wide as its unconstrained measured width shows its
			// whole label.
			assertTrue(width >= button.getMeasuredWidth());
			button.performClick();
			for (int j = 0; j < 3; j++) {
				assertEquals(i == j, buttons.getChildAt(j).isSelected());
			}
			waitFor(() -> groups[i].equals(((CategoryContent) list.getExpandableListView().getExpandableListAdapter().getGroup(0)).getTitle()));
		}
	}

	/** The web view beside the main screen's list, or null. */
	private WebView page() {
		// The web view, when present, is the last child of the list's parent.
		CursorLoaderListFragment list = (CursorLoaderListFragment) pager.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		ViewGroup parent = (ViewGroup) list.getExpandableListView().getParent();
		View last = parent.getChildAt(parent.getChildCount() - 1);
		return last instanceof WebView ? (WebView) last : null;
	}

	/** The last progress dialog shown. */
	private static ProgressDialog progress() {
		ProgressDialog progress = null;
		// Goes through every dialog shown so far and keeps the last ProgressDialog, or null when
		// none was shown.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog) {
				progress = (ProgressDialog) dialog;
			}
		}
		return progress;
	}

	private String files() {
		return server.getUrl() + "files/";
	}

	private static boolean hasColour(GradientDrawable drawable, int colour) {
		// An exact match, alpha included, with any one of the gradient's colours.
		return Arrays.stream(drawable.getColors()).anyMatch(c -> c == colour);
	}

	/** The shown popup whose page holds the text, or null. */
	private static Dialog popup(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Skips dialogs without the popup web view, dialogs no longer showing and pages not
			// yet loaded; the text is matched as a substring of the last loaded data.
			WebView web = (WebView) dialog.findViewById(R.id.popupWebview);
			if (dialog.isShowing() && web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null
					&& shadowOf(web).getLastLoadDataWithBaseURL().data.contains(text)) {
				return dialog;
			}
		}
		return null;
	}

	/** The next activity the screen starts. */
	private static Intent next(Activity activity) throws Exception {
		// peekNextStartedActivity waits without taking the intent; getNextStartedActivity then
		// takes it, so successive calls return successive started activities.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void idle(long millis) throws Exception {
		// Runs whatever is due on the main looper every 20 ms of wall time until millis have
		// passed, so delayed tasks get their turn.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
