package com.talreria.core;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;
import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.CategoryConfiguration;
import com.talreria.core.model.TabConfiguration;

import java.util.ArrayList;

/**
 * The part of a SherlockBaseAppActivity that talks to the DFMP and builds the screen's bars:
 * the session, the configuration, the loading indicator, the bar and button drawables, the
 * category buttons and the DFMP action links.
 */
public class BaseAppActivityFragmentHelper {

	/**
	 * Intent extra: open the briefcase in the action bar.
	 */
	public static String OPEN_BRIEFCASE = "openBriefcase";

	private final SherlockBaseAppActivity activity;
	private ProgressDialog progressDialog;

	public BaseAppActivityFragmentHelper(SherlockBaseAppActivity activity) {
		this.activity = activity;
	}

	private BaseAppHelper getBaseAppHelper() {
		return BaseAppHelper.getInstance(activity);
	}

	public void onStart() {
	}

	/**
	 * Builds the options menu again, so that its badge shows the current unread count.
	 */
	public void onResume() {
		activity.supportInvalidateOptionsMenu();
	}

	public void onPause() {
	}

	public void onDestroy() {
		finishLoading();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public String getServiceUrl() {
		return getBaseAppHelper().getServiceUrl();
	}

	public String getSessionId(boolean useOldSession) {
		return getBaseAppHelper().getSessionId(useOldSession);
	}

	public String getInstanceId() {
		return getBaseAppHelper().getInstanceId();
	}

	/**
	 * Styles the screen's action bar with the configured tint colour.
	 */
	@SuppressWarnings("deprecation")
	public void initBaseUI(ApplicationConfiguration applicationConfiguration) {
		activity.getSupportActionBar().setBackgroundDrawable(getNavigationBarDrawable(applicationConfiguration));
	}

	public GradientDrawable getNavigationBarDrawable(ApplicationConfiguration applicationConfiguration) {
		int color = Utils.getColorValue(applicationConfiguration.getContentToolbarTintColor());
		GradientDrawable navBarGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[]{Utils.lighter(color), color});
		navBarGradient.setShape(GradientDrawable.RECTANGLE);
		return navBarGradient;
	}

