/*
 * Posts a merchant id as a multipart text field to the server's merchant-details endpoint in the
 * background, and returns the response body joined into one string. The status code is not
 * checked, so the body of a non-200 response is returned the same way as a normal one. Any
 * exception while building, sending or reading the request gives null.
 */
package com.alletra.shopbindaas.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;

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
* It sends request to get details of a merchant.
*/
public class GetMerchantDetailsAsyncTask extends AsyncTask<String, Void, String> {
	Bitmap logoImage;
	String storeName;

	@Override
	protected String doInBackground(String... paramsObj) {
		// Create a new HttpClient and Post Header
		HttpClient httpClient;
		HttpPost httpPost;
		HttpContext localContext = new BasicHttpContext();
		String streamResponse = null;
		// Only the first argument is used, and it is read before the try block, so a missing
		// argument throws instead of yielding null.
		String merchant_id = paramsObj[0];
		try {
			httpClient = new DefaultHttpClient();

			httpPost = new HttpPost(
					"https://promo-server.example/PromoServer/spring/promos/getMerchantDetails");

			MultipartEntityBuilder entity = MultipartEntityBuilder.create();
			entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			entity.addTextBody("merchant_id", merchant_id);

			HttpEntity httpentity = entity.build();
			httpPost.setEntity(httpentity);
			HttpResponse response = httpClient
					.execute(httpPost, localContext);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(response.getEntity()
							.getContent(), "UTF-8"));
			String sResponse;
			streamResponse = "";
			// Lines are joined with no separator, because readLine strips the line terminators.
			while ((sResponse = reader.readLine()) != null) {
				streamResponse = streamResponse + sResponse;
			}
			httpClient.getConnectionManager().shutdown();
		System.out.println("BufferedReader response " + streamResponse);
		return streamResponse;

		} catch (Exception e) {
			System.out.println("Error in getting Merchant details - " + e.getMessage());
			e.printStackTrace();
		}
	return null;
	}

	protected void onPostExecute(Bitmap result) {
	}
}
