/*
 * Checks what tapping entries of the sample content hands over to. It covers dialler, SMS, mail
 * and scanner intents, the fields phone and SMS entries fall back to, map markers of geo entries
 * and of the map tab, game launches and the return from one game, and the pages the wagering and
 * loyalty screens load. Each test starts the app through startApp, taps entries with click, and
 * then reads the next started intent with started. Often it also builds that activity to check
 * what it shows.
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
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;
import com.talreria.core.tablet.fragment.TabletMapViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class HandOverTest extends DfmpTestCase {

	@Test
	public void contactEntriesHandOverToDialerSmsMailAndScanner() throws Exception {
		CursorLoaderListFragment list = startApp();
		click(list, "call");
		// started consumes the intent, so each click needs its own started call, or the next check
		// would read this intent.
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:(555) 123-4567", call.getDataString());
		assertTrue(call.getBooleanExtra(LoaderCursorSupport.FROM_PHONE_CALL, false));
		click(list, "text");
		Intent sms = started();
		assertEquals(Intent.ACTION_SENDTO + " smsto:5551234567 Hi there", sms.getAction() + " " + sms.getDataString() + " " + sms.getStringExtra("sms_body"));
		click(list, "mail");
		Intent mail = started();
		assertEquals(Intent.ACTION_SENDTO + " mailto:info@example.com Write to us Hello from the app", mail.getAction() + " " + mail.getDataString() + " "
				+ mail.getStringExtra(Intent.EXTRA_SUBJECT) + " " + mail.getStringExtra(Intent.EXTRA_TEXT));
		click(list, "scan");
		assertEquals("com.google.zxing.client.android.CaptureActivity", started().getComponent().getClassName());
	}

	@Test
	public void phoneAndSmsFallBackToTheirOtherFields() throws Exception {
		// Replaces the news category. p1's number is only in its reference, p2's only in its title
		// (its reference is text), p3's and s1's only in their summaries.
		write("category/news.xml", "<key>CategoryContent</key><array><dict><key>Headers</key><array>"
				+ header("p1", "Phone", "Office", "", "tel:555 0001") + header("p2", "Phone", "555-0002", "", "call us")
				+ header("p3", "Phone", "Front desk", "5550003", "") + header("s1", "SMS", "Text us", "5550004", "")
				+ "</array></dict></array>");
		CursorLoaderListFragment list = startApp();
		// Expected: p1's reference already reads tel: and is dialled unchanged, p2 dials its
		// title, and p3, with no reference, dials its summary.
		String[][] dialed = {{"p1", "tel:555 0001"}, {"p2", "tel:555-0002"}, {"p3", "tel:5550003"}};
		for (String[] entry : dialed) {
			click(list, entry[0]);
			assertEquals(entry[1], started().getDataString());
		}
		click(list, "s1");
		Intent sms = started();
		assertEquals("smsto:5550004", sms.getDataString());
		// The title "Text us" is not sent as the message body.
		assertFalse(sms.hasExtra("sms_body"));
	}

	@Test
	public void geoEntriesAndTheMapTabShowMarkersOfPositionedEntries() throws Exception {
		CursorLoaderListFragment list = startApp();
		click(list, "casino");
		// open builds the started map screen. "casino" gives one marker, "places" two, and tab 4
		// of the main screen shows the same two.
		assertMarkers(open(started()), "Find us");
		click(list, "places");
		assertMarkers(open(started()), "Find us", "Lakeside marina");
		pager.getSupportActionBar().selectTab(pager.getSupportActionBar().getTabAt(4));
		assertMarkers(pager, "Find us", "Lakeside marina");
	}

	@Test
	public void gamesStartAndPlay4FunReturnsToTheMainScreen() throws Exception {
		// A newer version makes the main screen offer the update, except on the way back from
		// Play4Fun.
		replace("configuration.xml", "<key>LatestAppVersion</key><string>1</string>", "<key>LatestAppVersion</key><string>2</string>");
		CursorLoaderListFragment list = startApp();
		// The update offer shown at start. At the end it must still be the latest dialog, so the
		// return shows no second offer.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		String[][] games = {{"totalblast", UnityGameActivity.class.getName()},
				{"roulette", "com.rnftechs.roulette.activities.SplashScreenActivity"},
				{"poker", "com.rnftechs.videopoker.activities.SplashScreenActivity"},
				{"blackjack", "com.rnftechs.blackjack.activities.SplashScreenActivity"},
				{"p4f", "com.scientificgames.sgp4f.UnityPlayerNativeActivity"}};
		// After the loop this holds the last entry's intent, which the return check below builds.
		Intent game = null;
		for (String[] entry : games) {
			click(list, entry[0]);
			game = started();
			assertEquals(entry[1], game.getComponent().getClassName());
		}
		Activity p4f = Robolectric.buildActivity(Class.forName(game.getComponent().getClassName()).asSubclass(Activity.class), game).setup().get();
		p4f.onBackPressed();
		Intent back = started();
		assertTrue(back.getBooleanExtra(SplashScreenActivity.IS_RETURNING_FROM_P4F, false));
		// Opening the main screen from the return intent and waiting for its list lets it finish
		// starting, so a new offer would show up as a newer latest dialog.
		shownList(open(back));
		assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void wageringAndLoyaltyEntriesShowTheirPages() throws Exception {
		CursorLoaderListFragment list = startApp();
		// Built from server.getUrl(), so the expected pages match whatever address the server got
		// for this run.
		String files = server.getUrl() + "files/";
		assertPage(list, "freeplay", WageringActivity.class, files + "wager.html");
		assertPage(list, "loyalty", LoyaltyLinkingActivity.class, files + "loyalty.html");
		// freeplay and wager both load wager.html, but through different activities. Opening the
		// wager screen also finishes the main screen, and its back press starts FragmentTabsPager
		// again.
		Activity wagering = assertPage(list, "wager", MobileWageringActivity.class, files + "wager.html");
		assertTrue(pager.isFinishing());
		wagering.onBackPressed();
		assertEquals(FragmentTabsPager.class.getName(), started().getComponent().getClassName());
	}

	/**
	 * Values go into the XML unescaped, so they must not hold < or &. Image sizes are 0.
	 */
	private static String header(String cid, String type, String title, String summary, String reference) {
		return "<dict><key>CID</key><string>" + cid + "</string><key>ContentDataType</key><string>" + type + "</string><key>Title</key><string>" + title
				+ "</string><key>Summary</key><string>" + summary + "</string><key>ExternalReference</key><string>" + reference
				+ "</string><key>ImageHeight</key><string>0</string><key>ImageWidth</key><string>0</string></dict>";
	}

	/**
	 * The activity started next, once one is (e-mails are composed on a worker thread).
	 */
	private static Intent started() throws Exception {
		final Intent[] intent = new Intent[1];
		// getNextStartedActivity removes what it returns, so the lambda must keep the intent from
		// the very call that found it, hence the one-slot array.
		waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return intent[0];
	}

	private static FragmentTabsPager open(Intent intent) {
		return Robolectric.buildActivity(FragmentTabsPager.class, intent).setup().get();
	}

	/**
	 * The screen shows the Map tab with a marker for each title, in order, and opens no other.
	 */
	private static void assertMarkers(final FragmentActivity screen, String... titles) throws Exception {
		// One slot lets the lambda hand out the view it found. The wait ends only when the map
		// holds one child per title, so the title checks never read a half-filled map.
		final ViewGroup[] map = new ViewGroup[1];
		// support-v4 wraps the fragment's own view (the map) in a frame.
		waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TabletMapViewFragment
				&& (map[0] = (ViewGroup) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView()) != null
				&& (map[0] = (ViewGroup) map[0].getChildAt(0)).getChildCount() == titles.length);
		for (int i = 0; i < titles.length; i++) {
			assertTrue(((TextView) map[0].getChildAt(i)).getText().toString().startsWith(titles[i] + " ("));
		}
		// null here means nothing else was started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * Taps cid, checks the started activity's class, builds it and compares the URL its first
	 * content view, a WebView, last loaded. The activity is returned so the caller can go on with
	 * it.
	 */
	private static Activity assertPage(CursorLoaderListFragment list, String cid, Class<? extends Activity> screen, String url) throws Exception {
		click(list, cid);
		Intent intent = started();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		return activity;
	}
}
