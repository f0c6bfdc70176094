/*
 * Sends a Facebook promotion id with its brand, category, merchant id and a brand-exists flag to
 * the deals server as a multipart POST, then passes the first line of the reply to a listener. The
 * constructor stores the context and listener and inflates a layout to look up two LinearLayouts.
 * doInBackground runs the request off the UI thread, and onPostExecute hands its result to the
 * listener on the UI thread. execute needs five arguments in the order doInBackground reads them:
 * four Strings, then a Boolean.
 */
package com.alletra.shopbindaas.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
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

public class SaveFacebookPromotionIDTask extends AsyncTask<Object, Void, String>{
	Context context;
	LinearLayout loadingView, resourceView;

	
	/**
	 * Gets the raw reply line in onPostExecute, or null when the request failed or the body was
	 * empty.
	 */
	private AsyncTaskCompleteListener<String> callback;
	
	public SaveFacebookPromotionIDTask(Context ctx, AsyncTaskCompleteListener<String> cb) {
		context=ctx;
		callback = cb;
		// Inflating with a null parent leaves the view detached from any hierarchy, so the two
		// LinearLayouts are only held, not displayed.
		LayoutInflater layoutInflaterAndroid = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = layoutInflaterAndroid.inflate(R.layout.pick_facebook_promos, null);
        

        resourceView = (LinearLayout) mView.findViewById(R.id.resourceView);
        loadingView = (LinearLayout) mView.findViewById(R.id.loadingView);
    }

	

	@Override
	protected String doInBackground(Object... params) {
		

			// These casts run before the try block, so fewer than five arguments or a wrong type
			// throws out of doInBackground instead of producing a null result.
			String fbid = (String) params[0];
			String brand = (String) params[1];
			String category = (String) params[2];
			String merchantID = (String) params[3];
			Boolean isBrandExists = (Boolean) params[4];
			// Stays null unless the request succeeds, so any failure below reaches the listener as
			// null.
			String response = null;
	        
	 		try {
	 			 HttpClient httpClient = new DefaultHttpClient();
			        HttpContext localContext = new BasicHttpContext();
			        HttpPost httpPost = new HttpPost("http://deals-server.example/DealsServer/spring/deals/saveFacebookPromotionID");
			        
			        MultipartEntityBuilder entity = MultipartEntityBuilder.create();
			        
			 		entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			 		entity.addTextBody("fbid", fbid);
			 		entity.addTextBody("brand",brand);
			 		entity.addTextBody("category",category);
			 		entity.addTextBody("merchantID",merchantID);
			 		// The Boolean is sent as "true" or "false"; a null flag throws inside the try
			 		// and yields a null result.
			 		entity.addTextBody("isBrandAlreadyExists", isBrandExists.toString());
			 		Log.d("Brand Exists","Is Brand Exists : "+isBrandExists);
			     HttpEntity httpentity = entity.build();
			        httpPost.setEntity(httpentity);

			        HttpResponse localResponse = httpClient.execute(httpPost, localContext);

			        BufferedReader reader = new BufferedReader(new InputStreamReader(
			        		localResponse.getEntity().getContent(), "UTF-8"));
			        // Only the first line is kept, and an empty body makes readLine return null.
			        response = reader.readLine();
			        httpClient.getConnectionManager().shutdown();
	 		}
	 		catch(Exception e) {
	 			System.out.println("\n\n **** SaveFacebookPromotionIDTask  - Error in Saving Facebook ID"+e.getMessage());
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
		System.out.println("on Post execute called");
		callback.onTaskComplete(response);
	}
}
