/*
 * Stand-in for Google Maps (not served; it needs Google Play services on the device): only what
 * the app calls. It draws no map; it keeps what the app puts on it.
 */
package com.google.android.gms.maps.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
