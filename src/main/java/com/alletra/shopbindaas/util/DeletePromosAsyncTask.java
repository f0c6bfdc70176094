package com.alletra.shopbindaas.util;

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
 * @Class : DeletePromosAsyncTask  
 * This Class Send request to server for Delete Selected promos.
 * Promo id which needs to be deleted is send to this task as a http post request.
 * In response to this request it received success and Log("Promo Deleted Request Send Success") is written.
 */
public class DeletePromosAsyncTask extends
		AsyncTask<Object, Void, String> {

	@Override
	protected String doInBackground(Object... paramsObj) {
		String promos_id = paramsObj[0].toString();

		HttpClient httpClient;
		HttpContext localContext;
		HttpPost httpPost;
		String streamResponse = "";
		try {
			httpClient = new DefaultHttpClient();
			localContext = new BasicHttpContext();
				httpPost = new HttpPost(
							"http://promo-server.example/PromoServer/spring/promos/deletePromos");

			MultipartEntityBuilder entity = MultipartEntityBuilder.create();
			entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			entity.addTextBody("promo_id", promos_id);
			System.out.println("Promo iDs to be Deleted are  :" + promos_id );

			HttpEntity httpentity = entity.build();
			httpPost.setEntity(httpentity);

			HttpResponse response = httpClient.execute(httpPost,
					localContext);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(response.getEntity()
							.getContent(), "UTF-8"));

			// Only the first line of the response is used
			streamResponse = reader.readLine();
			httpClient.getConnectionManager().shutdown();

				System.out.println("Promo Deleted Request Send Success");	

		} catch (Exception e) {
			System.out
					.println("\n\n ****DeletePromoAsync Task  - Error in Deleting Promos"
							+ e.getMessage());
			e.printStackTrace();
			streamResponse = "";
		}
		
		
		return streamResponse;
	}
}
