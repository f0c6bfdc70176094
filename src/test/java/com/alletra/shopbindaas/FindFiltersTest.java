/*
 * Exercises the search-filters screen. A tag search starts the flip screen with the matching
 * promotions, and an address search starts the main screen with the geocoded point as extras.
 * Blank input or an unmatched place is refused without starting anything. The geocoder's answer is
 * set per test through GeocoderShadow, which is reset before each test to find nothing.
 */
package com.alletra.shopbindaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Finding promotions by tags, or the map centred on an address. */
@RunWith(AppRunner.class)
public class FindFiltersTest {

	static FindFiltersActivity filters() {
		return AppRun.open(new Intent(RuntimeEnvironment.getApplication(), FindFiltersActivity.class));
	}

	/**
	 * Runs before every test so that an answer set by one test does not leak into the next.
	 */
	@Before
	public void geocoderFindsNothing() {
		GeocoderShadow.reset();
	}

	@Test
	public void tagsFindTheirPromotions() throws Exception {
		AppRun.backEnd();
		String merchant = AppRun.merchant("Bata", "9000000001", "1 FC Road", 18.52, 73.85);
		String shoes = AppRun.promotion(merchant, "Shoes", "Bata", "Footwear", "Sale");
		AppRun.promotion(merchant, "Bags", "Lavie", "Bags", "");
		// A stored position near the merchant, for the tag search to start from.
		AppRun.prefs().edit().putString("latitude", "18.52").putString("longitude", "73.85").commit();
		AppRun.geocoderFinds(null, 18.52, 73.85);

		FindFiltersActivity filters = filters();
		// The tag is typed in lower case with a trailing separator, yet the promotion in category
		// Footwear is found and the other one is not.
		AppRun.type(filters.getWindow().getDecorView(), R.id.tag_name, "footwear, ");
		filters.findViewById(R.id.findbybrandBtn).performClick();
		Intent flip = AppRun.nextStarted();
		assertEquals(FlipWebViewActivity.class.getName(), flip.getComponent().getClassName());
		// Each record is id|image url|city|brand, the same format FlipTest feeds the flip screen.
		assertEquals(shoes + "|http://promo-server.example/PromoServer/images/" + shoes + ".jpg|Pune|Bata",
				flip.getStringExtra("urlString"));
	}

	@Test
	public void anAddressCentresTheMainScreenWhereTheGeocoderFindsIt() {
		AppRun.geocoderFinds("Mumbai", 19.07, 72.87);
		FindFiltersActivity filters = filters();
		AppRun.type(filters.getWindow().getDecorView(), R.id.address, "Marine Drive");
		AppRun.type(filters.getWindow().getDecorView(), R.id.city, "Mumbai");
		filters.findViewById(R.id.findbylocationBtn).performClick();
		Intent main = AppRun.nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(19.07, main.getDoubleExtra("shopper_other_loc_latitude", 0), 1e-9);
		assertEquals(72.87, main.getDoubleExtra("shopper_other_loc_longitude", 0), 1e-9);
	}

	@Test
	public void blankFieldsAndUnknownPlacesAreRefused() {
		FindFiltersActivity filters = filters();
		filters.findViewById(R.id.findbybrandBtn).performClick();
		assertEquals("Please Enter alleast 1 Search Tag", ShadowToast.getTextOfLatestToast());

		AppRun.type(filters.getWindow().getDecorView(), R.id.address, "Marine Drive");
		// A city of spaces only counts as blank.
		AppRun.type(filters.getWindow().getDecorView(), R.id.city, "  ");
		filters.findViewById(R.id.findbylocationBtn).performClick();
		assertEquals("Address and City can't be blank.", AppRun.dialogMessage());

		// Runs once with the geocoder finding nothing and once with it failing, and both end in
		// the same dialog.
		for (boolean fails : new boolean[] { false, true }) {
			GeocoderShadow.fails = fails;
			filters = filters();
			AppRun.type(filters.getWindow().getDecorView(), R.id.address, "Marine Drive");
			AppRun.type(filters.getWindow().getDecorView(), R.id.city, "Atlantis");
			filters.findViewById(R.id.findbylocationBtn).performClick();
			AppRun.until(() -> AppRun.dialogMessage().startsWith("we didn't find that location"));
		}
		// Neither refusal started an activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
