/*
 * Stand-in for Google Maps (not served; it needs Google Play services on the device): only what
 * the app calls. It draws no map; it keeps what the app puts on it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdate {
	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
