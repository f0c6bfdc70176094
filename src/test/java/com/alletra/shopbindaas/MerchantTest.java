/*
 * Robolectric tests that drive MainActivity's merchant sections, positions 1 to 4 of
 * AppRun.section, against the test back end. They cover registering a merchant, adding promotions
 * with gallery and camera photos, deactivating ticked promotions and submitting a Facebook page.
 * Helpers fill forms by view id, click a button and wait for the next toast, answer the photo
 * picker through GalleryProvider and Robolectric's result shadows, and read the near-by search
 * synchronously. Results are checked both on screen and in what the back end then serves to
 * shoppers; SettingsTest reuses main, fill and toastAfter.
 */
package com.alletra.shopbindaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alletra.shopbindaas.util.GetPromoListByMerchantAsyncTask;
import com.alletra.shopbindaas.util.GetPromosByTypeAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** A merchant registers, adds, manages and deactivates promotions, submits a page. */
@RunWith(AppRunner.class)
public class MerchantTest {

	static Intent main() {
		return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
	}

	/**
	 * ids and texts pair by index; texts needs at least ids.length entries, or the loop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static void fill(View root, int[] ids, String... texts) {
		for (int i = 0; i < ids.length; i++) {
			AppRun.type(root, ids[i], texts[i]);
		}
	}

	static String toastAfter(View button) {
		// Clearing the toast record first makes the wait below see only a toast from this click,
		// never one left by an earlier step.
		ShadowToast.reset();
		button.performClick();
		AppRun.until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	static String nearBy() throws Exception {
		// get() blocks until the task finishes and returns its result, the comma list of records
		// the tests split. The empty callback goes unused, and "getNearByPromotions" is the same
		// openFrom value MapTest sees from the near-by button.
		return new GetPromosByTypeAsyncTask(result -> {
		}).execute("18.52", "73.85", "", "Pune", "0", "getNearByPromotions").get();
	}

	/**
	 * The order matters because fill pairs these ids with texts by position.
	 */
	static final int[] MERCHANT_FORM = { R.id.name, R.id.mobile, R.id.secretPin, R.id.businessname, R.id.city,
			R.id.email };

	@Test
	public void aMerchantRegistersAndTheFormIsFilledFromTheServerNextTime() throws Exception {
		AppRun.backEnd();
		AppRun.deviceAt(18.52, 73.85);
		AppRun.plainHttpRefused();
		MainActivity main = AppRun.open(main());
		View form = AppRun.section(main, 1).getView();
		// Opening section 1 first shows an "Important Tip" dialog, which is dismissed before the
		// form is used.
		assertEquals("Important Tip", shadowOf(AppRun.dialog()).getTitle().toString());
		AppRun.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// The name is left empty, so the save is refused with a toast ending "cannot be blank".
		fill(form, MERCHANT_FORM, "", "9000000001", "1234", "Bata", "Pune", "asha@example.com");
		assertTrue(toastAfter(form.findViewById(R.id.savebutton)).endsWith("cannot be blank"));
		fill(form, new int[] { R.id.name, R.id.addressline1 }, "Asha", "1 FC Road");
		assertEquals("Add Merchant Successful", toastAfter(form.findViewById(R.id.savebutton)));
		String merchantId = AppRun.prefs().getString("merchant_id", "");
		// The stored merchant_id must be a real id: neither empty nor the string "null".
		assertTrue(!merchantId.isEmpty() && !merchantId.equals("null"));

		main = AppRun.open(AppRun.nextStarted());
		View filled = AppRun.section(main, 1).getView();
		// Right after opening, the form is still empty. The stored merchant's details arrive
		// later, so the test waits for the name and then checks the address.
		assertEquals("", DetailsTest.text(filled, R.id.name));
		AppRun.until(() -> DetailsTest.text(filled, R.id.name).equals("Asha"));
		assertEquals("1 FC Road", DetailsTest.text(filled, R.id.addressline1));

		// Without merchant_id the form starts blank again, and registering the same mobile under
		// another name must bring an "already registered" dialog.
		AppRun.prefs().edit().remove("merchant_id").commit();
		form = AppRun.section(AppRun.open(main()), 1).getView();
		fill(form, MERCHANT_FORM, "Ravi", "9000000001", "4321", "Metro", "Pune", "ravi@example.com");
		form.findViewById(R.id.savebutton).performClick();
		AppRun.until(() -> AppRun.dialogMessage().startsWith("Sorry,Mobile 9000000001 is already registered"));
	}

