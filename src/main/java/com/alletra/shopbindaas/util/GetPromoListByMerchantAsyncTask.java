/*
 * Sends a merchant id to the server's promo-list-by-merchant endpoint and, only on HTTP 200, reads
 * the whole body and parses it with json-simple into a JSONObject. Several cases leave the result
 * null: a non-200 status, a read error, a body that is not a JSON object, or any other exception.
 * Callers must therefore treat null as "no list". The task keeps no state and takes no constructor
 * arguments.
 */
package com.alletra.shopbindaas.util;

import android.os.AsyncTask;
import android.util.Log;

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
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * It sends request to get list of promos that belongs to particular merchant_id
 * 
 * @param merchant_id
 * merchant id
 */
public class GetPromoListByMerchantAsyncTask extends
		AsyncTask<String, Void, JSONObject> {

	public GetPromoListByMerchantAsyncTask() {

	}

	@Override
	protected JSONObject doInBackground(String... paramsObj) {
		// Create a new HttpClient and Post Header
		HttpClient httpClient;
		HttpPost httpPost;
		HttpContext localContext = new BasicHttpContext();
		// Only the first argument is used, and a missing one throws here, before the try block.
		String merchant_id = paramsObj[0];

		JSONObject json_response = null;
		try {
			httpClient = new DefaultHttpClient();

			httpPost = new HttpPost(
					"http://promo-server.example/PromoServer/spring/promos/getPromoListByMerchant");

			MultipartEntityBuilder entity = MultipartEntityBuilder.create();
			entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			entity.addTextBody("merchant_id", merchant_id);

			HttpEntity httpentity = entity.build();
			httpPost.setEntity(httpentity);
			HttpResponse response = httpClient
					.execute(httpPost, localContext);

			StatusLine statusLine = response.getStatusLine();
			// Only a 200 response is read and parsed; for any other code the body is closed unread
			// and json_response stays null.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				Log.d("GEt PromoList By Mercant Status Code :", "200 Staus code Ok ");
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent(), "UTF-8"));

				String sResponse;
				String streamResponse="";
				while ((sResponse = reader.readLine()) != null) {
					streamResponse = streamResponse + sResponse;
				}
				httpClient.getConnectionManager().shutdown();
				JSONParser parser = new JSONParser();
				// The cast assumes the top-level JSON value is an object, so a body such as [1,2]
				// raises ClassCastException, which the catch below absorbs, leaving null.
				json_response = (JSONObject) parser.parse(streamResponse);

			} else {
				Log.d("Get Merchant Promo Request Error",
						"Search Tag Request Status : " + statusLine.getStatusCode());
				// Closes the unread error body, since nothing else consumes it on this branch.
				response.getEntity().getContent().close();
				System.err.println("TEMP ERROR");
			}
		} catch (Exception e) {
			System.out.println("Error in GetPromosList of Merchant Asynk Task - " + e.getMessage());
			e.printStackTrace();
		}

		return json_response;
	}
	
}
