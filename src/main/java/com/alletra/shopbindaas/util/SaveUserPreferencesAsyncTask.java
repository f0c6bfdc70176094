/*
 * Sends a user's profile and preferences to the deals server as a multipart form, off the UI
 * thread, and returns the whole reply body as one string. execute needs nine arguments: eight
 * Strings (user id, mobile, email, name, search radius, city, device id, referral id) and then a
 * Boolean notification flag. The flag is turned into a "y" or "n" field, and any failure during
 * the request turns the result into null.
 */
package com.alletra.shopbindaas.util;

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

public class SaveUserPreferencesAsyncTask extends AsyncTask<Object, Void, String>{

	

	@Override
	protected String doInBackground(Object... params) {
			String user_id = (String) params[0];
			String mobile = (String) params[1];
			String email = (String) params[2];
			String name = (String) params[3];
			String searchRadius=(String) params[4];
			String city = (String) params[5];
			String deviceId=(String) params[6];
			String referId=(String) params[7];
			// Unboxing happens outside the try block, so a null flag throws a NullPointerException
			// out of doInBackground.
			boolean notification=(Boolean) params[8];
		
			// Starts empty so reply lines can be appended; a successful call with an empty body
			// therefore returns "", while failure returns null.
			String response = "";
	        String nStatus;
	 		try {
	 			// Encodes the flag for the server: true becomes "y", false becomes "n".
	 			if(notification)
		 		{
		 			nStatus="y";
		 		}
		 		else{
		 			nStatus="n";
		 		}
	 			 HttpClient httpClient = new DefaultHttpClient();
			        HttpContext localContext = new BasicHttpContext();
			        HttpPost httpPost = new HttpPost("https://deals-server.example/DealsServer/spring/deals/saveUserPreferences");
			        
			        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			        
System.out.println("Executing Save User Pref Asynk Task ");
			        	
			     entity.addPart("user_id", new StringBody(user_id));
			     entity.addPart("name", new StringBody(name));
			     entity.addPart("mobile", new StringBody(mobile));
			     entity.addPart("email", new StringBody(email));
			     entity.addPart("city",new StringBody(city));
			     entity.addPart("searchRadius",new StringBody(searchRadius));
			     entity.addPart("device_id",new StringBody(deviceId));
			     entity.addPart("referral_device_id",new StringBody(referId));
			     entity.addPart("notification",new StringBody(nStatus));
			     System.out.println("notification send is :"+nStatus);

		      
			        httpPost.setEntity(entity);
			        // Making server call
			        HttpResponse localResponse = httpClient.execute(httpPost, localContext);

			        BufferedReader reader = new BufferedReader(new InputStreamReader(
			        		localResponse.getEntity().getContent(), "UTF-8"));
			        String line;
			        // Joins every line without separators, so a body of "ok" and "done" on two
			        // lines comes back as "okdone".
			        while((line=reader.readLine())!=null) {
			        	response += line;
			        }
			        httpClient.getConnectionManager().shutdown();
			        System.out.println("Some error came up"+response);
	 		}
	 		catch(Exception e) {
	 			System.out.println("\n\n **** SaveUserPreferencesAsyncTask  - Error in Saving preferences"+e.getMessage());
	 			e.printStackTrace();
	 			// Discards any partly read body so callers see only null on failure.
	 			response = null;
	 		}
	        
			return response;
	}

	protected void onPostExecute() {
	}

	
}