	/** Picks a photo from the gallery or takes one with the camera, as the device answers. */
	static void photo(Activity main, View form, boolean gallery, int color) throws Exception {
		File photo = AppRun.photo(color);
		// GalleryProvider answers every query with this path, so the gallery Uri below resolves to
		// the photo file.
		GalleryProvider.path = photo.getPath();
		Robolectric.setupContentProvider(GalleryProvider.class, "media");
		form.findViewById(R.id.photoBtn).performClick();
		// The dialog's positive button picks from the gallery and the negative one opens the
		// camera.
		AppRun.dialog().getButton(gallery ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling runs the click's queued work, so the request for a result exists before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		if (gallery) {
			// GalleryProvider ignores the Uri it is queried with, so the id 7 here does not
			// matter.
			shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		} else {
			// In the camera case the photo is copied to the file the app named in EXTRA_OUTPUT,
			// and the result comes back OK with a null data intent.
			Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Files.copy(photo.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
		}
	}

	static int servedColour(String record) throws Exception {
		// The second '|' field of a record is the image URL, and the colour is read at the centre
		// pixel, for example (60, 40) in a 120×80 image.
		try (InputStream in = new URL(record.split("\\|")[1]).openStream()) {
			Bitmap served = BitmapFactory.decodeStream(in);
			return served.getPixel(served.getWidth() / 2, served.getHeight() / 2);
		}
	}

	@Test
	public void galleryAndCameraPhotosUploadAndShoppersFindThePromotions() throws Exception {
		AppRun.backEnd();
		AppRun.deviceAt(18.52, 73.85);
		AppRun.prefs().edit().putString("merchant_id",
				AppRun.merchant("Bata", "9000000001", "1 FC Road", 18.52, 73.85)).commit();
		MainActivity main = AppRun.open(main());
		// The loop adds two promotions for the same merchant: a red gallery photo named Shoes,
		// then a green camera photo named Socks. Each successful save starts a new MainActivity,
		// which the next round uses.
		for (boolean gallery : new boolean[] { true, false }) {
			View form = AppRun.section(main, 2).getView();
			View save = form.findViewById(R.id.savebutton);
			// The save checks one field at a time, and each toast names the first one missing:
			// discount, then image, then name and description.
			assertEquals("Discount cannot be blank", toastAfter(save));
			AppRun.type(form, R.id.discount_percentage, "20");
			assertEquals("Promo Image can't be blank.", toastAfter(save));
			photo(main, form, gallery, gallery ? Color.RED : Color.GREEN);
			assertEquals("Promo Name & Promo Description can't be blank.", toastAfter(save));
			fill(form, new int[] { R.id.promoname, R.id.promo_desc, R.id.brand }, gallery ? "Shoes" : "Socks",
					"Half price", "Bata");
			assertEquals("Add Product Successful", toastAfter(save));
			main = AppRun.open(AppRun.nextStarted());
		}
		String[] found = nearBy().split(",");
		assertEquals(2, found.length);
		// Red must come first and green second. As in MenuTest, 0x101010 (1052688) bounds the
		// whole packed int difference, not each channel.
		assertEquals(Color.RED, servedColour(found[0]), 0x101010);
		assertEquals(Color.GREEN, servedColour(found[1]), 0x101010);
	}

	@Test
	public void anUnknownMerchantCannotAddAProduct() throws Exception {
		AppRun.backEnd();
		// The back end has no merchant 404, so the save below passes the form checks but fails at
		// the server.
		AppRun.prefs().edit().putString("merchant_id", "404").commit();
		MainActivity main = AppRun.open(main());
		View form = AppRun.section(main, 2).getView();
		photo(main, form, true, Color.RED);
		fill(form, new int[] { R.id.discount_percentage, R.id.promoname, R.id.promo_desc }, "20", "Shoes", "Half");
		assertTrue(toastAfter(form.findViewById(R.id.savebutton)).startsWith("Could not Add Product"));
	}

	@Test
	public void tickedPromotionsAreDeactivatedAndLeaveTheShopperSearches() throws Exception {
		AppRun.backEnd();
		String merchant = AppRun.merchant("Bata", "9000000001", "1 FC Road", 18.52, 73.85);
		String shoes = AppRun.promotion(merchant, "Shoes", "Bata", "Footwear", "");
		String socks = AppRun.promotion(merchant, "Socks", "Bata", "Footwear", "");
		AppRun.prefs().edit().putString("merchant_id", merchant).commit();
		View manage = AppRun.section(AppRun.open(main()), 3).getView();
		ListView list = (ListView) manage.findViewById(R.id.promoListView);
		// The list gets its adapter only once the merchant's promotions arrive.
		assertNull(list.getAdapter());
		AppRun.until(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// Idling lays out the list, so getChildAt(0) returns a row.
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(0);
		assertEquals("Shoes", ((TextView) row.findViewById(R.id.promoName)).getText().toString());
		// The description comes from AppRun.promotion, since this test does not set it.
		assertEquals("Shoes for less", ((TextView) row.findViewById(R.id.promoDesc)).getText().toString());
		assertEquals("Live", ((TextView) row.findViewById(R.id.promoStatus)).getText().toString());

		// No box is ticked yet, so deactivation is refused with a toast.
		assertEquals("You didn't Select any promotions to Deactivate.", toastAfter(manage.findViewById(R.id.deletePromoBtn)));
		row.findViewById(R.id.listItemLayout).performClick();
		manage.findViewById(R.id.deletePromoBtn).performClick();
		// The list still has two rows right after the click; the row goes only once the back end
		// answers.
		assertEquals(2, list.getAdapter().getCount());
		AppRun.until(() -> list.getAdapter().getCount() == 1);
		assertEquals("Socks", ((TextView) list.getChildAt(0).findViewById(R.id.promoName)).getText().toString());
		// The remaining Socks row, now at position 0, must be shown unticked.
		assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.promoCheck)).isChecked());
		// Shoppers now find only socks, one record with no comma, while the merchant's list still
		// holds shoes with status Inactive.
		assertTrue(nearBy().startsWith(socks + "|") && !nearBy().contains(","));
		JSONArray promos = (JSONArray) new GetPromoListByMerchantAsyncTask().execute(merchant).get().get("promos");
		assertEquals(shoes, ((JSONObject) promos.get(0)).get("promo_id"));
		assertEquals("Inactive", ((JSONObject) promos.get(0)).get("promo_status"));
	}

	@Test
	public void withoutPromotionsThereIsNothingToDeactivate() throws Exception {
		AppRun.backEnd();
		AppRun.prefs().edit().putString("merchant_id",
				AppRun.merchant("Bata", "9000000001", "1 FC Road", 18.52, 73.85)).commit();
		View manage = AppRun.section(AppRun.open(main()), 3).getView();
		AppRun.until(() -> manage.findViewById(R.id.noPromos).getVisibility() == View.VISIBLE);
		// This toast differs from the one given when promotions exist but none is ticked.
		assertEquals("You don't have any Promotions to Deactivate.", toastAfter(manage.findViewById(R.id.deletePromoBtn)));
	}

	@Test
	public void aFacebookPageIsCheckedSavedAndResentForAnExistingBrand() throws Exception {
		AppRun.backEnd();
		int[] fields = { R.id.facebookid, R.id.brand, R.id.category };
		View form = AppRun.section(AppRun.open(main()), 4).getView();
		assertTrue(toastAfter(form.findViewById(R.id.savebutton)).endsWith("cannot be blank"));
		fill(form, fields, "facebook.com/bata", "Bata", "Footwear");
		assertTrue(toastAfter(form.findViewById(R.id.savebutton)).startsWith("Facebook URL is not correct"));
		fill(form, fields, "www.facebook.com/bata", "Bata", "Footwear");
		assertEquals("Your Promotions would be live after Review", toastAfter(form.findViewById(R.id.savebutton)));

		MainActivity main = AppRun.open(AppRun.nextStarted());
		form = AppRun.section(main, 4).getView();
		fill(form, fields, "www.facebook.com/bata-india", "Bata", "Footwear");
		form.findViewById(R.id.savebutton).performClick();
		// A second page for brand Bata brings a "Brand Already Exists." dialog. String.valueOf
		// turns a missing title into "null", so the wait never throws, and the positive button
		// then sends the page anyway.
		AppRun.until(() -> "Brand Already Exists.".equals(String.valueOf(shadowOf(AppRun.dialog()).getTitle())));
		assertEquals("Your Promotions would be live after Review",
				toastAfter(AppRun.dialog().getButton(AlertDialog.BUTTON_POSITIVE)));

		// Left for another section while the page is saved: the reply finds no screen.
		main = AppRun.open(AppRun.nextStarted());
		form = AppRun.section(main, 4).getView();
		fill(form, fields, "www.facebook.com/metro", "Metro", "Footwear");
		form.findViewById(R.id.savebutton).performClick();
		// Switching to section 5 replaces the Facebook form while the save is still out.
		AppRun.section(main, 5);
		// Nothing is asserted after this, so the test passes as long as delivering the save's
		// reply on the main looper raises no exception.
		nearBy();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
