/*
 * Searches promotions by tag. It first reverse-geocodes the latitude and longitude with Android's
 * Geocoder to find a city name. It then posts the coordinates, tag, radius and that city to the
 * server's promotions-by-tags endpoint. The body is joined into one string and passed to the
 * listener in onPostExecute, and an exception during the request gives null. A geocoding failure
 * does not stop the request; the city is then sent as an empty string.
 */
package com.alletra.shopbindaas.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.alletra.shopbindaas.AsyncTaskCompleteListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * It sends request to get promos according to tags
 */
public class GetPromosByTagsAsyncTask extends AsyncTask<String, Void, String> {

	private AsyncTaskCompleteListener<String> callback;
	/**
	 * Needed to build the Geocoder inside doInBackground.
	 */
	Context ctx;

	public GetPromosByTagsAsyncTask(Context ctx,AsyncTaskCompleteListener<String> cb) {
		this.callback = cb;
		this.ctx= ctx;
	}

	@Override
	protected String doInBackground(String... args) {
		// Create a new HttpClient and Post Header
		HttpClient httpClient;
		HttpPost httpPost;
		HttpContext localContext = new BasicHttpContext();
		String tagResponse = null;
		// Expected argument order is latitude, longitude, search tag, search radius; fewer than
		// four throws here.
		String latitude = args[0];
		String longitude = args[1];
		String searchTag = args[2];
		String userSearchRadius = args[3];
		
		// Get City From latitude And longitude
		String cityName = "";
		Geocoder gcd = new Geocoder(ctx, Locale.getDefault());

		try {
			// Asks for at most one address; getFromLocation blocks while it looks the point up, so
			// it must stay on the background thread.
			List<Address> address = gcd.getFromLocation(
					Double.parseDouble(latitude),
					Double.parseDouble(longitude), 1);
			// Checks for null, an empty list and a missing locality, so cityName keeps "" when no
			// city is known for the point.
			if (address != null && address.size() > 0 && address.get(0).getLocality() != null) {
				cityName = address.get(0).getLocality();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			httpClient = new DefaultHttpClient();

			httpPost = new HttpPost(
					"http://promo-server.example/PromoServer/spring/promos/getPromotionsByTags");

			MultipartEntityBuilder entity = MultipartEntityBuilder.create();
			entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			entity.addTextBody("latitude", latitude);
			entity.addTextBody("longitude", longitude);
			entity.addTextBody("search_tags", searchTag);
			entity.addTextBody("userSearchRadius", userSearchRadius);
			entity.addTextBody("city", cityName);

			HttpEntity httpentity = entity.build();
			httpPost.setEntity(httpentity);
			// Unlike the status-checking tasks, any response code is read, so a non-200 body
			// reaches the listener as text.
			HttpResponse response = httpClient.execute(httpPost,
					localContext);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(response.getEntity()
							.getContent(), "UTF-8"));

			String sResponse;
			tagResponse = "";	
			while ((sResponse = reader.readLine()) != null) {
				tagResponse = tagResponse + sResponse;
			}
			httpClient.getConnectionManager().shutdown();
			
			return tagResponse;
		} catch (Exception e) {
			System.out
					.println("Error in GetPromosByTagsAsyncTask while getting promotion details - "
							+ e.getMessage());
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		System.out.println("on Post execute called of GetPromoByTagsTask");
		// Called on the UI thread with the joined body, or with null after an exception.
		callback.onTaskComplete(result);
	}

}