	/**
	 * The category buttons' background: the content toolbar gradient, lighter while pressed or
	 * selected.
	 */
	public Drawable getNavigationButtonsDrawable(ApplicationConfiguration applicationConfiguration) {
		int color = Utils.lighter(Utils.getColorValue(applicationConfiguration.getContentToolbarTintColor()));
		GradientDrawable pressed = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Utils.lighter(color), color});
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[]{android.R.attr.state_pressed}, pressed);
		states.addState(new int[]{android.R.attr.state_selected}, pressed);
		states.addState(new int[0], activity.getContentToolbarDrawable(applicationConfiguration, 255));
		return states;
	}

	/**
	 * Shows a category in its own screen as a grid; a ListGrid category does so by its type too.
	 */
	public void showGrid(String categoryId, String tabId) {
		showCategory(categoryId, tabId, true);
	}

	public void showHorizontalList(String categoryId, String tabId) {
		showCategory(categoryId, tabId, false);
	}

	public void showList(String categoryId, String tabId) {
		showCategory(categoryId, tabId, false);
	}

	/**
	 * Opens LoaderCursorSupport on the category; without a category id, the second id is the
	 * category's key.
	 */
	private void showCategory(String categoryId, String tabId, boolean isGrid) {
		Intent intent = new Intent(activity, LoaderCursorSupport.class);
		intent.putExtra("category", categoryId != null ? categoryId : tabId);
		intent.putExtra("isGrid", isGrid);
		activity.startActivity(intent);
	}

	/**
	 * Opens the main screen at the tab of the Map category, showing the entry.
	 */
	public void showOnTheMap(String categoryId, String tabId) {
		Intent intent = getMapTabIntent();
		intent.putExtra("itemId", categoryId != null ? categoryId : tabId);
		activity.startActivity(intent);
	}

	/**
	 * Opens the main screen at the tab of the Map category, showing the category's entries.
	 */
	public void showListOnTheMap(String categoryId, String tabId) {
		Intent intent = getMapTabIntent();
		intent.putExtra("map_list_category", categoryId != null ? categoryId : tabId);
		activity.startActivity(intent);
	}

	private Intent getMapTabIntent() {
		Intent intent = new Intent(activity, App.isTablet ? TabletFragmentTabsPager.class : FragmentTabsPager.class);
		ArrayList<TabConfiguration> tabs = activity.getApplicationConfiguration().getTabs();
		for (int i = 0; i < tabs.size(); i++) {
			for (CategoryConfiguration cc : tabs.get(i).getCategories()) {
				if ("Map".equals(cc.getType())) {
					intent.putExtra(FragmentTabsPager.ITEM_POSITION, i);
					return intent;
				}
			}
		}
		return intent;
	}

	public void startLoading() {
		if (progressDialog == null && !activity.isFinishing()) {
			progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.loading), true, true);
		}
	}

	public void finishLoading() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Hands the configuration to the handler on the UI thread.
	 */
	public ApplicationConfiguration getApplicationConfiguration(final BaseAppHelper.ApplicationConfigurationCallbackHandler callbackHandler, boolean forceLoad) {
		return getBaseAppHelper().getApplicationConfiguration(forceLoad, new BaseAppHelper.ApplicationConfigurationCallbackHandler() {
			@Override
			public void onResult(final ApplicationConfiguration applicationConfiguration) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callbackHandler.onResult(applicationConfiguration);
					}
				});
			}
		});
	}

	public ApplicationConfiguration getApplicationConfiguration(BaseAppHelper.ApplicationConfigurationCallbackHandler callbackHandler) {
		return getApplicationConfiguration(callbackHandler, false);
	}

	/**
	 * A tab with several categories gets a button for each in the action bar, in a strip that
	 * scrolls sideways; the default category's button is selected.
	 */
	@SuppressWarnings("deprecation")
	public void initCategoryButtons(ApplicationConfiguration applicationConfiguration, TabConfiguration tabConfiguration, String defaultCategoryId) {
		ActionBar actionBar = activity.getSupportActionBar();
		if (tabConfiguration.getCategories().size() < 2) {
			actionBar.setDisplayShowCustomEnabled(false);
			return;
		}
		LinearLayout buttons = new LinearLayout(activity);
		for (CategoryConfiguration cc : tabConfiguration.getCategories()) {
			Button button = new Button(activity);
			button.setText(cc.getTitle());
			button.setTag(cc.getKey());
			button.setSelected(cc.getKey().equals(defaultCategoryId));
			button.setBackgroundDrawable(getNavigationButtonsDrawable(applicationConfiguration));
			button.setOnClickListener(activity);
			buttons.addView(button);
		}
		HorizontalScrollView strip = new HorizontalScrollView(activity);
		strip.addView(buttons);
		actionBar.setCustomView(strip);
		actionBar.setDisplayShowCustomEnabled(true);
	}

	/**
	 * A category button shows its category in the screen's list (on a tablet, the drawer's).
	 */
	public void onClick(View view) {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(App.isTablet ? R.id.drawer : R.id.fragment_container);
		if (view.getTag() instanceof String && fragment instanceof CursorLoaderListFragment) {
			LinearLayout buttons = (LinearLayout) view.getParent();
			for (int i = 0; i < buttons.getChildCount(); i++) {
				buttons.getChildAt(i).setSelected(buttons.getChildAt(i) == view);
			}
			((CursorLoaderListFragment) fragment).initContent((String) view.getTag(), false);
		}
	}

	/**
	 * Runs the DFMP action links the app writes: dfmp&lt;dfmp_postfix&gt;://EmbeddedVideo/&lt;movie&gt;
	 * plays the movie.
	 *
	 * @return true when the link was a DFMP action
	 */
	public boolean doAction(WebView view, String categoryId, String url) {
		String embeddedVideo = "dfmp" + activity.getString(R.string.dfmp_postfix) + "://EmbeddedVideo/";
		if (url.startsWith(embeddedVideo)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url.substring(embeddedVideo.length())), "video/*");
			activity.startActivity(intent);
			return true;
		}
		return false;
	}
}
