/*
 * Stand-in for Google Maps (not served; it needs Google Play services on the device): only what
 * the app calls. It draws no map; it keeps what the app puts on it.
 */
package com.google.android.gms.maps.model;

public class CircleOptions {
	public LatLng center;
	public double radius;
	public int strokeColor;
	public float strokeWidth;
	public int fillColor;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}

	public CircleOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}
}
