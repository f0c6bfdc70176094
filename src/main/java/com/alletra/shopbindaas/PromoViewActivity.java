package com.alletra.shopbindaas;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.concurrent.ExecutionException;

/**
 * Shows an image from a fixed URL and swaps to a second fixed image on button press.
 */
public class PromoViewActivity extends Activity {
	ImageView logoImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promo_view);
		logoImage = (ImageView) findViewById(R.id.promoImage);
		Button nextPromoBtn = (Button) findViewById(R.id.nextPromoBtn);
		String url = "https://www.facebook.com/l.php?u=https%3A%2F%2Ffbcdn-sphotos-e-a.akamaihd.net%2Fhphotos-ak-xfp1%2Fv%2Ft1.0-9%2Fs130x130%2F10404145_10206310560667623_5605654356812664447_n.jpg%3Foh%3D083d2a0cf6697cabc44f8a0fe2367adb%26oe%3D55B4A018%26__gda__%3D1434075617_58d3d0127bbfbf5e710bf70acf880c06&h=pAQHx85q5";
		Bitmap logo_image = getTestImage(url);
		// A null bitmap clears the view.
		logoImage.setImageBitmap(logo_image);
		
		nextPromoBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String url = "http://quotesnsmiles.com/wp-content/uploads/2012/12/buddha-700x210.jpg";
				Bitmap logo_image = getTestImage(url);
				logoImage.setImageBitmap(logo_image);
			}
			
		});

	}
	
	/**
	 * get() blocks the calling UI thread until the fetch ends. Returns null if the wait is
	 * interrupted or the task throws.
	 */
	private Bitmap getTestImage(String url) {
		Bitmap logo_image = null;
		try {
			logo_image = (Bitmap) new FetchImageAsyncTask().execute(url).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return logo_image;
	}
}
