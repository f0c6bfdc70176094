package com.alletra.shopbindaas.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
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

/**
 * Fetches search tags from the server and stores them in
 * sharedPreferences, replacing the previously stored search tags.
 */
public class GetSearchTagsAsyncTask extends AsyncTask<Void, Void, String> {
	Context ctx;

	/**
	 * @Constractor : Get Context As a Parmeter .
	 * @param ctx
	 */
	public GetSearchTagsAsyncTask(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Sends the request to the server, reads the search tags from the
	 * response as a string, stores them in SharedPreferences and returns
	 * them. Returns an empty string on failure.
	 */
	@Override
	protected String doInBackground(Void... voids) {

		// Create a new HttpClient and Post Header
		HttpClient httpClient;
		HttpPost httpPost;
		HttpContext localContext = new BasicHttpContext();
		String sResponse;
		String streamResponse = null;
		try {
			httpClient = new DefaultHttpClient();
			// HttpPost
			httpPost = new HttpPost(
					"http://promo-server.example/PromoServer/spring/promos/getSearchTags");
			Log.d("GET SEARCH TAGS","Geeting Search Tags From Server");
			MultipartEntityBuilder entity = MultipartEntityBuilder.create();
			entity
					.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			HttpEntity httpentity = entity.build();
			httpPost.setEntity(httpentity);
			HttpResponse response = httpClient
					.execute(httpPost, localContext);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(response.getEntity()
							.getContent(), "UTF-8"));

			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {

				Log.d("Search Tag Request Status ","200 Staus code Ok ");
				streamResponse = "";
				while ((sResponse = reader.readLine()) != null) {
					streamResponse = streamResponse + sResponse;
				}				
				httpClient.getConnectionManager().shutdown();
				
				// Search Tag response
				System.out.println("BufferedReader response " + streamResponse);
				
				
				/**
				 * Store Search tags in Shared Preference
				 */
				SharedPreferences mPrefs = PreferenceManager
						.getDefaultSharedPreferences(ctx);
				
				SharedPreferences.Editor mEditor = mPrefs.edit();
				
				mEditor.remove("SearchTags");
				mEditor.commit();
				System.out.println("Old search tags Removed from mPrefs.");
				
				mEditor.putString("SearchTags", streamResponse);
				mEditor.commit();
				System.out.println("Successfully Stored New SearchTags in mPrefs.");
	            System.out.println("Tags Are : " + mPrefs.getString("SearchTags", ""));
	            
	            return streamResponse;
				
			} else {
				Log.d("Search Tag Request Error", "Search Tag Request Status : "
										+ statusLine.getStatusCode());
				response.getEntity().getContent().close();
				System.err.println("TEMP ERROR");
			}
		} catch (Exception e) {
			System.out.println("Error in getting Search Tags - " + e.getMessage());
			e.printStackTrace();
		}

	return "";
	}

}
