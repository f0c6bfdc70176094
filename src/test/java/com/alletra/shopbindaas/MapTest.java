/*
 * Robolectric tests of MainMapFragment, the fragment in MainActivity's content_frame, read through
 * the GoogleMap of its child SupportMapFragment, whose markers and circles lists and camera
 * position are read directly. With a device location set through AppRun, the fragment must mark,
 * circle and centre it and store latitude, longitude and city in preferences. Without a location
 * it must offer the GPS settings, and with shopper_other_loc extras it must centre there instead.
 * The last test clicks each search button and checks which promotion ids the FlipWebViewActivity
 * intent carries in its urlString extra.
 */
package com.alletra.shopbindaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The map home and the searches started from it. */
@RunWith(AppRunner.class)
public class MapTest {

	/**
	 * Opens MainActivity and returns whatever is in content_frame; the cast fails if another
	 * section is shown there.
	 */
	static MainMapFragment mapHome(Intent intent) {
		MainActivity main = AppRun.open(intent);
		return (MainMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static GoogleMap map(MainMapFragment home) {
		// getMap is read right away, so the map must already exist once the activity is open.
		return ((SupportMapFragment) home.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	static Intent main() {
		return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
	}

	@Test
	public void theDevicesLocationIsMarkedCircledCentredAndSaved() {
		AppRun.deviceAt(18.52, 73.85);
		AppRun.geocoderFinds("Pune", 18.52, 73.85);
		GoogleMap map = map(mapHome(main()));

		// The device's marker is expected first in the list, with its info window already open and
		// no tap needed.
		Marker marker = map.markers.get(0);
		assertEquals(18.52, marker.options.position.latitude, 1e-9);
		assertEquals(73.85, marker.options.position.longitude, 1e-9);
		assertEquals("Your Location :Main Road", marker.options.title);
		assertTrue(marker.infoWindowShown);
		assertEquals(73.85, map.circles.get(0).center.longitude, 1e-9);
		assertEquals(300, map.circles.get(0).radius, 1e-9);
		assertEquals(18.52, map.getCameraPosition().target.latitude, 1e-9);
		// Coordinates are saved as strings and compared exactly: 18.52 must become "18.52".
		assertEquals("18.52", AppRun.prefs().getString("latitude", ""));
		assertEquals("73.85", AppRun.prefs().getString("longitude", ""));
		assertEquals("Pune", AppRun.prefs().getString("user_city", ""));
	}

	@Test
	public void withoutALocationTheGpsSettingsAreOffered() {
		MainMapFragment home = mapHome(main());
		GoogleMap map = map(home);
		assertTrue(map.markers.isEmpty());
		// No deviceAt call in this test, so no location is known, which gives no marker and a GPS
		// dialog instead.
		assertTrue(AppRun.dialogMessage().contains("GPS is currently not enabled"));

		AppRun.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button must start the system location-source settings screen.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, AppRun.nextStarted().getAction());

		// The near-by search also needs a location, so it shows the same dialog again rather than
		// starting a search.
		home.getView().findViewById(R.id.showNearByBtn).performClick();
		assertTrue(AppRun.dialog().isShowing() && AppRun.dialogMessage().contains("GPS is currently not enabled"));
	}

	@Test
	public void anotherLocationCentresTheMapThere() {
		AppRun.deviceAt(18.52, 73.85);
		// The other location is passed as double extras, and it must win over the device's own fix
		// at 18.52: camera, marker and saved latitude all follow 19.07/72.87.
		GoogleMap map = map(mapHome(main().putExtra("shopper_other_loc_latitude", 19.07)
				.putExtra("shopper_other_loc_longitude", 72.87)));
		assertEquals(19.07, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(72.87, map.markers.get(0).options.position.longitude, 1e-9);
		assertEquals("19.07", AppRun.prefs().getString("latitude", ""));
	}

	@Test
	public void eachSearchButtonAsksTheBackEndForThisLocation() throws Exception {
		AppRun.backEnd();
		AppRun.deviceAt(18.52, 73.85);
		// An address without a locality: the searches go out with an empty city.
		AppRun.geocoderFinds(null, 18.52, 73.85);
		String merchant = AppRun.merchant("Bata", "9000000001", "1 FC Road", 18.52, 73.85);
		String shoes = AppRun.promotion(merchant, "Shoes", "Bata", "Footwear", "Sale");
		String sarees = AppRun.promotion(merchant, "Sarees", "", "Women Clothing", "");
		// farAway sits at 28.61, 77.23, far from the device at 18.52, 73.85.
		String farAway = AppRun.promotion(AppRun.merchant("Biba", "9000000002", "2 MG Road", 28.61, 77.23),
				"Kurtas", "Biba", "Women Clothing", "");
		View home = mapHome(main()).getView();

		home.findViewById(R.id.showNearByBtn).performClick();
		Intent nearBy = AppRun.nextStarted();
		assertEquals(FlipWebViewActivity.class.getName(), nearBy.getComponent().getClassName());
		assertEquals("getNearByPromotions", nearBy.getStringExtra("openFrom"));
		// urlString is a comma list of records that each begin with an id and '|'. Because [^,]*
		// keeps the first record free of commas, shoes must be first and sarees second; the final
		// .* allows further records.
		assertTrue(nearBy.getStringExtra("urlString").matches(shoes + "\\|[^,]*," + sarees + "\\|.*"));

		home.findViewById(R.id.showOnlyBrandBtn).performClick();
		Intent brands = AppRun.nextStarted();
		assertEquals("seeMore", brands.getStringExtra("promoType"));
		// The brand search is tagged promoType "seeMore", and its result must start with shoes and
		// contain farAway later, even though farAway is far from the device.
		assertTrue(brands.getStringExtra("urlString").matches(shoes + "\\|.*," + farAway + "\\|.*"));

		home.findViewById(R.id.salesBtn).performClick();
		// Only shoes carries the Sale tag, and [^,]* rejects any comma, so the whole urlString
		// must be that single record.
		assertTrue(AppRun.nextStarted().getStringExtra("urlString").matches(shoes + "\\|[^,]*"));

		View overlay = home.findViewById(R.id.map_overlay);
		home.findViewById(R.id.showCategoryBtn).performClick();
		// showCategoryBtn toggles map_overlay: VISIBLE after this click and GONE after the second
		// one below.
		assertEquals(View.VISIBLE, overlay.getVisibility());
		home.findViewById(R.id.womanClothing).performClick();
		// The Women Clothing category must list sarees and then farAway, so this search is not
		// limited by distance.
		assertTrue(AppRun.nextStarted().getStringExtra("urlString").matches(sarees + "\\|.*," + farAway + "\\|.*"));

		home.findViewById(R.id.mensClothing).performClick();
		// No promotion is in men's clothing, so the test waits for a toast and then checks that no
		// activity was started.
		AppRun.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry, there are no promotions running"));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		home.findViewById(R.id.showCategoryBtn).performClick();
		assertEquals(View.GONE, overlay.getVisibility());
	}
}
