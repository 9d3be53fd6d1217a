/*
 * Writes the server URL into the default preferences, runs the splash screen until it finishes,
 * then starts the main screen with the intent the splash launched. It prints each action-bar tab,
 * marking the selected one, and once the list's adapter is set prints every group of the first
 * list with its entries, each with its summary when not empty and its content type.
 */
package com.talreria.core;

import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.ExpandableListAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;
import com.talreria.core.model.CategoryContent;
import com.talreria.core.model.ContentHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: starts the app from its launcher against the DFMP at -Ddfmp.url (default
 * http://127.0.0.1:8080/) and prints what the main screen shows. See the README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

	@Test
	public void run() throws Exception {
		// The URL is stored before the splash is built; commit writes it at once, so the splash
		// reads it on start.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(BaseAppHelper.DFMP_URL, System.getProperty("dfmp.url", "http://127.0.0.1:8080/")).commit();
		final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		DfmpTestCase.waitFor(() -> splash.isFinishing());
		// The splash's next started intent is reused, so the main screen gets whatever extras the
		// splash set.
		FragmentTabsPager pager = Robolectric.buildActivity(FragmentTabsPager.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		ActionBar bar = pager.getSupportActionBar();
		for (int i = 0; i < bar.getTabCount(); i++) {
			// "[tab] " and " tab  " are both six characters, so the titles line up.
			System.out.println((bar.getSelectedNavigationIndex() == i ? "[tab] " : " tab  ") + bar.getTabAt(i).getText());
		}
		final CursorLoaderListFragment list = (CursorLoaderListFragment) pager.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		DfmpTestCase.waitFor(() -> list.getExpandableListView().getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = list.getExpandableListView().getExpandableListAdapter();
		for (int group = 0; group < adapter.getGroupCount(); group++) {
			CategoryContent content = (CategoryContent) adapter.getGroup(group);
			System.out.println(content.getTitle());
			for (ContentHeader header : content.getHeaders()) {
				System.out.println("  " + header.getTitle() + (header.getSummary().isEmpty() ? "" : " - " + header.getSummary())
						+ " (" + header.getContentDataType() + ")");
			}
		}
	}
}
