/*
 * Exercises the location-triggered notifications. After startApp, the service the main screen
 * asked for is built by hand and fed simulated locations until it posts. Tests then check the
 * posted notification and the entry it opens, the callback pings the content server records on
 * entering and leaving a radius, which headers qualify by radius, push date and content, and that
 * a header with a delayed secondary radius runs one timer and pings once when left. The time field
 * is shared across moveTo calls, so each fix is a minute newer than the one before.
 */
package com.talreria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * J14: the main screen starts LocalNotificationsService, which loads the configured
 * local-notifications category and acts on the device's location updates.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest extends DfmpTestCase {

	/**
	 * Point of every header built here and of the sample region, which the callback test expects
	 * in its ping.
	 */
	private static final double LAT = 36.1147, LNG = -115.1728;

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Advanced by a minute on each moveTo, so each simulated fix is newer than the last.
	 */
	private long time = System.currentTimeMillis();

	/**
	 * Starts the app, runs the service it started and moves the device to the casino until the
	 * service has loaded its category and posted a notification.
	 */
	private void startAndEnter(double latitude) throws Exception {
		startApp();
		// Robolectric only records the service intent. create() below is what runs the service.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LocalNotificationsService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(LocalNotificationsService.class, started).create();
		// A fix is sent on each poll rather than once, so the service gets one after it has loaded
		// its category.
		waitFor(() -> {
			moveTo(latitude, LNG);
			return !posted().isEmpty();
		});
	}

	private void moveTo(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The elapsed time follows the same millisecond clock, e.g. 1000 ms gives 1,000,000,000
		// ns.
		location.setTime(time += 60000);
		location.setElapsedRealtimeNanos(time * 1000000L);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Notification> posted() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (Notification notification : posted()) {
			// String.valueOf turns a missing title into "null" instead of failing.
			titles.add(String.valueOf(shadowOf(notification).getContentTitle()));
		}
		return titles;
	}

	private int unread() {
		// The app's own notification store, not Android's NotificationManager.
		return com.talreria.core.resources.NotificationManager.getInstance(app).getUnreadCount();
	}

	private static String header(String cid, String type, String radius, String pushDate, boolean hasContent, String reference) {
		// Both radius fields take the same value, so the delayed test can swap the whole
		// SecondaryZoomRadius text of a radius-100 header with replace. & in a reference must be
		// written &amp;.
		return "<dict><key>CID</key><string>" + cid + "</string><key>Title</key><string>" + cid + "</string>"
				+ "<key>Summary</key><string>About " + cid + "</string><key>ContentDataType</key><string>" + type + "</string>"
				+ "<key>HasContent</key><string>" + hasContent + "</string><key>ExternalReference</key><string>" + reference + "</string>"
				+ "<key>Latitude</key><string>" + LAT + "</string><key>Longitude</key><string>" + LNG + "</string>"
				+ "<key>ZoomRadius</key><string>" + radius + "</string><key>SecondaryZoomRadius</key><string>" + radius + "</string>"
				+ "<key>PushDate</key><string>" + pushDate + "</string>"
				+ "<key>ImageHeight</key><string>0</string><key>ImageWidth</key><string>0</string></dict>";
	}

	@Test
	public void enteringRadiusPostsNotificationThatOpensEntryAndCountsUnread() throws Exception {
		startAndEnter(LAT);

		assertEquals(1, posted().size());
		Notification notification = posted().get(0);
		assertEquals("Welcome to the casino", shadowOf(notification).getContentTitle());
		assertEquals("You are near the casino", shadowOf(notification).getContentText());
		assertEquals(1, unread());

		// Cleared so that the next started activity is the one the notification's intent leads to.
		shadowOf(app).clearNextStartedActivities();
		notification.contentIntent.send();
		Intent redirect = shadowOf(app).getNextStartedActivity();
		assertEquals(RedirectActivity.class.getName(), redirect.getComponent().getClassName());
		RedirectActivity redirectActivity = Robolectric.buildActivity(RedirectActivity.class, redirect).setup().get();
		// RedirectActivity finishes at once, after starting the entry screen for "casino-welcome".
		assertTrue(redirectActivity.isFinishing());
		Intent entry = shadowOf(app).getNextStartedActivity();
		assertEquals(EntryViewFragmentActivity.class.getName(), entry.getComponent().getClassName());
		assertEquals("casino-welcome", entry.getStringExtra("entryId"));
		EntryViewFragmentActivity entryActivity = Robolectric.buildActivity(EntryViewFragmentActivity.class, entry).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) entryActivity.findViewById(android.R.id.content)).getChildAt(0);
		WebView webView = (WebView) layout.getChildAt(0);
		// The entry's HTML arrives later, so wait until loadDataWithBaseURL has been called before
		// reading it.
		waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Welcome to the casino"));
	}

	@Test
	public void callbackHeaderPingsOnEnterAndExitAndNotificationIsKeptOnce() throws Exception {
		startAndEnter(LAT);
		// Event name, then the region as latitude, longitude and radius 100, then the app's
		// instance id.
		String callback = "/callback?event=%s&region=36.1147,-115.1728,100&id=" + BaseAppHelper.getInstance(app).getInstanceId();
		assertEquals(List.of(String.format(callback, "Enter")), server.getPings());
		// Only the content header posts; the ping-only header posts nothing.
		assertEquals(List.of("Welcome to the casino"), titles());

		// 0.01 degrees of latitude is about 1.1 km, far outside 100 m, so this is an exit and the
		// next move a re-entry.
		moveTo(LAT + 0.01, LNG);
		moveTo(LAT, LNG);

		assertEquals(List.of(String.format(callback, "Enter"), String.format(callback, "Exit"), String.format(callback, "Enter")),
				server.getPings());
		// Exit and re-entry notify the callback, but the notification is posted and stored once.
		assertEquals(1, posted().size());
		assertEquals(1, unread());
	}

	@Test
	public void onlyDueHeadersInRadiusNotifyAndPingOnlyHeaderPostsNothingEvenWhenPingFails() throws Exception {
		write("category/nearby.xml", "<key>CategoryContent</key><array><dict><key>Title</key><string>Nearby</string><key>Headers</key><array>"
				+ header("near", "HTML", "100", "2024-01-01T00:00:00Z", true, "")
				+ header("far", "HTML", "10", "2024-01-01T00:00:00Z", true, "")
				+ header("later", "HTML", "100", "2099-01-01T00:00:00Z", true, "")
				+ header("hook", "HTMLCallbackURL", "100", "2024-01-01T00:00:00Z", true,
						"${server}hook?os=[OSType]&amp;at=[latitude],[longitude]&amp;r=[radius]&amp;e=[events]")
				+ header("dead", "HTMLCallbackURL", "100", "2024-01-01T00:00:00Z", false, "http://127.0.0.1:1/dead")
				+ "</array></dict></array>");

		// About 45 m north of the headers' point: inside 100 m, outside 10 m.
		startAndEnter(LAT + 0.0004);

		// Stored: "near" and the callback header with content ("hook"). Posted: the same two,
		// unless their random notification ids met and one replaced the other.
		assertEquals(2, unread());
		// The titles serve as the failure message.
		assertTrue(titles().toString(), List.of("hook", "near").containsAll(titles()));
		// Only "hook" reaches the server, with OS, point, radius and event filled in. The failed
		// ping of "dead" posts nothing and does not stop the run.
		assertEquals(List.of("/hook?os=Android&at=36.1147,-115.1728&r=100&e=Enter"), server.getPings());
	}

	private static long timers() {
		// Counts threads named like java.util.Timer's default "Timer-N" threads as a measure of
		// running timers.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	private List<String> pings(String path) throws Exception {
		// Gives pings sent from other threads 1.5 s to land, drains the main looper, then keeps
		// those whose path starts with path.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		return server.getPings().stream().filter(ping -> ping.startsWith(path)).collect(Collectors.toList());
	}

	@Test
	@Config(instrumentedPackages = "com.talreria.core.LocalNotificationsService") // its clock is the test's
	public void delayedHeaderWaitsOnOneTimerAndPingsOnceWhenLeftAfterItsInterval() throws Exception {
		// delayed gives a header a 500 m secondary radius at the same point, after an interval of
		// 1. immediate is the text header() writes for radius 100, which delayed replaces.
		String delayed = "<key>SecondaryZoomRadius</key><string>500</string><key>IntervalToSecondaryRadius</key><string>1</string>"
				+ "<key>SecondaryLatitude</key><string>" + LAT + "</string><key>SecondaryLongitude</key><string>" + LNG + "</string>";
		String immediate = "<key>SecondaryZoomRadius</key><string>100</string>";
		write("category/nearby.xml", "<key>CategoryContent</key><array><dict><key>Title</key><string>Nearby</string><key>Headers</key><array>"
				+ header("near", "HTML", "100", "", true, "")
				+ header("later", "HTML", "100", "2099-01-01T00:00:00Z", true, "").replace(immediate, delayed)
				+ header("stay", "HTMLCallbackURL", "100", "", false, "${server}stay?e=[events]").replace(immediate, delayed)
				+ "</array></dict></array>");
		startAndEnter(LAT);
		// Baseline taken once inside the radius. Repeated fixes must not leave more timer threads
		// running than this.
		long running = timers();
		for (int i = 0; i < 3; i++) {
			moveTo(LAT, LNG);
		}
		// Only the timer of "stay" runs: the others are let go at once.
		waitFor(() -> timers() <= running);

		// Moves the looper clock two minutes ahead while the device stays put, which must send no
		// ping.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertEquals(List.of(), pings("/stay"));
		// Moving 0.01 degrees away, about 1.1 km and beyond 500 m, sends the one ping, with e=
		// left empty.
		moveTo(LAT + 0.01, LNG);
		waitFor(() -> server.getPings().contains("/stay?e="));
		// pings waits again before filtering, so a late second ping would still be counted.
		assertEquals(List.of("/stay?e="), pings("/stay"));
	}
}
