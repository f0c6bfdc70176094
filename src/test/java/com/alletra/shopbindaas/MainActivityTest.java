/*
 * Robolectric tests of MainActivity. Opened with the openDrawer extra, it must show
 * MainMapFragment in content_frame and slide the left drawer open, and each of the six drawer
 * positions must load its own fragment class. Promotion tags served by the back end must be stored
 * under SearchTags and offered by FindFiltersActivity as suggestions.
 */
package com.alletra.shopbindaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.widget.MultiAutoCompleteTextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The main screen, its drawer and the search tags. */
@RunWith(AppRunner.class)
public class MainActivityTest {

	@Test
	public void theDrawerOpensOnRequestAndShowsEachSection() throws Exception {
		AppRun.backEnd();
		MainActivity main = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("openDrawer", "openDrawer"));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainMapFragment);
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		// The drawer opens by animation, so the loop advances the paused main looper 16 ms at a
		// time and calls computeScroll to move the drag. It gives up after ten real seconds,
		// leaving the assertion below to report a drawer that never opened.
		long end = System.currentTimeMillis() + 10000;
		while (!drawer.isDrawerOpen(main.findViewById(R.id.left_drawer)) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
		assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.left_drawer)));

		Class<?>[] sections = { MainMapFragment.class, AddMerchantFragment.class, AddPromotionsFragment.class,
				ManagePromoFragment.class, PickFacebookPromos.class, UserPrefFragment.class };
		// Sections are visited from last to first, so every switch leaves a different fragment
		// behind; position i must give sections[i].
		for (int i = sections.length - 1; i >= 0; i--) {
			assertEquals(sections[i], AppRun.section(main, i).getClass());
		}
	}

	@Test
	public void theServersSearchTagsAreStoredAndSuggested() throws Exception {
		AppRun.backEnd();
		AppRun.promotion(AppRun.merchant("Bata", "9000000001", "1 FC Road", 18.52, 73.85), "Shoes", "Bata",
				"Footwear", "Sale, Kids");
		AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// The promotion's brand, category and tags "Sale, Kids" are expected as one comma list in
		// sorted order: Bata,Footwear,Kids,Sale. The save happens asynchronously, hence the wait.
		AppRun.until(() -> AppRun.prefs().getString("SearchTags", "").equals("Bata,Footwear,Kids,Sale"));

		FindFiltersActivity filters = AppRun.open(new Intent(RuntimeEnvironment.getApplication(),
				FindFiltersActivity.class));
		MultiAutoCompleteTextView tags = (MultiAutoCompleteTextView) filters.findViewById(R.id.tag_name);
		assertEquals(4, tags.getAdapter().getCount());
		// Index 2 of the four suggestions is Kids, so the adapter keeps the stored order.
		assertEquals("Kids", tags.getAdapter().getItem(2));
	}
}
