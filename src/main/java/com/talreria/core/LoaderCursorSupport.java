/*
 * Shows one category's content in an expandable list and routes taps on its entries. The activity
 * adds a CursorLoaderListFragment once and gives it the launching intent's extras as arguments.
 * The fragment takes its category key from those arguments, or from intent extras that override
 * them, and builds its action-bar items from the ApplicationConfiguration. It pairs itself with a
 * RetainedFragment tagged by that key and sets up its handlers. initContent looks up the category
 * type in the configured tabs and either picks an adapter and calls loadData, or hands off to a
 * multi-view request or an embedded web view. Entry taps from the list and both adapter listener
 * interfaces all reach contentHeaderClick, which dispatches on the entry's data type.
 */
package com.talreria.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ExpandableListFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SearchViewCompat;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SearchView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.google.zxing.client.android.CaptureActivity;
import com.talreria.core.listeners.SpeedScrollListener;
import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.BriefcaseItem;
import com.talreria.core.model.CategoryConfiguration;
import com.talreria.core.model.CategoryContentList;
import com.talreria.core.model.ContentHeader;
import com.talreria.core.model.TabConfiguration;
import com.talreria.core.resources.NotificationManager;
import com.talreria.core.tablet.fragment.SearchFragment;
import com.talreria.core.tablet.fragment.TabletEntryViewFragment;
import com.talreria.core.tablet.fragment.TabletMapViewFragment;
import com.talreria.core.ui.adapter.CategoriesContentHorizontalListAdapter;
import com.talreria.core.ui.adapter.CategoriesContentListAdapter;
import com.talreria.core.ui.adapter.CategoriesContentListGridAdapter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Host activity that shows one category ("category" extra) in a CursorLoaderListFragment, which
 * gets the intent's extras as its arguments; its own UI setup is empty.
 */
public class LoaderCursorSupport extends SherlockBaseAppActivity{

    private static final int SCAN_QR_CODE_REQUEST = 1;

    public static String FROM_PHONE_CALL = "fromPhoneCall";

    /**
     * Shared by every instance because it is static; contentHeaderClick resets it to an empty
     * string at the start of each tap.
     */
    public static String downloadURL = "";

    private static boolean calledOnce1 = false;

    /**
     * The fragment is added only when savedInstanceState is null. After a configuration change the
     * fragment manager restores the existing fragment, and adding another would stack a second
     * list in fragment_container.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_retain_instance);
        if (savedInstanceState == null) {
            CursorLoaderListFragment fragment = new CursorLoaderListFragment();
            // The whole extras bundle becomes the fragment's arguments, so keys such as category,
            // isMap, isGrid and topMargin come straight from the launching intent.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }


    /**
     * This override has no body; all of this screen's UI comes from the fragment added in
     * onCreate.
     */
    @Override
    public void initUI(ApplicationConfiguration applicationConfiguration) throws Exception {
    }

    /**
     * Expandable list fragment that shows the content of a category and
     * handles clicks on its entries.
     */
    @SuppressWarnings("unused")
    public static class CursorLoaderListFragment extends ExpandableListFragment implements CategoriesContentListGridAdapter.ContentHeaderClickListener, CategoriesContentHorizontalListAdapter.HorizontalContentHeaderClick {

        // For the retain instance fragment.
        private Fragment mWorkFragment;
        private Animation backgroundAnimation;
        boolean isAnimationRunning = false;
        /**
         * Starts as a plain Handler so the field is never null. In list mode onActivityCreated
         * replaces it with a MainHandler; in map mode it stays plain.
         */
        Handler mHandler = new Handler();
        /**
         * Replaced by a ProgressHandler in list mode, and that handler owns the ProgressDialog
         * created in onActivityCreated.
         */
        private Handler mProgressHandler = new Handler();
        /**
         * Replaced by an UpdateHandler in list mode; map mode keeps this plain Handler.
         */
        Handler  mUpdateHandler = new Handler();
        /**
         * Stays null until initContent or initSearchContent picks an adapter. The multi-view and
         * HTML paths return before assigning one, so code that reads it must allow for null, as
         * contentHeaderClick does.
         */
        CategoriesContentListAdapter mCategoriesContentListAdapter;

        /**
         * Set true only when the grid adapter is chosen; the default adapter branch and showList
         * set it back to false.
         */
        boolean hasGrid = false;
        /**
         * The CategoryConfiguration whose key matched in initContent, passed on to the adapters.
         * When no key matches, it keeps whatever an earlier call stored.
         */
        CategoryConfiguration cConfig = null;
        /**
         * Read from the activity intent in onCreateOptionsMenu; when true, the briefcase submenu
         * is built even if the secondary function URL does not ask for it.
         */
        boolean openBriefcase = false;
        /**
         * Set true just before a GroupList item is requested in contentHeaderClick.
         */
        private boolean isComingFromGroupList =  false;

        /**
         * Holds the fragment itself under the grid adapter's listener type.
         */
        CategoriesContentListGridAdapter.ContentHeaderClickListener contentHeaderClickListener = this;

        /**
         * Static, so one counter is shared by all fragment instances in the process.
         */
        static int tweetNumber = 0;
        /**
         * Static. showList stores the fragment's own categoryKey here before a nested list
         * replaces the content.
         */
        public static String prevCategoryKey = null;

        /**
         * Starts as the "category" argument, is replaced by the orphan key when isOrphan is set,
         * and then by a non-empty "category_push" extra.
         */
        String categoryKey;
        Animation slideInAnimation;
        /**
         * Created once in onActivityCreated; the same instance is the list's scroll listener and
         * is passed to every CategoriesContentListAdapter built here.
         */
        SpeedScrollListener listener;
        private boolean isSubGroup = false;
        /**
         * Cleared before each multi-view request in initContent.
         */
        boolean ignoreSecondCall = false;
        /**
         * Taken from the activity intent's "isOrphan" extra; it also lets initContent treat a
         * category key with no configured match as "ListMultiView".
         */
        private boolean isOrphan = false;
        /**
         * Read from the "isGrid" argument in onActivityCreated.
         */
        boolean isGrid = false;


