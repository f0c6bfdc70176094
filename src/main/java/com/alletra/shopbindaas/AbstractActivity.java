/*
 * Base activity that gives its subclasses one shared action-bar menu. onCreate reads the referral
 * flag and device id from the default shared preferences, and onOptionsItemSelected uses them when
 * sharing. The filter and home items open another screen and finish this one. The share item
 * builds a plain-text send intent and adds the device id when the referral flag is on.
 */
package com.alletra.shopbindaas;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

public class AbstractActivity extends Activity {
	/**
	 * Referral flag read once in onCreate; "y" in any letter case turns on the referral suffix,
	 * and "" means unset.
	 */
	String referStatus;
	String referId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences mPrefs= PreferenceManager.getDefaultSharedPreferences(this);
		referStatus = mPrefs.getString("referral_scheme_active", "");
	    // These values are read only at creation, so preference changes made while the activity
	    // lives show up only after it is recreated.
	    referId = mPrefs.getString("DeviceId", "");
	    Log.d("OPTION SHARE SELECT","Status :"+referStatus+ " device ID : "+referId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main_actions, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_filter:
			Intent findFilters = new Intent(getApplicationContext(),
					FindFiltersActivity.class);
			startActivity(findFilters);
			finish();
		
			break;
		case R.id.action_home:
			Intent returntoHome = new Intent(getApplicationContext(),
					MainActivity.class);
			returntoHome.putExtra("openDrawer", "openDrawer");
			// FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity in the task and drops the
			// activities above it; finish() also removes this one.
			returntoHome
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(returntoHome);
			finish();
			break;
		case R.id.action_share:
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(android.content.Intent.EXTRA_SUBJECT,
					Constants.shareSubject);
			// Example: with the flag "Y" and id "abc", the text is the share message, then a new
			// line and " refer id is : abc".
			if (!referStatus.equalsIgnoreCase("y")) {
				i.putExtra(android.content.Intent.EXTRA_TEXT,
						Constants.shareMessage);
			} else {
				i.putExtra(android.content.Intent.EXTRA_TEXT,
						Constants.shareMessage + "\n refer id is : "
								+ referId);
			}
			startActivity(Intent.createChooser(i,
					"Share ShopBindaas App via"));

			break;

		default:
			// Items not handled here go to the default Activity handling.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

}
