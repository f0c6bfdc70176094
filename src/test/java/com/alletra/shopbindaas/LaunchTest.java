/*
 * Robolectric tests that open the launcher activity, click its "Got it" button and check which
 * activity the app starts next. The same click gives FirstChoiceActivity on the first open and
 * MainActivity on the second. With notification extras in the launch intent, it gives a "no
 * promotions" toast or a FlipWebViewActivity intent carrying the promotion record. The
 * first-choice buttons both lead to MainActivity, and only the merchant button asks for the
 * drawer. launcherIntent finds the launcher activity through the package manager, and
 * AppRun.nextStarted reads each intent the app started.
 */
package com.alletra.shopbindaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launcher's "Got it" and the first-run choice. */
@RunWith(AppRunner.class)
public class LaunchTest {

	/**
	 * Asks the package manager which activity in this package answers a MAIN/LAUNCHER intent, then
	 * pins that component with setClassName so the test opens it without naming the class. If
	 * nothing resolves, launcher is null and the next line throws NullPointerException.
	 */
	static Intent launcherIntent() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		return main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
	}

	@Test
	public void gotItOpensFirstChoiceOnceThenTheMainScreen() {
		SplashScreen2 splash = AppRun.open(launcherIntent());
		splash.findViewById(R.id.gotIt).performClick();
		assertEquals(FirstChoiceActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());

		// The second open runs in the same test, so whatever the first click stored is still
		// there, and the expected target changes from FirstChoiceActivity to MainActivity.
		splash = AppRun.open(launcherIntent());
		splash.findViewById(R.id.gotIt).performClick();
		assertEquals(MainActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
	}

	@Test
	public void aNotificationShowsAllPromotionsOrSaysThereAreNone() throws Exception {
		AppRun.backEnd();
		// With firstTimeChoice already true, the click below is expected to lead to MainActivity
		// rather than to the first-choice screen.
		AppRun.prefs().edit().putBoolean("firstTimeChoice", true).commit();
		Intent notification = launcherIntent().putExtra("notification", "New offers near you")
				.putExtra("latitude", "18.52").putExtra("longitude", "73.85").putExtra("cityName", "Pune");

		AppRun.open(notification).findViewById(R.id.gotIt).performClick();
		assertEquals(MainActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		// The back end has just been set up and holds no promotions yet, so the notification
		// brings only MainActivity and this toast.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry, there are no promotions running"));

		String id = AppRun.promotion(AppRun.merchant("Bata", "9000000001", "1 FC Road", 18.52, 73.85), "Shoes",
				"Bata", "Footwear", "Sale");
		AppRun.open(notification).findViewById(R.id.gotIt).performClick();
		Intent flip = AppRun.nextStarted();
		assertEquals(FlipWebViewActivity.class.getName(), flip.getComponent().getClassName());
		assertEquals(id + "|http://promo-server.example/PromoServer/images/" + id + ".jpg|Pune|Bata",
				flip.getStringExtra("urlString"));
	}

	@Test
	public void firstChoiceSendsShoppersToTheMapAndMerchantsToTheDrawer() {
		Intent choice = new Intent(RuntimeEnvironment.getApplication(), FirstChoiceActivity.class);
		AppRun.open(choice).findViewById(R.id.shopperBtn).performClick();
		Intent shopper = AppRun.nextStarted();
		assertEquals(MainActivity.class.getName(), shopper.getComponent().getClassName());
		assertNull(shopper.getStringExtra("openDrawer"));

		AppRun.open(choice).findViewById(R.id.merchantBtn).performClick();
		Intent merchant = AppRun.nextStarted();
		assertEquals(MainActivity.class.getName(), merchant.getComponent().getClassName());
		// The shopper button sends no openDrawer extra, while the merchant button sets it to the
		// string "openDrawer", the same value MainActivityTest uses to open the drawer.
		assertEquals("openDrawer", merchant.getStringExtra("openDrawer"));
	}
}
