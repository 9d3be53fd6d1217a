/*
 * Serializable snapshot of the configuration map the DFMP returns, built once in the constructor,
 * either directly or through FACTORY. Nested lists become TabConfiguration, BriefcaseItem and
 * PopupConfiguration objects. String values are normalised so that a missing key reads as an empty
 * string, and a missing latest app version reads as 0. Getters hand out the live collections, not
 * copies.
 */
package com.talreria.core.model;

import com.talreria.core.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application configuration that the DFMP sends: tabs, action bar functions, briefcase,
 * popups, colours and version.
 */
public class ApplicationConfiguration implements Serializable {

	/**
	 * Pinned so serialized copies keep deserializing while the class changes compatibly; changing
	 * it makes earlier copies unreadable.
	 */
	private static final long serialVersionUID = -8231466387361452733L;

	/**
	 * Keys of the DFMP map; each must match the server's spelling exactly, because a mismatch
	 * reads as a missing value.
	 */
	private static final String TABS = "Tabs";
	private static final String BRIEFCASE_ITEMS = "BriefcaseItems";
	private static final String PRIMARY_FUNCTION_URL = "PrimaryFunctionUrl";
	private static final String SECONDARY_FUNCTION_URL = "SecondaryFunctionUrl";
	private static final String PRIMARY_FUNCTION_IMAGE_SRC = "PrimaryFunctionImageSrc";
	private static final String SECONDARY_FUNCTION_IMAGE_SRC = "SecondaryFunctionImageSrc";
	private static final String LOGO_IMAGE = "LogoImage";
	private static final String CONTENT_TOOLBAR_TINT_COLOR = "ContentToolbarTintColor";
	private static final String LATEST_APP_VERSION = "LatestAppVersion";
	private static final String APP_DOWNLOAD_URL = "AppDownloadURL";
	private static final String APP_START_POPUPS = "AppStartPopups";
	private static final String SCHEDULED_POPUPS = "ScheduledPopups";
	private static final String LOCAL_NOTIFICATIONS_CID = "LocalNotificationsCID";

	private ArrayList<TabConfiguration> tabs = new ArrayList<TabConfiguration>();
	private HashMap<String, BriefcaseItem> briefcaseItems = new HashMap<String, BriefcaseItem>();
	private String primaryFunctionUrl;
	private String secondaryFunctionUrl;
	private String primaryFunctionImageSrc;
	private String secondaryFunctionImageSrc;
	private String logoImage;
	private String contentToolbarTintColor;
	private int latestAppVersion;
	private String appDownloadURL;
	private ArrayList<PopupConfiguration> appStartPopups = new ArrayList<PopupConfiguration>();
	private ArrayList<PopupConfiguration> scheduledPopups = new ArrayList<PopupConfiguration>();
	private String localNotificationsCID;

	/**
	 * Lets generic loading code build this type from a parsed attribute map without knowing its
	 * constructor.
	 */
	public static final TransferrableObjectFactory<ApplicationConfiguration> FACTORY = new TransferrableObjectFactory<ApplicationConfiguration>() {
		@Override
		public ApplicationConfiguration createObject(HashMap<String, ?> attributes) {
			return new ApplicationConfiguration(attributes);
		}
	};

	@SuppressWarnings("unchecked")
	public ApplicationConfiguration(Map<String, ?> map) {
		// Unchecked casts: a value of another type fails with ClassCastException, either here or
		// when its elements are read.
		List<Map<String, ?>> tabsM = (List<Map<String, ?>>) map.get(TABS);
		// A missing Tabs key leaves the list empty rather than null.
		if (tabsM != null) {
			for (Map<String, ?> tabM : tabsM) {
				tabs.add(new TabConfiguration(tabM));
			}
		}
		List<Map<String, ?>> itemsM = (List<Map<String, ?>>) map.get(BRIEFCASE_ITEMS);
		if (itemsM != null) {
			for (Map<String, ?> itemM : itemsM) {
				BriefcaseItem item = new BriefcaseItem(itemM);
				// When two items share a key, the later one in the list replaces the earlier.
				briefcaseItems.put(item.getKey(), item);
			}
		}
		// Missing strings become empty strings through getDefault, so these getters never return
		// null.
		this.primaryFunctionUrl = Utils.getDefault((String) map.get(PRIMARY_FUNCTION_URL));
		this.secondaryFunctionUrl = Utils.getDefault((String) map.get(SECONDARY_FUNCTION_URL));
		this.primaryFunctionImageSrc = Utils.getDefault((String) map.get(PRIMARY_FUNCTION_IMAGE_SRC));
		this.secondaryFunctionImageSrc = Utils.getDefault((String) map.get(SECONDARY_FUNCTION_IMAGE_SRC));
		this.logoImage = Utils.getDefault((String) map.get(LOGO_IMAGE));
		this.contentToolbarTintColor = Utils.getDefault((String) map.get(CONTENT_TOOLBAR_TINT_COLOR));
		String version = (String) map.get(LATEST_APP_VERSION);
		// Only a missing value gives 0; a value that is not a number throws NumberFormatException
		// out of the constructor, and a non-string value throws ClassCastException at the cast
		// above.
		this.latestAppVersion = (version == null) ? 0 : Integer.parseInt(version);
		this.appDownloadURL = Utils.getDefault((String) map.get(APP_DOWNLOAD_URL));
		// Both popup lists use addPopups, which appends in server order and ignores a missing key.
		addPopups(appStartPopups, (List<Map<String, ?>>) map.get(APP_START_POPUPS));
		addPopups(scheduledPopups, (List<Map<String, ?>>) map.get(SCHEDULED_POPUPS));
		this.localNotificationsCID = Utils.getDefault((String) map.get(LOCAL_NOTIFICATIONS_CID));
	}

	/**
	 * Appends to the given list instead of returning a new one, so the lists created at their
	 * declaration stay the same objects.
	 */
	private static void addPopups(ArrayList<PopupConfiguration> popups, List<Map<String, ?>> popupsM) {
		if (popupsM != null) {
			for (Map<String, ?> popupM : popupsM) {
				popups.add(new PopupConfiguration(popupM));
			}
		}
	}

	/**
	 * Returns the stored list itself; changes made by a caller show up in this configuration.
	 */
	public ArrayList<TabConfiguration> getTabs() {
		return tabs;
	}

	public HashMap<String, BriefcaseItem> getBriefcaseItems() {
		return briefcaseItems;
	}

	public String getPrimaryFunctionUrl() {
		return primaryFunctionUrl;
	}

	public String getSecondaryFunctionUrl() {
		return secondaryFunctionUrl;
	}

	public String getPrimaryFunctionImageSrc() {
		return primaryFunctionImageSrc;
	}

	public String getSecondaryFunctionImageSrc() {
		return secondaryFunctionImageSrc;
	}

	public String getLogoImage() {
		return logoImage;
	}

	public String getContentToolbarTintColor() {
		return contentToolbarTintColor;
	}

	public int getLatestAppVersion() {
		return latestAppVersion;
	}

	public String getAppDownloadURL() {
		return appDownloadURL;
	}

	public ArrayList<PopupConfiguration> getAppStartPopups() {
		return appStartPopups;
	}

	public ArrayList<PopupConfiguration> getScheduledPopups() {
		return scheduledPopups;
	}

	public String getLocalNotificationsCID() {
		return localNotificationsCID;
	}
}
