/*
 * Stand-in for Google Play services' legacy LocationClient, which no registry serves. It
 * connects at once and hands location updates on to the platform LocationManager: the network
 * provider for a low-power request, GPS otherwise.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;

public class LocationClient {

	private final LocationManager locationManager;
	private final GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks;
	private final HashMap<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
			GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The failure listener is dropped, so onConnectionFailed is never called.
		this.connectionCallbacks = connectionCallbacks;
	}

	public void connect() {
		// Calls onConnected at once, on the caller's thread, with a null hint; the real client
		// connects in the background and reports later.
		connectionCallbacks.onConnected(null);
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		android.location.LocationListener platformListener = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(android.location.Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		listeners.put(listener, platformListener);
		String provider = (request.priority == LocationRequest.PRIORITY_LOW_POWER) ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
		locationManager.requestLocationUpdates(provider, request.interval, 0, platformListener, Looper.getMainLooper());
	}

	public void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener platformListener = listeners.remove(listener);
		if (platformListener != null) {
			locationManager.removeUpdates(platformListener);
		}
	}
}
