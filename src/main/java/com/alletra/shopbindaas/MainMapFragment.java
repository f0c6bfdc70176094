/*
 * Shows a Google map centred on the shopper's location, taken from intent extras or else from GPS,
 * marks it with a reverse-geocoded label and a ring, and saves the coordinates and city in default
 * shared preferences. A row of buttons then runs promotion searches through
 * GetPromosByTypeAsyncTask and opens FlipWebViewActivity with the reply. setupMap is what assigns
 * mPrefs, city and m_userLocation, so every search button checks m_userLocation first and offers
 * the location settings when it is null. When the user leaves through that dialog, onResume calls
 * restartParentActivity.
 */
package com.alletra.shopbindaas;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alletra.shopbindaas.util.GetPromosByTypeAsyncTask;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MainMapFragment extends AbstractFragment {

	static final LatLng Delhi = new LatLng(28.61, 77.23);
	static final LatLng Gurgaon = new LatLng(28.47, 77.03);
	private GoogleMap map;
	/**
	 * Set only by the dialog's Enable GPS button and read in onResume when the user returns from
	 * settings.
	 */
	boolean userEnabledGPS = false;
	/**
	 * Chosen in onCreateView; m_userLocation is assigned only after setupMap has drawn the map,
	 * which is why the buttons test that field instead.
	 */
	LatLng userLocation = null;
	LatLng m_userLocation;
	View rootView;
	String city;
	SharedPreferences mPrefs;
	LinearLayout mapOverlay;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// inflat view with fragment_map.xml
		rootView = inflater.inflate(R.layout.fragment_map, container, false);
		// get the google map within fragment_map.xml by its id
		map = ((SupportMapFragment) getChildFragmentManager().findFragmentById(
				R.id.map)).getMap();

		// get the user current location and add the marker on it.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Intent secondIntent = getActivity().getIntent();
				double shopper_other_loc_latitude = secondIntent.getDoubleExtra(
						"shopper_other_loc_latitude", 0);
				double shopper_other_loc_longitude = secondIntent
						.getDoubleExtra("shopper_other_loc_longitude", 0);

				// A latitude of exactly 0 is read as "no extra given": with no extras both
				// defaults are 0, so GPS is used. Longitude is not checked.
				int retval = Double.compare(shopper_other_loc_latitude, 0.0);
				if (retval == 0) {
					userLocation = getUserCurrentLocation();
				} else {
					userLocation = new LatLng(shopper_other_loc_latitude,
							shopper_other_loc_longitude);
				}

				// Null only when GPS cannot supply a location; setupMap is then skipped, leaving
				// m_userLocation and mPrefs unset, and the search buttons offer the settings again.
				if (userLocation != null) {
					setupMap(userLocation);
					
				} else {
					showUserLocationSettingsDialog();
				}
			}
		});

		Button showNearBy = (Button) rootView.findViewById(R.id.showNearByBtn);
		Button showBrandonly = (Button) rootView
				.findViewById(R.id.showOnlyBrandBtn);
		Button showSaleButton = (Button) rootView.findViewById(R.id.salesBtn);
		Button showCategories = (Button) rootView
				.findViewById(R.id.showCategoryBtn);
		mapOverlay = (LinearLayout) rootView.findViewById(R.id.map_overlay);

		// Listiners for all Category buttons
		View.OnClickListener categoryListner = new View.OnClickListener() {
			// The button's visible label is sent as the search tag, so renaming a label changes
			// the category requested.
			public void onClick(View v) {
				Button btn = (Button) v;
				String searchTag = btn.getText().toString();
				if (m_userLocation == null) {
					showUserLocationSettingsDialog();
					return;
				}
				Double lat = m_userLocation.latitude;
				Double longi = m_userLocation.longitude;
				String latitude = lat.toString();
				String longitude = longi.toString();
				// Falls back to an empty string when no radius has been saved.
				String userSearchRadius = mPrefs.getString(
						"userSearchRadius", "");
				getPromosByTypeURL(latitude, longitude, userSearchRadius,
						city, "getPromotionsByCategories", "noMore", searchTag);

			}
		};
		Button womanClothing = (Button) rootView
				.findViewById(R.id.womanClothing);
		womanClothing.setOnClickListener(categoryListner);
		Button mensClothing = (Button) rootView.findViewById(R.id.mensClothing);
		mensClothing.setOnClickListener(categoryListner);
		Button footwear = (Button) rootView.findViewById(R.id.footwear);
		footwear.setOnClickListener(categoryListner);
		Button accesories = (Button) rootView.findViewById(R.id.accesories);
		accesories.setOnClickListener(categoryListner);
		Button jewlellery = (Button) rootView.findViewById(R.id.jewelery);
		jewlellery.setOnClickListener(categoryListner);
		Button beauty = (Button) rootView.findViewById(R.id.beauty);
		beauty.setOnClickListener(categoryListner);
		Button homeAndFurnishing = (Button) rootView
				.findViewById(R.id.homeAndFurnish);
		homeAndFurnishing.setOnClickListener(categoryListner);
		Button mobileAndElectronics = (Button) rootView
				.findViewById(R.id.mobilesAndElectronics);
		mobileAndElectronics.setOnClickListener(categoryListner);
		Button others = (Button) rootView.findViewById(R.id.Other);
		others.setOnClickListener(categoryListner);

		showCategories.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggles the overlay that holds the category buttons.
				if (mapOverlay.isShown()) {
					mapOverlay.setVisibility(View.GONE);
				} else {
					mapOverlay.setVisibility(View.VISIBLE);
				}
			}
		});

		showSaleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (m_userLocation == null) {
					showUserLocationSettingsDialog();
					return;
				}
				Double lat = m_userLocation.latitude;
				Double longi = m_userLocation.longitude;
				String latitude = lat.toString();
				String longitude = longi.toString();
				String userSearchRadius = mPrefs.getString("userSearchRadius",
						"");
				// Uses the category endpoint with the fixed tag "Sale".
				getPromosByTypeURL(latitude, longitude, userSearchRadius, city,
						"getPromotionsByCategories", "noMore", "Sale");

			}
		});

		showNearBy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (m_userLocation == null) {
					showUserLocationSettingsDialog();
					return;
				}
				Double lat = m_userLocation.latitude;
				Double longi = m_userLocation.longitude;
				String latitude = lat.toString();
				String longitude = longi.toString();
				String userSearchRadius = mPrefs.getString("userSearchRadius",
						"");
				// Nearby searches send an empty tag and type "noMore", so no promoType extra is
				// added.
				getPromosByTypeURL(latitude, longitude, userSearchRadius, city,
						"getNearByPromotions", "noMore", "");

			}
		});

		showBrandonly.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (m_userLocation == null) {
					showUserLocationSettingsDialog();
					return;
				}
				Double lat = m_userLocation.latitude;
				Double longi = m_userLocation.longitude;
				String latitude = lat.toString();
				String longitude = longi.toString();
				String userSearchRadius = mPrefs.getString("userSearchRadius",
						"");
				// The only search that passes "seeMore", which adds the promoType extra to the
				// launched intent.
				getPromosByTypeURL(latitude, longitude, userSearchRadius, city,
						"getBrandPromotions", "seeMore", "");

			}
		});

		addFindByOtherFiltersButtonListner();
		final HorizontalScrollView horizontalScroll = (HorizontalScrollView) rootView
				.findViewById(R.id.horizontalScroll);
		// Scrolls the button strip from 0 to 1000 px and back to 0 over one second, after a
		// one-second delay.
		ObjectAnimator scrollHelloAnimation = ObjectAnimator.ofInt(
				horizontalScroll, "scrollX", 0, 1000, 0);

		scrollHelloAnimation.setStartDelay(1000);
		scrollHelloAnimation.setDuration(1000);
		scrollHelloAnimation.start();
		return rootView;

	}

	/**
	 * Shows a blocking progress dialog, runs the task and, on a non-empty reply, starts
	 * FlipWebViewActivity with the reply as urlString and the endpoint name as openFrom. An empty
	 * or null reply shows a toast instead. latitude, longitude and radius arrive as strings.
	 */
	private void getPromosByTypeURL(String latitude, String longitude,
			String userSearchRadius, String cityName, String requestUrl,
			String type, String searchTag) {

		// city is non-null here: callers pass the m_userLocation check only after setupMap, and
		// getCityName never returns null.
		Log.d("All Promo City", city);
		final ProgressDialog dialog = new ProgressDialog(getActivity(),
				ProgressDialog.THEME_HOLO_LIGHT);
		dialog.setMessage("loading please wait...");
		dialog.show();
		final String promoType = type;
		final String url = requestUrl;
		// Parameter order is fixed: latitude, longitude, radius, city, the literal "0", endpoint
		// name, tag.
		new GetPromosByTypeAsyncTask(
				new AsyncTaskCompleteListener<String>() {
					@Override
					public void onTaskComplete(String response) {
						// Dismissed before branching, so both the success and the empty-reply
						// paths close the dialog.
						dialog.dismiss();
						if (response != null && !response.isEmpty()) {

							Intent intent = new Intent(getActivity(),
									FlipWebViewActivity.class);
							intent.putExtra("urlString", response);
							if (promoType.equals("seeMore")) {
								intent.putExtra("promoType", "seeMore");
							}
							intent.putExtra("openFrom", url);
							Log.d("GET PRMO ASYNC TASK", "Response is : "
									+ response);

							startActivity(intent);
						} else {
							Toast.makeText(
									getActivity(),
									"Sorry, there are no promotions running for this location. Please choose some other location",
									Toast.LENGTH_LONG).show();
						}
					}
				}).execute(latitude, longitude, userSearchRadius, cityName, "0",
				requestUrl, searchTag);
	}

	/**
	 * This Method is responsible for adding location, marker to the google map
	 * and save the current user location in the shared Preferrences
	 * 
	 * @param uloc
	 */
	private void setupMap(LatLng uloc) {

		// The first assignment of mPrefs in this class; the search buttons read it and depend on
		// this having run.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		Geocoder gcd = new Geocoder(getActivity(), Locale.getDefault());
		String area = "";
		try {
			List<Address> address = gcd.getFromLocation(uloc.latitude,
					uloc.longitude, 1);
			if (address != null && address.size() > 0) {
				String featureName = address.get(0).getFeatureName();
				String locality = address.get(0).getSubLocality();

				// Label example: feature name "12" with sub-locality "Sector 5" gives "12,Sector
				// 5"; a null feature name gives just "Sector 5"; both null leaves "".
				area = featureName != null ? featureName : area;

				if (area == "" && locality != null) {
					area += locality;
				} else if (!area.equals("") && locality != null) {
					area += "," + locality;
				}

				Log.d("Location Info", "Area is " + area);
			} else {
				// A second, identical lookup after the first finds no address; this time it uses
				// the first address line, falling back to the locality when that line is empty.
				List<Address> address1 = gcd.getFromLocation(uloc.latitude,
						uloc.longitude, 1);
				if (address1 != null && address1.size() > 0) {
					area = address1.get(0).getAddressLine(0);
					if (area.equals("")) {
						area = address1.get(0).getLocality();
					}
					Log.d("Location info Retry ", "Area " + area);
				}
			}

		} catch (NumberFormatException ne) {

			ne.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		// Each call adds a new marker and ring; nothing clears earlier ones.
		Marker userLoc = map.addMarker(new MarkerOptions().position(uloc)
				.title("Your Location :" + area)
				.snippet("This is where you are right now"));

		userLoc.showInfoWindow();

		System.out.println("Your cordiates - " + uloc.latitude + ","
				+ uloc.longitude);
		// Zoom 16 and a 30-degree tilt; bearing 0 keeps north at the top.
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(uloc).zoom(16).bearing(0).tilt(30).build();

		map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

		// A 300 m ring; the fill is transparent, so only the grey outline shows.
		map.addCircle(new CircleOptions().center(uloc).radius(300)
				.strokeColor(Color.GRAY).strokeWidth(3).fillColor(Color.TRANSPARENT));

		// Assigned only after the map is drawn, so search buttons stay disabled by their null
		// check until here.
		m_userLocation = uloc;
		saveLocationInSharedPreferences(uloc);

	}

	private void showUserLocationSettingsDialog() {
		// Enable GPS opens the system location settings; Cancel only closes the dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog
				.setMessage("This App would be able to provide "
						+ "Promotion & Discounts nearby you without GPS. "
						+ "GPS is currently not enabled on your Phone. Would you like to turn it on ?");
		dialog.setPositiveButton("Enable GPS",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent myIntent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						// The flag is set after startActivity returns; onResume reads it when the
						// user comes back from settings.
						startActivity(myIntent);
						// get gps
						userEnabledGPS = true;
					}
				});
		dialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialog.show();
	}

	private void addFindByOtherFiltersButtonListner() {
		Button button = (Button) rootView.findViewById(R.id.findbyotherfilterBtn);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), FindFiltersActivity.class);
				startActivity(intent);
			}
		});
	}

	private void saveLocationInSharedPreferences(LatLng userLocation) {

		double latitude = userLocation.latitude;
		double longitude = userLocation.longitude;
		// A separate geocoder lookup from the one in setupMap; city is "" when nothing is found.
		city = getCityName(latitude, longitude);

		SharedPreferences.Editor editor = mPrefs.edit();
		// Coordinates are stored as strings via String.valueOf, so readers must parse them back to
		// numbers.
		editor.putString("latitude", String.valueOf(userLocation.latitude));
		editor.putString("longitude", String.valueOf(userLocation.longitude));
		editor.putString("user_city", city);
		editor.commit();
	}

	/**
	 * Returns "" when there is no result, no locality or on IOException.
	 */
	private String getCityName(double latitude, double longitude) {
		Geocoder gcd = new Geocoder(getActivity(), Locale.getDefault());
		String cityName = "";
		try {

			List<Address> address = gcd.getFromLocation(latitude, longitude, 1);
			if (address != null && address.size() > 0) {

				cityName = address.get(0).getLocality();
				Log.d("Location Info", "City Name is " + cityName);
			} else {
				// Repeats the identical query once when the first returns no address.
				List<Address> address1 = gcd.getFromLocation(latitude,
						longitude, 1);
				if (address1 != null && address1.size() > 0) {
					cityName = address1.get(0).getLocality();
					Log.d("Location info Retry ", "City Name is " + cityName);
				}
			}

		} catch (NumberFormatException ne) {

			ne.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		return cityName != null ? cityName : "";

	}

	@SuppressWarnings("unused")
	private void testDistance(LatLng location) {
		// Computes the straight-line distance in metres from a fixed coordinate to the given point
		// and prints it.
		Location targetLocation = new Location("");// provider name is
													// unecessary
		targetLocation.setLatitude(28.4187348);
		targetLocation.setLongitude(77.0635201);

		Location mylocation = new Location("");
		mylocation.setLatitude(location.latitude);
		mylocation.setLongitude(location.longitude);

		float distanceInMeters = targetLocation.distanceTo(mylocation);
		System.out.println("\n\n\n*******  distanceInMeters "
				+ distanceInMeters);
	}

	/**
	 * Returns null when GPSTracker reports it cannot get a location; otherwise builds a LatLng
	 * from its latitude and longitude.
	 */
	private LatLng getUserCurrentLocation() {

		// create class object
		GPSTracker gps = new GPSTracker(getActivity());

		LatLng lng = null;
		// check if GPS enabled
		if (gps.canGetLocation()) {

			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();

			// Create a LatLng object for the current location
			lng = new LatLng(latitude, longitude);

		}

		return lng;
	}

	@Override
	public void onResume() {

		super.onResume();
		// Only true after the Enable GPS button was tapped; this code never resets it to false.
		if (userEnabledGPS == true) {
			/** Restart the activity if GPS was enabled by user. */
			restartParentActivity();
		}

		// Runs setupMap again on each resume, refreshing the saved location and city and adding
		// another marker and ring.
		if (userLocation != null) {
			setupMap(userLocation);
		}

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyMap();
	}



	/**
	 * Removes the nested map fragment through the child fragment manager; any exception is printed
	 * and swallowed, so teardown continues.
	 */
	public void destroyMap() {
		try {
			FragmentManager fm = getChildFragmentManager();
			Fragment xmlFragment = fm.findFragmentById(R.id.map);

			if (xmlFragment != null) {
				fm.beginTransaction().remove(xmlFragment).commit();
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
}
