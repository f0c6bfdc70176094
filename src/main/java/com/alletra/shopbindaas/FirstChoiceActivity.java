/*
 * Offers two buttons on first run: each starts the main screen and finishes this one, so Back does
 * not return here, and the merchant button adds an extra that makes the main screen open its
 * drawer.
 */
package com.alletra.shopbindaas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * First-run choice: a shopper goes to the map, a merchant to the main screen with its drawer open
 * to register.
 */
public class FirstChoiceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_choice_activity);

		Button shopperBtn = (Button) findViewById(R.id.shopperBtn);
		shopperBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FirstChoiceActivity.this, MainActivity.class));
				finish();
			}
		});

		Button merchantBtn = (Button) findViewById(R.id.merchantBtn);
		merchantBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(FirstChoiceActivity.this, MainActivity.class);
				// MainActivity only checks this extra for non-null, so the value itself does not
				// matter.
				i.putExtra("openDrawer", "openDrawer");
				startActivity(i);
				finish();
			}
		});
	}
}
