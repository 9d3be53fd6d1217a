/*
 * Checks that the content models read their fields from plist maps and keep them through Java
 * serialization. Maps come either from sample files on disk or from a dict body wrapped into a
 * small plist document, and both are parsed by PlistParser. Most objects then pass through
 * roundTrip, so each assertion reads a freshly deserialized copy rather than the object built from
 * the map. ContentHeader also has its own serialize, deserialize and deepCopy, which are checked
 * against the same values.
 */
package com.talreria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.BeaconConfiguration;
import com.talreria.core.model.BeaconMonitoringConfiguration;
import com.talreria.core.model.Beacons;
import com.talreria.core.model.CategoryContentList;
import com.talreria.core.model.ContentHeader;
import com.talreria.core.model.ContentItem;
import com.talreria.core.model.ContentSwitchingRules;
import com.talreria.core.model.PopupConfiguration;
import com.talreria.core.resources.PlistParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * J15: each DFMP model builds from its map and survives its own serialization.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

	/**
	 * Paths are relative to the working directory the tests run in, so the sample files must sit
	 * under stubs/sample/ there.
	 */
	private static HashMap<String, ?> sample(String name) throws Exception {
		return PlistParser.parse(new FileInputStream("stubs/sample/" + name));
	}

	/**
	 * Lets a test give only the key/value pairs of the top-level dict; the plist and dict elements
	 * are added here and the text is encoded as UTF-8 before parsing.
	 */
	private static HashMap<String, ?> plist(String dictBody) throws Exception {
		return PlistParser.parse(new ByteArrayInputStream(("<plist><dict>" + dictBody + "</dict></plist>").getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Writes the object with ObjectOutputStream and reads it back from the same bytes, giving a
	 * new instance; the cast is unchecked, hence the suppression, and holds because readObject
	 * returns an object of the class that was written.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Serializable> T roundTrip(T object) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		// Closing flushes the stream's buffered block data; calling toByteArray before it could
		// miss the tail of the object.
		out.close();
		return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	@Test
	public void sampleModelsBuildFromTheirMapsAndSurviveSerialization() throws Exception {
		// FACTORY.createObject builds the model from the parsed map; the checks reach through
		// nested lists and through the briefcase map, which is keyed by item name.
		ApplicationConfiguration ac = roundTrip(ApplicationConfiguration.FACTORY.createObject(sample("configuration.xml")));
		assertEquals("Home", ac.getTabs().get(0).getTitle());
		assertEquals("ListGrid", ac.getTabs().get(1).getCategories().get(0).getType());
		assertEquals("notes", ac.getBriefcaseItems().get("Notes").getCid());
		assertEquals("welcome", ac.getAppStartPopups().get(0).getCid());
		assertEquals("nearby", ac.getLocalNotificationsCID());

		CategoryContentList news = roundTrip(CategoryContentList.FACTORY.createObject(sample("category/news.xml")));
		ContentHeader story = news.getCategoryContent().get(0).getHeaders().get(0);
		assertEquals("story1", story.getCid());
		// The first story's date must be the epoch, 0 ms, as new Date(0) builds it.
		assertEquals(new java.util.Date(0), story.getDate());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// Every header of the second category is written one after another into a single stream
		// with ContentHeader's own serialize, not writeObject.
		for (ContentHeader header : news.getCategoryContent().get(1).getHeaders()) {
			header.serialize(out);
		}
		out.close();
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		// They are read back in the same order: deserialize reads sequentially, so a header that
		// writes or reads one field more or fewer than the other side shifts every header after
		// it. The cid is the failure message, naming the header that differs.
		for (ContentHeader header : news.getCategoryContent().get(1).getHeaders()) {
			assertTrue(header.getCid(), header.deepEquals(ContentHeader.deserialize(in)));
		}

		// A content item pairs a header with detail text, and both are checked after the round
		// trip.
		ContentItem welcome = roundTrip(ContentItem.FACTORY.createObject(sample("content/welcome.xml")));
		assertEquals("Round", welcome.getContentHeader().getPopupViewCornerStyle());
		assertTrue(welcome.getContentDetail().contains("dfmp://bookmark"));
	}

	@Test
	public void headerDatesParseAsUtcAndMissingOnesDefaultToTheEpoch() throws Exception {
		ContentHeader header = new ContentHeader(plist("<key>Date</key><string>2024-01-31T18:00:00Z</string>"));
		// 2024 starts at 1,704,067,200 s; adding 30 days (2,592,000 s) and 18 hours (64,800 s)
		// gives 1,706,724,000 s, so 1,706,724,000,000 ms. A parse in local time would shift this
		// by the zone offset.
		assertEquals(1706724000000L, header.getDate().getTime());
		// Keys absent from the map, here PushDate and ImageHeight, come back as the epoch and 0.
		assertEquals(0L, header.getPushDate().getTime());
		assertEquals(0, header.getImageHeight());
	}

	@Test
	public void headerKeepsItsContentFlagsAndFencesThroughSerializationAndCopy() throws Exception {
		// Every value is a plist string, so the header must turn "true", "150" and "30" into its
		// boolean and int fields; the key DisableRefreshOnAppActivation is read back through
		// isDisableAppRefresh.
		ContentHeader header = new ContentHeader(plist("<key>CID</key><string>h</string><key>HasContent</key><string>true</string>"
				+ "<key>DisableRefreshOnAppActivation</key><string>true</string><key>GeofencingMultipleLocations</key><array><dict>"
				+ "<key>Latitude</key><string>1.5</string><key>ZoomRadius</key><string>150</string></dict></array>"
				+ "<key>GeofencingType</key><string>Any</string><key>MultipleLocationsTimeout</key><string>30</string>"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		header.serialize(out);
		out.close();
		ContentHeader read = ContentHeader.deserialize(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		// The same checks run on the deserialized header and on a deepCopy of the original, so
		// both paths must carry the flags, the fence list, the fence type and the timeout.
		for (ContentHeader copy : new ContentHeader[] {read, header.deepCopy()}) {
			assertTrue(copy.isHasContent() && copy.isDisableAppRefresh());
			assertEquals(150, copy.getGeoFences().get(0).getZoomRadius());
			assertEquals("Any", copy.getGeoFenceType());
			assertEquals(30, copy.getMultipleLocationsTimeout());
		}
	}

	@Test
	public void popupTimingsAboveAByteSurviveSerialization() throws Exception {
		// 300 and 1440 are both above 255, so a timing stored or written in one byte could not
		// hold them; the round trip proves both come back whole.
		PopupConfiguration popup = roundTrip(new PopupConfiguration(plist("<key>CID</key><string>p</string>"
				+ "<key>TimeIntervalBeforeDisplay</key><string>300</string><key>TimeInterval</key><string>1440</string>")));
		assertEquals(300, popup.getTime_before_display());
		assertEquals(1440, popup.getTime_interval());
	}

	@Test
	public void beaconModelsSurviveSerialization() throws Exception {
		// Every field gets its own value, with the whole numbers running from 1 to 11, so a field
		// read from another key or written out of order shows up as a wrong value.
		String beacon = "<dict><key>UUID</key><string>u1</string><key>Major</key><string>1</string><key>Minor</key><string>2</string>"
				+ "<key>Latitude</key><string>1.5</string><key>Longitude</key><string>2.5</string><key>Type</key><string>t</string>"
				+ "<key>Name</key><string>n</string><key>Description</key><string>d</string><key>CoordinateX</key><string>3</string>"
				+ "<key>CoordinateY</key><string>4</string><key>ContentEntryCID</key><string>c</string><key>Radius</key><string>5</string>"
				+ "<key>ExtendedAttributes</key><string>e</string><key>Link</key><string>l</string><key>Message</key><string>m</string>"
				+ "<key>SecondaryUUID</key><string>u2</string><key>SecondaryMajor</key><string>6</string><key>SecondaryMinor</key><string>7</string>"
				+ "<key>SecondaryLink</key><string>sl</string><key>SecondaryMessage</key><string>sm</string>"
				+ "<key>SecondaryEnterTimeout</key><string>8</string><key>SecondaryExitTimeout</key><string>9</string>"
				+ "<key>SecondaryEnterDisplayInterval</key><string>10</string><key>SecondaryExitDisplayInterval</key><string>11</string>"
				+ "<key>Contents</key><array><dict><key>Link</key><string>cl</string></dict></array></dict>";
		// The same beacon dict fills both arrays: MVBeacons becomes BeaconConfiguration objects
		// and MVBeaconRegionMonitoringItems becomes BeaconMonitoringConfiguration objects, which
		// also carry the nested Contents list.
		Beacons beacons = roundTrip(new Beacons(plist("<key>MVMapFileUrl</key><string>map</string><key>MVBeacons</key><array>" + beacon
				+ "</array><key>MVBeaconRegionMonitoringItems</key><array>" + beacon + "</array>")));
		BeaconConfiguration b = beacons.getBeacons().get(0);
		assertEquals("map", beacons.getMapFileUrl());
		assertEquals(5, b.getRadius());
		assertEquals("c", b.getCid());
		assertEquals(11, b.getSecExitDisplayInterval());
		BeaconMonitoringConfiguration n = beacons.getBeaconNotifications().get(0);
		assertEquals(7, n.getSecMinor());
		assertEquals(11, n.getSecExitDisplayInterval());
		// cl comes from the dict inside Contents, so the nested list survives the round trip too.
		assertEquals("cl", n.getBeaconContents().get(0).getLink());

		// Missing numbers are 0 and the fields after them are still read; null strings are written as "".
		BeaconConfiguration partial = new BeaconConfiguration(plist("<key>ContentEntryCID</key><string>c</string><key>SecondaryLink</key><string>sl</string>"));
		assertEquals("c", partial.getCid());
		assertEquals("sl", partial.getSecNotificationLink());
		// Here the interval is the only key, so every other field takes its default.
		assertEquals(11, new BeaconMonitoringConfiguration(plist("<key>SecondaryExitDisplayInterval</key><string>11</string>")).getSecExitDisplayInterval());
		// Built with the no-arg constructor and with only Radius set, so the round trip must cope
		// with every other field left at its default.
		BeaconConfiguration bare = new BeaconConfiguration();
		bare.setRadius(5);
		assertEquals(5, roundTrip(bare).getRadius());
		BeaconMonitoringConfiguration bareN = new BeaconMonitoringConfiguration();
		bareN.setSecExitDisplayInterval(11);
		assertEquals(11, roundTrip(bareN).getSecExitDisplayInterval());

		// DfmpLink is read as the content link, and the Beacons and Regions arrays become beacon
		// and fence objects like those above.
		ContentSwitchingRules rules = roundTrip(new ContentSwitchingRules(plist("<key>DfmpLink</key><string>link</string><key>Beacons</key><array>"
				+ beacon + "</array><key>Regions</key><array><dict><key>Latitude</key><string>1.5</string><key>ZoomRadius</key><string>150</string></dict></array>")));
		assertEquals("link", rules.getContentLink());
		assertEquals("u1", rules.getBeacons().get(0).getUuid());
		assertEquals(150, rules.getRegions().get(0).getZoomRadius());
	}
}