        /**
         * Adds a briefcase entry only when the configuration's briefcase map has an item under
         * itemName; a missing key adds nothing. The entry carries an intent with the item name as
         * "toolsActionParam". Photo items open ImageThumbnailsActivity and all others open
         * ToolsFragmentActivity.
         */
        private void addBriefcaseMenuItem(final SubMenu menu, final String itemName, final int iconResourceId, final boolean isPhotos, final boolean needsBadge, final int badgeCount) {

            final  BriefcaseItem briefcaseItem = ((SherlockBaseAppActivity)getActivity()).getApplicationConfiguration().getBriefcaseItems().get(itemName);

            if (briefcaseItem != null) {
                MenuItem mi = null;
                // The check ignores case, so any name containing "bookmark" gets the fixed title
                // "Bookmarks" instead of the configured title.
                if (itemName.toLowerCase().contains("bookmark")) {
                    mi = menu.add("Bookmarks");
                } else {
                    mi = menu.add(briefcaseItem.getTitle());
                }

                // A badge is drawn only when one is wanted and the count is positive. For example,
                // NotificationCenter with 3 unread gets the history icon with a badge of 3; with 0
                // unread it gets the plain icon.
                if (needsBadge && badgeCount > 0) {
                    mi.setIcon(Utils.drawBadge(getActivity(), R.drawable.ic_menu_recent_history, badgeCount));
                } else {
                    mi.setIcon(iconResourceId);
                }
                Intent showEntryIntent = null;
                if (isPhotos) {
                    showEntryIntent = new Intent(getActivity(), ImageThumbnailsActivity.class);
                } else {
                    showEntryIntent = new Intent(getActivity(), ToolsFragmentActivity.class);
                }
                showEntryIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                showEntryIntent.putExtra("toolsActionParam", itemName);
                // The item carries its intent, and this class has no onOptionsItemSelected
                // override, so the intent is what the item does when chosen.
                mi.setIntent(showEntryIntent);
            }
        }

        /**
         * Unlike addBriefcaseMenuItem, this does not consult the configuration. The entry always
         * appears, titled with the raw item name, and opens TestActivity.
         */
        private void addTestBriefcaseMenuItem(final SubMenu menu, final String itemName, final int iconResourceId, final boolean isPhotos, final boolean needsBadge, final int badgeCount) {
            MenuItem mi = menu.add(itemName);
            mi.setIcon(iconResourceId);
            Intent showEntryIntent = new Intent(getActivity(), TestActivity.class);
            showEntryIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            mi.setIntent(showEntryIntent);
        }

