/*
 * Fetches promotions near a location. Five positional string arguments are posted as multipart
 * text fields to the server's all-promotions endpoint, and on HTTP 200 the body is returned as one
 * string. Any other status, or an exception, gives null. onPostExecute then hands the string or
 * null to the listener given to the constructor, and that listener is the only way callers receive
 * the result.
 */
package com.alletra.shopbindaas.util;

import android.os.AsyncTask;
import android.util.Log;

import com.alletra.shopbindaas.AsyncTaskCompleteListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
* It sends request to get promos according to search
*/
public class GetPromosAsyncTask extends AsyncTask<String, Void, String> {

	/**
	 * Set once in the constructor and called from onPostExecute with each result; a null listener
	 * would throw there.
	 */
	private AsyncTaskCompleteListener<String> callback;

	public GetPromosAsyncTask(AsyncTaskCompleteListener<String> cb) { 
		callback = cb;		
	}

	@Override
	protected String doInBackground(String... args) {
		// Create a new HttpClient and Post Header
		HttpClient httpClient;
		HttpPost httpPost;
		HttpContext localContext = new BasicHttpContext();
		String streamResponse = null;
		// Arguments are positional: latitude, longitude, search radius, city, offset. Fewer than
		// five strings throws ArrayIndexOutOfBoundsException before the try block.
		String latitude = args[0];
		String longitude = args[1];
		String userSearchRadius = args[2];
		String user_city = args[3];
		String offset = args[4];
		try {
			httpClient = new DefaultHttpClient();

				httpPost = new HttpPost(
							"http://promo-server.example/PromoServer/spring/promos/getAllPromotions");

			MultipartEntityBuilder entity = MultipartEntityBuilder.create();
			entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			entity.addTextBody("latitude", latitude);
			entity.addTextBody("longitude", longitude);
			entity.addTextBody("userSearchRadius", userSearchRadius);
			entity.addTextBody("city", user_city);
			entity.addTextBody("offset",offset);
			
			HttpEntity httpentity = entity.build();
			httpPost.setEntity(httpentity);

			HttpResponse response = httpClient
									.execute(httpPost, localContext);

			StatusLine statusLine = response.getStatusLine();
			// Only a 200 response is read; other codes are logged and fall through to the final
			// return null.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				Log.d("Get Promo Task ","200 Staus code Ok ");
				BufferedReader reader = new BufferedReader(
										new InputStreamReader(
										response.getEntity().getContent(),
										"UTF-8"));

				String sResponse;
				streamResponse = "";
				while ((sResponse = reader.readLine()) != null) {
					// Lines are joined without separators, so callers get the body as one unbroken
					// string.
					streamResponse = streamResponse + sResponse;
				}
				httpClient.getConnectionManager().shutdown();
				
				return streamResponse;

			} else {
				Log.d("Get Promo Task Error", "Get Promo Request Status : "
										+ statusLine.getStatusCode());
				// Closes the unread error body before falling through to return null.
				response.getEntity().getContent().close();
				System.err.println("TEMP ERROR Null Return");
			}
		} catch (Exception e) {
			System.out.println("Error in GetPromosAsyncTask while getting promotion details - " + e.getMessage());
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		System.out.println("on Post execute called of GetPromoTask");
		// Runs on the UI thread after doInBackground, so the listener may touch views directly. It
		// receives null when the request failed or the status was not 200.
		callback.onTaskComplete(result);
	}
	
}
