/*
 * Stand-in for Google Play services' LocationRequest: the interval and priority that
 * LocationClient hands on to the platform.
 */
package com.google.android.gms.location;

public class LocationRequest {

	public static final int PRIORITY_LOW_POWER = 104;

	long interval;
	int priority;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}
}
