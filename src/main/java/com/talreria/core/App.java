package com.talreria.core;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

/**
 * The application: holds the state the screens share.
 */
public class App extends Application {

	public static Context mAppContext;
	/**
	 * A large screen gets the tablet screens (TabletFragmentTabsPager and its fragments).
	 */
	public static boolean isTablet;
	/**
	 * Added to the web views' user agent so the DFMP pages know the app.
	 */
	public static String userAgent;
	public static String manufacturer;
	public static final String AMAZON = "amazon";
	public static boolean isFragmentInitiated = false;
	public static boolean isNestList = false;
	public static boolean isNewVersionChecked = false;

	@Override
	public void onCreate() {
		super.onCreate();
		mAppContext = getApplicationContext();
		isTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
		userAgent = getString(R.string.app_name) + "/Android";
		manufacturer = Build.MANUFACTURER;
	}
}
