/*
 * Robolectric tests of the user settings form, position 5 of AppRun.section: required fields,
 * saving to the back end and to preferences, reading the values back into a new screen, the
 * notification checkbox kept across stop and start, and the read-only referral fields. They reuse
 * MerchantTest's helpers to open MainActivity, fill fields and wait for toasts.
 */
package com.alletra.shopbindaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The user's settings. */
@RunWith(AppRunner.class)
public class SettingsTest {

	@Test
	public void settingsAreSavedAndShownNextTime() throws Exception {
		AppRun.backEnd();
		AppRun.plainHttpRefused();
		View form = AppRun.section(AppRun.open(MerchantTest.main()), 5).getView();
		// Mobile is checked before email, and each empty field gives its own toast.
		assertEquals("Mobile cannot be blank", MerchantTest.toastAfter(form.findViewById(R.id.savebutton)));
		AppRun.type(form, R.id.userMobile, "9800000000");
		assertEquals("Email cannot be blank", MerchantTest.toastAfter(form.findViewById(R.id.savebutton)));
		MerchantTest.fill(form, new int[] { R.id.userEmail, R.id.userName, R.id.userSearchRadius, R.id.userCity },
				"me@example.com", "Meera", "5", "Pune");
		ShadowToast.reset();
		form.findViewById(R.id.savebutton).performClick();
		// No toast appears right after the click, so the success text comes only after the back
		// end answers and is matched exactly as the app spells it.
		assertNull(ShadowToast.getTextOfLatestToast());
		AppRun.until(() -> "Your preferences upadted  successful".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", AppRun.prefs().getString("user_id", ""));
		// The radius is stored as the string "5", not as a number.
		assertEquals("5", AppRun.prefs().getString("userSearchRadius", ""));

		form = AppRun.section(AppRun.open(AppRun.nextStarted()), 5).getView();
		assertEquals("9800000000", DetailsTest.text(form, R.id.userMobile));
		assertEquals("Meera", DetailsTest.text(form, R.id.userName));
		assertEquals("Pune", DetailsTest.text(form, R.id.userCity));

		AppRun.type(form, R.id.userName, "Meera K");
		MerchantTest.toastAfter(form.findViewById(R.id.savebutton));
		// Saving again with a changed name keeps user_id "1", so the existing user is updated
		// rather than added again.
		assertEquals("1", AppRun.prefs().getString("user_id", ""));
	}

	@Test
	public void theNotificationBoxIsKeptWhenTheScreenStops() {
		// setup() runs create, start, post-create, resume and visible; keeping the controller lets
		// the test pause, stop and restart the same activity.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, MerchantTest.main()).setup();
		View form = AppRun.section(controller.get(), 5).getView();
		CheckBox box = (CheckBox) form.findViewById(R.id.checkNotification);
		// The box starts ticked, and a click on its surrounding layout unticks it.
		assertTrue(box.isChecked());
		form.findViewById(R.id.notificationLayout).performClick();
		controller.pause().stop();
		// The default true means this check fails if stopping wrote nothing.
		assertFalse(AppRun.prefs().getBoolean("notificationsStatus", true));
		controller.start().resume();
		// After the restart the box must show the stored false.
		assertFalse(box.isChecked());
	}

	@Test
	public void theReferralSectionShowsTheIdsReadOnly() {
		// The flag is lower-case "y" here, and the referral layout is still expected to be
		// visible.
		AppRun.prefs().edit().putString("referral_scheme_active", "y").putString("DeviceId", "dev-7")
				.putString("referralId", "ref-3").commit();
		View form = AppRun.section(AppRun.open(MerchantTest.main()), 5).getView();
		assertEquals(View.VISIBLE, form.findViewById(R.id.rewardLayout).getVisibility());
		assertEquals("dev-7", DetailsTest.text(form, R.id.device_id));
		// Both ids are shown but disabled, so neither can be edited.
		assertFalse(form.findViewById(R.id.device_id).isEnabled());
		assertEquals("ref-3", DetailsTest.text(form, R.id.refer_id));
		assertFalse(form.findViewById(R.id.refer_id).isEnabled());
	}
}
