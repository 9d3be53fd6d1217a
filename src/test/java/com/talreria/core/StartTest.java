package com.talreria.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.actionbarsherlock.app.ActionBar;
import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends DfmpTestCase {

	@Test
	public void launcherOpensMainScreenWithConfiguredTabsAndFirstCategory() throws Exception {
		final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		waitFor(() -> splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(FragmentTabsPager.class.getName(), next.getComponent().getClassName());

		FragmentTabsPager pager = Robolectric.buildActivity(FragmentTabsPager.class, next).setup().get();
		ActionBar bar = pager.getSupportActionBar();
		assertEquals(6, bar.getTabCount());
		assertEquals("Home", bar.getTabAt(0).getText());
		assertEquals("Inbox", bar.getTabAt(5).getText());

		final CursorLoaderListFragment list = (CursorLoaderListFragment) pager.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		waitFor(() -> list.getExpandableListView().getExpandableListAdapter() != null);
		ExpandableListView view = list.getExpandableListView();
		assertEquals("Today", ((com.talreria.core.model.CategoryContent) view.getExpandableListAdapter().getGroup(0)).getTitle());
		assertEquals("Grand opening", ((com.talreria.core.model.ContentHeader) view.getExpandableListAdapter().getChild(0, 0)).getTitle());
	}
}