        /**
         * Builds items only when the configuration is loaded and App.isFragmentInitiated is false.
         * On phones it adds a primary item, then either the briefcase submenu or a secondary item.
         * On tablets it adds nothing and sets the flag, so later calls on any fragment skip the
         * whole block. Phones never set the flag here, so the menu is rebuilt on every call.
         */
        @Override
        public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
            final ApplicationConfiguration ac = ((SherlockBaseAppActivity) getActivity()).getApplicationConfiguration();
            if (ac != null) {



                // If the activity intent has no extras, getExtras returns null. The resulting
                // exception is swallowed and openBriefcase keeps its earlier value, which is false
                // at first.
                try {
                    openBriefcase = getActivity().getIntent().getExtras().getBoolean(BaseAppActivityFragmentHelper.OPEN_BRIEFCASE);


                }
                catch (Exception e) {

                }
                if (!App.isFragmentInitiated) {
                    if (!App.isTablet) {
                        // The title is empty because the item is shown by its icon or action view;
                        // SHOW_AS_ACTION_ALWAYS keeps it in the action bar.
                        MenuItem item = menu.add("");
                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                        // A plain, case-sensitive substring test: any primary URL containing
                        // "Search" gets the search action view.
                        if (ac.getPrimaryFunctionUrl().contains("Search")) {
                            item.setIcon(R.drawable.ic_action_search2);

                            // SearchViewCompat returns null on platform levels without a
                            // SearchView. In that case the item keeps only its search icon and has
                            // no action view.
                            final View searchView = SearchViewCompat.newSearchView(getActivity());
                            // Closing and query events go to listener objects that hold this
                            // fragment.
                            if (searchView != null) {
                                ((SearchView) searchView).setOnCloseListener(new SearchCloseListener(this));

                                SearchViewCompat.setOnQueryTextListener(searchView, new SearchQueryListener(this));

                                item.setActionView(searchView);
                            }
                        } else {
                            // The icon is fetched asynchronously at 90dp square.
                            // PrimaryIconCallback gets the item and the configuration so it can
                            // set the icon once the image arrives.
                            Utils.setDrawable(ac.getPrimaryFunctionImageSrc(), Utils.fromDipToPixels(getActivity(), 90), Utils.fromDipToPixels(getActivity(), 90), new PrimaryIconCallback(CursorLoaderListFragment.this, item, ac));

                        }
                        // The briefcase submenu replaces the single secondary item when the
                        // secondary URL contains "Briefcase" or the intent set OPEN_BRIEFCASE.
                        if (ac.getSecondaryFunctionUrl().contains("Briefcase") || openBriefcase) {
                            SubMenu subMenu = menu.addSubMenu("");
                            addBriefcaseMenuItem(subMenu, "Bookmarks", R.drawable.ic_menu_bookmarks, false, false, 0);
                            addBriefcaseMenuItem(subMenu, "Notes", R.drawable.ic_menu_notes, false, false, 0);
                            addBriefcaseMenuItem(subMenu, "Documents", R.drawable.ic_menu_documents, false, false, 0);
                            addBriefcaseMenuItem(subMenu, "Passkeys", R.drawable.ic_menu_passkeys, false, false, 0);
                            // Photos is the only entry with isPhotos true, so it alone opens the
                            // thumbnails screen.
                            addBriefcaseMenuItem(subMenu, "Photos", R.drawable.ic_menu_passkeys, true, false, 0);

                            // Only this entry asks for a badge; the unread count is read when the
                            // menu is built.
                            addBriefcaseMenuItem(subMenu, "NotificationCenter", R.drawable.ic_menu_recent_history, false, true, NotificationManager.getInstance(getActivity()).getUnreadCount());

                            // getItem returns the submenu's own entry in the parent menu; it gets
                            // the overflow icon and is kept in the action bar.
                            MenuItem subMenuItem = subMenu.getItem();
                            subMenuItem.setIcon(R.drawable.ic_action_overflow2);
                            subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        } else {
                            // The item variable is reused for a second action item whose icon
                            // loads the same way as the primary one, through
                            // SecondaryIconCallback.
                            item = menu.add("");
                            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                            Utils.setDrawable(ac.getSecondaryFunctionImageSrc(), Utils.fromDipToPixels(getActivity(), 90), Utils.fromDipToPixels(getActivity(), 90), new SecondaryIconCallback(CursorLoaderListFragment.this, item, ac));
                        }

                    }
                    // This runs after the phone block, so on tablets the flag is set without any
                    // item being added.
                    if (App.isTablet) {
                        App.isFragmentInitiated = true;

                    }
                }
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Give some text to display if there is no data.
            setEmptyText("Loading...");

            // One listener instance is shared between the list view and any default adapter built
            // later in initContent.
            listener = new SpeedScrollListener();

            getExpandableListView().setOnScrollListener(listener);

            // Arguments come from the activity's extras in onCreate, so a missing bundle makes
            // this call fail.
            categoryKey = getArguments().getString("category");


            isOrphan = getActivity().getIntent().getBooleanExtra("isOrphan", false);
            if (isOrphan) {
                categoryKey = getActivity().getIntent().getStringExtra("orphanKey");
                // The extra is reset so that a later fragment created from the same activity
                // intent does not take the orphan key again.
                getActivity().getIntent().putExtra("isOrphan", false);
            }
            boolean isMap = getArguments().getBoolean("isMap");
            isGrid = getArguments().getBoolean("isGrid");
            if(!isMap) {
                // A failure to enable the options menu is ignored, and setup goes on without it.
                try {
                    setHasOptionsMenu(true);
                } catch (Exception e) {
                }

                FragmentManager fm = getFragmentManager();
                // The retained fragment is looked up by the key as it stands here, before the
                // "category_push" override below, so its tag is the argument or orphan key.
                mWorkFragment = (RetainedFragment) fm.findFragmentByTag(categoryKey);

                // If the Fragment is non-null, then it is currently being
                // retained across a configuration change.
                if (mWorkFragment == null) {
                    mWorkFragment = new RetainedFragment();
                    // The target link lets the retained fragment reach this list fragment; request
                    // code 0 is not read here.
                    mWorkFragment.setTargetFragment(this, 0);
                    // Added without a container, so it has no place in the layout. Tagging it with
                    // the category key gives each category its own retained fragment.
                    fm.beginTransaction().add(mWorkFragment, categoryKey).commit();

                }

                String categoryKeyPush = getActivity().getIntent().getStringExtra("category_push");

                // Only a non-null, non-empty push key takes effect. The extra is then removed so
                // it applies just once for this intent.
                if (categoryKeyPush != null && !categoryKeyPush.equals("")) {
                    categoryKey = categoryKeyPush;
                    getActivity().getIntent().removeExtra("category_push");
                }


                // loadHTMLPage adds WebViews to this same parent, so any left from an earlier HTML
                // category are hidden and the list can show again.
                ViewGroup parent = (ViewGroup) getExpandableListView().getParent();
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View v = parent.getChildAt(i);

                    if (v instanceof WebView) {
                        v.setVisibility(View.GONE);
                    }
                }


                // onActivityCreated runs on the UI thread, and runOnUiThread runs the task at once
                // when already there, so this runnable executes before slideInAnimation and the handlers
                // below are assigned.
                getActivity().runOnUiThread(new UiThreadRunnable(this));


                slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.lefttoright);
                // AnimationEndListener gets the fragment so it can act when the slide-in finishes.
                slideInAnimation.setAnimationListener(new AnimationEndListener(this));
                mHandler = new MainHandler(this);
                // The dialog is only built here; ProgressHandler decides when to show and dismiss
                // it.
                final ProgressDialog progressDialog = new ProgressDialog(getActivity(), 0);
                progressDialog.setMessage(getResources().getString(R.string.loading));
                mProgressHandler = new ProgressHandler(this, progressDialog);
                mUpdateHandler = new UpdateHandler(this);
            }else{
                // Map mode skips the menu, the retained fragment and the handlers, and opens the
                // map with no particular entry (cid null).
                int topMargin = getArguments().getInt("topMargin");
                showOnTheMap(null, topMargin);
            }


        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        }

        /**
         * Scans every tab's categories for the first key equal to categoryKey; the labeled break
         * leaves both loops at that match. The matched type chooses the path. "ListGrid" or
         * "List:Grid" gives the grid adapter, "ListMetro" or "List:Metro" the horizontal adapter,
         * and on phones "ListMultiView" a separate request. "HTML" gives a web view, and anything
         * else, null included, the plain adapter. Nothing happens when the configuration is null.
         */
        public void initContent(String categoryKey, final boolean isSubGroup) {
            this.isSubGroup = isSubGroup;

            final Bundle b = new Bundle();
            b.putString("category", categoryKey);
            String categoryType = null;
            String tabContentType = null;
            if (((SherlockBaseAppActivity) getActivity()).getApplicationConfiguration() != null) {
                tabLoop:
                for (TabConfiguration tc : ((SherlockBaseAppActivity) getActivity()).getApplicationConfiguration().getTabs()) {
                    for (CategoryConfiguration cc : tc.getCategories()) {
                        if (categoryKey.equals(cc.getKey())) {
                            categoryType = cc.getType();
                            tabContentType = tc.getKey();
                            cConfig = cc;
                            break tabLoop;
                        }
                    }
                }
                // An orphan whose key matched no configured category is handled as a multi-view
                // list. On tablets that type still falls through to the plain adapter.
                if (categoryType == null && isOrphan) {
                    categoryType = "ListMultiView";
                }
                if ("ListGrid".equals(categoryType) || "List:Grid".equals(categoryType)) {
                    mCategoriesContentListAdapter = new CategoriesContentListGridAdapter(getActivity(), this, ((SherlockBaseAppActivity) getActivity()).getApplicationConfiguration(), cConfig);
                    hasGrid = true;

                } else if ("ListMetro".equals(categoryType)|| "List:Metro".equals(categoryType)) {
                    // hasGrid is left as it was on this branch.
                    mCategoriesContentListAdapter = new CategoriesContentHorizontalListAdapter(getActivity(), this, ((SherlockBaseAppActivity) getActivity()).getApplicationConfiguration(), cConfig);
                } else if ("ListMultiView".equals(categoryType) && (!App.isTablet)) {
                    ignoreSecondCall = false;
                    try {
                        // Passes true where loadData passes false. CategoryListCallback gets the
                        // key and subgroup flag. The return below skips adapter setup, the click
                        // listener and loadData.
                        BaseAppHelper.getResourceManager().getCategoryContentList(((SherlockBaseAppActivity) getActivity()).getApplicationConfiguration(),

                                ((SherlockBaseAppActivity) getActivity()).getSessionId(false), categoryKey, true, null,
                                new CategoryListCallback(this, categoryKey, isSubGroup));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return;
                } else if ("HTML".equals(categoryType)) {
                    // The early return leaves the adapter unset, so the content comes only from
                    // the web view.
                    loadHTMLPage(categoryKey, (ViewGroup) getExpandableListView().getParent(), getActivity());
                    return;
                } else {
                    // Only this adapter takes the shared scroll listener.
                    mCategoriesContentListAdapter = new CategoriesContentListAdapter(getActivity(), ((SherlockBaseAppActivity) getActivity()).getApplicationConfiguration(), cConfig, listener);
                    hasGrid = false;
                }

                // Category mode; initSearchContent builds the same adapter class with search set
                // to true.
                mCategoriesContentListAdapter.setSearch(false);
                mCategoriesContentListAdapter.notifyDataSetChanged();

                getExpandableListView().setClickable(true);

                // Child taps go to onChildClick, which forwards them to contentHeaderClick.
                getExpandableListView().setOnChildClickListener(this);

                // Hide the default group indicator.
                getExpandableListView().setGroupIndicator(null);

                loadData(categoryKey, isSubGroup);
            }
        }

        /**
         * Builds an HTMLViewActivity intent that carries only the category key, with
         * FLAG_ACTIVITY_NEW_TASK set.
         */
        public Intent getShowMultiViewIntent(String tab, String key){
            Intent showCategoryIntent = new Intent(getActivity(), HTMLViewActivity.class);
            showCategoryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            showCategoryIntent.putExtra("category", key);
            return showCategoryIntent;
        }


        public void initSearchContent(final String request, final FragmentActivity activity) throws Exception {
            String categoryType = null;
            tabLoop:
            for (final TabConfiguration tc : ((SherlockBaseAppActivity) getActivity()).getApplicationConfiguration().getTabs()) {
                for (final CategoryConfiguration cc : tc.getCategories()) {
                    categoryType = cc.getType();
                    break tabLoop;
                }
            }
            // Search results use the plain adapter with no category configuration, and
            // setSearch(true) marks that mode.
            mCategoriesContentListAdapter = new CategoriesContentListAdapter(activity, ((SherlockBaseAppActivity) getActivity()).getApplicationConfiguration(), null, listener);

            mCategoriesContentListAdapter.setSearch(true);

            final ExpandableListView categoriesListView = getExpandableListView();
            // The adapter is tied to the current list view before the request goes out.
            mCategoriesContentListAdapter.resume(categoriesListView);

            // A failure to show the host's loading state is ignored, so the search request is
            // still sent.
            try {

                ((SherlockBaseAppActivity)getActivity()).startLoading();
            } catch (Exception exc) {

            }

            // The search goes through the resource manager; SearchCallback gets the list view so
            // it can place the results there.
            BaseAppHelper.getResourceManager().search(((SherlockBaseAppActivity) getActivity()).getSessionId(false), request, new SearchCallback(CursorLoaderListFragment.this, categoriesListView));
        }

        /**
         * runOnUiThread runs CategoryContentRunnable at once when the caller is on the UI thread
         * and otherwise queues it there. disableThreadPolicy runs first, on the caller's thread.
         */
        final void loadCategoryContentList(final CategoryContentList resource, final ExpandableListView categoriesListView) {

            Utils.disableThreadPolicy();

            getActivity().runOnUiThread(new CategoryContentRunnable(CursorLoaderListFragment.this, resource, categoriesListView));


        }

        /**
         * Empty, because taps arrive through onChildClick on the expandable list.
         */
        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
        }

        /**
         * Requests the category's content with ContentListCallback; any exception is logged and
         * the empty text is cleared.
         */
        public void loadData(String categoryKey, boolean isSubgroup) {
            try {
                BaseAppHelper.getResourceManager().
                        getCategoryContentList(((SherlockBaseAppActivity) getActivity()).getApplicationConfiguration(),
                                ((SherlockBaseAppActivity) getActivity()).getSessionId(false), categoryKey, false, null,
                                new ContentListCallback(CursorLoaderListFragment.this));

                // Replaces the "Loading..." text when no adapter exists yet; a failed request
                // replaces it too.
                if (mCategoriesContentListAdapter == null) {
                    setEmptyText("");
                }
            } catch (Exception e) {
                Log.e("SherlockBaseAppActivity", "load data", e);
                setEmptyText("");
            }
        }

        /**
         * Each call starts a new TwitterThread, with no check for one already running.
         */
        final void startTwitterThread() {
            new TwitterThread(CursorLoaderListFragment.this).start();
        }

        /**
         * A background is set only for a non-null list whose background source is not empty. The
         * target size is the list view's current width and height, which are 0 before the view has
         * been laid out.
         */
        final void initListBackground(final CategoryContentList resource, final ExpandableListView categoriesListView) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();

            if ((resource != null) && (!Utils.isEmpty(resource.getBackgroundImageSrc()))) {
                Utils.setDrawable(resource.getBackgroundImageSrc(), categoriesListView.getWidth(), categoriesListView.getHeight(), new BackgroundCallback(CursorLoaderListFragment.this, display, categoriesListView));
            }
        }

        /**
         * Map lists go to showListOnTheMap with this key as the list category. Other keys are
         * fetched as content items and handled by ContentItemCallback. Failures are only logged.
         */
        public void showContent(final String ccKey, boolean isMapList) {
            try {

                if(isMapList){
                    showListOnTheMap(null, ccKey);
                }else {
                    BaseAppHelper.getResourceManager().getContentItem(((SherlockBaseAppActivity) getActivity()).getSessionId(false), ccKey, new ContentItemCallback(CursorLoaderListFragment.this));
                }

            } catch (final Exception e) {
                Log.e("SherlockBaseAppActivity", "init data", e);
            }
        }


        /**
         * Taps from the horizontal adapter take the same path as list taps.
         */
        @Override
        public void onHorizontalContentHeaderClick(final ContentHeader cch) {
            contentHeaderClick(cch);
        }


        /**
         * Grid adapter taps, and taps forwarded by onChildClick, go to contentHeaderClick.
         */
        @Override
        public void onContentHeaderClick(final ContentHeader cch) {
            contentHeaderClick(cch);
        }


        /**
         * Any exception, such as a null adapter, is swallowed. The method still returns true, so
         * the list always treats the tap as handled.
         */
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            try {
                final ContentHeader ch = mCategoriesContentListAdapter.getChild(groupPosition, childPosition);
                mCategoriesContentListAdapter.getGroup(groupPosition);

                onContentHeaderClick(ch);
            } catch (Exception exc) {
                // Ignore exceptions thrown while handling the click
            }

            return true;
        }

        /**
         * Adds a tel: prefix, then collapses a doubled one. "555 0100" becomes "tel:555 0100", and
         * "tel:5550100" becomes "tel:tel:5550100" and then "tel:5550100". ACTION_CALL places the
         * call directly instead of opening the dialer, and the extra marks the call's origin.
         */
        private void callByPhone(String number) {
            number = "tel:" + number;
            number = number.replaceAll("tel:tel:", "tel:");
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
            intent.putExtra(FROM_PHONE_CALL, true);
            startActivity(intent);
        }

        /**
         * Opens the barcode capture screen with no extras and requests no result.
         */
        private void scanQRCode(final ContentHeader cch) {

            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            startActivity(intent);
        }

        /**
         * The first argument is the preferred recipient, with the second as the message body. If
         * the first is not a well-formed address, the second is used as the recipient with no
         * body. For example, a title made only of letters has no digits to keep, so the summary
         * number is used. If neither is well formed, nothing is sent.
         */
        public void sendSMS(String first, String second) {
            if (PhoneNumberUtils.isWellFormedSmsAddress(first)) {
                Utils.sendSMS(getActivity(), first, second);
            } else if (PhoneNumberUtils.isWellFormedSmsAddress(second)) {
                Utils.sendSMS(getActivity(), second, null);
            }
        }

        /**
         * Fetches the item by id, and DownloadCallback gets the id; failures are only logged.
         */
        private void download(String cid, String type) {
            try {
                BaseAppHelper.getResourceManager().getContentItem(((SherlockBaseAppActivity) getActivity()).getSessionId(false), cid, new DownloadCallback(CursorLoaderListFragment.this, cid));
            } catch (final Exception e) {
                Log.e("SherlockBaseAppActivity", "init data", e);
            }
        }

        /**
         * Adds a new WebView to the list's parent, the same parent whose WebViews
         * onActivityCreated hides. The default user agent gets ";" plus App.userAgent appended, so
         * "X" becomes "X;" followed by that value. The page content is fetched as a content item
         * and handed to HtmlContentCallback.
         */
        public void loadHTMLPage(final String categoryKey, final ViewGroup parent, final Context context) {
            final WebView htmlWebview = new WebView(context);



            parent.addView(htmlWebview);

            // Remember user agent string...
            String correctAgentString = htmlWebview.getSettings().getUserAgentString();
            // --- now append the customization keyword here !!!
            correctAgentString += ";" + App.userAgent;
            // --- set the user agent !
            htmlWebview.getSettings().setUserAgentString(correctAgentString);

            htmlWebview.getSettings().setJavaScriptEnabled(true);
            htmlWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            htmlWebview.getSettings().setLoadWithOverviewMode(true);

            // This second call overrides the false set two lines above, so scripts may open
            // windows automatically.
            htmlWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            htmlWebview.getSettings().setDomStorageEnabled(true);
            htmlWebview.getSettings().setPluginState(WebSettings.PluginState.ON);

            htmlWebview.setWebChromeClient(new WebChromeClientCallback(this));

            htmlWebview.setWebViewClient(new WebViewClientCallback(this,categoryKey));

            try {
                // The session comes from a FragmentTabsPager cast. If the host is another activity
                // the cast throws inside this try, and only a stack trace is printed.
                BaseAppHelper.getResourceManager().getContentItem(((FragmentTabsPager) getActivity()).getSessionId(false), categoryKey, new HtmlContentCallback(this, htmlWebview));
            } catch (final Exception e) {

                try {
                    e.printStackTrace();

                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }

        }

        /**
         * On phones, starts FragmentTabsPager on the first tab containing a "Map" category, with
         * the entry id as "itemId". For example, a map category in the third tab gives
         * ITEM_POSITION 2. If no tab has one, the intent starts without these extras. On tablets,
         * the map fragment opens in place with this entry.
         */
        protected void showOnTheMap(String cid, int topMargin) {

            if (!App.isTablet) {
                Intent showCategoryIntent = new Intent(getActivity(), FragmentTabsPager.class);
                showCategoryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ArrayList<TabConfiguration> tabs  = ((SherlockBaseAppActivity) getActivity()).getApplicationConfiguration().getTabs();

                tabLoop:
                for(int i = 0; i < tabs.size(); i++){
                    Iterator<CategoryConfiguration> childItemListIterator = tabs.get(i).getCategories().iterator();
                    while (childItemListIterator.hasNext()) {
                        CategoryConfiguration cc =  childItemListIterator.next();
                        // Reads the type with equals on it, so a category with a null type throws
                        // here.
                        if(cc.getType().equals("Map")){
                            Log.i("SherlockBaseAppActivity", "ITEM_POSITION " +  i);
                            showCategoryIntent.putExtra(FragmentTabsPager.ITEM_POSITION, i);
                            showCategoryIntent.putExtra("tag", cc.getKey()); // TAG for Fragment.
                            showCategoryIntent.putExtra("category", cc.getKey()); //Category key;
                            showCategoryIntent.putExtra("isMap", true);
                            showCategoryIntent.putExtra("itemId", cid); // The entry to show.
                            break tabLoop;
                        }
                    }
                }



                startActivity(showCategoryIntent);
                return;
            }
            showMapFragment(cid, null);
        }

        /**
         * Builds an intent for a map activity found by class name, with the entry id and top
         * margin as extras; it returns null when the class cannot be found.
         */
        private Intent getShowOnTheMapIntent(final String cid, int adjYbottom) {
            Intent intent = null;

            try {
                intent = new Intent(getActivity(), Class.forName("com.talreria.core.MapViewFragmentActivity" + ".MapFragment"));
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.putExtra("itemId", cid);
                intent.putExtra("topMargin", adjYbottom);
            } catch (final ClassNotFoundException e) {
                Log.e("SherlockBaseAppActivity", "Unable to find MapViewFragmentActivity class", e);
            }

            return intent;
        }

        /**
         * Tablets only. Callers pass either an entry id (showOnTheMap) or a list category
         * (showListOnTheMap), with the other null, and both go into the map bundle. When
         * App.manufacturer matches App.AMAZON the entry view is shown and updated instead of a
         * map. Otherwise the entry and search panes are hidden, and an existing MAP_FRAGMENT is
         * shown and reinitialised, or a new one is added.
         */
        private void showMapFragment(String itemId, String listCategory) {
            FragmentActivity fragmentActivity = getActivity();
            TabletEntryViewFragment details = (TabletEntryViewFragment) fragmentActivity.getSupportFragmentManager().findFragmentById(R.id.entry_view_fragment);
            int orientation = getResources().getConfiguration().orientation;

            if (App.manufacturer.toLowerCase().equals(App.AMAZON)) {
                FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
                ft.show(details);
                ft.commit();
                details.updateEntryView(itemId, getActivity(), false, true, false);

            } else {

                // The width of the entry pane is read before its hide is committed and passed to a
                // newly created map fragment; a reused map fragment does not get it.
                int fragmentWidth = details.getView().getMeasuredWidth();

                FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
                ft.hide(details);
                ft.commit();
                SearchFragment searchFragment = (SearchFragment)fragmentActivity.getSupportFragmentManager().findFragmentByTag("SEARCH_FRAGMENT");
                if(searchFragment != null){
                    ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
                    ft.hide(searchFragment);
                    ft.commit();
                }
                TabletMapViewFragment mapFragment = (TabletMapViewFragment) fragmentActivity.getSupportFragmentManager().findFragmentByTag("MAP_FRAGMENT");

                if (mapFragment != null) {
                    ft = fragmentActivity.getSupportFragmentManager().beginTransaction();

                    ft.show(mapFragment);
                    ft.commit();
                    Bundle bundle = new Bundle();
                    bundle.putString("category", itemId);
                    bundle.putString("map_list_category", listCategory);
                    // A reused map fragment is reinitialised with the new bundle after it is
                    // shown.
                    mapFragment.initializeMap(bundle);

                } else {
                    TabletMapViewFragment mapViewFragment = new TabletMapViewFragment();
                    mapViewFragment.fragmentWidth = fragmentWidth;
                    Bundle bundle = new Bundle();
                    bundle.putString("category", itemId);
                    bundle.putString("map_list_category", listCategory);
                    // The new fragment is given its bundle before it is added under the
                    // MAP_FRAGMENT tag, so the next call finds and reuses it.
                    mapViewFragment.initializeMap(bundle);

                    fragmentActivity.getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment_container, mapViewFragment, "MAP_FRAGMENT")
                            .commit();
                }
            }

        }

        /**
         * Like showOnTheMap, but it passes the list category as "map_list_category" and sets
         * "isMapList" instead of "isMap", with no "category" or "itemId". On tablets it calls
         * showMapFragment with a null entry id.
         */
        protected void showListOnTheMap(String tabKey, String cid) {
            if (!App.isTablet) {
                Intent showCategoryIntent = new Intent(getActivity(), FragmentTabsPager.class);
                showCategoryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ArrayList<TabConfiguration> tabs  = ((SherlockBaseAppActivity) getActivity()).getApplicationConfiguration().getTabs();

                tabLoop:
                for(int i = 0; i < tabs.size(); i++){
                    for(CategoryConfiguration cc : tabs.get(i).getCategories()){
                        if(cc.getType().equals("Map")){
                            showCategoryIntent.putExtra(FragmentTabsPager.ITEM_POSITION, i);
                            showCategoryIntent.putExtra("tag", cc.getKey()); // TAG for Fragment.
                            showCategoryIntent.putExtra("map_list_category", cid);
                            showCategoryIntent.putExtra("isMapList", true);
                            break tabLoop;
                        }
                    }
                }



                startActivity(showCategoryIntent);
                return;
            }
            showMapFragment(null, cid);
        }


        /**
         * contentHeaderClick passes "", so the current key is saved in prevCategoryKey and
         * App.isNestList is set. initContent receives the tapped entry's id as the key but does
         * not change the field categoryKey, so nested taps keep saving the first key. hasGrid is
         * cleared after initContent, even when that call chose the grid adapter. The return value
         * is always false.
         */
        public boolean showList(final ContentHeader cch, String categoryKey) {

            boolean isNeedNotify = true;
            if (!categoryKey.equals("ListMultiView")) {
                prevCategoryKey = this.categoryKey;
                App.isNestList = true;
            }
            Utils.setDrawable(((SherlockBaseAppActivity) getActivity()).getApplicationConfiguration().getLogoImage(), Utils.fromDipToPixels(getActivity(), 90), Utils.fromDipToPixels(getActivity(), 90), new LogoCallback(CursorLoaderListFragment.this));
            initContent(cch.getCid(), true);
            isNeedNotify = false;
            hasGrid = false;

            return isNeedNotify;
        }

        /**
         * Dispatches on the entry's data type; the TwitterFeed branch checks getContentType
         * instead. Only Phone, Email, GeoPosition, GeoList, QR and SMS leave isNeedNotify true, so
         * only those start a NotifyThread at the end. Unmatched types open the entry view.
         */
        public void contentHeaderClick(final ContentHeader cch) {
            boolean isNeedNotify = true;
            downloadURL = "";

            // Only an unviewed entry in a notification list, with an adapter present, is marked.
            // The whole list is saved under the current categoryKey and the widgets are refreshed.
            if (cch.isViewed()==false && mCategoriesContentListAdapter != null && mCategoriesContentListAdapter.getCategoryContentList().isNotification()) {
                cch.setViewed(true);
                BaseAppHelper.getResourceManager().saveCategoryContentList(categoryKey, mCategoriesContentListAdapter.getCategoryContentList());
                NotificationService.updateWidgets(getActivity().getApplicationContext());
            }
            if ("List".equals(cch.getContentDataType())) {

                isNeedNotify = showList(cch, "");
            } else if ("ListMetro".equals(cch.getContentDataType()) || "List:Metro".equals(cch.getContentDataType()))
            {
                ((SherlockBaseAppActivity) getActivity()).showHorizontalList(null, cch.getCid());
                isNeedNotify = false;

            } else if ("GroupList".equals(cch.getContentDataType())) {

                try {
                    // Set before the request, so it is already true when GroupListCallback runs.
                    isComingFromGroupList = true;
                    BaseAppHelper.getResourceManager().getContentItem(((SherlockBaseAppActivity) getActivity()).getSessionId(false), cch.getCid(), new GroupListCallback(CursorLoaderListFragment.this));
                } catch (final Exception e) {
                    Log.e("SherlockBaseAppActivity", "init data", e);
                }
                isNeedNotify = false;
            } else if ("HTML".equals(cch.getContentDataType())) {


                if (App.isTablet) {

                    // The drawer is closed only in portrait, and only when the host is
                    // TabletFragmentTabsPager.
                    if (getActivity() instanceof TabletFragmentTabsPager && ((TabletFragmentTabsPager) getActivity()).orientation == Configuration.ORIENTATION_PORTRAIT) {
                        ((TabletFragmentTabsPager) getActivity()).closeDrawer();
                    }

                    TabletEntryViewFragment details = (TabletEntryViewFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.entry_view_fragment);


                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    if (details != null) {
                        ft.show(details);
                        ft.commit();
                    }

                    SearchFragment searchFragment = (SearchFragment)getActivity().getSupportFragmentManager().findFragmentByTag("SEARCH_FRAGMENT");
                    if(searchFragment != null){
                        ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.hide(searchFragment);
                        ft.commit();
                    }
                    TabletMapViewFragment mapFragment = (TabletMapViewFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MAP_FRAGMENT");

                    if (mapFragment != null) {
                        ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.hide(mapFragment);
                        ft.commit();
                    }

                    if (details != null) {

                        // An existing entry pane is updated in place. Its last flag is false here
                        // and true for HTMLActiveLocation.
                        details.updateEntryView(cch.getCid(), getActivity(), false, false, false);
                    } else {
                        TabletEntryViewFragment newDetails = new TabletEntryViewFragment();
                        FragmentTransaction newTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        newTransaction.replace(R.id.fragment_container, newDetails);
                        newTransaction.addToBackStack(null);
                        newTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        newTransaction.commit();
                        // Running pending transactions at once attaches the new fragment before
                        // updateEntryView is called on it.
                        getActivity().getSupportFragmentManager().executePendingTransactions();
                        newDetails.updateEntryView(cch.getCid(), getActivity(), false, false, false);
                    }


                } else {

                    ((SherlockBaseAppActivity) getActivity()).showEntry(false, cch.getCid());
                }

                isNeedNotify = false;
            } else if ("HTMLActiveLocation".equals(cch.getContentDataType())) {
                // Handled like HTML on tablets, except that the drawer is not closed and the last
                // updateEntryView flag is true.
                if (App.isTablet) {
                    TabletEntryViewFragment details = (TabletEntryViewFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.entry_view_fragment);

                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    if (details != null) {
                        ft.show(details);
                        ft.commit();
                    }

                    SearchFragment searchFragment = (SearchFragment)getActivity().getSupportFragmentManager().findFragmentByTag("SEARCH_FRAGMENT");
                    if(searchFragment != null){
                        ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.hide(searchFragment);
                        ft.commit();
                    }
                    TabletMapViewFragment mapFragment = (TabletMapViewFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MAP_FRAGMENT");

                    if (mapFragment != null) {
                        ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.hide(mapFragment);
                        ft.commit();
                    }

                    if (details != null) {
                        details.updateEntryView(cch.getCid(), getActivity(), false, false, true);
                    } else {
                        TabletEntryViewFragment newDetails = new TabletEntryViewFragment();
                        FragmentTransaction newTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        newTransaction.replace(R.id.fragment_container, newDetails);
                        newTransaction.addToBackStack(null);
                        newTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        newTransaction.commit();
                        getActivity().getSupportFragmentManager().executePendingTransactions();
                        newDetails.updateEntryView(cch.getCid(), getActivity(), false, false, true);
                    }


                } else {

                    ((SherlockBaseAppActivity) getActivity()).showEntry(true, cch.getCid());
                }

                isNeedNotify = false;
            } else if ("Phone".equals(cch.getContentDataType())) {
                // Parentheses, spaces and hyphens are stripped, and the title is used only if
                // every remaining character is dialable. An empty title passes because the loop
                // never runs. "Front Desk" fails on 'F', so the summary is called instead.
                final String numTest = cch.getTitle().replaceAll("[() -]", "");
                boolean useTitle = true;
                for (char c : numTest.toCharArray()) {
                    if (!PhoneNumberUtils.isDialable(c)) {
                        useTitle = false;
                        break;
                    }
                }
                boolean useExternalReference = true;

                if (cch.getExternalReference() != null) {
                    if (!cch.getExternalReference().equals("")) {
                        // The external reference is checked with tel: removed but dialed as
                        // written. "tel:(555) 010-0" passes the check as "5550100", then
                        // callByPhone turns it into "tel:tel:(555) 010-0", which collapses to
                        // "tel:(555) 010-0".
                        String tempNum = cch.getExternalReference().replaceAll("[() -]", "");
                        tempNum = tempNum.replaceAll("tel:", "");
                        for (char c : tempNum.toCharArray()) {
                            if (!PhoneNumberUtils.isDialable(c)) {
                                useExternalReference = false;
                                break;
                            }
                        }
                    } else {
                        useExternalReference = false;

                    }

                } else {
                    useExternalReference = false;
                }
                if (useExternalReference) {
                    callByPhone(cch.getExternalReference());
                } else {
                    callByPhone(useTitle ? cch.getTitle() : cch.getSummary());
                }
            } else if ("Email".equals(cch.getContentDataType())) {
                if (cch.getSummary().equals("")) {
                    cch.getTitle();
                }

                // The email is handled on a separate EmailThread that gets the whole entry.
                new EmailThread(CursorLoaderListFragment.this, cch).start();

            } else if ("GeoPosition".equals(cch.getContentDataType())) {

                // The top margin argument is 0 for entries opened from the list.
                showOnTheMap(cch.getCid(), 0);
            } else if ("GeoList".equals(cch.getContentDataType())) {
                showListOnTheMap(null, cch.getCid());
            } else if ("QR".equals(cch.getContentDataType())) {
                scanQRCode(cch);
            } else if ("SMS".equals(cch.getContentDataType())) {
                // The title is tried as the recipient first and the summary as the body; see
                // sendSMS for the fallback.
                sendSMS(cch.getTitle(), cch.getSummary());
            } else if ("Document".equals(cch.getContentDataType())) {
                // Document, Audio and Video all use the same content-item fetch by id.
                download(cch.getCid(), null);
                isNeedNotify = false;
            } else if ("Audio".equals(cch.getContentDataType())) {
                download(cch.getCid(), "audio");
                isNeedNotify = false;
            } else if ("Video".equals(cch.getContentDataType())) {
                download(cch.getCid(), "video");
                isNeedNotify = false;
            } else if ("StaticDisplay".equals(cch.getContentDataType())) {
                // Static types do nothing on tap and only suppress the notify thread.
                isNeedNotify = false;
            } else if ("Static".equals(cch.getContentDataType())) {
                isNeedNotify = false;
            } else if ("TwitterFeed".equals(cch.getContentType())) {

                isNeedNotify = false;

            } else if ("VirtualPostcards".equals(cch.getContentDataType())) {
                ((SherlockBaseAppActivity) getActivity()).showPostcard(cch.getCid());
                // These branches hand the tap to a method on the host activity and clear
                // isNeedNotify.
                isNeedNotify = false;
            } else if ("GameTotalBlast".equals(cch.getContentDataType())) {
                ((SherlockBaseAppActivity) getActivity()).openUnityGame();
                isNeedNotify = false;
            } else if ("GameEmeraldFalls".equals(cch.getContentDataType())) {
                ((SherlockBaseAppActivity) getActivity()).openUnityGame();
                isNeedNotify = false;
            } else if ("GameWildHuskies".equals(cch.getContentDataType())) {
                ((SherlockBaseAppActivity) getActivity()).openUnityGame();
                isNeedNotify = false;
            } else if ("GameRoulette".equals(cch.getContentDataType()) || "GameIAPRoulette".equals(cch.getContentDataType())) {
                ((SherlockBaseAppActivity) getActivity()).openRoulette();
                isNeedNotify = false;
            } else if ("GameAllThatJazz".equals(cch.getContentDataType())) {
                ((SherlockBaseAppActivity) getActivity()).openUnityGame();
                isNeedNotify = false;
            } else if ("Play4Fun".equals(cch.getContentDataType())) {
                ((SherlockBaseAppActivity) getActivity()).openPlay4Fun();
                isNeedNotify = false;
            } else if ("Zappar".equals(cch.getContentDataType())) {
                isNeedNotify = false;
                ((SherlockBaseAppActivity) getActivity()).startZappar(cch);

            } else if ("GameVideoPoker".equals(cch.getContentDataType()) || "GameIAPVideoPoker".equals(cch.getContentDataType())) {
                ((SherlockBaseAppActivity) getActivity()).openVideoPoker();
                isNeedNotify = false;
            } else if ("GameBlackJack".equals(cch.getContentDataType()) || "GameIAPBlackJack".equals(cch.getContentDataType())) {
                ((SherlockBaseAppActivity) getActivity()).openBlackJack();
                isNeedNotify = false;
            } else if ("HTML5Game".equals(cch.getContentDataType())) {
                ((SherlockBaseAppActivity) getActivity()).showMobileWagering(cch.getExternalReference());
                isNeedNotify = false;
            } else if ("SSIDRequired".equals(cch.getContentDataType())
                    || "MobileWageringFreePlay".equals(cch.getContentDataType())) {
                ((SherlockBaseAppActivity) getActivity()).showWagering(cch.getExternalReference());
                isNeedNotify = false;
            } else if ("LoyaltyLink".equals(cch.getContentDataType())) {

                ((SherlockBaseAppActivity) getActivity()).showLoyaltyLink(cch.getExternalReference());
                isNeedNotify = false;
            } else {


                ((SherlockBaseAppActivity) getActivity()).showEntry(false, cch.getCid());

                isNeedNotify = false;

                // Close the current activity while FragmentTabsPager holds a current intent.
                if (FragmentTabsPager.currentIntent != null) {
                    getActivity().finish();
                }

            }

            if (isNeedNotify) {
                // A NotifyThread is started for each qualifying tap, with the tapped entry.
                new NotifyThread(CursorLoaderListFragment.this, cch).start();

            }
        }


    }

    /**
     * setRetainInstance keeps this fragment across configuration changes, so its worker thread is
     * created and started once. The thread and the lifecycle callbacks share the thread object as
     * their monitor. mReady is set in onActivityCreated and cleared in onDetach and onDestroy, and
     * onDestroy also sets mQuiting.
     */
    public static class RetainedFragment extends SherlockFragment {
        // Worker thread retained with this fragment.
        final Thread mThread = new WorkerThread(this);

        /**
         * True from onActivityCreated until onDetach or onDestroy; read and written under the
         * mThread monitor.
         */
        boolean mReady = false;
        /**
         * Set only in onDestroy and never cleared.
         */
        boolean mQuiting = false;

        /**
         * 1 after the worker's pass, and 0 after restart.
         */
        int mPosition;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setRetainInstance(true);
            // The thread starts in onCreate, before mReady can be true, so it normally waits until
            // onActivityCreated notifies it.
            mThread.start();
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Uses the same layout as the host activity. The fragment was added with no container
            // id, so container is null and the view is not attached to the screen.
            return inflater.inflate(R.layout.fragment_retain_instance, container, false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            synchronized (mThread) {
                mReady = true;
                // Wakes the worker if it is blocked in wait.
                mThread.notify();
            }
        }

        @Override
        public void onDestroy() {
            synchronized (mThread) {
                mReady = false;
                mQuiting = true;
                // A quitting flag set before notify lets the worker see it after it wakes.
                mThread.notify();
            }
            super.onDestroy();
        }

        @Override
        public void onDetach() {
            synchronized (mThread) {
                mReady = false;
                // Clearing mReady makes a worker that wakes now return after its single step.
                mThread.notify();
            }
            super.onDetach();
        }

        /**
         * Background worker thread of the retained fragment.
         */
        static class WorkerThread extends Thread {
            /**
             * Kept so run can read the flags and write mPosition on the owning fragment.
             */
            final RetainedFragment mFragment;

            WorkerThread(RetainedFragment fragment) {
                mFragment = fragment;
            }

            /**
             * run makes one pass. It waits for at most one notify when not quitting and not ready,
             * sets mPosition to 1, then returns whether or not it is ready. It synchronizes on
             * itself, the same object the fragment locks as mThread.
             */
            public void run() {
                synchronized (this) {
                    // If onDestroy already ran, it skips the wait.
                    if (!mFragment.mQuiting) {
                        if (!mFragment.mReady) {
                            try {
                                wait();
                            } catch (final InterruptedException e) {
                            }
                        }
                    }
                }

                // This write happens outside the monitor, after the wait.
                mFragment.mPosition = 1;

                synchronized (this) {
                    // Both outcomes end the thread; ready or not, run finishes here.
                    if (!mFragment.mReady) {
                        return;
                    }
                }
            }
        }


        /**
         * Resets mPosition to 0 and notifies under the monitor. Once run has returned, no thread
         * is waiting, so only the field changes.
         */
        public void restart() {
            synchronized (mThread) {
                mPosition = 0;
                mThread.notify();
            }
        }
    }
}
