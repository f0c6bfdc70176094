/*
 * Robolectric tests of the options menu on FindFiltersActivity, the image in PromoViewActivity and
 * the layout of PromoWebViewActivity. Each menu check opens a fresh screen, clicks one item
 * through the shadow activity and inspects the intent that was started. The image test builds
 * PromoViewActivity through AppRun.created, so it can see the image empty before the activity
 * starts and then wait for bitmaps fetched from the back end.
 */
package com.alletra.shopbindaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The options menu, the promotion image and the promotion web view. */
@RunWith(AppRunner.class)
public class MenuTest {

	/**
	 * Every call opens a new FindFiltersActivity, so a screen finished by one menu item is never
	 * reused by the next check.
	 */
	static FindFiltersActivity screen() {
		return AppRun.open(new Intent(RuntimeEnvironment.getApplication(), FindFiltersActivity.class));
	}

	@Test
	public void filterHomeAndShareItems() {
		FindFiltersActivity screen = screen();
		shadowOf(screen).clickMenuItem(R.id.action_filter);
		assertEquals(FindFiltersActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		// The filter item starts FindFiltersActivity again and finishes the current one.
		assertTrue(screen.isFinishing());

		shadowOf(screen()).clickMenuItem(R.id.action_home);
		Intent home = AppRun.nextStarted();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("openDrawer", home.getStringExtra("openDrawer"));
		// Home goes to MainActivity with the openDrawer extra, and FLAG_ACTIVITY_CLEAR_TOP is
		// checked by masking the flags.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		shadowOf(screen()).clickMenuItem(R.id.action_share);
		// The started intent is a chooser, so the share intent itself sits in its EXTRA_INTENT
		// extra.
		Intent share = AppRun.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Constants.shareMessage, share.getStringExtra(Intent.EXTRA_TEXT));

		AppRun.prefs().edit().putString("referral_scheme_active", "Y").putString("DeviceId", "dev-7").commit();
		shadowOf(screen()).clickMenuItem(R.id.action_share);
		share = AppRun.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		// Once referral_scheme_active is "Y" and a DeviceId is stored, the text gains "\n refer id
		// is : " followed by the id, here dev-7.
		assertEquals(Constants.shareMessage + "\n refer id is : dev-7", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void thePromotionImageIsFetchedAndNextFetchesAgain() throws Exception {
		AppRun.backEnd();
		ActivityController<PromoViewActivity> opening = AppRun.created(new Intent(RuntimeEnvironment.getApplication(),
				PromoViewActivity.class));
		ImageView image = (ImageView) opening.get().findViewById(R.id.promoImage);
		assertNull(image.getDrawable());
		// Until here the activity has only been created. Starting, post-creating, resuming and
		// showing it lets the fetch begin, and the image is empty before that.
		opening.start().postCreate(null).resume().visible();
		AppRun.until(() -> image.getDrawable() != null);
		Bitmap first = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(120, first.getWidth());
		// JUnit's delta form widens these ints to doubles, so 0x080808 (526344) bounds the
		// difference between whole packed ARGB values, not each channel. The pixel at (60, 40) is
		// the centre of the 120-pixel-wide image.
		assertEquals(0xFFF57C00, first.getPixel(60, 40), 0x080808);

		opening.get().findViewById(R.id.nextPromoBtn).performClick();
		// Right after the click the old bitmap is still shown. The next one arrives
		// asynchronously, so the test waits for a different Bitmap object and then checks its
		// height of 80.
		assertSame(first, ((BitmapDrawable) image.getDrawable()).getBitmap());
		AppRun.until(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != first);
		assertEquals(80, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
	}

	@Test
	public void thePromotionWebViewShowsItsLayout() {
		PromoWebViewActivity view = AppRun.open(new Intent(RuntimeEnvironment.getApplication(),
				PromoWebViewActivity.class));
		// The first child of the content frame must be the WebView.
		assertTrue(((android.view.ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0) instanceof WebView);
	}
}
