package com.alletra.shopbindaas;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder: every Geocoder the app makes answers with the addresses a test sets, or
 * fails when it says so. Tests start from reset().
 */
@Implements(Geocoder.class)
public class GeocoderShadow {

	static List<Address> addresses = new ArrayList<Address>();
	static boolean fails;

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		return answer(maxResults);
	}

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
		return answer(maxResults);
	}

	private static List<Address> answer(int maxResults) throws IOException {
		if (fails) {
			throw new IOException("Service not available");
		}
		return new ArrayList<Address>(addresses.subList(0, Math.min(maxResults, addresses.size())));
	}

	public static void reset() {
		addresses = new ArrayList<Address>();
		fails = false;
	}
}
