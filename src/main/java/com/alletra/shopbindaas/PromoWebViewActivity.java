/*
 * Shows the promo_web_view_activity_222 layout and does nothing more.
 */
package com.alletra.shopbindaas;

import android.app.Activity;
import android.os.Bundle;

public class PromoWebViewActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promo_web_view_activity_222);
	}
}
