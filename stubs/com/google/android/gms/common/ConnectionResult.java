/*
 * Stand-in for Google Play services' ConnectionResult (the legacy location API is served by no
 * registry): only the members this app uses.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
