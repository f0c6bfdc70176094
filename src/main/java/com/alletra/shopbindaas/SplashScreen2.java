/*
 * Waits for a tap on gotIt and then picks the next screen. The first tap ever, tracked by the
 * "firstTimeChoice" preference, goes to FirstChoiceActivity. Later taps go to MainActivity, unless
 * the launching intent carries a non-empty "notification" extra. In that case promotions are
 * fetched with GetPromosAsyncTask from the intent's location extras and the stored search radius,
 * and a non-empty reply is opened in FlipWebViewActivity as its "urlString". Every path finishes
 * this activity after starting the next one.
 */
package com.alletra.shopbindaas;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alletra.shopbindaas.util.GetPromosAsyncTask;

public class SplashScreen2 extends Activity {
	
	SharedPreferences mPrefs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
        setContentView(R.layout.splash_two_layout);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The extras are read once here and used later by the click handler; any of them is null
        // if the launching intent did not set it.
        Intent intent = getIntent();
        String cityName = intent.getStringExtra("cityName");
        String latitude = intent.getStringExtra("latitude");
        String longitude = intent.getStringExtra("longitude");
		
		 Button gotIt = (Button) findViewById(R.id.gotIt);
		 gotIt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i;
				// The default false sends a fresh install to FirstChoiceActivity. The flag is
				// committed before leaving, so every later tap takes the other branch.
				boolean firstTimeChoice = mPrefs.getBoolean("firstTimeChoice", false);
				if(!firstTimeChoice){
					SharedPreferences.Editor edit = mPrefs.edit();
					edit.putBoolean("firstTimeChoice", Boolean.TRUE);
					edit.commit();
					i = new Intent(SplashScreen2.this, FirstChoiceActivity.class);
					startActivity(i);
					finish();
				} else {
					String notificationIntent = getIntent().getStringExtra("notification");
					if(notificationIntent != null && !notificationIntent.equals("")) {
						String userSearchRadius = mPrefs.getString("userSearchRadius", "");
						new GetPromosAsyncTask(new AsyncTaskCompleteListener<String>() {

							@Override
							public void onTaskComplete(String response) {
								if (response != null && !response.isEmpty()) {
									Intent intent = new Intent(SplashScreen2.this,
											FlipWebViewActivity.class);
									intent.putExtra("urlString", response);
									Log.d("GET PRMO ASYNC TASK", "Response is : " + response);
									startActivity(intent);
									finish();
								} else {
									Toast.makeText(SplashScreen2.this,
											"Sorry, there are no promotions running for this location. Please choose some other location",
											Toast.LENGTH_LONG).show();
									Intent i = new Intent(SplashScreen2.this, MainActivity.class);
									startActivity(i);
									finish();
								}
							}

						}).execute(latitude, longitude, userSearchRadius, cityName, "0");
					} else {
						i = new Intent(SplashScreen2.this, MainActivity.class);
						startActivity(i);
						finish();
					}
				}
			}
		});
		
	}
}
