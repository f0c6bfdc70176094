/*
 * Drives the promotion detail and reward screens against a back end started fresh for each test,
 * with merchants and promotions registered through the app's own upload tasks. The tests check
 * what the detail screen fills in once its replies arrive and the call button's dial intent. They
 * also cover the reward claim flow: a wrong PIN, blank fields, a granted claim that updates the
 * stored points and mobile, and a repeat claim. The last test claims on two promotions from the
 * reward screen while plain HTTP is refused.
 */
package com.alletra.shopbindaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A promotion's and its merchant's details, calling and reward points. */
@RunWith(AppRunner.class)
public class DetailsTest {

	/**
	 * This is the intent the flip screen's details button sends, as FlipTest checks: the promotion
	 * id plus an image url.
	 */
	static Intent details(String promoID) {
		return new Intent(RuntimeEnvironment.getApplication(), MerchantAndPromoDetailActivity.class)
				.putExtra("promoID", promoID).putExtra("url", "http://x.example/a.jpg");
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void detailsShowMissingOnesHideAndCallDialsTheMerchant() throws Exception {
		AppRun.backEnd();
		AppRun.prefs().edit().putString("user_city", "Pune").commit();
		String promo = AppRun.promotion(AppRun.merchant("Bata", "9000000001", "1 FC Road", 18.52, 73.85),
				"Shoes", "Bata", "Footwear", "");
		AppRun.merchant("Bata", "9000000002", "9 Camp Road", 18.51, 73.87);
		// Only created, not started, so the name can be checked while still empty, before the
		// screen is started and before any reply could come back.
		ActivityController<MerchantAndPromoDetailActivity> opening = AppRun.created(details(promo));
		View root = opening.get().getWindow().getDecorView();
		assertEquals("", text(root, R.id.promoname));
		opening.start().postCreate(null).resume().visible();
		AppRun.until(() -> text(root, R.id.promoname).equals("Shoes"));
		assertEquals("Discount :20%", text(root, R.id.promoDiscount));
		assertEquals("Bata", text(root, R.id.businessName));
		assertEquals("1 FC Road\nPune, pincode - 411001", text(root, R.id.merchantAddress));
		// A second merchant with the same business name shows up here as another store location.
		assertEquals("9 Camp Road, Pune", text(root, R.id.storeLocations));
		assertEquals(View.GONE, root.findViewById(R.id.merchantWebsite).getVisibility());

		root.findViewById(R.id.callMerchBtn).performClick();
		Intent call = AppRun.nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:9000000001", call.getDataString());
	}

	@Test
	public void anUnknownPromotionHasNoDetailsAndNoNumberToCall() throws Exception {
		AppRun.backEnd();
		View root = AppRun.open(details("404")).getWindow().getDecorView();
		// An unknown id gives a toast instead of filled fields, and the call button then has no
		// number to dial.
		AppRun.until(() -> "Sorry, could not find any details for this promotion.".equals(ShadowToast.getTextOfLatestToast()));
		root.findViewById(R.id.callMerchBtn).performClick();
		assertEquals("Sorry, Merchant has not provided his Mobile details", AppRun.dialogMessage());
	}

	@Test
	public void aRewardClaimShowsThePointsOrTheServersError() throws Exception {
		AppRun.backEnd();
		String promo = AppRun.promotion(AppRun.merchant("Bata", "9000000001", "1 FC Road", 18.52, 73.85),
				"Shoes", "Bata", "Footwear", "");
		View root = AppRun.open(details(promo)).getWindow().getDecorView();
		AppRun.until(() -> text(root, R.id.promoname).equals("Shoes"));
		AppRun.type(root, R.id.usermobile, "9800000000");
		AppRun.type(root, R.id.email, "me@example.com");
		AppRun.type(root, R.id.merchantpin, "9999");
		root.findViewById(R.id.getRewardBtn).performClick();
		// The claim goes off in the background, so no dialog exists right after the click.
		assertNull(AppRun.dialog());
		AppRun.until(() -> AppRun.dialog() != null);
		assertEquals("Sorry,The merchant PIN is wrong . Try again.", AppRun.dialogMessage());

		AppRun.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A blank PIN is refused at once, without waiting for any reply, as the next assertion has
		// no wait.
		AppRun.type(root, R.id.merchantpin, "");
		root.findViewById(R.id.getRewardBtn).performClick();
		assertTrue(AppRun.dialogMessage().startsWith("All fields are mandatory."));

		AppRun.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.type(root, R.id.merchantpin, "1234");
		root.findViewById(R.id.getRewardBtn).performClick();
		// The two spaces around the number are part of the app's message text.
		AppRun.until(() -> AppRun.dialogMessage().equals("Congrates, You have earned  10  points just now !"));
		assertEquals("10", text(root, R.id.totalpoints));
		assertEquals("10", AppRun.prefs().getString("total_reward_points", ""));
		assertEquals("9800000000", AppRun.prefs().getString("mobile", ""));

		AppRun.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.type(root, R.id.merchantpin, "1234");
		root.findViewById(R.id.getRewardBtn).performClick();
		// The same promotion and mobile a second time: the server refuses the repeat claim.
		AppRun.until(() -> AppRun.dialogMessage().contains("already claimed"));
	}

	@Test
	public void theRewardScreenClaimsForItsPromotionAndMerchant() throws Exception {
		AppRun.backEnd();
		String merchant = AppRun.merchant("Bata", "9000000001", "1 FC Road", 18.52, 73.85);
		String first = AppRun.promotion(merchant, "Shoes", "Bata", "Footwear", "");
		String second = AppRun.promotion(merchant, "Socks", "Bata", "Footwear", "");
		AppRun.prefs().edit().putString("mobile", "9800000000").putString("email", "me@example.com").commit();
		// Stops the plain HTTP server, so the claims below can only succeed over HTTPS.
		AppRun.plainHttpRefused();
		for (String promo : new String[] { first, second }) {
			View root = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), GetRewardPointsActivity.class)
					.putExtra("promoID", promo).putExtra("merchantID", merchant)).getWindow().getDecorView();
			assertEquals("9800000000", text(root, R.id.mobile));
			AppRun.type(root, R.id.merchantpin, "1234");
			root.findViewById(R.id.findbylocationBtn).performClick();
			// Empty until the claim's reply arrives, and the wait below relies on the field being
			// filled when it does.
			assertEquals("", text(root, R.id.totalpoints));
			AppRun.until(() -> !text(root, R.id.totalpoints).isEmpty());
		}
		// 10 points per claim and two promotions claimed give 20 in total.
		assertEquals("20", AppRun.prefs().getString("total_reward_points", ""));
		assertEquals("Congrates, You have earned  10  points just now !", AppRun.dialogMessage());
	}
}
