/*
 * Starts the app through the shared harness and checks the main screen: its action bar must carry
 * six configured tabs, Home first and Inbox last, and its list must show the first category,
 * Today, with Grand opening as its first entry.
 */
package com.talreria.core;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.talreria.core.model.CategoryContent;
import com.talreria.core.model.ContentHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends DfmpTestCase {

	@Test
	public void launcherOpensMainScreenWithConfiguredTabsAndFirstCategory() throws Exception {
		ExpandableListAdapter adapter = startApp().getExpandableListView().getExpandableListAdapter();

		ActionBar bar = pager.getSupportActionBar();
		assertEquals(6, bar.getTabCount());
		assertEquals("Home", bar.getTabAt(0).getText());
		assertEquals("Inbox", bar.getTabAt(5).getText());
		assertEquals("Today", ((CategoryContent) adapter.getGroup(0)).getTitle());
		assertEquals("Grand opening", ((ContentHeader) adapter.getChild(0, 0)).getTitle());
	}
}
