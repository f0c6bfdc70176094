/*
 * Shows one background-fetched image when the screen opens and fetches a second image each time
 * the button is tapped. Both loads go through getTestImage, which starts a FetchImageAsyncTask
 * whose onPostExecute puts the bitmap into logoImage. Both addresses are fixed in the code.
 */
package com.alletra.shopbindaas;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class PromoViewActivity extends Activity {
	ImageView logoImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promo_view);
		logoImage = (ImageView) findViewById(R.id.promoImage);
		Button nextPromoBtn = (Button) findViewById(R.id.nextPromoBtn);
		String url = "https://www.facebook.com/l.php?u=https%3A%2F%2Ffbcdn-sphotos-e-a.akamaihd.net%2Fhphotos-ak-xfp1%2Fv%2Ft1.0-9%2Fs130x130%2F10404145_10206310560667623_5605654356812664447_n.jpg%3Foh%3D083d2a0cf6697cabc44f8a0fe2367adb%26oe%3D55B4A018%26__gda__%3D1434075617_58d3d0127bbfbf5e710bf70acf880c06&h=pAQHx85q5";
		// The first fetch starts in onCreate, so the image view stays empty until it finishes.
		getTestImage(url);
		
		nextPromoBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String url = "http://quotesnsmiles.com/wp-content/uploads/2012/12/buddha-700x210.jpg";
				// Each tap starts a new fetch of the same address. When several fetches overlap,
				// the last one to finish sets the image.
				getTestImage(url);
			}
			
		});

	}
	
	/**
	 * Fetches the image in the background and shows it when it arrives. A null bitmap clears the
	 * view.
	 */
	private void getTestImage(String url) {
		new FetchImageAsyncTask() {
			@Override
			protected void onPostExecute(Bitmap logo_image) {
				PromoViewActivity.this.logoImage.setImageBitmap(logo_image);
			}
		}.execute(url);
	}
}
