package com.talreria.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;
import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.TabConfiguration;
import com.talreria.core.tablet.fragment.TabletMapViewFragment;

import java.util.ArrayList;

/**
 * The main screen: a tab for each configured tab, each showing its first category in a
 * CursorLoaderListFragment (a Map tab in the map fragment). ITEM_POSITION picks the tab it opens
 * at; that tab's fragment gets the intent's extras as its arguments.
 */
public class FragmentTabsPager extends SherlockBaseAppActivity {

	public static String ITEM_POSITION = "itemPosition";
	/**
	 * The intent that opened the main screen last.
	 */
	public static Intent currentIntent;
	/**
	 * The screen's layout and the container of its tabs' fragments (the tablet screen has its own).
	 */
	int layout = R.layout.fragment_retain_instance;
	int tabContainer = R.id.fragment_container;
	/**
	 * The tab a rebuilt screen selects again; -1 for the one ITEM_POSITION names.
	 */
	private int selectedTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			selectedTab = savedInstanceState.getInt("selectedTab", -1);
		}
		currentIntent = getIntent();
		setContentView(layout);
		ApplicationConfiguration applicationConfiguration = getApplicationConfiguration();
		if (applicationConfiguration != null) {
			try {
				initUI(applicationConfiguration);
			} catch (Exception e) {
				Log.e(TAG, "initUI", e);
			}
		}
	}

	/**
	 * Builds the tabs and styles the bars, starts the local notifications and, unless the user
	 * comes back from the Play4Fun game, shows the popups and checks for a new version.
	 */
	@Override
	public void initUI(ApplicationConfiguration applicationConfiguration) throws Exception {
		initBaseUI(applicationConfiguration);
		if (!getIntent().getBooleanExtra(SplashScreenActivity.IS_RETURNING_FROM_P4F, false)) {
			showAppStartPopups(applicationConfiguration);
			showScheduledPopups(applicationConfiguration);
			checkForNewVersion();
		}
		startService(this, LocalNotificationsService.class);
		ActionBar actionBar = getSupportActionBar();
		actionBar.removeAllTabs();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		int position = getIntent().getIntExtra(ITEM_POSITION, 0);
		int selected = selectedTab < 0 ? position : selectedTab;
		ArrayList<TabConfiguration> tabs = applicationConfiguration.getTabs();
		for (int i = 0; i < tabs.size(); i++) {
			actionBar.addTab(actionBar.newTab().setText(tabs.get(i).getTitle()).setTabListener(new TabListener(tabs.get(i), i == position)), i == selected);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selectedTab", getSupportActionBar().getSelectedNavigationIndex());
	}

	/**
	 * Shows its tab's first category when the tab is selected the first time, then the fragment
	 * the tab keeps under its tag; hides it when the tab is unselected.
	 */
	private class TabListener implements ActionBar.TabListener {

		private final TabConfiguration tabConfiguration;
		private final boolean isOpened;

		TabListener(TabConfiguration tabConfiguration, boolean isOpened) {
			this.tabConfiguration = tabConfiguration;
			this.isOpened = isOpened;
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			String categoryKey = tabConfiguration.getCategories().get(0).getKey();
			Bundle arguments = new Bundle();
			arguments.putString("category", categoryKey);
			if (isOpened && getIntent().getExtras() != null) {
				arguments.putAll(getIntent().getExtras());
			}
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("tab:" + tabConfiguration.getKey());
			if (fragment != null) {
				ft.attach(fragment);
			} else {
				// A Map tab, or one opened to show a map, shows the map fragment (a list fragment
				// with "isMap" would open this screen again): the entry handed on, else the list,
				// else the tab's own category.
				if ("Map".equals(tabConfiguration.getCategories().get(0).getType()) || arguments.getBoolean("isMap") || arguments.getBoolean("isMapList")) {
					String itemId = arguments.getString("itemId");
					Bundle map = new Bundle();
					map.putString("category", itemId);
					map.putString("map_list_category", arguments.getString("map_list_category", itemId == null ? categoryKey : null));
					fragment = new TabletMapViewFragment();
					((TabletMapViewFragment) fragment).initializeMap(map);
				} else {
					fragment = new CursorLoaderListFragment();
					fragment.setArguments(arguments);
				}
				ft.add(tabContainer, fragment, "tab:" + tabConfiguration.getKey());
			}
			initCategoryButtons(tabConfiguration, arguments.getString("category"));
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("tab:" + tabConfiguration.getKey());
			if (fragment != null) {
				ft.detach(fragment);
			}
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}
}
