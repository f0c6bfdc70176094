/*
 * Posts a promo id and the user's saved city to the server's merchant-promo-details endpoint on a
 * background thread, and returns the whole response body as one string. The Context passed to the
 * constructor is used only to read the default SharedPreferences. The response status is not
 * checked. Any exception during the request or the read makes the result null.
 */
package com.alletra.shopbindaas.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
* It sends request to get merchant and promo details of a promo.
*/
public class GetMerchantAndPromosDetailsAsyncTask extends AsyncTask<String, Void, String> {
	
	/**
	 * Held so that doInBackground can open the default SharedPreferences from the worker thread.
	 */
	Context context; 
	public GetMerchantAndPromosDetailsAsyncTask(Context context)
	{
		this.context= context;
	}

	@Override
	protected String doInBackground(String... paramsObj) {
		// Create a new HttpClient and Post Header
		HttpClient httpClient;
		HttpContext localContext = new BasicHttpContext();
		String streamResponse = null;
		// Only the first argument is read, and it is read outside the try block, so an empty
		// argument array throws instead of returning null.
		String promo_id = paramsObj[0];
		
		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Falls back to an empty string when no city has been saved, so the city part is still
		// sent, just empty.
		String user_city = mPrefs.getString("user_city", "");
		System.out.println("*** doInBackground ** promoID " + promo_id);
		try {
			httpClient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(
					"http://promo-server.example/PromoServer/spring/promos/merchantpromodetails");

			MultipartEntity entity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			entity.addPart("promoID", new StringBody(promo_id));
			entity.addPart("city", new StringBody(user_city));

			System.out.println("More Details Send City is :" + user_city);

			httpPost.setEntity(entity);
			HttpResponse response = httpClient
					.execute(httpPost, localContext);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(response.getEntity()
							.getContent(), "UTF-8"));
			String sResponse;
			streamResponse = "";
			// readLine drops line endings, so a two-line body "a" and "b" comes back as "ab".
			while ((sResponse = reader.readLine()) != null) {
				streamResponse = streamResponse + sResponse;
			}
			httpClient.getConnectionManager().shutdown();
		System.out.println("BufferedReader response " + streamResponse);
		return streamResponse;

		} catch (Exception e) {
			System.out.println("Error in getting promotion details - " + e.getMessage());
			e.printStackTrace();
		}
	// Reached only after an exception, so null means the request or the read failed, while an
	// empty body gives "".
	return null;
	}

	protected void onPostExecute(Bitmap result) {
	}
}
