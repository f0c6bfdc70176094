/*
 * Registers or updates a merchant by posting its contact, address, location, pin and merchant id
 * to the deals server as a multipart form, and passes the first reply line to a listener. The
 * constructor stores the context and listener and inflates a layout to look up two LinearLayouts.
 * doInBackground does the network work off the UI thread; onPostExecute runs on the UI thread and
 * forwards the result. execute needs thirteen String arguments in the order doInBackground reads
 * them.
 */
package com.alletra.shopbindaas.util;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.alletra.shopbindaas.AsyncTaskCompleteListener;
import com.alletra.shopbindaas.R;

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

public class UploadMerchantAsyncTask extends AsyncTask<Object, Void, String>{
	Context context;
	LinearLayout loadingView, resourceView;

	
	/**
	 * Receives the reply line, or null when the request failed or returned an empty body.
	 */
	private AsyncTaskCompleteListener<String> callback;
	
	public UploadMerchantAsyncTask(Context ctx, AsyncTaskCompleteListener<String> cb) {
		context=ctx;
		callback = cb;
		// The layout is inflated with no parent, so the looked-up views belong to a detached tree.
		LayoutInflater layoutInflaterAndroid = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = layoutInflaterAndroid.inflate(R.layout.pick_facebook_promos, null);
        

        resourceView = (LinearLayout) mView.findViewById(R.id.resourceView);
        loadingView = (LinearLayout) mView.findViewById(R.id.loadingView);
    }

	

	@Override
	protected String doInBackground(Object... params) {
		
			// Position decides meaning: each index maps to one form field, so reordering arguments
			// silently sends values under the wrong names.
			String name = (String) params[0];
			String businessname = (String) params[1];
			String mobile = (String) params[2];
			String email = (String) params[3];
			String landline = (String) params[4];
			String address_line1 = (String) params[5];
			String city = (String) params[6];
			String pincode = (String) params[7];
			String country = (String) params[8];
			// Latitude and longitude arrive already formatted as strings and are sent exactly as
			// given.
			String latitude = (String) params[9];
			String longitude = (String) params[10];
			String secretPin = (String) params[11];
			String merchantID = (String) params[12];
			// Left null if any step below throws, which the listener then receives.
			String response = null;
	        
	 		try {
	 			 HttpClient httpClient = new DefaultHttpClient();
			        HttpContext localContext = new BasicHttpContext();
			        HttpPost httpPost = new HttpPost("https://deals-server.example/DealsServer/spring/deals/saveMerchant");
			        
			        MultipartEntityBuilder entity = MultipartEntityBuilder.create();
			        
			 		entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			 		entity.addTextBody("name", name);
			 		entity.addTextBody("businessname",businessname);
			 		entity.addTextBody("mobile",mobile);
			 		entity.addTextBody("email",email);
			 		entity.addTextBody("landline",landline);
			 		entity.addTextBody("address_line1",address_line1);
			 		// The form always carries address_line2, set to an empty string because no
			 		// second address line is taken as an argument.
			 		entity.addTextBody("address_line2","");
			 		entity.addTextBody("city",city);
			 		entity.addTextBody("pincode",pincode);
			 		entity.addTextBody("country",country);
			 		entity.addTextBody("latitude",latitude);
			 		entity.addTextBody("longitude",longitude);
			 		// The secret pin argument goes out under the field name "pin".
			 		entity.addTextBody("pin",secretPin);
			 		entity.addTextBody("merchantID",merchantID);
			     HttpEntity httpentity = entity.build();
			        httpPost.setEntity(httpentity);

			        HttpResponse localResponse = httpClient.execute(httpPost, localContext);

			        BufferedReader reader = new BufferedReader(new InputStreamReader(
			        		localResponse.getEntity().getContent(), "UTF-8"));
			        // Only the first reply line is kept; an empty body yields null.
			        response = reader.readLine();
			        httpClient.getConnectionManager().shutdown();
	 		}
	 		catch(Exception e) {
	 			System.out.println("\n\n **** UploadMerchantAsyncTask  - Error in Saving merchant"+e.getMessage());
	 			e.printStackTrace();
	 		}
	        
			return response;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String response) {
		super.onPostExecute(response);
		// Runs on the UI thread after doInBackground returns.
		callback.onTaskComplete(response);
	}
}
