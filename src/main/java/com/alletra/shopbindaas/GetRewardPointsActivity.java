/*
 * Collects a mobile number, email and merchant pin and submits them, with the promo and merchant
 * ids from the launching intent, through SaveRewardPointsAsyncTask. Mobile and email are
 * pre-filled from default shared preferences and written back before the request is sent, so they
 * reappear next time even if the request fails. When the reply arrives it is parsed as a JSON map.
 * On success the total points are stored and shown; otherwise a message reports the failure.
 */
package com.alletra.shopbindaas;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alletra.shopbindaas.util.SaveRewardPointsAsyncTask;

import java.util.HashMap;

public class GetRewardPointsActivity extends AbstractActivity {

	/**
	 * Read from intent extras in onCreate; getStringExtra yields null when an extra is absent, and
	 * the value is passed on as it is in formList.
	 */
	String promoID;
	String merchantID;
	SharedPreferences mPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_rewards_points_activity);
		Intent secondIntent = getIntent();
		promoID = secondIntent.getStringExtra("promoID");
		merchantID = secondIntent.getStringExtra("merchantID");

		// Must be assigned before setInitialValuesForFields, which reads it.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		setInitialValuesForFields();
		addGetRewardPointsButtonListner();

	}

	private void setInitialValuesForFields() {

		EditText mobile = (EditText) findViewById(R.id.mobile);
		// The empty default leaves the field blank until a first successful submit has saved a
		// value.
		mobile.setText(mPrefs.getString("mobile", ""));
		EditText email = (EditText) findViewById(R.id.email);
		email.setText(mPrefs.getString("email", ""));

	}

	private void addGetRewardPointsButtonListner() {

		Button button = (Button) findViewById(R.id.findbylocationBtn);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String mobile = ((EditText) findViewById(R.id.mobile))
						.getText().toString();
				String email = ((EditText) findViewById(R.id.email)).getText()
						.toString();
				String pin = ((EditText) findViewById(R.id.merchantpin))
						.getText().toString();

				// Only empty strings are rejected; nothing is trimmed, so a field holding only
				// spaces passes this check.
				if (mobile.isEmpty() || email.isEmpty() || pin.isEmpty()) {
					UtilityActivity
							.showMessage(
									"All fields are mandatory. Please fill in mobile, email and pin numbers.",
									v.getContext());
					return;
				}
				// The task receives these as its execute parameters in exactly this order: mobile,
				// email, pin, promoID, merchantID.
				Object[] formList = { mobile, email, pin, promoID,
						merchantID };

				// save mobile and email in Shared Preferences
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putString("mobile", mobile);
				editor.putString("email", email);
				editor.commit();

				// The reply is handled when it arrives. A reply that cannot be read lands in the
				// catch below.
				new SaveRewardPointsAsyncTask() {
					@Override
					protected void onPostExecute(String sResponse) {
				try {

					if (sResponse != null && !sResponse.isEmpty()) {

						HashMap<String,String> map = UtilityActivity.getMapforJsonString(sResponse);
						// Success is the absence of an "Error" key, not a status flag; any value
						// under that key, even an empty one, takes the error branch.
						String error = map.get("Error");

						if (error == null) {
							String newly_earned_points = map.get("new_points");
							String total_reward_points = map.get("total_points");
							
							// save total reward points locally
							SharedPreferences.Editor editor = mPrefs.edit();
							// If the reply has no total_points, String.valueOf stores the text
							// "null" rather than removing the key.
							editor.putString("total_reward_points",String.valueOf(total_reward_points));
							editor.commit();
						
							//update on UI
							EditText totalPts = (EditText)findViewById(R.id.totalpoints);
							totalPts.setText(total_reward_points);
							
							// v is the clicked button captured from the enclosing onClick, so its
							// context is this activity.
							UtilityActivity.showMessage("Congrates, You have earned  " + newly_earned_points
											+ "  points just now !", v.getContext());
							
						} else {
							UtilityActivity.showMessage("Sorry," + error
									+ " . Try again.", v.getContext());
						}
					} else {
						UtilityActivity.showMessage(
								"Could not Get Rewards", v.getContext());
					}

				} catch (Exception e) {
					// Catches both a reply that cannot be parsed and any failure while updating
					// preferences or views.
					e.printStackTrace();
					UtilityActivity.showMessage(
							"Could not Get Rewards", v.getContext());
				}
					}
				}.execute(formList);

			}

		});
	}
}
