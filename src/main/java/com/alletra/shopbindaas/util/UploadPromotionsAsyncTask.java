/*
 * Uploads a new promotion to the deals server: the image file named by a URI string goes as a
 * binary "photo" part, with name, description, discount, merchant id, brand, category and search
 * tags as text parts. execute needs nine arguments, a Bitmap first and then eight Strings in the
 * order doInBackground reads them. The constructor stores the context and listener and inflates a
 * layout to look up two LinearLayouts. doInBackground runs the request off the UI thread, and
 * onPostExecute passes the first reply line, or null on failure, to the listener on the UI thread.
 */
package com.alletra.shopbindaas.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.alletra.shopbindaas.AsyncTaskCompleteListener;
import com.alletra.shopbindaas.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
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

public class UploadPromotionsAsyncTask extends AsyncTask<Object, Void, String>{
	Context context;
	LinearLayout loadingView, resourceView;

	
	private AsyncTaskCompleteListener<String> callback;
	
	public UploadPromotionsAsyncTask(Context ctx, AsyncTaskCompleteListener<String> cb) {
		context=ctx;
		callback = cb;
		LayoutInflater layoutInflaterAndroid = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = layoutInflaterAndroid.inflate(R.layout.pick_facebook_promos, null);
        

        resourceView = (LinearLayout) mView.findViewById(R.id.resourceView);
        loadingView = (LinearLayout) mView.findViewById(R.id.loadingView);
    }

	

	@Override
	protected String doInBackground(Object... params) {

        // The Bitmap must be non-null; a null one throws at getWidth inside the try block, so the
        // task returns null.
        Bitmap photo = (Bitmap) params[0];

			String promoname = (String) params[1];
			String promo_desc = (String) params[2];
			String discount_percentage = (String) params[3];
			String merchant_id = (String) params[4];
			String brand = (String) params[5];
			String category = (String) params[6];
			String filePath = (String) params[7];
			String searchTags = (String) params[8];
			String response = null;
	        
	 		try {
	 			 HttpClient httpClient = new DefaultHttpClient();
			        HttpContext localContext = new BasicHttpContext();
			        HttpPost httpPost = new HttpPost("http://deals-server.example/DealsServer/spring/deals/savePromotion");
			        
			        // Scaled size is computed but the bitmap itself is not resized
			        int orig_width = photo.getWidth();
			        int orig_height = photo.getHeight();

			        // Worked example: a 1200 by 900 photo gives ratio 0.75, new_width 1600 and
			        // new_height 1200. A zero width makes the float division give Infinity or NaN,
			        // which the int cast turns into Integer.MAX_VALUE or 0.
			        float ratio = (float)orig_height/orig_width;
			        int new_width = 800 * 2;
			        int new_height  = (int) (new_width * ratio);
		            
			        // Bitmap is compressed to PNG bytes; the upload itself sends the file at filePath
			        ByteArrayOutputStream bos = new ByteArrayOutputStream();
			        // PNG is lossless, so the quality value of 100 has no effect on the output.
			        photo.compress(Bitmap.CompressFormat.PNG, 100, bos);
			        byte[] byte_arr = bos.toByteArray();
			        
			        MultipartEntityBuilder entity = MultipartEntityBuilder.create();
			        
			 		entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

			 		File sourceFile = new File(Uri.parse(filePath).getPath());
		 		    // The file is read when the request body is written, so a missing or
		 		    // unreadable file fails during execute and leads to a null result.
		 		    entity.addBinaryBody("photo", sourceFile);

			 		entity.addTextBody("promoname", promoname);
			 		entity.addTextBody("promo_desc",promo_desc);
			 		entity.addTextBody("discount_percentage",discount_percentage);
			 		entity.addTextBody("merchant_id",merchant_id);
			 		entity.addTextBody("brand",brand);
			 		entity.addTextBody("category",category);
			 		// The searchTags argument is sent under the field name "search_tags".
			 		entity.addTextBody("search_tags",searchTags);
			     HttpEntity httpentity = entity.build();
			        httpPost.setEntity(httpentity);

			        HttpResponse localResponse = httpClient.execute(httpPost, localContext);

			        BufferedReader reader = new BufferedReader(new InputStreamReader(
			        		localResponse.getEntity().getContent(), "UTF-8"));
			        // Only the first reply line is kept; an empty body gives null.
			        response = reader.readLine();
			        httpClient.getConnectionManager().shutdown();
	 		}
	 		catch(Exception e) {
	 			System.out.println("\n\n***** UploadPromotionsAsyncTask  - Error in saving promotion"+e.getMessage());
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
		// Called on the UI thread with whatever doInBackground returned, including null.
		callback.onTaskComplete(response);
	}
}
