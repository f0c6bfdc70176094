/*
 * Downloads one image off the UI thread. It sends an empty multipart POST to a fixed URL, decodes
 * the response body into a Bitmap, keeps it in logoImage and logs how long the request took. Any
 * exception makes the task return null.
 */
package com.alletra.shopbindaas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class FetchImageAsyncTask extends AsyncTask<String, Void, Bitmap> {
	
	
	Bitmap logoImage;
	String storeName;

	@Override
	protected Bitmap doInBackground(String... params) {
		
		HttpContext localContext = new BasicHttpContext();
		String imageUrl ="http://portal.example/NewsAndEvents/Promos%20Library/march13_15_3.jpg";
		
		try {
			// make HTTP Post request
			HttpClient httpClient = new DefaultHttpClient();
			long t = System.currentTimeMillis();
			HttpPost httpPost = new HttpPost(imageUrl);
			
			
			// A multipart entity with no parts, so the POST body carries no fields.
			MultipartEntity entity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);

			httpPost.setEntity(entity);
			HttpResponse response = httpClient.execute(httpPost,
					localContext);
			 InputStream in = response.getEntity().getContent();
             BufferedInputStream bis = new BufferedInputStream(in);
             // BitmapFactory returns null when the bytes cannot be decoded, so a successful
             // request can still yield null.
             logoImage = BitmapFactory.decodeStream(bis);
             // Shutdown comes after decoding because it closes the connection that the content
             // stream reads from.
             httpClient.getConnectionManager().shutdown();
             long endTime = System.currentTimeMillis();

             System.out.println("Getting Image took " + (endTime - t) + " milliseconds");
             
            return logoImage;

		} catch (Exception e) {
			System.out.println("Some error came up"+e.getMessage());
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Bitmap image) {
		
    }
	
	
	
}
