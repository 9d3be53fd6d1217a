/*
 * Base activity for the app's screens. Lifecycle calls, configuration loading, navigation views
 * and click handling are passed to a BaseAppActivityFragmentHelper that is created on first use.
 * The class also starts other screens through intents and renders category HTML in WebViews whose
 * link clicks are intercepted. It shows configurable popup dialogs that a Timer schedules and
 * mHandler delivers to the UI thread, and it opens documents through DownloadManager. onCreate
 * must run before any popups are scheduled, because it sets prefs and the handler the timer tasks
 * use; onDestroy cancels the timer.
 */
package com.talreria.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.Bookmark;
import com.talreria.core.model.ContentHeader;
import com.talreria.core.model.ContentItem;
import com.talreria.core.model.DownloadedFile;
import com.talreria.core.model.PopupConfiguration;
import com.talreria.core.model.TabConfiguration;
import com.talreria.core.resources.BookmarkManager;
import com.talreria.core.resources.DownloadManager;
import com.talreria.core.resources.XmlResourceLoadedCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The base activity class.
 * Contains some base functionality that required by more than one inherited activity.
 * @see {@link SherlockFragmentActivity}
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class SherlockBaseAppActivity extends SherlockFragmentActivity
        implements View.OnClickListener {
    /**
     * Each startScan call overwrites results and the manager reference held here.
     */
    List<ScanResult> results;
    WifiManager wifi;
    /**
     * Opened in onCreate under the "macroview" file. Each app-start popup cid is stored here with
     * the value "Viewed" once it has been queued, so that popup is not queued again on later
     * launches. The timer thread reads and writes it.
     */
    private SharedPreferences prefs;
    public static final String EXTRAS_BEACON = "extrasBeacon";
    // documents opened through the download manager
    public static final String[] DOCUMENT_URLS = new String[]{".pdf"};
    private RelativeLayout.LayoutParams layoutParams;
    private Dialog mDialog;

    protected static final String TAG = "SherlockBaseAppActivity";
    /**
     * In popup link handling, a URL whose last path segment ends with one of these suffixes is
     * handed to an ACTION_VIEW intent for another app. The match is case-sensitive, so ".MP4" is
     * not caught.
     */
    public static final String[] IGNORED_URLS = new String[]{".mp3", ".mp4", ".avi", ".wmv", ".mov"};
    public static final String[] IGNORED_HOSTS = new String[]{"youtube.com"};
    /**
     * One Timer thread runs every popup task this activity schedules. onDestroy cancels it, and
     * after that Timer.schedule throws IllegalStateException, so popups can only be scheduled
     * during the activity's life.
     */
    private Timer timer = new Timer();
    /**
     * onCreate replaces this with a handler that turns each message's cid into a showPopup call.
     * Because the handler is created on the main thread, popups that TimerTasks trigger from the
     * timer thread are built on the UI thread.
     */
    Handler mHandler = new Handler();
    /**
     * Holds the item of the popup whose bookmark link was last clicked. It is taken from that
     * popup WebView's tag just before saveBookmark reads it.
     */
    private ContentItem contentItem;
    private static final int REQUEST_ENABLE_BT = 1234;
    /**
     * Used as a set of cids whose popup is currently built or open; the values are always empty
     * strings. showPopup ignores a cid already in it, and the close button and the dismiss
     * listener both remove it, so the same popup cannot stack twice.
     */
    private HashMap<String, String> currentPopups = new HashMap<String, String>();
    /**
     * Scratch counter for startScan. It starts as the result count and ends at -1 after the loop.
     */
    int size = 0;
    private boolean ignoreSecondCall = false;
    ArrayList<String> ssidList = new ArrayList<String>();

    /**
     * Provides this screen's {@link BaseAppActivityFragmentHelper}, creating it on first use.
     * @return the {@link BaseAppActivityFragmentHelper} instance
     */
    public BaseAppActivityFragmentHelper getBaseAppActivityHelper() {
        // Lazy creation without locking. It relies on every caller being on the UI thread, since
        // lifecycle callbacks and the delegating methods below all go through this getter.
        if (mBaseAppActivityHelper == null) {
            mBaseAppActivityHelper = new BaseAppActivityFragmentHelper(this);
        }
        return mBaseAppActivityHelper;
    }

    private BaseAppActivityFragmentHelper mBaseAppActivityHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // prefs and mHandler are assigned here, after the superclass setup. Popups must not be
        // scheduled before this runs, because their tasks use both fields.
        super.onCreate(savedInstanceState);
        prefs = this.getSharedPreferences("macroview", Context.MODE_PRIVATE);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The TimerTasks in showAppStartPopups and showScheduledPopups put the popup's cid
                // string in msg.obj, so this cast matches what they send.
                String cid = (String) msg.obj;
                showPopup(cid);
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        getBaseAppActivityHelper().onStart();
    }

    @Override
    protected void onDestroy() {
        // The helper is torn down first, and then the timer is cancelled. Cancelling discards
        // every task not yet run, including the repeating scheduled popups, so none fires against
        // a destroyed activity.
        super.onDestroy();
        getBaseAppActivityHelper().onDestroy();
        timer.cancel();
    }

    protected String getServiceUrl() {
        return getBaseAppActivityHelper().getServiceUrl();
    }

    /**
     * Gets session identifier for this application.
     * @param useOldSession if <code>true</code> returned the old session, otherwise returns new session
     * @return the session identifier
     */
    public String getSessionId(boolean useOldSession) {
        return getBaseAppActivityHelper().getSessionId(useOldSession);
    }

    public String getInstanceId() throws Exception {
        return getBaseAppActivityHelper().getInstanceId();
    }

    protected void initBaseUI(ApplicationConfiguration applicationConfiguration)
            throws Exception {
        getBaseAppActivityHelper().initBaseUI(applicationConfiguration);
    }

    public GradientDrawable getNavigationBarDrawable(ApplicationConfiguration applicationConfiguration) {
        return getBaseAppActivityHelper().getNavigationBarDrawable(applicationConfiguration);
    }

    /**
     * Builds a vertical gradient with three evenly spaced stops: a lighter tint at the top, then
     * the tint at the middle and at the bottom. The lighter shade fades into the base tint over
     * the top half, and the lower half is solid. The gradient is edged by a 1px black stroke.
     */
    public GradientDrawable getBottomNavigationBarDrawable(ApplicationConfiguration applicationConfiguration) {
        int color1 = Utils.getColorValue(applicationConfiguration
                .getContentToolbarTintColor());
        int color2 = Utils.lighter(color1);
        GradientDrawable navBarGradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color2, color1, color1});
        navBarGradient.setShape(GradientDrawable.RECTANGLE);
        navBarGradient.setStroke(1, getResources().getColor(R.color.black));
        return navBarGradient;
    }

    /**
     * Same gradient as the bottom bar, but the alpha is passed into Utils.getColorValue so the
     * toolbar can be translucent. Utils.lighter derives the top stop from that alpha-adjusted
     * color.
     */
    public GradientDrawable getContentToolbarDrawable(ApplicationConfiguration applicationConfiguration, int alpha) {
        int color1 = Utils.getColorValue(applicationConfiguration
                .getContentToolbarTintColor(), alpha);
        int color2 = Utils.lighter(color1);
        GradientDrawable navBarGradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color2, color1, color1});
        navBarGradient.setShape(GradientDrawable.RECTANGLE);
        navBarGradient.setStroke(1, getResources().getColor(R.color.black));
        return navBarGradient;
    }

    protected Drawable getNavigationButtonsDrawable(ApplicationConfiguration applicationConfiguration) {
        return getBaseAppActivityHelper().getNavigationButtonsDrawable(applicationConfiguration);
    }

    /**
     * Called with the loaded application configuration.
     * Here you can initialize UI controls.
     */
    public abstract void initUI(ApplicationConfiguration applicationConfiguration)
            throws Exception;

    public void showGrid(String categoryId, String tabId) {
        getBaseAppActivityHelper().showGrid(categoryId, tabId);
    }

    public void showHorizontalList(String categoryId, String tabId) {
        getBaseAppActivityHelper().showHorizontalList(categoryId, tabId);
    }

    protected void showList(String categoryId, String tabId) {
        getBaseAppActivityHelper().showList(categoryId, tabId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getBaseAppActivityHelper().onResume();
    }

    protected void showOnTheMap(String categoryId,
                                String tabId) {
        getBaseAppActivityHelper().showOnTheMap(categoryId, tabId);
    }

    protected void showListOnTheMap(String categoryId,
                                    String tabId) {
        getBaseAppActivityHelper().showListOnTheMap(categoryId, tabId);
    }

    public void startLoading() {
        getBaseAppActivityHelper().startLoading();
    }

    public void finishLoading() {
        getBaseAppActivityHelper().finishLoading();
    }

    public ApplicationConfiguration getApplicationConfiguration() {
        // Uses the non-forced load; any cached configuration the helper keeps is therefore
        // acceptable.
        return getApplicationConfiguration(false);
    }

    public ApplicationConfiguration getApplicationConfiguration(boolean forceLoad) {
        // The callback given to the helper calls initUI with whatever configuration the helper
        // delivers to it. An exception from initUI is logged under TAG and not rethrown, so a
        // failing subclass UI does not break the load path.
        return getBaseAppActivityHelper()
                .getApplicationConfiguration(new BaseAppHelper.ApplicationConfigurationCallbackHandler() {
                    @Override
                    public void onResult(ApplicationConfiguration applicationConfiguration) {
                        try {
                            initUI(applicationConfiguration);
                        } catch (Exception e) {
                            Log.e(TAG, "initUI", e);
                        }
                    }
                }, forceLoad);
    }

    public void getApplicationConfiguration(final BaseAppHelper.ApplicationConfigurationCallbackHandler callbackHandler) {
        // If the helper returns a configuration at once, it is passed straight to callbackHandler
        // here. A null return means any result can only arrive through the callback the helper was
        // given.
        ApplicationConfiguration ac = getBaseAppActivityHelper()
                .getApplicationConfiguration(callbackHandler);
        if (ac != null) {
            callbackHandler.onResult(ac);
        }
    }

    protected void initCategoryButtons(TabConfiguration tabConfiguration, String defaultCategoryId) {
        // The configuration comes from the no-argument overload, which also registers the initUI
        // callback with the helper.
        getBaseAppActivityHelper().initCategoryButtons(getApplicationConfiguration(),
                tabConfiguration, defaultCategoryId);
    }

    public void showEntry(boolean isHtml, String cid) {
        // The entry screen receives the HTML flag and the entry id as extras. previousCid is
        // updated before the screen starts, so it always names the last entry opened through this
        // overload.
        Intent entryActivity = new Intent(this, EntryViewFragmentActivity.class);
        entryActivity.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        entryActivity.putExtra("isHtmlActiveLocation", isHtml);
        entryActivity.putExtra("entryId", cid);
        previousCid = cid;
        startActivity(entryActivity);
    }

    public void showEntry(String url, boolean isMobileWagering) {
        // Only the url extra is put in the intent; the boolean parameter does not reach the entry
        // screen.
        Intent entryActivity = new Intent(this, EntryViewFragmentActivity.class);
        entryActivity.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        entryActivity.putExtra("url", url);
        startActivity(entryActivity);
    }

    public void showPostcard(String cid) {
        Intent postcardActivity = new Intent(this, TemplateActivity.class);
        postcardActivity.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        postcardActivity.putExtra("postcardId", cid);
        startActivity(postcardActivity);
    }

    public void openUnityGame() {
        Intent intent = new Intent(this, UnityGameActivity.class);
        // FLAG_ACTIVITY_NEW_TASK starts the game screen in its own task instead of on top of this
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private boolean detectOpenGLES20() {
        // reqGlEsVersion holds the major version in the upper 16 bits and the minor version in the
        // lower 16. For example, 0x20000 (2.0) and 0x30000 (3.0) pass the check, and 0x10001 (1.1)
        // fails.
        ActivityManager am =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return (info.reqGlEsVersion >= 0x20000);
    }

    public void openRoulette() {

        try {
            // The screen class is looked up by name at run time. When it is not on the classpath,
            // the ClassNotFoundException is only printed and no screen opens; openVideoPoker and
            // openBlackJack follow the same pattern.
            Class cRoulette = Class.forName("com.rnftechs.roulette.activities.SplashScreenActivity");
            Intent splashScreenActivity = new Intent(this, cRoulette);
            startActivity(splashScreenActivity);


        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    public void openVideoPoker() {

        try {
            Class cVideoPoker = Class.forName("com.rnftechs.videopoker.activities.SplashScreenActivity");
            Intent splashScreenActivity = new Intent(this, cVideoPoker);
            splashScreenActivity.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(splashScreenActivity);


        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    public void openBlackJack() {

        try {
            Class cBlackJack = Class.forName("com.rnftechs.blackjack.activities.SplashScreenActivity");
            Intent splashScreenActivity = new Intent(this, cBlackJack);
            splashScreenActivity.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(splashScreenActivity);


        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens mobile wagering activity.
     *
     * @param externalReference reference passed to the wagering screen
     */
    public void showMobileWagering(String externalReference) {
        Intent mobileWagering = new Intent(this, MobileWageringActivity.class);
        mobileWagering.putExtra(MobileWageringActivity.EXTERNAL_REFERENCE, externalReference);
        mobileWagering.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The ActivityName extra names the tabs screen that matches the device type, tablet or
        // phone. This activity finishes right after starting the wagering screen, so it is not
        // left underneath it.
        if (App.isTablet) {
            mobileWagering.putExtra("ActivityName", "com.talreria.core.TabletFragmentTabsPager");
        } else {
            mobileWagering.putExtra("ActivityName", "com.talreria.core.FragmentTabsPager");
        }
        startActivity(mobileWagering);
        finish();
    }

    public void showWagering(String externalReference) {
        Intent wagering = new Intent(this, WageringActivity.class);
        wagering.putExtra(WageringActivity.EXTERNAL_REFERENCE, externalReference);
        wagering.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(wagering);

    }

    public void showLoyaltyLink(String externalReference) {
        Intent loyaltyLink = new Intent(this, LoyaltyLinkingActivity.class);
        loyaltyLink.putExtra(LoyaltyLinkingActivity.EXTERNAL_REFERENCE, externalReference);
        loyaltyLink.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(loyaltyLink);
    }

    /**
     * Collects the SSIDs Wi-Fi scanning reports and shows the count in a toast.
     */
    public ArrayList<String> startScan() {
        // WifiManager.startScan only requests a scan. getScanResults returns the latest completed
        // scan, which can be older than this call.
        wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.startScan();
        results = wifi.getScanResults();
        size = results.size();
        // This local list shadows the ssidList field, so the field is left unchanged.
        ArrayList<String> ssidList = new ArrayList<>();
        Toast.makeText(this, "Scanning...." + size, Toast.LENGTH_SHORT).show();
        try {
            // The loop walks the results backwards, so the SSIDs come out in reverse order. For
            // example, results [A, B, C] give size 3, then indices 2, 1, 0, and the list [C, B,
            // A]. Any exception is swallowed, and the SSIDs gathered so far are returned.
            size = size - 1;
            while (size >= 0) {
                ssidList.add(results.get(size).SSID);
                size--;
            }
            return ssidList;
        } catch (Exception e) {

        }
        return ssidList;

    }

    @Override
    protected void onPause() {
        super.onPause();
        getBaseAppActivityHelper().onPause();
        // Ends any loading indicator that loadHTMLPage started and that onPageFinished has not yet
        // closed, so it does not stay up while the screen is away.
        finishLoading();
    }

    @Override
    public void onClick(View view) {
        getBaseAppActivityHelper().onClick(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mBaseAppActivityHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Walks the view tree depth first, detaching each background drawable's callback so the
     * drawable no longer holds a reference to its view. Children are handled before their parent's
     * views are removed.
     */
    protected void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            int i;
            for (i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            // AdapterView subclasses throw UnsupportedOperationException from removeAllViews. The
            // catch path then tries to empty the first child's children instead, swallowing any
            // failure.
            try {
                ((ViewGroup) view).removeAllViews();
            } catch (UnsupportedOperationException e) {
                for (i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    try {
                        ((ViewGroup) ((ViewGroup) view).getChildAt(0)).removeAllViews();
                    } catch (UnsupportedOperationException e2) {
                    } catch (Exception e2) {
                    }
                }
            }
        }
    }

    /**
     * Compares the fully qualified class name with every running service the ActivityManager
     * reports, stopping at the first match. On newer platform versions getRunningServices reports
     * only the app's own services.
     */
    protected boolean isServiceRunning(String serviceName) {
        boolean serviceRunning = false;
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : services) {
            if (serviceName.equals(service.service.getClassName())) {
                serviceRunning = true;
                break;
            }
        }
        return serviceRunning;
    }

    protected void startService(Context context, Class<?> serviceClass) {
        // Nothing happens for a null class or for a service the check above already finds running.
        // Otherwise the service is started through the application context.
        if (serviceClass != null && !isServiceRunning(serviceClass.getName())) {
            Intent intent = new Intent(context, serviceClass);
            getApplication().startService(intent);
        }
    }

    public void startZappar(ContentHeader cch) {
    }

    /**
     * Builds a WebView inside the given layout and loads a fixed external page into it with a
     * fixed mobile user agent at 100 percent initial scale.
     */
    public void loadHTMLPage2(String categoryId, ViewGroup layout, Context context) {
        WebView htmlWebview = new WebView(context);
        layout.addView(htmlWebview);

        htmlWebview.getSettings().setJavaScriptEnabled(true);
        // The call two lines below sets this same flag to true, and the later call wins.
        htmlWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        htmlWebview.getSettings().setUseWideViewPort(true);
        htmlWebview.getSettings().setLoadWithOverviewMode(true);
        htmlWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        htmlWebview.setInitialScale(100);
        String userAgentString = "Mozilla/5.0 (Linux; U; Android 4.4; en-gb; ManylandWebView) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
        htmlWebview.getSettings().setUserAgentString(userAgentString);

        htmlWebview.getSettings().setDomStorageEnabled(true);
        htmlWebview.getSettings().setPluginState(WebSettings.PluginState.ON);
        htmlWebview.loadUrl("http://thecoded.com/swipe/examples/carousel.html");
        htmlWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                return super.onConsoleMessage(cm);
            }
        });
    }


    String ITEM_KEY = "key";

    /**
     * Puts a new WebView in the layout and starts the loading indicator. It then attaches the
     * link-handling client and asks loadHTMLContent to fetch the category's item asynchronously.
     * The indicator is ended by onPageFinished, by onPause, or by a failed fetch.
     */
    public void loadHTMLPage(final String categoryId, final ViewGroup layout, Context context) {
        Log.i(TAG, "loadHTMLPage");
        ignoreSecondCall = false;
        WebView htmlWebview = new WebView(context);

        startLoading();

        layout.addView(htmlWebview);

        // The app agent is appended after a semicolon to the WebView's default agent, giving
        // "<default agent>;<App.userAgent>". Server requests from this view carry both agents.
        String userAgent = htmlWebview.getSettings().getUserAgentString();
        String correctAgentString = userAgent + ";" + App.userAgent;
        htmlWebview.getSettings().setUserAgentString(correctAgentString);

        htmlWebview.getSettings().setJavaScriptEnabled(true);
        // Overridden by the second call below, so scripts can open windows in the end.
        htmlWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        htmlWebview.getSettings().setLoadWithOverviewMode(true);
        htmlWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        htmlWebview.getSettings().setDomStorageEnabled(true);
        htmlWebview.getSettings().setPluginState(WebSettings.PluginState.ON);
        htmlWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Console messages from the page are logged with their level, which gives the only
                // view of script errors in this WebView.
                Log.i("ChromeClient", "CONSOLE_ERROR =" + cm.message() + ", " + cm.messageLevel());

                return super.onConsoleMessage(cm);
            }
        });
        htmlWebview.setWebViewClient(getHTMLPageClient(categoryId));
        loadHTMLContent(categoryId, htmlWebview);
    }

    /**
     * Handles the links of a category's HTML page: .pdf, the DFMP actions, redirects and YouTube.
     */
    WebViewClient getHTMLPageClient(final String categoryId) {
        return new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes the loading indicator that loadHTMLPage opened, once the content has
                // loaded.
                finishLoading();
            }


            @Override
            @TargetApi(Build.VERSION_CODES.FROYO)
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load, so a page with a certificate problem is not
                // shown.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean doAction = false;
                Log.i(TAG, "shouldOverrideUrlLoading = " + url);
                if (url.toLowerCase().contains(".pdf")) {
                    String newUrl = url.replaceAll("file:///data/data/" + getPackageName() + "/files/http/",
                            "http://");
                    Log.i(TAG, "DOWNLOAD " + newUrl);
                    view.loadUrl("https://docs.google.com/gview?embedded=true&url=" + newUrl);
                    doAction = true;
                } else {
                    // The helper gets the first chance at every non-PDF link. The redirect and
                    // video cases below run only when it reports the link unhandled.
                    doAction = getBaseAppActivityHelper().doAction(null, categoryId, url);
                    if (!doAction) {
                        if (url.toLowerCase().contains("//redirect/")) {
                            String newUrl = url.substring(url.toLowerCase().lastIndexOf("//redirect/") + 11);
                            Map<String, String> extraHeaders = new HashMap<String, String>();
                            // The reload carries the device language code, such as "en", and the
                            // app's own user-agent header, which a plain loadUrl would not send.
                            extraHeaders.put("Accept-Language", Locale.getDefault().getLanguage());
                            extraHeaders.put("x-bally-useragent", App.userAgent);
                            view.loadUrl(newUrl, extraHeaders);
                            doAction = true;
                        } else if (url.toLowerCase().contains("//inbrowserurlredirect/")) {
                            // 23 is the length of "//inbrowserurlredirect/". The target loads in
                            // this same WebView with the same headers as the redirect case.
                            String newUrl = url.substring(url.toLowerCase().lastIndexOf("//inbrowserurlredirect/") + 23);
                            Map<String, String> extraHeaders = new HashMap<String, String>();
                            extraHeaders.put("Accept-Language", Locale.getDefault().getLanguage());
                            extraHeaders.put("x-bally-useragent", App.userAgent);
                            view.loadUrl(newUrl, extraHeaders);
                            doAction = true;
                        } else {
                            Uri uri = Uri.parse(url);
                            // vnd.youtube links go to an external app through ACTION_VIEW. Every
                            // other URL returns false, so the WebView loads it itself.
                            if (url.contains("vnd.youtube")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                                doAction = true;
                            }


                        }
                    }
                }
                return doAction;
            }
        };
    }

    /**
     * Fetches the category's content item asynchronously and loads its processed HTML. The WebView
     * is touched only inside runOnUiThread. If the request call itself throws, the error is
     * printed and the loading indicator is closed.
     */
    private void loadHTMLContent(final String categoryId, final WebView htmlWebview) {
        try {
            BaseAppHelper.getResourceManager().getContentItem(getSessionId(false), categoryId,
                    new XmlResourceLoadedCallback<ContentItem>() {
                        @Override
                        public void xmlResourceLoaded(final ContentItem contentItem) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String detail = contentItem.getContentDetail();

                                    // Removes the page's viewport meta tag, from its start through
                                    // the first "/>" after it. Only a tag found past index 0 is
                                    // removed, so one at the very start stays.
                                    int mvInd = detail.indexOf("<meta name=\"viewport\"");
                                    if (mvInd > 0) {
                                        int endInd = detail.indexOf("/>", mvInd);
                                        detail = detail.substring(0, mvInd) + detail.substring(endInd + 2);
                                    }
                                    //handle embedded videos if Android OS version less than 8
                                    if (Utils.getAndroidVersion() < Build.VERSION_CODES.FROYO) {
                                        detail = handleVideoTags(SherlockBaseAppActivity.this, detail);
                                    }

                                    // Scrollbar fading is turned on through reflection only on
                                    // versions above ECLAIR, and any failure of the lookup or the
                                    // call is ignored.
                                    if (Utils.getAndroidVersion() > Build.VERSION_CODES.ECLAIR) {
                                        try {
                                            Method setScrollbarFadingEnabledMethod = WebView.class.getMethod("setScrollbarFadingEnabled", boolean.class);
                                            setScrollbarFadingEnabledMethod.invoke(htmlWebview, true);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                    if (htmlWebview != null) {
                                        detail = detail.replaceAll("\\'www.", "\\'http://www.");
                                        detail = detail.replaceAll("&lt;", "<").replaceAll("&gt;", ">")
                                                .replaceAll("&quot;", "\"");
                                        try {
                                            detail = detail.replaceAll("http://",
                                                    "file:///data/data/" + getPackageName() + "/files/http/");
                                            detail = detail.replaceAll("dfmp://Redirect/file:///data/data/" + getPackageName() + "/files/http/",
                                                    "dfmp://Redirect/http://");
                                        } catch (Exception ex) {
                                        }
                                        // On API levels 16 through 18 the content loads with a
                                        // fixed http base URL. On every other level the base URL
                                        // is null.
                                        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                            htmlWebview.loadDataWithBaseURL(null, detail, "text/html", "UTF-8", null);
                                        } else {
                                            htmlWebview.loadDataWithBaseURL("http://app-content.example/", detail, "text/html", "UTF-8", null);
                                        }
                                    }

                                }
                            });
                        }
                    });
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            finishLoading();
        }

    }

    /**
     * Compares the configured latest version with the installed versionCode. For example, 42
     * against 40 shows the dialog. App.isNewVersionChecked is set only when Update Now is tapped,
     * so until then later checks in the same process show the dialog again.
     */
    protected void checkForNewVersion() {
        try {

            final ApplicationConfiguration ac = getApplicationConfiguration();
            int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

            if (ac != null && ac.getLatestAppVersion() > version &&
                    !App.isNewVersionChecked) {
                Utils.disableThreadPolicy();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SherlockBaseAppActivity.this);
                        // The dialog cannot be cancelled and has no other button, so it closes
                        // only through Update Now, which opens the configured download URL in a
                        // viewer.
                        builder
                                .setMessage(R.string.new_version_available)
                                .setCancelable(false)
                                .setPositiveButton("Update Now",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int id) {
                                                App.isNewVersionChecked = true;
                                                String downloadURL = ac.getAppDownloadURL();
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse(downloadURL));
                                                startActivity(intent);
                                            }
                                        }
                                );
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces each object block that has a movie param with a link to
     * dfmp<postfix>://EmbeddedVideo/<movie>. The link wraps a table that uses the preview image as
     * its background, takes the object's width and height, and holds the poster image. The loop
     * ends when no "<object" remains, or at the first object without a movie param, which is left
     * as it is along with any that follow.
     */
    public static String handleVideoTags(Context context, String content) {
        String dfmpProtocolName = "dfmp" + context.getString(R.string.dfmp_postfix) + "://";
        dfmpProtocolName += "EmbeddedVideo/";
        while (content.contains("<object")) {
            int objInd = content.indexOf("<object");
            // The replacement runs from the object's start through its closing tag. Params and
            // attributes are searched from objInd onward without stopping at objEnd, so a value
            // can come from a later object.
            int objEnd = content.indexOf("</object>", objInd) + "</object>".length();
            String movie = getParamValue(content, "movie", objInd);
            if (movie == null) {
                break;
            }
            String preview = getParamValue(content, "preview", objInd);
            if (preview == null) {
                preview = "file:///android_asset/default_video_poster.png";
            }

            StringBuilder sb = new StringBuilder(content.substring(0, objInd));
            if (preview == null) {
                sb.append("<a href=\"").append(dfmpProtocolName).append(movie).
                        append("\"><img src=\"file:///android_asset/default_video_poster.png\" /></a>");
            } else {
                sb.append("<a href=\"").append(dfmpProtocolName).append(movie);
                sb.append("\"><table background=\"").append(preview);
                String width = getAttribute(content, "width", objInd);
                String height = getAttribute(content, "height", objInd);
                sb.append("\" width=").append(width).append(" height=").append(height).
                        append("><tr><td align=\"center\" valign=\"center\"><img src=\"file:///android_asset/default_video_poster.png\" /></td></tr></table></a>");
            }
            sb.append(content.substring(objEnd));
            content = sb.toString();
        }
        return content;
    }

    /**
     * Finds the exact text <param name="X" value=" at or after indexToStart and returns everything
     * up to the next quote-and-bracket. For example, <param name="movie" value="clip.mp4"> gives
     * "clip.mp4". A different spacing or quote style is not found and gives null.
     */
    private static String getParamValue(String content, String paramName, int indexToStart) {
        int embSrc = content.indexOf("<param name=\"" + paramName + "\" value=\"", indexToStart);
        String res;
        if (embSrc < 0) {
            res = null;
        } else {
            embSrc += ("<param name=\"" + paramName + "\" value=\"").length();
            int embSrcEnd = content.indexOf("\">", embSrc);
            res = content.substring(embSrc, embSrcEnd);
        }
        return res;
    }

    /**
     * Returns the quoted value of the first attribName=" at or after indexToStart, or null when
     * there is none. The match is plain text, so "width" also matches inside a longer name that
     * ends in width.
     */
    private static String getAttribute(String content, String attribName, int indexToStart) {
        int embSrc = content.indexOf(attribName + "=\"", indexToStart);
        String res;
        if (embSrc < 0) {
            res = null;
        } else {
            embSrc += (attribName + "=\"").length();
            int embSrcEnd = content.indexOf("\"", embSrc);
            res = content.substring(embSrc, embSrcEnd);
        }
        return res;
    }

    /**
     * Opens Play4Fun games.
     */
    public void openPlay4Fun() {
        // The class is resolved by name, and the game opens only on ICE_CREAM_SANDWICH or later
        // with that class present. Otherwise a non-cancellable alert explains it is unsupported,
        // and only its Close button dismisses it.
        Class<?> unityNativeActivityClass = Utils.stringToClass(
                "com.scientificgames.sgp4f.UnityPlayerNativeActivity");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && unityNativeActivityClass != null) {
            Intent intent = new Intent(this, unityNativeActivityClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder
                    .setMessage(getResources().getString(R.string.p4f_not_supported))
                    .setCancelable(false)
                    .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private void hidePopup() {
        // Expects the current content view to contain R.id.wifiPopup, and the cast requires it to
        // be a RelativeLayout.
        RelativeLayout popup = (RelativeLayout) findViewById(R.id.wifiPopup);
        popup.setVisibility(RelativeLayout.GONE);
    }

    private void switchContent(String cid) {
    }

    /**
     * Builds a popup dialog for one content item straight away but shows it only after the item
     * loads. A second call for a cid that is already in currentPopups does nothing.
     */
    public void showPopup(final String cid) {
        if (!currentPopups.containsKey(cid)) {
            currentPopups.put(cid, "");

            final Dialog dialog = new Dialog(this);


            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_view);
            final WebView webView = (WebView) dialog.findViewById(R.id.popupWebview);
            final LinearLayout popupContainer = (LinearLayout) dialog.findViewById(R.id.popupContainer);
            final ImageView ivClose = (ImageView) dialog.findViewById(R.id.ivClose);
            // The close icon and the dismiss listener both remove the cid, so a popup dismissed by
            // back or outside touch can be shown again too.
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentPopups.remove(cid);
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    currentPopups.remove(cid);
                }
            });
            webView.getSettings().setJavaScriptEnabled(true);
            webView.clearCache(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean doAction = false;
                    // A //bookmark link saves the item stored in this WebView's tag. A //dismiss
                    // link reuses the close icon's click, which removes the cid and dismisses the
                    // dialog.
                    if (url.toLowerCase().contains("//bookmark")) {
                        contentItem = (ContentItem) view.getTag();
                        saveBookmark();
                        doAction = true;
                    } else if (url.toLowerCase().contains("//dismiss")) {
                        ivClose.performClick();
                        doAction = true;
                    } else {
                        // As on category pages, the helper handles the link first, with the
                        // popup's cid as the category. Redirects and vnd.youtube links follow the
                        // same rules as in getHTMLPageClient.
                        doAction = getBaseAppActivityHelper().doAction(null, cid, url);
                        if (!doAction) {
                            if (url.toLowerCase().contains("//redirect/")) {
                                String newUrl = url.substring(url.toLowerCase().lastIndexOf("//redirect/") + 11);
                                Map<String, String> extraHeaders = new HashMap<String, String>();
                                extraHeaders.put("Accept-Language", Locale.getDefault().getLanguage());
                                extraHeaders.put("x-bally-useragent", App.userAgent);
                                view.loadUrl(newUrl, extraHeaders);
                                doAction = true;
                            } else if (url.toLowerCase().contains("//inbrowserurlredirect/")) {
                                String newUrl = url.substring(url.toLowerCase().lastIndexOf("//inbrowserurlredirect/") + 23);
                                Map<String, String> extraHeaders = new HashMap<String, String>();
                                extraHeaders.put("Accept-Language", Locale.getDefault().getLanguage());
                                extraHeaders.put("x-bally-useragent", App.userAgent);
                                view.loadUrl(newUrl, extraHeaders);
                                doAction = true;
                            } else {
                                Uri uri = Uri.parse(url);
                                if (url.contains("vnd.youtube")) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                    doAction = true;
                                } else {
                                    String lastSegment = uri.getLastPathSegment();
                                    if (lastSegment != null) {
                                        for (String urlPostfix : IGNORED_URLS) {
                                            if (lastSegment.endsWith(urlPostfix)) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                startActivity(intent);
                                                return true;
                                            }
                                        }
                                        for (String urlPostfix : DOCUMENT_URLS) {
                                            if (lastSegment.endsWith(urlPostfix)) {
                                                openDocument(url, false);
                                                return true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return doAction;
                }
            });
            try {
                BaseAppHelper.getResourceManager().
                        getContentItem(getSessionId(false), cid, new XmlResourceLoadedCallback<ContentItem>() {
                            @Override
                            public void xmlResourceLoaded(final ContentItem contentItem) {
                                // Each popup keeps its own item on its page.
                                webView.setTag(contentItem);
                                if (contentItem != null) {
                                    Utils.disableThreadPolicy();

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String content = contentItem.getContentDetail();
                                            ContentHeader ch = contentItem.getContentHeader();

                                            // Medium popups span the screen width and two thirds
                                            // of its height; for example, a 1920 px tall screen
                                            // gives 1280 px. Small popups get one third of the
                                            // height plus 50 dp converted to pixels. Any other
                                            // size leaves the dialog's default layout.
                                            if ("Medium".equals(ch.getPopupViewSize())) {
                                                dialog.getWindow().setLayout(Utils.getScreenWidth(SherlockBaseAppActivity.this),
                                                        Utils.getScreenHeight(SherlockBaseAppActivity.this) * 2 / 3);
                                            } else if ("Small".equals(ch.getPopupViewSize())) {
                                                dialog.getWindow().setLayout(Utils.getScreenWidth(SherlockBaseAppActivity.this),
                                                        Utils.getScreenHeight(SherlockBaseAppActivity.this) / 3 +
                                                                Utils.fromDipToPixels(SherlockBaseAppActivity.this, 50));
                                            }
                                            // HTML items go through the same viewport, www and
                                            // entity cleanup as category pages, without the
                                            // local-file rewrite. Any other data type is treated
                                            // as a URL and loaded directly.
                                            if ("HTML".equals(ch.getContentDataType())) {
                                                int mvInd = content.indexOf("<meta name=\"viewport\"");
                                                if (mvInd > 0) {
                                                    int endInd = content.indexOf("/>", mvInd);
                                                    content = content.substring(0, mvInd) + content.substring(endInd + 2);
                                                }
                                                if (Utils.getAndroidVersion() > Build.VERSION_CODES.ECLAIR) {
                                                    try {
                                                        Method setScrollbarFadingEnabledMethod = WebView.class.getMethod("setScrollbarFadingEnabled", boolean.class);
                                                        setScrollbarFadingEnabledMethod.invoke(webView, true);
                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                                if (webView != null) {
                                                    content = content.replaceAll("\\'www.", "\\'http://www.");
                                                    content = content.replaceAll("&lt;", "<").replaceAll("&gt;", ">")
                                                            .replaceAll("&quot;", "\"");
                                                    webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                                                    webView.setMapTrackballToArrowKeys(false);
                                                    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                                        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
                                                    } else {
                                                        webView.loadDataWithBaseURL("http://app-content.example/", content, "text/html", "UTF-8", null);
                                                    }
                                                    // Zoom is enabled or disabled for each item from its
                                                    // header's zoom flag.
                                                    if (contentItem.getContentHeader().isForZoom()) {
                                                        webView.getSettings().setSupportZoom(true);
                                                        webView.getSettings().setBuiltInZoomControls(true);
                                                    } else {
                                                        webView.getSettings().setSupportZoom(false);
                                                    }
                                                }

                                            } else {
                                                webView.loadUrl(content);
                                            }
                                            if ("Round".equals(ch.getPopupViewCornerStyle())) {
                                                popupContainer.setBackground(getResources().
                                                        getDrawable(R.drawable.rounded_corners));
                                            } else {
                                                popupContainer.setBackground(getResources().
                                                        getDrawable(R.drawable.square_corners));
                                            }
                                            if (ch.isPopupViewShowCloseButton()) {
                                                ivClose.setVisibility(View.VISIBLE);
                                            } else {
                                                ivClose.setVisibility(View.GONE);
                                            }
                                            // A fully transparent window background means that
                                            // only popupContainer's rounded or square drawable
                                            // gives the popup its shape.
                                            ColorDrawable cd = new ColorDrawable(Color.GRAY);
                                            cd.setAlpha(0);
                                            dialog.getWindow().
                                                    setBackgroundDrawable(cd);
                                            // The header's transparency is used as View alpha,
                                            // where 0 is invisible and 1 is opaque, and it applies
                                            // to the WebView only.
                                            float transparency = ch.getPopupViewTransparency();
                                            webView.setAlpha(transparency);
                                            // The animation name picks a window animation style;
                                            // any other value keeps the default. It is set before
                                            // show so that the opening uses it.
                                            if ("FadeInAndOut".equals(ch.getPopupViewAnimation())) {
                                                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogFadeAnimation;
                                            } else if ("SlideInFromLeft".equals(ch.getPopupViewAnimation())) {
                                                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationFromLeft;
                                            } else if ("SlideInFromRight".equals(ch.getPopupViewAnimation())) {
                                                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationFromRight;
                                            } else if ("SlideInFromTop".equals(ch.getPopupViewAnimation())) {
                                                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationFromTop;
                                            } else if ("SlideInFromBottom".equals(ch.getPopupViewAnimation())) {
                                                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationFromBottom;
                                            }
                                            dialog.show();
                                        }
                                    });
                                }
                            }
                        });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Schedules one single-shot task for each app-start popup.
     */
    protected void showAppStartPopups(ApplicationConfiguration appConfig) {

        ArrayList<PopupConfiguration> appStartPopups = appConfig.getAppStartPopups();


        for (int i = 0; i < appStartPopups.size(); i++) {
            final PopupConfiguration popup = appStartPopups.get(i);
            final String cid = popup.getCid();
            int timeIntervalBeforeDisplay = popup.getTime_before_display();
            TimerTask scheduledTask = new TimerTask() {

                @Override
                public void run() {
                    Message msg = new Message();
                    msg.obj = cid;
                    // The check and the "Viewed" write happen on the timer thread before the
                    // message is sent. Each cid is therefore queued at most once for as long as
                    // the stored value stays, even if the popup later fails to show.
                    String popupValue = prefs.getString(cid, "");
                    if (popupValue.equals("")) {
                        prefs.edit().putString(cid, "Viewed").commit();
                        mHandler.sendMessage(msg);
                    }
                }
            };
            // The configured delay is in seconds; for example, 5 becomes 5000 ms.
            timer.schedule(scheduledTask, timeIntervalBeforeDisplay * 1000);

        }

    }

    /**
     * Schedules a repeating task for each configured popup, with no stored viewed check. While a
     * popup is still open, showPopup's cid check skips the repeats.
     */
    protected void showScheduledPopups(ApplicationConfiguration appConfig) {

        ArrayList<PopupConfiguration> scheduledPopups = appConfig.getScheduledPopups();

        for (int i = 0; i < scheduledPopups.size(); i++) {
            final PopupConfiguration popup = scheduledPopups.get(i);
            final String cid = popup.getCid();
            final int timeIntervalBeforeDisplay = popup.getTime_before_display();
            int timeInterval = popup.getTime_interval();
            TimerTask scheduledTask = new TimerTask() {

                @Override
                public void run() {
                    Message msg = new Message();
                    msg.obj = cid;
                    mHandler.sendMessage(msg);
                }
            };
            // The first showing follows the delay in seconds, and later ones follow the interval
            // in minutes. For example, a delay of 10 and an interval of 30 give 10000 ms, then
            // every 1800000 ms. An interval of 0 makes Timer.schedule throw
            // IllegalArgumentException.
            timer.schedule(scheduledTask, timeIntervalBeforeDisplay * 1000, timeInterval * 60 * 1000);
        }

    }

    /**
     * Set by showEntry to the cid of the last entry it opened.
     */
    String previousCid = "";

    /**
     * Reads the item set from the popup's tag. It adds a bookmark with the header's cid, title and
     * summary only when that cid is not already bookmarked, and it shows a toast in both cases.
     */
    private void saveBookmark() {
        ContentHeader contentItemHeader = contentItem.getContentHeader();
        boolean isBookmarkAdded = BookmarkManager.getInstance(this).isBookmarked(contentItemHeader.getCid());
        if (!isBookmarkAdded) {
            Bookmark bookmark = new Bookmark();
            bookmark.setId(contentItemHeader.getCid());
            bookmark.setTitle(contentItemHeader.getTitle());
            bookmark.setSummary(contentItemHeader.getSummary());
            BookmarkManager.getInstance(this).saveBookmark(bookmark);
            Toast.makeText(this, R.string.bookmarkAdded, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "This page is already bookmarked.", Toast.LENGTH_LONG).show();
        }
    }

    void openDocument(String url, final boolean finishThisActivity) {
        final DownloadManager dm = DownloadManager.getInstance(this);
        DownloadedFile df = dm.getDownloadedFile(url);
        // A cached copy is reused unless the manager reports a newer version. In that case the
        // copy is removed and downloaded again.
        if ((df != null) && (dm.isUpdatedVersionExists(df))) {
            dm.removeFile(df);
            df = null;
        }
        if (df != null) {
            Utils.viewDownloadedFile(this, df);
            if (finishThisActivity) {
                finish();
            }
        } else {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The listener removes itself once its download finishes. The progress dialog is
            // dismissed and the file viewed on the UI thread, and the activity closes afterwards
            // if the caller asked for it.
            dm.addDownloadListener(new DownloadManager.DownloadListener() {
                @Override
                public void onDownloadStarted(String url) {
                }

                @Override
                public void onDownloadFinished(final DownloadedFile df) {
                    Utils.disableThreadPolicy();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            Utils.viewDownloadedFile(SherlockBaseAppActivity.this, df);
                            if (finishThisActivity) {
                                finish();
                            }
                        }
                    });
                    dm.removeDownloadListener(this);
                }

                @Override
                public void onDownloadProgress(DownloadedFile df, long contentLength, long totalDownloaded) {
                    // The progress is set before the maximum, and both long values are cast to
                    // int, so the bar is only correct for sizes that fit in an int.
                    progressDialog.setProgress((int) totalDownloaded);
                    progressDialog.setMax((int) contentLength);
                }
            });
            dm.downloadAndSave(url);
        }
    }
}
