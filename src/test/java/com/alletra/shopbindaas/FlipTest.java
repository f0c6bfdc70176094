/*
 * Tests the flip screen, which reads promotions from a comma-separated urlString extra of
 * id|image|city|brand records and shows one page per record. Swipes are synthetic touch sequences,
 * and the page in front is read from the flip view's first child. The tests cover moving to the
 * next page, opening a page's details, a record shown as a toast instead of a page, and loading
 * the next batch at the end of a brand list.
 */
package com.alletra.shopbindaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alletra.shopbindaas.util.GetPromosByTypeAsyncTask;
import com.aphidmobile.flip.FlipViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Flipping through promotions. */
@RunWith(AppRunner.class)
public class FlipTest {

	static FlipViewController flipView(FlipWebViewActivity activity) {
		return (FlipViewController) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void swipeLeft(View view) {
		long now = SystemClock.uptimeMillis();
		// Down at x 600, move to 350 and up at 100, all at y 300: a leftward drag of 500 pixels,
		// which turns to the next page.
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 600 }, { MotionEvent.ACTION_MOVE, 350 },
				{ MotionEvent.ACTION_UP, 100 } }) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], step[1], 300, 0));
		}
	}

	static String shown(FlipViewController flip, int id) {
		// Child 0 is the page currently in front, as the assertions after each swipe rely on.
		return ((TextView) flip.getChildAt(0).findViewById(id)).getText().toString();
	}

	static FlipWebViewActivity flip(String urlString) {
		return AppRun.open(new Intent(RuntimeEnvironment.getApplication(), FlipWebViewActivity.class)
				.putExtra("urlString", urlString));
	}

	@Test
	public void aSwipeFlipsToTheNextPromotionAndMoreDetailsOpensIt() {
		FlipViewController flip = flipView(flip("11|http://x.example/a.jpg|Pune|Bata,12|http://x.example/b.jpg|Mumbai|Nike,"
				+ "13|http://x.example/c.jpg|Delhi|"));
		assertEquals("Bata", shown(flip, R.id.promoBrand));
		assertEquals("Pune", shown(flip, R.id.promoCity));

		swipeLeft(flip);
		assertEquals("Nike", shown(flip, R.id.promoBrand));
		assertEquals("Mumbai", shown(flip, R.id.promoCity));

		flip.getChildAt(0).findViewById(R.id.button1).performClick();
		Intent details = AppRun.nextStarted();
		assertEquals(MerchantAndPromoDetailActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("12", details.getStringExtra("promoID"));
		assertEquals("http://x.example/b.jpg", details.getStringExtra("url"));
	}

	@Test
	public void theNoPromotionsNearbyRecordIsShownAsAMessageNotAPage() {
		FlipViewController flip = flipView(flip("-99999|-|Pune|No promotions within 10 km - showing the nearest ones,"
				+ "11|http://x.example/a.jpg|Delhi|Bata"));
		// The record with id -99999 is not a page: its brand field is shown as a toast, and the
		// one real promotion is the only page, so a swipe stays on it.
		assertTrue(ShadowToast.showedToast("No promotions within 10 km - showing the nearest ones"));
		assertEquals("Bata", shown(flip, R.id.promoBrand));
		swipeLeft(flip);
		assertEquals("Bata", shown(flip, R.id.promoBrand));
	}

	@Test
	public void continueOnTheLastBrandPageAppendsTheNextOne() throws Exception {
		AppRun.backEnd();
		String merchant = AppRun.merchant("Bata", "9000000001", "1 FC Road", 18.52, 73.85);
		for (int i = 0; i < 5; i++) {
			AppRun.promotion(merchant, "Shoes " + i, "Bata", "Footwear", "");
		}
		// A sixth promotion, from a merchant with an empty business name. The last assertion
		// expects that empty name in the brand field once this promotion is appended.
		AppRun.promotion(AppRun.merchant("", "9000000002", "9 Camp Road", 18.51, 73.87), "Socks", "Bata", "Footwear", "");
		AppRun.prefs().edit().putString("latitude", "18.52").putString("longitude", "73.85").commit();
		String firstPage = new GetPromosByTypeAsyncTask(result -> {
		}).execute("18.52", "73.85", "", "Pune", "0", "getBrandPromotions").get();
		FlipWebViewActivity activity = AppRun.open(new Intent(RuntimeEnvironment.getApplication(),
				FlipWebViewActivity.class).putExtra("urlString", firstPage).putExtra("promoType", "seeMore")
				.putExtra("openFrom", "getBrandPromotions"));
		FlipViewController flip = flipView(activity);
		// Four swipes reach the fifth page, the last of the first batch, where the screen asks
		// whether to load more.
		for (int i = 0; i < 4; i++) {
			swipeLeft(flip);
		}
		assertEquals("Want to see more promotions ? ", shadowOf(AppRun.dialog()).getTitle().toString());
		AppRun.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Five promotions from the first batch plus the sixth.
		AppRun.until(() -> activity.adapter.getCount() == 6);
		swipeLeft(flip);
		assertEquals("Pune", shown(flip, R.id.promoCity));
		assertEquals("", shown(flip, R.id.promoBrand));
	}
}
