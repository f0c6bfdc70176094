package com.alletra.shopbindaas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alletra.shopbindaas.util.GetPromoListByMerchantAsyncTask;
import com.alletra.shopbindaas.util.UploadMerchantAsyncTask;
import com.alletra.shopbindaas.util.UploadPromotionsAsyncTask;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.BackEnd;

/**
 * Runs the app as a user would: the stand-in back end answering, activities started from the
 * intents the app sends, the main looper run until the app's background work has come back.
 */
class AppRun {

	private static HttpServer[] servers;

	/**
	 * Starts the stand-in back end on ports 80 and 443 (HTTPS) with nothing stored, replacing the
	 * one an earlier test started; a server that something else runs there is used as it is.
	 */
	static synchronized void backEnd() throws IOException {
		if (servers != null) {
			for (HttpServer server : servers) {
				server.stop(0);
			}
		} else {
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress("127.0.0.1", 80), 500);
				return;
			} catch (IOException notRunning) {
				// start our own
			}
		}
		servers = BackEnd.start(80, 443);
	}

	/** From now on only HTTPS answers: plain HTTP to the back end is refused. */
	static void plainHttpRefused() {
		servers[0].stop(0);
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The device knows where it is: a last GPS fix at that point. */
	static void deviceAt(double latitude, double longitude) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** What the geocoder answers from now on. */
	static void geocoderFinds(String city, double latitude, double longitude) {
		Address address = new Address(Locale.getDefault());
		address.setLocality(city);
		address.setFeatureName("Main Road");
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		GeocoderShadow.addresses = new ArrayList<Address>(Arrays.asList(address));
	}

	/** Registers a merchant in Pune at that point through the app's own task; returns its id. */
	static String merchant(String businessName, String mobile, String address, double latitude, double longitude)
			throws Exception {
		Object[] form = { "Owner", businessName, mobile, "shop@example.com", "", address, "Pune", "411001", "India",
				String.valueOf(latitude), String.valueOf(longitude), "1234", "" };
		String reply = new UploadMerchantAsyncTask(RuntimeEnvironment.getApplication(), result -> {
		}).execute(form).get();
		return UtilityActivity.getMapforJsonString(reply).get("merchant_id");
	}

	/** Uploads a promotion with a photo through the app's own task; returns its id. */
	static String promotion(String merchantId, String name, String brand, String category, String tags)
			throws Exception {
		File photo = photo(Color.BLUE);
		Object[] form = { BitmapFactory.decodeFile(photo.getPath()), name, name + " for less", "20", merchantId,
				brand, category, photo.getPath(), tags };
		assertEquals("true", new UploadPromotionsAsyncTask(RuntimeEnvironment.getApplication(), result -> {
		}).execute(form).get());
		JSONArray promos = (JSONArray) new GetPromoListByMerchantAsyncTask().execute(merchantId).get().get("promos");
		return ((JSONObject) promos.get(promos.size() - 1)).get("promo_id").toString();
	}

	/** A JPEG of one colour, as a camera or the gallery leaves it. */
	static File photo(int color) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Types into the field the way a user does: focus (as the host reports it), then text. */
	static void type(View root, int id, String text) {
		EditText field = (EditText) root.findViewById(id);
		field.requestFocus();
		shadowOf((Activity) field.getContext()).setCurrentFocus(field);
		field.setText(text);
	}

	/** The section the drawer's row at that position opens, before any reply has come back. */
	static Fragment section(MainActivity main, int position) {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		drawer.performItemClick(drawer.getChildAt(position), position, position);
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static String dialogMessage() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Runs the main looper until the condition holds, waiting for background tasks. */
	static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next activity the app started, waited for. */
	static Intent nextStarted() {
		final Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Creates the activity that the intent names, as the system would; its onCreate has returned. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> created(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).create();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Creates, starts and resumes the activity that the intent names, as the system would. */
	static <T extends Activity> T open(Intent intent) {
		return AppRun.<T>created(intent).start().postCreate(null).resume().visible().get();
	}
}
