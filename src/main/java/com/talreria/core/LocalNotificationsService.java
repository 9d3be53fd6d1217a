/*
 * Runs as a started Android service that watches the device's location. It raises local
 * notifications, or pings callback URLs, when the device enters or leaves circular regions
 * described by content headers. On creation it fetches the application configuration, which
 * schedules a daily timer that reloads the header list for the configured category. It also
 * connects a Play services location client whose connection callback requests low-power updates.
 * Each location fix runs every header of the first category through an enter, exit or delayed-exit
 * check. Per-header state lives in shared preferences keyed by CID, and the interval timer map
 * keeps at most one delayed check per CID.
 */
package com.talreria.core;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.model.CategoryContentList;
import com.talreria.core.model.ContentHeader;
import com.talreria.core.resources.XmlResourceLoadedCallback;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as its own location listener and as both connection callbacks, so the client created in
 * onCreate reports back to this instance.
 */
public class LocalNotificationsService extends Service implements LocationListener, 
	GooglePlayServicesClient.ConnectionCallbacks,
	GooglePlayServicesClient.OnConnectionFailedListener {
	
	private static String TAG = "LocalNotificationsService";
	
	/**
	 * Event names passed to sendNotification; only ENTER_EVENT sets the CID flag to true, and any
	 * other value, including the empty string used by delayed mode, clears it.
	 */
	private static String ENTER_EVENT = "Enter";
	private static String EXIT_EVENT = "Exit";
		
	private LocationClient mLocationClient;
	private LocationRequest mLocationRequest;
	
	//callback substitution params - begin
	private static String PARAM_INSTANCE_ID = "[InstanceID]";
	/**
	 * Placeholders are replaced literally and case-sensitively in a callback URL, so [RegionID]
	 * and [regionId], or [RegionDescription] and [regionDesc], are distinct tokens that receive
	 * the same value.
	 */
	private static String PARAM_OS_TYPE = "[OSType]";
	private static String PARAM_DEVICE_TYPE = "[deviceType]";
	private static String PARAM_EVENT_TYPE = "[EventType]";
	private static String PARAM_EVENTS = "[events]";
	private static String PARAM_REGION_DESCRIPTION = "[RegionDescription]";
	private static String PARAM_REGION_DESC = "[regionDesc]";
	private static String PARAM_LATITUDE = "[latitude]";
	private static String PARAM_LONGITUDE = "[longitude]";
	private static String PARAM_RADIUS = "[radius]";
	private static String PARAM_TIMESTAMP = "[TimeStamp]";
	private static String PARAM_REGION_ID = "[RegionID]";
	private static String PARAM_REGION_ID2 = "[regionId]";
	private static String PARAM_PING_DATE = "[Date]";
	private static String PARAM_DEVICE_LOCATION = "[DeviceLocation]";
	

	private static String OS_TYPE_ANDROID = "Android";
	//callback substitution params - end

	private BaseAppHelper mBaseAppHelper;
	/**
	 * Daily reload timers started by scheduleNotificationGroup; they are cancelled and cleared
	 * whenever a configuration is applied again, and cancelled in onDestroy.
	 */
	private HashSet<Timer> mListeners = new HashSet<Timer>();
	/**
	 * The interval timer that waits to notify for each header (by CID); one at a time.
	 */
	private ConcurrentHashMap<String, Timer> mIntervalTimers = new ConcurrentHashMap<String, Timer>();
	/**
	 * The device's latest location, which the interval timers measure from.
	 */
	private volatile Location mLocation;
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private CategoryContentList mCategoryContentList;

	
	/**
	 * Holds per-CID booleans: the key <cid> is true while the device counts as inside the region,
	 * and <cid>_Notify marks that the notification was already shown and stored.
	 */
	SharedPreferences mPrefs;
	SharedPreferences.Editor mEditor;

    boolean mUpdatesRequested = false;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
	
	public void onCreate() {
		super.onCreate();
		Utils.disableThreadPolicy();
		// The request is configured below to ask for a fix every 5 seconds at low power, accepting
		// fixes as often as once a second; each fix reaches onLocationChanged.
		mLocationRequest = LocationRequest.create();
		mBaseAppHelper = BaseAppHelper.getInstance(this);
		// The configuration can arrive as the return value and through the callback; if both
		// happen, startNotificationListeners cancels the earlier timers first, so the second call
		// replaces the schedule rather than doubling it.
		ApplicationConfiguration ac = mBaseAppHelper.getApplicationConfiguration(true, new BaseAppHelper.ApplicationConfigurationCallbackHandler(){
			@Override
			public void onResult(ApplicationConfiguration applicationConfiguration) {
				startNotificationListeners(applicationConfiguration);
			}
		});
		if(ac != null){
			startNotificationListeners(ac);
		}
	    
		//set location request object
        /*
         * Set the update interval
         */
        mLocationRequest.setInterval(5000L);

        // Use low power accuracy
        mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);

        // Set the interval ceiling to one second
        mLocationRequest.setFastestInterval(1000L);

        mUpdatesRequested = false;
        
         
        // Open Shared Preferences
        mPrefs = getSharedPreferences("com.example.android.location.SHARED_PREFERENCES", Context.MODE_PRIVATE);

        // Get an editor
        mEditor = mPrefs.edit();

        /*
         * Create a new location client. Since this service
         * implements ConnectionCallbacks and
         * OnConnectionFailedListener, pass the service object
         * as the listener for both parameters
         */
        mLocationClient = new LocationClient(this, this, this);
        // Updates are requested only in onConnected, once this asynchronous connect finishes, so
        // no fixes are delivered before then.
        mLocationClient.connect();
	} 
	


		public void onConnectionFailed(ConnectionResult connectionResult) {

		
	}

	/*
	 * Called by Location Services when the request to connect the
	 * client finishes successfully. At this point, you can
	 * request the current location or start periodic updates
	 */
	public void onConnected(Bundle bundle) {
			startPeriodicUpdates();		
	}

	/*
	 * Called by Location Services if the connection to the
	 * location client drops because of an error.
	 */
	public void onDisconnected() {
	}

	@Override
	public void onLocationChanged(Location location) {
		// Any exception, for example a non-numeric radius string or an empty category list, aborts
		// the remaining headers for this fix only; the next fix starts the scan over.
		try {
			sendNotifications(location);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Verify that Google Play services is available before making a request.
	 *
	 * @return true if Google Play services is available, otherwise false
	 */
	private boolean servicesConnected() {

		// Check that Google Play services is available
		int resultCode =
				GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			// In debug mode, log the status
			Log.d("LocationSample", getString(R.string.play_services_available));

			// Continue
			return true;
		// Google Play services was not available for some reason
		} 
		return false;
	}

	/**
	 * In response to a request to start updates, send a request
	 * to Location Services
	 */
	private void startPeriodicUpdates() {

		// When Play services is unavailable, no updates are requested and only the reload timers
		// run.
		if (servicesConnected()) {
				mLocationClient.requestLocationUpdates(mLocationRequest, this);
		}
	}

	/**
	 * In response to a request to stop updates, send a request to
	 * Location Services
	 */
	private void stopPeriodicUpdates() {
		if (servicesConnected()) {
			mLocationClient.removeLocationUpdates(this);  
		}    
	}


	public void onDestroy(){
		super.onDestroy(); 
		stopPeriodicUpdates();
		for(Timer myTimer:mListeners){
			myTimer.cancel();
		}
		// Cancelled interval timers stay in the map; only their scheduling stops.
		for(Timer intervalTimer:mIntervalTimers.values()){
			intervalTimer.cancel();
		}
	}

	/**
	 * Synchronized because it is reachable from onCreate and from the configuration callback. An
	 * empty CID schedules no reload, so the header list stays as it was, null on a fresh service.
	 */
	public synchronized void startNotificationListeners(ApplicationConfiguration ac){
		for(Timer myTimer:mListeners){
			myTimer.cancel();
		}
		mListeners.clear();
		if(!ac.getLocalNotificationsCID().equals("")){
			scheduleNotificationGroup(ac.getLocalNotificationsCID());
		}
	}


	/**
	 * The first load runs after one second, then every 1000 * 60 * 60 * 24 = 86,400,000 ms. Each
	 * load replaces mCategoryContentList wholesale from the loader's callback; a tick without a
	 * session id loads nothing and keeps the previous list.
	 */
	private void scheduleNotificationGroup(final String key) {
		TimerTask updateCategoryTask = new TimerTask(){
			@Override
			public void run() {
				try{
					String sessionId = mBaseAppHelper.getSessionId(true);
					if(sessionId != null){
						BaseAppHelper.getResourceManager().loadCategoryContentList(null, sessionId, key, true, null, new XmlResourceLoadedCallback<CategoryContentList>(){
							@Override
							public void xmlResourceLoaded(CategoryContentList ccl) {
								mCategoryContentList = ccl;
							}});
					}
				}catch(Exception e){
					Log.e(TAG, "scheduleNotificationGroup", e);
				}
			}};
		Timer listener = new Timer();
		listener.schedule(updateCategoryTask, 1000, 1000 * 60 * 60 * 24);
		mListeners.add(listener);
	}
	
	
	
	/**
	 * Only the first category of the list is scanned. notificationLocation is a copy reused as a
	 * scratch point, so the device fix itself is never moved.
	 */
	private void sendNotifications(Location location) throws Exception{
		
		mLocation = location;
		final Location notificationLocation = new Location(location);
		 float secondaryDistance = 0;
		if(mCategoryContentList != null){
		for(int i = 0; i < mCategoryContentList.getCategoryContent().get(0).getHeaders().size(); i++){
			final int j = i;
			final ContentHeader ch = mCategoryContentList.getCategoryContent().get(0).getHeaders().get(i);
			Log.i(TAG, "LOCAL " + ch.getContentDataType());
			secondaryDistance = 0;
			// A secondary point counts only when both its latitude and its longitude differ from
			// the primary point; if just one coordinate differs, secondaryDistance stays 0.
			if(ch.getSecondaryLatitude() != ch.getLatitude() && ch.getSecondaryLongitude() != ch.getLongitude()){
				notificationLocation.setLatitude(ch.getSecondaryLatitude());
				notificationLocation.setLongitude(ch.getSecondaryLongitude());
				secondaryDistance = location.distanceTo(notificationLocation);
			}
			notificationLocation.setLatitude(ch.getLatitude());
			notificationLocation.setLongitude(ch.getLongitude());
			final float distance = location.distanceTo(notificationLocation);
			Log.i(TAG, "SECONDARY LAT=" + ch.getSecondaryLatitude());
			Log.i(TAG, "SECONDARY LONG=" + ch.getSecondaryLongitude());
			Log.i(TAG, "SECONDARY secondaryDistance=" + secondaryDistance);
			// Radii arrive as strings; a value that does not parse throws and ends this fix's
			// scan.
			final float zoomRadiusInMeters = Float.parseFloat(ch.getZoomRadius());
			final float secondaryZoomRadiusInMeters = Float.parseFloat(ch.getSecondaryZoomRadius());
			int intervalToSecondaryRadius = 0;
			// Equal radii switch off delayed mode: the interval stays 0 and the header falls
			// through to the enter and exit branches.
			if(secondaryZoomRadiusInMeters != zoomRadiusInMeters){
				intervalToSecondaryRadius = ch.getIntervalToSecondaryRadius();
			}
			// Converts minutes to milliseconds in int arithmetic: 5 minutes gives 5 * 1000 * 60 =
			// 300,000 ms. The product stays exact only up to 35,791 minutes.
			final int intervalToSecondaryRadiusMillis = (intervalToSecondaryRadius * 1000 * 60);
			Log.i(TAG, "SECONDARY intervalToSecondaryRadiusMillis=" + intervalToSecondaryRadiusMillis);
			// A device standing exactly on the secondary point also yields 0 and is treated as
			// having no secondary point.
			final boolean hasSecondaryPoint = secondaryDistance != 0;
			// Delayed mode: the device must first be inside the primary radius. A timer then
			// checks every second until the interval has passed. It also waits until the device's
			// latest distance exceeds the secondary radius. A header waits on one timer at a time.
			if(intervalToSecondaryRadiusMillis != 0){
				Log.i(TAG, "LOCAL ONE");
				// A timer is built for every header in delayed mode and cancelled below when it is
				// not started.
				final Timer intervalTimer = new Timer();
				// The interval is counted from the fix that started the timer, not from each tick.
				final long start = System.currentTimeMillis();
				TimerTask checkForIntervalTask = new TimerTask(){
				@Override
				public void run() {
					try{
						long now = System.currentTimeMillis();
						long timeDiff = now - start;
						// The distances are measured again on each tick.
						if (hasSecondaryPoint){
							// distanceFromDevice reads mLocation, so each tick tests the newest
							// fix even though an older fix started the timer. The CID flag must
							// still be false for the send to happen.
							if(distanceFromDevice(ch.getSecondaryLatitude(), ch.getSecondaryLongitude()) > secondaryZoomRadiusInMeters && timeDiff > intervalToSecondaryRadiusMillis && ch.getPushDate().getTime() <= System.currentTimeMillis() && !mPrefs.getBoolean(ch.getCid(), false)){
								// Sends with an empty event, which clears the CID flag. The timer
								// then cancels itself and frees the CID, so a later entry into the
								// primary radius can start a new timer.
								sendNotification(ch, j, "", mLocation);
								intervalTimer.purge();
								intervalTimer.cancel();
								mIntervalTimers.remove(ch.getCid());
							}
						}else if (distanceFromDevice(ch.getLatitude(), ch.getLongitude()) > secondaryZoomRadiusInMeters && timeDiff > intervalToSecondaryRadiusMillis && ch.getPushDate().getTime() <= System.currentTimeMillis() && !mPrefs.getBoolean(ch.getCid(), false)){
							sendNotification(ch, j, "", mLocation);
							intervalTimer.purge();
							intervalTimer.cancel();
							mIntervalTimers.remove(ch.getCid());
						}
					}catch(Exception e){
						Log.e(TAG, "scheduleNotificationGroup", e);
					}
				}};
				// Starts a timer only when the device is inside the primary radius, the push date
				// has passed, the flag is clear and no timer is running for this CID. Later fixes
				// inside the radius therefore do not restart the interval.
				if(distance <= zoomRadiusInMeters && ch.getPushDate().getTime() <= System.currentTimeMillis() && !mPrefs.getBoolean(ch.getCid(), false) && !mIntervalTimers.containsKey(ch.getCid())){
					intervalTimer.schedule(checkForIntervalTask, 1000, 1000);
					mIntervalTimers.put(ch.getCid(), intervalTimer);
				}else{
					intervalTimer.cancel();
				}
			}else if(distance <= zoomRadiusInMeters && ch.getPushDate().getTime() <= System.currentTimeMillis() && !mPrefs.getBoolean(ch.getCid(), false)){
					Log.i(TAG, "LOCAL TWO");
					sendNotification(ch,i, ENTER_EVENT, location);
			}else if(distance > zoomRadiusInMeters && ch.getPushDate().getTime() <= System.currentTimeMillis() && mPrefs.getBoolean(ch.getCid(), false)){
				Log.i(TAG, "LOCAL THREE");
				sendNotification(ch,i, EXIT_EVENT, location);
			}
		}
		}
	}
	
	/**
	 * @return the distance in meters from the device's latest location to the point
	 */
	private float distanceFromDevice(double latitude, double longitude) {
		// Location.distanceBetween writes the distance into results[0]; one slot is enough because
		// no bearings are requested.
		float[] results = new float[1];
		Location.distanceBetween(mLocation.getLatitude(), mLocation.getLongitude(), latitude, longitude, results);
		return results[0];
	}

	/**
	 * Synchronized so the location thread and interval timer threads do not interleave flag writes
	 * and notification posting. The CID flag is written before the ping and before any early
	 * return, so a ping-only header still records its enter or exit.
	 */
	@SuppressLint("SimpleDateFormat") private synchronized void sendNotification(ContentHeader ch, int i, String event, Location deviceLocation) {
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
			sdf.setTimeZone(TimeZone.getDefault());
			
			if(event.equals(ENTER_EVENT)){
				mPrefs.edit().putBoolean(ch.getCid(), true).commit();
			}else{
				mPrefs.edit().putBoolean(ch.getCid(), false).commit();
			}
			String timestamp = sdf.format(new Date());
			// Only HTMLCallbackURL headers ping a URL; other content types go straight to the
			// notification.
			if(ch.getContentDataType().equals("HTMLCallbackURL")){
				try{
					String callbackURL = ch.getExternalReference();
					// Each placeholder is replaced wherever it occurs. The timestamp is
					// single-quoted and URL-encoded with the platform default encoding, while
					// coordinates and radius go in as plain text: latitude 10.5, longitude 20.25
					// and radius "50" give a region id of 10.5,20.25,50.
					callbackURL = callbackURL.replace(PARAM_OS_TYPE, OS_TYPE_ANDROID)
										.replace(PARAM_DEVICE_TYPE, OS_TYPE_ANDROID)
										.replace(PARAM_EVENT_TYPE, event)
										.replace(PARAM_REGION_DESC, ch.getLatitude() + "," + ch.getLongitude())
										.replace(PARAM_REGION_ID, ch.getLatitude() + "," + ch.getLongitude() + "," + ch.getZoomRadius())
										.replace(PARAM_REGION_ID2, ch.getLatitude() + "," + ch.getLongitude() + "," + ch.getZoomRadius())
										.replace(PARAM_PING_DATE, URLEncoder.encode("'" + timestamp + "'"))
										.replace(PARAM_DEVICE_LOCATION, deviceLocation.getLatitude() + "," + deviceLocation.getLongitude())
										.replace(PARAM_INSTANCE_ID, mBaseAppHelper.getInstanceId())
										.replace(PARAM_EVENTS, event) 
										.replace(PARAM_REGION_DESCRIPTION, ch.getLatitude() + "," + ch.getLongitude())//region description - could be address or other description
										.replace(PARAM_LATITUDE, "" + ch.getLatitude())
									.replace(PARAM_LONGITUDE, "" + ch.getLongitude())
									.replace(PARAM_RADIUS, ch.getZoomRadius())//zoom radius in meter
									.replace(PARAM_TIMESTAMP, URLEncoder.encode("'" + timestamp + "'"));
					//ping the callback URL
					BaseAppHelper.getResourceManager().pingCallbackUrl(callbackURL);
				}catch(Exception e){
					e.printStackTrace();
				}
				// Ping-only headers stop here, without a notification, even when the ping failed.
				if(!ch.isHasContent()){
					return;
				}
			}
	
			Log.i(TAG, "monitorPlayerRegion After");
		}catch(Exception e){
			e.printStackTrace();
		}

		Intent notificationIntent = null;
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2){
				notificationIntent = new Intent(this, EntryViewActivity.class);
			} else {
				notificationIntent = new Intent(this, EntryViewFragmentActivity.class);
			}
		}catch(Exception e){
			notificationIntent = new Intent(this, EntryViewActivity.class);
		}
		
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
		// setClass points the intent at RedirectActivity in every case, so the SDK check above
		// only decides the CLASS_NAME extra below.
		notificationIntent.setClass(getBaseContext(), RedirectActivity.class);
		try {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2){
			notificationIntent.putExtra(RedirectActivity.CLASS_NAME, RedirectActivity.ENTRY_VIEW_ACTIVITY);
		} else {
			notificationIntent.putExtra(RedirectActivity.CLASS_NAME, RedirectActivity.ENTRY_VIEW_FRAGMENT_ACTIVITY);
		}
		}catch(Exception e){
			notificationIntent.putExtra(RedirectActivity.CLASS_NAME, RedirectActivity.ENTRY_VIEW_ACTIVITY);
		}
		// A value from 0 to 99 serves as both the PendingIntent request code and the notification
		// id. Two headers drawing the same number share one notification slot, and
		// FLAG_UPDATE_CURRENT gives the pending intent the later extras.
		int randomNumber = (int) (Math.random() * 100);
	
		// The CID is the only entry data the opened activity receives.
		notificationIntent.putExtra("entryId", ch.getCid());
	
		notificationIntent.setAction(Intent.ACTION_MAIN);
	
	
		PendingIntent contentIntent = PendingIntent.getActivity(this, randomNumber, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	
		mNotification = new Notification(R.drawable.icon, ch.getSummary(), System.currentTimeMillis());
		mNotification.setLatestEventInfo(this, ch.getTitle(),ch.getSummary(),contentIntent);
		mNotification.icon = R.drawable.icon;
		// Combined, these flags keep the notification out of clear-all and ongoing, yet remove it
		// once it is tapped.
		mNotification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;
		ch.setViewed(true);
		
		//store notification;
		if(!mPrefs.getBoolean(ch.getCid() + "_Notify", false)){
			mPrefs.edit().putBoolean(ch.getCid() + "_Notify", true).commit();
			com.talreria.core.model.Notification mvlNotification = new com.talreria.core.model.Notification();
			mvlNotification.setId(ch.getCid());
			// Title and timestamp both hold the default toString text of the current date.
			mvlNotification.setTitle("" + new Date());
			mvlNotification.setTimestamp("" + new Date());
			mvlNotification.setSummary(ch.getSummary());
			mvlNotification.setRead(false);
			com.talreria.core.resources.NotificationManager.getInstance(this).saveNotification(mvlNotification);
			
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(randomNumber, mNotification);
		}
	
	}
	
	
	
}
