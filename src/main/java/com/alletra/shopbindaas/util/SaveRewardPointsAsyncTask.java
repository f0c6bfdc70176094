/*
 * Posts a mobile number, email, pin, promotion id and merchant id to the reward-points endpoint as
 * a multipart form, off the UI thread, and returns the first line of the server's reply. No
 * listener is held, so the result is reachable only through the AsyncTask itself. execute must
 * receive five Strings in the order doInBackground reads them.
 */
package com.alletra.shopbindaas.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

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

public class SaveRewardPointsAsyncTask extends AsyncTask<Object, Void, String>{

	

	@Override
	protected String doInBackground(Object... params) {
		
			// The casts sit outside the try block, so a missing or non-String argument throws
			// rather than returning null.
			String mobile = (String) params[0];
			String email = (String) params[1];
			String pin = (String) params[2];
			String promoID = (String) params[3];
			String merchantID = (String) params[4];
			// Returned unchanged as null when anything in the try block throws.
			String response = null;
	        
	 		try {
	 			 HttpClient httpClient = new DefaultHttpClient();
			        HttpContext localContext = new BasicHttpContext();
			        HttpPost httpPost = new HttpPost("https://deals-server.example/DealsServer/spring/deals/saveRewardPoints");
			        
			        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			        
			     entity.addPart("mobile", new StringBody(mobile));
			     entity.addPart("email", new StringBody(email));
			     entity.addPart("pin", new StringBody(pin));
			     entity.addPart("promoID", new StringBody(promoID));
			     entity.addPart("merchantID", new StringBody(merchantID));
		      
			        httpPost.setEntity(entity);
			        // Making server call
			        HttpResponse localResponse = httpClient.execute(httpPost, localContext);

			        BufferedReader reader = new BufferedReader(new InputStreamReader(
			        		localResponse.getEntity().getContent(), "UTF-8"));
			        // Keeps only the first reply line; an empty body gives null.
			        response = reader.readLine();
			        httpClient.getConnectionManager().shutdown();
	 		}
	 		catch(Exception e) {
	 			System.out.println("\n\n **** SaveRewardPointsAsyncTask  - Error in Saving Reward Points"+e.getMessage());
	 			e.printStackTrace();
	 		}
	        
			return response;
	}

	protected void onPostExecute(Bitmap result) {
	}

	
}
